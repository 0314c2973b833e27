/*
 * Shows a forgot-password dialog that checks the typed email locally, then asks UserDataService to
 * start a reset and reports the outcome through one shared CustomAlertDialog. A tap on the reset
 * button checks the input in two stages: first that it is not empty, then that it contains both
 * '@' and '.'. Only input that passes both checks is sent, tagged with a fresh random request id,
 * and the anonymous MessageObserver ignores every reply whose id differs. onPause calls
 * deleteObservers on both data services, which also removes that pending observer.
 */
package com.obmevio.techlibrary.SettingDialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.UserModel.UserDataService;
import com.obmevio.techlibrary.UserModel.UserInformationVO;
import com.obmevio.techlibrary.Utils.CustomAlertDialog;

import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;

public class ResetPasswordDialog extends DialogFragment {

	private EditText resetEmail;
	private Button resetPassword;
	/**
	 * Created by whichever outcome first needs an alert and reused for every later one, so its
	 * activity is set only on that first creation.
	 */
	private CustomAlertDialog dialog;

	@Override
	public void onDestroyView() {
		// Only a retained fragment has its dismiss listener cleared before its view is torn down.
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
	public void onPause() {
		FeedDataService.getInstance().deleteObservers();
		UserDataService.getInstance().deleteObservers();
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog opens with the soft keyboard hidden even though it holds a text field.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View v = inflater.inflate(R.layout.dialog_forgot_password, container,
				true);

		resetPassword = (Button) v.findViewById(R.id.resetPasswordButton);
		resetEmail = (EditText) v.findViewById(R.id.forgotEmailInput);

		ImageButton closeDialog = (ImageButton) v
				.findViewById(R.id.dialogCloseForgotPassword);
		closeDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		resetPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!resetEmail.getText().toString().equals("")) {

					if (resetEmail.getText().toString().contains("@")
							&& resetEmail.getText().toString().contains(".")) {
						// create a request Id
						final UUID req_id = UUID.randomUUID();

						UserInformationVO updateInformation = new UserInformationVO();
						updateInformation.setEmail(resetEmail.getText()
								.toString());
						// The request id passed here comes back on the Message, which lets the
						// observer pick out this request's reply from other traffic on the shared
						// service.
						UserDataService.getInstance().getOrUpdateUserProfile(
								"mode=forgotpassword", updateInformation, req_id,
								new MessageObserver() {
									@Override
									public void updateWithMessage(
											Observable observable, Message message) {
										// The matching reply unregisters the observer before it
										// does anything else, so each request is handled at most
										// once.
										if (req_id.equals(message.getRequest_id())) {
											UserDataService.getInstance()
													.deleteObserver(this);
											// A true isCheck() on the returned user VO means
											// success: the instructions-sent alert is shown and
											// this dialog closes. Otherwise the email-not-found
											// alert is shown and the dialog stays open for another
											// try.
											if (message.getUserVo().isCheck()) {
												if (dialog == null) {
													dialog = new CustomAlertDialog();
													dialog.setActivity(getActivity());
												}
												dialog.setDialog(
														getString(R.string.app_name),
														getString(R.string.sentInstructions),
														getString(R.string.ok),
														false);
												dialog.show(getActivity()
														.getSupportFragmentManager(),
														"Dialog");
												getDialog().dismiss();
												
											} else {
												if (dialog == null) {
													dialog = new CustomAlertDialog();
													dialog.setActivity(getActivity());
												}
												dialog.setDialog(
														getString(R.string.app_name),
														getString(R.string.EmailNotExists),
														getString(R.string.ok),
														true);
												dialog.show(getActivity()
														.getSupportFragmentManager(),
														"Dialog");

											}
										}

									}
								});
					} else {
						// Reached when the field is not empty but lacks '@' or '.'. No request is
						// sent.
						if (dialog == null) {
							dialog = new CustomAlertDialog();
							dialog.setActivity(getActivity());
						}
						dialog.setDialog(getString(R.string.app_name),
								getString(R.string.invalidEmail),
								getString(R.string.ok), true);
						dialog.show(getActivity().getSupportFragmentManager(),
								"Dialog");
					}
				} else {
					// Empty field: the user sees the required-email alert and nothing is sent.
					if (dialog == null) {
						dialog = new CustomAlertDialog();
						dialog.setActivity(getActivity());
					}
					dialog.setDialog(getString(R.string.app_name),
							getString(R.string.requiredEmail),
							getString(R.string.ok), true);
					dialog.show(getActivity().getSupportFragmentManager(),
							"Dialog");
				}
			}
		});

		return v;
	}

}
