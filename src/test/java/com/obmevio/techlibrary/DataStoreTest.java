/*
 * Exercises the local feed database through the model's DataBaseHelper, then the feed service's
 * failure path against the test server. The first two tests write article and topic value objects
 * under feed keys and read them back one column at a time with column, which also closes each
 * cursor. The third test loads a page, stops the server and loads again, picking up the reply
 * through an observer matched on a random request id. clearUser resets the model's user id after
 * every test.
 */
package com.obmevio.techlibrary;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryDataBase.FeedItem;
import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.AppModel.VO.TechTopicVO;
import com.obmevio.techlibrary.AppModel.feedParsing.DataBaseHelper;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.feedParsing.ValueObject;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.UUID;
import java.util.concurrent.Callable;

public class DataStoreTest extends AppTestBase {

    /**
     * JUnit 4 builds a new instance for each test method, so every test gets its own model, and
     * all database access goes through its getDB helper.
     */
    private final TechLibraryFeedModel model = new TechLibraryFeedModel();

    /**
     * Runs after each test so that a user id set by one test, as the failed load-more test sets
     * 42, does not carry into the next.
     */
    @After
    public void clearUser() {
        model.setUserID("");
    }

    @Test
    public void articleRowsAreKeptPerFeed() {
        DataBaseHelper db = model.getDB();
        db.insertOrUpdateValueObject(articles("1001", "1002", "1003"), "featured");
        db.insertOrUpdateValueObject(articles("1001", "1002"), "myshelf");
        assertEquals(Arrays.asList("1001", "1002", "1003"), column(db.getFeed("featured"), FeedItem.FEEDITEM_ARTICLE_ID));
        // The same ids stored under myshelf come back reversed, 1002 then 1001, while featured
        // keeps insertion order, so row order depends on the feed key.
        assertEquals(Arrays.asList("1002", "1001"), column(db.getFeed("myshelf"), FeedItem.FEEDITEM_ARTICLE_ID));

        // removeStory touches only the named feed: myshelf drops 1002, while featured still holds
        // all three rows.
        db.removeStory("1002", "myshelf");
        assertEquals(Arrays.asList("1001"), column(db.getFeed("myshelf"), FeedItem.FEEDITEM_ARTICLE_ID));
        assertEquals(3, column(db.getFeed("featured"), FeedItem.FEEDITEM_ARTICLE_ID).size());
        // Inserting 1001 again along with the new id 3 updates rather than duplicates, so featured
        // ends with four rows (1001, 1002, 1003, 3), not five, and myshelf's 1001 row is left
        // alone.
        db.insertOrUpdateValueObject(articles("1001", "3"), "featured");
        assertEquals(Arrays.asList("1001", "1002", "1003", "3"), column(db.getFeed("featured"), FeedItem.FEEDITEM_ARTICLE_ID));
        assertEquals(Arrays.asList("1001"), column(db.getFeed("myshelf"), FeedItem.FEEDITEM_ARTICLE_ID));

        // A page count is stored first, so the -1 read after resetFeed shows that reset clears the
        // feed's page status as well as its rows.
        db.insertOrUpdateFeedStatus(3, "featured");
        db.resetFeed("featured");
        assertTrue(column(db.getFeed("featured"), FeedItem.FEEDITEM_ARTICLE_ID).isEmpty());
        assertEquals(-1, db.getFeedPages("featured"));
    }

    @Test
    public void topicsPageCountsAndRatingsAreKeptPerKey() {
        DataBaseHelper db = model.getDB();
        // The same two topic ids are inserted twice, first with count 5 and then with 7, and the
        // result is two rows that both read 7, so topic rows are updated by id rather than
        // appended.
        db.insertOrUpdateValueObject(topics("5"), "topics");
        db.insertOrUpdateValueObject(topics("7"), "topics");
        assertEquals(Arrays.asList("Cloud Computing", "Security"), column(db.getFeed("topics"), FeedItem.TECHTOPIC_CATEGORY));
        assertEquals(Arrays.asList("7", "7"), column(db.getFeed("topics"), FeedItem.TECHTOPIC_ASSETSNUMBER));
        db.resetFeed("topics");
        assertTrue(column(db.getFeed("topics"), FeedItem.TECHTOPIC_ID).isEmpty());
        // After the reset the first topic is given id 12 before insert; the expected order 12 then
        // 2 is simply list order, because the table was emptied.
        ArrayList<ValueObject> more = topics("3");
        ((TechTopicVO) more.get(0)).setID("12");
        db.insertOrUpdateValueObject(more, "topics");
        assertEquals(Arrays.asList("12", "2"), column(db.getFeed("topics"), FeedItem.TECHTOPIC_ID));

        // -1 means a key that has never had a page count written.
        assertEquals(-1, db.getFeedPages("librarynew"));
        db.insertOrUpdateFeedStatus(3, "librarynew");
        db.insertOrUpdateFeedStatus(5, "librarytopicnew");
        // Writing librarynew a second time replaces 3 with 2, while librarytopicnew keeps its own
        // 5.
        db.insertOrUpdateFeedStatus(2, "librarynew");
        assertEquals(2, db.getFeedPages("librarynew"));
        assertEquals(5, db.getFeedPages("librarytopicnew"));

        // Ratings are keyed by article id and read -1 when none is stored; the later write of 5
        // for 1001 overrides 3, and ids 100 and 1001 stay apart, so the lookup matches the whole
        // id.
        assertEquals(-1, db.getRating("1001"));
        db.insertOrUpdateRating("1001", 3);
        db.insertOrUpdateRating("100", 4);
        db.insertOrUpdateRating("1002", 2);
        db.insertOrUpdateRating("1001", 5);
        assertEquals(5, db.getRating("1001"));
        assertEquals(2, db.getRating("1002"));
        assertEquals(4, db.getRating("100"));
    }

    @Test
    public void failedLoadMoreKeepsStoredRowsAndPageCount() throws Exception {
        // A user id and the singleton service's model must both be set before updateFeed. The
        // first load, at offset 0 with refresh on, stores rows and a page count.
        model.setUserID("42");
        FeedDataService.getInstance().setModel(model);
        load(0, true);

        // With the server stopped, the offset-10 request fails, yet the message is expected to
        // still carry 3 pages and a cursor over the 10 rows kept from the first load.
        server.stop();
        Message failed = load(10, false);
        assertFalse(failed.isSuccess());
        assertEquals(3, failed.getNumberOfPages());
        assertEquals(10, column(failed.getCursor(), FeedItem.FEEDITEM_ARTICLE_ID).size());
    }

    /**
     * Starts an update of librarynew with a library query at the given offset, then blocks until
     * the observer sees a message carrying this call's random request id; messages for other
     * requests are ignored, and the one-element array hands the message out of the anonymous
     * class.
     */
    private Message load(int offset, boolean refresh) throws Exception {
        final UUID id = UUID.randomUUID();
        final Message[] answer = new Message[1];
        FeedDataService.getInstance().updateFeed("librarynew", TechLibraryFeedModel.generateQuery("library", offset, null),
                id, true, refresh, new MessageObserver() {
                    @Override
                    public void updateWithMessage(Observable observable, Message message) {
                        if (id.equals(message.getRequest_id()))
                            answer[0] = message;
                    }
                });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    /**
     * Builds one ArticleVO per id, titled "Title " plus the id, in the order the ids are given,
     * since that order is what the feed assertions compare against.
     */
    private static ArrayList<ValueObject> articles(String... ids) {
        ArrayList<ValueObject> list = new ArrayList<ValueObject>();
        for (String id : ids) {
            ArticleVO article = new ArticleVO();
            article.setArticleID(id);
            article.setTitle("Title " + id);
            list.add(article);
        }
        return list;
    }

    /**
     * Always yields the same two topics, ids 1 and 2, so only the asset count differs between
     * calls.
     */
    private static ArrayList<ValueObject> topics(String count) {
        ArrayList<ValueObject> list = new ArrayList<ValueObject>();
        String[][] rows = {{"1", "Cloud Computing"}, {"2", "Security"}};
        for (String[] row : rows) {
            TechTopicVO topic = new TechTopicVO();
            topic.setID(row[0]);
            topic.setCategory(row[1]);
            topic.setAssetCount(count);
            list.add(topic);
        }
        return list;
    }

    /**
     * Collects one named column from every row in cursor order and then closes the cursor, so
     * callers must not reuse it; an empty cursor gives an empty list because moveToFirst returns
     * false.
     */
    private static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<String>();
        for (boolean more = c.moveToFirst(); more; more = c.moveToNext())
            values.add(c.getString(c.getColumnIndex(name)));
        c.close();
        return values;
    }
}
