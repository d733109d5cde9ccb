/*
 * Default DialogListener behaviour shared by the app's Facebook dialog callbacks.
 */
package vn.beldano.fungoal.utils;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * Base for dialog listeners: subclasses give onComplete; errors are only logged and a cancel does
 * nothing unless overridden.
 */
public abstract class BaseDialogListener implements DialogListener {

	public void onFacebookError(FacebookError e) {
		// Only the message text is logged, under the fixed tag "BaseDialogListener"; there is no
		// stack trace and no callback to the subclass.
		ZLog.e("BaseDialogListener", e.getMessage());
	}

	public void onError(DialogError e) {
		ZLog.e("BaseDialogListener", e.getMessage());
	}

	public void onCancel() {
	}
}
