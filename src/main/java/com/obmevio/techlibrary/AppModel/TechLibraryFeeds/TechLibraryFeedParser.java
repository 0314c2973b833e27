/*
 * Turns one JSON page from the feed server into value objects. setData hands the stream to the
 * JSONFeedParser base and parses it at once, so parseItems and getParsedObject only give results
 * after that call. The base calls parseData once for each name of the object it is filling. Names
 * of the page either set the page count or start the items array; the rest are copied onto the
 * TechTopicVO or ArticleVO that getArrayValueObject made, as the topics flag chooses. A name that
 * is unknown or has a JSON null falls through to skipValue.
 */
package com.obmevio.techlibrary.AppModel.TechLibraryFeeds;

import com.google.gson.stream.JsonToken;
import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.AppModel.VO.TechTopicVO;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedParser;
import com.obmevio.techlibrary.AppModel.feedParsing.JSONFeedParser;
import com.obmevio.techlibrary.AppModel.feedParsing.ValueObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Parses a feed page {"pages": 3, "items": [...]}. Items are ArticleVOs, or TechTopicVOs for the
 * topics feed, returned by parseItems; getParsedObject gives the page count, null when the answer
 * had none.
 */
public class TechLibraryFeedParser extends JSONFeedParser implements FeedParser
{

	/**
	 * Fixed at construction; TechLibraryFeedModel sets it only for the "topics" feed key, and it
	 * picks which value object every element becomes.
	 */
	private final boolean topics;
	/**
	 * Stays null until a non-null "pages" value is read; updateFeed treats a null here as a failed
	 * request.
	 */
	private Integer pages;

	public TechLibraryFeedParser(boolean topics) {
		this.topics = topics;
	}

	@Override
	public ArrayList<ValueObject> parseItems() {
		return getParsedArray();
	}

	@Override
	public Object getParsedObject() {
		return pages;
	}

	@Override
	public void setData(Object data) {
		// The data must be an InputStream; any other object fails the cast before parsing starts.
		receivedData = (InputStream) data;
		parse();
	}

	@Override
	protected Object getArrayValueObject() {
		// Also made for the outer object, which only ever receives "pages" and "items".
		return topics ? new TechTopicVO() : new ArticleVO();
	}

	@Override
	protected void parseData(Object parsedElement) throws IOException {

		// Each call must consume exactly one name and its value, or the reader falls out of step
		// with the object; this is why every chain ends in skipValue.
		String elName = reader.nextName();

		// A null "pages" or "items" does not match here and goes on to the field branches below,
		// where that name is unknown and its value is skipped.
		if (elName.equals("pages") && reader.peek() != JsonToken.NULL) {
			pages = reader.nextInt();
		} else if (elName.equals("items") && reader.peek() != JsonToken.NULL) {
			// parseDataArray adds each element to the parsed array but leaves the array's end to
			// the caller.
			parseDataArray();
			reader.endArray();
		} else if (parsedElement instanceof TechTopicVO) {
			parseTopic((TechTopicVO) parsedElement, elName);
		} else {
			parseArticle((ArticleVO) parsedElement, elName);
		}
	}

	private void parseTopic(TechTopicVO topic, String elName) throws IOException {
		if (elName.equals("ID") && reader.peek() != JsonToken.NULL) {
			// Gson's nextString also accepts a JSON number and returns its text, so assetCount and
			// the ids are stored as strings either way.
			topic.setID(reader.nextString());
		} else if (elName.equals("category") && reader.peek() != JsonToken.NULL) {
			topic.setCategory(reader.nextString());
		} else if (elName.equals("assetCount") && reader.peek() != JsonToken.NULL) {
			topic.setAssetCount(reader.nextString());
		} else {
			reader.skipValue();
		}
	}

	private void parseArticle(ArticleVO article, String elName) throws IOException {
		if (elName.equals("articleID") && reader.peek() != JsonToken.NULL) {
			article.setArticleID(reader.nextString());
		} else if (elName.equals("assetType") && reader.peek() != JsonToken.NULL) {
			article.setAssetType(reader.nextString());
		} else if (elName.equals("title") && reader.peek() != JsonToken.NULL) {
			article.setTitle(reader.nextString());
		} else if (elName.equals("description") && reader.peek() != JsonToken.NULL) {
			article.setDescription(reader.nextString());
		} else if (elName.equals("fileURL") && reader.peek() != JsonToken.NULL) {
			article.setFileURL(reader.nextString());
		} else if (elName.equals("client") && reader.peek() != JsonToken.NULL) {
			article.setClient(reader.nextString());
		} else if (elName.equals("thumbnailURL") && reader.peek() != JsonToken.NULL) {
			article.setThumbnailURL(reader.nextString());
		} else if (elName.equals("logoURL") && reader.peek() != JsonToken.NULL) {
			article.setLogoURL(reader.nextString());
		} else if (elName.equals("techTopics") && reader.peek() != JsonToken.NULL) {
			article.setTechTopics(reader.nextString());
		} else if (elName.equals("techTopicID") && reader.peek() != JsonToken.NULL) {
			article.setTechTopicID(reader.nextString());
		} else if (elName.equals("rating") && reader.peek() != JsonToken.NULL) {
			// rating and sponsored are the only article fields read with nextInt, which fails on
			// text that is not a number.
			article.setRating(reader.nextInt());
		} else if (elName.equals("date") && reader.peek() != JsonToken.NULL) {
			article.setDate(reader.nextString());
		} else if (elName.equals("addDate") && reader.peek() != JsonToken.NULL) {
			article.setAddDate(reader.nextString());
		} else if (elName.equals("numberDownloads") && reader.peek() != JsonToken.NULL) {
			article.setNumberDownloads(reader.nextString());
		} else if (elName.equals("fileName") && reader.peek() != JsonToken.NULL) {
			article.setFileName(reader.nextString());
		} else if (elName.equals("fileSize") && reader.peek() != JsonToken.NULL) {
			article.setFileSize(reader.nextString());
		} else if (elName.equals("ratedCount") && reader.peek() != JsonToken.NULL) {
			article.setRatedCount(reader.nextString());
		} else if (elName.equals("shareURL") && reader.peek() != JsonToken.NULL) {
			article.setShareURL(reader.nextString());
		} else if (elName.equals("sponsored") && reader.peek() != JsonToken.NULL) {
			article.setSponsored(reader.nextInt());
		} else {
			reader.skipValue();
		}
	}
}
