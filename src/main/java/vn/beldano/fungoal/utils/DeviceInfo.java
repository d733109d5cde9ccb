/*
 * Collects device facts through static helpers: a display model name, the OS release and era name,
 * screen size and density, the external cache directory and API-level checks. getDeviceIdentity is
 * the one stateful path. It derives an id once, hashes it, saves it under KEY_DEVICE_ID through
 * PrefHelper, and returns the saved value on later calls. isExternalStorageRemovable and
 * getExternalCacheDir use the has* checks to pick a fallback on older platforms.
 */
package vn.beldano.fungoal.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.UUID;

public class DeviceInfo {
	private static final String TAG = "DeviceInfo";
    /**
     * Appended to the raw id before hashing; changing it alters newly derived ids but not the ones
     * already saved in preferences.
     */
    private static final String SECRET = "YOUR_DEVICE_ID_SECRET";
    private static final String KEY_DEVICE_ID = "device_id";
    
    
    public static String getDeviceModel(){
       String manufacturer = Build.MANUFACTURER;
       String model = Build.MODEL;
       // startsWith is case-sensitive. With manufacturer "abc", model "abc 10" gives
       // Capitalize("abc 10"), while model "Z10" gives Capitalize("abc") + " Z10".
       if (model.startsWith(manufacturer)) {
           return StringHelper.Capitalize(model);
       } else {
           return StringHelper.Capitalize(manufacturer) + " " + model;
       }
    }

    @SuppressLint("NewApi")
	public static Point getScreenDemension(Activity ctx) {
    	Display display = ctx.getWindowManager().getDefaultDisplay();
    	Point size = new Point();
    	// getSize exists from API 13. Older platforms use the deprecated width and height getters,
    	// and @SuppressLint lets the newer call sit behind this runtime check.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
    	return size;
    }
    
    public static String getOsVersion() {
    	return Build.VERSION.RELEASE;
    }
    
    public static int getDensity(Context ctx) {
    	Display display = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics.densityDpi;
    }
    
    /**
     * Android ID values listed here are rejected by getDeviceIdentity, which then acts as if no id
     * had been found.
     */
    private static final String[] ANDROID_DEVICE_IDS_BUG = {"9774d56d682e549c"};
    
    /**
     * A non-empty saved id is returned as is. Otherwise the sources are tried in order (Android
     * ID, IMEI, Wi-Fi MAC, random UUID), and the first usable value is hashed as md5(value +
     * SECRET) and saved. A null Android ID passes the reject loop unchanged and also falls through
     * to the IMEI step. With the UUID fallback, the id lasts only as long as the saved preference.
     */
    public static String getDeviceIdentity(Context context) {
    	String deviceId = PrefHelper.getInstance().getString(KEY_DEVICE_ID, "");
        if (deviceId.length() == 0) {
            ZLog.d(TAG, "No deviceId.");
            deviceId = getAndroidID(context);
            for (int i = 0; i < ANDROID_DEVICE_IDS_BUG.length; i++) {
            	if (ANDROID_DEVICE_IDS_BUG[i].equals(deviceId)) {
            		deviceId = null;
            		break;
            	}
            }        	
            if (deviceId == null) {
            	// An exception while reading the IMEI is only logged and leaves deviceId null, so
            	// the MAC step runs next.
            	try {
            		String imei = getImei(context);
            		if (imei != null && imei.length() > 0)
            			deviceId = getImei(context);
	            	else 
	            		deviceId = null;
            	} catch (Exception e) {
            		ZLog.e(TAG, "Can not get imei.");
            	}
            }
            if (deviceId == null) {
            	try {
            		String mac = getMacAddress(context);
            		if (mac != null && mac.length() > 0)
            			deviceId = getMacAddress(context);
	            	else 
	            		deviceId = null;
            	} catch (Exception e) {
            		ZLog.e(TAG, "Can not get mac address.");
            	}
            }
            if (deviceId == null) {
            	UUID deviceUuid = UUID.randomUUID();
                deviceId = deviceUuid.toString();
            }
            deviceId = StringHelper.md5(deviceId + SECRET);
            PrefHelper.getInstance().saveString(KEY_DEVICE_ID, deviceId).commit();
            return deviceId;
		} else {
			return deviceId;
		}
    }
    
    public static String getImei(Context context) {
    	TelephonyManager mTelephonyMgr;
    	mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	return mTelephonyMgr.getDeviceId(); 
    } 
    
    public static String getMacAddress(Context context) {
	    WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    String mac = wm.getConnectionInfo().getMacAddress();
	    return mac;
    }
    
    public static String getAndroidID(Context mAppContext) {
    	String android_id = Settings.Secure.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    } 

	@TargetApi(9)
	public static boolean isExternalStorageRemovable() {
	    if (hasGingerBread()) {
	        return Environment.isExternalStorageRemovable();
	    }
	    // Below API 9 the platform query is unavailable, so storage is reported as removable.
	    return true;
	}
	
	public static File getExternalCacheDir(Context context) {
	    if (hasFroyo()) {
	        return context.getExternalCacheDir();
	    }

	    // Before Froyo we need to construct the external cache dir ourselves
	    final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
	    // Example: package vn.beldano.fungoal gives <external
	    // root>/Android/data/vn.beldano.fungoal/cache/. The File is only a path and is not created
	    // on disk here.
	    return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	}
	
	public static boolean hasFroyo() {
	    // Can use static final constants like FROYO, declared in later versions
	    // of the OS since they are inlined at compile time.
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasGingerBread() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasGingerBreadMR1() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	public static boolean hasHoneycomb() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR1() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean hasHoneycombMR2() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	public static boolean hasICS() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean hasICSMR1() {
	    return Build.VERSION.SDK_INT >= 15;
	}
	
	public static boolean hasJellyBean() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasJellyBeanMR1() {
	    return Build.VERSION.SDK_INT >= 17;
	}
	
	/**
	 * Checks run newest first, so the first match wins. SDK 15 fails the Jelly Bean test and
	 * returns "Ice cream sandwich"; every level from Jelly Bean up reports "Jelly bean", and
	 * anything below Froyo reports "Eclair".
	 */
	public static String getOsName() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    return "Jelly bean";
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    return "Ice cream sandwich";
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    return "Honeycomb";
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
		    return "Gingerbread";
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return "Froyo";
		} else {
			return "Eclair";
		}
	}
	
	/**
	 * Buckets a densityDpi value by lower bound, highest first. For example, 213 is under 240 but
	 * at least 160, so it is "medium"; 120 falls through to "low".
	 */
	public static String getDensityType(int density) {
		
		if (density >= 480) {
		    return "xxhigh";
		} else if (density >= 320) {
		    return "xhigh";
		} else if (density >= 240) {
		    return "high";
		} else if (density >= 160) {
		    return "medium";
		} else {
			return "low";
		}
	}
    
}
