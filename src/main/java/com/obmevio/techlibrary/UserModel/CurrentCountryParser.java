/*
 * Extracts a single country name string from a JSON response. setData stores the stream and runs
 * the inherited parse(), and parseData keeps only the "CountryName" value, skipping every other
 * property.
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

public class CurrentCountryParser extends JSONFeedParser implements FeedParser
{

    /**
     * Not reset by setData, so a reused parser still returns the previous name when a new response
     * lacks a non-null CountryName; it is null before any match.
     */
    private String parsedObject;



    @Override
    public ArrayList<ValueObject> parseItems() {
        return null;
    }

    @Override
    public Object getParsedObject() {
        return parsedObject;
    }

    @Override
    public void setData(Object data) {
        receivedData = (InputStream) data;
        parse();
    }

    @Override
    protected Object getArrayValueObject() {
        return null;
    }

    @Override
    protected void parseData(Object parsedElement) throws IOException {

        String elName = reader.nextName();

        Utils.logUSERPARSING("Parsing element: " + elName);

        if ( elName.equals("CountryName") && reader.peek() != JsonToken.NULL ) {
            parsedObject = reader.nextString();
        }
        else {
            reader.skipValue();
            Utils.logUSERPARSING("Skiping element: " + elName);
        }


    }
}
