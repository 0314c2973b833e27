/*
 * Shows a two-button question dialog with no title bar: the title, message and both button labels
 * come from setDialog, and the option code from setOption picks what the positive button does.
 * Both setters must run before the fragment is shown, since onCreateView reads the fields while
 * building the view. The close icon and the negative button only dismiss. The positive button acts
 * only for DIALOG_RATEAPP, opening this app's store page and then dismissing.
 */
package com.obmevio.techlibrary.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import org.holoeverywhere.widget.Toast;

public class CustomAlertDialogQuestion extends DialogFragment{
	
	private String title;
	private String message;
	private String buttonText;
	private String textCancel;
	public int option;
	/**
	 * Option code 1 selects the rate-the-app action; an option left at its default of 0 matches
	 * nothing, and the positive button then does nothing and leaves the dialog open.
	 */
	public static int DIALOG_RATEAPP = 1;
	
	private Activity activity;
	
	public void setActivity(Activity activity) {
		this.activity = activity; 
	}
	public void setOption(int opt) {
		this.option = opt;
	}
	
	public void setDialog(String title, String message, String buttonText, String buttonTextCancel) {
		this.title = title;
		this.message = message;
		this.buttonText = buttonText;
		// The cancel label goes on the negative button and buttonText on the positive one.
		this.textCancel = buttonTextCancel;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE,R.style.Holo_Theme_Dialog_Light);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		final View view = inflater.inflate(R.layout.custom_alert_question, container,true);
		
		ImageButton closeDialog = (ImageButton) view.findViewById(R.id.dialogCloseQuestion);
		closeDialog.setOnClickListener(new View.OnClickListener() {
			@Override
	     	public void onClick(View v) {
				getDialog().dismiss();
	     	}
		});
		
		TextView titleDialog = (TextView) view.findViewById(R.id.titleCustomDialogQuestion);
		titleDialog.setText(this.title);
		
		TextView messageDialog = (TextView) view.findViewById(R.id.textCustomDialogQuestion);
		messageDialog.setText(this.message);
		
		Button buttonDialog = (Button) view.findViewById(R.id.buttonCustomDialogNegative);
		buttonDialog.setText(this.textCancel);
		buttonDialog.setOnClickListener(new View.OnClickListener() {
			@Override
	     	public void onClick(View view) {
				getDialog().dismiss();
	     	}
		});
		Button buttonDialogPositive = (Button) view.findViewById(R.id.buttonCustomDialogAfirmative);
		buttonDialogPositive.setText(this.buttonText);
		
		buttonDialogPositive.setOnClickListener(new View.OnClickListener() {
			@Override
	     	public void onClick(View view) {
				
				
				if (option==DIALOG_RATEAPP) {
					// The market scheme with the running package name asks a store app to open
					// this app's details page.
					Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
				    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				    try {
				        startActivity(goToMarket);
				        
				        
				    } catch (ActivityNotFoundException e) {
				    	
				    	
				    	// Reached when no installed app handles the market URI; the user sees the
				    	// sharing error text, and the dialog still closes below.
				    	Toast.makeText(getActivity(), getString(R.string.errorSharing), Toast.LENGTH_LONG).show();
				    }

				   getDialog().dismiss();
				}
				
	     	}
		});
		
		return view;
	}
	
    
}
