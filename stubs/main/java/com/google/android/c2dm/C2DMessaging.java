// Stand-in for the cloud push-messaging library's C2DMessaging; it answers register/unregister itself, on this machine, as the push service would.
package com.google.android.c2dm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

/**
 * register answers the app's receiver service with a registration id made here; unregister answers
 * it with the "unregistered" extra. The answer is a REGISTRATION intent started on the app's
 * service that extends C2DMBaseReceiver, so it is handled on that service's worker thread.
 */
public class C2DMessaging {

	/**
	 * senderId is ignored and the id is a random UUID made here; the library sends a REGISTER
	 * request to the push service, whose answer arrives later with an id from its servers.
	 */
	public static void register(Context context, String senderId) {
		Intent answer = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		answer.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		sendToReceiver(context, answer);
	}

	public static void unregister(Context context) {
		Intent answer = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		answer.putExtra(C2DMBaseReceiver.EXTRA_UNREGISTERED, context.getPackageName());
		sendToReceiver(context, answer);
	}

	/**
	 * Addresses the intent to the service of this package whose class extends C2DMBaseReceiver,
	 * or to the package alone when no such service is declared.
	 */
	private static void sendToReceiver(Context context, Intent answer) {
		String packageName = context.getPackageName();
		answer.setPackage(packageName);
		try {
			ServiceInfo[] services = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SERVICES).services;
			if (services != null) {
				for (ServiceInfo service : services) {
					Class<?> cls = Class.forName(service.name, false, context.getClassLoader());
					if (C2DMBaseReceiver.class.isAssignableFrom(cls)) {
						answer.setComponent(new ComponentName(packageName, service.name));
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		context.startService(answer);
	}
}
