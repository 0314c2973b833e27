package com.obmevio.techlibrary.AppModel.feedParsing;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObservable;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.MainActivity;
import com.obmevio.techlibrary.TechLibraryApp;
import com.obmevio.techlibrary.UserModel.UserInformationVO;
import com.obmevio.techlibrary.UserModel.UserParser;
import com.obmevio.techlibrary.Utils.Utils;
import com.obmevio.techlibrary.Utils.WebClientDownloads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shared service for feeds, article downloads and ratings. The work runs off the main thread;
 * each answer is a Message carrying the caller's request id, given to the observers on the main
 * thread. Feed answers always carry the stored feed's cursor and page count, and isSuccess tells
 * whether the server was reached.
 */
public class FeedDataService extends MessageObservable {

	private static FeedDataService instance;

	/**
	 * Feed and rating requests run in order on one thread, so two requests never write the
	 * stored feeds at the same time.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable task) {
			Thread thread = new Thread(task, "FeedDataService");
			thread.setDaemon(true);
			return thread;
		}
	});

	private FeedModel model;
	private MainActivity activity;
	/**
	 * Keeps the web page searched for the PDF alive while it loads.
	 */
	private WebView htmlPage;

	public static synchronized FeedDataService getInstance() {
		if (instance == null)
			instance = new FeedDataService();
		return instance;
	}

	public void setModel(FeedModel model) {
		this.model = model;
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Closes the database once no request holds it; the next request opens it again. Requests in
	 * flight still finish and store their rows.
	 */
	public void stopService() {
		if (model != null)
			model.getDB().closeAndStopDB();
	}

	/**
	 * Fetches one page of a feed and stores it. With refresh the stored feed is replaced, otherwise
	 * the page is added to it (load more). On failure the stored feed is left as it was.
	 */
	public void updateFeed(final String feedKey, final String query, final UUID reqId, final boolean useCache,
			final boolean refresh, MessageObserver observer) {
		addObserver(observer);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				Message m = feedMessage(feedKey, reqId);
				DataBaseHelper db = model.getDB();
				try {
					FeedParser parser = model.getParserFromFeedKey(feedKey);
					parser.setData(connect(model.getURLfromFeedKey(feedKey) + query).getInputStream());
					Integer pages = (Integer) parser.getParsedObject();
					if (pages == null)
						throw new IOException("no page count");
					ArrayList<ValueObject> items = parser.parseItems();
					// The stored shelf is read newest row first, and the server sends the newest
					// article first.
					if (feedKey.equals("myshelf"))
						Collections.reverse(items);
					if (refresh)
						clearFeed(db, feedKey);
					db.insertOrUpdateValueObject(items, feedKey);
					db.insertOrUpdateFeedStatus(pages, feedKey);
					m.setSuccess(true);
				} catch (Exception e) {
					Utils.logPages("Feed " + feedKey + " not updated: " + e);
				}
				answerFeed(m, db);
			}
		});
	}

	public void getFeed(final String feedKey, final UUID reqId, MessageObserver observer) {
		addObserver(observer);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				Message m = feedMessage(feedKey, reqId);
				m.setSuccess(true);
				answerFeed(m, model.getDB());
			}
		});
	}

	public void rateArticle(final String articleId, final int rating, final UUID reqId, MessageObserver observer) {
		addObserver(observer);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				Message m = new Message("rate");
				m.setRequest_id(reqId);
				m.setArticleId(articleId);
				try {
					UserParser parser = new UserParser();
					parser.setData(connect(TechLibraryFeedModel.getServerURL() + "rate?asset_id=" + Uri.encode(articleId)
							+ "&rating=" + rating + "&uid=" + Uri.encode(TechLibraryFeedModel.getUserID())).getInputStream());
					if (((UserInformationVO) parser.getParsedObject()).isCheck()) {
						model.getDB().insertOrUpdateRating(articleId, rating);
						m.setSuccess(true);
					}
				} catch (Exception e) {
					Utils.log("Rating not sent: " + e);
				}
				answer(m);
			}
		});
	}

	/**
	 * Downloads the article's file into the download folder under its file name, showing the
	 * progress. On success the article joins the stored shelf. An HTML answer is opened in a
	 * WebView whose WebClientDownloads calls this again, with the same request id, for the PDF it
	 * finds.
	 */
	public void downloadArticle(Serializable stvo, final UUID reqId, final ProgressBar progressBar,
			final TextView progressText, MessageObserver observer) {
		final ArticleVO article = (ArticleVO) stvo;
		addObserver(observer);
		runInBackground(new Runnable() {
			@Override
			public void run() {
				Message m = new Message("download");
				m.setRequest_id(reqId);
				m.setFeedKey("myshelf");
				m.setArticleId(article.getArticleID());
				File file = null;
				try {
					String url = article.getFileURL();
					// With the user id the server also puts the article on the user's shelf.
					if (TechLibraryFeedModel.getUserID().length() > 0)
						url += (url.contains("?") ? "&" : "?") + "uid=" + Uri.encode(TechLibraryFeedModel.getUserID());
					HttpURLConnection connection = connect(url);
					String type = connection.getContentType();
					if (type != null && type.toLowerCase().contains("text/html")) {
						connection.disconnect();
						openHtmlPage(article, url, reqId, progressBar, progressText);
						return;
					}
					int total = expectedSize(connection, article);
					file = new File(getDownloadFolder(), article.getFileName());
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						int count;
						int done = 0;
						int shown = -1;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
							done += count;
							int percent = total > 0 ? (int) (100L * done / total) : 0;
							if (percent != shown) {
								shown = percent;
								showProgress(progressBar, progressText, percent, done, Math.max(total, done));
							}
						}
					}
					ArrayList<ValueObject> shelf = new ArrayList<ValueObject>();
					shelf.add(article);
					// Stored as the shelf's newest row. A row already on the shelf is removed first,
					// as updating it would keep its old place.
					model.getDB().removeStory(article.getArticleID(), "myshelf");
					model.getDB().insertOrUpdateValueObject(shelf, "myshelf");
					m.setSuccess(true);
				} catch (Exception e) {
					Utils.logDownload("Download failed: " + e);
					// A partial file would count as downloaded for the views.
					if (file != null)
						file.delete();
				}
				if (m.isSuccess()) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (activity != null) {
								activity.updateMenuOptions(true);
								activity.updateFragment("myshelf");
							}
						}
					});
				}
				answer(m);
			}
		});
	}

	/**
	 * Rows of the stored shelf.
	 */
	public int getNumberDownloadedArticles() {
		Cursor c = model.getDB().getFeed("myshelf");
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Opens a GET request through the New Relic instrumentation; any answer but 200 is an
	 * IOException.
	 */
	public static HttpURLConnection connect(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(url).openConnection());
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " from " + url);
		}
		return connection;
	}

	public static void runInBackground(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Empties a stored feed. Articles go row by row, from this feed only: resetFeed deletes every
	 * row of each article it removes, so it would also drop the article's rows in other feeds (an
	 * article in Featured and on the shelf has a row in each).
	 */
	private static void clearFeed(DataBaseHelper db, String feedKey) {
		if (feedKey.equals("topics")) {
			db.resetFeed(feedKey);
			return;
		}
		Cursor c = db.getFeed(feedKey);
		if (c.moveToFirst()) {
			do {
				db.removeStory(c.getString(c.getColumnIndex("fiarticleID")), feedKey);
			} while (c.moveToNext());
		}
		c.close();
	}

	private Message feedMessage(String feedKey, UUID reqId) {
		Message m = new Message(feedKey);
		m.setFeedKey(feedKey);
		m.setRequest_id(reqId);
		return m;
	}

	/**
	 * Answers with the stored feed's cursor and page count.
	 */
	private void answerFeed(Message m, DataBaseHelper db) {
		m.setCursor(db.getFeed(m.getFeedKey()));
		m.setNumberOfPages(db.getFeedPages(m.getFeedKey()));
		answer(m);
	}

	/**
	 * The folder the views look in (DetailView, ListMyShelf, AdapterListMyShelf): external
	 * TechLibraryDownloads when storage is mounted, else the app's files folder.
	 */
	private static File getDownloadFolder() {
		File folder;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			folder = new File(Environment.getExternalStorageDirectory(), "TechLibraryDownloads");
		else
			folder = TechLibraryApp.getContext().getFilesDir();
		folder.mkdirs();
		return folder;
	}

	/**
	 * The length the server gives, else the article's size text ("1.2 MB"); -1 when neither is
	 * known.
	 */
	private static int expectedSize(HttpURLConnection connection, ArticleVO article) {
		int size = connection.getContentLength();
		if (size <= 0 && article.getFileSize() != null) {
			try {
				size = Utils.getFileSizeFromString(article.getFileSize());
			} catch (NumberFormatException e) {
				size = -1;
			}
		}
		return size;
	}

	private static void showProgress(final ProgressBar bar, final TextView text, final int percent, final int done,
			final int total) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (bar != null)
					bar.setProgress(percent);
				if (text != null)
					text.setText(Utils.getFileStringFromSize(done, total));
			}
		});
	}

	private void openHtmlPage(final ArticleVO article, final String url, final UUID reqId, final ProgressBar bar,
			final TextView text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				htmlPage = new WebView(TechLibraryApp.getContext());
				htmlPage.getSettings().setJavaScriptEnabled(true);
				htmlPage.setWebViewClient(new WebClientDownloads(article, reqId,
						(org.holoeverywhere.widget.ProgressBar) bar, (org.holoeverywhere.widget.TextView) text));
				htmlPage.loadUrl(url);
			}
		});
	}
}
