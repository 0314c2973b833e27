/*
 * Shows a registration form in a dialog, checks the entries in a fixed order, sends a register
 * request and, once it is accepted, fetches the new profile, stores it in the "TechLibraryPref"
 * shared preferences and opens the topic dialog. onCreateView fills the spinners from profile
 * field lists held in UserPreferences and wires the listeners. Each country selection goes through
 * setTermOfService to updateView, which picks a newsletter group, sets letterCountry and
 * newsLetters, reloads the terms and clears every box. At submit, getNewsLetterString reads those
 * same fields, so checked boxes are matched with the codes of the group last selected. Server
 * replies arrive through UserDataService observers, each matched on its own random request id.
 */
package com.obmevio.techlibrary.SettingDialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.ListControl.CustomSpinnerAdapter;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.UserModel.UserDataService;
import com.obmevio.techlibrary.UserModel.UserInformationVO;
import com.obmevio.techlibrary.Utils.Constants;
import com.obmevio.techlibrary.Utils.CustomAlertDialog;
import com.obmevio.techlibrary.Utils.TrackingHelper;
import com.obmevio.techlibrary.Utils.UserPreferences;
import com.obmevio.techlibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;

/**
 * The register dialog
 *
 */
public class CreateAccountDialog extends DialogFragment{

    private EditText userNameEdit;
    private EditText nameEdit;
    private EditText lastNameEdit;
    private EditText passwordEdit;
    private EditText emailEdit;
    private EditText companyEdit;
    private ProgressBar registerBar;
    private Spinner jobFunction;
    private Spinner country;
    /**
     * Group key written by updateView: "uk", "au", "eu" or "std". It prefixes the string resource
     * names and the terms file name, and "std" makes getNewsLetterString read the standard boxes.
     * It stays empty until a country is selected.
     */
    private String letterCountry = "";
    private Button submitButton;
    /**
     * One alert dialog shared by every validation and server error message. It is created on first
     * need and then reused, with setDialog replacing its text before each show.
     */
    private CustomAlertDialog dialog;
    private ScrollView mainScroll;
    private LinearLayout scrollChild;
    private UserPreferences preferences;
    /**
     * Topic selection dialog opened after the profile has been stored. It is created on first
     * success and reused afterwards.
     */
    private TopicDialog topicDialog;

    private WebView terms;

    /**
     * Holds the five country-specific newsletter rows. updateView shows exactly one of this
     * container and the standard one.
     */
    private RelativeLayout specificNewsLetter;
    private RelativeLayout standardNewsLetter;

    private CheckBox spBox1;
    private CheckBox spBox2;
    private CheckBox spBox3;
    private CheckBox spBox4;
    private CheckBox spBox5;

    /**
     * Newsletter codes of the current group, indexed by box position, so index 0 belongs to box 1
     * of whichever group is visible.
     */
    private String [] newsLetters;

    private TextView spLetter1;
    private TextView spLetter2;
    private TextView spLetter3;
    private TextView spLetter4;
    private TextView spLetter5;

    private TextView stdLetter1;
    private TextView stdLetter2;
    private TextView stdLetter3;

    private CheckBox stdBox1;
    private CheckBox stdBox2;
    private CheckBox stdBox3;

    private WebView spInitText;
    /**
     * Intro text shown above the specific newsletter group; it is loaded once from init_uk.html
     * whatever country is chosen.
     */
    private WebView initSpecificText;

    /**
     * clears the dismiss listener of a retained dialog before its view is destroyed
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    /**
     * function used to adjust the interface design style
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog title bar; the layout supplies its own close button
        // instead.
        setStyle(STYLE_NO_TITLE, R.style.Holo_Theme_Dialog_Light);

    }

    /**
     * Function used to adjust fields and preset values
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Keeps the soft keyboard hidden when the dialog window first gains focus, so the form
        // opens without the keyboard covering it.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        View view = inflater.inflate(R.layout.register_form_dialog, container,
                true);
        scrollChild = (LinearLayout) view.findViewById(R.id.scrollChild);

        ImageButton closeDialog = (ImageButton) view
                .findViewById(R.id.dialogCloseRegister);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        mainScroll = (ScrollView) view.findViewById(R.id.mainScroll);
        // Source of the job function and country lists that fill the two spinners below.
        preferences = new UserPreferences(getActivity());

        userNameEdit = (EditText) view.findViewById(R.id.usernameEditTextCreate);
        nameEdit = (EditText) view.findViewById(R.id.firstnameEditTextCreate);
        lastNameEdit = (EditText) view.findViewById(R.id.lastnameEditTextCreate);
        emailEdit = (EditText) view.findViewById(R.id.workEmailEditTextCreate);
        passwordEdit = (EditText) view.findViewById(R.id.passwordEditTextCreate);
        companyEdit = (EditText) view.findViewById(R.id.companyEditTextCreate);
        jobFunction = (Spinner) view.findViewById(R.id.profileJobPositionSpinnerCreate);

        // A missing list becomes a single empty entry, so the adapter always has one item. With
        // only that entry, position 0 is the only choice, and every submit then stops at the
        // all-fields check.
        ArrayList<String> jobFunctions = preferences.getProfileField("jobfunctionField");
        String [] jobFunctionFields;

        if(jobFunctions!=null){
            jobFunctionFields = jobFunctions.toArray(new String[jobFunctions.size()]);
        }else{
            jobFunctionFields = new String []{""};
        }

        ArrayAdapter<String> jobFunctionAdapter = new CustomSpinnerAdapter(getActivity(),R.layout.spinner_item,jobFunctionFields);
        jobFunction.setAdapter(jobFunctionAdapter);
        country =  (Spinner) view.findViewById(R.id.countrySpinnerCreate);

        ArrayList<String> countryField = preferences.getProfileField("countryField");
        String [] countryArray;

        if(countryField!=null){
            countryArray = countryField.toArray(new String [countryField.size()]);
        }else{
            countryArray = new String []{""};
        }

        CustomSpinnerAdapter countryAdapter = new CustomSpinnerAdapter(getActivity(), R.layout.spinner_item, countryArray);

        country.setAdapter(countryAdapter);
        // The stored country is preselected only when the list holds more than the single fallback
        // entry. getPosition matches the name stored under "appCurrentCountry" exactly against the
        // adapter items.
        if(countryArray.length>1) {
            String country_name = getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("appCurrentCountry", "");
            ArrayAdapter myAdap = (ArrayAdapter) country.getAdapter(); //cast to an ArrayAdapter
            int spinnerPosition = myAdap.getPosition(country_name);
            country.setSelection(spinnerPosition);
        }
        specificNewsLetter = (RelativeLayout) view.findViewById(R.id.specificNewsLetter);
        standardNewsLetter  = (RelativeLayout) view.findViewById(R.id.standardNewsLetter);

        initSpecificText = (WebView) view.findViewById(R.id.initTextSpecific);
        initSpecificText.getSettings().setDefaultFontSize(14);

        // The asset base URL lets relative references inside the HTML resolve against the app's
        // assets; the font size is set before loading so the page renders at 14.
        initSpecificText.loadDataWithBaseURL("file:///android_asset/", BrowserDialog.loadHTML("init_uk.html",getActivity()), "text/html", "utf-8", null);
        initSpecificText.setVerticalScrollBarEnabled(false);
        spLetter1 = (TextView) view.findViewById(R.id.specificnews1);
        spLetter2 = (TextView) view.findViewById(R.id.specificnews2);
        spLetter3 = (TextView) view.findViewById(R.id.specificnews3);
        spLetter4 = (TextView) view.findViewById(R.id.specificnews4);
        spLetter5 = (TextView) view.findViewById(R.id.specificnews5);

        spBox1 = (CheckBox) view.findViewById(R.id.checkBoxSpecific1);
        spBox2 = (CheckBox) view.findViewById(R.id.checkBoxSpecific2);
        spBox3 = (CheckBox) view.findViewById(R.id.checkBoxSpecific3);
        spBox4 = (CheckBox) view.findViewById(R.id.checkBoxSpecific4);
        spBox5 = (CheckBox) view.findViewById(R.id.checkBoxSpecific5);

        stdLetter1 = (TextView) view.findViewById(R.id.standardnews1);
        stdLetter2 = (TextView) view.findViewById(R.id.standardnews2);
        stdLetter3 = (TextView) view.findViewById(R.id.standardnews3);

        stdBox1 = (CheckBox) view.findViewById(R.id.checkBoxStandard1);
        stdBox2 = (CheckBox) view.findViewById(R.id.checkBoxStandard2);
        stdBox3 = (CheckBox) view.findViewById(R.id.checkBoxStandard3);

        terms = (WebView) view.findViewById(R.id.webviewCreate);

        // The standard terms are shown until a country selection replaces them through updateView.
        terms.loadDataWithBaseURL("file:///android_asset/", BrowserDialog.loadHTML("standardTerms.html",getActivity()), "text/html", "utf-8", null);

        // Every country change resets the newsletter group, the terms page and all eight check
        // boxes through setTermOfService.
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                setTermOfService(adapterView.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        registerBar = (ProgressBar) view.findViewById(R.id.progressRegister);
        // The progress bar stays hidden until a submit passes validation. It then takes the place
        // of the submit button while the request runs.
        registerBar.setVisibility(View.GONE);

        submitButton = (Button) view.findViewById(R.id.submitButtonCreate);

        submitButton.setOnClickListener(new View.OnClickListener() {
            // Checks run in a fixed order and only the first failure is reported: empty field or
            // prompt entry, email format, password shorter than 6, the password rule in
            // Utils.validatePassword, then first name length. For example, a valid email with a
            // 5-character password shows errorSizePassword and never reaches validatePassword.
            @Override
            public void onClick(View view) {

                // position 0 of both spinners is the prompt entry
                if ((userNameEdit.getText().toString().equals("")) || (nameEdit
                        .getText().toString().equals(""))
                        || (lastNameEdit.getText().toString().equals("")) || (emailEdit
                        .getText().toString().equals(""))
                        || (passwordEdit.getText().toString().equals(""))
                        || (companyEdit.getText().toString().equals(""))
                        || jobFunction.getSelectedItemPosition() == 0
                        || country.getSelectedItemPosition() == 0) {

                    // Each error branch reuses the same alert instance, so only one message dialog
                    // exists however many submits fail.
                    if (dialog == null) {
                        dialog = new CustomAlertDialog();
                        dialog.setActivity(getActivity());
                    }
                    dialog.setDialog(getString(R.string.app_name),
                            getString(R.string.allFieldsReq),
                            getString(R.string.ok), true);
                    dialog.show(getActivity().getSupportFragmentManager(),
                            "Dialog");

                } else if (!Utils
                        .validateEmail(emailEdit.getText().toString())) {

                    if (dialog == null) {
                        dialog = new CustomAlertDialog();
                        dialog.setActivity(getActivity());
                    }
                    dialog.setDialog(getString(R.string.app_name),
                            getString(R.string.invalidEmail),
                            getString(R.string.ok), true);
                    dialog.show(getActivity().getSupportFragmentManager(),
                            "Dialog");

                } else if (passwordEdit.getText().toString().length() < 6) {

                    if (dialog == null) {
                        dialog = new CustomAlertDialog();
                        dialog.setActivity(getActivity());
                    }
                    dialog.setDialog(getString(R.string.app_name),
                            getString(R.string.errorSizePassword),
                            getString(R.string.ok), true);
                    dialog.show(getActivity().getSupportFragmentManager(),
                            "Dialog");

                } else if (!Utils.validatePassword(passwordEdit.getText()
                        .toString())) {

                    if (dialog == null) {
                        dialog = new CustomAlertDialog();
                        dialog.setActivity(getActivity());
                    }
                    dialog.setDialog(getString(R.string.app_name),
                            getString(R.string.errorPassword),
                            getString(R.string.ok), true);
                    dialog.show(getActivity().getSupportFragmentManager(),
                            "Dialog");

                } else if (nameEdit.getText().toString().length() >= 25) {

                    if (dialog == null) {
                        dialog = new CustomAlertDialog();
                        dialog.setActivity(getActivity());
                    }
                    // This branch is reached for first names of 25 or more characters; a first
                    // name of 24 characters passes.
                    dialog.setDialog(getString(R.string.app_name),
                            getString(R.string.firstNameSize),
                            getString(R.string.ok), true);
                    dialog.show(getActivity().getSupportFragmentManager(),
                            "Dialog");

                } else {

                    // Hiding the submit button stops a second submit while the request is pending.
                    // The button comes back only when the server rejects the registration; both
                    // profile outcomes dismiss the form instead.
                    registerBar.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);

                    UserInformationVO information = new UserInformationVO();

                    information.setUsernameV2(userNameEdit.getText().toString());
                    information.setName(nameEdit.getText().toString());
                    information.setSurname(lastNameEdit.getText().toString());
                    information.setEmail(emailEdit.getText().toString());
                    // Only the output of codifyPassword is placed in the request object; the typed
                    // text is not set on it.
                    information.setPassword(UserPreferences.codifyPassword(passwordEdit.getText().toString()));
                    information.setCompanyName(companyEdit.getText().toString());
                    information.setJobFunction(jobFunction.getSelectedItem().toString());
                    information.setCountry(country.getSelectedItem().toString());
                    // The codes come from the group chosen by the last country selection, matched
                    // against the boxes of that group.
                    information.setNewsLetters(getNewsLetterString());

                    PackageManager manager = getActivity().getPackageManager();
                    // If the version lookup throws, appVersion is left unset and registration
                    // still goes ahead.
                    try {
                        PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                        information.setAppVersion(info.versionName);
                    } catch (Exception e) {

                    }

                    // Messages can reach this observer for other requests, so it compares each
                    // message's request id with this one and ignores the rest.
                    final UUID req_id = UUID.randomUUID();

                    UserDataService.getInstance().getOrUpdateUserProfile("mode=register", information, req_id, new MessageObserver() {
                        @Override
                        public void updateWithMessage(Observable observable, Message registerReply) {

                            if (req_id.equals(registerReply.getRequest_id())) {

                                // The observer removes itself only after its matching reply
                                // arrives, so it handles at most one reply and then stops
                                // listening.
                                UserDataService.getInstance().deleteObserver(this);

                                final UserInformationVO userInfo = registerReply.getUserVo();
                                // A second id is made up front so the profile request below can be
                                // matched the same way as the register request.
                                final UUID profileRequestId = UUID.randomUUID();
                                Utils.log("received data after register:" + userInfo.toString());

                                // An updated value of "1" means the account was created; any other
                                // value shows the server's reason text and re-enables the form.
                                if (userInfo.getUpdated().equals("1")) {

                                    // registration accepted: fetch the new profile
                                    UserDataService.getInstance().getOrUpdateUserProfile("mode=profile", userInfo, profileRequestId, new MessageObserver() {
                                        @Override
                                        public void updateWithMessage(Observable observable, Message profileReply) {
                                            // Same matching rule as the register reply: unrelated
                                            // messages are skipped and the observer stays
                                            // registered.
                                            if (profileRequestId.equals(profileReply.getRequest_id())) {

                                                UserDataService.getInstance().deleteObserver(this);
                                                Utils.log("Received userData: " + profileReply.getUserVo());
                                                // A form closed before this reply stores nothing: the
                                                // user signs in with the new account instead.
                                                if (!isAdded())
                                                    return;

                                                // Only a successful reply writes the profile fields
                                                // to preferences; a failed one shows errorUpdate
                                                // even though the account already exists.
                                                if (profileReply.isSuccess()) {

                                                    UserInformationVO userProfile = profileReply.getUserVo();
                                                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).edit();
                                                    editor.putString("profileEmail", userProfile.getEmail());
                                                    editor.putString("profileSysrc", userProfile.getSysrc());
                                                    editor.putString("profileCountry", userProfile.getCountry());
                                                    editor.putString("profileCompanyName", userProfile.getCompanyName());
                                                    editor.putString("profileJobfunction", userProfile.getJobFunction());
                                                    editor.putString("profileIndustry", userProfile.getIndustry());
                                                    editor.putString("profileTechTopic", userProfile.getTechTopics());
                                                    editor.putString("profileUserNameReadable", userProfile.getName());
                                                    editor.putString("profileDownloadArticles", userProfile.getDownloadedArticles());
                                                    editor.putString("profileAppVersion", userProfile.getAppVersion());
                                                    editor.putString("profileCompanySize", userProfile.getCompanySize());
                                                    editor.putString("profileLanguages", userProfile.getLanguages());
                                                    editor.putString("profileUserName", userProfile.getUsername());
                                                    editor.putString("profileUserID", userProfile.getUserID());
                                                    editor.putString("profileUserSurname", userProfile.getSurname());
                                                    editor.putString("profileWorkPhone", userProfile.getPhone());
                                                    // commit writes the values synchronously, so code
                                                    // that runs once the topic dialog opens reads the
                                                    // new profile.
                                                    editor.commit();

                                                    if (topicDialog == null) {
                                                        topicDialog = new TopicDialog();
                                                    }
                                                    // setRegister is called on the possibly reused topic
                                                    // dialog before every show.
                                                    topicDialog.setRegister();
                                                    topicDialog.show(getActivity().getSupportFragmentManager(), "Dialog Select Topics");

                                                    TrackingHelper.trackCreatedAccount(TrackingHelper.TR_SECTION_LOGIN_PAGE, TrackingHelper.TR_SUBSECTION_CREATE_ACCOUNT, TrackingHelper.TR_PAGETYPE_MAINWINDOW);
                                                    // The form closes only after the topic dialog has
                                                    // been shown through the activity's fragment
                                                    // manager.
                                                    getDialog().dismiss();
                                                }
                                                else {
                                                    if (dialog == null) {
                                                        dialog = new CustomAlertDialog();
                                                        dialog.setActivity(getActivity());
                                                    }
                                                    dialog.setDialog(getString(R.string.app_name),
                                                            getString(R.string.errorUpdate),
                                                            getString(R.string.ok), true);
                                                    dialog.show(getActivity().getSupportFragmentManager(),
                                                            "Dialog");
                                                    // On a failed profile fetch the form is dismissed as
                                                    // well, leaving the error alert on screen.
                                                    getDialog().dismiss();
                                                }
                                            }
                                        }
                                    });

                                }else{
                                    // If the form was closed before this reply, getString or
                                    // getActivity can throw; the exception is swallowed so the
                                    // progress bar and submit button are still reset below.
                                    try {
                                        if (dialog == null) {
                                            dialog = new CustomAlertDialog();
                                            dialog.setActivity(getActivity());
                                        }
                                        dialog.setDialog(getString(R.string.app_name),
                                                userInfo.getReason(),
                                                getString(R.string.ok), true);
                                        dialog.show(getActivity().getSupportFragmentManager(),
                                                "Dialog");
                                    } catch (Exception e) {

                                    }

                                    registerBar.setVisibility(View.GONE);
                                    submitButton.setVisibility(View.VISIBLE);

                                }
                            }
                        }
                    });
                }
            }
        });
         return view;
    }

    /**
     * set term of service depending on selected country string
     * @param selectedItem the selected country name
     */
    private void setTermOfService(final Object selectedItem){

        // updateView runs now and again from the handler queue after the current callback returns.
        // Both runs end in the same state, because updateView derives every field, text and view
        // from the item alone and clears all boxes.
        updateView((String) selectedItem);

        // A Handler built without a looper binds to the looper of the calling thread, here the
        // thread delivering the spinner selection.
        Handler mHandler = new Handler();
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                updateView((String) selectedItem);
            }
        };
        mHandler.post(mRunnable);
    }

    /**
     * set Terms of Service view
     * @param selectedItem the selected country name
     */
    private void updateView(String selectedItem){
        Utils.log("update tos");
        // Listed countries get the five-box group: "United Kingdom" maps to "uk", "Australia" to
        // "au" and any other listed country to "eu". For example, "Australia" loads auLetter1 to
        // auLetter5 and auTerms.html.
        if(Arrays.asList(Constants.COUNTRIES_TOS).contains(selectedItem))
        {
            if(selectedItem.equals("United Kingdom")){
                letterCountry = "uk";
                newsLetters = Constants.UK_LETTERS_CODE;
            }
            else  if(selectedItem.equals("Australia")){
                letterCountry = "au";
                newsLetters = Constants.AU_LETTERS_CODE;
            }
            else
            {
                letterCountry = "eu";
                newsLetters = Constants.EU_LETTERS_CODE;
            }

            standardNewsLetter.setVisibility(View.GONE);
            specificNewsLetter.setVisibility(View.VISIBLE);

            // Resource names are built at runtime from the prefix. getIdentifier returns 0 for a
            // missing name and getString then throws, so each prefix needs all five LetterN
            // strings.
            spLetter1.setText(getString(getResources().getIdentifier(letterCountry + "Letter1", "string", getActivity().getPackageName())));
            spLetter2.setText(getString(getResources().getIdentifier(letterCountry + "Letter2", "string", getActivity().getPackageName())));
            spLetter3.setText(getString(getResources().getIdentifier(letterCountry + "Letter3", "string", getActivity().getPackageName())));
            spLetter4.setText(getString(getResources().getIdentifier(letterCountry + "Letter4", "string", getActivity().getPackageName())));
            spLetter5.setText(getString(getResources().getIdentifier(letterCountry + "Letter5", "string", getActivity().getPackageName())));

            // The terms file name follows the prefix, for example "ukTerms.html" for the United
            // Kingdom.
            terms.loadDataWithBaseURL("file:///android_asset/", BrowserDialog.loadHTML(letterCountry+"Terms.html",getActivity()), "text/html", "utf-8", null);

        }
        else
        {
            // Every country outside COUNTRIES_TOS, including the empty fallback entry, falls into
            // the three-box standard group.
            letterCountry = "std";

            standardNewsLetter.setVisibility(View.VISIBLE);
            specificNewsLetter.setVisibility(View.GONE);

            terms.loadDataWithBaseURL("file:///android_asset/", BrowserDialog.loadHTML("standardTerms.html", getActivity()), "text/html", "utf-8", null);

            // getNewsLetterString reads only the first three entries of this array for the
            // standard group.
            newsLetters = Constants.STD_LETTERS_CODE;
        }

        // Re-applying the child's own layout params requests a fresh layout of the scroll content
        // after the group visibility has changed.
        mainScroll.updateViewLayout(scrollChild, scrollChild.getLayoutParams());

        // All eight boxes are cleared on every selection, so a box ticked under one group is never
        // sent with the codes of another.
        spBox1.setChecked(false);
        spBox2.setChecked(false);
        spBox3.setChecked(false);
        spBox4.setChecked(false);
        spBox5.setChecked(false);
        stdBox1.setChecked(false);
        stdBox2.setChecked(false);
        stdBox3.setChecked(false);
    }

    /**
     * builds the newsletter codes of the checked boxes for the current country group
     * @return the checked newsletter codes, separated by commas
     */
    private String getNewsLetterString(){

        String checkBoxString;
        ArrayList<String> letters = new ArrayList<String>();

        // The std group reads indexes 0 to 2 and the other groups read 0 to 4, so each code array
        // needs at least that many entries.
        if(letterCountry.equals("std")){
            if(stdBox1.isChecked())
                letters.add(newsLetters[0]);
            if(stdBox2.isChecked())
                letters.add(newsLetters[1]);
            if(stdBox3.isChecked())
                letters.add(newsLetters[2]);

            // ArrayList.toString gives "[A, C]"; removing the brackets gives "A, C" and the
            // replace gives "A,C". With nothing checked, "[]" becomes an empty string.
            checkBoxString = letters.toString().substring(1, letters.toString().length()-1).replace(", ",",");

        }
        else{
            if(spBox1.isChecked())
                letters.add(newsLetters[0]);
            if(spBox2.isChecked())
                letters.add(newsLetters[1]);
            if(spBox3.isChecked())
                letters.add(newsLetters[2]);
            if(spBox4.isChecked())
                letters.add(newsLetters[3]);
            if(spBox5.isChecked())
                letters.add(newsLetters[4]);

            // Joined the same way as the standard group: with boxes 2 and 5 checked, codes B and E
            // become "[B, E]" and then "B,E".
            checkBoxString = letters.toString().substring(1, letters.toString().length()-1).replace(", ",",");
        }

        return checkBoxString;
    }
}
