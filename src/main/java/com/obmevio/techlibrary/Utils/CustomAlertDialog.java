/*
 * Shows a one-button alert as a support-library dialog fragment with no title bar, filled from the
 * title, message and button text given to setDialog. Call setDialog before the fragment is shown,
 * because onCreateView reads those fields when it builds the view. The close icon and the button
 * both only dismiss the dialog, and when the error flag is set the message is also reported
 * through TrackingHelper.trackError.
 */
package com.obmevio.techlibrary.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.obmevio.techlibrary.R;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.TextView;

public class CustomAlertDialog extends DialogFragment{
	
	private String title;
	private String message;
	private String buttonText;
	private boolean error;
	private Activity activity;
	
	public void setActivity(Activity activity) {
		this.activity = activity; 
	}
	
	public void setDialog(String title, String message, String buttonText, boolean error) {
		this.title = title;
		this.message = message;
		this.buttonText = buttonText;
		this.error = error;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE,R.style.Holo_Theme_Dialog_Light);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when the dialog window appears.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		final View view = inflater.inflate(R.layout.custom_alert, container,true);
		
		ImageButton closeDialog = (ImageButton) view.findViewById(R.id.dialogCloseCustomDialog);
		closeDialog.setOnClickListener(new View.OnClickListener() {
			@Override
	     	public void onClick(View v) {
				getDialog().dismiss();
	     	}
		});
		
		TextView titleDialog = (TextView) view.findViewById(R.id.titleCustomDialog);
		titleDialog.setText(title);
		
		TextView messageDialog = (TextView) view.findViewById(R.id.textCustomDialog);
		messageDialog.setText(message);
		
		Button buttonDialog = (Button) view.findViewById(R.id.buttonCustomDialog);
		buttonDialog.setText(buttonText);
		buttonDialog.setOnClickListener(new View.OnClickListener() {
			@Override
	     	public void onClick(View view) {
				getDialog().dismiss();
	     	}
		});
		
		// Runs each time the view is built, so a rebuilt view reports the same error again.
		if (error) {
		    TrackingHelper.trackError(message);
		}
		return view;
	}
	

    
}
