/*
 * Shows a password-change form with old and new password fields, an update button and a close
 * button. Pressing update runs changePassword, which checks the new password's length and then
 * Utils.validatePassword. It encodes both passwords with UserPreferences.codifyPassword and sends
 * them to UserDataService with the stored profile email and a fresh request id. An anonymous
 * MessageObserver waits for the reply carrying that id, unregisters itself, stores the returned
 * password on success and reports the outcome. Every message goes through one lazily created
 * CustomAlertDialog. Building the view also records a tracking event for the settings
 * change-password page.
 */
package com.obmevio.techlibrary.SettingDialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;

import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.TechLibraryApp;
import com.obmevio.techlibrary.UserModel.UserDataService;
import com.obmevio.techlibrary.UserModel.UserInformationVO;
import com.obmevio.techlibrary.Utils.CustomAlertDialog;
import com.obmevio.techlibrary.Utils.TrackingHelper;
import com.obmevio.techlibrary.Utils.UserPreferences;
import com.obmevio.techlibrary.Utils.Utils;

import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;

/**
 * Dialog used to change the user password.
 */
public class ChangePasswordDialog extends DialogFragment{
	/**
	 * Reassigned on every onCreateView, so they always point at the current view's widgets.
	 */
	private EditText oldPass, newPass;
	private Button upgradePass; 
	/**
	 * Created on first need and reused for every later message, whichever branch shows it.
	 */
	private CustomAlertDialog dialog;
	
	/** 
	 * onDestroyView
	 */
	@Override public void onDestroyView() {
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}
	
	/** 
	 * onCreate
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Holo_Theme_Dialog_Light);
	}

	/** 
	 * onCreateView
	 */
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fixes the window at 300 by 300 pixels and keeps the soft keyboard hidden when the dialog
		// opens.
		getDialog().getWindow().setLayout(300, 300);
		getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Inflated with attachToRoot false; the fragment attaches the returned view itself.
		View view = inflater.inflate(R.layout.setting_password, container, false);
		
		ImageButton closeDialog = (ImageButton)view.findViewById(R.id.dialogClosePassword);
		closeDialog.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		
		oldPass = (EditText)view.findViewById(R.id.oldPasswordEditText);
		newPass = (EditText)view.findViewById(R.id.newPasswordEditText);
		upgradePass = (Button)view.findViewById(R.id.passwordUpdateButton);
		upgradePass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both fields are read at click time, so the current text is what gets checked and
				// sent.
				changePassword(oldPass.getText().toString(), newPass.getText().toString());
			}
		});

		TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_SETTINGS , TrackingHelper.TR_SUBSECTION_CHANGEPASS, TrackingHelper.TR_PAGETYPE_SETTINGDETAIL);
		return view;
	}

	/**
	 * Method in charge to change the user password.
	 * @param oldPassword actual password.
	 * @param newPassword new password.
	 */
	private void changePassword(String oldPassword, String newPassword){
		//Rejects new passwords shorter than 6 characters.
		if(newPassword.length() < 6){			
			// setActivity is called only when the alert is first created and is not refreshed on
			// later reuse.
			if(dialog == null){
				dialog = new CustomAlertDialog();
				dialog.setActivity(getActivity());
			}

			dialog.setDialog(getString(R.string.app_name), getString(R.string.errorPassword), getString(R.string.ok), true);
			dialog.show(getActivity().getSupportFragmentManager(), "Dialog");

		}else{
			//verifies the new password format
			// Only passwords of at least 6 characters reach this format check.
			if(Utils.validatePassword(newPassword)){
				//codifies the password
				String codedOldPassword = UserPreferences.codifyPassword(oldPassword);
				String codedNewPassword = UserPreferences.codifyPassword(newPassword);

				/**
				 * Use for modifying the user password.
				 * 
				 * request code are used to make unique related request of the application.
				 */
				final UUID requestId = UUID.randomUUID();

				// The email comes from the "profileEmail" preference, or an empty string if none
				// is stored. The observer may receive replies to other requests through the same
				// service. Those fail the id check and are ignored, and the observer stays
				// registered until its own reply arrives.
				UserDataService.getInstance().updatePassword(
						getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileEmail", ""), 
						codedOldPassword, 
						codedNewPassword, 
						requestId, 
						new MessageObserver() {
							@Override
							public void updateWithMessage(Observable observable, Message message) {
								if (requestId.equals(message.getRequest_id())) {
									// Unregistering first means this observer handles exactly one
									// matching reply.
									UserDataService.getInstance().deleteObserver(this);

									UserInformationVO vo = message.getUserVo();
									if(vo.isPasswordChanged()){
										//Updates the stored password, through the application so
										//that a reply after the dialog closed is still stored.
										SharedPreferences prefs = TechLibraryApp.getContext().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE);
										Editor editor = prefs.edit(); 
										// The stored value is the new password carried in the
										// reply message, not the locally encoded one.
										editor.putString("profilePasword", message.getNewPassword());
										// The write happens before the isAdded check, so a
										// successful change is stored even if this fragment has
										// already been closed.
										editor.commit();
										// A closed dialog shows no message.
										if (!isAdded())
											return;

										//shows a successful password change message.
										if(dialog == null){
											dialog = new CustomAlertDialog();
											dialog.setActivity(getActivity());
										}
										dialog.setDialog(getString(R.string.app_name), getString(R.string.updatedPassword), getString(R.string.ok), false);
										dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
										// On success the alert is shown and then the password
										// dialog itself closes.
										getDialog().dismiss();									
									} else if (isAdded()) {
										//shows an unsuccessful password change message.
										if(dialog == null){
											dialog = new CustomAlertDialog();
											dialog.setActivity(getActivity());
										}
										// Failure is reported only while the fragment is still
										// added. The password dialog stays open so the user can
										// try again.
										dialog.setDialog(getString(R.string.app_name), getString(R.string.passwordFail), getString(R.string.ok), true);
										dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
									}
								}
							}
						});
			}else{
				//Informs that the new password is not valid.
				if(dialog == null){
					dialog = new CustomAlertDialog();
					dialog.setActivity(getActivity());
				}
				// Reached when the new password has at least six characters but
				// Utils.validatePassword rejects it.
				dialog.setDialog(getString(R.string.app_name), getString(R.string.shortPassword), getString(R.string.ok), true);
				dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
			}
		}
	}
}
