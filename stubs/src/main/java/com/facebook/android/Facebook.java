// Stand-in for the Facebook Android SDK's Facebook: a sign-in service that keeps a given token but never grants a session.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook {
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    /**
     * No session is ever granted, whatever token is set.
     */
    public boolean isSessionValid() {
        return false;
    }

    /**
     * Sign-in is never granted: the listener hears onCancel, later, on the main thread.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        cancel(listener);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public void dialog(Context context, String action, DialogListener listener) {
        cancel(listener);
    }

    /**
     * Nothing is posted: the listener hears onCancel, later, on the main thread.
     */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        cancel(listener);
    }

    private static void cancel(final DialogListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
