/*
 * Lists tech topics with checkboxes and keeps the chosen topic IDs, which are ttid values. The
 * selection is seeded from the comma-separated profileTechTopic preference, and getSelectedTopics
 * returns it in the same comma form. toggleItem maps a list position to its topic ID, flips that
 * ID in the selection and rebinds the rows.
 */
package com.obmevio.techlibrary.ListControl;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmevio.techlibrary.R;

import java.util.ArrayList;

public class AdapterProfileTechTopic extends CursorAdapter {

	LayoutInflater inflater;
	private ArrayList<Integer> selectedElements = new ArrayList<Integer>();

	public String getSelectedTopics(){
		String elements = "";
		for(int i = 0; i < this.selectedElements.size(); i++){
			// IDs are joined in insertion order: a preference of "3,7" followed by toggling topic
			// 5 gives "3,7,5".
			if(i!=this.selectedElements.size()-1)
				elements += String.valueOf(this.selectedElements.get(i))+",";
			else
				elements += String.valueOf(this.selectedElements.get(i));
		}
		return elements;
	}

	public void toggleItem(int position){
		Cursor cursor = this.getCursor();
		cursor.moveToPosition(position);
		int topic = Integer.valueOf(cursor.getString(cursor.getColumnIndex("ttid")));
		// contains and indexOf compare Integer values, and remove(int) then drops by index, so a
		// topic ID is never taken as an index.
		if(selectedElements.contains(topic))
			selectedElements.remove(selectedElements.indexOf(topic));
		else
			selectedElements.add(topic);
		this.notifyDataSetChanged();
	}

	public AdapterProfileTechTopic(Context context, Cursor c, int flags) {
		super(context, c, flags);
		String initialTopics = context.getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileTechTopic", "");
		if(!initialTopics.equals("")){
			String[] topics = initialTopics.split(",");			
			for(int i = 0; i < topics.length; i++)
				selectedElements.add(Integer.valueOf(topics[i]));
		}
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = inflater.inflate(R.layout.setting_topics_row, parent, false);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView topicTitle = (TextView) view.findViewById(R.id.titleProfileTopic);
		topicTitle.setText(cursor.getString(cursor.getColumnIndex("ttcategory")));
		CheckBox selectedBox = (CheckBox) view.findViewById(R.id.checkboxProfileTopic);
		// Both states are set because a recycled checkbox keeps the state of the row it showed
		// before.
		if(selectedElements.contains(cursor.getInt(cursor.getColumnIndex("ttid"))))
			selectedBox.setChecked(true);
		else
			selectedBox.setChecked(false);

	}
}
