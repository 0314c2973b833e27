// Stand-in for comScore's analytics class: keeps whether the app is in the foreground.
package com.comscore.analytics;

public class comScore {
    private static boolean foreground;

    public static void onEnterForeground() {
        foreground = true;
    }

    public static void onExitForeground() {
        foreground = false;
    }

    public static boolean isForeground() {
        return foreground;
    }
}
