/*
 * Default RequestListener for Graph calls, so subclasses need not write the Facebook error
 * callback.
 */
package vn.beldano.fungoal.utils;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

/**
 * Base for Graph request listeners: subclasses give onComplete; a request error is only logged.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	/**
	 * state, the object passed along with the request, is ignored here.
	 */
	public void onFacebookError(FacebookError e, final Object state) {
		ZLog.e("BaseRequestListener", e.getMessage());
	}
}
