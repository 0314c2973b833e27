/*
 * Shows an editable profile form prefilled from the "TechLibraryPref" shared preferences and saves
 * edits through UserPreferences. Text fields take their stored strings directly. Each spinner gets
 * its options from UserPreferences.getProfileField and is preset by getIndex, which maps the
 * stored value to a position or falls back to 0. The update button requires the mandatory text
 * fields to be filled and no spinner to sit at position 0. It then sends the values in update
 * mode, shows a confirmation and closes the form; otherwise it shows a prompt to complete the
 * fields and leaves the form open.
 */
package com.obmevio.techlibrary.SettingDialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.ListControl.CustomSpinnerAdapter;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.UserModel.UserDataService;
import com.obmevio.techlibrary.UserModel.UserInformationVO;
import com.obmevio.techlibrary.Utils.CustomAlertDialog;
import com.obmevio.techlibrary.Utils.TrackingHelper;
import com.obmevio.techlibrary.Utils.UserPreferences;
import com.obmevio.techlibrary.Utils.Utils;

import java.util.ArrayList;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Spinner;

public class MyProfileDialog extends DialogFragment
{
	private EditText username;
	private EditText firstName;
	private EditText lastName;
	private EditText workEmail;
	private EditText workPhone;
	private EditText companyName;
	private Spinner jobFunction;
	private Spinner companySize;
	private Spinner companyType;
	private Spinner country;
	private Button update;
	/**
	 * Created in onCreateView. It supplies the spinner options and is reused by the update handler
	 * to save the profile.
	 */
	private UserPreferences preferences;
	/**
	 * Created on first need and shared by the confirmation and the incomplete-fields prompt.
	 */
	private CustomAlertDialog dialog;
	
	@Override
	public void onDestroyView() 
	{
	    // For a retained instance the dismiss listener is dropped first, so the dialog closing
	    // during view teardown does not remove the retained fragment.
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
		// Observers on both shared service singletons are cleared before the fragment finishes
		// pausing.
		FeedDataService.getInstance().deleteObservers();
		UserDataService.getInstance().deleteObservers();
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
	 	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window is a fixed 300 by 300 pixels, not adjusted for screen density.
		getDialog().getWindow().setLayout(300, 300); 
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view = inflater.inflate(R.layout.setting_profile, container, false);

 		ImageButton close = (ImageButton) view.findViewById(R.id.dialogCloseProfile);
		close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				getDialog().dismiss();
			}
		});
		
		username = (EditText) view.findViewById(R.id.usernameEditText);
		firstName = (EditText) view.findViewById(R.id.firstnameEditText);
		lastName = (EditText) view.findViewById(R.id.lastnameEditText);
		workEmail = (EditText) view.findViewById(R.id.workEmailEditText);
		workPhone = (EditText) view.findViewById(R.id.companyPhoneEditText);
		companyName = (EditText) view.findViewById(R.id.companyEditText);
		jobFunction = (Spinner) view.findViewById(R.id.profileJobPositionSpinner);
		companySize = (Spinner) view.findViewById(R.id.profileCompanySizeSpinner);
		companyType = (Spinner) view.findViewById(R.id.profileCompanyIndustrySpinner);
		country = (Spinner) view.findViewById(R.id.profileCountrySpinner);
		
		// Each text field shows its stored value, or stays empty when the key is missing. The
		// first-name field reads the profileUserNameReadable key.
		username.setText(getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileUserName", ""));
		firstName.setText(getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileUserNameReadable", ""));
		lastName.setText(getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileUserSurname", ""));
		workEmail.setText(getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileEmail", ""));
		workPhone.setText(getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileWorkPhone", ""));
		companyName.setText(getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileCompanyName", ""));
		
		
       preferences = new UserPreferences(getActivity());
       // Each spinner follows the same steps: turn the option list into an array for the adapter,
       // then select the position of the stored value.
       ArrayList<String> fieldOptions = preferences.getProfileField("jobfunctionField");
       String[] jobFunctions = fieldOptions.toArray(new String[fieldOptions.size()]);
       jobFunction.setAdapter(new CustomSpinnerAdapter(getActivity(), R.layout.spinner_item, jobFunctions));
       String itemJob = getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileJobfunction", "");
       // The stored job function is looked up by its display text. If it is missing or unmatched,
       // getIndex returns 0 and position 0 is selected.
       jobFunction.setSelection(getIndex(jobFunction, itemJob));
       
       fieldOptions = preferences.getProfileField("companysizeField");
       String[] sizes = fieldOptions.toArray(new String[fieldOptions.size()]);
       companySize.setAdapter(new CustomSpinnerAdapter(getActivity(), R.layout.spinner_item, sizes));
       String itemSize = getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileCompanySize", "");
       companySize.setSelection(getIndex(companySize, itemSize));
       
       fieldOptions = preferences.getProfileField("industryField");
       String[] industries = fieldOptions.toArray(new String[fieldOptions.size()]);
       companyType.setAdapter(new CustomSpinnerAdapter(getActivity(), R.layout.spinner_item, industries));
       String itemIndustry = getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileIndustry", "");
       companyType.setSelection(getIndex(companyType, itemIndustry));
       
       fieldOptions = preferences.getProfileField("countryField");
       String[] countries = fieldOptions.toArray(new String[fieldOptions.size()]);
       country.setAdapter(new CustomSpinnerAdapter(getActivity(), R.layout.spinner_item, countries));
       String itemCountry = getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileCountry", "");
       // The stored country is logged before it is matched against the country options.
       Utils.log("Country: "+ itemCountry);

       // Preset last, after the country adapter is attached, because getIndex reads the spinner's
       // items.
       country.setSelection(getIndex(country, itemCountry));
		
       update = (Button) view.findViewById(R.id.profileUpdateButton);
	   update.setOnClickListener(new View.OnClickListener()
	   {
	   
		public void onClick(View v)
		{
			// Required fields are the username, first and last name, work phone, company name, and
			// a non-zero position in all four spinners; the work email is not checked. Because
			// getIndex falls back to 0, a stored value missing from its option list blocks the
			// update until the user picks another option.
			if(!TextUtils.isEmpty(username.getText().toString()) && !TextUtils.isEmpty(firstName.getText().toString()) && !TextUtils.isEmpty(lastName.getText().toString()) && !TextUtils.isEmpty(workPhone.getText().toString()) && !TextUtils.isEmpty(companyName.getText().toString()) && jobFunction.getSelectedItemPosition()!=0 && country.getSelectedItemPosition()!=0 && companySize.getSelectedItemPosition()!=0 && companyType.getSelectedItemPosition()!=0)
			{
				// Set new User Profile
				UserInformationVO updateData = new UserInformationVO();
				updateData.setUsername(username.getText().toString());
				updateData.setName(firstName.getText().toString());
				updateData.setSurname(lastName.getText().toString());
		   		updateData.setEmail(workEmail.getText().toString());
		   		updateData.setPhone(workPhone.getText().toString());
		   		updateData.setCompanyName(companyName.getText().toString());
		   		// Spinner choices are saved as the displayed option text, not as positions.
		   		updateData.setJobFunction(jobFunction.getSelectedItem().toString());
		   		updateData.setCompanySize(companySize.getSelectedItem().toString());
		   		updateData.setIndustry(companyType.getSelectedItem().toString());
		   		updateData.setCountry(country.getSelectedItem().toString());
		   		
		   		// Uses the same update mode string as the language dialog.
		   		preferences.getOrUpdateUserProfile("mode=update", updateData);
		   		if (dialog==null) 
				{
					dialog = new CustomAlertDialog();
					dialog.setActivity(getActivity());
				}
				
				// The confirmation is shown before the form is dismissed, so it stays visible
				// after the form closes.
				dialog.setDialog(getString(R.string.app_name), getString(R.string.updatedProfile), getString(R.string.ok), false);
				dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
		   		
		   		getDialog().dismiss();
			}
			else
			{
				if (dialog==null) 
				{
					dialog = new CustomAlertDialog();
					dialog.setActivity(getActivity());
				}
				
				// The form stays open so the user can fill in the missing fields.
				dialog.setDialog(getString(R.string.app_name), getString(R.string.completeFields), getString(R.string.ok), true);
				dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
			}
			
			
			
			}
		});
	   
	   // Tracking runs on each view creation.
	   TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_SETTINGS, TrackingHelper.TR_SUBSECTION_PROFILE, TrackingHelper.TR_PAGETYPE_SETTINGDETAIL);
	 
	   return view; 
			
	}
	
	/**
	 * Checks every position with an exact, case-sensitive contentEquals on each item's toString
	 * and keeps the last match, since the loop never breaks. It returns 0 when nothing matches or
	 * the spinner is empty. Example: items ["A", "Sales", "IT"] with "IT" give 2, while "it" or ""
	 * give 0.
	 */
	private int getIndex(Spinner spinner, String myString){
				 
						int index = 0;
						 
						 for (int i=0;i<spinner.getCount();i++){
							if (spinner.getItemAtPosition(i).toString().contentEquals(myString)){
								index = i;
							}
						}
						 return index;
			}
}
