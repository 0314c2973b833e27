/*
 * Posts content to a Facebook feed dialog and reports the outcome to the calling activity through
 * setResult. onCreate reads the article and its section extras, then restores the access token and
 * expiry saved in the "TechLibraryPref" preferences. If the session is still invalid it starts
 * authorization, and a completed login saves the new token and opens the feed dialog. Otherwise
 * the dialog opens directly. onActivityResult passes login results back into the Facebook client
 * and opens the dialog once the session is valid. SampleDialogListener turns the dialog's outcome
 * into a result code and finishes the activity.
 */
package com.obmevio.techlibrary.FacebookSharing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.Constants;
import com.obmevio.techlibrary.Utils.TrackingHelper;

import org.holoeverywhere.app.Activity;

public class LoginFacebook extends Activity {
	
	/**
	 * This client holds the token and expiry that isSessionValid checks and that the dialog calls
	 * use.
	 */
	private Facebook facebook = new Facebook(Constants.FACEBOOK_APP_ID);
	
	private SharedPreferences mPrefs;
	private ArticleVO article;
	private String section;
	private String subsection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.facebook);

        article =(ArticleVO) getIntent().getSerializableExtra("article");
		section = getIntent().getStringExtra("section") ;
		subsection = getIntent().getStringExtra("subsection") ;
               
        mPrefs = getSharedPreferences("TechLibraryPref", MODE_PRIVATE);
        String access_token = mPrefs.getString("access_token", null);
        // An expiry of 0 means nothing was saved, so it is not applied.
        long expires = mPrefs.getLong("access_expires", 0);

        if(access_token != null) {
            facebook.setAccessToken(access_token);
        }

        if(expires != 0) {
            facebook.setAccessExpires(expires);
        }
        
        if(!facebook.isSessionValid()) {
            // Authorization asks for an empty permission list.
            this.facebook.authorize(this, new String[] {  },
                    new Facebook.DialogListener() {

                @Override
                public void onComplete(Bundle values) {
                	// The token is saved so that a later launch with an unexpired token skips
                	// authorization; commit writes synchronously.
                	SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("access_token", facebook.getAccessToken());
                    editor.putLong("access_expires", facebook.getAccessExpires());
                    editor.commit();
                    
                    Activity activity = LoginFacebook.this;

                    // Every extra the caller put on the intent, including the article and section
                    // strings, is passed as a feed dialog parameter.
                    Bundle params = activity.getIntent().getExtras(); 
                    
                    facebook.dialog(activity, "feed", params, new SampleDialogListener());                    
                }

				@Override
				public void onFacebookError(FacebookError e) {
					// These three paths finish without setResult, so the caller receives Android's
					// default RESULT_CANCELED.
					finish();
				}

				@Override
				public void onError(DialogError e) {
					finish();				
				}

				@Override
				public void onCancel() {
					finish();					
				}
            });

        } else {
            facebook.dialog(this, "feed", new SampleDialogListener());
        }         
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // authorizeCallback must run first so that isSessionValid reflects the result of the login
	    // that just returned.
	    facebook.authorizeCallback(requestCode, resultCode, data);

	    if (facebook.isSessionValid()){
	    	
	    	Bundle params = getIntent().getExtras();
	    	
	    	// These fields are reloaded here because the tracking call in
	    	// SampleDialogListener.onComplete reads them.
	    	article =(ArticleVO) getIntent().getSerializableExtra("article");
			section = getIntent().getStringExtra("section") ;
			subsection = getIntent().getStringExtra("subsection") ;
	    	
	    	facebook.dialog(this, "feed", params, new SampleDialogListener());
		}
	}

	/**
	 * Maps the dialog outcome to a result: completion gives RESULT_OK after tracking, an error
	 * gives Constants.FACEBOOK_ERROR, and a cancel gives RESULT_CANCELED; each case finishes the
	 * activity.
	 */
	public class SampleDialogListener extends BaseDialogListener {

        @Override
        public void onComplete(Bundle values) {        	     
        	// Uses the article, section and subsection taken from the launching intent.
        	TrackingHelper.trackSharing(section, subsection, TrackingHelper.TR_PAGETYPE_DETAILVIEW, article, TrackingHelper.TR_SHARING_FACEBOOK);
        	 setResult(RESULT_OK);
 		     finish();
        }

        @Override
        public void onFacebookError(FacebookError e) {
            setResult(Constants.FACEBOOK_ERROR);
 		     finish();
        }

        @Override
        public void onError(DialogError e) {
        	setResult(Constants.FACEBOOK_ERROR);
 		     finish();
        }

        @Override
        public void onCancel() {
        	setResult(RESULT_CANCELED);
 		    finish();
        }
    }
}
