/*
 * Leaves onComplete abstract, so each subclass handles only a finished dialog, while Facebook
 * errors, dialog errors and cancels are only written to the log.
 */
package com.obmevio.techlibrary.FacebookSharing;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.obmevio.techlibrary.Utils.Utils;

/**
 * Facebook dialog listener that only logs errors and cancels; subclasses handle onComplete.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

	@Override
	public void onFacebookError(FacebookError e) {
		Utils.log("Facebook error: " + e);
	}

	@Override
	public void onError(DialogError e) {
		Utils.log("Facebook dialog error: " + e);
	}

	@Override
	public void onCancel() {
		Utils.log("Facebook dialog cancelled");
	}
}
