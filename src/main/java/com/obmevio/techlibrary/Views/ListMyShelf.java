/*
 * Lists the user's saved shelf items, loading them first from the local feed store and then
 * refreshing them from the server through FeedDataService. Each request carries a random UUID. Its
 * MessageObserver ignores replies with another id and unregisters itself when its own reply
 * arrives. A server reply also deletes downloaded files that no longer appear in the shelf. On
 * tablets, every load that returns rows opens the first item in the detail pane and checks it. An
 * edit mode turns row taps into selection and deletes the selected rows when it is left.
 */
package com.obmevio.techlibrary.Views;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.ListControl.AdapterListMyShelf;
import com.obmevio.techlibrary.MainActivity;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.Constants;
import com.obmevio.techlibrary.Utils.TrackingHelper;
import com.obmevio.techlibrary.Utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ProgressBar;

public class ListMyShelf extends CustomFragment{
	AdapterListMyShelf adapter;
	private ListView myShelfList;
	/**
	 * First visible row, restored from saved state and reapplied with setSelectionFromTop after
	 * each load.
	 */
	private int position;

	private ImageButton refreshButton;

	/**
	 * Row count of the last cursor; when loading more, it is the offset passed to generateQuery.
	 */
	private int loadedElements = 0;
	/**
	 * True once a server refresh (or an online database read) has finished; it is saved across
	 * recreation so the network request is not repeated.
	 */
	private boolean loadedContent;

	/**
	 * When true, loadContent requests from offset loadedElements and merges the reply with
	 * updateData instead of replacing the adapter.
	 */
	private boolean isLoadingMore = false;
	private TextView title;
	/**
	 * Makes the initial database read happen only on the first loadContent call.
	 */
	private boolean isfirstTime = true;
	private Button editSaved;
	private boolean editMode=false;
	private ProgressBar refreshAnimation;
	/**
	 * Set when a row opens the detail view, so that on phones the next onCreateView tracks the
	 * shelf list again.
	 */
	private boolean loadDetail = false;

	@Override
	public void reloadLocalData(String subsection) {
		loadContent();
	}

	/**
	 * Shows the spinner and the refresh button exclusively, and swaps the title between the
	 * loading and shelf strings.
	 */
	private void setLoadingState(boolean loading) {
		if (loading) {
			refreshAnimation.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.GONE);
			title.setText(getActivity().getString(R.string.loadingTitle));
		} else {
			refreshAnimation.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
			title.setText(getActivity().getString(R.string.myShelfTitle));
		}

	}

	/**
	 * The list index is ignored, since this screen has a single list.
	 */
	public void updateRefreshButton(int list, boolean isLoading) {
		setLoadingState(isLoading);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_myshelf, container, false);
		//REFRESH BUTTON
		title = (TextView) v.findViewById(R.id.myShelfTitle);
		refreshButton = (ImageButton) v.findViewById(R.id.myShelfRefesh);
		refreshAnimation = (ProgressBar) v.findViewById(R.id.refreshMyShelfProgress);
		refreshAnimation.setVisibility(View.GONE);
		myShelfList = (ListView) v.findViewById(R.id.myShelfListView);
		// Single choice mode lets tablets keep the row shown in the detail pane highlighted.
		if(((MainActivity)getActivity()).isTablet()){
			myShelfList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		myShelfList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int item,
					long id) {
				// Outside edit mode, a tap opens the row in the detail view and remembers the
				// scroll position. In edit mode, it only marks the row in the adapter.
				if(!editMode){
				MainActivity activity = (MainActivity) getActivity();
				Bundle bundle = new Bundle();
				bundle.putSerializable("stvo", adapter.getVos(item));
				bundle.putBoolean("myshelf", true);
				bundle.putString("section", TrackingHelper.TR_SECTION_MYSHELF);
				bundle.putString("subsection", "");
				activity.changeFragment(Constants.DETAIL_VIEW_MYSHELF, Constants.ADD_TO_STACK);
				activity.setFragmentContent(bundle);
				position = myShelfList.getFirstVisiblePosition();
				loadDetail = true;
				if(((MainActivity)getActivity()).isTablet()){
					view.setSelected(true);
				}
				}else{
					adapter.setSelectedItem(item);
				}
			}
		});

		// Restored before loadContent runs, so the first load can scroll back and skip a repeated
		// server refresh.
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("listFeaturedPosition");
			loadedContent = savedInstanceState.getBoolean("loadedContent");

		}
		editSaved = (Button)v.findViewById(R.id.myshelfEditButton);
		editSaved.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Entering edit mode hides refresh. Leaving it deletes the selected rows first and
				// then turns selection off.
				if(!editMode){
					adapter.setEditMode(true);
					refreshButton.setVisibility(View.GONE);
					editSaved.setText(R.string.saveText);
				}else{
					adapter.deleteSelectedItems();
					adapter.setEditMode(false);
					refreshButton.setVisibility(View.VISIBLE);
					editSaved.setText(R.string.editText);
				}
				editMode= !editMode;
				// Setting the same adapter again rebuilds the visible rows, so they reflect the
				// new edit state.
				myShelfList.setAdapter(myShelfList.getAdapter());
			}
		});
		loadContent();

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refreshes only with a connection; otherwise it shows the internet error and
				// leaves the list untouched.
				if(Utils.hasConnection()){
					((MainActivity)getActivity()).showInternetError(false);
				       final UUID req_id = UUID.randomUUID();
					setLoadingState(true);
				       FeedDataService.getInstance().updateFeed("myshelf", TechLibraryFeedModel.generateQuery("myshelf", 0, null), req_id, true, true, new MessageObserver() {
						
						public void updateWithMessage(Observable observable, Message message) {
							// Replies to other requests share this observer list, so only the
							// matching UUID is handled.
							if(req_id.equals(message.getRequest_id())){
							FeedDataService.getInstance().deleteObserver(this);
							setLoadingState(false);
		
							Utils.logPages("Refresh myshelf: "+message.getCursor().getCount());
							adapter = new AdapterListMyShelf(getActivity()
									.getBaseContext(), message.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
									getActivity());
							myShelfList.setAdapter(adapter);
							loadedElements = message.getCursor().getCount();
							loadedContent = true;
							// On tablets, a non-empty result opens row 0 in the detail pane and
							// checks it.
							if(message.getCursor().getCount()!=0){
								if(((MainActivity)getActivity()).isTablet()){
								Bundle bundle = new Bundle();
								bundle.putSerializable("stvo", adapter.getVos(0));
								bundle.putBoolean("myshelf", true);
								Utils.log("finish list refresh!");
								((MainActivity) getActivity()).changeFragment(Constants.DETAIL_VIEW_MYSHELF, Constants.ADD_TO_STACK);
								((MainActivity) getActivity()).setFragmentContent(bundle);
								if(((MainActivity)getActivity()).isTablet()){
									myShelfList.setItemChecked(0, true);
								}
								position = myShelfList.getFirstVisiblePosition();
								}		
							}
							((MainActivity)getActivity()).updateMenuOptions(false);
							}
						}
					});
				}else {
					((MainActivity)getActivity()).showInternetError(true);
				}
				

			}
		});
		
		//Control Init visible state
		boolean showMyShelfBanner = getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getBoolean("myShelfBanner", false);
		((MainActivity)getActivity()).showBannerAds(showMyShelfBanner, "featured", "");
		
		// Only phones track this on return from a detail view, and the flag is cleared so this
		// happens once.
		if(!( (MainActivity) getActivity()).isTablet() && loadDetail){
			TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_MYSHELF, "", TrackingHelper.TR_PAGETYPE_MAINLIST);
			loadDetail = false;
		}
		
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved before the list view exists.
		if (myShelfList != null) {

			outState.putInt("listFeaturedPosition",
					myShelfList.getFirstVisiblePosition());
			outState.putBoolean("loadedContent", loadedContent);
		}
	}
	
	@Override
	public void setPosition(){
		// Records the scroll position so the next load returns to it.
		position = myShelfList.getFirstVisiblePosition();
	}

	

	@Override
	public void setContent(Bundle arguments) {

	}
	
	/**
	 * Starts the loading state and issues up to two requests. The first call also reads the stored
	 * feed. A server update follows if online and not yet loaded; otherwise the stored feed is
	 * read again. Each reply installs its own adapter.
	 */
	private void loadContent() {
		setLoadingState(true);
		//Load the data from database
		if(isfirstTime){
			// Each request gets its own id, so when both requests run, their replies are kept
			// apart.
			final UUID req_id = UUID.randomUUID();
		FeedDataService.getInstance().getFeed("myshelf", req_id, new MessageObserver() {
			
			public void updateWithMessage(Observable observable, Message message) {
				if(req_id.equals(message.getRequest_id())){
				FeedDataService.getInstance().deleteObserver(this);
				Utils.logPages("Loaded Myshelf from database: "+message.getCursor().getCount());
				Utils.logPages("Number of pages in this feed: "+message.getNumberOfPages());
				adapter = new AdapterListMyShelf(getActivity()
						.getBaseContext(), message.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
						getActivity());
				
				myShelfList.setAdapter(adapter);
				myShelfList.setSelectionFromTop(position, 0);
				loadedElements = message.getCursor().getCount();
				isfirstTime = false;
				if(message.getCursor().getCount()!=0){
					if(((MainActivity)getActivity()).isTablet()){
					Bundle bundle = new Bundle();
					bundle.putSerializable("stvo", adapter.getVos(0));
					bundle.putBoolean("myshelf", true);
					Utils.log("finish list refresh!");
					((MainActivity) getActivity()).changeFragment(Constants.DETAIL_VIEW_MYSHELF, Constants.ADD_TO_STACK);
					((MainActivity) getActivity()).setFragmentContent(bundle);
					if(((MainActivity)getActivity()).isTablet()){
						myShelfList.setItemChecked(0, true);
					}
					position = myShelfList.getFirstVisiblePosition();
					}
					
				}
				
				}
			}
		});
		}
		// Offline, or already loaded this session, falls to the database-only branch below.
		if (Utils.hasConnection() && !loadedContent) {
			    final UUID req_id = UUID.randomUUID();
				((MainActivity) getActivity()).showInternetError(false);
				 // The offset is 0 for a full refresh and loadedElements when loading more.
				 FeedDataService.getInstance().updateFeed("myshelf", TechLibraryFeedModel.generateQuery("myshelf", (isLoadingMore)?loadedElements:0, null), req_id, true, !isLoadingMore, new MessageObserver() {
					
					public void updateWithMessage(Observable observable, final Message message) {
						if(req_id.equals(message.getRequest_id())){
						FeedDataService.getInstance().deleteObserver(this);
						setLoadingState(false);
						 Utils.logPages("Received MyShelf items: "+message.getCursor().getCount());
		 					 Utils.logPages("Number of pages in this feed: "+message.getNumberOfPages());
							 File cacheDir = null;
							 // Downloads live in "TechLibraryDownloads" on external storage when
							 // it is mounted, otherwise in the app's private files directory.
							 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
								   cacheDir = new File(Environment.getExternalStorageDirectory(),"TechLibraryDownloads");
							 }else{
								 cacheDir = getActivity().getFilesDir();
							 }
							 if(cacheDir!=null){
							 if(!cacheDir.exists()){
									cacheDir.mkdirs();
								}
							 // files no longer listed in the shelf are removed from the download folder
							 String[] children = cacheDir.list(new FilenameFilter() {

									// The filter accepts a file only if no cursor row has it in
									// "fifilename". For example, if the folder holds a.pdf and
									// b.pdf and the shelf lists only a.pdf, then b.pdf is deleted.
									// With an empty cursor, every file is accepted.
									@Override
									public boolean accept(File dir, String filename) {
										Cursor c = message.getCursor();
										if(message.getCursor().getCount()!=0){
											c.moveToFirst();
											do{
												if(filename.equals(c.getString(c.getColumnIndex("fifilename")))){
													Utils.logDownload("Existd file: "+filename);
													return false;
												}
											}while(c.moveToNext());
										
										}
										Utils.logDownload("Notify delete file: "+filename);
										return true;
									}
								});
							 // Deletes every file the filter accepted.
							 for(String s:children){
								 File file = new File(cacheDir, s);
								 file.delete();
								 Utils.logDownload("Deleting: "+s);
							 }
							  loadedElements = message.getCursor().getCount();
								// A full refresh replaces the adapter and restores scroll; loading
								// more merges into the existing adapter and clears the flag.
								if (!isLoadingMore) {
									adapter = new AdapterListMyShelf(getActivity()
											.getBaseContext(), message.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
											getActivity());
									myShelfList.setAdapter(adapter);
									myShelfList.setSelectionFromTop(position, 0);
								
								} else {
									Utils.logPages("Updating list");
									isLoadingMore = false;
									adapter.updateData(message.getCursor());
								}
								((MainActivity)getActivity()).updateMenuOptions(false);
								loadedContent = true;
								if(message.getCursor().getCount()!=0){
									if(((MainActivity)getActivity()).isTablet()){
									Bundle bundle = new Bundle();
									bundle.putSerializable("stvo", adapter.getVos(0));
									bundle.putBoolean("myshelf", true);
									bundle.putString("section", TrackingHelper.TR_SECTION_MYSHELF);
									bundle.putString("subsection", "");
									((MainActivity) getActivity()).changeFragment(Constants.DETAIL_VIEW_MYSHELF, Constants.ADD_TO_STACK);
									((MainActivity) getActivity()).setFragmentContent(bundle);
									position = myShelfList.getFirstVisiblePosition();
									if(((MainActivity)getActivity()).isTablet()){
										myShelfList.setItemChecked(0, true);
									}
									
									}
								}
							 }
						}
					}
				});
		} else {
			// Shows the error only when offline; an already-loaded shelf just rereads the store.
			if(!Utils.hasConnection()) {((MainActivity)getActivity()).showInternetError(true);}
			  final UUID req_id = UUID.randomUUID();
			    FeedDataService.getInstance().getFeed("myshelf", req_id, new MessageObserver() {
					
					public void updateWithMessage(Observable observable, Message message) {
						if(req_id.equals(message.getRequest_id())){
						FeedDataService.getInstance().deleteObserver(this);
						setLoadingState(false);
						Utils.logPages("Loaded my shelf from database: "+message.getCursor().getCount());
						Utils.logPages("Number of pages in this feed: "+message.getNumberOfPages());
						Utils.logPages("Current page: "+TechLibraryFeedModel.getNumberOfPages(loadedElements));
						adapter = new AdapterListMyShelf(getActivity()
								.getBaseContext(), message.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
								getActivity());
						myShelfList.setAdapter(adapter);
						myShelfList.setSelectionFromTop(position, 0);
						// An offline read leaves loadedContent false, so a later loadContent with
						// a connection still runs the server refresh.
						if (Utils.hasConnection())
							loadedContent = true;
		
						loadedElements = message.getCursor().getCount();
		
						if(message.getCursor().getCount()!=0){
							if(((MainActivity)getActivity()).isTablet()){
							Bundle bundle = new Bundle();
							bundle.putSerializable("stvo", adapter.getVos(0));
							bundle.putBoolean("myshelf", true);
							Utils.log("finish list refresh!");
							((MainActivity) getActivity()).changeFragment(Constants.DETAIL_VIEW_MYSHELF, Constants.ADD_TO_STACK);
							((MainActivity) getActivity()).setFragmentContent(bundle);
							if(((MainActivity)getActivity()).isTablet()){
								myShelfList.setItemChecked(0, true);
							}
							position = myShelfList.getFirstVisiblePosition();
							}
							
						}
						}
					}
				});
		}
	
	}
}
