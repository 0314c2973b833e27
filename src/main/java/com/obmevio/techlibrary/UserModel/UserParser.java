/*
 * Reads a single user JSON object into a UserInformationVO. setData creates a fresh object, stores
 * the stream and runs the inherited parse(). Each parseData call consumes one property name and
 * its value, copying known keys into that object through its setters and skipping the rest. The
 * changingPassword flag changes how "updated" is read, so it has to be set before setData, which
 * parses immediately. Callers fetch the result with getParsedObject.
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

public class UserParser extends JSONFeedParser implements FeedParser
{

    /**
     * Recreated on each setData call. parseData writes here and ignores its own element argument,
     * including objects from getArrayValueObject.
     */
    private UserInformationVO parsedObject;
    /**
     * False by default, which reads "updated" as text; true reads it as a boolean into
     * passwordChanged instead.
     */
    private boolean changingPassword;

    public boolean isChangingPassword() {
        return changingPassword;
    }

    public void setChangingPassword(boolean changingPassword) {
        this.changingPassword = changingPassword;
    }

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
        parsedObject = new UserInformationVO();
        receivedData = (InputStream) data;

        parse();
    }

    @Override
    protected Object getArrayValueObject() {
        return new UserInformationVO();
    }

    @Override
    protected void parseData(Object parsedElement) throws IOException {

        // Every branch consumes exactly one value, through either a next call or skipValue, which
        // keeps the reader aligned for the following name.
        String elName = reader.nextName();

        Utils.logUSERPARSING("Parsing element: " + elName);

        // A key only matches when its value is non-null. A null value falls to the final else and
        // is skipped, so the field keeps whatever it already held, which is null on a fresh
        // object.
        if ( elName.equals("email") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setEmail(reader.nextString());
        }else if ( elName.equals("sysrc") && reader.peek() != JsonToken.NULL ){
            parsedObject.setSysrc(reader.nextString());

        }else if ( elName.equals("country") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setCountry(reader.nextString());

        }else if ( elName.equals("companyname") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setCompanyName(reader.nextString());

        }else if ( elName.equals("jobfunction") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setJobFunction(reader.nextString());

        }else if ( elName.equals("techtopic") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setTechTopics(reader.nextString());

        }else if ( elName.equals("name") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setName(reader.nextString());

        }else if ( elName.equals("briefcase") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setDownloadedArticles(reader.nextString());

        }else if ( elName.equals("appversion") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setAppVersion(reader.nextString());

        }else if ( elName.equals("companysize") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setCompanySize(reader.nextString());

        }else if ( elName.equals("languages") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setLanguages(reader.nextString());

        }else if ( elName.equals("surname") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setSurname(reader.nextString());

        }else if ( elName.equals("reg_id") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setRegID(reader.nextString());

        }else if ( elName.equals("username") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setUsername(reader.nextString());

        }else if ( elName.equals("id") && reader.peek() != JsonToken.NULL ) {
            // nextString also accepts a JSON number, so an id of 42 is stored as the text "42".
            parsedObject.setUserID(reader.nextString());

        }else if ( elName.equals("updated") && reader.peek() != JsonToken.NULL ) {
            // In a password change response "updated" holds the success flag
            if(!isChangingPassword())
                parsedObject.setUpdated(reader.nextString());
            else
                parsedObject.setPasswordChanged(reader.nextBoolean());

        }else if ( elName.equals("industry") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setIndustry(reader.nextString());

        }else if ( elName.equals("check") && reader.peek() != JsonToken.NULL ) {
            // Both "check" and "ccheck" set the same flag; if a response has both, the one that
            // appears later wins.
            parsedObject.setCheck(reader.nextBoolean());

        }else if ( elName.equals("ccheck") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setCheck(reader.nextBoolean());


        }else if ( elName.equals("phone") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setPhone(reader.nextString());

        }else if ( elName.equals("reason") && reader.peek() != JsonToken.NULL ) {
            parsedObject.setReason(reader.nextString());

        }
        else {
            // Unknown keys are consumed here; calling nextName again without skipping would throw,
            // because the reader would still be on a value.
            reader.skipValue();
            Utils.logUSERPARSING("Skiping element: " + elName);
        }

    }
}
