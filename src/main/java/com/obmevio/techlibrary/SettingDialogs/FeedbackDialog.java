/*
 * Shows a full-screen dialog where the user types a feedback message and sends it through the
 * shared UserDataService, tagged with a fresh random request id. The sender email and readable
 * name come from the "TechLibraryPref" shared preferences, with an empty string when a key is
 * absent. The observer passed with the request reacts only to the message carrying that id: it
 * shows a confirmation alert and closes this dialog. An empty message shows a prompt alert instead
 * and sends nothing.
 */
package com.obmevio.techlibrary.SettingDialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.UserModel.UserDataService;
import com.obmevio.techlibrary.Utils.CustomAlertDialog;
import com.obmevio.techlibrary.Utils.TrackingHelper;

import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;

public class FeedbackDialog extends DialogFragment 
{ 
	/**
	 * Assigned in onCreateView and read later by the send handler, so they are null until the view
	 * exists.
	 */
	EditText message;
	Button sendMessage;
	/**
	 * One alert instance serves both the confirmation and the empty-message prompt; it is created
	 * on first use and then reused.
	 */
	CustomAlertDialog dialog;
	
	@Override
	public void onDestroyView() 
	{
		
	    // A retained DialogFragment is its own dialog's dismiss listener, so the listener is
	    // cleared before teardown; otherwise the dialog closing with the view would dismiss the
	    // retained fragment as well.
	    if (getDialog() != null && getRetainInstance())
	      getDialog().setOnDismissListener(null);
	    super.onDestroyView();
	}
	
	@Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
	  super.onCreate(savedInstanceState);
	  // setStyle is called in onCreate because it must run before the dialog is built.
	  int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.Holo_Theme_Dialog_Light;
	  setStyle(style,theme);
	 }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window fills the screen, and the soft keyboard stays hidden on opening until the
		// user taps the text field.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view = inflater.inflate(R.layout.setting_feedback, container, true); 
		
		ImageButton close = (ImageButton) view.findViewById(R.id.dialogCloseFeedback);
		close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				getDialog().dismiss();
			}
		});
		
        message = (EditText)view.findViewById(R.id.feedbackEditText);
        sendMessage = (Button) view.findViewById(R.id.feedback1Button);
        sendMessage.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v)
			{
				// Only a non-empty message is sent. Length counts every character, so a message of
				// only spaces still passes.
				if (message.getText().length()>0) 
				{
					// The random id ties the reply to this request, so messages carrying other
					// request ids reach the observer and are ignored.
					final UUID req_id = UUID.randomUUID();
					UserDataService.getInstance().sendFeedbackMessage(getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileEmail", ""), getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileUserNameReadable", ""), message.getText().toString(), req_id, new MessageObserver()
					{
						@Override
      					public void updateWithMessage(Observable o, Message msg)
						{
							if (req_id.equals(msg.getRequest_id()))
					        {
								FeedDataService.getInstance().deleteObserver(this);
								if (dialog==null) 
								{
									dialog = new CustomAlertDialog();
									dialog.setActivity(getActivity());
								}
								
								// The confirmation is shown on the activity's fragment manager
								// before this dialog is dismissed, so it stays visible after the
								// dismissal.
								dialog.setDialog(getString(R.string.app_name),getString(R.string.sentMessage), getString(R.string.ok), false);
								dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
								getDialog().dismiss();
					        }
							
						}
					
					});
					
				}
				else
				{
					if (dialog==null) 
					{
						dialog = new CustomAlertDialog();
						dialog.setActivity(getActivity());
					}
					
					dialog.setDialog(getString(R.string.app_name), getString(R.string.insertMessage), getString(R.string.ok), true);
					dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
				}
			}
		});
        
        // Tracking runs every time the view is created, for example again when a configuration
        // change recreates it.
        TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_SETTINGS, TrackingHelper.TR_SUBSECTION_FEEDBACK, TrackingHelper.TR_PAGETYPE_SETTINGDETAIL);
        
		return view;
	}
	
	
	@Override
	public void onPause()
	{
		// Clears the observers held by the shared UserDataService singleton, so a feedback reply
		// that arrives after the pause is not handled here.
		UserDataService.getInstance().deleteObservers();
		super.onPause();
	}
}
