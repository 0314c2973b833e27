// Stand-in for the ads SDK's DfpInterstitialAd: a full-screen ad of an ad service that never fills.
package com.google.ads.doubleclick;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

public class DfpInterstitialAd implements Ad {
    private final String adUnitId;
    private AdListener listener;

    public DfpInterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad is ever served: the listener hears NO_FILL later, on the main thread.
     */
    public void loadAd(AdRequest request) {
        Log.d("DfpInterstitialAd", "no fill for " + adUnitId + " " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(DfpInterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }

    public void stopLoading() {
    }

    /**
     * Nothing was loaded, so there is nothing to show.
     */
    public void show() {
    }
}
