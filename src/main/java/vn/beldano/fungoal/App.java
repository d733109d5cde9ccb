/*
 * Copies manifest metadata into Const at startup and exposes the Application through a static
 * accessor.
 */
package vn.beldano.fungoal;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.PrefHelper;

public class App extends Application {
	private static App instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the lookup, so getInstance works even if the lookup fails.
		instance = this;
		
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// substring(1) drops each value's first character; cp_name is only trimmed.
			Const.VALUE_CP_PROFILE = bundle.getString("cp_profile").substring(1);
			Const.VALUE_CP_NAME = bundle.getString("cp_name").trim();
			Const.API_KEY = bundle.getString("apikey").substring(1);
			Const.FACEBOOK_APP_ID = bundle.getString("fb_app_id").substring(1);
			Const.C2DM_ID = bundle.getString("c2dm_id").substring(1);
			// Reached only if every key exists; a missing key throws a NullPointerException,
			// caught below.
			PrefHelper.init(getApplicationContext());
	     
		}catch (PackageManager.NameNotFoundException ne) {
	    	
	    }catch (NullPointerException exc) {}
	}
	
	public static App getInstance() {
		return instance;
	}
}
