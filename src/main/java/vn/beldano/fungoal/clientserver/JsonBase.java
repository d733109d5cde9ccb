/*
 * Base class for API responses. It fetches a URL synchronously through NetworkUtility, parses the
 * body as a JSONObject, and records the envelope's error code, message and total on the instance.
 * Subclasses create an instance, call one request method, check isSuccess, and only then read
 * their own payload from the returned object. The typed getters never throw: they return 0, "" or
 * false for a missing key, and they mark a parsing error only for required fields. One static
 * listener, shared by every instance, is told about authentication, identification, session and
 * subscription error codes.
 */
package vn.beldano.fungoal.clientserver;

import android.graphics.Bitmap;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.network.NetworkUtility;

public class JsonBase {

	/**
	 * Copied from the optional "total" key; 0 when absent.
	 */
	public int totalFound;
	protected String errorMessage;
	protected int errorCode;

    public static final int SUCCESS = 0;
	public static final int ERROR_PARSER = -1001;
	public static final int ERROR_NETWORK = -1002;

	public static final int ERROR_CLIENT_PARAMS = 400;
    public static final int ERROR_LOGIN_FAILED = 401;
	public static final int ERROR_FORBIDDEN = 403;
	public static final int ERROR_SESSION_TIMEOUT = 402;
    public static final int ERROR_SERVER_OFFLINE = 503;
    public static final int ERROR_CLIENT_OUTOFDATE = 504;
    public static final int ERROR_MSISDN_NOT_IDENTIFIED = 1;
    public static final int ERROR_NOT_SUBSCRIBE = 501;

	/**
	 * Static, so setting it affects every response parsed afterwards in any subclass until it is
	 * cleared.
	 */
	private static OverallErrorListener listener;

	public boolean isSuccess() {
		return errorCode == 0;
	}

	public boolean isParsingError() {
		return errorCode == ERROR_PARSER;
	}

	public boolean isNetworkError() {
		return errorCode == ERROR_NETWORK;
	}
	
	/**
	 * True for 403, 402 and 1, the codes that concern the user's session or identity rather than a
	 * single request.
	 */
	public boolean isOveralError() {
		return errorCode == ERROR_FORBIDDEN || errorCode == ERROR_SESSION_TIMEOUT || errorCode == ERROR_MSISDN_NOT_IDENTIFIED;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	protected void setParsingError() {
		errorCode = ERROR_PARSER;
		errorMessage = "Error";
	}

	protected void setNetworkError() {
		errorCode = ERROR_NETWORK;
		errorMessage = "Network error";
	}
	
	public void setError(int code, String message) {
		errorCode = code;
		errorMessage = message;
	}

	// Drops anything before the first '{' of the response
	private String removeBOM(String input) {
		// If the text has no '{', indexOf gives -1 and substring throws; the caller's catch turns
		// that into a parsing error.
		return input.substring(input.indexOf("{"));
	}

	public static void setOveralErrorListener(OverallErrorListener newListener) {
		listener = newListener;
	}

	public static void clearOveralErrorListener() {
		listener = null;
	}

	protected JSONObject requestAndParseBasicJson(String url) {
		JSONObject object;
		try {
			// Only this GET path strips the bytes before the first '{'; the POST variants parse
			// the text as received.
			String input = NetworkUtility.doGetUrlSync(url).getResponseText();
			input = removeBOM(input);
			if (input == null || input.trim().length() == 0) {
				setNetworkError();
				object = null;
			} else {
				object = new JSONObject(input);
				// The boolean from parseBasicJson is ignored here; callers read isSuccess instead.
				parseBasicJson(object);
			}
		} catch (Exception e) {
			setParsingError();
			object = null;
		}
		return object;
	}
	
	protected JSONObject postAndParseBasicJson(String url,  List<NameValuePair> content) {
		JSONObject object;
		try {
			String input = NetworkUtility.doPostUrlSync(url, content).getResponseText();
			if (input == null || input.trim().length() == 0) {
				setNetworkError();
				object = null;
			} else {
				object = new JSONObject(input);
				parseBasicJson(object);
			}
		} catch (Exception e) {
			setParsingError();
			object = null;
		}
		return object;
	}

	protected JSONObject postAndParseBasicJson(String url, Bitmap content) {
		JSONObject object;
		try {
			String input = NetworkUtility.doPostUrlSync(url, content).getResponseText();
			if (input == null || input.trim().length() == 0) {
				setNetworkError();
				object = null;
			} else {
				object = new JSONObject(input);
				parseBasicJson(object);
			}
		} catch (Exception e) {
			setParsingError();
			object = null;
		}
		return object;
	}
	
	/**
	 * "error" is read as required, while "error_message" and "total" are optional. Returns true
	 * only for code 0, after notifying the listener of matching codes.
	 */
	protected boolean parseBasicJson(JSONObject json) {
		errorCode = requireInt(json, "error");
		errorMessage = getString(json, "error_message", false);
		totalFound = getInt(json, "total", false);
		if (listener != null) {
			// Codes such as 400, 401, 503 and 504 reach no callback; only 403, 1, 402 and 501 are
			// dispatched.
			if (errorCode == ERROR_FORBIDDEN) {
				listener.onApiAuthenticationInValid(errorMessage);
			} else if (errorCode == ERROR_MSISDN_NOT_IDENTIFIED) {
				listener.onIdentificationInvalid(errorMessage);
			} else if (errorCode == ERROR_SESSION_TIMEOUT) {
				listener.onServerSessionTimeout(errorMessage);
			} else if (errorCode == ERROR_NOT_SUBSCRIBE){
                listener.onNotSubscribe(errorMessage);
            }
		}
		return errorCode == 0;
	}

	protected int requireInt(JSONObject json, String key) {
		return getInt(json, key, true);
	}
	
	protected int requireInt(JSONArray json, int index) {
		return getInt(json, index, true);
	}

	/**
	 * require only decides whether a failure marks the whole response as a parsing error; the
	 * return is 0 either way.
	 */
	protected int getInt(JSONObject json, String key, boolean require) {
		try {
			int value = json.getInt(key);
			return value;
		} catch (Throwable e) {
			if (require) {
				setParsingError();
			}
			return 0;
		}
	}

    /**
     * Returns -1 instead of 0 when the key is missing or not an int, so callers can tell an absent
     * value from a real 0.
     */
    protected int getIntSpecial(JSONObject json, String key, boolean require) {
        try {
            int value = json.getInt(key);
            return value;
        } catch (Throwable e) {
            if (require) {
                setParsingError();
            }
            return -1;
        }
    }
	
	protected int getInt(JSONArray json, int index, boolean require) {
		try {
			int value = json.getInt(index);
			return value;
		} catch (Throwable e) {
			if (require) {
				setParsingError();
			}
			return 0;
		}
	}

	protected String requireString(JSONObject json, String key) {
		return getString(json, key, true);
	}
	
	/**
	 * A missing key gives "", and a parsing error is recorded only when require is true.
	 */
	protected String getString(JSONObject json, String key, boolean require) {
		try {
			String value = json.getString(key);
			return value;
		} catch (Throwable e) {
			if (require) {
				setParsingError();
			}
			return "";
		}
	}
	
	protected String getString(JSONArray json, int index, boolean require) {
		try {
			String value = json.getString(index);
			return value;
		} catch (Throwable e) {
			if (require) {
				setParsingError();
			}
			return "";
		}
	}
	
	protected boolean requireBoolean(JSONObject json, String key) {
		return getBoolean(json, key, true);
	}
	
	protected boolean getBoolean(JSONObject json, String key, boolean require) {
		try {
			boolean value = json.getBoolean(key);
			return value;
		} catch (Throwable e) {
			if (require) {
				setParsingError();
			}
			return false;
		}
	}
}
