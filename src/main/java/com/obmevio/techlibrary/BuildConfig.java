package com.obmevio.techlibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.obmevio.techlibrary";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "distribution";
    public static final int VERSION_CODE = 83;
    public static final String VERSION_NAME = "1.0.1";
    public static final Boolean DISTRIBUTION = true;
    public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    public static final String AD_UNIT_ID_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
}
