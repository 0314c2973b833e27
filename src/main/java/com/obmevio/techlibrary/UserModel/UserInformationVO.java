/*
 * Holds a user's profile and account fields, filled by UserParser or set directly, and turns them
 * into URL query parameters. getQueryString walks the fields in a fixed order and appends
 * "&key=value" for each non-null one, with values percent-encoded by encode. toString lists every
 * field. Being Serializable, instances can be written out and read back as long as the field set
 * stays compatible with serialVersionUID.
 */
package com.obmevio.techlibrary.UserModel;

import com.obmevio.techlibrary.AppModel.feedParsing.ValueObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserInformationVO implements ValueObject, Serializable {

    /**
     * Fixed so that serialized instances keep deserializing after compatible edits; changing it
     * makes previously written objects unreadable.
     */
    private static final long serialVersionUID = -5397720571843759159L;
    private String email;
    private String sysrc;
    private String  country;
    private String  companyName;
    private String  jobFunction;
    private String  techTopics;
    private String  name;
    /**
     * Read and sent under the key "briefcase", not under its own name.
     */
    private String  downloadedArticles;
    private String appVersion;
    private String companySize;
    private String languages;
    private String surname;
    private String regID;
    private String username;
    /**
     * Maps to the key "id" in both the parsed response and the query string.
     */
    private String userID;
    private String industry;
    /**
     * Only its presence matters to getQueryString, which sends updated=1 whatever the text is.
     */
    private String updated;
    /**
     * Read from "phone" by UserParser but sent as "mobile" in the query string.
     */
    private String phone;
    /**
     * check, passwordChanged and reason are not part of the query string; UserParser fills them
     * from responses.
     */
    private boolean check;
    private boolean passwordChanged;
    private String password;
    /**
     * Sent as username_v2, separately from username.
     */
    private String usernameV2;
    private String reason;
    private String newsLetters;

    public String getNewsLetters() {
        return newsLetters;
    }

    public void setNewsLetters(String newsLetters) {
        this.newsLetters = newsLetters;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getUsernameV2() {
        return usernameV2;
    }

    public void setUsernameV2(String usernameV2) {
        this.usernameV2 = usernameV2;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPasswordChanged() {
        return passwordChanged;
    }

    public void setPasswordChanged(boolean passwordChanged) {
        this.passwordChanged = passwordChanged;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSysrc() {
        return sysrc;
    }

    public void setSysrc(String sysrc) {
        this.sysrc = sysrc;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getJobFunction() {
        return jobFunction;
    }

    public void setJobFunction(String jobFunction) {
        this.jobFunction = jobFunction;
    }

    public String getTechTopics() {
        return techTopics;
    }

    public void setTechTopics(String techTopics) {
        this.techTopics = techTopics;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadedArticles() {
        return downloadedArticles;
    }

    public void setDownloadedArticles(String downloadedArticles) {
        this.downloadedArticles = downloadedArticles;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCompanySize() {
        return companySize;
    }

    public void setCompanySize(String companySize) {
        this.companySize = companySize;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getRegID() {
        return regID;
    }

    public void setRegID(String regID) {
        this.regID = regID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }



    @Override
    public String toString() {
        // Null fields print as the text null inside quotes, for example email='null'.
        return "UserInformationVO{" +
                "email='" + email + '\'' +
                ", sysrc='" + sysrc + '\'' +
                ", country='" + country + '\'' +
                ", companyName='" + companyName + '\'' +
                ", jobFunction='" + jobFunction + '\'' +
                ", techTopics='" + techTopics + '\'' +
                ", industry='" + industry + '\'' +
                ", name='" + name + '\'' +
                ", downloadedArticles='" + downloadedArticles + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", companySize='" + companySize + '\'' +
                ", languages='" + languages + '\'' +
                ", surname='" + surname + '\'' +
                ", regID='" + regID + '\'' +
                ", username='" + username + '\'' +
                ", userID='" + userID + '\'' +
                ", updated='" + updated + '\'' +
                ", phone='" + phone + '\'' +
                ", check=" + check +", passwordChanged=" + passwordChanged +", password='" + password +
                '\'' +", usernameV2='" + usernameV2 +
                '\'' +", reason='" + reason +
                '\'' +
                ", newsLetters='" + newsLetters + '\'' +
                '}';
    }




    public String getQueryString() {


        String queryString = "";


        if (email != null) {
            queryString = queryString + "&email=" + encode(email);
        }

        if (sysrc != null) {
            queryString = queryString + "&sysrc=" + encode(sysrc);
        }

        if (country != null) {
            queryString = queryString + "&country=" + encode(country);
        }

        // Query keys differ from field names in places: companySize goes out as companysize,
        // techTopics as techtopic, regID as reg_id and phone as mobile.
        if (companySize  != null) {
            queryString = queryString + "&companysize=" + encode(companySize);
        }

        if (companyName != null) {
            queryString = queryString + "&companyname=" + encode(companyName);
        }
        if (jobFunction != null) {
            queryString = queryString + "&jobfunction=" + encode(jobFunction);
        }

        if (techTopics != null) {
            queryString = queryString + "&techtopic=" + encode(techTopics);
        }

        if (name != null) {
            queryString = queryString + "&name=" + encode(name);
        }

        if (downloadedArticles != null) {
            queryString = queryString + "&briefcase=" + encode(downloadedArticles);
        }

        if (appVersion != null) {
            queryString = queryString + "&appversion=" + encode(appVersion);
        }

        if (industry != null) {
            queryString = queryString + "&industry=" + encode(industry);
        }

        if (companySize != null) {
            queryString = queryString + "&companySize=" + encode(companySize);
        }

        if (languages != null) {
            queryString = queryString + "&languages=" + encode(languages);
        }

        if (surname != null) {
            queryString = queryString + "&surname=" + encode(surname);
        }

        if (regID != null) {
            queryString = queryString + "&reg_id=" + encode(regID);
        }

        if (username != null) {
            queryString = queryString + "&username=" + encode(username);
        }

        if (userID != null) {
            queryString = queryString + "&id=" + encode(userID);
        }

        if (password != null) {
            // The password is appended in encoded form, so characters such as & or = in it cannot
            // split the parameter.
            queryString = queryString + "&password=" + encode(password);
        }

        if (phone != null) {
            queryString = queryString + "&mobile=" + encode(phone);
        }

        if (usernameV2 != null) {
            queryString = queryString + "&username_v2=" + encode(usernameV2);
        }

        if (newsLetters != null) {
            queryString = queryString + "&newsletters=" + encode(newsLetters);
        }

        if (updated != null) {
            // Sends a constant 1 rather than the stored text; any non-null value, even an empty
            // string, triggers it.
            queryString = queryString + "&updated=1";
        }




        return queryString.replace(" ", "%20");
    }

    /**
     * URLEncoder applies form encoding, which turns a space into "+". Swapping "+" for "%20" gives
     * query-style spaces, so "Jo Ann" becomes "Jo%20Ann". A literal plus in the input is already
     * "%2B" by then and is unaffected.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. It
            // turns the checked exception into an unchecked one so that callers need not handle
            // it.
            throw new IllegalStateException(e);
        }
    }
}
