// Stand-in for comScore's analytics class: the app reports entering and leaving the foreground; nothing is sent.
package com.comscore.analytics;

public class comScore {

    public static void onEnterForeground() {
    }

    public static void onExitForeground() {
    }
}
