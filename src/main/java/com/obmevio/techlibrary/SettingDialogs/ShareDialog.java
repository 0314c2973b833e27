/*
 * Presents one article's sharing choices (mail, Twitter, LinkedIn, Facebook) as a full-screen
 * dialog, and records a tracking event for mail shares and completed Facebook shares. The caller
 * must call setActivity before setArticle: setArticle reads shared preferences through that
 * activity and creates the Facebook client, and the click handlers later use the article, section
 * and subsection it stores. Mail fills a seven-slot text list for Utils.composeEmail and opens a
 * mail chooser. Twitter and LinkedIn reuse one CustomWebBrowser that differs only in its flags.
 * Facebook restores a stored token, then either starts LoginFacebook for a result or opens a feed
 * dialog.
 */
package com.obmevio.techlibrary.SettingDialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.facebook.android.Facebook;
import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.FacebookSharing.BaseDialogListener;
import com.obmevio.techlibrary.FacebookSharing.LoginFacebook;
import com.obmevio.techlibrary.MainActivity;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.Constants;
import com.obmevio.techlibrary.Utils.CustomWebBrowser;
import com.obmevio.techlibrary.Utils.TrackingHelper;
import com.obmevio.techlibrary.Utils.Utils;

import java.util.ArrayList;

import org.holoeverywhere.app.Activity;

/***
 * Class that represent the dialog with sharing options (Facebook, Mail,
 * Linkedin, Twitter)
 * 
 */
public class ShareDialog extends DialogFragment {

	/**
	 * Created in setArticle with the configured app id; sharingByFacebook loads the stored token
	 * and expiry into it before checking the session.
	 */
	private Facebook facebook;
	/**
	 * Preferences "TechLibraryPref", opened in setArticle; only the Facebook token and expiry are
	 * read through this field.
	 */
	private SharedPreferences mPrefs;
	private ArticleVO article;
	/**
	 * Set by casting in setActivity, so passing an activity that is not a MainActivity throws
	 * ClassCastException there.
	 */
	private MainActivity activity;
	private String section, subsection;
	/**
	 * Created on the first Twitter or LinkedIn share and reused after that, so each share sets
	 * both network flags again.
	 */
	private CustomWebBrowser browser;
	private static int INTENT_CODE=3;
	
	@Override
	public void onDestroyView() {
		// For a retained fragment the dismiss listener is cleared first, so that destroying the
		// view, as on a configuration change, does not dismiss the dialog.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);

		super.onDestroyView();
	}

	public void setActivity(Activity activity) {
		this.activity = (MainActivity)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Called in onCreate so the no-title Holo light dialog style is in place before the dialog
        // is built.
        setStyle(STYLE_NO_TITLE, R.style.Holo_Theme_Dialog_Light);
	}

	public void setArticle(ArticleVO stvo, String section, String subsection) {
		this.article = stvo;
		// Uses the activity field, so setArticle before setActivity throws a NullPointerException
		// here.
		mPrefs = activity.getSharedPreferences("TechLibraryPref",
				Context.MODE_PRIVATE);
		facebook = new Facebook(Constants.FACEBOOK_APP_ID);
		this.section=section;
		this.subsection=subsection;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog window fills the screen in both directions.
		getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		View view = inflater.inflate(R.layout.sharing_dialog, container, true);
		ImageButton closeButton = (ImageButton) view
				.findViewById(R.id.dialogCloseShare);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		Button buttonMail = (Button) view.findViewById(R.id.emailSharing);
		buttonMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The mail, Twitter and LinkedIn buttons only close the dialog when no article has
				// been set; the Facebook button always closes it first and shares only if an
				// article exists.
				if (article != null) {
					sharingByMail();
				} else {
					getDialog().dismiss();
				}
			}
		});

		Button buttonTwitter = (Button) view.findViewById(R.id.twitterSharing);
		buttonTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (article != null) {
					sharingByTwitter();
				} else {
					getDialog().dismiss();
				}
			}
		});

		Button buttonLinkedin = (Button) view
				.findViewById(R.id.linkedinSharing);
		buttonLinkedin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (article != null) {
					sharingByLinkedin();
				} else {
					getDialog().dismiss();
				}
			}
		});

		Button buttonFacebook = (Button) view
				.findViewById(R.id.facebookSharing);
		buttonFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getDialog().dismiss();
				if (article != null) {
					sharingByFacebook();
				}
			}
		});

		return view;
	}

	/***
	 * This method looks for the activites that can send emails, then creates an
	 * intent and sends the information to the mail activity.
	 */
	private void sharingByMail() {
		// Seven empty slots (0 to 6) are added so set() can address each index. The mail template
		// gets 0 sender email, 1 full name, 3 title, 4 description, and the share URL in 2, 5 and
		// 6.
		ArrayList<String> text = new ArrayList<String>();
		for (int i = 0; i <= 6; i++) {
			text.add("");
		}
		text.set(
				0,
				getActivity()
						.getSharedPreferences("TechLibraryPref",
								Context.MODE_PRIVATE).getString("profileEmail",
								""));
		// Joins name and surname with one space; if neither is stored the slot holds just " ".
		String userName = getActivity()
				.getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE)
				.getString("profileUserNameReadable", "")
				+ " "
				+ getActivity()
						.getSharedPreferences("TechLibraryPref",
								Context.MODE_PRIVATE).getString(
								"profileUserSurname", "");

		text.set(1, userName);

		if (article.getTitle() != null) {
			text.set(3, article.getTitle());
		}
		if (article.getDescription() != null) {
			text.set(4, article.getDescription());
		}
		// The same URL fills all three URL slots; a null share URL puts the fixed fallback address
		// in all three instead.
		if (article.getShareURL() != null) {
			text.set(2, article.getShareURL());
			text.set(5, article.getShareURL());
			text.set(6, article.getShareURL());
		} else {
			text.set(2, "http://share.example"); // url
			text.set(5, "http://share.example");
			text.set(6, "http://share.example");
		}

		// ACTION_SENDTO with a bare "mailto:" URI restricts the chooser to mail apps.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "TechLibrary: A friend thought you might like this white paper...");
		// composeEmail fills the "mail.html" template from the text list, and Html.fromHtml turns
		// the result into styled text for the body.
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Utils.composeEmail("mail.html", text, activity)));
		getDialog().dismiss();

    	// Tracked when the chooser opens, whether or not a mail is sent.
    	TrackingHelper.trackSharing(section, subsection,TrackingHelper.TR_PAGETYPE_DETAILVIEW,article, TrackingHelper.TR_SHARING_MAIL);
    	activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}

	private void sharingByTwitter() {
		getDialog().dismiss();
		if(browser==null){
			browser=new CustomWebBrowser();
		}
		browser.setArticle(article);
		browser.setTracking(section, subsection);
		// Both flags are set on every call because the browser instance is shared with the
		// LinkedIn path and keeps its previous values.
		browser.setTwitter(true);
		browser.setLinkedin(false);
		
		// Shown through the host activity's fragment manager, since this dialog has just been
		// dismissed.
		browser.show(activity.getSupportFragmentManager(), "test");
	}

	private void sharingByLinkedin() {
		getDialog().dismiss();
		if(browser==null){
			browser=new CustomWebBrowser();
		}
		browser.setArticle(article);
		browser.setTracking(section, subsection);
		browser.setLinkedin(true);
		browser.setTwitter(false);
		browser.show(activity.getSupportFragmentManager(), "test");
	}

	/***
	 * If the user isn't logged in, the LoginFacebook activity will be activated
	 * otherwise the feed with the corresponding information will be shown
	 */
	private void sharingByFacebook() {
		// A missing token (null) or expiry (0) leaves the client's value unchanged.
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);

		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}

		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
		// The bundle uses the keys link, image, name, description and caption; null article fields
		// are left out instead of being stored as null.
		Bundle sharingInformation = new Bundle();
		// Put all the information in the bundle
		if (article.getShareURL() != null) {
			sharingInformation.putString("link", article.getShareURL());
		}
		if (article.getLogoURL() != null) {
			sharingInformation.putString("image", article.getLogoURL());
		}
		if (article.getTitle() != null) {
			sharingInformation.putString("name", article.getTitle());
		}
		if (article.getDescription() != null) {
			sharingInformation.putString("description", article.getDescription());
		}
		sharingInformation.putString("caption", "share.example");

		// Without a valid session, LoginFacebook receives the bundle plus section, subsection and
		// article, and its result goes to the host activity under Constants.FACEBOOK_INTENT_ID.
		if (!facebook.isSessionValid()) {
			Intent intent=new Intent(activity, LoginFacebook.class);
			intent.putExtras(sharingInformation);
			intent.putExtra("section", section);
			intent.putExtra("subsection", subsection);
			intent.putExtra("article", article);
			activity.startActivityForResult(intent, Constants.FACEBOOK_INTENT_ID);
		} else {
			// With a valid session the feed dialog opens directly, and the listener below records
			// the share when it completes.
			facebook.dialog(activity, "feed", sharingInformation,
					new SampleDialogListener());
		}
	}

	/***
	 * Listener that tracks the completed Facebook share
	 */
	public class SampleDialogListener extends BaseDialogListener {

		@Override
		public void onComplete(Bundle values) {
			// Only completion is tracked; any other callback is left to BaseDialogListener.
			TrackingHelper.trackSharing(section, subsection,TrackingHelper.TR_PAGETYPE_DETAILVIEW,article, TrackingHelper.TR_SHARING_FACEBOOK);
		}
	}
}
