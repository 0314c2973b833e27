/*
 * Backs a three-page pager of library lists: page 0 shows topics, page 1 the librarynew feed and
 * page 2 the libraryrated feed. instantiateItem builds each page's ListView once, then calls
 * loadContent, which reads cached rows through FeedDataService.getFeed and chains to
 * loadFromNetwork for fresh rows or a database fallback. Per-page state lives in three-slot arrays
 * and lists indexed by page number, and each request stores a random UUID in currentID so only the
 * newest reply for a page is applied. setCurrentPage must track the pager, because refresh,
 * load-more and item clicks act on currentPage.
 */
package com.obmevio.techlibrary.PagersAdapters;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.ListControl.AdapterListFeatured;
import com.obmevio.techlibrary.ListControl.AdapterTopicList;
import com.obmevio.techlibrary.MainActivity;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.Constants;
import com.obmevio.techlibrary.Utils.Utils;
import com.obmevio.techlibrary.Views.ListLibrary;

import java.util.ArrayList;
import java.util.Observable;
import java.util.UUID;

public class LibraryPagerAdapter extends PagerAdapter {

    /**
     * Stays true for a page until its first database read has built the adapter, which steers
     * loadContent between the initial path and a direct loadFromNetwork.
     */
    private boolean[] isFirstTime = new boolean[] { true, true, true };
    /**
     * Holds the UUID of the latest request issued for each page; a callback whose UUID no longer
     * matches its slot discards its reply.
     */
    private UUID[] currentID = new UUID[] { null, null, null };
    /**
     * Row count of the last cursor received for each page, used as the offset of the next
     * load-more query; for example, 20 rows loaded asks for rows starting at 20.
     */
    private int[] loadedElements = new int[] { 0, 0, 0 };
    /**
     * Page count reported by the last feed reply, compared in statusLoadingMoreButton to decide
     * whether more rows can be fetched.
     */
    private int[] maxNumPages = new int[] { 0, 0, 0 };
    /**
     * Index of the page the user is on; it is only changed through setCurrentPage.
     */
    private int currentPage;

    private MainActivity activity;
    private TextView title;
    /**
     * Selected row per page, with -1 meaning none; only pages 1 and 2 use it, to restore the
     * tablet highlight after reloads.
     */
    private int[] selectedItem = new int[] { -1, -1, -1 };

    private String section;
    private String subsection;
    /**
     * Becomes true once a page has network data, or a database read happened while connected;
     * while true, loadFromNetwork reads the database instead of the network.
     */
    private boolean[] loadedContent = new boolean[] { false, false, false };
    /**
     * Marks a pending load-more, which makes the network query start at loadedElements and append
     * rather than replace.
     */
    private boolean[] isLoadingMore = new boolean[] { false, false, false };

    private ArrayList<CursorAdapter> adaptersList = new ArrayList<CursorAdapter>();
    private ArrayList<ListView> lists = new ArrayList<ListView>();
    private ArrayList<Button> loadMoreButton = new ArrayList<Button>();
    private ArrayList<RelativeLayout> loadingMoreAnimation = new ArrayList<RelativeLayout>();
    private int[] currentPosition = new int[3];
    /**
     * True from the start of a load until a reply for that page has been applied; read through
     * isLoadingList.
     */
    private boolean[] executingTransaction = new boolean[] { false, false, false };

    /**
     * The activity must be a MainActivity, since the cast fails otherwise.
     */
    public LibraryPagerAdapter(Activity act, TextView title, String section, String subsection) {
        super();
        this.title = title;
        this.section = section;
        this.subsection = subsection;
        this.activity = (MainActivity) act;
        // Seeds each list with three null slots so later set(position) calls work and a null entry
        // means the page's view or adapter is not built yet.
        for (int i = 0; i < 3; i++) {
            lists.add(null);
            adaptersList.add(null);
            loadMoreButton.add(null);
            loadingMoreAnimation.add(null);
        }
    }

    public void setActivity(Activity act) {
        this.activity = (MainActivity) act;
    }

    /**
     * Maps a subsection name to its page and reloads it; any other name, including the topics
     * feed, is ignored.
     */
    public void reloadLocalData(String subsection) {
        if (subsection.equals("libraryrated")) {
            loadContent(2);
        } else if (subsection.equals("librarynew")) {
            loadContent(1);
        }
    }


    /**
     * Shows the spinner and hides the button while status is true; page 0 has no footer and is
     * skipped, and pages with no footer built yet are ignored.
     */
    public void statusLoadingMoreButton(boolean status, int position) {
        if (loadingMoreAnimation.get(position) != null) {
            if (status) {
                if (position != 0) {
                    loadingMoreAnimation.get(position).setVisibility(View.VISIBLE);
                    loadMoreButton.get(position).setVisibility(View.GONE);
                }
            } else {
                if (position != 0) {
                    loadingMoreAnimation.get(position).setVisibility(View.GONE);
                    loadMoreButton.get(position).setVisibility(View.VISIBLE);

                    // The button stays only while the page count derived from loaded rows is below
                    // the feed's total, so a count of 2 against maxNumPages 5 keeps it visible.
                    if (TechLibraryFeedModel.getNumberOfPages(loadedElements[position]) < maxNumPages[position]) {
                        loadMoreButton.get(position).setVisibility(View.VISIBLE);
                    } else {
                        loadMoreButton.get(position).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Needs all three lists built, since it reads the first visible row of each.
     */
    public void setPosition() {
        currentPosition[0] = lists.get(0).getFirstVisiblePosition();
        currentPosition[1] = lists.get(1).getFirstVisiblePosition();
        currentPosition[2] = lists.get(2).getFirstVisiblePosition();
    }

    public boolean isLoadingList(int position) {
        return executingTransaction[position];
    }

    /**
     * Clearing loadedContent forces the network path, and clearing isLoadingMore makes the query
     * start at offset 0 so the rows are replaced, while the scroll position is kept for the
     * reload.
     */
    public void refresh() {
        loadedContent[currentPage] = false;
        currentPosition[currentPage] = lists.get(currentPage).getFirstVisiblePosition();
        isLoadingMore[currentPage] = false;
        loadContent(currentPage);
    }

    /**
     * Same as refresh except isLoadingMore is set, so loadFromNetwork appends rows after the ones
     * already loaded.
     */
    private void loadMoreElements() {
        loadedContent[currentPage] = false;
        currentPosition[currentPage] = lists.get(currentPage).getFirstVisiblePosition();
        isLoadingMore[currentPage] = true;
        loadContent(currentPage);
    }

    public void setCurrentPage(int position) {
        currentPage = position;
    }

    @Override
    public int getCount() {
        // Fixed at three pages, matching the size of every per-page array.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the ListView itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // A page's ListView is created only on the first call and kept in lists afterwards, so
        // scroll state and adapter survive the pager destroying the page.
        if (lists.get(position) == null) {

            final ListView tempList = new ListView(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            tempList.setLayoutParams(params);
            tempList.setDivider(null);
            tempList.setDividerHeight(0);
            tempList.setFadingEdgeLength(0);
            // Applies the stored scroll position before the list has data.
            tempList.setSelection(currentPosition[position]);

            // Footer with the load more button

            if (position != 0) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View footerView = vi.inflate(R.layout.load_more_footer, null, false);

                if (loadMoreButton.get(position) == null) {
                    Button loadMore = (Button) footerView.findViewById(R.id.loadMoreButton);
                    loadMore.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Acts on currentPage, not on the page that owns this button.
                            loadMoreElements();
                        }
                    });
                    // The button and loading footer are stored only the first time, so later
                    // inflations do not replace them.
                    loadMoreButton.set(position, loadMore);
                }

                if (loadingMoreAnimation.get(position) == null) {
                    RelativeLayout tempLoading = (RelativeLayout) footerView.findViewById(R.id.loadingFooter);
                    tempLoading.setVisibility(View.GONE);
                    loadingMoreAnimation.set(position, tempLoading);
                }

                tempList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // The footer is added as non-selectable, so it never triggers the item click
                // listener.
                tempList.addFooterView(footerView, null, false);
            }


            // The inflater service is cast to the holoeverywhere LayoutInflater to inflate the
            // header view.
            org.holoeverywhere.LayoutInflater vih = (org.holoeverywhere.LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View headerView = vih.inflate(R.layout.header_list, null, false);
            TextView headerText = (TextView) headerView.findViewById(R.id.headerText);
            headerText.setText(activity.getString(R.string.headerLibrary));
            // The header occupies row 0 of each list, which is why the click handlers subtract one
            // from the clicked position.
            tempList.addHeaderView(headerView, null, false);

            container.addView(tempList);

            // On item click events

            if (position == 0) {
                tempList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        ((ListLibrary) activity.getCurrentMainFragment()).setTopicElement();
                        activity.changeFragment(Constants.LIBRARY_TOPICS, Constants.CHANGE_TO_MAIN_SECTION);
                        Bundle bundle = new Bundle();
                        // The adapter is taken from currentPage, so this relies on the current
                        // page being the topics page when the click happens.
                        AdapterTopicList adapter = (AdapterTopicList) adaptersList.get(currentPage);
                        bundle.putSerializable("stvo", adapter.getVos(position - 1));
                        activity.setFragmentContent(bundle);
                        currentPosition[currentPage] = lists.get(currentPage).getFirstVisiblePosition();
                    }
                });
            } else {
                tempList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        AdapterListFeatured adapter = (AdapterListFeatured) adaptersList.get(currentPage);
                        // Section and subsection passed in the constructor go to the detail view
                        // together with the item.
                        bundle.putSerializable("stvo", adapter.getVos(position - 1));
                        bundle.putString("section", section);
                        bundle.putString("subsection", subsection);
                        activity.changeFragment(Constants.DETAIL_VIEW_LIBRARY, Constants.ADD_TO_STACK);
                        activity.setFragmentContent(bundle);
                        currentPosition[currentPage] = lists.get(currentPage).getFirstVisiblePosition();

                        // On tablets the detail sits beside the list, so the clicked row is
                        // highlighted and its index is recorded for later reloads.
                        if (activity.isTablet()) {
                            view.setSelected(true);
                            updateSelectedRow(currentPage, position - 1);
                        }
                    }
                });
            }

            lists.set(position, tempList);

        } else {
            // A reused list gets its saved scroll position back before it is re-added to the
            // pager.
            lists.get(position).setSelection(currentPosition[position]);
            container.addView(lists.get(position));
        }

        // Load data
        loadContent(position);

        // Every call, new or reused, has triggered loadContent above, so each time a page is shown
        // its data is loaded again.
        return lists.get(position);
    }

    @Override
    public void destroyItem(ViewGroup pager, int position, Object view) {
        // Only removes the view from the pager; the ListView stays in lists for reuse.
        pager.removeView((View) view);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from a string array resource indexed by page, so it needs at least three
        // entries.
        return activity.getResources().getStringArray(R.array.LibraryPagerTitle)[position];
    }

    @Override
    public Parcelable saveState() {

        // Saves scroll positions, flags, row counts and selections, while request IDs, page
        // totals, views and adapters are not saved, so restored pages rebuild their adapters
        // through the initial path of loadContent.
        Bundle data = new Bundle();
        data.putIntArray("position", currentPosition);
        data.putBooleanArray("isFirst", isFirstTime);
        data.putBooleanArray("loadedContent", loadedContent);
        data.putIntArray("loadedelements", loadedElements);
        data.putBooleanArray("loadingMore", isLoadingMore);
        data.putIntArray("selectedItem", selectedItem);
        super.saveState();

        return data;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Each array is replaced by the one read from the Bundle, keyed as in saveState.
        currentPosition = ((Bundle) state).getIntArray("position");
        isFirstTime = ((Bundle) state).getBooleanArray("isFirst");
        loadedContent = ((Bundle) state).getBooleanArray("loadedContent");
        loadedElements = ((Bundle) state).getIntArray("loadedelements");
        isLoadingMore = ((Bundle) state).getBooleanArray("loadingMore");
        selectedItem = ((Bundle) state).getIntArray("selectedItem");
        super.restoreState(state, loader);
    }

    /**
     * Needs all three lists built, because it calls each list in order and maps the loop count to
     * a page index.
     */
    public void saveCurrentPosition() {
        int page = 0;
        for (ListView list : lists) {
            currentPosition[page] = list.getFirstVisiblePosition();
            page++;
        }
    }

    /**
     * The first call for a page shows cached rows from the database and builds the adapter, then
     * chains to loadFromNetwork. Later calls go straight to loadFromNetwork, unless the page has no
     * adapter yet, as after a restored state.
     */
    private void loadContent(final int position) {

        if (activity != null)
            activity.refreshStatus(position, true);

        // Cleared only inside a reply callback, so it stays true until a reply for this page is
        // applied.
        executingTransaction[position] = true;

        String feedKey = null;
        switch (position) {
            case 0:
                feedKey = "topics";
                break;
            case 1:
                feedKey = "librarynew";
                break;
            case 2:
                feedKey = "libraryrated";
                break;
            default:
                break;
        }

        if (isFirstTime[position] || adaptersList.get(position) == null) {

            Utils.logPages("Initial load for library list: " + position);

            // A fresh UUID per request lets a late reply from an older request be told apart from
            // the current one.
            final UUID req_id = UUID.randomUUID();
            currentID[position] = req_id;
            FeedDataService.getInstance().getFeed(feedKey, req_id, new MessageObserver() {

                @Override
                public void updateWithMessage(Observable observable, Message message) {

                    if (req_id.equals(message.getRequest_id())) {

                        // Falls back to the last list when no earlier one matches the request
                        int actualList = currentID.length - 1;

                        for (int i = 0; i < currentID.length - 1; i++) {
                            if (req_id.equals(currentID[i])) {
                                actualList = i;
                                break;
                            }
                        }

                        // The observer is removed before the staleness check, so each listener
                        // handles exactly one matching reply whether or not it is applied.
                        FeedDataService.getInstance().deleteObserver(this);
                        // A newer request for this page has replaced this one, and its reply fills the page
                        if (!req_id.equals(currentID[actualList]))
                            return;
                        Utils.logPages("Loading library list: " + currentPosition[0] + " from de database");
                        Utils.logPages("Available pages for the library feed: " + message.getNumberOfPages());
                        maxNumPages[actualList] = message.getNumberOfPages();
                        // The count is set again below after the adapter is attached, with the
                        // same cursor.
                        loadedElements[actualList] = message.getCursor().getCount();

                        CursorAdapter listAdapter = adaptersList.get(actualList);
                        // An existing adapter is kept rather than rebuilt, which happens when
                        // isFirstTime is still set but an adapter already exists.
                        if (listAdapter == null) {
                            if (actualList == 0) {
                                listAdapter = new AdapterTopicList(activity.getBaseContext(), message.getCursor(),
                                        CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                            } else {
                                listAdapter = new AdapterListFeatured(activity.getBaseContext(), message.getCursor(),
                                        CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                                ((AdapterListFeatured) listAdapter).setLibraryAdapter(true);
                            }

                            adaptersList.set(actualList, listAdapter);
                        }
                        lists.get(actualList).setAdapter(listAdapter);
                        // Restores the saved scroll position now that the list has rows.
                        lists.get(actualList).setSelectionFromTop(currentPosition[actualList], 0);

                        loadedElements[actualList] = message.getCursor().getCount();
                        isFirstTime[actualList] = false;
                        // Chains the network or database update after the cached rows are shown,
                        // so the list is never empty while waiting for the network.
                        loadFromNetwork(actualList);
                    }
                }
            });
        } else {
            loadFromNetwork(position);
        }
    }

    private void updateSelectedRow(int currentPage, int selectedPosition) {
        AdapterListFeatured element;
        // Starts at page 1 because page 0 holds an AdapterTopicList, which this cast could not
        // take.
        for (int i = 1; i < adaptersList.size(); i++) {

            element = (AdapterListFeatured) adaptersList.get(i);

            if (element != null) {
                // Only the current page keeps the highlight; other feed pages are cleared to -1 so
                // one row is selected across the pager.
                if (i == currentPage) {
                    element.setCurrentPosition(selectedPosition);
                    selectedItem[i] = selectedPosition;
                } else {
                    element.setCurrentPosition(-1);
                    selectedItem[i] = -1;
                }
                // Redraws rows so the changed selection shows at once.
                element.notifyDataSetChanged();
            }
        }
    }

    private void loadFromNetwork(final int position) {

        // Marks the page busy for this second stage, even when loadContent has already done so.
        activity.refreshStatus(position, true);

        String feedKey = null;
        String query = null;

        // Pages 1 and 2 share the library query and differ only in the feed key that stores their
        // rows.
        switch (position) {
            case 0:
                feedKey = "topics";
                query = "topics";
                break;
            case 1:
                feedKey = "librarynew";
                query = "library";
                break;
            case 2:
                feedKey = "libraryrated";
                query = "library";
                break;
            default:
                break;
        }

        // Goes to the network only when connected and the page has no network data yet, and falls
        // back to a database read in every other case.
        if (Utils.hasConnection() && !loadedContent[position]) {

            // Load feed from network
            final UUID req_id = UUID.randomUUID();
            currentID[position] = req_id;
            activity.showInternetError(false);
            // The offset is 0 for a fresh load and loadedElements for load-more, so 20 loaded rows
            // request the next batch from 20.
            FeedDataService.getInstance().updateFeed(feedKey,
                    TechLibraryFeedModel.generateQuery(query, (!isLoadingMore[position]) ? 0 : loadedElements[position], null), req_id, true,
                    !isLoadingMore[position], new MessageObserver() {

                @Override
                public void updateWithMessage(Observable observable, Message message) {

                    if (req_id.equals(message.getRequest_id())) {

                        // Falls back to the last list when no earlier one matches the request
                        int actualList = currentID.length - 1;

                        for (int i = 0; i < currentID.length - 1; i++) {
                            if (req_id.equals(currentID[i])) {
                                actualList = i;
                                break;
                            }
                        }

                        FeedDataService.getInstance().deleteObserver(this);
                        // A newer request for this page has replaced this one, and its reply fills the page
                        if (!req_id.equals(currentID[actualList]))
                            return;

                        Utils.logPages("Received the library feed for the list: " + actualList);
                        Utils.logPages("Number of pages in this feed: " + message.getNumberOfPages());
                        maxNumPages[actualList] = message.getNumberOfPages();
                        // The cursor count covers every row stored for the feed, so after a
                        // load-more it already includes the appended rows.
                        loadedElements[actualList] = message.getCursor().getCount();

                        // Si la carga que voy a actualizar es la primera vez, entonces debo setearla, si no debe actualizarse de otra manera
                        if (!isLoadingMore[actualList]) {
                            // Actualizar el adapter de esta lista

                            if (actualList == 0) {
                                AdapterTopicList listAdapter = (AdapterTopicList) adaptersList.get(actualList);
                                // A missing adapter is skipped here, since a fresh load can arrive
                                // before the initial database read has built it.
                                if (listAdapter != null) {
                                    listAdapter.updateData(message.getCursor());
                                }
                            } else {
                                AdapterListFeatured listAdapter = (AdapterListFeatured) adaptersList.get(actualList);
                                if (listAdapter != null)
                                    listAdapter.updateData(message.getCursor());
                            }

                            // Restores the scroll position after new rows replace the old ones.
                            lists.get(actualList).setSelectionFromTop(currentPosition[actualList], 0);

                        } else {

                            Utils.logPages("Updating library list " + actualList);
                            // Cleared before updating so the next refresh or reload starts again
                            // at offset 0.
                            isLoadingMore[actualList] = false;

                            if (actualList == 0) {
                                AdapterTopicList listAdapter = (AdapterTopicList) adaptersList.get(actualList);
                                // Load-more is only reachable from a footer button on a page whose
                                // list and adapter already exist, so no null check is made here.
                                listAdapter.updateData(message.getCursor());
                            } else {
                                AdapterListFeatured listAdapter = (AdapterListFeatured) adaptersList.get(actualList);
                                listAdapter.updateData(message.getCursor());
                            }

                            executingTransaction[actualList] = false;

                            // The title is reset only when the user is still on the page that was
                            // loaded.
                            if (currentPage == actualList) {
                                title.setText(activity.getString(R.string.libraryTitle));
                            }

                        }

                        // Setting loadedContent makes later loads of this page read the database
                        // until refresh or load-more clears it.
                        loadedContent[actualList] = true;
                        executingTransaction[actualList] = false;
                        activity.refreshStatus(actualList, false);

                    }
                }
            });

        } else {

            // The error is shown only when offline; a connected page that already has network data
            // reads the database silently.
            if (!Utils.hasConnection()) {
                activity.showInternetError(true);
            }

            // Load from local database
            final UUID req_id = UUID.randomUUID();
            // Replacing the page's UUID makes any earlier pending reply for this page stale.
            currentID[position] = req_id;
            FeedDataService.getInstance().getFeed(feedKey, req_id, new MessageObserver() {

                @Override
                public void updateWithMessage(Observable observable, Message message) {
                    if (req_id.equals(message.getRequest_id())) {

                        // Falls back to the last list when no earlier one matches the request
                        int actualList = currentID.length - 1;

                        for (int i = 0; i < currentID.length - 1; i++) {
                            if (req_id.equals(currentID[i])) {
                                actualList = i;
                                break;
                            }
                        }

                        FeedDataService.getInstance().deleteObserver(this);
                        // A newer request for this page has replaced this one, and its reply fills the page
                        if (!req_id.equals(currentID[actualList]))
                            return;

                        Utils.logPages("Loaded the library list from database for list: " + actualList);
                        Utils.logPages("Number of pages in this feed: " + message.getNumberOfPages());

                        maxNumPages[actualList] = message.getNumberOfPages();
                        loadedElements[actualList] = message.getCursor().getCount();

                        ListView tempList = lists.get(actualList);

                        if (actualList == 0) {
                            // The adapter is built here when the initial path did not build one,
                            // so a page can still get its adapter from this fallback read.
                            if (adaptersList.get(actualList) == null) {
                                AdapterTopicList adapter = new AdapterTopicList(activity.getBaseContext(), message.getCursor(),
                                        CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                                tempList.setAdapter(adapter);
                                tempList.setSelectionFromTop(currentPosition[actualList], 0);
                                adaptersList.set(actualList, adapter);
                            } else {
                                AdapterTopicList listAdapter = (AdapterTopicList) adaptersList.get(actualList);
                                listAdapter.updateData(message.getCursor());

                            }

                            executingTransaction[actualList] = false;

                            if (currentPage == actualList) {
                                title.setText(activity.getString(R.string.libraryTitle));
                            }

                        } else {
                            if (adaptersList.get(actualList) == null) {
                                AdapterListFeatured adapter = new AdapterListFeatured(activity.getBaseContext(), message.getCursor(),
                                        CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                                adapter.setLibraryAdapter(true);

                                tempList.setAdapter(adapter);

                                // On tablets the stored selection is reapplied so the highlighted
                                // row survives the reload.
                                if (activity.isTablet()) {
                                    adapter.setCurrentPosition(selectedItem[actualList]);
                                    adapter.notifyDataSetChanged();
                                }

                                tempList.setSelectionFromTop(currentPosition[actualList], 0);

                                adaptersList.set(actualList, adapter);
                            } else {
                                AdapterListFeatured listAdapter = (AdapterListFeatured) adaptersList.get(actualList);
                                listAdapter.updateData(message.getCursor());
                                if (activity.isTablet()) {
                                    listAdapter.setCurrentPosition(selectedItem[actualList]);
                                    listAdapter.notifyDataSetChanged();
                                }
                            }

                            executingTransaction[actualList] = false;

                            if (currentPage == actualList) {
                                title.setText(activity.getString(R.string.libraryTitle));
                            }

                        }

                        // Offline reads leave loadedContent false, so the next load of this page
                        // tries the network again.
                        if (Utils.hasConnection()) {
                            loadedContent[actualList] = true;
                        }

                        // The cursor is checked here before its count is taken again.
                        if (message.getCursor() != null) {
                            loadedElements[actualList] = message.getCursor().getCount();
                        }

                        executingTransaction[actualList] = false;
                        // Tells the activity this page has finished loading.
                        activity.refreshStatus(actualList, false);
                    }
                }
            });
        }
    }
}
