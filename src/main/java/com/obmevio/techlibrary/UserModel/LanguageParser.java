/*
 * Reads a JSON array of languages into LanguageInformationVO objects through the inherited
 * parseArray(). getArrayValueObject supplies a new LanguageInformationVO, which parseData casts
 * back and fills one property at a time. parseItems returns whatever getParsedArray collected.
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

public class LanguageParser extends JSONFeedParser implements FeedParser
{



    @Override
    public ArrayList<ValueObject> parseItems() {
        return getParsedArray();
    }

    @Override
    public Object getParsedObject() {
        return null;
    }

    @Override
    public void setData(Object data) {
        receivedData = (InputStream) data;
        parseArray();
    }

    @Override
    protected Object getArrayValueObject() {
        return new LanguageInformationVO();
    }

    @Override
    protected void parseData(Object parsedElement) throws IOException {
        Utils.log("Parsing language");

        // The cast assumes the element object came from getArrayValueObject; any other type throws
        // ClassCastException.
        LanguageInformationVO language = (LanguageInformationVO) parsedElement;

        String elName = reader.nextName();

        if ( elName.equals("ID") && reader.peek() != JsonToken.NULL ) {
            // ID is read with nextInt, so a fractional number throws. Null values and other keys
            // are skipped without touching the object.
            language.setId(reader.nextInt());
        }else if ( elName.equals("language") && reader.peek() != JsonToken.NULL ) {
            language.setLanguage(reader.nextString());
        }
        else {
            reader.skipValue();
        }

    }
}
