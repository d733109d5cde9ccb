/*
 * Fetches fan club lists from the server and turns each entry of the response's "data" array into
 * a FanClub. The two public loaders only choose the URL from the ClientServer singleton, one for
 * the top clubs and one for a given team's clubs. Both hand that URL to loadFanClubList, which
 * does the request, the status check and the parsing.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.FanClub;

public class JsonFanClub extends JsonBase {

    private static final String LOG_TAG = JsonFanClub.class.getSimpleName();
    /**
     * Stays null unless the request succeeds and every entry parses; it is assigned only after the
     * whole loop finishes, so callers never see a partial list.
     */
    public ArrayList<FanClub> fanclubs;


    protected JsonFanClub() {
    }

    public static JsonFanClub loadTopFanClub(){
        String url = ClientServer.getInstance().getUrlTopClub();
        return loadFanClubList(url);
    }

    public static JsonFanClub loadFavouriteFanClub(int team_id){
        String url = ClientServer.getInstance().getUrlFanclub(team_id);
        return loadFanClubList(url);
    }

    protected static JsonFanClub loadFanClubList(String url){
        JsonFanClub result = new JsonFanClub();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        if (success) {
            try {
                ArrayList<FanClub> detailFanClubs = new ArrayList<FanClub>();
                JSONArray dataArray = json.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    FanClub fanClub = new FanClub();
                    fanClub.setId(result.getInt(obj, "id", false));
                    fanClub.setDescription(result.getString(obj, "description", false));
                    fanClub.setLogo_url(result.getString(obj, "logo", false));
                    fanClub.setName(result.getString(obj, "name", false));
                    fanClub.setTeam_id(result.getInt(obj, "team_id", false));
                    fanClub.setMember_count(result.getInt(obj, "member_count", false));
                    detailFanClubs.add(fanClub);
                }
                result.fanclubs = detailFanClubs;
            } catch (Throwable tr) {
                Log.d(LOG_TAG, "Parsing fan club list failed");
                result.setParsingError();
            }
        }
        return result;
    }
}
