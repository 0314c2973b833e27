/*
 * Backs a two-page pager of library topic lists: page 0 shows the "librarytopicnew" feed and page
 * 1 the "librarytopicrated" feed. Each page gets one ListView, with a category header and a
 * load-more footer, and that view is kept for reuse. Per-page state lives in two-slot arrays and
 * lists indexed by page number. instantiateItem and reloadLocalData go through loadContent, which
 * picks a network fetch or a read of the stored feed. Both paths tag the request with a fresh UUID
 * and register an observer on FeedDataService that handles only the matching reply. The activity
 * must keep currentPage in step with the visible page, because titles and item clicks use it.
 */
package com.obmevio.techlibrary.PagersAdapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.VO.TechTopicVO;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.ListControl.AdapterListFeatured;
import com.obmevio.techlibrary.MainActivity;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.Constants;
import com.obmevio.techlibrary.Utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.UUID;

public class LibraryTopicsPagerAdapter extends PagerAdapter {

	private MainActivity activity;

	/**
	 * Stays true for a page until a network reply for it is handled, which makes loadContent use
	 * the network.
	 */
	private boolean[] isFirstTime = {true, true};
	/**
	 * Id of the latest request per page, so replies to older requests can be dropped.
	 */
	private UUID[] currentID = {null, null};
	/**
	 * Row count of the last reply cursor per page, used as the query offset for load-more and to
	 * count loaded pages.
	 */
	private int[] loadedElements = {0,0};
	/**
	 * Total pages the feed last reported; the load-more button shows while fewer pages than this
	 * are loaded.
	 */
	private int[] maxNumPages = {0,0};
	/**
	 * Selected data row per page with the header excluded, or -1 for none; it is reapplied to the
	 * adapter after reloads.
	 */
	private int [] selectedItem = {-1, -1};

	/**
	 * True while a load-more request for the page is pending: the query then starts at
	 * loadedElements and its reply skips the scroll and selection restore.
	 */
	private boolean[] isLoadingMore = {false, false}; 

	/**
	 * Adapters per page, created by the first reply for that page.
	 */
	private ArrayList<CursorAdapter> adaptersList = new ArrayList<CursorAdapter>();
	private ArrayList<ListView> lists = new ArrayList<ListView>();
	private ArrayList<Button> loadMoreButton = new ArrayList<Button>();
	private ArrayList<RelativeLayout> loadingMoreAnimation = new ArrayList<RelativeLayout>();
	
	/**
	 * First visible position per page, saved before reloads and navigation so the lists can scroll
	 * back.
	 */
	private int[] currentPosition = new int[2];
	
	private TechTopicVO topic;
	private TextView title;
	
	private String section;
	private String subsection;
	private int currentPage;
	
	/**
	 * True from sending a request until its reply is handled; reported by isLoadingList.
	 */
	private boolean[] executingTransaction = {false,false};
	
	/**
	 * Set by loadNewTopic so that the next restoreState also takes the saved topic.
	 */
	boolean newTopic = false;

	public LibraryTopicsPagerAdapter(Activity act, TechTopicVO topic,
			TextView title, String section, String subsection) {
		super();
		this.topic = topic;
		this.title = title;
		this.section=section;
		this.subsection=subsection;
		activity=(MainActivity)act;
		
		// Seeds two null slots in each list so later set(page, ...) calls have an index to
		// replace, since ArrayList.set throws on a missing index.
		for (int i=0; i<2; i++)	{
			lists.add(null);
			adaptersList.add(null);
			loadMoreButton.add(null);
			loadingMoreAnimation.add(null);
		}
	}

	public void setCurrentPage(int page){
		currentPage=page;
	}
	
	/**
	 * Maps a feed key to its page and ignores any other key. loadContent may still go to the
	 * network if the page has never had a network reply.
	 */
	public void reloadLocalData(String subsection){
		if (subsection.equals("librarytopicnew"))
			loadContent(0);
		else if (subsection.equals("librarytopicrated"))
			loadContent(1);
		
	}
	
	/**
	 * While loading, swaps the footer button for the spinner. Afterwards it shows the button only
	 * while fewer pages are loaded than the feed reports: 2 loaded pages against a maxNumPages of
	 * 3 shows it, 3 against 3 hides it.
	 */
	public void statusLoadingMoreButton(boolean loading, int page){
		if (loading){
			loadingMoreAnimation.get(page).setVisibility(View.VISIBLE);
			loadMoreButton.get(page).setVisibility(View.GONE);
		}else {
			loadingMoreAnimation.get(page).setVisibility(View.GONE);
			if (TechLibraryFeedModel.getNumberOfPages(loadedElements[page]) < maxNumPages[page])
				loadMoreButton.get(page).setVisibility(View.VISIBLE);
			else loadMoreButton.get(page).setVisibility(View.GONE);
		}
	}

	public boolean isLoadingList(int page){
		return executingTransaction[page];
	}
	
	/**
	 * Reads both lists, so both pages must have been instantiated before this is called.
	 */
	public void setPosition(){
		if (currentPosition!=null) {
			currentPosition[0]=lists.get(0).getFirstVisiblePosition();
			currentPosition[1]=lists.get(1).getFirstVisiblePosition();
	}
	}
	
	/**
	 * Reloads the current page from offset 0 and replaces its data, after remembering the scroll
	 * position.
	 */
	public void refresh(){
		currentPosition[currentPage]=lists.get(currentPage).getFirstVisiblePosition();
		isLoadingMore[currentPage]=false;
		loadFromNetwork(currentPage);
	}

	/**
	 * Bound to the footer button; requests the rows after those already loaded for the current
	 * page.
	 */
	private void loadMoreElements() {
		currentPosition[currentPage]=lists.get(currentPage).getFirstVisiblePosition();
		isLoadingMore[currentPage]=true;
		loadFromNetwork(currentPage);		
	}
	
	public void setActivity(Activity act){
		activity = (MainActivity)act;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// A page's ListView is built only once and cached in lists. destroyItem detaches it but
		// keeps it, so later calls only re-attach it.
		if(lists.get(position) == null){  
			ListView tempList = new ListView(activity);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			tempList.setLayoutParams(params);
			tempList.setDivider(null);
			tempList.setDividerHeight(0);
			tempList.setFadingEdgeLength(0);
			// Restores the saved scroll position, which is 0 if nothing has been saved yet.
			tempList.setSelection(currentPosition[position]);
			// Single choice mode on tablets lets the clicked row stay checked as a highlight.
			if (activity.isTablet())
				tempList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			LayoutInflater inflater=(LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View footerView = inflater.inflate(R.layout.load_more_footer, null, false);
			// The footer button and spinner are stored per page so statusLoadingMoreButton and the
			// reply handlers can toggle them.
			if (loadMoreButton.get(position)==null){
				Button loadMoreTemp= (Button) footerView.findViewById(R.id.loadMoreButton);
				loadMoreTemp.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadMoreElements();
					}
				});
				loadMoreButton.set(position, loadMoreTemp);
			}

			if (loadingMoreAnimation!=null){
				if (loadingMoreAnimation.get(position) == null){
					RelativeLayout tempLoading = (RelativeLayout) footerView.findViewById(R.id.loadingFooter);
					// The spinner starts hidden; only statusLoadingMoreButton shows it.
					tempLoading.setVisibility(View.GONE);
					loadingMoreAnimation.set(position, tempLoading);
				}
			}

			org.holoeverywhere.LayoutInflater inflaterHeader= (org.holoeverywhere.LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View headerView=inflaterHeader.inflate(R.layout.header_list, null, false);
			TextView headerText= (TextView) headerView.findViewById(R.id.headerText);

			if (topic != null) headerText.setText(topic.getCategory());
			headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
			headerText.setTypeface(null, Typeface.BOLD);

			// The header is added as non-selectable and takes list position 0, which is why click
			// positions are shifted by one below.
			tempList.addHeaderView(headerView, null, false);
			tempList.addFooterView(footerView,null,false);
			container.addView(tempList);

			tempList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					// The adapter is looked up by currentPage rather than by this list's page, so
					// currentPage must match the page being shown.
					AdapterListFeatured adapter = (AdapterListFeatured) adaptersList.get(currentPage);
					// position-1 turns the list position into a data row index; for example, list
					// position 1 is data row 0.
					bundle.putSerializable("stvo",adapter.getVos(position-1));
					bundle.putString("section", section);
					bundle.putString("subsection", subsection);
					// Switches to the detail fragment, then hands it the topic VO together with
					// the section and subsection.
					activity.changeFragment(Constants.DETAIL_VIEW_LIBRARY, Constants.ADD_TO_STACK);
					activity.setFragmentContent(bundle);
					
					// Remembers the scroll position so the list can scroll back after returning
					// from the detail view.
					currentPosition[currentPage]=lists.get(currentPage).getFirstVisiblePosition();
					if (activity.isTablet()) {
						view.setSelected(true);
						Utils.log("View list adapter: "+view+" "+adapterView);
						updateSelectedRow(currentPage, position-1);
					}
				}

			});

			lists.set(position, tempList);
		}else  {
			lists.get(position).setSelection(currentPosition[position]);
			if (activity.isTablet())
				lists.get(position).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			container.addView(lists.get(position));
		}

		// Runs on every instantiation, so a page reloads each time it is shown, from the network
		// or the local store depending on its flags.
		loadContent(position);
		return lists.get(position);
	}

	/***
	 * This function will update the selected row in the adapters
	 * @param currentPage current page
	 * @param selectedPosition selected position
	 */
	private void updateSelectedRow(int currentPage, int selectedPosition) {
		// Marks the row on the chosen page and resets the other page to -1, keeping selectedItem
		// in step so reloads can reapply it. For example, clicking list position 3 on page 1 gives
		// row 2 and selectedItem {-1, 2}. Pages without an adapter yet are skipped.
		for (int i=0; i<adaptersList.size(); i++){
			AdapterListFeatured element = (AdapterListFeatured) adaptersList.get(i);
			if (element != null) {
				if (i==currentPage) {
					element.setCurrentPosition(selectedPosition);
					selectedItem[i]=selectedPosition;
				}else {
					element.setCurrentPosition(-1);		
					selectedItem[i]=-1;
				}
				element.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the cached ListView is reused by instantiateItem.
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles start at array index 1, so page 0 uses entry 1 and page 1 uses entry 2.
		return activity.getResources().getStringArray(R.array.LibraryPagerTitle)[position+1];
	}

	@Override
	public Parcelable saveState() {
		// Request ids, page totals and transaction flags are not saved, so after a restore they
		// keep their current in-memory values.
		Bundle data = new Bundle();
		data.putIntArray("position", currentPosition);
		data.putBooleanArray("isFirst", isFirstTime);
		data.putIntArray("loadedelements", loadedElements);
		data.putBooleanArray("loadingMore", isLoadingMore);
		data.putSerializable("topic", topic);
		data.putIntArray("selectedItem", selectedItem);
		super.saveState();
		return data;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// Replaces each per-page array with the saved one as a whole.
		currentPosition = ((Bundle)state).getIntArray("position");
		isFirstTime = ((Bundle)state).getBooleanArray("isFirst");
		loadedElements = ((Bundle)state).getIntArray("loadedelements");
		isLoadingMore = ((Bundle)state).getBooleanArray("loadingMore");
		selectedItem = ((Bundle)state).getIntArray("selectedItem");
		// The saved topic is taken only after loadNewTopic; clearing the flag makes later restores
		// keep the current topic.
		if (newTopic){
			topic = (TechTopicVO) ((Bundle)state).getSerializable("topic");
			newTopic=false;
		}
		super.restoreState(state, loader);
	}

	/**
	 * Walks the cached lists in page order so j matches the page index; both views must already
	 * exist.
	 */
	public void saveCurrentPosition() {
		int j=0;
		Iterator<ListView> iterator = lists.iterator();
		while (iterator.hasNext()){
			ListView view=iterator.next();
			currentPosition[j]=view.getFirstVisiblePosition();
			j++;
		}
	}

	/**
	 * Uses the network on first display or for a pending load-more, and the stored feed otherwise.
	 */
	private void loadContent(int page) {
		if (isFirstTime[page])
			loadFromNetwork(page);
		else 
			if (isLoadingMore[page])
				loadFromNetwork(page);
			else loadFromDatabase(page);
	}

	/**
	 * Reads the stored feed for a page without a network query. Unlike loadFromNetwork, it leaves
	 * isFirstTime unchanged and on tablets re-checks the saved row.
	 */
	private void loadFromDatabase(final int actualList) {

		// Tells the activity this page is loading; the reply handler reports false when done.
		activity.refreshStatus(actualList, true);

		String feedKey = null;
		switch(actualList) {

		case 0:
			feedKey = "librarytopicnew";
			break;

		case 1:
			feedKey = "librarytopicrated";
			break;
		}

		// A fresh id per request; storing it in currentID makes any earlier reply for this page
		// stale.
		final UUID req_id = UUID.randomUUID();
		executingTransaction[actualList]= true;
		currentID[actualList]=req_id;

		FeedDataService.getInstance().getFeed(feedKey,
				req_id,  new MessageObserver() {

			@Override
			public void updateWithMessage(Observable o, Message msg) {

				// Replies meant for other requests are ignored here and leave this observer
				// registered.
				if (req_id.equals(msg.getRequest_id())) {

					//Obtain the list to be updated
					int replyPage = 0;	
					// Finds the page whose latest request matches. The scan stops at the last
					// page, so an unmatched id lands on page 1 and is then dropped by the
					// staleness check.
					while((replyPage < (currentID.length-1)) && 
							!currentID[replyPage].equals(msg.getRequest_id()))
						replyPage++;

					//Delete the observer
					FeedDataService.getInstance().deleteObserver(this);
					// A newer request for this page has replaced this one, and its reply fills the page
					if (!req_id.equals(currentID[replyPage]))
						return;

					Utils.logPages("Received the library feed for the list: "+replyPage);
					Utils.logPages("Number of pages in this feed: "+msg.getNumberOfPages());

					maxNumPages[replyPage] = msg.getNumberOfPages();
					// This row count becomes the offset for the next load-more and drives the
					// button check below.
					loadedElements[replyPage] = msg.getCursor().getCount();

					//check if it is loading more data
					if (!isLoadingMore[replyPage])	{
						//check if there is an adapter used in this page
						if (adaptersList.get(replyPage) != null) { 
							// Existing adapter: swaps in the new cursor, reapplies the selection
							// and scrolls back to the saved position.
							AdapterListFeatured listAdapter = 
									(AdapterListFeatured) adaptersList.get(replyPage);
							listAdapter.setLibraryAdapter(true);
							listAdapter.updateData(msg.getCursor());
							listAdapter.setCurrentPosition(selectedItem[replyPage]);
							listAdapter.notifyDataSetChanged();
							lists.get(replyPage).setSelectionFromTop(currentPosition[replyPage],0);
						}else {
							// First reply for this page: creates the adapter with the saved
							// selection and attaches it to the list.
							AdapterListFeatured listAdapter = new AdapterListFeatured(
									activity.getBaseContext(), msg.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
							listAdapter.setLibraryAdapter(true);
							adaptersList.set(replyPage, listAdapter);
							listAdapter.setCurrentPosition(selectedItem[replyPage]);
							lists.get(replyPage).setAdapter(listAdapter);
						}
					}else {
						// Load-more reply: clears the flag and swaps in the cursor without
						// restoring scroll or selection.
						isLoadingMore[replyPage]=false;
						AdapterListFeatured listAdapter = 
								(AdapterListFeatured) adaptersList.get(replyPage);
						listAdapter.updateData(msg.getCursor());
						listAdapter.notifyDataSetChanged();
					}

					Utils.logPages("Updating library list Topic "+ replyPage);
					Utils.logPages("The number of elements in the list are: "+ loadedElements[replyPage]);
					Utils.logPages("Number of pages Topics: " + msg.getNumberOfPages());
					Utils.logPages("Current page: "+TechLibraryFeedModel.getNumberOfPages(loadedElements[replyPage]));

					// Same visibility rule as statusLoadingMoreButton, using the page total from
					// this reply.
					if ( TechLibraryFeedModel.getNumberOfPages(
							loadedElements[replyPage]) < msg.getNumberOfPages())
						loadMoreButton.get(replyPage).setVisibility(View.VISIBLE);
					else  loadMoreButton.get(replyPage).setVisibility(View.GONE);

					//the transaction for this list is finished
					executingTransaction[replyPage]= false;	

					//Set the name of this view in the library
					if (currentPage == replyPage)	
						title.setText(activity.getString(R.string.libraryTitle));
					// Scrolls back to the saved position, then clears the page's loading status in
					// the activity.
					lists.get(replyPage).setSelection(currentPosition[replyPage]);
					activity.refreshStatus(replyPage, false);
					
					if (activity.isTablet() && selectedItem[replyPage] != -1) {
						// On tablets, re-checks the saved row after reloading so the selection
						// highlight stays visible. The header takes list position 0.
						lists.get(replyPage).setItemChecked(selectedItem[replyPage] + 1, true);
					}
				}
			}
		});
	}

	private void loadFromNetwork(final int actualList) {

		// Shows the loading status, matched by the refreshStatus false call in the reply handler.
		activity.refreshStatus(actualList, true);

		String feedKey = null;
		String sourceName = null;

		switch(actualList) {

		case 0:
			feedKey = "librarytopicnew";
			sourceName="library";
			break;

		case 1:
			feedKey = "librarytopicrated";
			sourceName="library";
			break;
		}

		// Replaces any earlier request id for this page, so a reply to an older request is dropped
		// when it arrives.
		final UUID req_id = UUID.randomUUID();
		executingTransaction[actualList]= true;
		currentID[actualList]=req_id;

		// Builds the topic filter: the category is URL-encoded as UTF-8 and prefixed with techt=.
		// For example, "Cloud Computing" gives techt=Cloud+Computing, and with no topic the filter
		// is just techt=. If encoding throws, the raw category is kept.
		String additionalParams = "";
		if (topic != null)
			additionalParams = topic.getCategory();

		try {
			additionalParams = URLEncoder.encode(additionalParams, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		additionalParams = "techt="+additionalParams;

		// The query starts at loadedElements for a load-more and at 0 for a first load or refresh;
		// for example, 20 loaded rows give offset 20.
		FeedDataService.getInstance().updateFeed(feedKey,
				TechLibraryFeedModel.generateQuery(
						sourceName, 
						isLoadingMore[actualList]?loadedElements[actualList]:0, 
								additionalParams), 
								req_id, true, !isLoadingMore[actualList], new MessageObserver() {

									@Override
									public void updateWithMessage(Observable o, Message msg) {

										// Only the reply carrying this request's id is handled;
										// others leave the observer in place.
										if (req_id.equals(msg.getRequest_id())) {

											//Obtain the list to be updated
											int replyPage = 0;	
											while((replyPage < (currentID.length-1)) && 
													!currentID[replyPage].equals(msg.getRequest_id()))
												replyPage++;

											//Delete the observer
											FeedDataService.getInstance().deleteObserver(this);
											// A newer request for this page has replaced this one, and its reply fills the page
											if (!req_id.equals(currentID[replyPage]))
												return;

											Utils.logPages("Received the library feed for the list: "+replyPage);
											Utils.logPages("Number of pages in this feed: "+msg.getNumberOfPages());

											maxNumPages[replyPage] = msg.getNumberOfPages();
											loadedElements[replyPage] = msg.getCursor().getCount();

											//check if it is loading more data
											if (!isLoadingMore[replyPage])	{
												//check if there is an adapter used in this page
												if (adaptersList.get(replyPage) != null) { 
													// Existing adapter: reapplies the selection, swaps
													// in the cursor and scrolls back to the saved
													// position.
													AdapterListFeatured listAdapter = 
															(AdapterListFeatured) adaptersList.get(replyPage);
													listAdapter.setCurrentPosition(selectedItem[replyPage]);
													listAdapter.updateData(msg.getCursor());
													lists.get(replyPage).setSelectionFromTop(currentPosition[replyPage],0);
												}else {
													// First reply for this page: creates the adapter and
													// attaches it to the list.
													AdapterListFeatured listAdapter = new AdapterListFeatured(
															activity.getBaseContext(), msg.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
													adaptersList.set(replyPage, listAdapter);
													listAdapter.setLibraryAdapter(true);
													lists.get(replyPage).setAdapter(listAdapter);
												}
											}else {
												// Load-more reply: clears the flag and swaps in the
												// cursor, keeping the current scroll.
												isLoadingMore[replyPage]=false;
												AdapterListFeatured listAdapter = 
														(AdapterListFeatured) adaptersList.get(replyPage);
												listAdapter.updateData(msg.getCursor());
											}

											Utils.logPages("Updating library list Topic "+ replyPage);
											Utils.logPages("The number of elements in the list are: "+ loadedElements[replyPage]);
											Utils.logPages("Number of pages Topics: " + msg.getNumberOfPages());
											Utils.logPages("Current page: "+TechLibraryFeedModel.getNumberOfPages(loadedElements[replyPage]));

											// Shows the load-more button only while the loaded
											// pages are fewer than the total this reply reports.
											if ( TechLibraryFeedModel.getNumberOfPages(
													loadedElements[replyPage]) < msg.getNumberOfPages())
												loadMoreButton.get(replyPage).setVisibility(View.VISIBLE);
											else  loadMoreButton.get(replyPage).setVisibility(View.GONE);

											//the transaction for this list is finished
											executingTransaction[replyPage]= false;	

											//Set the name of this view in the library
											if (currentPage == replyPage)	
											title.setText(activity.getString(R.string.libraryTitle));
											// Clears the page's loading status in the activity,
											// ending the state set at the start of the request.
											activity.refreshStatus(replyPage, false);

											// Only a handled network reply clears isFirstTime, so
											// until then every loadContent call for this page goes
											// back to the network.
											isFirstTime[replyPage]=false;
										}
									}
								});
	}
	
	/**
	 * Makes both pages reload from the network the next time they load, and lets the next
	 * restoreState take the saved topic.
	 */
	public void loadNewTopic(){
		isFirstTime[0] = true;
		isFirstTime[1] = true;
		newTopic = true;
	}
}
