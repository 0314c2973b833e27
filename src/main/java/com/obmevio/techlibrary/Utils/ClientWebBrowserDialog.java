/*
 * Keeps link clicks inside a share dialog's WebView and watches its loads for a finished Twitter
 * or LinkedIn share. On a match it reports the share through TrackingHelper with the section,
 * subsection and article given to setTrackingProperties, then dismisses the dialog passed to the
 * constructor.
 */
package com.obmevio.techlibrary.Utils;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmevio.techlibrary.AppModel.VO.ArticleVO;

public class ClientWebBrowserDialog extends WebViewClient {
    /**
     * Stops one tweet being reported twice if the completion page loads again; setTwitter resets
     * it for the next share.
     */
    private boolean tracked = false;
    private Dialog dialog;
    private String section;
    private String subsection;
    private ArticleVO article;
    private boolean isTwitter;
    private boolean isLinkedin;

	public ClientWebBrowserDialog(Dialog dialog) {
        this.dialog = dialog;
	}
	
    public void setTrackingProperties(String section, String subsection, ArticleVO article) {
        this.section = section;
        this.subsection = subsection;
        this.article = article;
    
    }
	
	public void setTwitter(Boolean status) {
        this.isTwitter = status;
        tracked = false;
    }

    public void setLinkedin(Boolean status) {
        this.isLinkedin = status;
    }
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps navigation inside this dialog instead of
        // handing the URL to another app.
        view.loadUrl(url);
        return true;
    }

	@Override
    public void onPageFinished(WebView view, String url) {
		Utils.log("Loaded page: " + url);
		if (isTwitter && url.contains("tweet/complete")) {
			if(!tracked) {
			TrackingHelper.trackSharing(section, 
					subsection, 
					TrackingHelper.TR_PAGETYPE_DETAILVIEW, 
					article,
					TrackingHelper.TR_SHARING_TWITTER);
			tracked = true;
			} 
				
			// Dismisses on every completion page, whether or not it was tracked this time.
			dialog.dismiss();
		}
    }
	
	
	@Override
    public void onLoadResource(WebView  view, String  url) {
		if (isLinkedin) {
			Utils.log("url lonkedin: " + url);
			if (url.equals("http://www.linkedin.com/share")) {
				TrackingHelper.trackSharing(section, 
					subsection, 
					TrackingHelper.TR_PAGETYPE_DETAILVIEW, 
					article,
						TrackingHelper.TR_SHARING_LINKEDIN);
				dialog.dismiss();
			}
		}
		super.onLoadResource(view, url);
	}
}
