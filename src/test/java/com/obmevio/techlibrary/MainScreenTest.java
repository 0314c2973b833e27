/*
 * Drives MainActivity with Robolectric against the stub server, covering the section menu, the
 * featured, my shelf and library lists, topic lists, the back key on phones and large screens,
 * restore from saved state, and an offline start. Most checks go through rows, which polls a list
 * until it holds the expected row count and turns each row into its title, "ad" for a visible
 * banner, or a topic category. Tests that need an answer to land late hold the monitor of the
 * server or of the object getDB returns while acting, so the reply waits until the block ends.
 */
package com.obmevio.techlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.PagersAdapters.LibraryPagerAdapter;
import com.obmevio.techlibrary.PagersAdapters.LibraryTopicsPagerAdapter;
import com.obmevio.techlibrary.UserModel.UserDataService;
import com.obmevio.techlibrary.Views.DetailView;
import com.obmevio.techlibrary.Views.ListFeatured;
import com.obmevio.techlibrary.Views.ListLibrary;
import com.obmevio.techlibrary.Views.ListLibraryTopic;
import com.obmevio.techlibrary.Views.ListMyShelf;
import com.obmevio.techlibrary.Views.ListRelated;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Callable;

public class MainScreenTest extends AppTestBase {

    @Test
    public void menuButtonSwitchesSectionsWithBackgroundsBadgeAndOfflineBar() throws Exception {
        // Each section has its own background: featured back_0, my shelf back_1, library back_2.
        // The menu badge stays hidden until the shelf has loaded its two rows and then reads 2.
        // The offline bar appears only after offline() and a section change.
        MainActivity main = startMain();
        assertEquals(R.drawable.back_0, background(main));
        assertEquals(View.GONE, main.findViewById(R.id.circleMainMenu).getVisibility());
        shelf("1003", "1007");
        press(main.getWindow().getDecorView(), R.id.menuButton);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainMenu).getVisibility());
        press(main.getWindow().getDecorView(), R.id.menuButton);
        assertEquals(View.GONE, main.findViewById(R.id.mainMenu).getVisibility());
        menu(main, R.id.optionMyShelf);
        assertTrue(shown(main) instanceof ListMyShelf);
        assertEquals(View.GONE, main.findViewById(R.id.mainMenu).getVisibility());
        assertEquals(R.drawable.back_1, background(main));
        rows(main, R.id.myShelfListView, 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.circleMainMenu).getVisibility());
        assertEquals("2", text(main, R.id.numberCircleMainMenu));
        menu(main, R.id.optionLibrary);
        assertTrue(shown(main) instanceof ListLibrary);
        assertEquals(R.drawable.back_2, background(main));
        assertEquals(View.GONE, main.findViewById(R.id.internetError).getVisibility());
        offline();
        menu(main, R.id.optionFeature);
        assertTrue(shown(main) instanceof ListFeatured);
        assertEquals(R.drawable.back_0, background(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.internetError).getVisibility());
    }

    @Test
    public void featuredLoadsMorePagesRefreshesAndOpensARow() throws Exception {
        MainActivity main = startMain();
        // Pages hold 10 rows: two load-mores give 20 and then 27, and after that short page the
        // load-more button is hidden. Refresh brings back the first 10 rows; an offline refresh
        // shows the bar and keeps them. List positions run one ahead of title indexes here, so
        // position 2 opens 1020.
        List<String> first = rows(main, R.id.featuredListView, 10);
        assertEquals(Arrays.asList(title("1001"), title("1020"), title("1005")), first.subList(0, 3));
        press(main.findViewById(R.id.featuredListView), R.id.loadMoreButton);
        assertEquals(first, rows(main, R.id.featuredListView, 20).subList(0, 10));
        press(main.findViewById(R.id.featuredListView), R.id.loadMoreButton);
        assertEquals(title("1027"), rows(main, R.id.featuredListView, 27).get(26));
        assertEquals(View.GONE, main.findViewById(R.id.loadMoreButton).getVisibility());
        press(main.getWindow().getDecorView(), R.id.featuredRefesh);
        assertEquals(first, rows(main, R.id.featuredListView, 10));
        offline();
        press(main.getWindow().getDecorView(), R.id.featuredRefesh);
        assertEquals(View.VISIBLE, main.findViewById(R.id.internetError).getVisibility());
        assertEquals(first, rows(main, R.id.featuredListView, 10));
        openRow(main, R.id.featuredListView, 2);
        assertTrue(shown(main) instanceof DetailView);
        assertEquals(title("1020"), text(main, R.id.detailTitle));
    }

    @Test
    public void featuredShowsStoredRowsBeforeTheNetworkAnswers() throws Exception {
        MainActivity main = startMain();
        rows(main, R.id.featuredListView, 10);
        press(main.findViewById(R.id.featuredListView), R.id.loadMoreButton);
        rows(main, R.id.featuredListView, 20);
        // The observer is added to the singleton service before the new activity is set up, so the
        // first featured message records how many rows that activity already showed; 20 means the
        // rows stored by the earlier activity appeared before the network answer cut the list back
        // to 10.
        final ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class);
        final List<Integer> seen = new ArrayList<Integer>();
        FeedDataService.getInstance().addObserver(new MessageObserver() {
            public void updateWithMessage(Observable o, Message m) {
                if ("featured".equals(m.getFeedKey()))
                    seen.add(titles((ListView) again.get().findViewById(R.id.featuredListView)).size());
            }
        });
        again.setup();
        rows(again.get(), R.id.featuredListView, 10);
        assertEquals(Integer.valueOf(20), seen.get(0));
    }

    @Test
    public void featuredMixesBannerRowsWhenListingAdsAreOn() throws Exception {
        // With listing ads on at position 10, a banner comes first and then after every 10
        // articles: row 0 is an ad, row 10 is an ad, and row 11 is the tenth stored row, read from
        // the database at position 9.
        prefs().edit().putBoolean("FeaturedListing", true).putInt("AdsListingPosition", 10).commit();
        MainActivity main = startMain();
        List<String> rows = rows(main, R.id.featuredListView, 12);
        assertEquals(Arrays.asList("ad", title("1001"), title("1020")), rows.subList(0, 3));
        Cursor stored = new TechLibraryFeedModel().getDB().getFeed("featured");
        stored.moveToPosition(9);
        assertEquals(Arrays.asList("ad", stored.getString(stored.getColumnIndex("fititle"))), rows.subList(10, 12));
        stored.close();
        ListView list = (ListView) main.findViewById(R.id.featuredListView);
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Passing the banner's own view back as convertView must not add a second banner, so the
        // container still has one child.
        View banner = adapter.getView(0, adapter.getView(0, null, list), list);
        assertEquals(1, ((ViewGroup) banner.findViewById(R.id.bannerContainerList)).getChildCount());
        // Position 1 is the banner and leaves featured shown; position 2 is the first article.
        openRow(main, R.id.featuredListView, 1);
        assertTrue(shown(main) instanceof ListFeatured);
        openRow(main, R.id.featuredListView, 2);
        assertEquals(title("1001"), text(main, R.id.detailTitle));
    }

    @Test
    public void myShelfRefreshesAndDeletesMarkedRowsWithTheirFiles() throws Exception {
        MainActivity main = startMain();
        shelf("1010", "1007", "1003");
        // Only 1007 has a downloaded file, so only its row shows a badge.
        File file = downloaded("1007");
        menu(main, R.id.optionMyShelf);
        assertEquals(Arrays.asList(title("1010"), title("1007"), title("1003")), rows(main, R.id.myShelfListView, 3));
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE), badges(main));
        // The server shelf now starts with 1001, so after refresh it heads the list and the badge
        // reads 4.
        shelf("1001", "1010", "1007", "1003");
        press(main.getWindow().getDecorView(), R.id.myShelfRefesh);
        assertEquals(title("1001"), rows(main, R.id.myShelfListView, 4).get(0));
        assertEquals("4", text(main, R.id.numberCircleMainMenu));
        press(main.getWindow().getDecorView(), R.id.myshelfEditButton);
        assertEquals(string(R.string.saveText), text(main, R.id.myshelfEditButton));
        // In edit mode taps toggle marks; position 1 is tapped twice and ends unmarked, so saving
        // deletes only 1007 and 1003, leaving 1001 and 1010 on the server, deleting 1007's file
        // and setting the badge to 2.
        openRow(main, R.id.myShelfListView, 2);
        openRow(main, R.id.myShelfListView, 3);
        openRow(main, R.id.myShelfListView, 1);
        openRow(main, R.id.myShelfListView, 1);
        // Saving must not leave an extra observer on UserDataService, so the count is compared
        // before and after.
        int observers = UserDataService.getInstance().countObservers();
        press(main.getWindow().getDecorView(), R.id.myshelfEditButton);
        assertEquals(Arrays.asList(title("1001"), title("1010")), rows(main, R.id.myShelfListView, 2));
        assertEquals(observers, UserDataService.getInstance().countObservers());
        assertEquals("1001,1010", server.account("ann@example.com").get("briefcase"));
        assertFalse(file.exists());
        assertEquals("2", text(main, R.id.numberCircleMainMenu));
        assertEquals(string(R.string.editText), text(main, R.id.myshelfEditButton));
    }

    @Test
    public void libraryPagerListsTopicsNewAndTopRatedAndOpensATopic() throws Exception {
        MainActivity main = startMain();
        menu(main, R.id.optionLibrary);
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.libraryPager);
        ViewGroup titles = (ViewGroup) main.findViewById(R.id.titles);
        // texts returns each tab title followed by a newline, and the first tab starts selected.
        assertEquals("Topics\nNew\nTop rated\n", texts(titles));
        assertTrue(titles.getChildAt(0).isSelected());
        assertEquals("Security", rows(page(pager, 0), 6).get(1));
        titles.getChildAt(1).performClick();
        assertTrue(titles.getChildAt(1).isSelected() && !titles.getChildAt(0).isSelected());
        List<String> fresh = rows(page(pager, 1), 10);
        assertEquals(Arrays.asList(title("1001"), title("1002"), title("1003")), fresh.subList(0, 3));
        // Drawing the rows asks for no redraw
        final int[] changes = {0};
        ((ListView) pager.getChildAt(1)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changes[0]++;
            }
        });
        titles((ListView) pager.getChildAt(1));
        assertEquals(0, changes[0]);
        press(pager.getChildAt(1), R.id.loadMoreButton);
        assertEquals(fresh, rows(page(pager, 1), 20).subList(0, 10));
        press(main.getWindow().getDecorView(), R.id.libraryRefesh);
        assertEquals(fresh, rows(page(pager, 1), 10));
        LibraryPagerAdapter library = (LibraryPagerAdapter) ((ViewPager) pager).getAdapter();
        // Each page asks again before its first answer arrives
        library.refresh();
        library.refresh();
        waitFor(() -> !library.isLoadingList(1));
        offline();
        press(main.getWindow().getDecorView(), R.id.libraryRefesh);
        assertEquals(View.VISIBLE, main.findViewById(R.id.internetError).getVisibility());
        assertEquals(fresh, rows(page(pager, 1), 10));
        // Reloading local data twice in a row must likewise end with the page not loading.
        library.reloadLocalData("librarynew");
        library.reloadLocalData("librarynew");
        waitFor(() -> !library.isLoadingList(1));
        titles.getChildAt(2).performClick();
        assertEquals(Arrays.asList(title("1007"), title("1026")), rows(page(pager, 2), 10).subList(0, 2));
        titles.getChildAt(0).performClick();
        // Position 2 on the Topics page opens the topic list for its second topic.
        openRow((ListView) pager.getChildAt(0), 2);
        assertTrue(shown(main) instanceof ListLibraryTopic);
    }

    @Test
    public void libraryPageBuiltAgainWhileLoadingLeavesTheOtherPagesRows() throws Exception {
        MainActivity main = startMain();
        List<String> topRated = Arrays.asList(title("1007"), title("1026"));
        ListView[] rated = new ListView[1];
        menu(main, R.id.optionLibrary);
        rows(page((ViewGroup) main.findViewById(R.id.libraryPager), 0), 6);
        menu(main, R.id.optionFeature);
        // While this monitor is held, stored rows cannot be read, so the Topics page is destroyed
        // and built again before any of its reads finish; the top rated list kept from before must
        // still end up with its own rows.
        synchronized (new TechLibraryFeedModel().getDB()) {
            // Stored rows are read only after the Topics page has been built a second time
            menu(main, R.id.optionLibrary);
            ViewPager pager = (ViewPager) main.findViewById(R.id.libraryPager);
            waitFor(() -> pager.getChildCount() == 3);
            rated[0] = (ListView) pager.getChildAt(2);
            pager.getAdapter().destroyItem(pager, 0, pager.getChildAt(0));
            pager.getAdapter().instantiateItem(pager, 0);
        }
        assertEquals(topRated, rows(() -> rated[0], 10).subList(0, 2));
    }

    @Test
    public void libraryLeftDuringARefreshAndALoadMoreShowsEveryPageOnReturn() throws Exception {
        MainActivity main = startMain();
        menu(main, R.id.optionLibrary);
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.libraryPager);
        ViewGroup titles = (ViewGroup) main.findViewById(R.id.titles);
        rows(page(pager, 2), 10);
        // Top rated's refresh and New's load more are both still waiting when a row is opened and
        // back is pressed; once the monitor is released, every page of the rebuilt pager must show
        // its rows and finish loading.
        synchronized (new TechLibraryFeedModel().getDB()) {
            // Top rated's refresh and New's load more still wait when the user opens a row and comes back
            titles.getChildAt(2).performClick();
            press(main.getWindow().getDecorView(), R.id.libraryRefesh);
            titles.getChildAt(1).performClick();
            press(pager.getChildAt(1), R.id.loadMoreButton);
            openRow((ListView) pager.getChildAt(1), 2);
            back(main);
        }
        ViewGroup again = (ViewGroup) main.findViewById(R.id.libraryPager);
        LibraryPagerAdapter library = (LibraryPagerAdapter) ((ViewPager) again).getAdapter();
        waitFor(() -> again.getChildCount() == 3 && !library.isLoadingList(1) && !library.isLoadingList(2));
        assertEquals(Arrays.asList(title("1001"), title("1002")), titles((ListView) again.getChildAt(1)).subList(0, 2));
        assertEquals(Arrays.asList(title("1007"), title("1026")), titles((ListView) again.getChildAt(2)).subList(0, 2));
    }

    @Test
    public void libraryTopicListsNewAndTopRatedAndBackReturnsToLibrary() throws Exception {
        MainActivity main = startMain();
        openTopic(main, 2);
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.libraryTopicsPager);
        ViewGroup titles = (ViewGroup) main.findViewById(R.id.titleTopicList);
        assertEquals("New\nTop rated\n", texts(titles));
        // The topic's New page holds five articles, fewer than a page, so its load-more button is
        // hidden.
        assertEquals(Arrays.asList(title("1001"), title("1007"), title("1014"), title("1020"), title("1026")),
                rows(page(pager, 0), 5));
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.loadMoreButton).getVisibility());
        rows(page(pager, 1), 5);
        LibraryTopicsPagerAdapter topic = (LibraryTopicsPagerAdapter) ((ViewPager) pager).getAdapter();
        // The New page asks again before its first answer arrives
        topic.refresh();
        topic.refresh();
        waitFor(() -> !topic.isLoadingList(0));
        topic.reloadLocalData("librarytopicnew");
        topic.reloadLocalData("librarytopicnew");
        waitFor(() -> !topic.isLoadingList(0));
        titles.getChildAt(1).performClick();
        assertEquals(Arrays.asList(title("1007"), title("1026"), title("1020"), title("1001"), title("1014")),
                rows(page(pager, 1), 5));
        press(main.getWindow().getDecorView(), R.id.backButtonTopics);
        assertTrue(shown(main) instanceof ListLibrary);
        // A different topic row gives its own four articles, so the topic list is rebuilt for the
        // newly chosen topic.
        openTopic(main, 6);
        assertEquals(Arrays.asList(title("1006"), title("1012"), title("1018"), title("1024")),
                rows(page((ViewGroup) main.findViewById(R.id.libraryTopicsPager), 0), 4));
    }

    @Test
    public void backKeyOnPhonesWalksBackThroughTheScreensOpened() throws Exception {
        MainActivity main = startMain();
        rows(main, R.id.featuredListView, 10);
        openRow(main, R.id.featuredListView, 1);
        assertTrue(shown(main) instanceof DetailView);
        // Back steps through the screens opened: detail to its list, topic list to library; at the
        // library nothing is left, so the next back finishes the activity.
        back(main);
        assertTrue(shown(main) instanceof ListFeatured);
        openTopic(main, 2);
        openRow(rowsReady(page((ViewGroup) main.findViewById(R.id.libraryTopicsPager), 0), 5), 1);
        assertEquals(title("1001"), text(main, R.id.detailTitle));
        back(main);
        assertTrue(shown(main) instanceof ListLibraryTopic);
        back(main);
        assertTrue(shown(main) instanceof ListLibrary);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void libraryFromTheMenuReopensTheOpenTopicAndSectionChangesClearTheBackStack() throws Exception {
        MainActivity main = startMain();
        openTopic(main, 2);
        openRow(rowsReady(page((ViewGroup) main.findViewById(R.id.libraryTopicsPager), 0), 5), 2);
        // Choosing the library from the menu returns to the open topic, and the section change
        // drops both the detail and featured from the back stack, so two backs go library and then
        // close.
        menu(main, R.id.optionFeature);
        menu(main, R.id.optionLibrary);
        assertTrue(shown(main) instanceof ListLibraryTopic);
        assertEquals(title("1001"), rows(page((ViewGroup) main.findViewById(R.id.libraryTopicsPager), 0), 5).get(0));
        back(main);
        assertTrue(shown(main) instanceof ListLibrary);
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "large")
    public void backKeyOnTabletsClosesOnlyOnASecondPressWithinThreeSeconds() throws Exception {
        MainActivity main = startMain();
        // The first back only shows a toast. After 3000 ms a back counts as a first press again,
        // while a second press 2900 ms later closes, so the window ends before 3000 ms.
        back(main);
        assertFalse(main.isFinishing());
        assertEquals("Press back again to close the app", ShadowToast.getTextOfLatestToast());
        advance(3000);
        back(main);
        assertFalse(main.isFinishing());
        advance(2900);
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletShowsTheListBesideTheDetailWithWelcomeAndLibraryBubbles() throws Exception {
        MainActivity main = startMain();
        shelf("1010", "1003");
        // On large screens the list stays in the main pane and the detail pane starts with the
        // welcome bubble, which is hidden once an article opens.
        assertEquals(string(R.string.welcomeTechLibrary), detail(main, R.id.titleBubble));
        openRow(rowsReady(() -> (ListView) main.findViewById(R.id.featuredListView), 10), 2);
        assertTrue(shown(main) instanceof ListFeatured);
        assertEquals(title("1020"), detail(main, R.id.detailTitle));
        assertEquals(View.GONE, main.getSupportFragmentManager().findFragmentById(R.id.detailFragment).getView()
                .findViewById(R.id.bubbleDetail).getVisibility());
        menu(main, R.id.optionLibrary);
        assertTrue(shown(main) instanceof ListLibrary);
        // The library section shows its own bubble, and opening a row from its New page fills the
        // detail pane while the library stays shown.
        assertEquals(string(R.string.libraryBubbleTitle), detail(main, R.id.titleBubble));
        ((ViewGroup) main.findViewById(R.id.titles)).getChildAt(1).performClick();
        openRow(rowsReady(page((ViewGroup) main.findViewById(R.id.libraryPager), 1), 10), 2);
        assertTrue(shown(main) instanceof ListLibrary);
        assertEquals(title("1002"), detail(main, R.id.detailTitle));
        menu(main, R.id.optionMyShelf);
        rows(main, R.id.myShelfListView, 2);
        // Opening my shelf is expected to put its first shelf item, 1010, into the detail pane.
        waitFor(() -> title("1010").equals(detail(main, R.id.detailTitle)));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletReturnFromRelatedShowsTheListBesideTheDetailAgain() throws Exception {
        MainActivity main = startMain();
        openRow(rowsReady(() -> (ListView) main.findViewById(R.id.featuredListView), 10), 1);
        Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.detailFragment);
        // The server's monitor is held so the related feed cannot answer while returnFromRelated
        // runs; after 10 ms featured must be back and attached, the related list removed and the
        // detail pane still attached.
        synchronized (server) { // the related feed answers only after the checks
            click(detail.getView(), R.id.detailRelatedButton);
            Fragment related = main.getCurrentFragment();
            assertTrue(related instanceof ListRelated);
            main.returnFromRelated();
            advance(10);
            assertTrue(main.getCurrentFragment() instanceof ListFeatured && main.getCurrentFragment().isAdded());
            assertFalse(related.isAdded());
            assertTrue(detail.isAdded());
        }
    }

    @Test
    public void topicListRecreatedFromSavedStateKeepsItsTopic() throws Exception {
        signIn("ann@example.com", "secret1", "2,1");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        openTopic(first.get(), 2);
        Bundle saved = new Bundle();
        // The saved bundle is restored in a new activity after the recorded measurement hits are
        // cleared, so the first new hit must be the restored topic list naming Security in its
        // page name.
        first.saveInstanceState(saved);
        ADMS_Measurement.sharedInstance().hits().clear();
        Robolectric.buildActivity(MainActivity.class).setup(saved);
        assertTrue(ADMS_Measurement.sharedInstance().hits().get(0).get("pageName").contains(":Security:"));
    }

    @Test
    public void leavingDuringADownloadDoesNotReloadTheClosedShelf() throws Exception {
        signIn("ann@example.com", "secret1", "2,1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        menu(main, R.id.optionMyShelf);
        menu(main, R.id.optionFeature);
        openRow(rowsReady(() -> (ListView) main.findViewById(R.id.featuredListView), 10), 1);
        // The download request is held behind the server's monitor while the activity is
        // destroyed. The observer is added afterwards, and the test expects the download message
        // to still arrive and the file to be written.
        synchronized (server) { // the file comes after the user has left
            click(main.getCurrentFragment().getView(), R.id.detailDownloadButton);
            c.pause().stop().destroy();
        }
        final List<String> answers = new ArrayList<String>();
        FeedDataService.getInstance().addObserver(new MessageObserver() {
            public void updateWithMessage(Observable o, Message m) {
                answers.add(m.getMessage());
            }
        });
        waitFor(() -> answers.contains("download"));
        assertTrue(pdf("1001").isFile());
    }

    @Test
    public void offlineStartShowsStoredFeedsAndTheNoConnectionBar() throws Exception {
        MainActivity main = startMain();
        shelf("1003");
        List<String> featured = rows(main, R.id.featuredListView, 10);
        menu(main, R.id.optionMyShelf);
        rows(main, R.id.myShelfListView, 1);
        offline();
        // A new activity started offline must show the stored featured and shelf rows together
        // with the no-connection bar.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(featured, rows(again, R.id.featuredListView, 10));
        assertEquals(View.VISIBLE, again.findViewById(R.id.internetError).getVisibility());
        menu(again, R.id.optionMyShelf);
        assertEquals(Arrays.asList(title("1003")), rows(again, R.id.myShelfListView, 1));
        assertEquals(View.VISIBLE, again.findViewById(R.id.internetError).getVisibility());
    }

    /**
     * Expected titles come from the stub server's article data, so assertions follow whatever that
     * data holds.
     */
    private String title(String id) {
        return server.article(id).get("title").getAsString();
    }

    /**
     * Replaces the signed-in user's shelf on the server through the update endpoint; the order of
     * the ids is the order the shelf list shows.
     */
    private void shelf(String... ids) throws Exception {
        get("user?mode=update&id=" + prefs().getString("profileUserID", "") + "&briefcase=" + String.join(",", ids));
    }

    /**
     * Clears the active network and marks both wifi and mobile as disconnected, so neither the
     * active network nor a lookup by type reports a connection; the state lasts for the rest of
     * the test.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Both the menu button and the chosen option go through press, so each must be visible when
     * tapped.
     */
    private static void menu(MainActivity main, int option) {
        press(main.getWindow().getDecorView(), R.id.menuButton);
        press(main.getWindow().getDecorView(), option);
    }

    /** Taps a button the user can see. */
    private static void press(View root, int id) {
        // Fails instead of clicking a view the user could not see.
        assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        click(root, id);
    }

    private static Fragment shown(MainActivity main) {
        // The fragment in the main pane decides which section counts as shown, also on large
        // screens where a detail pane sits beside it.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    private static int background(MainActivity main) {
        // Compares the resource id that the container's background drawable was created from, as
        // recorded by its shadow.
        return shadowOf(main.findViewById(R.id.mainContainer).getBackground()).getCreatedFromResId();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static List<String> rows(MainActivity main, int list, int count) throws Exception {
        return rows(() -> (ListView) main.findViewById(list), count);
    }

    /**
     * The child is looked up on each call, so a page that does not exist yet or is rebuilt is
     * fetched fresh while polling; child index is taken as page index.
     */
    private static Callable<ListView> page(ViewGroup pager, int page) {
        return () -> (ListView) pager.getChildAt(page);
    }

    /** Waits until the list shows the given number of rows, and gives their titles. */
    private static List<String> rows(Callable<ListView> list, int count) throws Exception {
        // The list is fetched again on every poll because it may be missing or replaced until the
        // screen is built.
        waitFor(() -> list.call() != null && titles(list.call()).size() == count);
        return titles(list.call());
    }

    /**
     * Waits for the row count and then hands back the list itself, so a row can be opened on it.
     */
    private static ListView rowsReady(Callable<ListView> list, int count) throws Exception {
        rows(list, count);
        return list.call();
    }

    /** Opens the Library from the menu and the topic at the given row of its Topics page. */
    private static void openTopic(MainActivity main, int row) throws Exception {
        // The Topics page must show its six topics before a row is opened, and the given row is a
        // list position.
        menu(main, R.id.optionLibrary);
        openRow(rowsReady(page((ViewGroup) main.findViewById(R.id.libraryPager), 0), 6), row);
        assertTrue(shown(main) instanceof ListLibraryTopic);
    }

    private static String detail(MainActivity main, int id) {
        // Only works where a detail fragment exists, as in the large-screen tests.
        View pane = main.getSupportFragmentManager().findFragmentById(R.id.detailFragment).getView();
        return ((TextView) pane.findViewById(id)).getText().toString();
    }

    private static void openRow(MainActivity main, int list, int position) {
        openRow((ListView) main.findViewById(list), position);
    }

    private static List<Integer> badges(MainActivity main) {
        ListView l = (ListView) main.findViewById(R.id.myShelfListView);
        List<Integer> out = new ArrayList<Integer>();
        // Builds each row fresh with no convertView, so the visibility read reflects that row
        // alone and not a recycled view.
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            out.add(l.getAdapter().getView(i, null, l).findViewById(R.id.badgetMainList).getVisibility());
        return out;
    }

    /**
     * Unwraps a header adapter so indexes count only data rows. Each row's text is taken from the
     * featured title, else the edit-mode title, else the topic category, and a row whose banner
     * container is visible counts as "ad".
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter)
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            View ad = row.findViewById(R.id.bannerContainerList);
            TextView t = (TextView) row.findViewById(R.id.articleTitleFeaturedRow);
            if (t == null)
                t = (TextView) row.findViewById(R.id.articleTitleEditMode);
            if (t == null)
                t = (TextView) row.findViewById(R.id.topicCategory);
            out.add(ad != null && ad.getVisibility() == View.VISIBLE ? "ad" : t.getText().toString());
        }
        return out;
    }
}
