/*
 * Robolectric tests that drive the article detail screen and the features hanging off it:
 * download, the reader, rating, sharing, related lists, search, analytics hits and ad requests.
 * Each test opens the main screen through the base class's signed-in start, taps a Featured row,
 * works views by id, and then checks the screen, the backend's stored article or account, and the
 * last recorded analytics hit. The base class's server field is shared state: some tests stop it
 * mid-test to force failures, and one replaces it with a new server on the same port, which the
 * base's after-test step then stops.
 */
package com.obmevio.techlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.google.gson.JsonObject;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.FacebookSharing.LoginFacebook;
import com.obmevio.techlibrary.Utils.UserPreferences;
import com.obmevio.techlibrary.Views.DetailView;
import com.obmevio.techlibrary.Views.ListRelated;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import stubs.server.BackendServer;

public class ArticleTest extends AppTestBase {

    /**
     * Adapter counts include header and footer views, so the wait holds until at least one data
     * row exists; with one header and one footer the count must exceed 2.
     */
    private static ListView list(View root, int id) throws Exception {
        final ListView list = (ListView) root.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                + list.getFooterViewsCount());
        return list;
    }

    /** Clicks a Featured row (row 1 is the first article) and returns the detail it opens. */
    private static View open(MainActivity main, int row) throws Exception {
        // The row number goes straight to openRow as an adapter position, so header views count
        // toward it; the assertion makes a tap that opened no detail fail here instead of at a
        // later view lookup.
        openRow(list(main.getWindow().getDecorView(), R.id.featuredListView), row);
        assertTrue(main.getCurrentFragment() instanceof DetailView);
        return main.getCurrentFragment().getView();
    }

    /**
     * Returns the raw visibility constant so callers compare it with View.VISIBLE or View.GONE.
     */
    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    /** Gives the article the stars as a user does: the bar at one star less, then one step right. */
    private static void rate(View detail, int stars) {
        RatingBar bar = (RatingBar) detail.findViewById(R.id.articleRatingBar);
        // setRating is not a user change; the key press sent next to the bar itself moves it as a
        // user would, so for 5 stars the bar goes from 4 to 5.
        bar.setRating(stars - 1);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    /**
     * Share and search dialogs are found under the tag "test", apart from the alerts the base
     * class reads under "Dialog".
     */
    private static View dialog(MainActivity main) {
        assertTrue(showing(main, "test"));
        return fragment(main, "test").getView();
    }

    /**
     * Compares the resource the star image was loaded from rather than its pixels, e.g.
     * R.drawable.detail_star_4 for a four-star article.
     */
    private static int stars(View root) {
        return shadowOf(((ImageView) root.findViewById(R.id.detailRated)).getDrawable()).getCreatedFromResId();
    }

    private static Map<String, String> lastHit() {
        // The hits list is cleared before each test, so this is the newest hit of the current
        // test; with no hit at all, the index is -1 and the get throws.
        List<Map<String, String>> hits = ADMS_Measurement.sharedInstance().hits();
        return hits.get(hits.size() - 1);
    }

    /** The variable as the last event call sends it: only those its linkTrackVars names go out. */
    private static String sent(String name) {
        Map<String, String> hit = lastHit();
        // A missing linkTrackVars becomes "", which splits to one empty name and so matches
        // nothing, giving null; with linkTrackVars "events,eVar70", sent("eVar70") returns the
        // hit's value, while sent("eVar40") is null even if that key is on the hit.
        return Arrays.asList(hit.getOrDefault("linkTrackVars", "").split(",")).contains(name) ? hit.get(name) : null;
    }

    private static View search(MainActivity main) {
        // Lets 700 ms of the main looper's scheduled work run before the menu item is clicked,
        // then 10 ms more so the dialog that the click opens is added before dialog asserts it
        // shows.
        advance(700);
        shadowOf(main).clickMenuItem(R.id.searchButton);
        advance(10);
        return dialog(main);
    }

    private static String titles(ListView list) {
        String rows = "";
        // Only data rows are read: the loop skips header views at the start and stops before the
        // footer views; each row view is built fresh, and titles are joined with a trailing "|",
        // so two rows give "A|B|" and none give "".
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            rows += text(list.getAdapter().getView(i, null, list), R.id.articleTitleFeaturedRow) + "|";
        return rows;
    }

    private static String ads(String tag) {
        String all = "";
        // Joins every logged message for the tag, one per line, so tests can look for the
        // "section=" value of each ad request.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            all += item.msg + "\n";
        return all;
    }

    @Test
    public void detailShowsArticleFields() throws Exception {
        MainActivity main = startMain();
        View v = open(main, 1);
        // The server's own JSON for the article is the expected source for fields the test does
        // not spell out.
        JsonObject a = server.article("1001");
        assertEquals("Cloud Security Basics", text(v, R.id.detailTitle));
        assertEquals(a.get("client").getAsString(), text(v, R.id.detailClient));
        assertEquals("Security", text(v, R.id.detailTopic));
        // The server date in yyyy-MM-dd form must appear as day, full English month name and year.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM-dd")
                .parse(a.get("date").getAsString())), text(v, R.id.detailDateAdded));
        assertEquals(a.get("fileSize").getAsString(), text(v, R.id.detailFilesize));
        assertEquals(a.get("description").getAsString(), text(v, R.id.detailDescription));
        assertEquals(R.drawable.detail_star_4, stars(v));
        assertEquals(string(R.string.inviteToRate), text(v, R.id.textRatingBar));
        final ImageView thumb = (ImageView) v.findViewById(R.id.detailThumbnail);
        // The thumbnail loads after the detail shows, so the test waits for a drawable instead of
        // reading it at once.
        waitFor(() -> thumb.getDrawable() != null);
        assertEquals(View.GONE, shown(v, R.id.detailDownloadedBadget));
        assertEquals(View.VISIBLE, shown(v, R.id.downloadToolbar));
        // Read More expands the description to wrap its content and hides itself.
        click(v, R.id.detailReadMore);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, v.findViewById(R.id.detailDescription).getLayoutParams().height);
        assertEquals(View.GONE, shown(v, R.id.detailReadMore));

        back(main);
        v = open(main, 5);
        assertEquals("Planning a Hybrid Cloud", text(v, R.id.detailTitle));
        assertEquals("Cloud Computing", text(v, R.id.detailTopic));
        assertEquals(R.drawable.detail_star_3, stars(v));
        // A freshly opened detail shows Read More again, so the earlier expansion is not carried
        // over to another article.
        assertEquals(View.VISIBLE, shown(v, R.id.detailReadMore));
    }

    @Test
    public void downloadSavesPdfAndJoinsShelf() throws Exception {
        MainActivity main = startMain();
        View v = open(main, 1);
        // performClick without idling the looper lets the progress state be checked before the
        // download's queued work completes.
        v.findViewById(R.id.detailDownloadButton).performClick();
        assertEquals(View.VISIBLE, shown(v, R.id.progressDownload));
        assertEquals(View.GONE, shown(v, R.id.downloadToolbar));
        // The download event is recorded as soon as the button is pressed, before the file
        // arrives.
        assertEquals("event31", lastHit().get("events"));
        expectAlert(main, R.string.finishDownload);
        // The saved file is checked by its PDF header bytes, not only by its existence.
        assertTrue(new String(Files.readAllBytes(pdf("1001").toPath()), "US-ASCII").startsWith("%PDF"));
        assertEquals(100, ((ProgressBar) v.findViewById(R.id.progressDownloadBar)).getProgress());
        // The progress text reads "done / total"; once finished, both halves are equal and given
        // in KB.
        String[] sizes = text(v, R.id.progressText).split(" / ");
        assertEquals(sizes[0], sizes[1]);
        assertTrue(sizes[1].endsWith(" KB"));
        assertEquals(View.VISIBLE, shown(v, R.id.detailDownloadedBadget));
        assertEquals(View.VISIBLE, shown(v, R.id.toolbarActions));
        assertEquals(View.VISIBLE, shown(v, R.id.ratingToolbar));
        assertEquals(View.GONE, shown(v, R.id.progressDownload));
        // The account's briefcase on the server holds the downloaded ids.
        assertEquals("1001", server.account("ann@example.com").get("briefcase"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.circleActionBar).getVisibility());
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.numberCircleActionBar));

        back(main);
        v = open(main, 2);
        click(v, R.id.detailDownloadButton);
        expectAlert(main, R.string.finishDownload);
        assertTrue(pdf("1020").isFile());
        // The newer download is listed first in the briefcase, and the shelf below keeps the same
        // newest-first order.
        assertEquals("1020,1001", server.account("ann@example.com").get("briefcase"));
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.numberCircleActionBar));
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.numberCircleMainMenu));
        click(main.getWindow().getDecorView(), R.id.optionMyShelf);
        ListView shelf = list(main.getWindow().getDecorView(), R.id.myShelfListView);
        String rows = "";
        for (int i = 0; i < shelf.getAdapter().getCount(); i++)
            rows += texts(shelf.getAdapter().getView(i, null, shelf));
        int newest = rows.indexOf("Identity and Access Management Guide");
        assertTrue(rows, newest >= 0 && newest < rows.indexOf("Cloud Security Basics"));
        // After 8 s of scheduled time, the action bar's count circle is hidden again.
        advance(8000);
        assertEquals(View.GONE, main.findViewById(R.id.circleActionBar).getVisibility());
    }

    @Test
    public void downloadThroughALandingPageFetchesThePdfItLinksTo() throws Exception {
        MainActivity main = startMain();
        View v = open(main, 7);
        assertEquals("Data Warehouse Design Guide", text(v, R.id.detailTitle));
        click(v, R.id.detailDownloadButton);
        // Reads FeedDataService's private htmlPage field by reflection and waits until the
        // download has created the WebView for the landing page.
        Field page = FeedDataService.class.getDeclaredField("htmlPage");
        page.setAccessible(true);
        waitFor(() -> page.get(FeedDataService.getInstance()) != null);
        WebView web = (WebView) page.get(FeedDataService.getInstance());
        // Fetches the landing page's HTML straight from the server at the URL the WebView last
        // loaded.
        String html = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        // With (?s) and a greedy leading .*, the group captures the last href value in the page.
        String link = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // Nothing is saved before the page's link is followed.
        assertFalse(pdf("1004").exists());
        // The WebView hands the page's link to its client, as when the page forwards to the PDF.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        expectAlert(main, R.string.finishDownload);
        assertTrue(text(v, R.id.progressText).endsWith(" KB"));
        assertTrue(new String(Files.readAllBytes(pdf("1004").toPath()), "US-ASCII").startsWith("%PDF"));
        assertEquals("1004", server.account("ann@example.com").get("briefcase"));
        assertEquals(View.VISIBLE, shown(v, R.id.detailDownloadedBadget));
    }

    @Test
    public void readOpensReaderAndAsksForRatingOnce() throws Exception {
        // The file is put in place before the main screen starts, so the detail opens in its
        // downloaded state with the read toolbar.
        downloaded("1001");
        MainActivity main = startMain();
        View v = open(main, 1);
        assertEquals(View.VISIBLE, shown(v, R.id.toolbarActions));
        assertEquals(View.VISIBLE, shown(v, R.id.detailDownloadedBadget));
        assertEquals(View.GONE, shown(v, R.id.downloadToolbar));
        click(v, R.id.detailReadButton);
        IntentForResult reader = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MuPDFActivity.class.getName(), reader.intent.getComponent().getClassName());
        // The reader is started for a result, with the saved PDF's path as the intent data.
        assertEquals(pdf("1001").getPath(), reader.intent.getData().getPath());
        assertEquals("event67", lastHit().get("events"));
        // A cancelled reader result brings no prompt; the RESULT_OK result below shows the rating
        // request.
        shadowOf(main).receiveResult(reader.intent, Activity.RESULT_CANCELED, null);
        advance(10);
        assertNull(alert(main));

        click(v, R.id.detailReadButton);
        reader = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(reader.intent, Activity.RESULT_OK, null);
        expectAlert(main, R.string.messageRating);
    }

    @Test
    public void rateSendsStarsAndShowsThem() throws Exception {
        // Both articles are downloaded so that each detail shows the rating toolbar.
        downloaded("1006");
        downloaded("1001");
        MainActivity main = startMain();
        View v = open(main, 8);
        assertEquals("Mobile Workforce Trends", text(v, R.id.detailTitle));
        assertEquals(View.VISIBLE, shown(v, R.id.ratingToolbar));
        rate(v, 5);
        expectAlert(main, R.string.thanksRating);
        // The star count travels as the value of event79 in the same hit as event78.
        assertEquals("event78,event79=5", lastHit().get("events"));
        assertEquals(string(R.string.thanksRatingBar), text(v, R.id.textRatingBar));
        // The server stores the rating and counts one rater.
        assertEquals(5, server.article("1006").get("rating").getAsInt());
        assertEquals("1", server.article("1006").get("ratedCount").getAsString());

        back(main);
        // Reopened, the rated article keeps its stars and the thanks text, and a finished reading
        // no longer asks for a rating.
        v = open(main, 8);
        assertEquals(5f, ((RatingBar) v.findViewById(R.id.articleRatingBar)).getRating(), 0f);
        assertEquals(string(R.string.thanksRatingBar), text(v, R.id.textRatingBar));
        click(v, R.id.detailReadButton);
        IntentForResult reader = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(reader.intent, Activity.RESULT_OK, null);
        advance(10);
        assertNull(alert(main));

        back(main);
        // Another, unrated article still invites a rating and shows an empty bar.
        v = open(main, 1);
        assertEquals(string(R.string.inviteToRate), text(v, R.id.textRatingBar));
        assertEquals(0f, ((RatingBar) v.findViewById(R.id.articleRatingBar)).getRating(), 0f);
    }

    @Test
    public void failedDownloadAndRatingShowErrors() throws Exception {
        downloaded("1001");
        MainActivity main = startMain();
        View v = open(main, 1);
        // Stopping the server makes the rating request fail.
        server.stop();
        rate(v, 2);
        expectAlert(main, R.string.errorRating);
        // The error message shown is also sent as eVar70 in the last event call.
        assertEquals(string(R.string.errorRating), sent("eVar70"));
        assertEquals(string(R.string.inviteToRate), text(v, R.id.textRatingBar));

        back(main);
        v = open(main, 2);
        click(v, R.id.detailDownloadButton);
        expectAlert(main, R.string.errorDownload);
        assertFalse(pdf("1020").exists());
        // A failed download restores the download toolbar and leaves no file, badge or count
        // circle.
        assertEquals(View.VISIBLE, shown(v, R.id.downloadToolbar));
        assertEquals(View.GONE, shown(v, R.id.progressDownload));
        assertEquals(View.GONE, shown(v, R.id.detailDownloadedBadget));
        assertEquals(View.GONE, main.findViewById(R.id.circleActionBar).getVisibility());
    }

    @Test
    public void shareByMailTwitterLinkedinAndFacebook() throws Exception {
        MainActivity main = startMain();
        // The surname is set here because the mail body names the sender by first and last name.
        prefs().edit().putString("profileUserSurname", "Lee").commit();
        View v = open(main, 1);
        String link = string(R.string.server_url) + "download?asset_id=1001";
        click(v, R.id.detailShareButton);
        click(dialog(main), R.id.emailSharing);
        // The mail intent arrives wrapped inside the started intent's EXTRA_INTENT, so the test
        // unwraps it.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Ann Lee (ann@example.com) thought you might like this white paper"));
        assertTrue(body.contains("Cloud Security Basics") && body.contains(server.article("1001").get("description").getAsString()));
        assertTrue(body.contains("Read it here: " + link));
        // Each share channel sends its own eVar40 value: 10 for mail, 8 for Twitter and 4 for
        // LinkedIn.
        assertEquals("10", sent("eVar40"));

        click(v, R.id.detailShareButton);
        click(dialog(main), R.id.twitterSharing);
        WebView web = (WebView) dialog(main).findViewById(R.id.dialogWebView);
        assertEquals("https://twitter.com/intent/tweet?text=Cloud%20Security%20Basics%20" + link,
                shadowOf(web).getLastLoadedUrl());
        // Finishing the tweet's completion page closes the share dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://twitter.com/intent/tweet/complete");
        advance(10);
        assertFalse(showing(main, "test"));
        assertEquals("8", sent("eVar40"));

        click(v, R.id.detailShareButton);
        click(dialog(main), R.id.linkedinSharing);
        web = (WebView) dialog(main).findViewById(R.id.dialogWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.linkedin.com/shareArticle?mini=true&url="
                + link + "&title=Cloud%20Security%20Basics&source=TechLibrary&summary=An%20introduction"));
        // Loading the LinkedIn share resource closes the share dialog.
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://www.linkedin.com/share");
        advance(10);
        assertFalse(showing(main, "test"));
        assertEquals("4", sent("eVar40"));

        click(v, R.id.detailShareButton);
        click(dialog(main), R.id.facebookSharing);
        IntentForResult fb = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginFacebook.class.getName(), fb.intent.getComponent().getClassName());
        assertEquals("Cloud Security Basics", fb.intent.getStringExtra("name"));
        // LoginFacebook is built from the very intent the share started, and it finishes itself.
        LoginFacebook login = Robolectric.buildActivity(LoginFacebook.class, fb.intent).setup().get();
        advance(10);
        assertTrue(login.isFinishing());
    }

    @Test
    public void relatedArticlesOpenTheirDetailAndGoBack() throws Exception {
        MainActivity main = startMain();
        View v = open(main, 1);
        click(v, R.id.detailRelatedButton);
        advance(10);
        assertTrue(main.getCurrentFragment() instanceof ListRelated);
        View related = main.getCurrentFragment().getView();
        ListView list = list(related, R.id.relatedListView);
        assertEquals(string(R.string.relatedTitle), text(related, R.id.relatedTitle));
        // titles skips the header views; the list holds four related articles.
        assertEquals("Zero Trust Architecture Explained|Incident Response Playbook|Identity and Access Management Guide|"
                + "Ransomware Defence Strategies|", titles(list));
        // Position 2 opens the second title above, so this list carries one header view ahead of
        // the data rows.
        openRow(list, 2);
        View d = main.getCurrentFragment().getView();
        assertEquals("Incident Response Playbook", text(d, R.id.detailTitle));
        click(d, R.id.detailRelatedButton);
        // Pressing Related on a detail opened from a related list keeps the detail on screen.
        assertTrue(main.getCurrentFragment() instanceof DetailView);

        back(main);
        assertTrue(main.getCurrentFragment() instanceof ListRelated);
        // The related list's own back button returns to the first article's detail.
        click(main.getCurrentFragment().getView(), R.id.backButtonRelated);
        advance(10);
        assertEquals("Cloud Security Basics", text(main.getCurrentFragment().getView(), R.id.detailTitle));
    }

    @Test
    public void relatedRefreshFetchesTheOpenedArticlesRelatedFeed() throws Exception {
        MainActivity main = startMain();
        click(open(main, 1), R.id.detailRelatedButton);
        String first = titles(list(main.getCurrentFragment().getView(), R.id.relatedListView));
        back(main);
        // Two back presses leave the related list and then the detail, back to Featured.
        back(main);
        server.stop();
        // With the server down, the second article's related screen still shows the first
        // article's titles.
        click(open(main, 2), R.id.detailRelatedButton);
        View related = main.getCurrentFragment().getView();
        waitFor(() -> string(R.string.relatedTitle).equals(text(related, R.id.relatedTitle)));
        assertEquals(first, titles(list(related, R.id.relatedListView)));
        // The replacement server goes into the field, so the base's after-test step stops it.
        server = new BackendServer();
        server.start(BackendServer.appPort());
        click(related, R.id.relatedRefesh);
        // Refresh fetches the related feed of the article now open, which begins with the first
        // article.
        waitFor(() -> titles((ListView) related.findViewById(R.id.relatedListView)).startsWith("Cloud Security Basics|"));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletLoadMoreKeepsTheOpenedResultInTheDetailPane() throws Exception {
        MainActivity main = startMain();
        // Search is opened only once the profile from the server is stored, seen through the
        // techtopicfield preference.
        new UserPreferences(main).updateFromServer();
        waitFor(() -> prefs().contains("techtopicfield"));
        View s = search(main);
        type(s, R.id.searchKeyword, "a");
        click(s, R.id.searchButton);
        ListView list = list(main.getCurrentMainFragment().getView(), R.id.relatedListView);
        // The count 11 grows to 21 after Load More, so each page adds ten rows.
        waitFor(() -> list.getAdapter().getCount() == 11);
        openRow(list, 2);
        String opened = text(main.getCurrentFragment().getView(), R.id.detailTitle);
        click(list, R.id.loadMoreButton);
        waitFor(() -> list.getAdapter().getCount() == 21);
        // On the large layout, the detail pane found by fragment id still shows the result opened
        // before Load More.
        View detail = main.getSupportFragmentManager().findFragmentById(R.id.detailFragment).getView();
        assertEquals(opened, text(detail, R.id.detailTitle));
    }

    @Test
    public void searchFiltersClearsAndOpensAResult() throws Exception {
        MainActivity main = startMain();
        new UserPreferences(main).updateFromServer();
        waitFor(() -> prefs().contains("techtopicfield"));
        View s = search(main);
        type(s, R.id.searchKeyword, "data");
        type(s, R.id.searchDescription, "for");
        ((Spinner) s.findViewById(R.id.dateSpinner)).setSelection(3);
        click(s, R.id.searchButton);
        assertFalse(showing(main, "test"));
        // eVar41 lists only the filled text fields as name:value, joined by "|".
        assertEquals("keyword:data|description:for", sent("eVar41"));
        View results = main.getCurrentFragment().getView();
        ListView list = list(results, R.id.relatedListView);
        assertEquals(string(R.string.searchTitle), text(results, R.id.relatedTitle));
        assertEquals("Data Warehouse Design Guide|Backup and Recovery Essentials|", titles(list));
        // Position 1 opens the second title, so this results list has no header view.
        openRow(list, 1);
        assertEquals("Backup and Recovery Essentials", text(main.getCurrentFragment().getView(), R.id.detailTitle));

        s = search(main);
        for (int id : new int[] {R.id.searchKeyword, R.id.searchTitle, R.id.searchPublisher, R.id.searchDescription})
            type(s, id, "data");
        ((Spinner) s.findViewById(R.id.dateSpinner)).setSelection(4);
        ((Spinner) s.findViewById(R.id.topicSpinner)).setSelection(2);
        // Clear empties all four text fields and returns both spinners to position 0.
        click(s, R.id.searchClearButton);
        assertEquals("", text(s, R.id.searchKeyword) + text(s, R.id.searchTitle) + text(s, R.id.searchPublisher)
                + text(s, R.id.searchDescription));
        assertEquals(0, ((Spinner) s.findViewById(R.id.dateSpinner)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) s.findViewById(R.id.topicSpinner)).getSelectedItemPosition());
        type(s, R.id.searchTitle, "cloud");
        type(s, R.id.searchPublisher, "ACME");
        ((Spinner) s.findViewById(R.id.dateSpinner)).setSelection(1);
        ((Spinner) s.findViewById(R.id.topicSpinner)).setSelection(1);
        assertEquals("Cloud Computing", ((Spinner) s.findViewById(R.id.topicSpinner)).getSelectedItem());
        click(s, R.id.searchButton);
        list = list(main.getCurrentFragment().getView(), R.id.relatedListView);
        assertEquals("Moving Email to the Cloud|", titles(list));
    }

    @Test
    public void pagesEventsBannersAndInterstitialReachStandIns() throws Exception {
        // Turning on splash_ads in the server config makes InitActivity take its ad path before
        // the main screen.
        server.config().addProperty("splash_ads", true);
        // Topics are given here by name instead of by number.
        signIn("ann@example.com", "secret1", "Security");
        final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Runs 2.1 s of InitActivity's scheduled work, then waits for it to start the next
        // activity.
        advance(2100);
        waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the intent InitActivity started, as the real hand-over
        // does.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        advance(10);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adsBannerLayout).getVisibility());
        assertTrue(ads("DfpAdView").contains("section=featured"));

        View v = open(main, 1);
        // Opening a detail sends its page name, event33 and the asset id as eVar30.
        assertEquals("zdgl:feature:detailView", lastHit().get("pageName"));
        assertEquals("event33", lastHit().get("events"));
        assertEquals("zdgl:1001", lastHit().get("eVar30"));
        click(v, R.id.detailRelatedButton);
        assertEquals("zdgl:feature:related", lastHit().get("pageName"));
        list(main.getCurrentFragment().getView(), R.id.relatedListView);
        assertTrue(ads("DfpAdView").contains("section=related"));

        click(main.getWindow().getDecorView(), R.id.optionLibrary);
        assertTrue(lastHit().get("pageName"), lastHit().get("pageName").startsWith("zdgl:library"));
        // Switching to the Library section is recorded through the trackAppState call.
        assertEquals("trackAppState", lastHit().get("call"));
        assertTrue(ads("DfpAdView").contains("section=library"));
    }
}
