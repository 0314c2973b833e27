/*
 * Plain holder of one language's numeric id and name; it implements ValueObject so it can travel
 * in the Message list that getLanguageItems answers with.
 */
package com.obmevio.techlibrary.UserModel;

import com.obmevio.techlibrary.AppModel.feedParsing.ValueObject;

/**
 * One language offered by the server, as read by LanguageParser.
 */
public class LanguageInformationVO implements ValueObject {

    private int id;
    private String language;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
