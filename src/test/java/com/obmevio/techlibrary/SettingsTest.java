/*
 * Drives the Settings screen end to end under Robolectric against the server object and helpers
 * inherited from AppTestBase. Each test goes through settings(): sign in, run InitActivity until
 * it starts MainActivity, open Settings from the menu, then open a dialog fragment by tag, act on
 * its views and check the alert shown, the server's account map and the stored preferences. The
 * main and controller fields are shared state that settings() sets, so every test reaches them
 * only after calling it directly or through open. Blocks synchronized on the server hold its
 * replies so that pauses and dialog closes can happen while a request is still pending.
 */
package com.obmevio.techlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmevio.techlibrary.Utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class SettingsTest extends AppTestBase {
    /**
     * Used both to sign in and to look up the account on the server.
     */
    private static final String EMAIL = "ann@example.com";
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    @Test
    public void updatesTopics() throws Exception {
        ListView list = list(open(R.id.settingTopic, "settingTopics"), R.id.profileListTopic);
        // The "2,1" topic list given at sign-in shows as these two checked rows; checked lists
        // titles in adapter order with a trailing comma.
        assertEquals("Cloud Computing,Security,", checked(list));
        tap(list, "Cloud Computing");
        tap(list, "Security");
        // Both topics are now unchecked, so the update is refused with selectOneTopic.
        click(dialog("settingTopics"), R.id.updateTopicButton);
        expectAlert(main, R.string.selectOneTopic);
        tap(list, "Networking");
        tap(list, "Software Development");
        click(dialog("settingTopics"), R.id.updateTopicButton);
        expectAlert(main, R.string.topicUpdatedMessage);
        // The new pair is stored as ids "3,5" on the server and under profileTechTopic, and the
        // dialog is dismissed.
        assertEquals("3,5", server.account(EMAIL).get("techtopic"));
        assertEquals("3,5", prefs().getString("profileTechTopic", ""));
        assertFalse(showing(main, "settingTopics"));
    }

    @Test
    public void updatesProfile() throws Exception {
        View form = open(R.id.settingProfile, "settingProfile");
        // The form is prefilled from the signed-in account.
        assertEquals("Ann", text(form, R.id.firstnameEditText));
        assertEquals(EMAIL, text(form, R.id.workEmailEditText));
        assertEquals("France", ((Spinner) form.findViewById(R.id.profileCountrySpinner)).getSelectedItem());
        type(form, R.id.usernameEditText, "annlee");
        type(form, R.id.lastnameEditText, "Lee");
        type(form, R.id.companyPhoneEditText, "555 0100");
        type(form, R.id.companyEditText, "Acme");
        choose(form, R.id.profileJobPositionSpinner, "Security Analyst");
        choose(form, R.id.profileCompanySizeSpinner, "50-249 employees");
        click(form, R.id.profileUpdateButton);
        // Industry is still at its prompt, so the update is refused with completeFields.
        expectAlert(main, R.string.completeFields);
        choose(form, R.id.profileCompanyIndustrySpinner, "Finance");
        choose(form, R.id.profileCountrySpinner, "Germany");
        click(form, R.id.profileUpdateButton);
        expectAlert(main, R.string.updatedProfile);
        // The account is written asynchronously, so the country change is waited on before the
        // other fields are read.
        waitFor(() -> "Germany".equals(server.account(EMAIL).get("country")));
        Map<String, String> a = server.account(EMAIL);
        // The six fields are joined with '|' so one assertion shows every mismatch together.
        assertEquals("annlee|Lee|555 0100|Security Analyst|50-249 employees|Finance", a.get("username") + "|"
                + a.get("surname") + "|" + a.get("phone") + "|" + a.get("jobfunction") + "|" + a.get("companysize")
                + "|" + a.get("industry"));
        assertFalse(showing(main, "settingProfile"));
    }

    /** The server holds its replies while the user pauses the screen or closes the dialog. */
    @Test
    public void topicsPendingAtAPauseShowAfterTheResume() throws Exception {
        View s = settings();
        synchronized (server) {
            click(s, R.id.settingTopic);
            // The pause and resume happen while the server cannot answer, so the topic list
            // arrives only after resume and must still fill the dialog.
            controller.pause().resume();
        }
        assertEquals("Cloud Computing,Security,", checked(list(dialog("settingTopics"), R.id.profileListTopic)));
    }

    @Test
    public void passwordChangedAfterTheDialogClosedIsStillStored() throws Exception {
        View form = open(R.id.settingPassword, "passwordProfile");
        type(form, R.id.oldPasswordEditText, "secret1");
        type(form, R.id.newPasswordEditText, "newpass7");
        synchronized (server) {
            // The dialog closes before the password reply arrives; the new coded password must
            // still be stored and no alert shown.
            click(form, R.id.passwordUpdateButton);
            click(form, R.id.dialogClosePassword);
        }
        waitFor(() -> UserPreferences.codifyPassword("newpass7").equals(prefs().getString("profilePasword", "")));
        assertNull(alert(main));
    }

    @Test
    public void changesPassword() throws Exception {
        View form = open(R.id.settingPassword, "passwordProfile");
        type(form, R.id.oldPasswordEditText, "secret1");
        type(form, R.id.newPasswordEditText, "abc12");
        click(form, R.id.passwordUpdateButton);
        // The rejected new passwords are checked locally and give errorPassword, then
        // shortPassword.
        expectAlert(main, R.string.errorPassword);
        type(form, R.id.newPasswordEditText, "new pass!");
        click(form, R.id.passwordUpdateButton);
        expectAlert(main, R.string.shortPassword);
        type(form, R.id.oldPasswordEditText, "secret2");
        type(form, R.id.newPasswordEditText, "newpass7");
        click(form, R.id.passwordUpdateButton);
        // A wrong old password gives passwordFail and leaves the server's stored password
        // unchanged.
        expectAlert(main, R.string.passwordFail);
        assertEquals(UserPreferences.codifyPassword("secret1"), server.account(EMAIL).get("password"));
        type(form, R.id.oldPasswordEditText, "secret1");
        click(form, R.id.passwordUpdateButton);
        expectAlert(main, R.string.updatedPassword);
        assertEquals(UserPreferences.codifyPassword("newpass7"), server.account(EMAIL).get("password"));
        assertEquals(UserPreferences.codifyPassword("newpass7"), prefs().getString("profilePasword", ""));
    }

    @Test
    public void updatesLanguages() throws Exception {
        // Stored language ids 2 and 4 show French and Spanish checked.
        prefs().edit().putString("profileLanguages", "2,4").commit();
        ListView list = list(open(R.id.settingLanguage, "settingLanguage"), R.id.profileListLanguage);
        assertEquals("French,Spanish,", checked(list));
        tap(list, "French");
        tap(list, "English");
        tap(list, "Italian");
        click(dialog("settingLanguage"), R.id.updateLanguageButton);
        expectAlert(main, R.string.updatedLanguage);
        // From 2,4: removing French leaves 4, adding English gives 4,1, adding Italian gives
        // 4,1,5, so kept ids stay first and new ones follow in tap order.
        waitFor(() -> "4,1,5".equals(server.account(EMAIL).get("languages")));
        assertEquals("English,Spanish,Italian,", checked(list));
    }

    @Test
    public void languagesRowFollowsConfiguration() throws Exception {
        // With the configuration's languages flag false the Language row is hidden.
        server.config().addProperty("languages", false);
        assertEquals(View.GONE, settings().findViewById(R.id.settingLanguage).getVisibility());
    }

    @Test
    public void ratesSharesAndShowsAbout() throws Exception {
        View s = settings();
        click(s, R.id.settingRate);
        assertEquals(string(R.string.rateTitle), text(dialog("customDialog"), R.id.textCustomDialogQuestion));
        click(dialog("customDialog"), R.id.buttonCustomDialogAfirmative);
        assertEquals("market://details?id=com.obmevio.techlibrary",
                shadowOf(main).getNextStartedActivity().getData().toString());
        click(s, R.id.settingShare);
        // The started intent carries the mail intent under EXTRA_INTENT; whitespace is collapsed
        // so template line breaks do not affect the match.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().replaceAll("\\s+", " ");
        assertTrue(body, body.contains("Ann (" + EMAIL + ") thought you might like Tech Library")
                && body.contains("https://play.google.com/store/apps/details?id=com.obmevio.techlibrary&hl=en"));
        advance(600);
        click(s, R.id.settingAbout);
        WebView web = (WebView) dialog("settingAbout").findViewById(R.id.dialogGeneralWebView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>About Tech Library</h2>"));
        advance(600);
        // Robolectric now fails any started activity with no matching handler, so the store intent
        // cannot open and the errorSharing toast must appear.
        shadowOf(main.getApplication()).checkActivities(true);
        click(s, R.id.settingRate);
        click(dialog("customDialog"), R.id.buttonCustomDialogAfirmative);
        assertEquals(string(R.string.errorSharing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsFeedback() throws Exception {
        View form = open(R.id.settingFeedback, "settingFeedback");
        click(form, R.id.feedback1Button);
        // An empty message gives insertMessage and sends nothing.
        expectAlert(main, R.string.insertMessage);
        assertTrue(server.feedback().isEmpty());
        type(form, R.id.feedbackEditText, "Please add more cloud papers.");
        click(form, R.id.feedback1Button);
        expectAlert(main, R.string.sentMessage);
        assertEquals("{email=" + EMAIL + ", name=Ann, message=Please add more cloud papers.}",
                server.feedback().toString().replaceAll("^\\[|\\]$", ""));
        assertFalse(showing(main, "settingFeedback"));
    }

    @Test
    public void logsOut() throws Exception {
        click(settings(), R.id.settingLogout);
        // Logout clears every preference, starts InitActivity and finishes MainActivity.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(InitActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Signs in, lets InitActivity load the configuration and hand over, opens Settings. */
    private View settings() throws Exception {
        // Signs in with password secret1 and topic ids "2,1".
        signIn(EMAIL, "secret1", "2,1");
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // InitActivity has finished loading once both the country and language preferences exist.
        waitFor(() -> prefs().contains("countryField") && prefs().contains("appLanguages"));
        // The clock moves 2100 ms before the test waits for InitActivity to start MainActivity.
        advance(2100);
        waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
        // MainActivity is built from the intent InitActivity started, and its controller is kept
        // for pause and resume.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup();
        main = controller.get();
        shadowOf(main).clickMenuItem(R.id.settingButton);
        waitFor(() -> showing(main, "test"));
        return fragment(main, "test").getView();
    }

    private View open(int row, String tag) throws Exception {
        View s = settings();
        // The row must be visible before it is clicked, which catches configuration hiding it.
        assertEquals(View.VISIBLE, s.findViewById(row).getVisibility());
        click(s, row);
        waitFor(() -> showing(main, tag));
        return dialog(tag);
    }

    private View dialog(String tag) {
        return ((DialogFragment) fragment(main, tag)).getView();
    }

    private static ListView list(View dialog, int id) throws Exception {
        ListView list = (ListView) dialog.findViewById(id);
        // The list is filled asynchronously, so wait until it is visible and has an adapter.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        return list;
    }

    private static String checked(ListView list) {
        StringBuilder sb = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView gives a freshly bound row, so the state is read from the adapter,
            // not from rows on screen.
            View row = adapter.getView(i, null, list);
            if (((CheckBox) row.findViewById(R.id.checkboxProfileTopic)).isChecked())
                sb.append(text(row, R.id.titleProfileTopic)).append(',');
        }
        return sb.toString();
    }

    private static void tap(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(text(row, R.id.titleProfileTopic))) {
                // The position doubles as the item id.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // A title with no row fails the test at once instead of silently doing nothing.
        fail("no row " + title);
    }

    /**
     * Selects every matching item in turn, so the last match wins; with no match the selection
     * stays unchanged and nothing fails.
     */
    private static void choose(View form, int id, String item) {
        Spinner spinner = (Spinner) form.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++)
            if (item.equals(spinner.getItemAtPosition(i)))
                spinner.setSelection(i);
    }
}
