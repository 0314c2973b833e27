/*
 * An abstract SQLite helper that defines how feeds are stored: subclasses save parsed ValueObject
 * lists under a feed key, return them as cursors, track a page count per feed and remove single
 * articles. Rating and feed-key updates have no-op defaults, so only helpers that store them need
 * to override those methods.
 */
package com.obmevio.techlibrary.AppModel.feedParsing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public abstract class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Left for subclasses to use; this class never reads or writes it.
     */
    protected boolean needToClose;

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    public abstract void insertOrUpdateValueObject(ArrayList<ValueObject> arrayValues,String feedKey);

    public abstract Cursor getItem(String uniqueID);

    public abstract Cursor getFeed(String feedKey);

    public abstract void resetFeed(String feedKey);

    public abstract void closeAndStopDB();

    public abstract void removeStory(String articleID,String feedKey);

    public abstract void removeStory(String articleID,String currentFeedValue,String feedKey);

    public abstract int getFeedPages(String feedKey);

    public abstract void insertOrUpdateFeedStatus(int numberOfPages,String feedKey);

    /**
     * By default this returns 0 for every article, the same value as an unrated ArticleVO.
     */
    public int getRating(String articleID) {
        //DONT DELETE NOT ABSTRACT
        return 0;
    }

    public void insertOrUpdateRating(String articleID, int val) {
        //DONT DELETE NOT ABSTRACT
    }

    public void updateFeedKey(String articleID,String feedKey){
        //DONT DELETE NOT ABSTRACT

    }

}
