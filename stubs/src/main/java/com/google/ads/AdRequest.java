// Stand-in for the ads SDK's AdRequest: a request with its network extras.
package com.google.ads;

import com.google.ads.doubleclick.DfpExtras;

public class AdRequest {
    public enum ErrorCode { NO_FILL }

    private DfpExtras networkExtras;

    public AdRequest setNetworkExtras(DfpExtras extras) {
        networkExtras = extras;
        return this;
    }

    @Override
    public String toString() {
        return "AdRequest" + (networkExtras == null ? "{}" : networkExtras.toString());
    }
}
