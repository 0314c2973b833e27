/*
 * Hosts a WebView in a dialog fragment that either builds a Twitter or LinkedIn share page for an
 * article or loads a plain URL. The setters must run before the fragment is shown, because
 * onCreateView reads them once, and Twitter wins if both share flags are set. A
 * ClientWebBrowserDialog bound to this dialog watches the loads to report a completed share and
 * close the dialog, and the chrome client closes it when the page closes its window.
 */
package com.obmevio.techlibrary.Utils;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.R;

public class CustomWebBrowser extends DialogFragment {
	
	private WebView browser;
	private String url;
	private boolean isTwitter = false; 
	private boolean isLinkedin = false;
    private ClientWebBrowserDialog client;
    
    private String section;
    private String subsection;
    private ArticleVO article;

    
    public void setTracking(String section, String subSection) {
        this.section = section;
        this.subsection = subSection;
    }
	public void setTwitter(Boolean status) {
        this.isTwitter = status;
    }
	
	public void setLinkedin(Boolean status) {
        this.isLinkedin = status;
    }

    public void setArticle(ArticleVO stvo) {
        this.article = stvo;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.browser_dialog, container, false);
		
		browser = (WebView) view.findViewById(R.id.dialogWebView);
        WebSettings webSettings = browser.getSettings();
        webSettings.setBuiltInZoomControls(false);
		// The client gets this fragment's dialog so it can dismiss it once the share completes.
		client =  new ClientWebBrowserDialog(getDialog());
		
		browser.setWebViewClient(client);
		
		// Zero alpha in this ARGB colour makes the WebView background fully transparent.
		browser.setBackgroundColor(Color.parseColor("#00000000"));
		browser.getSettings().setJavaScriptEnabled(true);

		browser.setVerticalScrollbarOverlay(false);
		browser.setVerticalScrollBarEnabled(false);
		
		WebChromeClient wbc = new WebChromeClient() {
		    @Override
		    public void onCloseWindow(WebView window) {
		        super.onCloseWindow(window);
		        getDialog().dismiss();
		    }
		};
		browser.setWebChromeClient(wbc);
		
		if (isTwitter) {
			client.setTwitter(true);
			// Share mode needs an article; without a title or share URL nothing can be composed,
			// so the dialog is dismissed at once.
			if (article.getTitle() !=null && article.getShareURL()!=null) {
				client.setTrackingProperties(section, subsection, article);
				String tweetUrl = "https://twitter.com/intent/tweet?text=" + article.getTitle() + " " + article.getShareURL();
			    // Only spaces are escaped: a title "Cloud Tips" reaches the query as
			    // "Cloud%20Tips", and other characters pass through unchanged.
			    browser.loadUrl(tweetUrl.replace(" ", "%20"));
			} else {
		        getDialog().dismiss();
			}
			
			
		} else if (isLinkedin) {
			client.setLinkedin(true);
			if (article.getTitle() !=null && article.getShareURL()!=null) {
				client.setTrackingProperties(section, subsection, article);
				String shareUrl = "http://www.linkedin.com/shareArticle?mini=true&url=" +
						article.getShareURL() + "&title=" + article.getTitle() +"&source=TechLibrary&summary=" + article.getDescription();
				browser.loadUrl(shareUrl.replace(" ", "%20"));
			} else {
		        getDialog().dismiss();
			}
		} else browser.loadUrl(url);	
		view.requestLayout();
		return view;
	}
	
	/**
	 * Used only when neither share flag is set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

}
