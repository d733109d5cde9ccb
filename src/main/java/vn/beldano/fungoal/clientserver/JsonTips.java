/*
 * Fetches tip lists and single tip bodies from URLs built by the ClientServer singleton. The int
 * overloads only build URLs and hand them to the String overloads. Those run the inherited request
 * helper, check isSuccess, and then fill either tips from the data array or tipDetail from the
 * data object. Neither field is set when the request fails.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.Tips;

public class JsonTips extends JsonBase {
    private static final String LOG_TAG = JsonTips.class.getSimpleName();
    /*
     * Content
     */
    public ArrayList<Tips> tips;

    /**
     * Holds only the content text of one tip, filled by loadTipDetail; the list loader leaves it
     * null.
     */
    public String tipDetail;

    protected JsonTips() {

    }

    public static JsonTips loadTipList(int offset) {
        String url = ClientServer.getInstance().getUrlTipList(offset);
        // Passing a String selects the protected String overload, not this method.
        return loadTipList(url);
    }

    public static JsonTips loadTipDetail(int tipId) {
        String url = ClientServer.getInstance().getUrlTipDetail(tipId);
        return loadTipDetail(url);
    }

    /*
     * PROTECTED AREA
     */
    protected static JsonTips loadTipList(String url) {
        JsonTips result = new JsonTips();

        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        try {
            if (success) {
                // Parse for tip list
                ArrayList<Tips> detailTips = new ArrayList<Tips>();
                JSONArray aData = json.getJSONArray("data");
                for (int i = 0; i < aData.length(); i++) {
                    JSONObject obj = aData.getJSONObject(i);
                    Tips tip = new Tips();
                    // Server keys differ from the Tips fields: content goes to message, thumbnail
                    // to image and created to date.
                    tip.id = result.getInt(obj, "id", false);
                    tip.message = result.getString(obj, "content", false);
                    tip.image = result.getString(obj, "thumbnail", false);
                    tip.title = result.getString(obj, "title", false);
                    tip.date = result.getString(obj, "created", false);
                    detailTips.add(tip);
                }
                // Set only after every element has parsed, so a failure partway through leaves
                // tips null.
                result.tips = detailTips;

                return result;
            }

        } catch (Throwable e) {
            Log.d(LOG_TAG, "Parsing news list failed");
            result.setParsingError();
        }

        return result;
    }

    /**
     * DETAIL
     *
     * @param url
     */
    protected static JsonTips loadTipDetail(String url) {
        JsonTips result = new JsonTips();

        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();

        if (success) {
            try {
                // Parse for tip detail
                JSONObject obj = json.getJSONObject("data");

                result.tipDetail = result.getString(obj, "content", false);

            } catch (Throwable e) {
                Log.d(LOG_TAG, "Parsing news list failed");
                result.setParsingError();
            }
        }
        return result;
    }
}
