/*
 * Handles link taps inside a WebView by checking what each link points to before deciding whether
 * to show it or download it. The check runs a GET request on a background thread. When the
 * response's Content-Type contains application/pdf, the URL becomes the article's file URL and
 * FeedDataService downloads it, using the request id, progress bar and progress text given to the
 * constructor. Any other response is loaded in the view on the main thread.
 */
package com.obmevio.techlibrary.Utils;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class WebClientDownloads extends WebViewClient {

    /**
     * Article, request id and progress widgets are held only to hand on to the PDF download and to
     * match its completion message.
     */
    private ArticleVO article;
    private UUID req_id;
    private ProgressBar progress;
    private TextView progressText;

    public WebClientDownloads(ArticleVO article, UUID req_id,
                              ProgressBar progressbar, TextView progressText) {
        this.article = article;
        this.req_id = req_id;
        this.progress = progressbar;
        this.progressText = progressText;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Utils.logDownload("Loading from shouldOverride: " + url);
        // The link is probed off the main thread, which may not use the network; the view loads a
        // page that is not a PDF on its own (main) thread.
        final Runnable load = new Runnable() {
            public void run() {
                view.loadUrl(url);
            }
        };
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection urlConnection = null;
                try{
                    URL urlFinal = new URL(url);
                    // The result is cast to HttpURLConnection, so a link that is not HTTP or HTTPS
                    // throws here, lands in the catch, and nothing loads.
                    urlConnection = (HttpURLConnection)HttpInstrumentation.openConnection(urlFinal.openConnection());
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(false);
                    // Following redirects means the Content-Type tested below belongs to the final
                    // resource, not to a redirect response.
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.connect();

                    Utils.logDownload("header shouldOverride: " + urlConnection.getHeaderField("Content-Type"));
                    // With no Content-Type header, the view loads the URL itself.
                    if(urlConnection.getHeaderField("Content-Type") == null) {
                        new Handler(Looper.getMainLooper()).post(load);
                    } else {
                        // Lowercasing and a substring test let values such as "Application/PDF;
                        // charset=..." still count as a PDF.
                        if (urlConnection.getHeaderField("Content-Type").toLowerCase().contains("application/pdf")) {

                            // The shared article is changed before the download starts, so the
                            // download uses this link rather than the article's earlier file URL.
                            article.setFileURL(url);
                            FeedDataService.getInstance().downloadArticle(article, req_id, progress, progressText,
                                    new MessageObserver() {
                                        @Override
                                        public void updateWithMessage(Observable observable, Message message) {

                                            // The observer gets messages for every request, so
                                            // only the one carrying this download's request id is
                                            // handled.
                                            if (req_id.equals(message.getRequest_id())) {

                                                // The observer removes itself on the first matching
                                                // message, whether or not it succeeded, so it is not
                                                // called again for later downloads.
                                                FeedDataService.getInstance().deleteObserver(this);

                                                if (message.isSuccess()) {
                                                    Utils.logDownload("Finish Download file form HTML :)");
                                                }
                                            }
                                        }
                                    });

                            Utils.logDownload("Start download the proper file :D");
                        } else {
                            new Handler(Looper.getMainLooper()).post(load);
                        }

                    }
                } catch (Exception error) {
                    Utils.logDownload("Error shouldOverride");
                } finally {
                    // Disconnecting in finally frees the probe connection on success and on error
                    // alike.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
            }
        }).start();

        // The navigation is always consumed; on any error the current page stays.
        return true;
    }
}
