// Stand-in for Adobe's ADMS_Measurement (mobile analytics): each track call records one hit in memory and in the log.
package com.adobe.adms.measurement;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ADMS_Measurement {
    private static final String TAG = "ADMS_Measurement";
    private static ADMS_Measurement instance;

    /** Variables set since the last clearVars, by their report names (pageName, channel, eVar5, prop5, hier1, events...). */
    private final Map<String, String> vars = new LinkedHashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public static synchronized ADMS_Measurement sharedInstance() {
        if (instance == null) {
            instance = new ADMS_Measurement();
        }
        return instance;
    }

    public static ADMS_Measurement sharedInstance(Activity activity) {
        return sharedInstance();
    }

    /**
     * The hits recorded so far, oldest first. Each holds "call" (trackAppState or trackEvents)
     * and the variables set when it was sent; page views carry "pageName".
     */
    public List<Map<String, String>> hits() {
        return hits;
    }

    public void configureMeasurement(String reportSuiteIDs, String trackingServer) {
        Log.i(TAG, "configured: " + reportSuiteIDs + " on " + trackingServer);
    }

    public void startActivity(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    public void stopActivity() {
        Log.i(TAG, "stop");
    }

    public void clearVars() {
        vars.clear();
    }

    public void setEvar(int number, String value) {
        vars.put("eVar" + number, value);
    }

    public void setProp(int number, String value) {
        vars.put("prop" + number, value);
    }

    public void setHier(int number, String value) {
        vars.put("hier" + number, value);
    }

    public void setChannel(String channel) {
        vars.put("channel", channel);
    }

    public void setEvents(String events) {
        vars.put("events", events);
    }

    public void setAppState(String pageName) {
        vars.put("pageName", pageName);
    }

    public void setLinkTrackVars(String names) {
        vars.put("linkTrackVars", names);
    }

    public void setLinkTrackEvents(String events) {
        vars.put("linkTrackEvents", events);
    }

    /** Sends a page view named pageName. */
    public void trackAppState(String pageName) {
        setAppState(pageName);
        record("trackAppState");
    }

    /** Sends an event call for the given events. */
    public void trackEvents(String events) {
        setEvents(events);
        record("trackEvents");
    }

    private void record(String call) {
        Map<String, String> hit = new LinkedHashMap<String, String>();
        hit.put("call", call);
        hit.putAll(vars);
        hits.add(hit);
        Log.i(TAG, "hit " + hit);
    }
}
