/*
 * Collects every "title" string from a JSON array response into a list of strings, which
 * getParsedObject returns. setData starts a new list, stores the stream and runs the inherited
 * parseArray(). parseData ignores its element argument and appends straight to that list.
 */
package com.obmevio.techlibrary.UserModel;

import com.google.gson.stream.JsonToken;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedParser;
import com.obmevio.techlibrary.AppModel.feedParsing.JSONFeedParser;
import com.obmevio.techlibrary.AppModel.feedParsing.ValueObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ProfileParser extends JSONFeedParser implements FeedParser
{

    private ArrayList<String> parsedObject;

    @Override
    public Object getParsedObject() {
        return parsedObject;
    }

    @Override
    public ArrayList<ValueObject> parseItems() {
        return null;
    }

    public void setData(Object data) {
        parsedObject = new ArrayList<>();
        receivedData = (InputStream) data;
        parseArray();
    }



    @Override
    protected Object getArrayValueObject() {
        return null;
    }

    @Override
    protected void parseData(Object parsedElement) throws IOException {

        String elName = reader.nextName();

        if ( elName.equals("title") && reader.peek() != JsonToken.NULL ) {
            // Commas are rewritten before storing, so "Cloud, Security" is kept as "Cloud%#%
            // Security".
            parsedObject.add(reader.nextString().replace(",","%#%"));
        }else
        {
            reader.skipValue();
        }
    }
}
