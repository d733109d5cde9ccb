// Stand-in for the cloud push-messaging library's C2DMBaseReceiver (the service that gets registration answers and pushed messages).
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * The app's receiver service extends this. Each intent is handled on the service's worker thread:
 * a REGISTRATION answer goes to onError (extra "error"), onUnregistered (extra "unregistered") or
 * onRegistered (extra "registration_id"); a RECEIVE intent goes to onMessage with its extras.
 */
public abstract class C2DMBaseReceiver extends IntentService {
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			String error = intent.getStringExtra(EXTRA_ERROR);
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			// The error is only passed on; the library also retries registration with backoff when
			// the error is SERVICE_NOT_AVAILABLE.
			if (error != null) {
				onError(context, error);
			} else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
				onUnregistered(context);
			} else if (registrationId != null) {
				// The id is not saved here; the library stores it so getRegistrationId can return
				// it later.
				onRegistered(context, registrationId);
			}
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
