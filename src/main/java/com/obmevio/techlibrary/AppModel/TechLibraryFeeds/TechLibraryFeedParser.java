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

	private final boolean topics;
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

		String elName = reader.nextName();

		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
		} else if (elName.equals("pages")) {
			pages = reader.nextInt();
		} else if (elName.equals("items")) {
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
		switch (elName) {
			case "ID": topic.setID(reader.nextString()); break;
			case "category": topic.setCategory(reader.nextString()); break;
			case "assetCount": topic.setAssetCount(reader.nextString()); break;
			default: reader.skipValue(); break;
		}
	}

	private void parseArticle(ArticleVO article, String elName) throws IOException {
		switch (elName) {
			case "articleID": article.setArticleID(reader.nextString()); break;
			case "assetType": article.setAssetType(reader.nextString()); break;
			case "title": article.setTitle(reader.nextString()); break;
			case "description": article.setDescription(reader.nextString()); break;
			case "fileURL": article.setFileURL(reader.nextString()); break;
			case "client": article.setClient(reader.nextString()); break;
			case "thumbnailURL": article.setThumbnailURL(reader.nextString()); break;
			case "logoURL": article.setLogoURL(reader.nextString()); break;
			case "techTopics": article.setTechTopics(reader.nextString()); break;
			case "techTopicID": article.setTechTopicID(reader.nextString()); break;
			case "rating": article.setRating(reader.nextInt()); break;
			case "date": article.setDate(reader.nextString()); break;
			case "addDate": article.setAddDate(reader.nextString()); break;
			case "numberDownloads": article.setNumberDownloads(reader.nextString()); break;
			case "fileName": article.setFileName(reader.nextString()); break;
			case "fileSize": article.setFileSize(reader.nextString()); break;
			case "ratedCount": article.setRatedCount(reader.nextString()); break;
			case "shareURL": article.setShareURL(reader.nextString()); break;
			case "sponsored": article.setSponsored(reader.nextInt()); break;
			default: reader.skipValue(); break;
		}
	}
}
