/*
 * Lists the tech topics loaded from the feed service, lets the user toggle them, and sends the
 * selection as a profile update whose reply is saved to shared preferences. Both requests are
 * asynchronous: each passes a random UUID and an observer that ignores messages carrying another
 * id and unregisters itself on the matching one. setRegister, called before the view is built,
 * turns on registration mode: the title changes, the close button is hidden, and a successful
 * update opens MainActivity and finishes the host. In other cases success shows a confirmation and
 * closes the dialog. onPause detaches both observers and notes whether topics were still missing,
 * and onResume asks for them again.
 */
package com.obmevio.techlibrary.SettingDialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.ListControl.AdapterProfileTechTopic;
import com.obmevio.techlibrary.MainActivity;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.UserModel.UserDataService;
import com.obmevio.techlibrary.UserModel.UserInformationVO;
import com.obmevio.techlibrary.Utils.CustomAlertDialog;
import com.obmevio.techlibrary.Utils.TrackingHelper;
import com.obmevio.techlibrary.Utils.UserPreferences;
import com.obmevio.techlibrary.Utils.Utils;

import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

/***
 * This class represents the dialog that allows the user to select a new tech
 * topic
 * 
 */
public class TopicDialog extends DialogFragment {
	private ListView listTopic;
	private ProgressBar progress;
	/**
	 * Stays null until the topics reply arrives; the update button ignores taps while it is null,
	 * and onPause derives the reload flag from it.
	 */
	private AdapterProfileTechTopic adapter;
	private Button updateButton;
	/**
	 * Read in onCreateView and in the update reply, so setRegister must come before the dialog is
	 * shown.
	 */
	private boolean register;
	/**
	 * A single alert fragment, created on first need, is reused for the empty-selection, success
	 * and error messages.
	 */
	private CustomAlertDialog dialog;
	// This dialog's pending requests, and whether a pause dropped the topics request.
	private MessageObserver topicsObserver, updateObserver;
	private boolean reload;

	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Holo_Theme_Dialog_Light);
	}

	/***
	 * This method handles with the loading of the content
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window.setLayout takes pixels, so the window is a fixed 300 by 300 pixels whatever the
		// screen density.
		getDialog().getWindow().setLayout(300, 300);
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view = inflater.inflate(R.layout.setting_topics, container, false);
		listTopic = (ListView) view.findViewById(R.id.profileListTopic);
		progress = (ProgressBar) view.findViewById(R.id.techTopicProgress);
		// The list stays hidden behind the progress bar until the topics observer attaches the
		// adapter and swaps the two.
		listTopic.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		ImageButton closeButton = (ImageButton) view
				.findViewById(R.id.dialogCloseTechTopics);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		listTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The list only has rows once the adapter is set, so adapter is non-null when a
				// row is clicked.
				adapter.toggleItem(position);
			}
		});

		updateButton = (Button) view.findViewById(R.id.updateTopicButton);
		// In registration mode the user cannot close the dialog without updating, and the settings
		// page view is tracked only outside that mode.
		if (register) {
			TextView title = (TextView) view
					.findViewById(R.id.titleProfileTechTopic);
			title.setText(getString(R.string.selectTopics));
			closeButton.setVisibility(View.GONE);
		} else {
			TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_SETTINGS,
					TrackingHelper.TR_SUBSECTION_TOPICS,
					TrackingHelper.TR_PAGETYPE_SETTINGDETAIL);
		}
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap before the topics reply arrives does nothing.
				if (adapter != null) {

					final UserInformationVO userData = new UserInformationVO();
					userData.setEmail(getActivity()
							.getSharedPreferences("TechLibraryPref",
									Context.MODE_PRIVATE).getString(
									"profileEmail", ""));
					// getSelectedTopics returns a string, and an empty one means no topic is
					// chosen: an alert is shown and no request is sent.
					if (adapter.getSelectedTopics().equals("")) {
						if (dialog == null) {
							dialog = new CustomAlertDialog();
							dialog.setActivity(getActivity());
						}
						dialog.setDialog(getString(R.string.app_name),
								getString(R.string.selectOneTopic),
								getString(R.string.ok), true);
						dialog.show(getActivity().getSupportFragmentManager(),
								"Dialog");

					} else {
						userData.setTechTopics(adapter.getSelectedTopics());
						// Observers registered with the service are all notified of every reply,
						// so the request id lets this observer pick out the reply to its own
						// request.
						final UUID req_id = UUID.randomUUID();
						// The observer is kept in updateObserver so onPause can detach it; a reply
						// arriving after a pause is then never handled.
						UserDataService.getInstance().getOrUpdateUserProfile(
								"mode=update", userData, req_id,
								updateObserver = new MessageObserver() {

									@Override
									public void updateWithMessage(
											Observable observable,
											Message message) {
										if (req_id.equals(message
												.getRequest_id())) {
											// Unregistering on the first matching message means
											// the reply is handled once.
											UserDataService.getInstance()
													.deleteObserver(this);
											Utils.log("Received userData: "
													+ message.getUserVo());
											if (message.isSuccess()) {
												UserInformationVO userProfile = message
														.getUserVo();
												// Every profile field from the reply is written
												// under its profile* key, including the email and
												// name keys that the share dialog's mail text reads;
												// commit writes them before the next step runs.
												SharedPreferences.Editor editor = getActivity()
														.getSharedPreferences(
																"TechLibraryPref",
																Context.MODE_PRIVATE)
														.edit();
												editor.putString(
														"profileEmail",
														userProfile.getEmail());
												editor.putString(
														"profileSysrc",
														userProfile.getSysrc());
												editor.putString(
														"profileCountry",
														userProfile
																.getCountry());
												editor.putString(
														"profileCompanyName",
														userProfile
																.getCompanyName());
												editor.putString(
														"profileJobfunction",
														userProfile
																.getJobFunction());
												editor.putString(
														"profileIndustry",
														userProfile
																.getIndustry());
												editor.putString(
														"profileTechTopic",
														userProfile
																.getTechTopics());
												editor.putString(
														"profileUserNameReadable",
														userProfile.getName());

												editor.putString(
														"profileDownloadArticles",
														userProfile
																.getDownloadedArticles());
												editor.putString(
														"profileAppVersion",
														userProfile
																.getAppVersion());
												editor.putString(
														"profileCompanySize",
														userProfile
																.getCompanySize());
												editor.putString(
														"profileLanguages",
														userProfile
																.getLanguages());
												editor.putString(
														"profileUserName",
														userProfile
																.getUsername());
												editor.putString(
														"profileUserID",
														userProfile.getUserID());
												editor.putString(
														"profileUserSurname",
														userProfile.getSurname());
												editor.putString(
														"profileWorkPhone",
														userProfile.getPhone());
												editor.commit();

												// Settings mode shows the confirmation and closes
												// this dialog.
												if (!register) {
													if (dialog == null) {
														dialog = new CustomAlertDialog();
														dialog.setActivity(getActivity());
													}
													dialog.setDialog(
															getString(R.string.app_name),
															getString(R.string.topicUpdatedMessage),
															getString(R.string.ok),
															false);
													dialog.show(
															getActivity()
																	.getSupportFragmentManager(),
															"Dialog");
													getDialog().dismiss();
												} else {
													// Registration mode tracks the confirmed account and
													// the login, then starts MainActivity and finishes
													// the current activity.
													Intent intent = new Intent(
															getActivity(),
															MainActivity.class);
													TrackingHelper
															.trackConfirmedAccount(
																	TrackingHelper.TR_SECTION_LOGIN_PAGE,
																	TrackingHelper.TR_SUBSECTION_CREATE_ACCOUNT,
																	TrackingHelper.TR_PAGETYPE_MAINWINDOW);
													UserPreferences userPreferences=new UserPreferences(getActivity());
													TrackingHelper
													.trackLogin(
															TrackingHelper.TR_SECTION_LOGIN_PAGE,
															"",
															TrackingHelper.TR_PAGETYPE_MAINWINDOW,
															userPreferences.TR_demography(),
															userPreferences.TR_getUserID());
											
													startActivity(intent);
													getActivity().finish();
												}
											} else {
												// On failure an error alert is shown and this dialog
												// stays open, so the user can press update again.
												if (dialog == null) {
													dialog = new CustomAlertDialog();
													dialog.setActivity(getActivity());
												}
												dialog.setDialog(
														getString(R.string.app_name),
														getString(R.string.errorUpdate),
														getString(R.string.ok),
														true);
												dialog.show(
														getActivity()
																.getSupportFragmentManager(),
														"Dialog");

											}

										}
									}
								});
					}
				}

			}
		});

		loadContent();
		return view;
	}

	/***
	 * This method handles with loading of the information
	 */
	private void loadContent() {

		// Without a connection the attempt is only logged, and the progress bar stays visible.
		// Because adapter stays null, a later pause and resume retries the load.
		if (Utils.hasConnection()) {

			// A new id is made for each load, so a reply to an earlier, abandoned request is
			// ignored.
			final UUID req_id = UUID.randomUUID();

			FeedDataService.getInstance().updateFeed(
					"topics",
					TechLibraryFeedModel.generateQuery("topics", 0, null),
					req_id, true, true, topicsObserver = new MessageObserver() {

						@Override
						public void updateWithMessage(Observable observable,
								Message message) {
							// The cursor adapter registers a content observer, so the list follows
							// later changes to the cursor's data.
							if (req_id.equals(message.getRequest_id())) {
								FeedDataService.getInstance().deleteObserver(
										this);
								adapter = new AdapterProfileTechTopic(
										getActivity().getBaseContext(),
										message.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
								listTopic.setAdapter(adapter);
								listTopic.setVisibility(View.VISIBLE);
								progress.setVisibility(View.GONE);
							}
						}
					});

		} else {
			Utils.logPages("The device doesn't have internet connection!!!!!");
		}
	}

	/**
	 * Must be called before the view is created, since onCreateView reads the flag once.
	 */
	public void setRegister() {
		register = true;
	}

	/**
	 * Removes this dialog's observers from both services, so a reply arriving after pause is never
	 * handled here. Topics that had not arrived are asked for again on resume.
	 */
	@Override
	public void onPause() {
		FeedDataService.getInstance().deleteObserver(topicsObserver);
		UserDataService.getInstance().deleteObserver(updateObserver);
		// For example, if the dialog pauses before topics arrive, adapter is null, reload becomes
		// true, and onResume makes a fresh request. Once the topics are shown, reload stays false,
		// and a dropped update request is not sent again.
		reload = adapter == null;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first load happens in onCreateView; onResume loads only after a pause left the
		// topics missing.
		if (reload)
			loadContent();
	}
}
