/*
 * Fetches the roam feed from the URL built by the ClientServer singleton and joins its data array
 * of strings into one message. loadRoam only builds the URL, and loadRoamData runs the inherited
 * request helper and returns a result in every case; message stays null when the request fails or
 * the array is empty.
 */
package vn.beldano.fungoal.clientserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonRoam extends JsonBase {
    private static final String LOG_TAG = JsonLeague.class.getSimpleName();
    /*
     * Content
     */
    public int id;
    public String message;

    protected JsonRoam() {

    }

    public static JsonRoam loadRoam() {
        String url = ClientServer.getInstance().getUrlRoam();
        return loadRoamData(url);
    }

    /*
     * PROTECTED AREA
     */
    protected static JsonRoam loadRoamData(String url) {
        JsonRoam result = new JsonRoam();

        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        try {
            if (success) {
                // Join all roam messages into one spaced line
                JSONArray aData = json.getJSONArray("data");
                for (int i = 0; i < aData.length(); i++) {
                    String title = aData.getString(i);

                    // A null or empty message takes the title as is, so no separator comes first;
                    // e.g. ["A","B"] gives A, a fixed run of spaces, then B.
                    if (result.message != null && !result.message.equals("")) {
                        result.message = result.message + "                             " + title;
                    } else {
                        result.message = title;
                    }
                }

                return result;
            }

        } catch (Throwable e) {
            // A missing data array or a non-string element ends up here, and message may already
            // hold the titles joined so far.
            result.setParsingError();
        }

        return result;
    }
}
