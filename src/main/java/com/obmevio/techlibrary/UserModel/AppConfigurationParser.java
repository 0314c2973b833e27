/*
 * Turns a JSON configuration response into an AppConfigurationVO. setData creates a fresh value
 * object, stores the stream in the inherited receivedData field and runs the inherited parse(),
 * which drives parseData. Each parseData call consumes one property name and its value, and copies
 * recognised keys into the object through its setters. Callers then read the filled object through
 * getParsedObject, because parseItems and getArrayValueObject yield null for this single-object
 * format.
 */
package com.obmevio.techlibrary.UserModel;

import com.google.gson.stream.JsonToken;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedParser;
import com.obmevio.techlibrary.AppModel.feedParsing.JSONFeedParser;
import com.obmevio.techlibrary.AppModel.feedParsing.ValueObject;
import com.obmevio.techlibrary.Utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AppConfigurationParser extends JSONFeedParser implements FeedParser
{

    /**
     * Replaced on every setData call, so a reused parser never mixes values from two responses; it
     * is null until the first setData.
     */
    private AppConfigurationVO parsedConfiguration;

    @Override
    public ArrayList<ValueObject> parseItems() {
        return null;
    }

    @Override
    public Object getParsedObject() {
        return parsedConfiguration;
    }

    @Override
    public void setData(Object data) {

        Utils.log("Init configuration parsing");
        // Must exist before parse() runs, since parseData writes straight into it.
        parsedConfiguration = new AppConfigurationVO();
        receivedData  = (InputStream) data;
        parse();
    }

    @Override
    protected Object getArrayValueObject() {
        return null;
    }

    @Override
    protected void parseData(Object parsedElement) throws IOException {

        String elName = reader.nextName();

        Utils.logUSERPARSING( "Parsing element: " + elName);

        // Key matching is exact and case-sensitive. A null value fails the peek test, drops to the
        // final else and is skipped, which leaves the field at its default (false, 0 or null). A
        // value of the wrong type, such as the string "true" for idcheck, makes the reader throw
        // instead.
        if ( elName.equals("idcheck") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setIdCheck(reader.nextBoolean());
        }else if ( elName.equals("CurrentAppVersion") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setCurrentVersion(reader.nextInt());
        }else if ( elName.equals("splash_ads") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setSplash_ads(reader.nextBoolean());
        }else if ( elName.equals("featured_banner_ads") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setFeatured_banner_ads(reader.nextBoolean());
        }else if ( elName.equals("myshelf_banner_ads") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setMyshelf_banner_ads(reader.nextBoolean());
        }else if ( elName.equals("myaccount_banner_ads") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setMyAccount_banner_ads(reader.nextBoolean());
        }else if ( elName.equals("library_banner_ads") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setLibrary_banner_ads(reader.nextBoolean());
        }else if ( elName.equals("search_banner_ads") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setSearch_banner_ads(reader.nextBoolean());
        }else if ( elName.equals("related_banner_ads") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setRelated_banner_ads(reader.nextBoolean());
        }else if ( elName.equals("featured_listing_ads") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setFeatured_listing_ads(reader.nextBoolean());
        }else if ( elName.equals("listing_ad_po") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setListing_ad_po(reader.nextInt());
        }
        else if ( elName.equals("languages") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setLanguages(reader.nextBoolean());
        }else if ( elName.equals("social") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setSocial(reader.nextBoolean());
        }
        else if ( elName.equals("message") && reader.peek() != JsonToken.NULL ) {
            parsedConfiguration.setMessage(reader.nextString());
        }
        else
        {
            // Unknown keys and null values are consumed here so the reader stays positioned on the
            // next name; without this the next nextName call would fail.
            reader.skipValue();
            Utils.logUSERPARSING("Skiping element: " + elName);
        }
    }

}
