// Stand-in for the ads SDK's Ad: the type of ad (banner view or interstitial) that ad listeners are told about.
package com.google.ads;

public interface Ad {
}
