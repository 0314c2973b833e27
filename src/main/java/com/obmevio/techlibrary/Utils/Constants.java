/*
 * Holds app-wide compile-time values: a debug switch, ad and social app identifiers, integer codes
 * for back-stack actions and for list and detail screens, a list of country names, region letter
 * code arrays, and tracking server settings.
 */
package com.obmevio.techlibrary.Utils;

public class Constants {
    public static final boolean DEBUG_APP = false;
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    public static final String AD_UNIT_ID_INTERSTITIAL = "YOUR_AD_UNIT_ID_INTERSTITIAL"; 
    /**
     * Codes 0 to 3 say what a screen change does to the back stack: switch to a main section,
     * push, pop, or leave it unchanged.
     */
    public static final int CHANGE_TO_MAIN_SECTION = 0;
    public static final int ADD_TO_STACK = 1;
    public static final int POP_FROM_STACK = 2;
    public static final int NO_MODIFY_STACK = 3;
    public static final int FACEBOOK_INTENT_ID = 34;
    public static final int FACEBOOK_ERROR = 43;
    /**
     * Screen identifiers; the featured, my shelf, library, search and related lists each have a
     * matching DETAIL_VIEW_ code, and the topics and related codes are declared out of numeric
     * order below.
     */
    public static final int FEATURED_LIST = 0;
    public static final int MYSHELF_LIST = 1; 
    public static final int LIBRARY_LIST = 2; 
    public static final int DETAIL_VIEW_FEATURED = 3; 
    public static final int DETAIL_VIEW_MYSHELF = 4; 
    public static final int DETAIL_VIEW_LIBRARY = 5;
    public static final int SEARCH_LIST = 9; 
    public static final int DETAIL_VIEW_SEARCH = 10;
	public static final int LIBRARY_TOPICS = 6;
	public static final int DETAIL_VIEW_RELATED = 8;
	public static final int RELATED_LIST = 7;
	public static final int TEST_ADS_LIST = 10;
    // Add below the countries you want to show ToS in form 
	public static final String[] COUNTRIES_TOS = {"Austria","Belgium","Bulgaria","Cyprus","Czech Republic","Denmark","Estonia","Finland","France","Germany","Greece","Hungary","Ireland","Italy","Latvia","Lithuania",
		"Luxembourg","Malta","Netherlands","Poland","Portugal","Romania","Slovakia","Slovenia","Spain","Sweden","United Kingdom","Australia"};
	/**
	 * The UK and EU arrays hold the same five codes, the AU array holds five different ones that
	 * share only the last, and the standard array holds three.
	 */
	public static final String[] UK_LETTERS_CODE = {"e552","e625","e557","e565","e592"}; //UK
	public static final String[] EU_LETTERS_CODE = {"e552","e625","e557","e565","e592"}; //EU
	public static final String[] AU_LETTERS_CODE = {"e551","e627","e563","e590","e592"}; //AU
	public static final String[] STD_LETTERS_CODE = {"e580","e589","e590"}; //Standard letter codes
	public static final String TRACKING_SERVER = "metrics.example";
	public static final String TRACKING_REPORTSUITE = "YOUR_TRACKING_REPORTSUITE";
	public static final String TRACKING_RSID = "YOUR_TRACKING_RSID";
}
