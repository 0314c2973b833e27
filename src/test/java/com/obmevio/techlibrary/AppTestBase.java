package com.obmevio.techlibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.UserModel.UserDataService;
import com.obmevio.techlibrary.Utils.UserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;

/**
 * Runs each test against a fresh backend stand-in on the port of the app's server setting, and
 * gives the steps a user's session needs: waiting for answers, reading shown alerts, signing in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        server.start(BackendServer.appPort());
        ADMS_Measurement.sharedInstance().hits().clear();
    }

    @After
    public void stopServer() {
        FeedDataService.getInstance().deleteObservers();
        UserDataService.getInstance().deleteObservers();
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences(UserPreferences.USER_PREFERENCES, 0);
    }

    /** Runs the main looper's due work until the condition holds, background work included. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                fail("condition not reached in time");
            Thread.sleep(10);
        }
    }

    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Fragment fragment(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static boolean showing(FragmentActivity activity, String tag) {
        Fragment f = fragment(activity, tag);
        return f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing();
    }

    /** The message of the alert shown under the tag "Dialog", or null when none shows. */
    protected static String alert(FragmentActivity activity) {
        if (!showing(activity, "Dialog"))
            return null;
        View v = fragment(activity, "Dialog").getView();
        return ((TextView) v.findViewById(R.id.textCustomDialog)).getText().toString();
    }

    /** Waits for the alert to show the given message, then closes it. */
    protected static void expectAlert(final FragmentActivity activity, final int message) throws Exception {
        final String text = activity.getString(message);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(alert(activity));
            }
        });
        ((DialogFragment) fragment(activity, "Dialog")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String string(int id) {
        return context().getString(id);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Every text shown under the view, for checks on what a screen displays. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), sb);
    }

    /** The back key, pressed and let go. */
    protected static void back(FragmentActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        advance(10);
    }

    /** Taps the list's row at the position. */
    protected static void openRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        advance(10);
    }

    /** Where the app keeps the article's downloaded PDF. */
    protected static File pdf(String id) {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(Environment.getExternalStorageDirectory(), "TechLibraryDownloads") : context().getFilesDir();
        return new File(dir, "wp-" + id + ".pdf");
    }

    /** Puts the article's PDF where an earlier download left it. */
    protected static File downloaded(String id) throws Exception {
        pdf(id).getParentFile().mkdirs();
        try (InputStream in = new URL(string(R.string.server_url) + "download?asset_id=" + id).openStream()) {
            Files.copy(in, pdf(id).toPath());
        }
        return pdf(id);
    }

    /** Asks the backend directly, as another client of the server would. */
    protected static JsonObject get(String path) throws Exception {
        InputStream in = new URL(string(R.string.server_url) + path).openStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Creates an account on the server and stores it as the app's signed-in user. */
    protected String signIn(String email, String password, String topics) throws Exception {
        JsonObject reg = get("user?mode=register&email=" + enc(email) + "&password="
                + UserPreferences.codifyPassword(password) + "&name=Ann&surname=Lee&country=France"
                + "&companyname=Acme&jobfunction=IT&industry=Software&companysize=" + enc("1-50")
                + "&techtopic=" + enc(topics));
        String id = reg.get("id").getAsString();
        prefs().edit().putString("profileEmail", email).putString("profileUserID", id)
                .putString("profileUserNameReadable", "Ann").putString("profileTechTopic", topics)
                .putString("profileCountry", "France").commit();
        return id;
    }

    /** Opens the main screen for a signed-in user, as InitActivity hands over to it. */
    protected MainActivity startMain() throws Exception {
        signIn("ann@example.com", "secret1", "2,1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
