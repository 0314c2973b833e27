/*
 * Checks the JSON parsers against small inline documents, each run under Robolectric. Every case
 * builds a fresh parser, hands it a stream through setData, then reads the result through
 * getParsedObject or parseItems, casting to the value type it expects. The inputs mix JSON nulls,
 * missing keys and unknown nested objects or arrays, so the assertions fix which defaults survive
 * and which keys are skipped.
 */
package com.obmevio.techlibrary;

import static org.junit.Assert.*;

import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedParser;
import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.AppModel.VO.TechTopicVO;
import com.obmevio.techlibrary.AppModel.feedParsing.ValueObject;
import com.obmevio.techlibrary.UserModel.AppConfigurationParser;
import com.obmevio.techlibrary.UserModel.AppConfigurationVO;
import com.obmevio.techlibrary.UserModel.CurrentCountryParser;
import com.obmevio.techlibrary.UserModel.LanguageInformationVO;
import com.obmevio.techlibrary.UserModel.LanguageParser;
import com.obmevio.techlibrary.UserModel.ProfileParser;
import com.obmevio.techlibrary.UserModel.UserInformationVO;
import com.obmevio.techlibrary.UserModel.UserParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void userParserReadsProfileAndPasswordAnswers() {
        UserParser parser = new UserParser();
        // The unknown 'extra' value nests an array inside an object between known keys, so the
        // parser must skip it whole and still read every key after it; the numeric id 42 comes
        // back as the string "42".
        parser.setData(json("{'email':'ann@example.com','id':42,'reason':null,'extra':{'a':[1,{'b':2}]},"
                + "'briefcase':'1001,1002','check':true,'updated':'1','phone':null,'name':'Ann'}"));
        UserInformationVO user = (UserInformationVO) parser.getParsedObject();
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("42", user.getUserID());
        assertEquals("1001,1002", user.getDownloadedArticles());
        assertEquals("1", user.getUpdated());
        assertEquals("Ann", user.getName());
        assertTrue(user.isCheck());
        // A JSON null leaves the field null rather than turning it into text.
        assertNull(user.getReason());
        assertNull(user.getPhone());
        // Without setChangingPassword the 'updated' key only fills getUpdated, and passwordChanged
        // keeps its false default.
        assertFalse(user.isPasswordChanged());

        parser = new UserParser();
        // In password-change mode a boolean 'updated' true sets passwordChanged instead, so
        // getUpdated stays null and check keeps false.
        parser.setChangingPassword(true);
        parser.setData(json("{'updated':true}"));
        user = (UserInformationVO) parser.getParsedObject();
        assertTrue(user.isPasswordChanged());
        assertNull(user.getUpdated());
        assertFalse(user.isCheck());
    }

    @Test
    public void configurationAndCountryKeepDefaultsForNullOrMissingKeys() {
        AppConfigurationParser parser = new AppConfigurationParser();
        // CurrentAppVersion arrives as the string "12" and is read as the int 12; the null
        // splash_ads and the absent social and featured_banner_ads all keep false.
        parser.setData(json("{'idcheck':true,'CurrentAppVersion':'12','splash_ads':null,'extra':{'x':[1]},"
                + "'featured_listing_ads':true,'listing_ad_po':3,'languages':true,'message':'Hi'}"));
        AppConfigurationVO config = (AppConfigurationVO) parser.getParsedObject();
        assertTrue(config.isIdCheck());
        assertEquals(12, config.getCurrentVersion());
        assertFalse(config.isSplash_ads());
        assertTrue(config.isFeatured_listing_ads());
        assertEquals(3, config.getListing_ad_po());
        assertTrue(config.isLanguages());
        assertEquals("Hi", config.getMessage());
        assertFalse(config.isSocial());
        assertFalse(config.isFeatured_banner_ads());

        CurrentCountryParser country = new CurrentCountryParser();
        country.setData(json("{'code':'GB','CountryName':'United Kingdom'}"));
        // Only the country name is returned; 'code' is ignored.
        assertEquals("United Kingdom", country.getParsedObject());
        country = new CurrentCountryParser();
        country.setData(json("{'CountryName':null}"));
        assertNull(country.getParsedObject());
    }

    @Test
    public void languageAndFieldListsSkipNullAndMissingKeys() {
        LanguageParser languages = new LanguageParser();
        // The second item has a null ID and an unknown array; the ID falls back to 0 and the
        // language after them is still read.
        languages.setData(json("[{'ID':2,'language':'French'},{'ID':null,'note':[1,2],'language':'German'}]"));
        ArrayList<ValueObject> items = languages.parseItems();
        assertEquals(2, items.size());
        assertEquals(2, ((LanguageInformationVO) items.get(0)).getId());
        assertEquals("French", ((LanguageInformationVO) items.get(0)).getLanguage());
        assertEquals(0, ((LanguageInformationVO) items.get(1)).getId());
        assertEquals("German", ((LanguageInformationVO) items.get(1)).getLanguage());

        ProfileParser fields = new ProfileParser();
        // Titles are collected in order, while a null title and an item with no title are dropped;
        // a comma inside a title is stored as "%#%", which getProfileField in the preferences
        // turns back into a comma.
        fields.setData(json("[{'title':'Sales, EMEA'},{'title':null},{'name':'x'},{'title':'IT'}]"));
        assertEquals(Arrays.asList("Sales%#% EMEA", "IT"), fields.getParsedObject());
    }

    @Test
    public void feedParserReadsArticlesTopicsAndPageCount() {
        // The constructor flag picks the item type: false gives ArticleVO items, true gives
        // TechTopicVO items.
        TechLibraryFeedParser articles = new TechLibraryFeedParser(false);
        articles.setData(json("{'items':[{'articleID':'1001','title':'Cloud','rating':4,'sponsored':2,"
                + "'extra':{'k':[1]},'client':null,'fileSize':'1.2 MB'},{'articleID':'1002','rating':null}],'pages':3}"));
        // The page count is found even though 'pages' follows the items array.
        assertEquals(3, articles.getParsedObject());
        ArrayList<ValueObject> items = articles.parseItems();
        assertEquals(2, items.size());
        ArticleVO first = (ArticleVO) items.get(0);
        assertEquals("1001", first.getArticleID());
        assertEquals("Cloud", first.getTitle());
        assertEquals(4, first.getRating());
        assertEquals(2, first.getSponsored());
        assertEquals("1.2 MB", first.getFileSize());
        assertNull(first.getClient());
        assertEquals("1002", ((ArticleVO) items.get(1)).getArticleID());
        // A null rating reads as 0, like an absent one.
        assertEquals(0, ((ArticleVO) items.get(1)).getRating());

        TechLibraryFeedParser topics = new TechLibraryFeedParser(true);
        // 'pages' is null and comes first, so no page count is kept; the numeric topic ID 2 is
        // read as the string "2".
        topics.setData(json("{'pages':null,'items':[{'ID':2,'category':'Security','assetCount':'5'}]}"));
        assertNull(topics.getParsedObject());
        TechTopicVO topic = (TechTopicVO) topics.parseItems().get(0);
        assertEquals("2", topic.getID());
        assertEquals("Security", topic.getCategory());
        assertEquals("5", topic.getAssetCount());

        TechLibraryFeedParser empty = new TechLibraryFeedParser(false);
        // A null items value yields an empty list, not null, and no page count.
        empty.setData(json("{'items':null}"));
        assertNull(empty.getParsedObject());
        assertTrue(empty.parseItems().isEmpty());
    }

    /**
     * Every single quote becomes a double quote, so test JSON cannot hold a literal apostrophe;
     * the bytes are UTF-8.
     */
    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }
}
