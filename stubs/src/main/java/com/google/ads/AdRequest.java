// Stand-in for the ads SDK's AdRequest: a request with its network extras.
package com.google.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.doubleclick.DfpExtras;

public class AdRequest {
    public enum ErrorCode { NO_FILL }

    private DfpExtras networkExtras;

    public AdRequest setNetworkExtras(DfpExtras extras) {
        networkExtras = extras;
        return this;
    }

    /**
     * No ad is ever served: the request is logged under the ad's tag, and the listener hears
     * NO_FILL later, on the main thread.
     */
    public void answerNoFill(String tag, String adName, final Ad ad, final AdListener listener) {
        Log.d(tag, "no fill for " + adName + " " + this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(ad, ErrorCode.NO_FILL);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "AdRequest" + (networkExtras == null ? "{}" : networkExtras.toString());
    }
}
