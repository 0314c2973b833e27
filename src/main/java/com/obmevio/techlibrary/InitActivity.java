/*
 * Runs the app's entry screen: it shows a splash image for two seconds, then either resumes the
 * last signed-in profile stored in the "TechLibraryPref" preferences or reveals an animated login
 * form. Login and configuration requests go to the shared UserDataService singleton, each tagged
 * with a random UUID, so that its MessageObserver handles only the reply to its own request and
 * then unregisters itself. A successful login saves the profile to preferences, and if the profile
 * has tech topics it moves on to launchMainActivity. That method stores the server configuration
 * and may show a DFP interstitial before starting MainActivity and finishing this activity. The
 * splashPending, loginPending and configPending flags let onPause drop the splash delay and every
 * service observer, and let onResume post the delay again or resend the interrupted request.
 */
package com.obmevio.techlibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.comscore.analytics.comScore;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.doubleclick.DfpExtras;
import com.google.ads.doubleclick.DfpInterstitialAd;
import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.SettingDialogs.BrowserDialog;
import com.obmevio.techlibrary.SettingDialogs.CreateAccountDialog;
import com.obmevio.techlibrary.SettingDialogs.ResetPasswordDialog;
import com.obmevio.techlibrary.SettingDialogs.TopicDialog;
import com.obmevio.techlibrary.UserModel.AppConfigurationVO;
import com.obmevio.techlibrary.UserModel.UserDataService;
import com.obmevio.techlibrary.UserModel.UserInformationVO;
import com.obmevio.techlibrary.Utils.CustomAlertDialog;
import com.obmevio.techlibrary.Utils.TrackingHelper;
import com.obmevio.techlibrary.Utils.UserPreferences;
import com.obmevio.techlibrary.Utils.Utils;

import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;

/**
 * The activity is its own AdListener, so the interstitial's callbacks below decide when
 * MainActivity starts once an ad has been requested.
 */
public class InitActivity extends Activity implements AdListener{
    private ImageView splashScreen;
    /**
     * Set to true in initApp when the layout has no scrollLoginView; nothing else in this class
     * changes it.
     */
    private boolean isTablet = false;
    private EditText emailLogin;
    private EditText passwordLogin;
    private Button whyJoin;
    private Button passwordButton;
    private Button loginButton;
    private Button createAccountButton;
    private LinearLayout loginShadow;
    private TopicDialog topicDialog;
    private CreateAccountDialog createAccount;
    private ResetPasswordDialog resetPassword;
    private Activity activity;
    private ImageView centerImage;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView blurImage;
    private UserPreferences preferences;
    /**
     * One alert dialog is reused for every validation and login error. It is created on first
     * need, and setDialog replaces its title, message and button text before each show.
     */
    private CustomAlertDialog dialog;
    private UserPreferences userPreferences;
    /**
     * mHandler and mRunnable first hold the splash delay. When interstitials are enabled,
     * launchMainActivity replaces both with the 8-second ad timeout, and onFailedToReceiveAd
     * cancels whichever runnable is current.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private DfpInterstitialAd interstitial;
    private AdRequest adRequest;
    /**
     * Set only in onReceiveAd. The ad timeout reads it to decide whether it must start
     * MainActivity itself.
     */
    private boolean loadedInterstitial;
    // True until the splash delay has run; onPause takes the delay back and onResume posts it again.
    private boolean splashPending = true;
    // A login or configuration request whose reply onPause may have dropped, sent again by onResume.
    private boolean loginPending, configPending;
    //Web dialog
    private BrowserDialog browserDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;

        //Log the incoming link, if any
        Intent intent = getIntent();
        // A launch from a link carries its URI as the intent data. It is only logged here and
        // plays no part in the flow below.
        Uri targetUri = intent.getData();
        if(targetUri!=null)
            Utils.log("facebook link: "+targetUri);


        //Start Tracking
        TrackingHelper.configureAppMeasurement(this);
        // Tracking is started here and paired with TrackingHelper.stopActivity in onStop.
        TrackingHelper.startActivity(this);

        setContentView(R.layout.init_main);

        // UserPreferences instance
        userPreferences = new UserPreferences(this);

        //Interstitial ads
        interstitial = new DfpInterstitialAd(activity,  BuildConfig.AD_UNIT_ID_INTERSTITIAL);
        // Built once with its extras, then reused by launchMainActivity's loadAd call.
        adRequest = new AdRequest();

        DfpExtras extrasInt = new DfpExtras();
        extrasInt.addExtra("app","techlibrary");

        String appV;
        try{
            // Any failure while reading the package info falls back to an empty string, so the
            // "app_version" extra is still added.
            appV = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }catch (Exception e){appV ="";}
        extrasInt.addExtra("app_version",appV);

        adRequest.setNetworkExtras(extrasInt);
        //Listener of interstitial ad

        interstitial.setAdListener(this);

        try{
            // Any exception from hiding the action bar is swallowed, so the screen still opens,
            // just with the bar showing.
            getSupportActionBar().hide();
        }catch (Exception e){
        }

        splashScreen = (ImageView) findViewById(R.id.splashScreen);
        // An empty click listener makes the splash image consume taps, so the login controls
        // underneath cannot be pressed while it is visible.
        splashScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Do nothing
            }
        });

        //Configure service
        TechLibraryFeedModel model = new TechLibraryFeedModel();
        // The same TechLibraryFeedModel instance is handed to both services, so user and feed
        // requests share one model.
        UserDataService.getInstance().setModel(model);
        UserDataService.getInstance().setActivity(this);
        FeedDataService.getInstance().setModel(model);

        //Loading configuration
        this.preferences = new UserPreferences(this);
        this.preferences.receiveConfig();
        this.preferences.updateFromServer();

        // Kept in the fields so that onPause can take the splash delay back.
        mHandler = new Handler();
        // splashPending is cleared before initApp runs. From then on onPause no longer cancels
        // mRunnable, and onResume no longer posts it.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                splashPending = false;
                //Check user preferences (configuration options, last user connected, etc)
                initApp();
            }
        };

        // The same two-second delay is posted again by onResume if the activity is paused before
        // it fires.
        mHandler.postDelayed(mRunnable, 2000);
    }


    /**
     * Decides from saved preferences whether to skip the login form, then wires up the login
     * views, which happens in every branch. For example, a saved email with a saved topic goes
     * straight to launchMainActivity while the splash stays visible. A saved email with no topic
     * hides the splash and opens the topic dialog in register mode. No saved email hides the
     * splash and records a login-screen page view.
     */
    private void initApp() {
        SharedPreferences shared = getSharedPreferences("TechLibraryPref", MODE_PRIVATE);
        String profileEmail = shared.getString("profileEmail","");
        if(!profileEmail.equals("")){ //Launch app with last user logged
            String profileTopic = getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getString("profileTechTopic", "");
            if(profileTopic.equals("")){
                splashScreen.setVisibility(View.GONE);
                if(topicDialog == null)
                    topicDialog = new TopicDialog();
                topicDialog.setRegister();
                topicDialog.show(getSupportFragmentManager(), "Dialog Select Topics");
            }else{
                // The splash is left visible here, so it keeps covering the login form while the
                // configuration request runs.
                launchMainActivity();
            }
        }else{
            splashScreen.setVisibility(View.GONE);
            TrackingHelper.trackLoginScreen(TrackingHelper.TR_SECTION_LOGIN_PAGE, "", TrackingHelper.TR_PAGETYPE_MAINWINDOW);
        }


        // A layout without the scrolling login container is taken to be the tablet variant.
        if(findViewById(R.id.scrollLoginView)==null){
            isTablet=true;
        }

        emailLogin = (EditText) findViewById(R.id.editTextLoginEmail);
        passwordLogin = (EditText) findViewById(R.id.editTextLoginPassword);
        loginButton = (Button) findViewById(R.id.mainLoginButton);
        whyJoin = (Button) findViewById(R.id.mainWhyButton);
        passwordButton = (Button) findViewById(R.id.mainLostPasswordButton);

        centerImage=(ImageView) findViewById(R.id.animationCenterImage);
        rightImage=(ImageView) findViewById(R.id.animationRightImage);
        leftImage=(ImageView) findViewById(R.id.animationLeftImage);
        blurImage=(ImageView) findViewById(R.id.animationBlurImage);

        // The four images start hidden. Each becomes visible only when its own animation starts in
        // launchAnimation.
        centerImage.setVisibility(View.GONE);
        leftImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        blurImage.setVisibility(View.GONE);

        loginShadow = (LinearLayout) findViewById(R.id.shadowLogin);
        // Like the splash image, this overlay consumes taps while it is visible, which blocks the
        // form during a login request.
        loginShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //An empty Listener Just to make the load bar screen
            }
        });
        loginShadow.setVisibility(View.GONE);
        // Runs after the four images are hidden, so each one appears only as its own fade-in
        // begins.
        launchAnimation();

        whyJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (browserDialog == null)
                    browserDialog = new BrowserDialog();

                // One BrowserDialog is created on first tap and reused; each tap sets its height,
                // reloads "join.html" and shows it again.
                browserDialog.setWebHeight(1000);

                browserDialog.loadContent("join.html", true);
                TrackingHelper.trackLoginScreen(TrackingHelper.TR_SECTION_LOGIN_PAGE, TrackingHelper.TR_SUBSECTION_WHY_JOIN,TrackingHelper.TR_PAGETYPE_MAINWINDOW);

                browserDialog.show(getSupportFragmentManager(), "whyjoin");
            }
        });

        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(resetPassword == null)
                    resetPassword = new ResetPasswordDialog();
                TrackingHelper.trackLoginScreen(TrackingHelper.TR_SECTION_LOGIN_PAGE, TrackingHelper.TR_SUBSECTION_LOST_PASSWORD,TrackingHelper.TR_PAGETYPE_MAINWINDOW);
                resetPassword.show(getSupportFragmentManager(), "forgot password");
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            //Button OK
            @Override
            public void onClick(View v) {
                if(!emailLogin.getText().toString().equals("")) {
                    if(Utils.validateEmail(emailLogin.getText().toString())){
                        if (!passwordLogin.getText().toString().equals("")) {
                            // The overlay goes up before the request is sent. Every failure path
                            // hides it again, and on success it stays up until the topic dialog
                            // opens or MainActivity starts.
                            loginShadow.setVisibility(View.VISIBLE);

                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(emailLogin.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(passwordLogin.getWindowToken(), 0);

                            // A fresh id for each attempt, so a reply to an earlier attempt that
                            // reaches this observer is ignored.
                            final UUID req_id = UUID.randomUUID();
                            // Stays true until the matching reply arrives; onResume uses it to
                            // click the login button again after a pause drops the observer.
                            loginPending = true;

                            UserInformationVO loginInformation = new UserInformationVO();
                            loginInformation.setEmail(emailLogin.getText().toString());
                            // The request carries the result of UserPreferences.codifyPassword,
                            // not the text as typed.
                            loginInformation.setPassword(UserPreferences.codifyPassword(passwordLogin.getText().toString()));

                            UserDataService.getInstance().getOrUpdateUserProfile("mode=login", loginInformation, req_id, new MessageObserver() {

                                @Override
                                public void updateWithMessage(Observable observable, Message message) {
                                    // Other requests' replies also reach this observer, because
                                    // the service is shared. Only the reply whose id matches
                                    // unregisters it and clears loginPending.
                                    if (req_id.equals(message.getRequest_id())) {
                                        UserDataService.getInstance().deleteObserver(this);
                                        loginPending = false;

                                        if(message.isSuccess()){
                                            UserInformationVO userProfile = message.getUserVo();
                                            // A successful reply with isCheck false means the
                                            // server rejected the credentials, and it shows
                                            // invalidCredentials rather than the generic update
                                            // error.
                                            if(userProfile.isCheck()){

                                                // These keys are what initApp and later screens read
                                                // to restore the signed-in user without another
                                                // login.
                                                SharedPreferences.Editor editor=getSharedPreferences("TechLibraryPref",MODE_PRIVATE).edit();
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

                                                // commit writes synchronously, so the read just
                                                // below sees the topics that were saved.
                                                editor.commit();


                                                SharedPreferences shared = getSharedPreferences("TechLibraryPref", MODE_PRIVATE);
                                                String profileTopic = shared.getString("profileTechTopic","");
                                                // A profile with no tech topics must pick them in
                                                // the topic dialog before continuing, which is the
                                                // same rule initApp applies at startup.
                                                if(profileTopic.equals("")){
                                                    loginShadow.setVisibility(View.GONE);
                                                    if(topicDialog == null)
                                                        topicDialog = new TopicDialog();
                                                    topicDialog.setRegister();

                                                    topicDialog.show(getSupportFragmentManager(), "Dialog Select Topics");
                                                }else{
                                                    launchMainActivity();
                                                }

                                            }else{
                                                loginShadow.setVisibility(View.GONE);
                                                if(dialog == null){
                                                    dialog = new CustomAlertDialog();
                                                    dialog.setActivity(getParent());
                                                }
                                                dialog.setDialog(getString(R.string.app_name),getString(R.string.invalidCredentials),getString(R.string.ok),true);
                                                dialog.show(getSupportFragmentManager(), "Dialog");
                                            }
                                        }else{
                                            // A failed request, as opposed to rejected
                                            // credentials, shows errorUpdate.
                                            loginShadow.setVisibility(View.GONE);
                                            if(dialog == null){
                                                dialog = new CustomAlertDialog();
                                                dialog.setActivity(getParent());
                                            }
                                            dialog.setDialog(getString(R.string.app_name),getString(R.string.errorUpdate),getString(R.string.ok),true);
                                            dialog.show(getSupportFragmentManager(), "Dialog");
                                        }
                                    }
                                }
                            });
                        }else{
                            // Reached with a valid email but an empty password.
                            if(dialog == null){
                                dialog = new CustomAlertDialog();
                                dialog.setActivity(getParent());
                            }
                            dialog.setDialog(getString(R.string.app_name),getString(R.string.requiredFields),getString(R.string.ok),true);
                            dialog.show(getSupportFragmentManager(), "Dialog");
                        }
                    }else{
                        // Reached when the email is non-empty but Utils.validateEmail rejects it.
                        if(dialog == null){
                            dialog = new CustomAlertDialog();
                            dialog.setActivity(getParent());
                        }
                        dialog.setDialog(getString(R.string.app_name),getString(R.string.invalidEmail),getString(R.string.ok),true);
                        dialog.show(getSupportFragmentManager(), "Dialog");
                    }
                }else{
                    // Reached when the email field is empty; the password is not checked in this
                    // case.
                    if(dialog == null){
                        dialog = new CustomAlertDialog();
                        dialog.setActivity(getParent());
                    }
                    dialog.setDialog(getString(R.string.app_name),getString(R.string.requiredFields),getString(R.string.ok),true);
                    dialog.show(getSupportFragmentManager(), "Dialog");
                }
            }
        });

        // Looked up after the login listener is set; the dialog it opens is created on first tap
        // and then reused.
        createAccountButton = (Button) findViewById(R.id.mainCreateButton);

        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (createAccount == null)
                    createAccount = new CreateAccountDialog();

                TrackingHelper.trackRegisterFormOpen(TrackingHelper.TR_SECTION_LOGIN_PAGE,TrackingHelper.TR_SUBSECTION_CREATE_ACCOUNT, TrackingHelper.TR_PAGETYPE_MAINWINDOW);
                createAccount.show(getSupportFragmentManager(),"create Account");
            }
        });

    }

    /**
     * Starts all four fade-ins at once, and each listener makes its image visible only when that
     * animation begins. Nothing happens at the end or on repeat.
     */
    public void launchAnimation() {
        Animation leftAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_left);
        leftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                leftImage.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        leftImage.startAnimation(leftAnimation);

        Animation rightAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_right);
        rightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rightImage.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        rightImage.startAnimation(rightAnimation);

        Animation centerAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_central);
        centerAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                centerImage.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        centerImage.startAnimation(centerAnimation);

        Animation blurAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_blur);
        blurAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                blurImage.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        blurImage.startAnimation(blurAnimation);
    }

    @Override
    protected void onPause() {
        // Removes every observer on both shared services, not just this screen's, and stops them.
        // A login or configuration reply that arrives after a pause reaches no observer, and its
        // callback never runs: onResume sends such a request again.
        if (splashPending)
            mHandler.removeCallbacks(mRunnable);
        FeedDataService.getInstance().deleteObservers();
        FeedDataService.getInstance().stopService();
        UserDataService.getInstance().deleteObservers();
        UserDataService.getInstance().stopService();



        super.onPause();
        //Notify comScore that the app left the foreground
        comScore.onExitForeground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, which has already posted mRunnable. Removing it
        // first keeps exactly one delayed run, so initApp cannot run twice.
        if (splashPending) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 2000);
        }
        // A pending login takes precedence. performClick re-runs the full validation and request
        // with whatever the fields hold now, and a pending configuration request is re-issued by
        // calling launchMainActivity again.
        if (loginPending)
            loginButton.performClick();
        else if (configPending)
            launchMainActivity();

        comScore.onEnterForeground();
    }

    @Override
    protected void onStop() {
        // Ends the tracking session begun in onCreate before the superclass stops the activity.
        TrackingHelper.stopActivity();
        super.onStop();
    }

    /**
     * With a connection, it requests the app configuration and continues in the observer. Without
     * one, it starts MainActivity at once, with no configuration update and no login tracking
     * event.
     */
    private void launchMainActivity(){
        Utils.log("Init app!!!");
        if(Utils.hasConnection()){
            final UUID req_id = UUID.randomUUID();
            // Cleared only by the matching reply; onResume calls this method again while it is
            // still true.
            configPending = true;
            UserDataService.getInstance().updateAppConfiguration(req_id, new MessageObserver(){
                @Override
                public void updateWithMessage(Observable observable, Message message) {
                    // The id check and self-removal work the same way as for login, because
                    // configuration replies come through the same shared service.
                    if (req_id.equals(message.getRequest_id())) {
                        UserDataService.getInstance().deleteObserver(this);
                        configPending = false;
                        AppConfigurationVO config = message.getAppConfiguration();

                        SharedPreferences.Editor editor = activity.getSharedPreferences("TechLibraryPref", MODE_PRIVATE).edit();
                        Utils.log("Configuration: "+config);
                        // A null configuration writes nothing, so the splashAds check below falls
                        // back to the last stored value, or false if none was ever stored. For
                        // example, if a previous run stored true and this reply has no
                        // configuration, an interstitial is still requested.
                        if(config!=null) {
                            editor.putBoolean("idcheck", config.isIdCheck());
                            editor.putInt("appVersion", config.getCurrentVersion());
                            editor.putBoolean("splashAds", config.isSplash_ads());
                            editor.putBoolean("featuredBanner", config.isFeatured_banner_ads());
                            editor.putBoolean("myShelfBanner", config.isMyshelf_banner_ads());
                            editor.putBoolean("myAccountBanner", config.isMyAccount_banner_ads());
                            editor.putBoolean("libraryBanner", config.isLibrary_banner_ads());
                            editor.putBoolean("searchBanner", config.isSearch_banner_ads());
                            editor.putBoolean("relatedBanner", config.isRelated_banner_ads());
                            editor.putBoolean("FeaturedListing", config.isFeatured_listing_ads());
                            editor.putInt("AdsListingPosition", config.getListing_ad_po());
                            editor.putBoolean("appLanguages", config.isLanguages());
                            editor.putBoolean("appSocial", config.isSocial());
                            editor.putString("appMessage", config.getMessage());
                            editor.putString("appCurrentCountry", message.getAppReceivedCountry());
                            editor.commit();
                        }


                        Utils.log("interstitial: "+getSharedPreferences("TechLibraryPref", MODE_PRIVATE).getBoolean("splashAds",false));
                        // Reads back the value committed just above, so a fresh configuration
                        // decides whether an ad is shown on this launch.
                        if (getSharedPreferences("TechLibraryPref", MODE_PRIVATE).getBoolean("splashAds", false)) {
                            Utils.log("Loading Interstitial!!!");


                            // Loading is asynchronous. onReceiveAd shows the ad, and
                            // onFailedToReceiveAd goes straight to MainActivity.
                            interstitial.loadAd(adRequest);

                            // The splash handler and runnable are replaced with the ad timeout,
                            // which is what onFailedToReceiveAd cancels.
                            mHandler = new Handler();
                            mRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    Utils.log("Finish Runable");
                                    // If no ad has arrived after 8000 ms, loading is stopped and
                                    // the app moves on. If one did arrive, this does nothing and
                                    // onDismissScreen starts MainActivity instead.
                                    if (!loadedInterstitial) {
                                        interstitial.stopLoading();

                                        // Launch the main application
                                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                        TrackingHelper.trackLogin(TrackingHelper.TR_SECTION_LOGIN_PAGE, "", TrackingHelper.TR_PAGETYPE_MAINWINDOW,userPreferences.TR_demography(),userPreferences.TR_getUserID());
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            };

                            mHandler.postDelayed(mRunnable, 8000);
                        } else {
                            Utils.log("NOTTTT Loading Interstitial!!!");
                            // Launch the main application
                            TrackingHelper.trackLogin(TrackingHelper.TR_SECTION_LOGIN_PAGE, "", TrackingHelper.TR_PAGETYPE_MAINWINDOW,userPreferences.TR_demography(),userPreferences.TR_getUserID());
                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                            startActivity(intent);
                            finish();

                        }

                    }
                }
            });
        }else{
            // Stops any ad loading before leaving; with no connection, no configuration request is
            // made.
            interstitial.stopLoading();
            // Launch the main application
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            startActivity(intent);

            finish();
        }

    }

    //DoubleClick Ads Interstitial
    @Override
    public void onReceiveAd(Ad ad) {

        // Only the interstitial created in onCreate is acted on, and it is matched by reference.
        if(ad==interstitial){
            loadedInterstitial = true;
            // The timeout sees this flag and stays idle, so leaving this screen waits for the user
            // to dismiss the ad.
            interstitial.show();
        }
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        // A failed load cancels the ad timeout and starts MainActivity at once, so the timeout
        // cannot start it a second time.
        Utils.logAds("Fail ads Interstitial");
        Utils.logAds("Error ads:"+errorCode);

        //Stop Runnable
        if(mHandler!=null)
            mHandler.removeCallbacks(mRunnable);

        // Launch the main application
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * No action is taken here; only dismissing the ad moves the app on.
     */
    @Override
    public void onPresentScreen(Ad ad) {

    }

    @Override
    public void onDismissScreen(Ad ad) {
        // Launch the main application
        TrackingHelper.trackLogin(TrackingHelper.TR_SECTION_LOGIN_PAGE, "", TrackingHelper.TR_PAGETYPE_MAINWINDOW,userPreferences.TR_demography(),userPreferences.TR_getUserID());
        // Dismissing a shown interstitial is the path that records the login event and then leaves
        // this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Leaving the app from the ad needs no handling here.
     */
    @Override
    public void onLeaveApplication(Ad ad) {

    }

}
