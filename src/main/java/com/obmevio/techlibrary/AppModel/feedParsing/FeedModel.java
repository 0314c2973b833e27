/*
 * Maps a feed key to its source URL, its parser, its type string and the database helper.
 */
package com.obmevio.techlibrary.AppModel.feedParsing;

public interface FeedModel {

	public String getURLfromFeedKey(String feedKey);

	public FeedParser getParserFromFeedKey(String feedKey);

	public String getTypeFromFeedKey(String feedKey);

	public DataBaseHelper getDB();


}
