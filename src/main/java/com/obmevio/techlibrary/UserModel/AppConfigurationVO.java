/*
 * Plain holder for the configuration flags and values that AppConfigurationParser fills, with no
 * logic beyond paired getters and setters.
 */
package com.obmevio.techlibrary.UserModel;

public class AppConfigurationVO
{

    /**
     * Every boolean here stays false unless the response carried a non-null JSON boolean for its
     * key. Keys differ from field names in case: idCheck is read from "idcheck" and
     * myAccount_banner_ads from "myaccount_banner_ads".
     */
    private boolean library_banner_ads;
    private boolean idCheck;
    private boolean splash_ads;
    private boolean featured_banner_ads;
    private boolean myshelf_banner_ads;
    private boolean myAccount_banner_ads;
    private boolean search_banner_ads;
    private boolean related_banner_ads;
    private boolean featured_listing_ads;
    /**
     * languages and social are booleans here, read from keys of the same names, unlike the String
     * languages field in UserInformationVO.
     */
    private boolean languages;
    private boolean social;
    /**
     * Stays null when the response has no non-null "message" string.
     */
    private String message;
    /**
     * Filled by nextInt from "listing_ad_po"; it stays 0 when the key is missing or null, and a
     * fractional number such as 2.5 makes parsing throw.
     */
    private int listing_ad_po;
    /**
     * Read as an int from the key "CurrentAppVersion"; it stays 0 when that key is missing or
     * null.
     */
    private int currentVersion;

    public boolean isLibrary_banner_ads() {
        return library_banner_ads;
    }

    public void setLibrary_banner_ads(boolean library_banner_ads) {
        this.library_banner_ads = library_banner_ads;
    }

    public boolean isIdCheck() {
        return idCheck;
    }

    public void setIdCheck(boolean idCheck) {
        this.idCheck = idCheck;
    }

    public boolean isSplash_ads() {
        return splash_ads;
    }

    public void setSplash_ads(boolean splash_ads) {
        this.splash_ads = splash_ads;
    }

    public boolean isFeatured_banner_ads() {
        return featured_banner_ads;
    }

    public void setFeatured_banner_ads(boolean featured_banner_ads) {
        this.featured_banner_ads = featured_banner_ads;
    }

    public boolean isMyshelf_banner_ads() {
        return myshelf_banner_ads;
    }

    public void setMyshelf_banner_ads(boolean myshelf_banner_ads) {
        this.myshelf_banner_ads = myshelf_banner_ads;
    }

    public boolean isMyAccount_banner_ads() {
        return myAccount_banner_ads;
    }

    public void setMyAccount_banner_ads(boolean myAccount_banner_ads) {
        this.myAccount_banner_ads = myAccount_banner_ads;
    }

    public boolean isSearch_banner_ads() {
        return search_banner_ads;
    }

    public void setSearch_banner_ads(boolean search_banner_ads) {
        this.search_banner_ads = search_banner_ads;
    }

    public boolean isRelated_banner_ads() {
        return related_banner_ads;
    }

    public void setRelated_banner_ads(boolean related_banner_ads) {
        this.related_banner_ads = related_banner_ads;
    }

    public boolean isFeatured_listing_ads() {
        return featured_listing_ads;
    }

    public void setFeatured_listing_ads(boolean featured_listing_ads) {
        this.featured_listing_ads = featured_listing_ads;
    }

    public boolean isLanguages() {
        return languages;
    }

    public void setLanguages(boolean languages) {
        this.languages = languages;
    }

    public boolean isSocial() {
        return social;
    }

    public void setSocial(boolean social) {
        this.social = social;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getListing_ad_po() {
        return listing_ad_po;
    }

    public void setListing_ad_po(int listing_ad_po) {
        this.listing_ad_po = listing_ad_po;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }
}
