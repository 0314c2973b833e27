/*
 * Sends analytics hits for app screens and article actions through the shared ADMS_Measurement
 * instance. configureAppMeasurement must run first because it is the only call here that hands the
 * library an activity. startActivity and stopActivity bracket an activity's lifetime. Each track
 * method fetches the shared instance, clears its variables, sets the same base slots (3, 5 and 9)
 * plus section and page-type values, and sends one hit. Screen methods end with trackAppState (a
 * page view), while most action methods set the app state, limit the sent variables with
 * setLinkTrackVars and end with trackEvents. The static userId is the only state shared between
 * calls.
 */
package com.obmevio.techlibrary.Utils;

import android.app.Activity;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.obmevio.techlibrary.AppModel.VO.ArticleVO;

/**
 * Helper class to track actions with the adobe analytic package
 *
 */
public class TrackingHelper {

    /**
     * Section, subsection and page-type names that callers pass as sectionName, sub_section and
     * page_Type. They end up joined into the channel, slot 11, the hierarchy and the app-state
     * string.
     */
    static public String TR_SECTION_LOGIN_PAGE = "loginpage";
    static public String TR_SUBSECTION_CREATE_ACCOUNT = "createpccount";
    static public String TR_SUBSECTION_WHY_JOIN = "whyJoin";
    static public String TR_SUBSECTION_LOST_PASSWORD = "lostpassword";
    static public String TR_SUBSECTION_TOPICS = "selecttopic";
    static public String TR_SUBSECTION_PROFILE = "updateprofile";
    static public String TR_SUBSECTION_CHANGEPASS = "changepassword";
    static public String TR_SUBSECTION_LANGUAGE = "selectlanguages";
    static public String TR_SUBSECTION_RATEAPP = "rateapp";
    static public String TR_SUBSECTION_SHAREAPP = "shareapp";
    static public String TR_SUBSECTION_FEEDBACK = "feedbackapp";
    static public String TR_SUBSECTION_ABOUT = "aboutapp";
    static public String TR_SECTION_SETTINGS = "settings";
    static public String TR_SECTION_FEATURE = "feature";
    static public String TR_SECTION_ERROR = "error";

    /**
     * Section used for the shelf screen. Like the others it is a plain string, so any caller text
     * is accepted in its place.
     */
    static public String TR_SECTION_MYSHELF = "myshelf";

    /**
     * The library section and its subsections. TR_SECTION_LIBRARY_TOPICS holds the same text as
     * TR_SUBSECTION_TOPICS, so both produce identical tracked values.
     */
    static public String TR_SECTION_LIBRARY = "library";
    static public String TR_SECTION_LIBRARY_TOPICS = "selecttopic";
    static public String TR_SECTION_LIBRARY_NEW = "new";
    static public String TR_SECTION_LIBRARY_TOPRATED = "toprated";

    /**
     * Section name that trackSearch hardcodes together with TR_PAGETYPE_SEARCHWINDOW.
     */
    static public String TR_SECTION_SEARCH = "search";

    static public String TR_SECTION_RELATED = "related";

    /**
     * Page types recorded in eVar/prop 10 and used as the last segment of the hierarchy string.
     * trackError hardcodes TR_PAGETYPE_ERRORDIALOG and trackSearch hardcodes
     * TR_PAGETYPE_SEARCHWINDOW.
     */
    static public String TR_PAGETYPE_ERRORDIALOG = "errordialog";
    static public String TR_PAGETYPE_MAINWINDOW = "mainwindow";
    static public String TR_PAGETYPE_MAINLIST = "mainlist";
    static public String TR_PAGETYPE_DETAILVIEW = "detailview";
    static public String TR_PAGETYPE_SEARCHWINDOW = "searchwindow";
    static public String TR_PAGETYPE_SETTINGDETAIL = "settingdetail";

    /**
     * Sharing channels are numeric strings rather than words. trackSharing records its
     * socialSharing argument in eVar40 unchanged.
     */
    static public String TR_SHARING_MAIL = "10";
    static public String TR_SHARING_FACEBOOK = "2";
    static public String TR_SHARING_TWITTER = "8";
    static public String TR_SHARING_LINKEDIN = "4";


    /**
     * User id shared across all calls. It starts empty and only trackLogin assigns it.
     * trackMainSection and the article methods read it into eVar/prop 69, so before any login they
     * send an empty string there.
     */
    private static String userId = "";

    /**
     * Configures the measurement library with the report suites and the tracking server.
     *
     * @param activity the calling activity
     */
    public static void configureAppMeasurement(Activity activity) {
        // Only this method passes an activity to sharedInstance; every other method uses the
        // no-argument form. It therefore has to run before any start, stop or track call.
        ADMS_Measurement.sharedInstance(activity).configureMeasurement("YOUR_REPORT_SUITE_IDS", "analytics.example");
    }


    /**
     * Forwards the activity to the shared instance. Pair each call with stopActivity, matching the
     * activity's own lifecycle.
     */
    public static void startActivity(Activity activity) {

        ADMS_Measurement adms_appMeasurement = ADMS_Measurement.sharedInstance();
        adms_appMeasurement.startActivity(activity);
    }

    /**
     * Counterpart of startActivity. It takes no argument and acts on the shared instance.
     */
    public static void stopActivity() {

        ADMS_Measurement adms_appMeasurement = ADMS_Measurement.sharedInstance();
        adms_appMeasurement.stopActivity();
    }

    // #1. Page View
    public static void trackMainSection(String sectionName, String sub_section, String page_Type) {
        // A null section or subsection becomes "" so the equals checks and string joins below
        // never throw. page_Type gets no such treatment.
        if (sectionName == null)
            sectionName = "";

        if (sub_section == null)
            sub_section = "";

        // The instance is global, so clearVars must come first. Otherwise values set by a previous
        // track call, such as article slots or events, would ride along with this page view.
        ADMS_Measurement aMeasurement = ADMS_Measurement.sharedInstance();
        aMeasurement.clearVars();
        aMeasurement.setEvar(5, "exampleapp-android");
        aMeasurement.setProp(5, "exampleapp-android");
        aMeasurement.setEvar(3, "native-app");
        aMeasurement.setProp(3, "native-app");
        // Base variables set identically at the start of every track method in this class: the app
        // name in slot 5, "native-app" in slot 3 and a fixed string in prop 9.
        aMeasurement.setProp(9, "D=User-Agent");
        aMeasurement.setChannel(sectionName);
        aMeasurement.setEvar(10, page_Type);
        aMeasurement.setProp(10, page_Type);
        // Slot 11 joins section and page type with a colon, e.g. "library" and "mainlist" give
        // "library:mainlist".
        aMeasurement.setEvar(11, sectionName + ":" + page_Type);
        aMeasurement.setProp(11, sectionName + ":" + page_Type);
        aMeasurement.setEvar(15, "Authenticated");
        // Reads the static userId last stored by trackLogin, so the value depends on the order of
        // calls across the app.
        aMeasurement.setEvar(69, userId);
        aMeasurement.setProp(69, userId);
        String tempSection;

        // Builds the pipe-separated hierarchy. Colons inside the subsection become pipes, so
        // "new:toprated" with section "library" and page type "mainlist" gives
        // "library|new|toprated|mainlist". An empty subsection gives just "library|mainlist".
        if (!sub_section.equals("")) {
            tempSection = sectionName + "|" + sub_section.replace(":", "|") + "|" + page_Type;
        } else {
            tempSection = sectionName + "|" + page_Type;
        }

        // The same hierarchy string goes to hierarchy 1 and eVar6.
        aMeasurement.setHier(1, tempSection);
        aMeasurement.setEvar(6, tempSection);

        // trackAppState sends the hit as a page view. The name uses colons and omits the page
        // type, e.g. "zdgl:settings:updateprofile", or "zdgl:settings" when there is no
        // subsection.
        if (!sub_section.equals(""))
            aMeasurement.trackAppState("zdgl:" + sectionName + ":" + sub_section);
        else
            aMeasurement.trackAppState("zdgl:" + sectionName);

    }

    /**
     * Same page view as trackMainSection, but it sets neither eVar15 nor eVar/prop 69. The login
     * screen therefore carries no user id or authentication marker.
     */
    public static void trackLoginScreen(String sectionName, String sub_section, String page_Type) {

        if (sectionName == null)
            sectionName = "";

        if (sub_section == null)
            sub_section = "";

        ADMS_Measurement aMeasurement = ADMS_Measurement.sharedInstance();
        aMeasurement.clearVars();
        aMeasurement.setEvar(5, "exampleapp-android");
        aMeasurement.setProp(5, "exampleapp-android");
        aMeasurement.setEvar(3, "native-app");
        aMeasurement.setProp(3, "native-app");
        aMeasurement.setProp(9, "D=User-Agent");
        aMeasurement.setChannel(sectionName);
        aMeasurement.setEvar(10, page_Type);
        aMeasurement.setProp(10, page_Type);
        aMeasurement.setEvar(11, sectionName + ":" + page_Type);
        aMeasurement.setProp(11, sectionName + ":" + page_Type);

        String tempSection;
        if (!sub_section.equals("")) {
            tempSection = sectionName + "|" + sub_section.replace(":", "|") + "|" + page_Type;
        } else {
            tempSection = sectionName + "|" + page_Type;
        }

        aMeasurement.setHier(1, tempSection);
        aMeasurement.setEvar(6, tempSection);
        if (!sub_section.equals(""))
            aMeasurement.trackAppState("zdgl:" + sectionName + ":" + sub_section);
        else
            aMeasurement.trackAppState("zdgl:" + sectionName);

    }

    //#2 Opening Detailview
    public static void trackOpenDetailView(String sectionName, String sub_section, String page_Type, ArticleVO article) {
        // Page view for opening an article: the trackMainSection slots plus the article's title,
        // id, asset type, topics and client. article is dereferenced without a check, so it must
        // be non-null.
        if (sectionName == null)
            sectionName = "";

        if (sub_section == null)
            sub_section = "";

        ADMS_Measurement aMeasurement = ADMS_Measurement.sharedInstance();
        aMeasurement.clearVars();
        aMeasurement.setEvar(5, "exampleapp-android");
        aMeasurement.setProp(5, "exampleapp-android");
        aMeasurement.setEvar(3, "native-app");
        aMeasurement.setProp(3, "native-app");
        aMeasurement.setProp(9, "D=User-Agent");

        aMeasurement.setChannel(sectionName);
        aMeasurement.setEvar(10, page_Type);
        aMeasurement.setProp(10, page_Type);
        aMeasurement.setEvar(11, sectionName + ":" + page_Type);
        aMeasurement.setProp(11, sectionName + ":" + page_Type);
        aMeasurement.setEvar(15, "Authenticated");
        aMeasurement.setEvar(69, userId);
        aMeasurement.setProp(69, userId);

        String tempSection;
        if (!sub_section.equals("")) {
            tempSection = sectionName + "|" + sub_section.replace(":", "|") + "|" + page_Type;
        } else {
            tempSection = sectionName + "|" + page_Type;
        }

        aMeasurement.setHier(1, tempSection);
        aMeasurement.setEvar(6, tempSection);
        aMeasurement.setEvar(20, article.getTitle());
        aMeasurement.setProp(20, article.getTitle());
        // The article id is prefixed the same way as the app-state names, e.g. id 123 is sent as
        // "zdgl:123" in eVar/prop 30.
        aMeasurement.setEvar(30, "zdgl:" + article.getArticleID());
        aMeasurement.setProp(30, "zdgl:" + article.getArticleID());

        aMeasurement.setProp(22, article.getAssetType());
        aMeasurement.setEvar(22, article.getAssetType());
        aMeasurement.setEvar(23, article.getTechTopics());
        aMeasurement.setProp(23, article.getTechTopics());
        aMeasurement.setEvar(66, article.getClient());
        aMeasurement.setProp(66, article.getClient());

        // The event is attached to the page view by setEvents instead of being sent as a separate
        // trackEvents hit.
        aMeasurement.setEvents("event33");


        // The app-state name gets a ":detailView" suffix, e.g. "zdgl:library:new:detailView". The
        // download, read, rating and sharing methods reuse this exact string via setAppState, so
        // their events line up with this view.
        if (!sub_section.equals(""))
            aMeasurement.trackAppState("zdgl:" + sectionName + ":" + sub_section + ":detailView");
        else
            aMeasurement.trackAppState("zdgl:" + sectionName + ":detailView");

    }


    // #3. Download
    public static void trackDownload(String sectionName, String sub_section, String page_Type, ArticleVO article) {
        // Download event for an article. It mirrors trackOpenDetailView's variables, but it sends
        // them as an event hit rather than a page view.
        if (sectionName == null)
            sectionName = "";

        if (sub_section == null)
            sub_section = "";

        ADMS_Measurement aMeasurement = ADMS_Measurement.sharedInstance();
        aMeasurement.clearVars();
        aMeasurement.setEvar(5, "exampleapp-android");
        aMeasurement.setProp(5, "exampleapp-android");
        aMeasurement.setEvar(3, "native-app");
        aMeasurement.setProp(3, "native-app");
        aMeasurement.setProp(9, "D=User-Agent");

        // setAppState only stores the name, while trackEvents at the end sends the hit. The
        // detail-view name is therefore attached to the event without counting a new page view.
        if (!sub_section.equals(""))
            aMeasurement.setAppState("zdgl:" + sectionName + ":" + sub_section + ":detailView");
        else
            aMeasurement.setAppState("zdgl:" + sectionName + ":detailView");

        aMeasurement.setChannel(sectionName);
        aMeasurement.setEvar(10, page_Type);
        aMeasurement.setProp(10, page_Type);
        aMeasurement.setEvar(11, sectionName + ":" + page_Type);
        aMeasurement.setProp(11, sectionName + ":" + page_Type);
        aMeasurement.setEvar(15, "Authenticated");
        aMeasurement.setEvar(69, userId);
        aMeasurement.setProp(69, userId);
        String tempSection;
        if (!sub_section.equals("")) {
            tempSection = sectionName + "|" + sub_section.replace(":", "|") + "|" + page_Type;
        } else {
            tempSection = sectionName + "|" + page_Type;
        }

        aMeasurement.setHier(1, tempSection);
        aMeasurement.setEvar(6, tempSection);
        aMeasurement.setEvar(20, article.getTitle());
        aMeasurement.setProp(20, article.getTitle());
        aMeasurement.setEvar(30, "zdgl:" + article.getArticleID());
        aMeasurement.setProp(30, "zdgl:" + article.getArticleID());

        aMeasurement.setProp(22, article.getAssetType());
        aMeasurement.setEvar(22, article.getAssetType());
        aMeasurement.setEvar(23, article.getTechTopics());
        aMeasurement.setProp(23, article.getTechTopics());
        aMeasurement.setEvar(66, article.getClient());
        aMeasurement.setProp(66, article.getClient());

        // Link-track vars limit which of the variables set above go out with the event hit. Slots
        // such as eVar6, 11, 15 and 69 are set but are not in this list.
        aMeasurement.setLinkTrackVars("channel,eVar10,eVar20,eVar22,eVar23,eVar30,eVar66");
        aMeasurement.setLinkTrackEvents("event31");

        // trackEvents sends the hit, so it must come after every setter in this method.
        aMeasurement.trackEvents("event31");
    }

    // #4. Reading
    public static void trackRead(String sectionName, String sub_section, String page_Type, ArticleVO article) {
        // Reading event for an article, built the same way as trackDownload. Only the event name
        // differs.
        if (sectionName == null)
            sectionName = "";

        if (sub_section == null)
            sub_section = "";

        ADMS_Measurement aMeasurement = ADMS_Measurement.sharedInstance();
        aMeasurement.clearVars();
        aMeasurement.setEvar(5, "exampleapp-android");
        aMeasurement.setProp(5, "exampleapp-android");
        aMeasurement.setEvar(3, "native-app");
        aMeasurement.setProp(3, "native-app");
        aMeasurement.setProp(9, "D=User-Agent");

        if (!sub_section.equals(""))
            aMeasurement.setAppState("zdgl:" + sectionName + ":" + sub_section + ":detailView");
        else
            aMeasurement.setAppState("zdgl:" + sectionName + ":detailView");

        aMeasurement.setChannel(sectionName);
        aMeasurement.setEvar(10, page_Type);
        aMeasurement.setProp(10, page_Type);
        aMeasurement.setEvar(11, sectionName + ":" + page_Type);
        aMeasurement.setProp(11, sectionName + ":" + page_Type);
        aMeasurement.setEvar(15, "Authenticated");
        aMeasurement.setEvar(69, userId);
        aMeasurement.setProp(69, userId);

        String tempSection;
        if (!sub_section.equals("")) {
            tempSection = sectionName + "|" + sub_section.replace(":", "|") + "|" + page_Type;
        } else {
            tempSection = sectionName + "|" + page_Type;
        }

        aMeasurement.setHier(1, tempSection);
        aMeasurement.setEvar(6, tempSection);
        aMeasurement.setEvar(20, article.getTitle());
        aMeasurement.setProp(20, article.getTitle());
        aMeasurement.setEvar(30, "zdgl:" + article.getArticleID());
        aMeasurement.setProp(30, "zdgl:" + article.getArticleID());
        aMeasurement.setProp(22, article.getAssetType());
        aMeasurement.setEvar(22, article.getAssetType());
        aMeasurement.setEvar(23, article.getTechTopics());
        aMeasurement.setProp(23, article.getTechTopics());
        aMeasurement.setEvar(66, article.getClient());
        aMeasurement.setProp(66, article.getClient());

        aMeasurement.setLinkTrackVars("channel,eVar10,eVar20,eVar22,eVar23,eVar30,eVar66");
        // The event listed here must match the one passed to trackEvents below.
        aMeasurement.setLinkTrackEvents("event67");


        aMeasurement.trackEvents("event67");

    }

    // #5. Rating Article
    public static void trackRatingArticle(String sectionName, String sub_section, String page_Type, ArticleVO article, int rating) {
        // Rating event for an article. The rating is appended to the event string as a numeric
        // value.
        if (sectionName == null)
            sectionName = "";

        if (sub_section == null)
            sub_section = "";

        ADMS_Measurement aMeasurement = ADMS_Measurement.sharedInstance();
        aMeasurement.clearVars();
        aMeasurement.setEvar(5, "exampleapp-android");
        aMeasurement.setProp(5, "exampleapp-android");
        aMeasurement.setEvar(3, "native-app");
        aMeasurement.setProp(3, "native-app");
        aMeasurement.setProp(9, "D=User-Agent");

        if (!sub_section.equals(""))
            aMeasurement.setAppState("zdgl:" + sectionName + ":" + sub_section + ":detailView");
        else
            aMeasurement.setAppState("zdgl:" + sectionName + ":detailView");

        aMeasurement.setChannel(sectionName);
        aMeasurement.setEvar(10, page_Type);
        aMeasurement.setProp(10, page_Type);
        aMeasurement.setEvar(11, sectionName + ":" + page_Type);
        aMeasurement.setProp(11, sectionName + ":" + page_Type);
        aMeasurement.setEvar(15, "Authenticated");
        aMeasurement.setEvar(69, userId);
        aMeasurement.setProp(69, userId);

        String tempSection;
        if (!sub_section.equals("")) {
            tempSection = sectionName + "|" + sub_section.replace(":", "|") + "|" + page_Type;
        } else {
            tempSection = sectionName + "|" + page_Type;
        }

        aMeasurement.setHier(1, tempSection);
        aMeasurement.setEvar(6, tempSection);
        aMeasurement.setEvar(20, article.getTitle());
        aMeasurement.setProp(20, article.getTitle());
        aMeasurement.setEvar(30, "zdgl:" + article.getArticleID());
        aMeasurement.setProp(30, "zdgl:" + article.getArticleID());

        aMeasurement.setProp(22, article.getAssetType());
        aMeasurement.setEvar(22, article.getAssetType());
        aMeasurement.setEvar(23, article.getTechTopics());
        aMeasurement.setProp(23, article.getTechTopics());
        aMeasurement.setEvar(66, article.getClient());
        aMeasurement.setProp(66, article.getClient());

        aMeasurement.setLinkTrackVars("channel,eVar10,eVar20,eVar22,eVar23,eVar30,eVar66");
        // The rating becomes an event value: a rating of 4 produces "event78,event79=4", the same
        // string in both the link-track events and the sent events. Any int is accepted, including
        // zero or negatives.
        aMeasurement.setLinkTrackEvents("event78,event79=" + rating);

        aMeasurement.trackEvents("event78,event79=" + rating);

    }


    // #6. sharing
    public static void trackSharing(String sectionName, String sub_section, String page_Type, ArticleVO article, String socialSharing) {
        // Sharing event for an article. socialSharing is sent unchanged in eVar40.
        if (sectionName == null)
            sectionName = "";

        if (sub_section == null)
            sub_section = "";

        ADMS_Measurement aMeasurement = ADMS_Measurement.sharedInstance();
        aMeasurement.clearVars();
        aMeasurement.setEvar(5, "exampleapp-android");
        aMeasurement.setProp(5, "exampleapp-android");
        aMeasurement.setEvar(3, "native-app");
        aMeasurement.setProp(3, "native-app");
        aMeasurement.setProp(9, "D=User-Agent");

        if (!sub_section.equals(""))
            aMeasurement.setAppState("zdgl:" + sectionName + ":" + sub_section + ":detailView");
        else
            aMeasurement.setAppState("zdgl:" + sectionName + ":detailView");

        aMeasurement.setChannel(sectionName);
        aMeasurement.setEvar(10, page_Type);
        aMeasurement.setProp(10, page_Type);
        aMeasurement.setEvar(11, sectionName + ":" + page_Type);
        aMeasurement.setProp(11, sectionName + ":" + page_Type);
        aMeasurement.setEvar(15, "Authenticated");
        aMeasurement.setEvar(69, userId);
        aMeasurement.setProp(69, userId);

        String tempSection;
        if (!sub_section.equals("")) {
            tempSection = sectionName + "|" + sub_section.replace(":", "|") + "|" + page_Type;
        } else {
            tempSection = sectionName + "|" + page_Type;
        }

        aMeasurement.setHier(1, tempSection);
        aMeasurement.setEvar(6, tempSection);
        aMeasurement.setEvar(20, article.getTitle());
        aMeasurement.setProp(20, article.getTitle());
        aMeasurement.setEvar(30, "zdgl:" + article.getArticleID());
        aMeasurement.setProp(30, "zdgl:" + article.getArticleID());
        aMeasurement.setProp(22, article.getAssetType());
        aMeasurement.setEvar(22, article.getAssetType());
        aMeasurement.setEvar(23, article.getTechTopics());
        aMeasurement.setProp(23, article.getTechTopics());
        aMeasurement.setEvar(66, article.getClient());
        aMeasurement.setProp(66, article.getClient());

        // Only this method sets eVar40, and eVar40 is added to this method's link-track list so it
        // is actually sent.
        aMeasurement.setEvar(40, socialSharing);

        aMeasurement.setLinkTrackVars("channel,eVar10,eVar20,eVar22,eVar23,eVar30,eVar40,eVar66");
        aMeasurement.setLinkTrackEvents("event10");

        aMeasurement.trackEvents("event10");


    }


    /**
     * Login event. It stores userID in the static field before building the hit, so every later
     * call that reads userId carries this value.
     */
    public static void trackLogin(String sectionName, String sub_section, String page_Type, String demography, String userID) {
        if (sectionName == null)
            sectionName = "";

        if (sub_section == null)
            sub_section = "";

        // Overwrites the shared id. A null userID is stored as null and sent that way by later
        // calls.
        userId = userID;

        ADMS_Measurement aMeasurement = ADMS_Measurement.sharedInstance();
        aMeasurement.clearVars();
        aMeasurement.setEvar(5, "exampleapp-android");
        aMeasurement.setProp(5, "exampleapp-android");
        aMeasurement.setEvar(3, "native-app");
        aMeasurement.setProp(3, "native-app");
        aMeasurement.setProp(9, "D=User-Agent");
        aMeasurement.setChannel(sectionName);
        aMeasurement.setEvar(10, page_Type);
        aMeasurement.setProp(10, page_Type);
        aMeasurement.setEvar(11, sectionName + ":" + page_Type);
        aMeasurement.setProp(11, sectionName + ":" + page_Type);
        aMeasurement.setEvar(15, "Authenticated");

        String tempSection;
        if (!sub_section.equals("")) {
            tempSection = sectionName + "|" + sub_section.replace(":", "|") + "|" + page_Type;
        } else {
            tempSection = sectionName + "|" + page_Type;
        }

        aMeasurement.setHier(1, tempSection);
        aMeasurement.setEvar(6, tempSection);
        // The demography value goes only to eVar16, with no matching prop.
        aMeasurement.setEvar(16, demography);

        aMeasurement.setEvar(69, userID);
        aMeasurement.setProp(69, userID);

        // This method ends with trackEvents, sending the hit without a page view and without
        // calling setAppState first.
        aMeasurement.setLinkTrackVars("channel,eVar10,eVar20,eVar22,eVar23,eVar66,eVar16,eVar69");
        aMeasurement.trackEvents("event28");

    }


    /**
     * Page view for opening the registration form. It adds an event through setEvents and sets no
     * user id.
     */
    public static void trackRegisterFormOpen(String sectionName, String sub_section, String page_Type) {
        if (sectionName == null)
            sectionName = "";

        if (sub_section == null)
            sub_section = "";

        ADMS_Measurement aMeasurement = ADMS_Measurement.sharedInstance();
        aMeasurement.clearVars();
        aMeasurement.setEvar(5, "exampleapp-android");
        aMeasurement.setProp(5, "exampleapp-android");
        aMeasurement.setEvar(3, "native-app");
        aMeasurement.setProp(3, "native-app");
        aMeasurement.setProp(9, "D=User-Agent");

        aMeasurement.setChannel(sectionName);
        aMeasurement.setEvar(10, page_Type);
        aMeasurement.setProp(10, page_Type);
        aMeasurement.setEvar(11, sectionName + ":" + page_Type);
        aMeasurement.setProp(11, sectionName + ":" + page_Type);
        aMeasurement.setEvar(15, "Authenticated");

        String tempSection;
        if (!sub_section.equals("")) {
            tempSection = sectionName + "|" + sub_section.replace(":", "|") + "|" + page_Type;
        } else {
            tempSection = sectionName + "|" + page_Type;
        }

        aMeasurement.setHier(1, tempSection);
        aMeasurement.setEvar(6, tempSection);
        aMeasurement.setEvents("event8");

        // Sent as a page view, with the event set above riding on it.
        if (!sub_section.equals(""))
            aMeasurement.trackAppState("zdgl:" + sectionName + ":" + sub_section);
        else
            aMeasurement.trackAppState("zdgl:" + sectionName);

    }


    /**
     * Same structure as trackRegisterFormOpen. Only the event attached through setEvents differs.
     */
    public static void trackCreatedAccount(String sectionName, String sub_section, String page_Type) {
        if (sectionName == null)
            sectionName = "";

        if (sub_section == null)
            sub_section = "";

        ADMS_Measurement aMeasurement = ADMS_Measurement.sharedInstance();
        aMeasurement.clearVars();
        aMeasurement.setEvar(5, "exampleapp-android");
        aMeasurement.setProp(5, "exampleapp-android");
        aMeasurement.setEvar(3, "native-app");
        aMeasurement.setProp(3, "native-app");
        aMeasurement.setProp(9, "D=User-Agent");
        aMeasurement.setChannel(sectionName);
        aMeasurement.setEvar(10, page_Type);
        aMeasurement.setProp(10, page_Type);
        aMeasurement.setEvar(11, sectionName + ":" + page_Type);
        aMeasurement.setProp(11, sectionName + ":" + page_Type);
        aMeasurement.setEvar(15, "Authenticated");

        String tempSection;
        if (!sub_section.equals("")) {
            tempSection = sectionName + "|" + sub_section.replace(":", "|") + "|" + page_Type;
        } else {
            tempSection = sectionName + "|" + page_Type;
        }
        aMeasurement.setHier(1, tempSection);
        aMeasurement.setEvar(6, tempSection);

        aMeasurement.setEvents("event5");

        if (!sub_section.equals(""))
            aMeasurement.trackAppState("zdgl:" + sectionName + ":" + sub_section);
        else
            aMeasurement.trackAppState("zdgl:" + sectionName);
    }


    /**
     * Same structure as trackCreatedAccount, attaching a different event to the page view.
     */
    public static void trackConfirmedAccount(String sectionName, String sub_section, String page_Type) {

        if (sectionName == null)
            sectionName = "";

        if (sub_section == null)
            sub_section = "";

        ADMS_Measurement aMeasurement = ADMS_Measurement.sharedInstance();
        aMeasurement.clearVars();
        aMeasurement.setEvar(5, "exampleapp-android");
        aMeasurement.setProp(5, "exampleapp-android");
        aMeasurement.setEvar(3, "native-app");
        aMeasurement.setProp(3, "native-app");
        aMeasurement.setProp(9, "D=User-Agent");
        aMeasurement.setChannel(sectionName);
        aMeasurement.setEvar(10, page_Type);
        aMeasurement.setProp(10, page_Type);
        aMeasurement.setEvar(11, sectionName + ":" + page_Type);
        aMeasurement.setProp(11, sectionName + ":" + page_Type);
        aMeasurement.setEvar(15, "Authenticated");

        String tempSection;
        if (!sub_section.equals("")) {
            tempSection = sectionName + "|" + sub_section.replace(":", "|") + "|" + page_Type;
        } else {
            tempSection = sectionName + "|" + page_Type;
        }
        aMeasurement.setHier(1, tempSection);
        aMeasurement.setEvar(6, tempSection);

        aMeasurement.setEvents("event7");

        if (!sub_section.equals(""))
            aMeasurement.trackAppState("zdgl:" + sectionName + ":" + sub_section);
        else
            aMeasurement.trackAppState("zdgl:" + sectionName);
    }


    /**
     * Search event. Section and page type are fixed to TR_SECTION_SEARCH and
     * TR_PAGETYPE_SEARCHWINDOW, so it takes no section arguments and needs no null handling for
     * them.
     */
    public static void trackSearch(String searchTerms, String searchDimension) {

        ADMS_Measurement aMeasurement = ADMS_Measurement.sharedInstance();
        aMeasurement.clearVars();
        aMeasurement.setEvar(5, "exampleapp-android");
        aMeasurement.setProp(5, "exampleapp-android");
        aMeasurement.setEvar(3, "native-app");
        aMeasurement.setProp(3, "native-app");
        aMeasurement.setProp(9, "D=User-Agent");

        // App-state name built from the constants, giving "zdgl:search:searchwindow".
        aMeasurement.setAppState("zdgl:" + TrackingHelper.TR_SECTION_SEARCH + ":" + TrackingHelper.TR_PAGETYPE_SEARCHWINDOW);

        aMeasurement.setChannel(TrackingHelper.TR_SECTION_SEARCH);
        aMeasurement.setEvar(10, TrackingHelper.TR_PAGETYPE_SEARCHWINDOW);
        aMeasurement.setProp(10, TrackingHelper.TR_PAGETYPE_SEARCHWINDOW);
        aMeasurement.setEvar(11, TrackingHelper.TR_SECTION_SEARCH + ":" + TrackingHelper.TR_PAGETYPE_SEARCHWINDOW);
        aMeasurement.setProp(11, TrackingHelper.TR_SECTION_SEARCH+ ":" + TrackingHelper.TR_PAGETYPE_SEARCHWINDOW);
        aMeasurement.setEvar(15, "Authenticated");


        String tempSection;
        // There is no subsection, so the hierarchy is always "search|searchwindow".
        tempSection = TrackingHelper.TR_SECTION_SEARCH + "|" + TrackingHelper.TR_PAGETYPE_SEARCHWINDOW;
        aMeasurement.setHier(1, tempSection);
        aMeasurement.setEvar(6, tempSection);

        // setEvents stores an event on the instance, but trackEvents below is passed a different
        // event name.
        aMeasurement.setEvents("event7");

        // Search terms and the search dimension go to slots 41 and 42. Those are the only two
        // variables in the link-track list, so they are all that is sent with the event.
        aMeasurement.setEvar(41, searchTerms);
        aMeasurement.setProp(41, searchTerms);
        aMeasurement.setEvar(42, searchDimension);
        aMeasurement.setProp(42, searchDimension);

        aMeasurement.setLinkTrackVars("eVar41,eVar42");
        aMeasurement.trackEvents("event48");
    }


    /**
     * Error event. Section and page type are fixed to the error constants, and the message is
     * recorded in slot 70.
     */
    public static void trackError(String errorMessage) {

        ADMS_Measurement aMeasurement = ADMS_Measurement.sharedInstance();
        aMeasurement.clearVars();
        aMeasurement.setEvar(5, "exampleapp-android");
        aMeasurement.setProp(5, "exampleapp-android");
        aMeasurement.setEvar(3, "native-app");
        aMeasurement.setProp(3, "native-app");
        aMeasurement.setProp(9, "D=User-Agent");
        // The app state is "zdgl:error:errordialog", built from the constants.
        aMeasurement.setAppState("zdgl:" + TrackingHelper.TR_SECTION_ERROR + ":" + TrackingHelper.TR_PAGETYPE_ERRORDIALOG);
        aMeasurement.setChannel(TrackingHelper.TR_SECTION_ERROR);

        aMeasurement.setEvar(10, TrackingHelper.TR_PAGETYPE_ERRORDIALOG);
        aMeasurement.setProp(10, TrackingHelper.TR_PAGETYPE_ERRORDIALOG);
        aMeasurement.setEvar(11, TrackingHelper.TR_SECTION_ERROR + ":" + TrackingHelper.TR_PAGETYPE_ERRORDIALOG);
        aMeasurement.setProp(11, TrackingHelper.TR_SECTION_ERROR+ ":" + TrackingHelper.TR_PAGETYPE_ERRORDIALOG);
        aMeasurement.setEvar(15, "Authenticated");
        // The error message is stored unchanged. eVar70 is the only variable listed for the event
        // hit below.
        aMeasurement.setEvar(70, errorMessage);
        aMeasurement.setProp(70, errorMessage);

        aMeasurement.setLinkTrackVars("eVar70");
        aMeasurement.setLinkTrackEvents("event20");
        aMeasurement.trackEvents("event20");
    }

}
