/*
 * Loads the selectable language items from UserDataService, shows them in a list whose entries
 * toggle on tap, and saves the selection through UserPreferences. A progress bar stays visible and
 * the list hidden until the reply matching this dialog's random request id arrives. That reply
 * creates the adapter and reveals the list. Until then the adapter field is null, so the update
 * button does nothing. Pausing the dialog clears the observers of both data services.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.ListControl.AdapterDialogLanguage;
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

// Dialog which controls the selection of the user's language items using a ListView
public class LanguageDialog extends DialogFragment 
{ 
	private ListView listLanguage;
	private ProgressBar progress;
	/**
	 * Null until the language reply arrives. A new adapter is built each time the view is created
	 * and loads again.
	 */
	private AdapterDialogLanguage adapter;
	private Button updateButton;
	private CustomAlertDialog dialog;
	
	@Override
	public void onDestroyView() 
	{
		
	    // Clears the dismiss listener when the instance is retained, so tearing down the view does
	    // not also dismiss the retained fragment.
	    if (getDialog() != null && getRetainInstance())
	      getDialog().setOnDismissListener(null);
	    super.onDestroyView();
	}
	
	@Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
	  super.onCreate(savedInstanceState);
	  int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.Holo_Theme_Dialog_Light;
	  setStyle(style,theme);
	 }
	
	@Override
	public void onPause()
	{
		// Both shared services lose their observers on pause. A language reply that arrives
		// afterwards never fills the list, and the progress bar stays up.
		FeedDataService.getInstance().deleteObservers();
		UserDataService.getInstance().deleteObservers();
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setLayout takes raw pixels, so 300 by 200 is not scaled for screen density.
		getDialog().getWindow().setLayout(300, 200); 
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// attachToRoot is false because the DialogFragment adds the returned view to its dialog
		// itself.
		View view = inflater.inflate(R.layout.setting_language, container, false); 
		
		listLanguage = (ListView) view.findViewById(R.id.profileListLanguage);
		progress = (ProgressBar) view.findViewById(R.id.languageProgress);
		// The list stays hidden until the adapter exists, which also keeps item clicks from
		// reaching a null adapter.
		listLanguage.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		
		
		listLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	        {
	        	// On click toggle the item of the list at the specified position
	        	adapter.toggleItem(position);
	            
	        }
	    });
		

		updateButton = (Button) view.findViewById(R.id.updateLanguageButton);
		updateButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// If the languages have not loaded yet, a tap on the button is ignored.
				if (adapter != null) 
				{
					UserInformationVO userData = new UserInformationVO();
					// Set new User data
			   		userData.setEmail(getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileEmail", ""));
			   		
			   		// The saved set is whatever the adapter reports as selected at tap time,
			   		// including toggles made since loading.
			   		userData.setLanguages(adapter.getSelectedLanguages());
			   		UserPreferences preferences = new UserPreferences(getActivity());
			   		// Only the email and the languages are set on the value object sent with the
			   		// update mode.
			   		preferences.getOrUpdateUserProfile("mode=update", userData);	
			   	
				    if (dialog==null) 
					{
						dialog = new CustomAlertDialog();
						dialog.setActivity(getActivity());
					}
					
					// The confirmation appears as soon as getOrUpdateUserProfile returns, and no
					// result from it is checked.
					dialog.setDialog(getString(R.string.app_name), getString(R.string.updatedLanguage), getString(R.string.ok), false);
					dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
					   			   
				}
				
				
			}
		});
		
		loadContent();
		
		TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_SETTINGS, TrackingHelper.TR_SUBSECTION_LANGUAGE, TrackingHelper.TR_PAGETYPE_SETTINGDETAIL);
		
			 
		return view; 
	} 
		
		
	 private void loadContent()
	 {
		 // Without a connection only a log line is written; the progress bar stays visible and the
		 // list stays hidden.
		 if (Utils.hasConnection()) 
		 {
			 // The reply is matched by this id, so notifications carrying other ids fall through
			 // the check below.
			 final UUID req_id = UUID.randomUUID();
			 UserDataService.getInstance().getLanguageItems(req_id, new MessageObserver()
			 {
				@Override
 	            public void updateWithMessage(Observable o, Message msg) 
				{
	        		if (req_id.equals(msg.getRequest_id())) 
	        		{
	        			FeedDataService.getInstance().deleteObserver(this);
	        			// The items come from msg.getVos(). The list appears and the progress bar
	        			// hides in the same step.
	        			adapter = new AdapterDialogLanguage(getActivity(), msg.getVos());
				 		listLanguage.setAdapter(adapter);
						listLanguage.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
				 		
				 	}
					
				}
			 });
		 }
		 else
		 {
			 Utils.logPages("The device doesn't have internet connection!!!!!");
		 }
	 }
}
