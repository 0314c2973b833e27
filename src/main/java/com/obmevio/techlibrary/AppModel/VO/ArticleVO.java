/*
 * Holds one article's fields as a serializable value object, filled either through its setters or
 * from the current row of a database cursor by generateVOFromCursor. Implementing ValueObject lets
 * instances travel in the ArrayList<ValueObject> lists that parsers build and that the database
 * helper stores. Every field is kept as a string except rating and sponsored, which are ints read
 * with getInt. toString prints every field, one per line, for logging.
 */
package com.obmevio.techlibrary.AppModel.VO;

import android.database.Cursor;

import com.obmevio.techlibrary.AppModel.feedParsing.ValueObject;

import java.io.Serializable;

public class ArticleVO implements ValueObject, Serializable {

    /**
     * A fixed serialization ID keeps serialized instances readable after compatible field changes,
     * because otherwise Java derives a new ID from the shape of the class.
     */
    private static final long serialVersionUID = -6268809331893624153L;

    private String logoURL;
    private String articleID;
    private String assetType;
    private String title;//ARTICLE TITLE
    private String description;//ARTICLE DESCRIPTION
    private String fileURL;
    private String client;
    private String thumbnailURL;//ARTICLE THUMBNAIL URL
    private String techTopics;
    private String techTopicID;
    /**
     * As an int, an article whose rating was never set reads as 0 rather than null, unlike the
     * string fields.
     */
    private int rating;//RATING NUMBER
    private String date;
    private String addDate;
    /**
     * The download count, rated count and file size are stored as text, so callers that need
     * arithmetic must parse them first.
     */
    private String numberDownloads;
    private String fileName;
    private String fileSize;
    private String ratedCount;
    /**
     * This is the key of the feed the article belongs to. It is stored in the fifeedKey column and
     * is the first value generateVOFromCursor reads back.
     */
    private String feedKey;
    private String shareURL;
    /**
     * As an int, sponsored defaults to 0 when it is never set or the column holds 0.
     */
    private int sponsored;

    public String getFeedKey() {
        return feedKey;
    }

    public void setFeedKey(String feedKey) {
        this.feedKey = feedKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public String getTechTopics() {
        return techTopics;
    }

    public void setTechTopics(String techTopics) {
        this.techTopics = techTopics;
    }

    public String getTechTopicID() {
        return techTopicID;
    }

    public void setTechTopicID(String techTopicID) {
        this.techTopicID = techTopicID;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public String getNumberDownloads() {
        return numberDownloads;
    }

    public void setNumberDownloads(String numberDownloads) {
        this.numberDownloads = numberDownloads;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getRatedCount() {
        return ratedCount;
    }

    public void setRatedCount(String ratedCount) {
        this.ratedCount = ratedCount;
    }

    public int getSponsored() {
        return sponsored;
    }

    public void setSponsored(int sponsored) {
        this.sponsored = sponsored;
    }

    // Returns null when the cursor has no rows
    public static ArticleVO generateVOFromCursor(Cursor c) {
        // This reads whichever row the cursor currently points at and never moves it, so the
        // caller must position it first, for example with moveToFirst. Reading a cursor still
        // before its first row throws. Each column is looked up by its exact name, including the
        // fi prefix and lower case; for example, fitechtopicsid fills techTopicID.
        ArticleVO stvo = new ArticleVO();

        // getCount only checks that the result set has rows, not that the cursor sits on one.
        if (c.getCount() != 0) {
            stvo.setFeedKey(c.getString(c
                    .getColumnIndex("fifeedKey")));

            stvo.setArticleID(c.getString(c
                    .getColumnIndex("fiarticleID")));

            stvo.setAssetType(c.getString(c
                    .getColumnIndex("fiassetType")));

            stvo.setTitle(c.getString(c
                    .getColumnIndex("fititle")));

            stvo.setDescription(c.getString(c
                    .getColumnIndex("fidescription")));

            stvo.setFileURL(c.getString(c
                    .getColumnIndex("fifileurl")));

            stvo.setClient(c.getString(c
                    .getColumnIndex("ficlient")));

            stvo.setThumbnailURL(c.getString(c
                    .getColumnIndex("fithumbnailurl")));

            stvo.setLogoURL(c.getString(c
                    .getColumnIndex("filogourl")));

            stvo.setTechTopics(c.getString(c
                    .getColumnIndex("fitechtopics")));

            stvo.setTechTopicID(c.getString(c
                    .getColumnIndex("fitechtopicsid")));

            // rating and sponsored are the only two columns read with getInt, to match their int
            // fields.
            stvo.setRating(c.getInt(c
                    .getColumnIndex("firating")));

            stvo.setDate(c.getString(c
                    .getColumnIndex("fidate")));


            stvo.setAddDate(c.getString(c
                    .getColumnIndex("fiadddate")));



            stvo.setNumberDownloads(c.getString(c
                    .getColumnIndex("fidownloads")));

            stvo.setFileName(c.getString(c
                    .getColumnIndex("fifilename")));

            stvo.setFileSize(c.getString(c
                    .getColumnIndex("fifilesize")));

            stvo.setRatedCount(c.getString(c
                    .getColumnIndex("firatedcount")));

            stvo.setSponsored(c.getInt(c
                    .getColumnIndex("fisponsored")));

            stvo.setShareURL(c.getString(c
                    .getColumnIndex("fishareurl")));

        } else {
            // The freshly built empty object is discarded so that callers can tell an empty query
            // from a real row, which means they must null-check the result.
            stvo = null;
        }

        return stvo;
    }

    @Override
    public String toString() {

        // Fields are joined with newlines, so the output spans many lines and suits logs rather
        // than parsing. Null fields print as the word null.
        return "articleID= "+articleID +"\n"+
                "assetType= "+ assetType + "\n"+
                "title='"+ title +"\n"+
                "description= "+ description +"\n"+
        "fileURL= "+ fileURL +"\n"+
                "client= "+ client +"\n"+
                "thumbnailURL= "+ thumbnailURL +"\n"+
            "logoURL= "+ logoURL +"\n"+
                "techTopics= "+ techTopics +"\n"+
        "techTopicID= "+ techTopicID +"\n"+
                "rating= "+ rating +"\n"+
                "date= "+ date +"\n"+
                "addDate= "+ addDate +"\n"+
                "numberDownloads= "+ numberDownloads +"\n"+
                "fileName= "+ fileName +"\n"+
                "fileSize= "+ fileSize +"\n"+
                "ratedCount= "+ ratedCount +"\n"+
                 "sponsored= "+ sponsored +"\n"+
                "shareURL= "+ shareURL +"\n";
    }
}
