// Stand-in for the ads SDK's DfpAdView: a banner view of an ad service that never fills (it stays empty).
package com.google.ads.doubleclick;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;

public class DfpAdView extends FrameLayout implements Ad {
    private final AdSize adSize;
    private final String adUnitId;
    private AdListener listener;

    public DfpAdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.answerNoFill("DfpAdView", adUnitId + " " + adSize, this, listener);
    }

    public void stopLoading() {
    }

    public void destroy() {
    }
}
