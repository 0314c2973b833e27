// Stand-in for the ads SDK's DfpInterstitialAd: a full-screen ad of an ad service that never fills.
package com.google.ads.doubleclick;

import android.app.Activity;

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

    public void loadAd(AdRequest request) {
        request.answerNoFill("DfpInterstitialAd", adUnitId, this, listener);
    }

    public void stopLoading() {
    }

    /**
     * Nothing was loaded, so there is nothing to show.
     */
    public void show() {
    }
}
