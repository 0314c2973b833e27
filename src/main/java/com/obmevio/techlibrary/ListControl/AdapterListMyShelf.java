/*
 * Lists the articles on the user's shelf from a cursor. In normal mode it marks downloaded
 * articles, and in edit mode rows can be selected for removal. selectedElements holds cursor
 * positions: setSelectedItem toggles them, bindView reads them to draw the bin icon, and
 * deleteSelectedItems reads them to pick rows. Deletion removes the files and sends the remaining
 * article IDs as a profile update. Only after a successful reply does it drop the rows from the
 * local myshelf table, reload the myshelf feed into this adapter and clear the selection. Both
 * modes look for downloads in TechLibraryDownloads on external storage when it is mounted, and
 * otherwise in the app's files directory.
 */
package com.obmevio.techlibrary.ListControl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.AppModel.feedParsing.DataBaseHelper;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedModel;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.MainActivity;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.UserModel.UserDataService;
import com.obmevio.techlibrary.UserModel.UserInformationVO;
import com.obmevio.techlibrary.Utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;
import java.util.UUID;

public class AdapterListMyShelf extends CursorAdapter {

	LayoutInflater inflater;
	private Context context;
	private Activity activity;
	/**
	 * Read by newView and bindView. setEditMode only assigns it and does not refresh the list.
	 */
	boolean editMode = false;

	/**
	 * Holds cursor positions, not article IDs, so they only match the cursor they were picked on.
	 * The delete callback clears them after loading a new cursor.
	 */
	private ArrayList<Integer> selectedElements = new ArrayList<Integer>();
	/**
	 * This is a field rather than a local because the update callback reads it after
	 * deleteSelectedItems has returned.
	 */
	private String elementsToDelete;

	public AdapterListMyShelf(Context context, Cursor c, int flags, Activity activity) {
		super(context, c, flags);
		this.context = context;
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	public void setEditMode(boolean status){
		editMode = status;
	}

	public void deleteSelectedItems(){		
		Cursor c = this.getCursor();
		String remainingIds = "";
		int i = 0;
		elementsToDelete = "";
		File cacheDir;
		// Walks every row, with i tracking the cursor position so it can be matched against
		// selectedElements. IDs are joined with commas: rows A, B and C with position 1 selected
		// give remainingIds "A,C" and elementsToDelete "B".
		if (c.moveToFirst()) {
			do {
				if(!selectedElements.contains(i)){
					if(remainingIds.equals("")){
						remainingIds = c.getString(c.getColumnIndex("fiarticleID"));
					}else{
						remainingIds += ","+c.getString(c.getColumnIndex("fiarticleID"));
					}
				}else{
					if(elementsToDelete.equals("")){
						elementsToDelete = c.getString(c.getColumnIndex("fiarticleID"));
					}else{
						elementsToDelete += ","+c.getString(c.getColumnIndex("fiarticleID"));
					}
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) { 
						// We can read and write the media 
						cacheDir =  new File(Environment.getExternalStorageDirectory(), "TechLibraryDownloads"); 
					} else { 
						// Fall back to internal storage
						cacheDir = inflater.getContext().getFilesDir(); 
					} 

					if (cacheDir != null && !cacheDir.exists()) { 
						cacheDir.mkdirs(); 
					} 

					// The downloaded file is deleted here, before the profile update is sent and
					// whatever the reply turns out to be.
					File file = new File(cacheDir, c.getString(c.getColumnIndex("fifilename")));
					file.delete();	

				}

				i++;
			}while(c.moveToNext());
		}
		// The random request ID lets the observer ignore messages that belong to other requests on
		// the shared UserDataService.
		UUID req_id = UUID.randomUUID();
		UserInformationVO userInfo = new UserInformationVO(); 
		// The profile's downloaded-article list is set to the IDs still on the shelf and sent with
		// the email stored in preferences.
		userInfo.setDownloadedArticles(remainingIds);
		SharedPreferences prefs = context.getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE);
		userInfo.setEmail(prefs.getString("profileEmail", ""));
		UserDataService.getInstance().getOrUpdateUserProfile("mode=update", userInfo, req_id, new MessageObserver() {

			@Override
			public void updateWithMessage(Observable observable, Message message) {
				if(req_id.equals(message.getRequest_id())){
					// The observer unregisters itself when its own reply arrives, so it handles
					// only that one message.
					UserDataService.getInstance().deleteObserver(this);
					// On failure nothing below runs, and the local rows and the selection stay as
					// they were.
					if(message.isSuccess()){

						FeedModel model = new TechLibraryFeedModel();
						DataBaseHelper db = model.getDB();

						// Each deleted ID is removed from the local myshelf table before the
						// myshelf feed is requested again.
						String[] delete = elementsToDelete.split(",");
						for(int i = 0; i < delete.length; i++){
							String  element = delete[i];
							db.removeStory(element, "myshelf");
						}
						UUID shelfRequestId = UUID.randomUUID();
						FeedDataService.getInstance().getFeed("myshelf", shelfRequestId, new MessageObserver() {										
							@Override
							public void updateWithMessage(Observable observable, Message message) {
								if(shelfRequestId.equals(message.getRequest_id())){
									FeedDataService.getInstance().deleteObserver(this);
									// updateData swaps in the reloaded cursor, and the old
									// positions in selectedElements no longer match it, so they
									// are cleared. The activity must be a MainActivity for this
									// cast, and it is told to update its menu.
									updateData(message.getCursor());
									selectedElements.clear();
									((MainActivity)activity).updateMenuOptions(false);

								}
							}
						});
					}
				}
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v;
		// bindView looks up ids from the layout that matches the current editMode, so it expects
		// the view to have been inflated under the same mode.
		if(!editMode){
			v = inflater.inflate(R.layout.list_featured_row, parent, false);
		}else{
			v = inflater.inflate(R.layout.list_myshelf_edit_row, parent, false);
		}		
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if(!editMode){
			TextView mainListTopic = (TextView) view.findViewById(R.id.mainListTopic);
			TextView title = (TextView) view.findViewById(R.id.articleTitleFeaturedRow);
			TextView mainListRecommended = (TextView) view.findViewById(R.id.mainListRecomended);
			TextView mainListCompany = (TextView) view.findViewById(R.id.mainListCompany);
			ImageView mainListRating = (ImageView) view.findViewById(R.id.mainListRating);

			File cacheDir; 
			// This is the same folder choice as in deleteSelectedItems, so the badge tracks the
			// files that deletion removes.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) { 
				// We can read and write the media 
				cacheDir =  new File(Environment.getExternalStorageDirectory(), "TechLibraryDownloads"); 
			} else { 
				// Fall back to internal storage
				cacheDir = activity.getFilesDir(); 
			} 
			if (cacheDir != null && !cacheDir.exists()) { 
				cacheDir.mkdirs(); 
			} 

			final String filename = cursor.getString(cursor.getColumnIndex("fifilename"));
			String[] elements;
			// Only an entry named exactly like the row's fifilename passes the filter, so a
			// non-empty result means the file is present.
			if(cacheDir!=null)
				elements = cacheDir.list(
						new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								return name.equals(filename);
							}
						}
						);
			else
				elements = new String[0];
			ImageView badget = (ImageView) view.findViewById(R.id.badgetMainList);
			badget.setVisibility(elements.length!=0? View.VISIBLE: View.GONE);

			mainListTopic.setText(cursor.getString(cursor.getColumnIndex("fitechtopics")));
			title.setText(cursor.getString(cursor.getColumnIndex("fititle")));
			// Normal mode never shows the sponsored label, while edit mode below sets it from
			// fisponsored.
			mainListRecommended.setVisibility(View.GONE);
			mainListCompany.setText(cursor.getString(cursor.getColumnIndex("ficlient")));
			if(cursor.getInt(cursor.getColumnIndex("firating")) == 0){
				mainListRating.setVisibility(View.GONE);
			}else{
				mainListRating.setVisibility(View.VISIBLE);
				int rating = cursor.getInt(cursor.getColumnIndex("firating"));
				mainListRating.setImageResource(context.getResources().getIdentifier("star_list_"+rating, "drawable", mContext.getPackageName()));
			}
		}else{
			ImageView bin = (ImageView) view.findViewById(R.id.binIcon);

			// cursor.getPosition() is the row's position, the same index that setSelectedItem
			// stores.
			if(selectedElements.contains(cursor.getPosition())){
				bin.setImageDrawable(context.getResources().getDrawable(R.drawable.bin_selected));
			}else{
				bin.setImageDrawable(context.getResources().getDrawable(R.drawable.bin_unselected));
			}
			TextView mainListTopic = (TextView) view.findViewById(R.id.selectedListTopic);
			TextView title = (TextView) view.findViewById(R.id.articleTitleEditMode);
			TextView mainListRecommended = (TextView) view.findViewById(R.id.selectedListRecomended);
			TextView mainListCompany = (TextView) view.findViewById(R.id.selectedListCompany);
			ImageView mainListRating = (ImageView) view.findViewById(R.id.selectedListRating);

			File cacheDir; 
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) { 
				// We can read and write the media 
				cacheDir =  new File(Environment.getExternalStorageDirectory(), "TechLibraryDownloads"); 
			} else { 
				// Fall back to internal storage
				cacheDir = activity.getFilesDir(); 
			} 
			if (cacheDir != null && !cacheDir.exists()) { 
				cacheDir.mkdirs(); 
			} 

			final String filename = cursor.getString(cursor.getColumnIndex("fifilename"));
			String[] elements;
			if(cacheDir!=null)
				elements = cacheDir.list(
						new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								return name.equals(filename);
							}
						}
						);
			else
				elements = new String[0];
			ImageView badget = (ImageView) view.findViewById(R.id.badgetDownloadEditMode);
			badget.setVisibility(elements.length!=0? View.VISIBLE: View.GONE);

			mainListTopic.setText(cursor.getString(cursor.getColumnIndex("fitechtopics")));
			title.setText(cursor.getString(cursor.getColumnIndex("fititle")));
			switch (cursor.getInt(cursor.getColumnIndex("fisponsored"))) {
			case 0:
				mainListRecommended.setVisibility(View.GONE);
				break;
			case 1:
				mainListRecommended.setVisibility(View.VISIBLE);
				mainListRecommended.setText(context.getString(R.string.recommended));
				Utils.setBackground(context, mainListRecommended, R.drawable.recomended_icon);
				break;
			case 2:
				mainListRecommended.setVisibility(View.VISIBLE);
				mainListRecommended.setText(context.getString(R.string.spotlight));
				Utils.setBackground(context, mainListRecommended, R.drawable.featured_icon);
				break;
			default:
				break;
			}
			mainListCompany.setText(cursor.getString(cursor.getColumnIndex("ficlient")));
			if(cursor.getInt(cursor.getColumnIndex("firating")) == 0){
				mainListRating.setVisibility(View.GONE);
			}else{
				mainListRating.setVisibility(View.VISIBLE);
				int rating = cursor.getInt(cursor.getColumnIndex("firating"));
				mainListRating.setImageResource(context.getResources().getIdentifier("star_list_"+rating, "drawable", mContext.getPackageName()));
			}
		}

	}


	/**
	 * Moves the shared cursor to whichItem and builds the article from that row. Returns null when
	 * there is no cursor.
	 */
	public Serializable getVos(int whichItem) {
		Cursor c = this.getCursor(); 
		ArticleVO vo;
		if( c == null )
		{
			vo = null; 			
		}else	{
			c.moveToPosition(whichItem);	
			vo = ArticleVO.generateVOFromCursor(c);
		}
		return vo;
	}


	public void updateData(Cursor c){
		// changeCursor closes the previous cursor.
		super.changeCursor(c);
		super.notifyDataSetChanged();
	}

	public void setSelectedItem(int position){
		// remove is given indexOf so that the value is removed, because remove(position) with an
		// int would drop the element at that index. A second tap on a row undoes the first.
		if(selectedElements.contains(position))
			selectedElements.remove(selectedElements.indexOf(position));
		else
			selectedElements.add(position);
		// Rebinding the rows makes the bin icons follow the new selection.
		this.notifyDataSetChanged();
	}
}
