/*
 * Stores parsed feed articles, tech topics, per-feed page counts and user ratings in a local
 * SQLite database with four tables. Reads and writes borrow one static SQLiteDatabase through
 * getDB, which counts open requests, and hand it back through closeDb. The connection is closed
 * only after closeAndStopDB has asked for it and that count has returned to zero. Each article row
 * keeps its feed keys in one comma-separated string, which the remove methods shrink, deleting the
 * article once no key is left. The feed key "topics" is routed to the tech topic table instead of
 * the article table.
 */
package com.obmevio.techlibrary.AppModel.TechLibraryFeeds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.AppModel.VO.TechTopicVO;
import com.obmevio.techlibrary.AppModel.feedParsing.DataBaseHelper;
import com.obmevio.techlibrary.AppModel.feedParsing.ValueObject;
import com.obmevio.techlibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Concrete database behind the DataBaseHelper methods it overrides; the connection and the request
 * counter are static, so all instances share them.
 */
public class TechLibraryDataBase extends DataBaseHelper
{
	public static final String TABLE_FEED_ITEMS = "feed_items";
	/**
	 * Article rows; the feed key column holds a comma-separated list such as "news,myshelf", so
	 * one row can appear in several feeds, and getFeed finds rows by substring match on it.
	 */
	private static final String CREATE_FEED_ITEMS_TABLE = "CREATE TABLE " + TABLE_FEED_ITEMS + "("+FeedItem._ID+" INTEGER PRIMARY KEY autoincrement,"+FeedItem.FEEDITEM_ARTICLE_ID+" TEXT,"+FeedItem.FEEDITEM_FEEDKEY+" TEXT,"+FeedItem.FEEDITEM_ASSET_TYPE+" TEXT,"+FeedItem.FEEDITEM_TITLE+" TEXT,"+FeedItem.FEEDITEM_DESCRIPTION+" TEXT,"+FeedItem.FEEDITEM_FILEURL+" TEXT,"+FeedItem.FEEDITEM_CLIENT+" TEXT,"+FeedItem.FEEDITEM_THUMBNAILURL+" TEXT,"+FeedItem.FEEDITEM_LOGOURL+" TEXT,"+FeedItem.FEEDITEM_TECHTOPICS+" TEXT,"+FeedItem.FEEDITEM_TECHTOPICSID+" TEXT,"+FeedItem.FEEDITEM_RATING+" INTEGER,"+FeedItem.FEEDITEM_DATE+" TEXT,"+FeedItem.FEEDITEM_ADDDATE+" TEXT,"+FeedItem.FEEDITEM_NUMBERDOWNLOADS+" TEXT,"+FeedItem.FEEDITEM_FILENAME+" TEXT,"+FeedItem.FEEDITEM_FILESIZE+" TEXT,"+FeedItem.FEEDITEM_RATEDCOUNT+" BLOB,"+FeedItem.FEEDITEM_SPONSORED+" INTEGER,"+FeedItem.FEEDITEM_SHAREURL+" TEXT);";

	public static final String TABLE_FEED_STATUS = "feed_status";
	/**
	 * One row per feed key, holding the number of pages loaded for it; resetFeed stores -1 here.
	 */
	private static final String CREATE_STATUS_TABLE = "CREATE TABLE " + TABLE_FEED_STATUS + "("+FeedItem._ID+" INTEGER PRIMARY KEY autoincrement,"+FeedItem.FEEDSTATUS_FEEDKEY+" TEXT,"+FeedItem.FEEDSTATUS_NUMBEROFPAGE+" INTEGER);";

	public static final String TABLE_TECH_TOPIC = "tech_topics";
	/**
	 * Tech topics, matched by their topic ID; the whole table is the "topics" feed.
	 */
	private static final String CREATE_TECH_TOPIC_TABLE = "CREATE TABLE " + TABLE_TECH_TOPIC + "("+FeedItem._ID+" INTEGER PRIMARY KEY autoincrement,"+FeedItem.TECHTOPIC_ID+" TEXT,"+FeedItem.TECHTOPIC_CATEGORY+" TEXT,"+FeedItem.TECHTOPIC_ASSETSNUMBER+" TEXT"+");";
	
	public static final String TABLE_ARTICLE_RATING = "article_rating";
	/**
	 * The user's own rating per article ID, kept apart from the article rows, so resetFeed and the
	 * remove methods never touch it.
	 */
	private static final String CREATE_ARTICLE_RATING_TABLE = "CREATE TABLE " + TABLE_ARTICLE_RATING + "("+FeedItem._ID+" INTEGER PRIMARY KEY autoincrement,"+FeedItem.ARTICLE_RATING_ID+" TEXT, "+FeedItem.ARTICLE_USER_RATE+" INTEGER"+");";
    
	/** DB params */
	private static int db_req_count = 0;
	private static final String DB_NAME = "techLibraryFeedDB.db";
	private static final int DB_VERSION = 1;
	/**
	 * _db is opened lazily by getDB, and db_req_count is the number of getDB calls not yet matched
	 * by closeDb.
	 */
	private static SQLiteDatabase _db;
	
    /**
     * The name, factory and version arguments are ignored; the helper is always built with
     * DB_NAME, no cursor factory and DB_VERSION.
     */
    public TechLibraryDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    	super(context, DB_NAME, null, DB_VERSION);
    }
    /** Shared database instance, counting the open requests */
    private synchronized SQLiteDatabase getDB() {
		// Counted even when the connection is already open, so each call must be paired with
		// exactly one closeDb, or the count never returns to zero and the real close in checkDB
		// never runs.
		++db_req_count;
		if (_db == null) 
			_db = getWritableDatabase();
		return _db;
	}
    /** Closes the shared database for real once no request holds it and a close was asked for */
	private synchronized  void checkDB(){
    	// Both conditions are needed: a requested close waits while any caller still holds the
    	// connection, and a zero count alone keeps the connection open for reuse.
    	if(db_req_count == 0 && needToClose) {
    		Utils.logBBDD("CLOSING DB FOR REAL: "+db_req_count);
    		needToClose = false;
    		if(_db != null) {
    			if(_db.isOpen())
    				_db.close();
    			// Cleared so the next getDB reopens the database through getWritableDatabase
    			// instead of handing out a closed handle.
    			_db = null;
    		}
    	}
    }
    
    /**
     * Only releases one request; the connection stays open unless needToClose is set, in which
     * case the release that brings the count to zero closes it.
     */
    private synchronized void closeDb() {
    	db_req_count--;
		Utils.logBBDD("CLOSING DB: "+db_req_count);
    	checkDB();
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Runs when the database file is first created; the four tables have no foreign keys and
		// are linked only by article ID and feed key strings.
		SQLiteInstrumentation.execSQL(db, CREATE_FEED_ITEMS_TABLE);
		
		SQLiteInstrumentation.execSQL(db, CREATE_STATUS_TABLE);
		
		SQLiteInstrumentation.execSQL(db, CREATE_TECH_TOPIC_TABLE);
	
		SQLiteInstrumentation.execSQL(db, CREATE_ARTICLE_RATING_TABLE);
		
		}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all stored feeds, topics, page counts and ratings and
		// rebuilds the empty schema; no data is carried over.
		SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + TABLE_FEED_ITEMS);
		
		SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + TABLE_FEED_STATUS);
		
		SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + TABLE_TECH_TOPIC);

		SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + TABLE_ARTICLE_RATING);
			
		onCreate(db);
	}
	/**
	 * Column names for all four tables in one holder; _ID comes from BaseColumns, is named _id,
	 * and is the autoincrement key of every table.
	 */
	public static final class FeedItem implements BaseColumns {
		
		public static final String FEEDITEM_ARTICLE_ID = "fiarticleID";
    	public static final String FEEDITEM_FEEDKEY = "fifeedKey";
    	public static final String FEEDITEM_ASSET_TYPE = "fiassetType";
        public static final String FEEDITEM_TITLE = "fititle";
        public static final String FEEDITEM_DESCRIPTION = "fidescription";
        public static final String FEEDITEM_FILEURL = "fifileurl";
        public static final String FEEDITEM_CLIENT= "ficlient";
        public static final String FEEDITEM_THUMBNAILURL= "fithumbnailurl";
        public static final String FEEDITEM_LOGOURL= "filogourl";
        public static final String FEEDITEM_TECHTOPICS = "fitechtopics";
        public static final String FEEDITEM_TECHTOPICSID = "fitechtopicsid";
        public static final String FEEDITEM_RATING = "firating";
        public static final String FEEDITEM_DATE = "fidate";
        public static final String FEEDITEM_ADDDATE = "fiadddate";
        public static final String FEEDITEM_NUMBERDOWNLOADS = "fidownloads";
        public static final String FEEDITEM_FILENAME = "fifilename";
        public static final String FEEDITEM_FILESIZE = "fifilesize";
        public static final String FEEDITEM_RATEDCOUNT= "firatedcount";
        public static final String FEEDITEM_SPONSORED = "fisponsored";
        public static final String FEEDITEM_SHAREURL = "fishareurl";
        
        public static final String FEEDSTATUS_FEEDKEY = "fsfeedKey";
    	public static final String FEEDSTATUS_NUMBEROFPAGE = "fsnumbepages";
    	
    	public static final String TECHTOPIC_ID = "ttid";
    	public static final String TECHTOPIC_CATEGORY = "ttcategory";
    	public static final String TECHTOPIC_ASSETSNUMBER = "ttassets";
    
    	public static final String ARTICLE_RATING_ID = "ararticleid";
    	public static final String ARTICLE_USER_RATE = "aruserrate";
    	
    }


	/** Create or update the number of page for one feed */
	@Override
	public synchronized void insertOrUpdateFeedStatus(int numberOfPages, String feedKey)
	{
		Utils.logBBDD("Calling insertOrUpdateFeedStatus");
		SQLiteDatabase db = getDB();
		// The row of this exact key, the one the update below matches.
		String s = "SELECT * from "+TABLE_FEED_STATUS+" WHERE "+FeedItem.FEEDSTATUS_FEEDKEY+" = ?";
		String[] likeArgs = {feedKey};
		Cursor c;
		c = SQLiteInstrumentation.rawQuery(db, s, likeArgs);
		/** Create content */
		ContentValues cv = new ContentValues();
		cv.put(FeedItem.FEEDSTATUS_FEEDKEY, feedKey);
		cv.put(FeedItem.FEEDSTATUS_NUMBEROFPAGE, numberOfPages);
		Utils.logBBDD("Status of feeds: "+c.getCount());
		
		// Exactly one existing row is updated in place; with no row, as on the first call for a
		// key, a new row is inserted.
		if(c.getCount() == 1)
		{
			/** Table Status Row: get values - Status Table Row: update   */
			Utils.logBBDD("UPDATE THE STATUS ROW: "+cv);
			String[] ss = {feedKey};
			SQLiteInstrumentation.update(db,TABLE_FEED_STATUS, cv, FeedItem.FEEDSTATUS_FEEDKEY + " LIKE ?", ss);
			c.close();
		}
		else
		{
			/** Table Status Row: create row  */
			Utils.logBBDD("CREATE FOR THE STATUS: "+cv);
			if (c != null)
				c.close();
			SQLiteInstrumentation.insert(db,TABLE_FEED_STATUS, null, cv);
		}
		// Releases the request taken above; resetFeed calls this method while holding its own
		// request, so there the count only drops from 2 back to 1.
		closeDb();
	}
	/** Get the status of the feed if pages is or not */
	@Override
	public int getFeedPages(String feedKey)
	{
		/** Get db */
		SQLiteDatabase db = getDB();
		/** Get cursor */
		String[] ss = {feedKey};
		Cursor c;
		c = SQLiteInstrumentation.rawQuery(db,"SELECT * from "+TABLE_FEED_STATUS+" WHERE "+ FeedItem.FEEDSTATUS_FEEDKEY+" = ? ", ss);
		// -1 is returned both when no status row exists and when resetFeed stored -1, so both mean
		// no pages are known; more than one row for the key also yields -1.
		if (c.getCount() == 1)
		{
			/** Table Row: get values */
			c.moveToFirst();
			int numberpages = c.getInt(c.getColumnIndex(FeedItem.FEEDSTATUS_NUMBEROFPAGE));
			c.close();
			closeDb();
			return numberpages;
		}
		else
			c.close();
		closeDb();
		return -1;
	}
	
	@Override
	public synchronized void insertOrUpdateValueObject(ArrayList<ValueObject> listvo, String feedKey) {
		// The literal key "topics" selects the tech topic table; every other key, "myshelf"
		// included, goes to the article table. Items of the wrong type for that table are skipped
		// by the instanceof checks.
		if(feedKey.equals("topics")){
			createOrUpdateTechTopics(listvo, feedKey);			
		}
		else{
			createOrUpdateFeedItems(listvo, feedKey);	
		}
	}
	
	/** private method to create or update Techtopics*/
	private synchronized void createOrUpdateTechTopics(ArrayList<ValueObject> listvo, String feedKey) {
		// Upserts each TechTopicVO by topic ID inside one getDB/closeDb pair, so the connection is
		// borrowed once for the whole list.
		Utils.logBBDD("Calling insertOrUpdateTechTopic");
		SQLiteDatabase db = getDB();
		for (ValueObject vo : listvo) {
			if(vo instanceof TechTopicVO)
			{
				boolean updated = false;
				TechTopicVO stvo = (TechTopicVO) vo;
				String[] ss;
				Cursor c;
				String s = "SELECT * from "+TABLE_TECH_TOPIC+" WHERE "+FeedItem.TECHTOPIC_ID+" = ?";
				String[] likeArgs = {String.valueOf(stvo.getID())};
				c = SQLiteInstrumentation.rawQuery(db, s, likeArgs);
				// Only a single matching row is updated; with none, or with several, the topic is
				// inserted as a new row.
				if(c != null && c.getCount() == 1)
				{
					/** Table Row: get values - Table Row: update   */
					c.moveToFirst();
					ContentValues cv = new ContentValues();
					/** Get values from the text fields and put those on cv */
					String id = stvo.getID();
					String category = stvo.getCategory();
					String assets = stvo.getAssetCount();
					// Null fields are left out of the values, so an update keeps the stored column
					// value rather than overwriting it with NULL.
					if(id != null)
						cv.put(FeedItem.TECHTOPIC_ID, id);
					if(category != null)
						cv.put(FeedItem.TECHTOPIC_CATEGORY, category);
					if(assets != null)
						cv.put(FeedItem.TECHTOPIC_ASSETSNUMBER, assets);
					Utils.logBBDD("UPDATE THE ROW: "+ cv.getAsString(FeedItem.TECHTOPIC_CATEGORY));
					ss = new String[] {String.valueOf(stvo.getID())};
					SQLiteInstrumentation.update(db,TABLE_TECH_TOPIC, cv, FeedItem.TECHTOPIC_ID + " LIKE ?", ss);
					updated = true;
					c.close();
				}
				/** Create Row */
				if(!updated)
				{
					// Reached when no single row matched; the cursor is closed first because it is
					// not read again.
					Utils.logBBDD("Create Row");
					if (c != null)
							c.close();

					/** Get values from the text fields and put those on cv */
					ContentValues cv = new ContentValues();
					String id = stvo.getID();
					String category = stvo.getCategory();
					String assets = stvo.getAssetCount();
					
					if(id != null)
						cv.put(FeedItem.TECHTOPIC_ID, id);
					if(category != null)
						cv.put(FeedItem.TECHTOPIC_CATEGORY, category);
					if(assets != null)
						cv.put(FeedItem.TECHTOPIC_ASSETSNUMBER, assets);
					Utils.logBBDD("Inserting Topic: "+cv);
					SQLiteInstrumentation.insert(db,TABLE_TECH_TOPIC, null, cv);
				}//UPDATED
			}
		}//END FOR
		closeDb();
	}
	
	/** private method to create or update feed items*/
	private synchronized void createOrUpdateFeedItems(ArrayList<ValueObject> listvo, String feedKey) {
		// Upserts each ArticleVO for the given feed: a row whose ID matches and whose key list
		// contains feedKey as a substring is updated, and anything else becomes a new row carrying
		// only feedKey.
		Utils.logBBDD("Calling insertOrUpdateValueObject");
		SQLiteDatabase db = getDB();
		for (ValueObject vo : listvo) {
			if(vo instanceof ArticleVO)
			{
				boolean updated = false;
				ArticleVO stvo = (ArticleVO) vo;
				String[] ss;
				Cursor c;
				// The article ID must match exactly, while the feed key is a substring match on
				// the comma list, because a row may carry several keys.
				String s = "SELECT * from "+TABLE_FEED_ITEMS+" WHERE "+FeedItem.FEEDITEM_ARTICLE_ID+" = ? AND "+FeedItem.FEEDITEM_FEEDKEY+" LIKE ?";
				String[] likeArgs = {String.valueOf(stvo.getArticleID()), "%"+feedKey+"%"};
				c = SQLiteInstrumentation.rawQuery(db, s, likeArgs);
				// With several matching rows the count is not 1, so the article falls through to
				// the insert below.
				if(c != null && c.getCount() == 1)
				{
					/** Table Row: get values - Table Row: update   */
					c.moveToFirst();
					
					int cindex = c.getColumnIndex(FeedItem.FEEDITEM_FEEDKEY);
					String currentFeedValue = c.getString(cindex);
					
					if(currentFeedValue != null)
					{
						// Exact token check after the substring match: for stored "news" and
						// feedKey "new", LIKE '%new%' matches, the split gives ["news"], no token
						// equals "new", and the value becomes "news,new"; for stored
						// "news,myshelf" and feedKey "myshelf" nothing is added.
						String[] feedKeys = currentFeedValue.split(",");
						boolean needToAdd = true; 
						for(int k = 0; k < feedKeys.length; k++)
						{
							if(feedKeys[k].equals(feedKey))
							{
								needToAdd = false; break;
							}
						}
						if(needToAdd)
						{
							currentFeedValue = currentFeedValue.concat(","+feedKey);
						}
					}
					
					// When the stored key is null, the values carry no feed key, so the update
					// leaves that column as it was.
					ContentValues cv = prepareData(stvo, currentFeedValue);
					Utils.logBBDD("UPDATE THE ROW: "+
							c.getPosition()+" "+cv.getAsString(FeedItem.FEEDITEM_ARTICLE_ID)+" "+
							cv.getAsString(FeedItem.FEEDITEM_TITLE));
					// Only the matched row: the article's rows in other feeds keep their own key.
					ss = new String[] {c.getString(c.getColumnIndex(FeedItem._ID))};
					SQLiteInstrumentation.update(db,TABLE_FEED_ITEMS, cv, FeedItem._ID + " = ?", ss);
					updated = true;
					c.close();
				
				}
				if(!updated)
				{
					Utils.logBBDD("Create Row");
					/** Create Row */
					if (c != null)
							c.close();
					
					/** Get values from the text fields and put those on cv */
					ContentValues cv = prepareData(stvo, feedKey);
					// A new row starts with only this feedKey in its key list.
					SQLiteInstrumentation.insert(db,TABLE_FEED_ITEMS, null, cv);
				}//UPDATED
			}
		}//END FOR
		closeDb();
	}

	/**
	 * Builds the column values for an article row, with the given string as the whole feed key
	 * list. Null strings are omitted, and rating and sponsored go in only when not negative, so a
	 * rating of 0 is written while -1 leaves the stored value on update and NULL on insert.
	 */
	private ContentValues prepareData(ArticleVO stvo, String currentFeedValue) {
		ContentValues cv = new ContentValues();
		/** Get values from the text fields and put those on cv */
		String articleID = stvo.getArticleID();
		String assetType = stvo.getAssetType();
		String title = stvo.getTitle();
		String description = stvo.getDescription();
		String fileURL = stvo.getFileURL();
		String client = stvo.getClient();
		String thumbnailURL = stvo.getThumbnailURL();
		String logoURL = stvo.getLogoURL();
		String techTopics = stvo.getTechTopics();
		String techTopicID = stvo.getTechTopicID();
		
		int rating = stvo.getRating();
		
		String date = stvo.getDate();
		String addDate = stvo.getAddDate();
		
		String numberDownloads = stvo.getNumberDownloads();
		
		String fileName = stvo.getFileName();
		String fileSize = stvo.getFileSize();
		String ratedCount = stvo.getRatedCount();
		
		int sponsored = stvo.getSponsored();
		String shareURL = stvo.getShareURL();
		
		if(articleID != null)
			cv.put(FeedItem.FEEDITEM_ARTICLE_ID, articleID);
		if(assetType != null)
			cv.put(FeedItem.FEEDITEM_ASSET_TYPE, assetType);
		if(title != null)
			cv.put(FeedItem.FEEDITEM_TITLE, title);
		if(currentFeedValue != null)
			cv.put(FeedItem.FEEDITEM_FEEDKEY, currentFeedValue);
		if(description != null)
			cv.put(FeedItem.FEEDITEM_DESCRIPTION, description);
		if(fileURL != null)
			cv.put(FeedItem.FEEDITEM_FILEURL, fileURL);
		if(client != null)
			cv.put(FeedItem.FEEDITEM_CLIENT, client);
		if(thumbnailURL != null)
			cv.put(FeedItem.FEEDITEM_THUMBNAILURL, thumbnailURL);
		if(logoURL != null)
			cv.put(FeedItem.FEEDITEM_LOGOURL, logoURL);
		if(techTopics != null)
			cv.put(FeedItem.FEEDITEM_TECHTOPICS, techTopics);
		if(techTopicID != null)
			cv.put(FeedItem.FEEDITEM_TECHTOPICSID, techTopicID);
		
		if(rating >= 0)
			cv.put(FeedItem.FEEDITEM_RATING, rating);
		
		if(date != null)
			cv.put(FeedItem.FEEDITEM_DATE, date);
	
		if(addDate != null)
			cv.put(FeedItem.FEEDITEM_ADDDATE, addDate);
		
		if(numberDownloads != null)
			cv.put(FeedItem.FEEDITEM_NUMBERDOWNLOADS, numberDownloads);
		
		if(fileName != null)
			cv.put(FeedItem.FEEDITEM_FILENAME, fileName);
		
		if(fileSize != null)
			cv.put(FeedItem.FEEDITEM_FILESIZE, fileSize);
		
		if(ratedCount != null)
			cv.put(FeedItem.FEEDITEM_RATEDCOUNT, ratedCount);
		
		if(sponsored >= 0)
			cv.put(FeedItem.FEEDITEM_SPONSORED, sponsored);
		
		if(shareURL != null)
			cv.put(FeedItem.FEEDITEM_SHAREURL, shareURL);
		
		return cv;
	}
	
	/**
	 * Returns an open cursor positioned on its first row if there is one; the caller owns it and
	 * must close it.
	 */
	@Override
	public synchronized Cursor getFeed(String feedKey)
	{
		Cursor c;
		if(feedKey.equals("topics")){
			Utils.logBBDD("GET TOPICS");
			SQLiteDatabase db = getDB();
			// The topics feed is the whole tech topic table, with no filter.
			c = SQLiteInstrumentation.rawQuery(db,"SELECT * from "+TABLE_TECH_TOPIC,null);
			Utils.logBBDD(" RESULT IN TOPICS: "+c.getCount());
			c.moveToFirst();
			closeDb();
		}else{
			Utils.logBBDD("GET FEED");
			SQLiteDatabase db = getDB();
			String s;
			// Substring match on the comma list, so an article stored under "news,myshelf" is
			// returned for either key.
			String[] likeArgs = {"%"+feedKey+"%"};
			if(feedKey.equals("myshelf"))
			{
				// Only myshelf is sorted, newest insert first by autoincrement id; other feeds
				// come back in the order SQLite returns them.
				s = "SELECT * from "+TABLE_FEED_ITEMS+" WHERE "+FeedItem.FEEDITEM_FEEDKEY+" LIKE ? ORDER BY _id DESC";
				c = SQLiteInstrumentation.rawQuery(db,s,likeArgs);
			}
			else
			{
				s = "SELECT * from "+TABLE_FEED_ITEMS+" WHERE "+FeedItem.FEEDITEM_FEEDKEY+" LIKE ?";
				c = SQLiteInstrumentation.rawQuery(db,s,likeArgs);
			}
			
			Utils.logBBDD(" RESULT IN THERE: "+c.getCount());
			c.moveToFirst();
			// closeDb only lowers the count here; the connection itself remains open unless
			// closeAndStopDB has requested a close.
			closeDb();
		}
		return c;
	}
	
	/**
	 * Returns every article row with this exact ID; unlike getFeed, the cursor is not moved, so
	 * the caller must position it and close it.
	 */
	@Override
	public synchronized Cursor getItem(String itemId)
	{
		Cursor c;
		Utils.logBBDD("GET ITEM");
		SQLiteDatabase db = getDB();
		String[] ss = {itemId};
		c = SQLiteInstrumentation.rawQuery(db,"SELECT * from "+TABLE_FEED_ITEMS+" WHERE "+ FeedItem.FEEDITEM_ARTICLE_ID+" = ? ", ss);
		
		closeDb();
		return c;
	}

	/** Delete all the pages and the number of pages */
	@Override
	public synchronized void resetFeed(String feedKey)
	{
		Utils.logBBDD("Resetting feed: "+feedKey);
		// The topics feed is reset by emptying the tech topic table; its page status row is not
		// touched.
		if(feedKey.equals("topics")){
			SQLiteDatabase db = getDB();
			SQLiteInstrumentation.execSQL(db, "delete from "+TABLE_TECH_TOPIC);
			closeDb();
		}else{
			/** Get al the stories for the feedKey, remove the feedKey for the items */
			SQLiteDatabase db = getDB();
			Cursor c;
			String s = "SELECT * from "+TABLE_FEED_ITEMS+" WHERE "+FeedItem.FEEDITEM_FEEDKEY+" LIKE ?";
			String[] likeArgs = {"%"+feedKey+"%"};
			// Rows whose key list contains feedKey as a substring; removeStoryInt then drops only
			// an exact token, so a row that matched only as a substring is rewritten with its list
			// unchanged.
			c = SQLiteInstrumentation.rawQuery(db, s, likeArgs);
			Utils.logBBDD("Resetting feed: get the current items: "+c.getCount());
			if(c != null)
			{
				if(c.getCount() > 0)
				{
					c.moveToFirst();
				
					int indID = c.getColumnIndex(FeedItem.FEEDITEM_ARTICLE_ID);
					int indFeed = c.getColumnIndex(FeedItem.FEEDITEM_FEEDKEY);
					for(int i = 0; i < c.getCount(); i++)
					{
						// removeStoryInt takes its own getDB/closeDb pair while this method holds
						// one; Java's synchronized lock is reentrant, and the count just rises to
						// 2 and falls back.
						removeStoryInt(c.getString(indID), c.getString(indFeed), feedKey);
						c.moveToNext();
					}
				}
				c.close();
			}
			// Marks the feed as having no pages, so getFeedPages returns -1 for it afterwards.
			insertOrUpdateFeedStatus(-1, feedKey);
			closeDb();
		}
	}
	
	/** update the key */
	@Override
	public synchronized void updateFeedKey(String storyId, String finalFeedKey)
	{
		Utils.logBBDD("Update feedKey:"+storyId);
		// Replaces every row of the story with a single row: the first matched row's data, rebuilt
		// through ArticleVO.generateVOFromCursor, with finalFeedKey as its whole key list. The new
		// row gets a new _id, so it sorts first in the myshelf ordering if it is listed there.
		SQLiteDatabase db = getDB();
		Cursor c;
		String s = "SELECT * from "+TABLE_FEED_ITEMS+" WHERE "+FeedItem.FEEDITEM_ARTICLE_ID+" = ?";
		String[] likeArgs = {storyId};
		c = SQLiteInstrumentation.rawQuery(db, s, likeArgs);
		// A story with no stored row is left as it is.
		if(c != null && c.moveToFirst())
		{
			/** delete all the keys and put the new 1 */
			String deleteQuery = "delete from "+TABLE_FEED_ITEMS+" WHERE "+FeedItem.FEEDITEM_ARTICLE_ID+" = ?";
			SQLiteInstrumentation.execSQL(db, deleteQuery, likeArgs);
			/** create a new story */
			ContentValues insertData = prepareData(ArticleVO.generateVOFromCursor(c), finalFeedKey);
			SQLiteInstrumentation.insert(db,TABLE_FEED_ITEMS, null, insertData);
		}
		if (c != null)
			c.close();
		closeDb();
	}
	
	/** Removes the feed key from a story, used while resetting a feed */
	private synchronized void removeStoryInt(String storyId, String currentFeedValue, String feedKey)
	{
		Utils.logBBDD("Remove story:"+storyId+" from:"+feedKey);
		// Removes one exact feedKey token from the comma list passed in, which the caller read
		// from the row; the list is not reread here.
		SQLiteDatabase db = getDB();

			if(currentFeedValue != null && currentFeedValue.length() > 0)
			{
				/** gets the values delimited by. Check for the feed value and deleted, then remove the ","*/
				String[] feedKeys = currentFeedValue.split(",");
				// Stays -1 when feedKey is not a token of the list; the list is then left as is,
				// and the row is still rewritten with the same value.
				int index = -1;
				for(int k = 0; k < feedKeys.length; k++)
				{
					if(feedKeys[k].equals(feedKey))
					{
						index = k; break;
					}
				}
								
				ArrayList<String> list = new ArrayList<String>(Arrays.asList(feedKeys));
				if(index >= 0)
					list.remove(index);
				
				// For "news,myshelf" and feedKey "myshelf", the list becomes ["news"], giving
				// "news"; for "myshelf" alone the list is empty and the article is deleted.
				if(list.size() > 0) //UPDATE THE VALUE OF CURRENT FEED VALUE
				{
					String res = "";
					for(int i = 0; i < list.size(); i++)
					{
						res += list.get(i)+",";
					}
					// Drops the trailing comma that the loop appends after every entry; the list
					// is non-empty here, so res ends with a comma to drop.
					res = res.substring(0, res.length()-1);
					
					ContentValues cv = new ContentValues();
					cv.put(FeedItem.FEEDITEM_FEEDKEY, res);
					Utils.logBBDD("NEW UPDATED VALUE-------------> "+res);
					String[] ss = {String.valueOf(storyId)};
					// The update matches on article ID, so it writes the new key list to every row
					// of that article, not just the row the list was read from.
					SQLiteInstrumentation.update(db,TABLE_FEED_ITEMS, cv, FeedItem.FEEDITEM_ARTICLE_ID + " LIKE ?", ss);
				}
				else //REMOVE THE STORY
				{
					// Deletes every row of the article, in all feeds.
					String deleteQuery = "delete from "+TABLE_FEED_ITEMS+" WHERE "+FeedItem.FEEDITEM_ARTICLE_ID+" = ?";
					Object[] deleteArgs = {storyId};
					Utils.logBBDD(deleteQuery);
					SQLiteInstrumentation.execSQL(db, deleteQuery, deleteArgs);
					
				}
			}
		closeDb();
		
	}

	/**
	 * Public form of removeStoryInt with the same steps: the caller supplies the article's current
	 * key list and the key to drop.
	 */
	@Override
	public synchronized void removeStory(String storyId, String currentFeedValue, String feedKey)
	{
		Utils.logBBDD("Remove story:"+storyId+" from:"+feedKey);
		SQLiteDatabase db = getDB();
			if(currentFeedValue != null && currentFeedValue.length() > 0)
			{
				/** gets the values delimited by. Check for the feed value and deleted, then remove the ","*/
				String[] feedKeys = currentFeedValue.split(",");
				int index = -1;
				for(int k = 0; k < feedKeys.length; k++)
				{
					if(feedKeys[k].equals(feedKey))
					{
						index = k; break;
					}
				}
								
				ArrayList<String> list = new ArrayList<String>(Arrays.asList(feedKeys));
				if(index >= 0)
					list.remove(index);
				
				if(list.size() > 0) //UPDATE THE VALUE OF CURRENT FEED VALUE
				{
					String res = "";
					for(int i = 0; i < list.size(); i++)
					{
						res += list.get(i)+",";
					}
					res = res.substring(0, res.length()-1);
					
					ContentValues cv = new ContentValues();
					cv.put(FeedItem.FEEDITEM_FEEDKEY, res);
					Utils.logBBDD("NEW UPDATED VALUE-------------> "+res);
					String[] ss = {String.valueOf(storyId)};
					SQLiteInstrumentation.update(db,TABLE_FEED_ITEMS, cv, FeedItem.FEEDITEM_ARTICLE_ID + " LIKE ?", ss);
				}
				else //REMOVE THE STORY
				{
					String deleteQuery = "delete from "+TABLE_FEED_ITEMS+" WHERE "+FeedItem.FEEDITEM_ARTICLE_ID+" = ?";
					Object[] deleteArgs = {storyId};
					Utils.logBBDD(deleteQuery);
					SQLiteInstrumentation.execSQL(db, deleteQuery, deleteArgs);
					
				}
			}
		closeDb();
		
	}
	
	/** Create or update the rating row for an article ID */
	@Override
	public synchronized void insertOrUpdateRating(String articleID, int rate)
	{
		// Same upsert pattern as insertOrUpdateFeedStatus, keyed by article ID, so a second rating
		// for an article replaces the first.
		Utils.logBBDD("Calling insertOrUpdateRating");
		SQLiteDatabase db = getDB();
		String s = "SELECT * from "+TABLE_ARTICLE_RATING+" WHERE "+FeedItem.ARTICLE_RATING_ID+" = ?";
		String[] likeArgs = {articleID};
		Cursor c;
		c = SQLiteInstrumentation.rawQuery(db, s, likeArgs);
		/** Create content */
		ContentValues cv = new ContentValues();
		cv.put(FeedItem.ARTICLE_RATING_ID, articleID);
		cv.put(FeedItem.ARTICLE_USER_RATE, rate);
		Utils.logBBDD("number of rows in the rating table: "+c.getCount());
		
		if(c.getCount() == 1)
		{
			/** Rating Table Row: update   */
			Utils.logBBDD("UPDATE THE RATING ROW: "+cv);
			String[] ss = {articleID};
			SQLiteInstrumentation.update(db,TABLE_ARTICLE_RATING, cv, FeedItem.ARTICLE_RATING_ID + " LIKE ?", ss);
			c.close();
		}
		else
		{
			/** Rating Table Row: create row  */
			Utils.logBBDD("CREATE THE ROW FOR THE RATING: "+cv);
			if (c != null)
				c.close();
			SQLiteInstrumentation.insert(db,TABLE_ARTICLE_RATING, null, cv);
		}
		closeDb();
	}
	
	/** Get the user rating of an article, -1 if there is none */
	@Override
	public int getRating(String articleID)
	{

		Utils.logBBDD("Get article Rating");
		/** Get db */
		SQLiteDatabase db = getDB();
		/** Get cursor */
		String[] ss = {articleID};
		Cursor c;
		c = SQLiteInstrumentation.rawQuery(db,"SELECT * from "+TABLE_ARTICLE_RATING+" WHERE "+FeedItem.ARTICLE_RATING_ID+" = ? ", ss);
        // The request is released before the cursor is read; the connection stays open unless
        // closeAndStopDB has requested a close.
        closeDb();
		if(c != null)
		{
			if(c.getCount() == 0)
			{
				c.close();
				return -1;
			}
			else
			{
				c.moveToFirst();
				int rate = c.getInt(c.getColumnIndex(FeedItem.ARTICLE_USER_RATE));
				c.close();
				return rate;
			}
		}
		// Reached only when the query returned no cursor; that case yields 0, not -1.
		return 0;
	}
	
	/**
	 * Deletes rows whose key column equals feedKey exactly, so a row listing "news,myshelf" is not
	 * removed for either key alone; the three-argument removeStory handles key lists.
	 */
	@Override
	public synchronized void removeStory(String storyId, String feedKey)
	{
		Utils.logBBDD("Remove story:"+storyId+" from:"+feedKey);
		SQLiteDatabase db = getDB();
			{
				String deleteQuery = "delete from "+TABLE_FEED_ITEMS+" WHERE "+FeedItem.FEEDITEM_ARTICLE_ID+" = ? AND "+FeedItem.FEEDITEM_FEEDKEY+" = ?";
				Object[] deleteArgs = {storyId, feedKey};
				Utils.logBBDD(deleteQuery);
				SQLiteInstrumentation.execSQL(db, deleteQuery, deleteArgs);
				
			}
		closeDb();
		
	}

	@Override
	public void closeAndStopDB() {
		// Only requests the close: if any getDB request is still outstanding, the database stays
		// open until the closeDb that brings the count to zero.
		needToClose = true;
		checkDB();
		
	}

}
