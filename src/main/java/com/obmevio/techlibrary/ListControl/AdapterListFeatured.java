/*
 * Shows article rows from a database cursor, with topic, title, client, a sponsorship label and a
 * star rating image. In library mode the row at currentPosition gets a selected background and all
 * other rows a shadow. getVos turns the cursor row at a position into an ArticleVO. updateData
 * swaps in a new cursor and refreshes the list.
 */
package com.obmevio.techlibrary.ListControl;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.Utils;

import java.io.Serializable;

public class AdapterListFeatured extends CursorAdapter
{

	private LayoutInflater inflater;
	/**
	 * -1 means no row is selected, which gives every library row the shadow background.
	 */
	private int currentPosition  = -1;
	boolean isLibraryAdapter = false;
	
	public AdapterListFeatured(Context context, Cursor c, int flags) {
		super(context, c, flags);
		inflater  = LayoutInflater.from(context);		
	}

	public void setLibraryAdapter(boolean value) {
		isLibraryAdapter = value;
	}
	
	public void setCurrentPosition(int position) {
		this.currentPosition = position;
	}
	
	@Override
	public View newView(Context context, Cursor c, final ViewGroup parent){
		View view = inflater.inflate(R.layout.list_featured_row, parent, false);		
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor c){

		// main text
		TextView mainListTopic = (TextView) view.findViewById(R.id.mainListTopic);
		TextView title = (TextView) view.findViewById(R.id.articleTitleFeaturedRow);
		// recommeded
		TextView mainListRecommended = (TextView) view.findViewById(R.id.mainListRecomended);		
		// company
		TextView mainListCompany = (TextView) view.findViewById(R.id.mainListCompany);
		// rating			
		ImageView mainListRating = (ImageView) view.findViewById(R.id.mainListRating);
		
		mainListTopic.setText(c.getString(c.getColumnIndex("fitechtopics")));
		title.setText(c.getString(c.getColumnIndex("fititle")));
		
		// 0 hides the label, 1 shows "recommended" and 2 shows "spotlight", each with its own
		// icon; any other value changes nothing, so a reused row keeps its previous label.
		int type = c.getInt(c.getColumnIndex("fisponsored"));
		switch(type){
			case 0:
				mainListRecommended.setVisibility(View.GONE);
				break;
			
			case 1:
				mainListRecommended.setVisibility(View.VISIBLE);
				mainListRecommended.setText(context.getString(R.string.recommended));
				Utils.setBackground(context,mainListRecommended, R.drawable.recomended_icon);
				break;
			case 2:
				mainListRecommended.setVisibility(View.VISIBLE);
				mainListRecommended.setText(context.getString(R.string.spotlight));
				Utils.setBackground(context,mainListRecommended, R.drawable.featured_icon);
				break;
		}

		mainListCompany.setText(c.getString(c.getColumnIndex("ficlient")));
		
		// A rating of 0 hides the stars; otherwise, for example, rating 3 loads the drawable named
		// "star_list_3".
		if(c.getInt(c.getColumnIndex("firating"))==0){
			mainListRating.setVisibility(View.GONE);
		}
		else{	
			mainListRating.setVisibility(View.VISIBLE);
			int rating= c.getInt(c.getColumnIndex("firating"));
			mainListRating.setImageResource(context.getResources().getIdentifier("star_list_"+rating, "drawable", mContext.getPackageName()));
		}
		
	    //badge icon
		ImageView badget = (ImageView) view.findViewById(R.id.badgetMainList);
		// The badge is hidden on every row.
		badget.setVisibility(View.GONE);
		
		// Backgrounds are set only in library mode; other rows keep the background from their
		// layout.
		if(isLibraryAdapter) {
			if(currentPosition ==-1) {
				Utils.setBackground(context,view, R.drawable.shadow_main_list);
			} else {
				// c.getPosition() is the cursor row being bound, so it is compared with the
				// selected index.
				if(currentPosition == c.getPosition()) {
					Utils.setBackground(context,view, R.drawable.selected_list);
				} else {
					Utils.setBackground(context,view, R.drawable.shadow_main_list);
				}
			}
		}		
	}

	public Serializable getVos(int position) {
		Serializable article;
		Cursor cursor = getCursor();
		
		if(cursor==null) {
			article =null;
		} else {
			// The ArticleVO is built from the row the adapter's cursor moves to; with no cursor,
			// null is returned.
			cursor.moveToPosition(position);
			article = ArticleVO.generateVOFromCursor(cursor);
		}
		
		return article;
	}
	
	public void updateData(Cursor cursor){
		// changeCursor closes the previous cursor, so callers must not keep using it after this
		// call.
		super.changeCursor(cursor);        
		super.notifyDataSetChanged();
	}
	
}
