/*
 * Drives the start screen with Robolectric against the stub backend server: the splash settings
 * fetch, login, lost password, account creation, the terms and newsletter block that depend on
 * country, and the topic picker that ends registration. Helpers start the activity and wait until
 * the fetched settings reach shared preferences, register accounts directly on the server, and
 * type, pick and read pages inside dialog views found by fragment tag. Several tests hold the
 * server's monitor while clicking so that the reply waits until the checks or lifecycle changes
 * inside the block have run.
 */
package com.obmevio.techlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmevio.techlibrary.UserModel.UserDataService;
import com.obmevio.techlibrary.Utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import stubs.server.BackendServer;

public class InitActivityTest extends AppTestBase {

    /**
     * Waits for the country, job function and current country preferences that the settings fetch
     * writes, then moves the clock 2000 ms, the point at which the splash test sees the splash
     * gone, so the login form is ready.
     */
    private InitActivity loginForm() throws Exception {
        InitActivity a = Robolectric.buildActivity(InitActivity.class).setup().get();
        waitFor(() -> prefs().contains("countryField") && prefs().contains("jobfunctionField")
                && prefs().contains("appCurrentCountry"));
        advance(2000);
        return a;
    }

    /**
     * Creates the account on the server through its register endpoint, using secret1 encoded by
     * the same UserPreferences routine the app uses, so that typing secret1 in a test matches;
     * topics is a comma-separated id list and may be empty.
     */
    private void account(String email, String topics) throws Exception {
        get("user?mode=register&email=" + enc(email) + "&password=" + UserPreferences.codifyPassword("secret1")
                + "&name=Ann&country=France&techtopic=" + enc(topics));
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so after this check a
     * later call sees only intents started since.
     */
    private static void assertStartedMain(InitActivity a) throws Exception {
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Searches from the window's decor view so fields in any part of the activity's layout are
     * reachable.
     */
    private static void type(InitActivity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    /**
     * Dialogs and forms are found by their fragment tag, and this returns that fragment's root
     * view.
     */
    private static View view(InitActivity a, String tag) {
        return fragment(a, tag).getView();
    }

    /**
     * Selects every position whose item equals the text, so with duplicates the last one wins and
     * with no match the selection stays put; the 100 ms advance lets work posted by the selection
     * run.
     */
    private static void pick(View form, int spinner, String item) {
        Spinner s = (Spinner) form.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++)
            if (item.equals(s.getItemAtPosition(i)))
                s.setSelection(i);
        advance(100);
    }

    /**
     * Gives the HTML last passed to loadDataWithBaseURL, read from the WebView's shadow, rather
     * than a rendered page.
     */
    private static String page(View form, int id) {
        return shadowOf((WebView) form.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The 2000 ms split into 1900 and 100 pins the splash time: still visible at 1900, gone at
     * 2000. With no signed-in user nothing is started. The second half turns splash ads on in the
     * server config; the extra 9000 ms with no further intent shows that main is started exactly
     * once.
     */
    @Test
    public void splashFetchesSettingsThenRoutesToLoginFormOrMainOnceAfterInterstitial() throws Exception {
        InitActivity a = Robolectric.buildActivity(InitActivity.class).setup().get();
        waitFor(() -> prefs().contains("techtopicfield") && prefs().contains("industryField")
                && prefs().contains("companysizeField") && prefs().contains("appCurrentCountry"));
        advance(1900);
        assertEquals(View.VISIBLE, a.findViewById(R.id.splashScreen).getVisibility());
        advance(100);
        assertEquals(View.GONE, a.findViewById(R.id.splashScreen).getVisibility());
        assertTrue(prefs().getString("countryField", "").contains("Australia"));
        assertTrue(prefs().getString("techtopicfield", "").contains("Security"));
        assertEquals("United Kingdom", prefs().getString("appCurrentCountry", ""));
        assertFalse(prefs().getBoolean("splashAds", true));
        assertNull(shadowOf(a).getNextStartedActivity());

        server.config().addProperty("splash_ads", true);
        signIn("ann@example.com", "secret1", "1,2");
        InitActivity b = Robolectric.buildActivity(InitActivity.class).setup().get();
        advance(2000);
        assertStartedMain(b);
        assertTrue(prefs().getBoolean("splashAds", false));
        advance(9000);
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void logInChecksTheFormThenStoresTheProfileAndOpensMain() throws Exception {
        // Checks run in this order: empty fields, then a malformed address, then a wrong password,
        // and each failure leaves the shadowLogin overlay hidden. Success stores the email, the
        // server's account id and the topic list before main opens.
        account("ann@example.com", "1,2");
        InitActivity a = loginForm();
        a.findViewById(R.id.mainLoginButton).performClick();
        expectAlert(a, R.string.requiredFields);
        type(a, R.id.editTextLoginEmail, "ann@example");
        a.findViewById(R.id.mainLoginButton).performClick();
        expectAlert(a, R.string.invalidEmail);
        type(a, R.id.editTextLoginEmail, "ann@example.com");
        type(a, R.id.editTextLoginPassword, "wrong1");
        a.findViewById(R.id.mainLoginButton).performClick();
        expectAlert(a, R.string.invalidCredentials);
        assertEquals(View.GONE, a.findViewById(R.id.shadowLogin).getVisibility());
        type(a, R.id.editTextLoginPassword, "secret1");
        a.findViewById(R.id.mainLoginButton).performClick();
        assertStartedMain(a);
        assertEquals("ann@example.com", prefs().getString("profileEmail", ""));
        assertEquals(server.account("ann@example.com").get("id"), prefs().getString("profileUserID", ""));
        assertEquals("1,2", prefs().getString("profileTechTopic", ""));
    }

    @Test
    public void loginPendingWhenTheAppWentToTheBackgroundIsAnsweredOnReturn() throws Exception {
        account("ann@example.com", "1,2");
        ActivityController<InitActivity> c = Robolectric.buildActivity(InitActivity.class).setup();
        advance(2000);
        InitActivity a = c.get();
        type(a, R.id.editTextLoginEmail, "ann@example.com");
        type(a, R.id.editTextLoginPassword, "wrong1");
        // Holding the server's monitor keeps the reply back until the activity has paused, so the
        // failure arrives while the screen is away and must be shown as an alert after resume.
        synchronized (server) { // the reply comes while the screen is away
            a.findViewById(R.id.mainLoginButton).performClick();
            c.pause();
        }
        c.resume();
        expectAlert(a, R.string.invalidCredentials);
        assertEquals(View.GONE, a.findViewById(R.id.shadowLogin).getVisibility());
    }

    @Test
    public void splashWaitsWhileTheScreenIsAwayAndRoutesOnReturn() throws Exception {
        // A stored profile email sends the splash to the topics dialog, but the test expects
        // nothing while the activity is stopped and the dialog only after restart and a further
        // 2000 ms.
        prefs().edit().putString("profileEmail", "ann@example.com").commit();
        ActivityController<InitActivity> c = Robolectric.buildActivity(InitActivity.class).setup();
        c.pause().stop();
        advance(2000);
        assertFalse(showing(c.get(), "Dialog Select Topics"));
        c.restart().resume();
        advance(2000);
        assertTrue(showing(c.get(), "Dialog Select Topics"));
    }

    @Test
    public void loginFailureShowsErrorUpdateAndUserWithoutTopicsGetsTopicDialog() throws Exception {
        InitActivity a = loginForm();
        // With the server stopped, login fails with errorUpdate; afterwards a new server is
        // started on the app's port and an account without topics is created, so the same typed
        // details now log in and open the topics dialog instead of main.
        server.stop();
        type(a, R.id.editTextLoginEmail, "ann@example.com");
        type(a, R.id.editTextLoginPassword, "secret1");
        a.findViewById(R.id.mainLoginButton).performClick();
        expectAlert(a, R.string.errorUpdate);
        assertEquals(View.GONE, a.findViewById(R.id.shadowLogin).getVisibility());

        server = new BackendServer();
        server.start(BackendServer.appPort());
        account("ann@example.com", "");
        a.findViewById(R.id.mainLoginButton).performClick();
        waitFor(() -> showing(a, "Dialog Select Topics"));
        assertEquals("ann@example.com", prefs().getString("profileEmail", ""));
        assertEquals(string(R.string.selectTopics),
                ((TextView) view(a, "Dialog Select Topics").findViewById(R.id.titleProfileTechTopic)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void whyJoinOpensJoinPageInBrowserDialog() throws Exception {
        InitActivity a = loginForm();
        // The button opens the whyjoin dialog, whose web view is loaded with the join page HTML.
        a.findViewById(R.id.mainWhyButton).performClick();
        assertTrue(showing(a, "whyjoin"));
        assertTrue(page(view(a, "whyjoin"), R.id.dialogGeneralWebView).contains("Why join Tech Library?"));
    }

    @Test
    public void lostPasswordChecksTheAddressAndSendsInstructions() throws Exception {
        account("ann@example.com", "1");
        InitActivity a = loginForm();
        // Checks run in order: empty, malformed, unknown address (the dialog stays open), then a
        // known address, which reports sent instructions and closes the dialog.
        a.findViewById(R.id.mainLostPasswordButton).performClick();
        View d = view(a, "forgot password");
        click(d, R.id.resetPasswordButton);
        expectAlert(a, R.string.requiredEmail);
        type(d, R.id.forgotEmailInput, "ann@example");
        click(d, R.id.resetPasswordButton);
        expectAlert(a, R.string.invalidEmail);
        type(d, R.id.forgotEmailInput, "bob@example.com");
        click(d, R.id.resetPasswordButton);
        expectAlert(a, R.string.EmailNotExists);
        assertTrue(showing(a, "forgot password"));
        type(d, R.id.forgotEmailInput, "ann@example.com");
        click(d, R.id.resetPasswordButton);
        expectAlert(a, R.string.sentInstructions);
        assertFalse(showing(a, "forgot password"));
    }

    /** Opens the create-account form and fills in its text fields. */
    private static View createForm(InitActivity a, String email, String password) {
        // Leaves the job position and country spinners at their defaults, so callers pick a job
        // position before the form gets past the required-fields check.
        a.findViewById(R.id.mainCreateButton).performClick();
        View f = view(a, "create Account");
        type(f, R.id.usernameEditTextCreate, "bobby");
        type(f, R.id.firstnameEditTextCreate, "Bob");
        type(f, R.id.lastnameEditTextCreate, "Stone");
        type(f, R.id.workEmailEditTextCreate, email);
        type(f, R.id.passwordEditTextCreate, password);
        type(f, R.id.companyEditTextCreate, "Acme");
        return f;
    }

    @Test
    public void createAccountChecksFieldsInOrderThenRegistersAndAsksForTopics() throws Exception {
        account("taken@example.com", "1");
        InitActivity a = loginForm();
        // Each fix uncovers the next local check: job position, address format, password length
        // ("abc"), password characters ("abc de1"), first name length. The taken address is
        // refused only by the server, whose text is shown while the submit button stays visible.
        View f = createForm(a, "bob@example", "abc");
        click(f, R.id.submitButtonCreate);
        expectAlert(a, R.string.allFieldsReq);
        pick(f, R.id.profileJobPositionSpinnerCreate, "Consultant");
        click(f, R.id.submitButtonCreate);
        expectAlert(a, R.string.invalidEmail);
        type(f, R.id.workEmailEditTextCreate, "taken@example.com");
        click(f, R.id.submitButtonCreate);
        expectAlert(a, R.string.errorSizePassword);
        type(f, R.id.passwordEditTextCreate, "abc de1");
        click(f, R.id.submitButtonCreate);
        expectAlert(a, R.string.errorPassword);
        type(f, R.id.passwordEditTextCreate, "secret1");
        type(f, R.id.firstnameEditTextCreate, "Bartholomew-Alexander Bob");
        click(f, R.id.submitButtonCreate);
        expectAlert(a, R.string.firstNameSize);
        type(f, R.id.firstnameEditTextCreate, "Bob");
        click(f, R.id.submitButtonCreate);
        waitFor(() -> "This email address is already registered".equals(alert(a)));
        assertEquals(View.VISIBLE, f.findViewById(R.id.submitButtonCreate).getVisibility());

        type(f, R.id.workEmailEditTextCreate, "bob@example.com");
        // The successful submit closes the form and opens the topics dialog without its close
        // button, and the server record is compared as the fields joined with "|" plus the encoded
        // password.
        pick(f, R.id.countrySpinnerCreate, "France");
        click(f, R.id.checkBoxSpecific1);
        click(f, R.id.checkBoxSpecific3);
        click(f, R.id.submitButtonCreate);
        waitFor(() -> showing(a, "Dialog Select Topics"));
        assertFalse(showing(a, "create Account"));
        assertEquals(View.GONE, view(a, "Dialog Select Topics").findViewById(R.id.dialogCloseTechTopics).getVisibility());
        Map<String, String> acc = server.account("bob@example.com");
        assertEquals("bobby|Bob|Stone|Consultant|France|e552,e557|" + UserPreferences.codifyPassword("secret1"),
                acc.get("username") + "|" + acc.get("name") + "|" + acc.get("surname") + "|" + acc.get("jobfunction")
                        + "|" + acc.get("country") + "|" + acc.get("newsletters") + "|" + acc.get("password"));
        assertEquals(acc.get("id"), prefs().getString("profileUserID", ""));
        assertEquals("bob@example.com", prefs().getString("profileEmail", ""));
    }

    @Test
    public void closingTheFormBeforeTheAccountIsMadeLeavesTheLoginForm() throws Exception {
        InitActivity a = loginForm();
        View f = createForm(a, "bob@example.com", "secret1");
        pick(f, R.id.profileJobPositionSpinnerCreate, "Consultant");
        // Submit and close both happen while the server's monitor is held, so the form is gone
        // before the reply. Waiting until UserDataService has no observers ensures the reply has
        // been handled; the account then exists on the server but no topics dialog appears.
        synchronized (server) {
            click(f, R.id.submitButtonCreate);
            click(f, R.id.dialogCloseRegister);
        }
        waitFor(() -> UserDataService.getInstance().countObservers() == 0);
        assertNotNull(server.account("bob@example.com"));
        assertFalse(showing(a, "Dialog Select Topics"));
    }

    @Test
    public void countryPicksTermsPageAndNewsletterBlock() throws Exception {
        InitActivity a = loginForm();
        a.findViewById(R.id.mainCreateButton).performClick();
        View f = view(a, "create Account");
        // Each case gives a country, text expected in the terms page, and the string resource name
        // for the specific newsletter, or null when the standard block should show instead, as for
        // Canada.
        String[][] cases = {{"United Kingdom", "in the United Kingdom", "ukLetter1"},
                {"Australia", "in Australia", "auLetter1"}, {"France", "in the European Union", "euLetter1"},
                {"Canada", "By creating an account", null}};
        for (String[] c : cases) {
            // United Kingdom is the form's starting country, so it is checked without picking.
            if (!c[0].equals("United Kingdom"))
                pick(f, R.id.countrySpinnerCreate, c[0]);
            assertTrue(c[0], page(f, R.id.webviewCreate).contains(c[1]));
            assertEquals(c[0], c[2] != null, f.findViewById(R.id.specificNewsLetter).getVisibility() == View.VISIBLE);
            assertEquals(c[0], c[2] == null, f.findViewById(R.id.standardNewsLetter).getVisibility() == View.VISIBLE);
            // getIdentifier turns the resource name from the case into an id, so the expected
            // newsletter text comes from the app's own strings.
            if (c[2] != null)
                assertEquals(string(a.getResources().getIdentifier(c[2], "string", a.getPackageName())),
                        ((TextView) f.findViewById(R.id.specificnews1)).getText().toString());
        }
    }

    @Test
    public void topicDialogInRegisterModeNeedsOneTopicThenStoresProfileAndOpensMain() throws Exception {
        // An account with no topics plus a stored profile email makes the splash open the topics
        // dialog in register mode. Updating with nothing picked alerts selectOneTopic; picking
        // positions 0 and 2 is expected to save "1,3" both on the server and in preferences before
        // main starts.
        account("ann@example.com", "");
        prefs().edit().putString("profileEmail", "ann@example.com").commit();
        InitActivity a = Robolectric.buildActivity(InitActivity.class).setup().get();
        advance(2000);
        assertTrue(showing(a, "Dialog Select Topics"));
        View d = view(a, "Dialog Select Topics");
        ListView list = (ListView) d.findViewById(R.id.profileListTopic);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(6, list.getAdapter().getCount());
        click(d, R.id.updateTopicButton);
        expectAlert(a, R.string.selectOneTopic);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 0);
        click(d, R.id.updateTopicButton);
        assertStartedMain(a);
        assertEquals("1,3", server.account("ann@example.com").get("techtopic"));
        assertEquals("1,3", prefs().getString("profileTechTopic", ""));
        assertEquals(server.account("ann@example.com").get("id"), prefs().getString("profileUserID", ""));
    }
}
