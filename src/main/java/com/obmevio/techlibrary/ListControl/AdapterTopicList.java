/*
 * Binds each row of a topics cursor to a topic_list_item view, and turns a row back into a
 * TechTopicVO on request.
 */
package com.obmevio.techlibrary.ListControl;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevio.techlibrary.AppModel.VO.TechTopicVO;
import com.obmevio.techlibrary.R;

/**
 * Rows of the stored "topics" feed: the topic's category and its number of assets.
 */
public class AdapterTopicList extends CursorAdapter
{

	private LayoutInflater inflater;

	public AdapterTopicList(Context context, Cursor c, int flags) {
		super(context, c, flags);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		return inflater.inflate(R.layout.topic_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		TextView category = (TextView) view.findViewById(R.id.topicCategory);
		TextView assets = (TextView) view.findViewById(R.id.topicAssets);
		// Columns are looked up by name for every row; ttcategory and ttassets must be in any
		// cursor given to the constructor or to updateData.
		category.setText(c.getString(c.getColumnIndex("ttcategory")));
		assets.setText(c.getString(c.getColumnIndex("ttassets")));
	}

	/**
	 * The topic of a row. Moves the adapter's cursor.
	 */
	public TechTopicVO getVos(int position) {
		Cursor cursor = getCursor();
		// The cursor is shared with the list, so this repositions it for any code that reads it
		// next; bindView receives it already moved by the adapter.
		cursor.moveToPosition(position);
		return TechTopicVO.generateVOFromCursor(cursor);
	}

	public void updateData(Cursor cursor) {
		// changeCursor closes the previous cursor.
		super.changeCursor(cursor);
		super.notifyDataSetChanged();
	}
}
