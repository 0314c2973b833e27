/*
 * Shows the settings menu, where each row opens a sub-dialog, a rate prompt or a share email, or
 * logs the user out. The rows that open dialogs are guarded by the pressedButton flag. delayPress
 * sets that flag and clears it 600 ms later, so a second tap in that window does nothing and the
 * same dialog cannot be shown twice by a double tap. Sub-dialogs are created on first use and kept
 * in fields, so later taps reuse the same instance. The language row is visible only when the
 * 'appLanguages' preference is true.
 */
package com.obmevio.techlibrary.SettingDialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obmevio.techlibrary.InitActivity;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.CustomAlertDialogQuestion;
import com.obmevio.techlibrary.Utils.TrackingHelper;
import com.obmevio.techlibrary.Utils.Utils;

import java.util.ArrayList;

public class SettingDialog extends DialogFragment {

	private RelativeLayout settingTopic;
	private RelativeLayout settingProfile;
	private RelativeLayout settingPassword;
	private RelativeLayout settingLanguage;
	private RelativeLayout settingRate;
	private RelativeLayout settingShare;
	private RelativeLayout settingFeedback;
	private RelativeLayout settingAbout;
	private RelativeLayout logoutButton;

	private TopicDialog topicDialog;
	private MyProfileDialog profileDialog;
	private ChangePasswordDialog passwordDialog;
	private LanguageDialog languageDialog;
	private FeedbackDialog feedbackDialog;
	private BrowserDialog browserDialog;

	/**
	 * True for 600 ms after a guarded tap. Click handlers and the Handler callback both run on the
	 * main thread, so every read and write of this flag happens there.
	 */
	private boolean pressedButton;

	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE,
				R.style.Holo_Theme_Dialog_Light);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The size is fixed at 300 by 300, in pixels.
		getDialog().getWindow().setLayout(300, 300);
		View v = inflater.inflate(R.layout.setting_dialog, container, false);

		settingTopic = (RelativeLayout) v.findViewById(R.id.settingTopic);
		settingTopic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pressedButton) {
					delayPress();
					// Built once. Each later tap calls show() on this same instance with the same
					// tag.
					if (topicDialog == null) {
						topicDialog = new TopicDialog();
					}
					topicDialog.show(getActivity().getSupportFragmentManager(),
							"settingTopics");
				}
			}
		});

		ImageButton closeButton = (ImageButton) v.findViewById(R.id.dialogClose);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		settingProfile = (RelativeLayout) v.findViewById(R.id.settingProfile);
		settingProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pressedButton) {
					delayPress();
					if (profileDialog == null) {
						profileDialog = new MyProfileDialog();
					}
					profileDialog.show(getActivity()
							.getSupportFragmentManager(), "settingProfile");
				}
			}
		});

		settingPassword = (RelativeLayout) v.findViewById(R.id.settingPassword);
		settingPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pressedButton) {
					delayPress();
					if (passwordDialog == null) {
						passwordDialog = new ChangePasswordDialog();
					}
					passwordDialog.show(getActivity()
							.getSupportFragmentManager(), "passwordProfile");
				}
			}
		});

		settingLanguage = (RelativeLayout) v.findViewById(R.id.settingLanguage);
		// The row is hidden when 'appLanguages' is missing or false, but it keeps its click
		// handler.
		settingLanguage.setVisibility(getActivity().getSharedPreferences("TechLibraryPref",
				Context.MODE_PRIVATE).getBoolean("appLanguages", false) ? View.VISIBLE : View.GONE);
		settingLanguage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pressedButton) {
					delayPress();
					if (languageDialog == null) {
						languageDialog = new LanguageDialog();
					}
					languageDialog.show(getActivity()
							.getSupportFragmentManager(), "settingLanguage");
				}
			}
		});

		settingRate = (RelativeLayout) v.findViewById(R.id.settingRate);
		settingRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pressedButton) {
					delayPress();

					// Unlike the other guarded rows, this row builds a new question dialog on
					// every tap.
					CustomAlertDialogQuestion dialog = new CustomAlertDialogQuestion();
					dialog.setActivity(getActivity());
					dialog.setDialog(getString(R.string.app_name),
							getString(R.string.rateTitle),
							getString(R.string.ratePositive),
							getString(R.string.rateNegative));
					// The option constant tells the question dialog which action this prompt is
					// for.
					dialog.setOption(CustomAlertDialogQuestion.DIALOG_RATEAPP);
					dialog.show(getActivity().getSupportFragmentManager(),
							"customDialog");
					
					TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_SETTINGS, TrackingHelper.TR_SUBSECTION_RATEAPP, TrackingHelper.TR_PAGETYPE_SETTINGDETAIL);
				}
			}
		});

		settingShare = (RelativeLayout) v.findViewById(R.id.settingShare);
		settingShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share is not guarded by pressedButton, so each tap opens the chooser and sends
				// its own tracking event.
				sharingByMail();
				TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_SETTINGS, TrackingHelper.TR_SUBSECTION_SHAREAPP, TrackingHelper.TR_PAGETYPE_SETTINGDETAIL);
			}
		});

		settingFeedback = (RelativeLayout) v.findViewById(R.id.settingFeedback);
		settingFeedback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pressedButton) {
					delayPress();
					if (feedbackDialog == null) {
						feedbackDialog = new FeedbackDialog();
					}
					feedbackDialog.show(getActivity()
							.getSupportFragmentManager(), "settingFeedback");
				}

			}
		});

		settingAbout = (RelativeLayout) v.findViewById(R.id.settingAbout);
		settingAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pressedButton) {
					delayPress();
					if (browserDialog == null) {
						browserDialog = new BrowserDialog();
					}
					// The about page is loaded into the dialog on every tap, before show().
					browserDialog.loadContent("about.html", true);
					
					TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_SETTINGS, TrackingHelper.TR_SUBSECTION_ABOUT, TrackingHelper.TR_PAGETYPE_SETTINGDETAIL);
					browserDialog.show(getActivity()
							.getSupportFragmentManager(), "settingAbout");
				}
			}
		});

		logoutButton = (RelativeLayout) v.findViewById(R.id.settingLogout);
		logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// clearing preferences
				getActivity().getSharedPreferences(
						"TechLibraryPref", Context.MODE_PRIVATE)
						.edit().clear().commit();

				// The commit() above writes the cleared 'TechLibraryPref' file before it returns,
				// so InitActivity starts with empty preferences. finish() then closes this
				// activity, so Back does not return to it.
				Intent backIntent = new Intent(getActivity(),
						InitActivity.class);
				startActivity(backIntent);
				getActivity().finish();
			}
		});
		
		// Recorded each time the view is created, with an empty subsection to mark the main
		// settings window.
		TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_SETTINGS, "", TrackingHelper.TR_PAGETYPE_MAINWINDOW);

		return v;
	}

	/**
	 * Fills a three-slot list in order: the stored profile email, then the readable first name and
	 * surname joined by a space, then a store-listing URL built from the package name.
	 * Utils.composeEmail combines that list with 'shareMail.html', and the HTML result becomes the
	 * email body. Missing preferences read as empty strings, so with no name stored, slot 1 is a
	 * single space.
	 */
	private void sharingByMail() {
		ArrayList<String> text = new ArrayList<String>();
		for (int i = 0; i <= 2; i++) {
			text.add("");
		}
		text.set(
				0,
				getActivity().getSharedPreferences(
						"TechLibraryPref", Context.MODE_PRIVATE)
						.getString("profileEmail", ""));
		String userName = getActivity().getSharedPreferences(
				"TechLibraryPref", Context.MODE_PRIVATE)
				.getString("profileUserNameReadable", "")
				+ " "
				+ getActivity().getSharedPreferences(
						"TechLibraryPref", Context.MODE_PRIVATE)
						.getString("profileUserSurname", "");
		text.set(1, userName);
		String appurl = "https://play.google.com/store/apps/details?id="
				+ getActivity().getPackageName() + "&hl=en";
		text.set(2, appurl);
		// ACTION_SENDTO with a bare 'mailto:' URI offers only email apps and leaves the recipient
		// empty.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				"TechLibrary: A friend thought you might like this white paper...");
		emailIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						Html.fromHtml(Utils.composeEmail(
								"shareMail.html", text,
								getActivity())));
		getActivity().startActivity(
				Intent.createChooser(emailIntent, "Send email..."));

	}

	/**
	 * Sets the flag and posts its reset 600 ms later on a Handler bound to the calling (main)
	 * thread. A tap that lands after the reset opens its dialog again.
	 */
	private void delayPress() {
		pressedButton = true;
		Handler mHandler = new Handler();
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				pressedButton = false;
			}
		};
		mHandler.postDelayed(mRunnable, 600L);
	}
}
