/*
 * Shows a dialog with a WebView and a close button that loads either a remote URL or an HTML asset
 * read into a string. Callers pass the target through loadContent and a height through
 * setWebHeight. The values are kept in fields and applied in onCreateView. loadContent also loads
 * at once if the WebView already exists, so it works before or after the view is built. Asset HTML
 * is loaded with the android_asset base so relative references in it resolve against the assets
 * folder.
 */
package com.obmevio.techlibrary.SettingDialogs;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Dialog that shows a web page or a local HTML asset.
 */
public class BrowserDialog extends DialogFragment {
	private String url;
	private WebView webview;
	private boolean loadLocalUrl = false;
	private int height;

	
	  /**
	   * Only when the instance is retained, the dialog's dismiss listener is cleared before the
	   * view is torn down.
	   */
	  @Override public void onDestroyView() {
	   if (getDialog() != null
	     && getRetainInstance())
	    getDialog().setOnDismissListener(null);
	   super.onDestroyView();
	  }
	  
	/**
	 * onCreate callback
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Set in onCreate so the no-title Holo light style applies before the dialog is built.
		setStyle(STYLE_NO_TITLE, R.style.Holo_Theme_Dialog_Light);
	}
	
	/**
	 * General onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);		
		View view = inflater.inflate(R.layout.browser_dialog_general, container, true);		
		
		ImageButton closeDialog = (ImageButton)view.findViewById(R.id.dialogCloseWebDialogGeneral);
		closeDialog.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		
		webview = (WebView)view.findViewById(R.id.dialogGeneralWebView);
		// Zero, the field's default, keeps the layout's own height. A value such as 400 gives a
		// frame of full width and 400 pixels high.
		if(height != 0){
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		            FrameLayout.LayoutParams.MATCH_PARENT,
		            height);
			webview.setLayoutParams(params);
		}
		
		// Nothing loads while url is null. The local flag only matters once a url is set.
		if(loadLocalUrl && url != null){
			webview.loadDataWithBaseURL("file:///android_asset/", loadHTML(url, getActivity()), "text/html", "utf-8", null);			
		}else if(url != null){
			webview.loadUrl(url);
		}
		return view;
	}
	
	/**
	 * Loads a url
	 * @param url url or asset file name to load
	 * @param localURL true to load the content from the local assets
	 */
	public void loadContent(String url, boolean localURL){
		this.url = url;
		loadLocalUrl = localURL;
		
		// Before onCreateView the WebView is null, so the values are only stored and onCreateView
		// loads them.
		if(webview != null){
			if(loadLocalUrl){
				webview.loadDataWithBaseURL("file:///android_asset/", loadHTML(url, getActivity()), "text/html", "utf-8", null);
			}else{
				webview.loadUrl(url);
			}
		}
	}
	
	/**
	 * Read only in onCreateView, so it must be called before the view is created to take effect.
	 */
	public void setWebHeight(int h){
		height = h;
	}

	/**
	 * Reads a local HTML asset into a string.
	 * @return the file content, or the part read before an error
	 */
	public static String loadHTML(String assetName, Activity activity) {
		Utils.log("Calling load HTML");
		StringBuilder buf = new StringBuilder();
		InputStream assetStream = null;
		BufferedReader in = null;
		InputStreamReader isr = null;
		try {
			assetStream = activity.getResources().getAssets().open(assetName, AssetManager.ACCESS_UNKNOWN);
			isr = new InputStreamReader(assetStream);
			in = new BufferedReader(isr);
			String str;
			// readLine drops line endings and lines are appended with no separator, so a file with
			// lines "a" and "b" yields "ab".
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (isr != null){
					isr.close();
				}
				if (assetStream != null){
					assetStream.close();
				}				
				if (in != null){
					in.close();
				}
			} catch (Exception ex2) {
				ex2.getMessage();
			}
		}
		// If the asset cannot be opened nothing was appended, so the result is an empty string.
		return buf.toString();
	}
}
