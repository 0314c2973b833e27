/*
 * Pins the app's fixed rules to exact inputs and outputs: email and password checks, file size
 * parsing and formatting, date formatting, feed key to fragment index, mail templates, the profile
 * query string, password coding and stored profile lists. Most checks are static calls. The
 * Robolectric runner supplies the application Context that composeEmail reads templates through,
 * and a real Activity whose SharedPreferences back UserPreferences.
 */
package com.obmevio.techlibrary;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import com.obmevio.techlibrary.UserModel.UserInformationVO;
import com.obmevio.techlibrary.Utils.UserPreferences;
import com.obmevio.techlibrary.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void emailAndPasswordRules() {
        // Upper case, a plus tag and a multi-level domain pass; a domain with no dot fails.
        assertTrue(Utils.validateEmail("Ann.Lee+news@mail.Example.co.uk"));
        assertFalse(Utils.validateEmail("ann@example"));
        assertTrue(Utils.validatePassword("Secret12"));
        // The failing case has both a symbol and no digit; the test does not show which of the two
        // rejects it.
        assertFalse(Utils.validatePassword("secret!"));
    }

    @Test
    public void fileSizesBothWays() {
        // Units are decimal: 1,234 KB is 1234 × 1000 = 1234000 and 2.5 MB is 2.5 × 1000000 =
        // 2500000; the comma is a thousands separator.
        assertEquals(1234000, Utils.getFileSizeFromString("1,234 KB"));
        assertEquals(2500000, Utils.getFileSizeFromString("2.5 MB"));
        // An unknown unit and a missing space before the unit both give -1.
        assertEquals(-1, Utils.getFileSizeFromString("3 GB"));
        assertEquals(-1, Utils.getFileSizeFromString("850KB"));
        // Formatting reverses the parse with two decimals: 1500000 becomes 1.50 MB and 425000
        // becomes 425.00 KB.
        assertEquals("1.50 MB / 3.00 MB", Utils.getFileStringFromSize(1500000, 3000000));
        assertEquals("425.00 KB / 850.00 KB", Utils.getFileStringFromSize(425000, 850000));
    }

    @Test
    public void datesAndFeedKeyFragments() {
        // A "yyyy-MM-dd HH:mm:ss" timestamp becomes day, full month name and year; any other
        // layout gives an empty string, not an exception.
        assertEquals("05 April 2013", Utils.dateFormat("2013-04-05 14:30:00"));
        assertEquals("", Utils.dateFormat("05/04/2013"));
        assertEquals(0, Utils.getFragmentIdFromFeedkey("featured"));
        assertEquals(1, Utils.getFragmentIdFromFeedkey("myshelf"));
        assertEquals(2, Utils.getFragmentIdFromFeedkey("libraryrated"));
        assertEquals(6, Utils.getFragmentIdFromFeedkey("librarytopicnew"));
        // A key with no fragment mapping gives -1.
        assertEquals(-1, Utils.getFragmentIdFromFeedkey("searchArticles"));
    }

    @Test
    public void mailTemplatesFillEverySlot() {
        Context context = RuntimeEnvironment.getApplication();
        // The values fill the template's slots in list order; the assertions show the first two
        // joined as "name (email)" and the last two as a link and its text.
        String mail = Utils.composeEmail("mail.html", list("ann@example.com", "Ann", "http://s/1", "Cloud Basics",
                "About clouds", "http://s/2", "http://s/3"), context);
        assertTrue(mail, mail.contains("Ann (ann@example.com)") && mail.contains("href=\"http://s/1\">Cloud Basics<")
                && mail.contains("<p>About clouds</p>") && mail.contains("href=\"http://s/2\">http://s/3<"));
        String app = Utils.composeEmail("shareMail.html", list("bob@example.com", "Bob", "market://app"), context);
        assertTrue(app, app.contains("Bob (bob@example.com)") && app.contains("Get it here: market://app"));
        // "%#" marks template slots, so none may remain once every slot is filled.
        assertFalse(mail.contains("%#") || app.contains("%#"));
    }

    @Test
    public void queryStringEncodesValuesAndFlagsUpdate() {
        UserInformationVO info = new UserInformationVO();
        assertEquals("", info.getQueryString());
        info.setEmail("ann+news@example.com");
        info.setName("Ann Lee");
        info.setTechTopics("Security,Cloud Computing");
        info.setCompanySize("1-49 employees");
        info.setUpdated("0");
        // Values are percent-encoded with %20 for spaces, %2B for plus, %40 for @ and %2C for
        // commas; the key order comes from getQueryString, not from the order of the setters, and
        // updated "0" is sent as updated=1.
        assertEquals("&email=ann%2Bnews%40example.com&companysize=1-49%20employees"
                + "&techtopic=Security%2CCloud%20Computing&name=Ann%20Lee&companySize=1-49%20employees&updated=1",
                info.getQueryString());
    }

    @Test
    public void codedPasswordAndProfileFieldLists() {
        // Only codifyPassword's fixed output for one input is pinned here; other tests compare
        // against codifyPassword itself.
        assertEquals("42207514292526", UserPreferences.codifyPassword("A b@1"));
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Lists are stored in the "[a, b]" form with commas inside items written as "%#%", so
        // getProfileField must split on ", " and restore them.
        activity.getSharedPreferences(UserPreferences.USER_PREFERENCES, 0).edit()
                .putString(UserPreferences.PROFILE_FIELD_JOBFUNCTION, "[IT Manager, Sales%#% EMEA]")
                .putString(UserPreferences.PROFILE_FIELD_COUNTRY, "[France, United Kingdom]")
                .putString(UserPreferences.PROFILE_FIELD_INDUSTRY, "[Retail]")
                .putString(UserPreferences.PROFILE_FIELD_COMPANYSIZE, "[1-49 employees]")
                .putString(UserPreferences.PROFILE_FIELD_TECHTOPIC, "[All, Security]").commit();
        UserPreferences prefs = new UserPreferences(activity);
        // Job function, country, industry and company size lists gain a leading prompt item, while
        // tech topics do not.
        assertEquals(list("Select job function", "IT Manager", "Sales, EMEA"),
                prefs.getProfileField(UserPreferences.PROFILE_FIELD_JOBFUNCTION));
        assertEquals(list("Please select your Country", "France", "United Kingdom"),
                prefs.getProfileField(UserPreferences.PROFILE_FIELD_COUNTRY));
        assertEquals(list("Please select your primary industry", "Retail"),
                prefs.getProfileField(UserPreferences.PROFILE_FIELD_INDUSTRY));
        assertEquals(list("Please select your company size", "1-49 employees"),
                prefs.getProfileField(UserPreferences.PROFILE_FIELD_COMPANYSIZE));
        assertEquals(list("All", "Security"), prefs.getProfileField(UserPreferences.PROFILE_FIELD_TECHTOPIC));
        // A key that was never written gives null, not an empty list.
        assertNull(prefs.getProfileField(UserPreferences.PROFILE_LANGUAGES));
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<String>(Arrays.asList(items));
    }
}
