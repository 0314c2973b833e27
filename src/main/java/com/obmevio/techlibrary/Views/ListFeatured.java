/*
 * Shows the featured feed as a ListView with a non-selectable header and a load-more footer, and
 * fills it through FeedDataService requests whose answers arrive at MessageObserver callbacks.
 * Each request carries a fresh UUID, and each callback acts only on the message with its own id
 * and then unregisters itself. onResume, reloadLocalData, the load-more button and onCreateView
 * all go through loadContent, while the refresh button sends its own update from offset zero.
 * Fields such as loadedContent, isLoadingMore, position and selectedItem carry state between these
 * calls and the asynchronous replies.
 */
package com.obmevio.techlibrary.Views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.ListControl.AdapterListFeaturedBanner;
import com.obmevio.techlibrary.MainActivity;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.Constants;
import com.obmevio.techlibrary.Utils.TrackingHelper;
import com.obmevio.techlibrary.Utils.Utils;

import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;

public class ListFeatured extends CustomFragment {
	AdapterListFeaturedBanner adapter;

	private ListView featuredList;
	private TextView title;
	private ProgressBar refreshAnimation;
	private ImageButton refreshButton;
	/**
	 * position is the first visible row that callbacks restore with setSelectionFromTop;
	 * loadedElements is the row count of the last cursor received and is also the offset for the
	 * next page; maxNumPages comes from the last message.
	 */
	private int position, loadedElements = 0, maxNumPages;
	/**
	 * Once loadedContent is true, loadContent reads the stored feed instead of asking the network;
	 * isfirstTime adds one extra stored-feed read; loadDetail records that a detail view was
	 * opened from this list.
	 */
	private boolean isLoadingMore = false, loadedContent, inList, isfirstTime = true, loadDetail = false;
	private Button loadMore;
	private RelativeLayout loadMoreAnimation;
	/**
	 * -1 means no checked row; any other value is a list position that is checked again on tablets
	 * after each adapter reload.
	 */
	private int selectedItem = -1;

	/**
	 * loadContent runs before super.onResume, so every return to the fragment issues a request;
	 * with loadedContent already true it only rereads the stored feed.
	 */
	@Override
	public void onResume() {
		loadContent();
		super.onResume();
	}
	
	@Override
	public void reloadLocalData(String subsection) {
		// Clearing the selection keeps an old tablet highlight from being applied to the reloaded
		// rows.
		selectedItem = -1;
		loadContent();
	}

	@Override
	public void setContent(Bundle bundle) {
		
	}

	private void setLoadingState(boolean loading) {

		// Views are still null before onCreateView, so calls that arrive earlier change nothing.
		if (refreshAnimation != null)
			if (loading) {
				refreshAnimation.setVisibility(View.VISIBLE);
				refreshButton.setVisibility(View.GONE);
				loadMore.setVisibility(View.GONE);
				loadMoreAnimation.setVisibility(View.VISIBLE);
				
				if (title != null)
					title.setText(getActivity().getString(R.string.loadingTitle));
			} else {
				refreshAnimation.setVisibility(View.GONE);
				refreshButton.setVisibility(View.VISIBLE);
				loadMore.setVisibility(View.VISIBLE);
				loadMoreAnimation.setVisibility(View.GONE);
				title.setText(getActivity().getString(R.string.featuredTitle));
				
				// This overrides the VISIBLE set just above: the button stays only while fewer
				// pages are loaded than maxNumPages reports.
				if (TechLibraryFeedModel.getNumberOfPages(loadedElements) < maxNumPages)
					loadMore.setVisibility(View.VISIBLE);
				else
					loadMore.setVisibility(View.GONE);
			}

	}
	
	/**
	 * The list argument is not used; the call always applies to this single list.
	 */
	public void updateRefreshButton(int list, boolean loading) {
		setLoadingState(loading);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.list_featured, container, false);

		// The inList preference is passed to every adapter built here and changes how clicked
		// positions map to items.
		inList = getActivity().getSharedPreferences("TechLibraryPref",
				Context.MODE_PRIVATE).getBoolean("FeaturedListing", false);
		title = (TextView) view.findViewById(R.id.featuredTitle);
		refreshButton = (ImageButton) view.findViewById(R.id.featuredRefesh);
		refreshAnimation = (ProgressBar) view
				.findViewById(R.id.refreshFeaturedProgress);
		refreshAnimation.setVisibility(View.GONE);

		View headerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_list,
				null, false);
		TextView headerText = (TextView) headerView
				.findViewById(R.id.headerText);
		headerText.setText(getActivity().getString(R.string.headerFeatured));

		featuredList = (ListView) view.findViewById(R.id.featuredListView);
		// With isSelectable false the header takes position 0, which is why the click handler
		// subtracts at least one.
		featuredList.addHeaderView(headerView, null, false);
		featuredList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		View footerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.load_more_footer, null, false);
		loadMore = (Button) footerView.findViewById(R.id.loadMoreButton);
		loadMore.setVisibility(View.GONE);
		loadMoreAnimation = (RelativeLayout) footerView.findViewById(R.id.loadingFooter);
		
		loadMore.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				// Clearing loadedContent forces the network branch of loadContent, and
				// isLoadingMore makes it request from offset loadedElements and append to the
				// current adapter instead of replacing it.
				loadedContent = false;
				position = featuredList.getFirstVisiblePosition();
				isLoadingMore = true;
				loadContent();

			}
		});

		featuredList.addFooterView(footerView, null, false);
		featuredList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int itemPosition, long id) {
				MainActivity activity = (MainActivity) getActivity();
				Bundle bundle = new Bundle();
				// In the listing, rows where (itemPosition - 1) % 10 == 0 (rows 1, 11, 21 and so
				// on) are ignored; row 2 maps to 2 - 0 - 2 = 0, row 10 to 8, and row 12 to 12 - 1
				// - 2 = 9, so each earlier banner shifts the index down by one.
				if (inList) {

					// Every tenth row in the listing is a banner, not an item
					if (((itemPosition - 1) % 10) != 0
							&& itemPosition != 1)
						bundle.putSerializable(
								"stvo",
								adapter.getVos(itemPosition
										- (itemPosition - 1) / 10
										- 2));
					else
						return;

				} else {
					// Without banners only the header has to be skipped, so row n maps to item n -
					// 1.
					bundle.putSerializable("stvo",
							adapter.getVos(itemPosition - 1));
				}
				
				bundle.putString("section", TrackingHelper.TR_SECTION_FEATURE);
				bundle.putString("subsection", "");

				activity.changeFragment(Constants.DETAIL_VIEW_FEATURED, Constants.ADD_TO_STACK);
				activity.setFragmentContent(bundle);
				
				// The scroll position is stored so loadContent restores it on return, and
				// loadDetail makes the next onCreateView send tracking.
				position = featuredList.getFirstVisiblePosition();
				loadDetail = true;
				
				// On tablets the list stays beside the detail, so the row stays highlighted and
				// selectedItem lets reloads check it again.
				if (((MainActivity) getActivity()).isTablet()) {
					view.setSelected(true);
					selectedItem = itemPosition;
				} 

			}
		});

		setLoadingState(false);
		// position is restored before loadContent so its callbacks scroll back to where the user
		// was.
		if (savedInstanceState != null)
			this.position = savedInstanceState.getInt("listFeaturedPosition");
		loadContent();

		refreshButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				if (Utils.hasConnection()) {

					final UUID req_id = UUID.randomUUID();
					setLoadingState(true);
					((MainActivity) getActivity()).showInternetError(false);

					// Refresh always asks from offset zero and builds a new adapter, which drops
					// pages added by load more; unlike loadContent it does not restore the scroll
					// position.
					FeedDataService.getInstance().updateFeed(
							"featured",
							TechLibraryFeedModel.generateQuery("featured", 0, null),
							req_id, true, true,
							new MessageObserver() {

								@Override
								public void updateWithMessage(
										Observable observable, Message message) {

									// Replies are delivered to every registered observer, so the
									// id check picks this request's message and deleteObserver
									// makes the callback run only once.
									if (req_id.equals(message.getRequest_id())) {

										FeedDataService.getInstance()
												.deleteObserver(this);

										setLoadingState(false);
										Utils.logPages("Refreshing the library list: "
														+ position);
										maxNumPages = message
												.getNumberOfPages();
										adapter = new AdapterListFeaturedBanner(
												getActivity().getBaseContext(),
												message.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
												getActivity(), inList);
										featuredList.setAdapter(adapter);
										loadedElements = message.getCursor().getCount();
										loadedContent = true;
										
										if (TechLibraryFeedModel.getNumberOfPages(loadedElements) < message.getNumberOfPages()) 
											loadMore.setVisibility(View.VISIBLE);
										else 
											loadMore.setVisibility(View.GONE);
									}

								}
							});

				} else
					((MainActivity) getActivity()).showInternetError(true);
			}
		});

		((MainActivity) getActivity()).showBannerAds(
				getActivity().getSharedPreferences(
						"TechLibraryPref", Context.MODE_PRIVATE).getBoolean(
						"featuredBanner", false), "featured", "");

		// Only on phones, and only once after returning from a detail view, because loadDetail is
		// cleared here.
		if (!((MainActivity) getActivity()).isTablet() && loadDetail) {
			TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_FEATURE, "", TrackingHelper.TR_PAGETYPE_MAINLIST);			
			loadDetail = false;
		}
		
		
		return view;
	}

	/**
	 * The saved first visible position is read back in onCreateView before the first load.
	 */
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);
		if (featuredList != null)
			savedInstance.putInt("listFeaturedPosition",
					featuredList.getFirstVisiblePosition());
	}

	public void setPosition() {
		position = featuredList.getFirstVisiblePosition();
	}

	private void loadContent() {

		// The first call also reads the stored feed so rows can appear before the network answers;
		// isfirstTime is cleared only in the callback, so a second call before the reply issues
		// another read.
		if (isfirstTime) {

			final UUID req_id = UUID.randomUUID();
			FeedDataService.getInstance().getFeed("featured", req_id,
					new MessageObserver() {

						@Override
						public void updateWithMessage(
								Observable observable, Message message) {

							if (req_id.equals(message.getRequest_id())) {

								FeedDataService.getInstance().deleteObserver(
										this);
								Utils.logPages("Initial Load Featured list from database "
												+ position);
								Utils.logPages("Available pager for featured list: "
												+ message.getNumberOfPages());
								adapter = new AdapterListFeaturedBanner(
										getActivity().getBaseContext(),
										message.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, getActivity(),
										inList);
								maxNumPages = message.getNumberOfPages();
								featuredList.setAdapter(adapter);
								featuredList.setSelectionFromTop(position, 0);
								loadedElements = message.getCursor().getCount();
								isfirstTime = false;

								if (((MainActivity) getActivity()).isTablet() && selectedItem != -1)
									featuredList.setItemChecked(selectedItem, true);
							}

						}
					});
		}

		// Loading state is turned on for both branches; the network and stored-feed callbacks
		// below turn it off again.
		setLoadingState(true);
		if (Utils.hasConnection() && !loadedContent) {
			final UUID req_id = UUID.randomUUID();
			((MainActivity) getActivity()).showInternetError(false);
			// For example, with 20 rows loaded, load more asks from offset 20, while any other
			// call asks from 0; the fifth argument is the inverse of isLoadingMore.
			FeedDataService.getInstance().updateFeed(
					"featured",
					TechLibraryFeedModel.generateQuery("featured", isLoadingMore ? loadedElements : 0, null),
					req_id, true, !isLoadingMore,
					new MessageObserver() {

						@Override
						public void updateWithMessage(
								Observable observable, Message message) {

							if (req_id.equals(message.getRequest_id())) {

								FeedDataService.getInstance().deleteObserver(
										this);

								Utils.logPages("Received the feed for the Featured list");
								Utils.logPages("Available pages for Featured list: "
												+ message.getNumberOfPages());

								// loadedElements is taken from the returned cursor whichever
								// branch follows, so the next load-more offset matches what the
								// list now holds.
								loadedElements = message.getCursor().getCount();

								if (!isLoadingMore) {
									adapter = new AdapterListFeaturedBanner(
											getActivity().getBaseContext(),
											message.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
											getActivity(), inList);
									featuredList.setAdapter(adapter);
									featuredList.setSelectionFromTop(position,
											0);
								} else {
									// Clearing the flag means a later call fetches from zero again
									// unless load more is pressed; updateData reuses the adapter,
									// so the scroll position is kept without setSelectionFromTop.
									isLoadingMore = false;
									adapter.updateData(message.getCursor());
								}
								maxNumPages = message.getNumberOfPages();
								loadedContent = true;
								setLoadingState(false);
								
								if (((MainActivity) getActivity()).isTablet() && selectedItem != -1)
									featuredList.setItemChecked(selectedItem, true);
							}

						}
					});
		} else {
			// This branch runs when offline or when the network already answered; only the offline
			// case shows the error.
			if (!Utils.hasConnection())
				((MainActivity) getActivity()).showInternetError(true);
			final UUID req_id = UUID.randomUUID();
			FeedDataService.getInstance().getFeed("featured", req_id,
					new MessageObserver() {

						@Override
						public void updateWithMessage(
								Observable observable, Message message) {

							if (req_id.equals(message.getRequest_id())) {

								FeedDataService.getInstance().deleteObserver(
										this);
								setLoadingState(false);
								Utils.logPages("Loaded the featured list from database ");
								Utils.logPages("Number of pages in this feed: "
												+ message.getNumberOfPages());
								adapter = new AdapterListFeaturedBanner(
										getActivity().getBaseContext(),
										message.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, getActivity(),
										inList);
								featuredList.setAdapter(adapter);
								featuredList.setSelectionFromTop(position, 0);
								
								// Offline loads leave loadedContent false, so the next loadContent
								// tries the network again.
								if (Utils.hasConnection())
									loadedContent = true;
								
								loadedElements = message.getCursor().getCount();
								maxNumPages = message.getNumberOfPages();
								
								// This is the same load-more rule as in setLoadingState, worked
								// out from the fresh message.
								if (TechLibraryFeedModel.getNumberOfPages(loadedElements) < message.getNumberOfPages())
									loadMore.setVisibility(View.VISIBLE);
								else 
									loadMore.setVisibility(View.GONE); 
									
								if (((MainActivity) getActivity()).isTablet() && selectedItem != -1)
									featuredList.setItemChecked(selectedItem, true);
							}

						}
					});
		}
	}

}
