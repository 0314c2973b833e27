/*
 * Shows either the articles related to one article or the results of a text search in a list,
 * chosen by the Bundle passed to setContent before the view is built. onCreateView wires the back,
 * refresh, load-more and row-click handlers, then calls loadContent, which fetches from the
 * network on a first load and from the stored feed otherwise. Each request goes through the
 * FeedDataService singleton with a fresh UUID and an observer that ignores messages for other
 * requests and unregisters itself on its own reply. Fields such as position, loadedElements,
 * maxNumPages and firstTimeLoad carry state between these callbacks and across view rebuilds.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.ListControl.AdapterListFeatured;
import com.obmevio.techlibrary.MainActivity;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.Constants;
import com.obmevio.techlibrary.Utils.CustomAlertDialog;
import com.obmevio.techlibrary.Utils.Utils;

import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ProgressBar;

public class ListRelated extends CustomFragment {

	private ListView relatedList;
	private AdapterListFeatured adapterList;
	private ProgressBar refreshAnimation;
	private ImageButton refreshButton;
	private ImageButton backButton;
	private RelativeLayout loadMoreAnimation;
	private TextView title;

	/**
	 * Only set in related mode; the search query lives in querySearch instead.
	 */
	private ArticleVO article;
	private boolean loadedContent = false;
	/**
	 * position is the first visible row, saved before leaving or loading more and used to restore
	 * the scroll; maxNumPages is the page count the feed last reported.
	 */
	private int position = 0, maxNumPages = 0;
	private boolean isLoadingMore = false, firstTimeLoad = true,
			isSearch = false;
	/**
	 * loadedElements is the row count of the last cursor received and becomes the offset of the
	 * next load-more request.
	 */
	private int loadedElements = 0, selectedItem;
	private String querySearch;
	private Button loadMore;
    private CustomAlertDialog dialog;

	@Override
	public void setContent(Bundle data) {
		// A missing key reads as false, so the fragment defaults to related mode and keeps
		// whichever of article or querySearch it had before for the other mode.
		isSearch = data.getBoolean("isSearch");
		if (!isSearch) {
			article = (ArticleVO) data.getSerializable("stvo");
		} else {
			querySearch = data.getString("query");
		}
        // A reload request forces the next loadContent to go to the network; without it,
        // firstTimeLoad keeps its current value.
        if(data.getBoolean("reload"))
            firstTimeLoad=true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.list_related, container, false);

		backButton = (ImageButton) rootview.findViewById(R.id.backButtonRelated);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // On tablets the list sits beside other content, so leaving returns to the main
				 // shelf section instead of popping the back stack.
				 if(((MainActivity) getActivity()).isTablet()){
					 ((MainActivity) getActivity()).changeFragment(Constants.MYSHELF_LIST, Constants.CHANGE_TO_MAIN_SECTION);
			  		 ((MainActivity) getActivity()).changeSectionBackground(1);
				 }else
					 ((MainActivity) getActivity()).popBackStack();
			}
		});
		
		title = (TextView) rootview.findViewById(R.id.relatedTitle);
		if(isSearch){
			title.setText(getActivity().getString(R.string.searchTitle));
			// Search results are reached without a parent article, so there is nothing to go back
			// to.
			backButton.setVisibility(View.GONE);
		}else
			title.setText(getActivity().getString(R.string.relatedTitle));
		
		refreshButton = (ImageButton) rootview
				.findViewById(R.id.relatedRefesh);
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Utils.hasConnection()){
					// Each request gets its own id so this observer acts only on the reply meant
					// for it, even if other observers are registered with the shared service.
					final UUID req_id = UUID.randomUUID();
					setLoadingState(true);
					String feedkey, feed_query;
					if (!isSearch) {
						feedkey = "relatedArticles";
						feed_query = "trigger";
					} else {
						feedkey = "searchArticles";
						feed_query = "search";
					}
					((MainActivity) getActivity()).showInternetError(false);
					// Always asks for offset 0, so a refresh discards any pages added by
					// load-more.
					FeedDataService.getInstance().updateFeed(
							feedkey,
							TechLibraryFeedModel.generateQuery(feed_query, 0, isSearch ? querySearch
									: "asset_id=" + article.getArticleID()), req_id, true, true,
							new MessageObserver() {

								@Override
								public void updateWithMessage(Observable o,
										Message msg) {
									if (req_id.equals(msg.getRequest_id())) {
										FeedDataService.getInstance()
												.deleteObserver(this);

										// This runs before maxNumPages and loadedElements are
										// updated, so the load-more visibility it sets from the
										// old counts is recomputed below.
										setLoadingState(false);
										Utils.logPages("Refreshing the library list: "
												+ position);

										maxNumPages = msg.getNumberOfPages();
										// A new adapter replaces the old one rather than updating
										// it, which also drops the list back to the top.
										adapterList = new AdapterListFeatured(
												getActivity().getBaseContext(),
												msg.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

										relatedList.setAdapter(adapterList);
										loadedElements = msg.getCursor()
												.getCount();
										loadedContent = true;
										if (TechLibraryFeedModel.getNumberOfPages(loadedElements) < msg
												.getNumberOfPages()) {
											loadMore.setVisibility(View.VISIBLE);
										} else {
											loadMore.setVisibility(View.GONE);
										}

									}
								}
							});
				}else
					((MainActivity) getActivity()).showInternetError(true);

			}
		});

		refreshAnimation = (ProgressBar) rootview
				.findViewById(R.id.refreshRelatedProgress);
		refreshAnimation.setVisibility(View.GONE);

		relatedList = (ListView) rootview
				.findViewById(R.id.relatedListView);
		if(((MainActivity) getActivity()).isTablet())
			relatedList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Only related mode gets a header row, which is why a row click subtracts one from the
		// position only outside search mode.
		if (!isSearch) {
			View header_feat = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_list,
					null, false);
			TextView header_text = (TextView) header_feat
					.findViewById(R.id.headerText);
			header_text.setText(getActivity().getString(R.string.headerRelated));
			relatedList.addHeaderView(header_feat, null, false);
		}

		// The footer is always added, holding both the load-more button and its loading animation.
		View footer_feat = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.load_more_footer, null, false);
		loadMore = (Button) footer_feat
				.findViewById(R.id.loadMoreButton);
		loadMore.setVisibility(View.GONE);
		loadMoreAnimation = (RelativeLayout) footer_feat
				.findViewById(R.id.loadingFooter);
		loadMoreAnimation.setVisibility(View.GONE);
		loadMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting isLoadingMore makes loadFromNetwork request from offset loadedElements
				// and update the existing adapter instead of replacing it.
				loadedContent = false;
				position = relatedList.getFirstVisiblePosition();
				isLoadingMore = true;
				loadMoreAnimation.setVisibility(View.VISIBLE);
				loadMore.setVisibility(View.GONE);
				loadFromNetwork();
			}
		});

		relatedList.addFooterView(footer_feat, null, false);

		relatedList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				MainActivity act = (MainActivity) getActivity();
				Bundle data = new Bundle();

				// the related list has a header row, so its items are shifted by one
				data.putSerializable("stvo", adapterList
						.getVos(isSearch ? position : position - 1));
				data.putBoolean("related", true);
				act.changeFragment(Constants.DETAIL_VIEW_RELATED, Constants.ADD_TO_STACK);
				act.setFragmentContent(data);

				// The position parameter shadows the field here, so the scroll position is stored
				// through ListRelated.this.
				ListRelated.this.position = relatedList
						.getFirstVisiblePosition();
                if(((MainActivity) getActivity()).isTablet())
                    view.setSelected(true);
                // Stores the raw row position, which counts the header row in related mode.
                selectedItem=position;
			}
		});
		loadContent();
        if(isSearch)
           ((MainActivity) getActivity()).showBannerAds(getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getBoolean("searchBanner",false),"search","");
        else
            ((MainActivity) getActivity()).showBannerAds(getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getBoolean("relatedBanner",false),"related","");
		return rootview;
	}

	private void loadContent() {
		// firstTimeLoad is cleared after either load completes, so when the view is rebuilt, for
		// example on returning from a detail screen, the stored feed is read instead of fetching
		// again.
		if (firstTimeLoad) {
			loadFromNetwork();
		} else {
			loadFromDatabase();
		}
	}

	/**
	 * Reads the feed already kept by the service and restores the saved scroll position; it does
	 * not touch the loading indicators, so the load-more button stays hidden as set in
	 * onCreateView.
	 */
	private void loadFromDatabase() {
		final UUID req_id = UUID.randomUUID();
		String feedkey;
		if (!isSearch) {
			feedkey = "relatedArticles";
		} else {
			feedkey = "searchArticles";
		}
		FeedDataService.getInstance().getFeed(feedkey,
				req_id, new MessageObserver() {

					@Override
					public void updateWithMessage(Observable o, Message msg) {
						if (req_id.equals(msg.getRequest_id())) {
							FeedDataService.getInstance().deleteObserver(this);
							Utils.logPages("Initial Load Featured list from database "
									+ position);

							Utils.logPages("Available pager for featured list: "
									+ msg.getNumberOfPages());

							adapterList = new AdapterListFeatured(getActivity()
									.getBaseContext(), msg.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
							maxNumPages = msg.getNumberOfPages();
							relatedList.setAdapter(adapterList);
							relatedList.setSelectionFromTop(position, 0);

							loadedElements = msg.getCursor().getCount();

							firstTimeLoad = false;
						}

					}

				});
	}

	private void loadFromNetwork() {
		setLoadingState(true);
		((MainActivity) getActivity()).refreshStatus(position, true);
		String feedkey, feed_query;
		if (!isSearch) {
			feedkey = "relatedArticles";
			feed_query = "trigger";
		} else {
			feedkey = "searchArticles";
			feed_query = "search";
		}
		final UUID req_id = UUID.randomUUID();
		// Stays empty when no article was given, so the query then carries no asset filter.
		String assetQuery = "";
		if (article != null && !isSearch)
			assetQuery = "asset_id="
					+ article.getArticleID();
		// For example, with 20 rows loaded a load-more request asks for offset 20, while a fresh
		// load asks for offset 0.
		FeedDataService.getInstance().updateFeed(
				feedkey,
				TechLibraryFeedModel.generateQuery(feed_query,
						isLoadingMore ? loadedElements : 0, isSearch ? querySearch
								: assetQuery), req_id, true, !isLoadingMore, new MessageObserver() {

					@Override
					public void updateWithMessage(Observable o, Message msg) {
						if (req_id.equals(msg.getRequest_id())) {
							FeedDataService.getInstance().deleteObserver(this);
							// Both counts must be set before setLoadingState(false) below,
							// which uses them to decide whether the load-more button is shown.
							maxNumPages = msg.getNumberOfPages();
							loadedElements = msg.getCursor().getCount();

							// Captured before isLoadingMore is reset, so the tablet check below
							// still knows whether this reply was a load-more.
							boolean loadedMore = isLoadingMore;
							if (!isLoadingMore) {
								adapterList = new AdapterListFeatured(
										getActivity().getBaseContext(),
										msg.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
								relatedList.setAdapter(adapterList);
							} else {
								isLoadingMore = false;
								// The existing adapter keeps its scroll position because it is not
								// swapped out.
								adapterList.updateData(msg.getCursor());
							}

							setLoadingState(false);
							firstTimeLoad = false;

							// On tablets, the first result of a fresh load opens in the detail
							// pane at once. An empty result shows an error dialog instead, and
							// that dialog is created once and reused.
							if(!loadedMore && ((MainActivity) getActivity()).isTablet()){
							    // This opens the detail view with the search detail constant and
							    // the myshelf flag in both modes.
							    if (adapterList.getVos(0) != null) {
                                     MainActivity act = (MainActivity) getActivity();
								     Bundle data = new Bundle();
								     data.putSerializable("stvo", adapterList.getVos(0));
								     data.putBoolean("myshelf", true);
								     data.putBoolean("related", true);
								     act.changeFragment(Constants.DETAIL_VIEW_SEARCH, Constants.ADD_TO_STACK);
								     act.setFragmentContent(data);
								     position = relatedList.getFirstVisiblePosition();
							    } else {
                                    if(dialog==null){
                                        dialog=new CustomAlertDialog();
                                        dialog.setActivity(getActivity());
                                    }
                                    dialog.setDialog(getString(R.string.app_name),getString(isSearch?R.string.errorSearch:R.string.errorRelated),getString(R.string.ok),true);
                                    dialog.show(getActivity().getSupportFragmentManager(),"Dialog");
                                }
							}
						}
					}
				});
	}

	/**
	 * Switches the header between the spinner with a loading title and the refresh button with the
	 * mode's own title, and hides or shows the footer animation to match.
	 */
	private void setLoadingState(boolean loading) {
		if (loading) {
			refreshAnimation.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.GONE);
			loadMore.setVisibility(View.GONE);
			loadMoreAnimation.setVisibility(View.VISIBLE);
			title.setText(getActivity().getString(R.string.loadingTitle));
		} else {
			refreshAnimation.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
			// Made visible first and then settled by the page comparison below.
			loadMore.setVisibility(View.VISIBLE);
			loadMoreAnimation.setVisibility(View.GONE);
			if(isSearch)
				title.setText(getActivity().getString(R.string.searchTitle));
			else
				title.setText(getActivity().getString(R.string.relatedTitle));
			// Shows load-more only while the loaded rows fill fewer pages than the feed reports:
			// if they fill 2 pages and the feed has 5, the button shows; at 5 of 5 it hides.
			if (TechLibraryFeedModel.getNumberOfPages(loadedElements) < maxNumPages) {
				loadMore.setVisibility(View.VISIBLE);
			} else {
				loadMore.setVisibility(View.GONE);
			}
		}

	}

}
