package com.obmevio.techlibrary.AppModel.TechLibraryFeeds;

import android.content.Context;
import android.net.Uri;

import com.obmevio.techlibrary.AppModel.feedParsing.DataBaseHelper;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedModel;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedParser;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.TechLibraryApp;

/**
 * Feed keys of the app (featured, myshelf, topics, librarynew, libraryrated, librarytopicnew,
 * librarytopicrated, relatedArticles, searchArticles) mapped to their server URL, parser and
 * type, and the database they are stored in.
 */
public class TechLibraryFeedModel implements FeedModel {

	/**
	 * Rows the server sends per page.
	 */
	public static final int PAGE_SIZE = 10;

	private static String userID = "";

	private static DataBaseHelper db;
	private static Context dbContext;

	public static String getServerURL() {
		return TechLibraryApp.getContext().getString(R.string.server_url);
	}

	public static String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		TechLibraryFeedModel.userID = userID == null ? "" : userID;
	}

	@Override
	public String getURLfromFeedKey(String feedKey) {
		return getServerURL() + "feed/" + feedKey + "?";
	}

	@Override
	public FeedParser getParserFromFeedKey(String feedKey) {
		return new TechLibraryFeedParser("topics".equals(feedKey));
	}

	@Override
	public String getTypeFromFeedKey(String feedKey) {
		return "topics".equals(feedKey) ? "topics" : "articles";
	}

	/**
	 * One database shared by every model; a new application (a restarted process) gets its own.
	 */
	@Override
	public DataBaseHelper getDB() {
		synchronized (TechLibraryFeedModel.class) {
			Context context = TechLibraryApp.getContext();
			if (db == null || dbContext != context) {
				if (db != null)
					db.closeAndStopDB();
				db = new TechLibraryDataBase(context, null, null, 0);
				dbContext = context;
			}
			return db;
		}
	}

	/**
	 * Query of a feed request: source=featured&offset=20&uid=42, then "&" and extra when extra is
	 * not empty (extra is already URL-encoded, e.g. "techt=Cloud%20Computing").
	 */
	public static String generateQuery(String source, int offset, String extra) {
		String query = "source=" + source + "&offset=" + offset + "&uid=" + Uri.encode(userID);
		if (extra != null && extra.length() > 0)
			query += "&" + extra;
		return query;
	}

	/**
	 * Pages filled by this many rows, the last one possibly partly: 0 gives 0, 10 gives 1, 11
	 * gives 2.
	 */
	public static int getNumberOfPages(int rows) {
		return (rows + PAGE_SIZE - 1) / PAGE_SIZE;
	}
}
