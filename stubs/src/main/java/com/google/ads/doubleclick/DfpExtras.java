// Stand-in for the ads SDK's DfpExtras: key/value targeting sent with an ad request.
package com.google.ads.doubleclick;

import java.util.LinkedHashMap;
import java.util.Map;

public class DfpExtras {
    private final Map<String, Object> extras = new LinkedHashMap<String, Object>();

    public DfpExtras addExtra(String key, Object value) {
        extras.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return extras.toString();
    }
}
