/*
 * Loads leagues and associations from the server and saves the user's league choices, mapping each
 * entry of the response's "data" array into a League. The three GET loaders differ only in the URL
 * they get from the ClientServer singleton, and they share loadLeagueList for the request and
 * parsing. addLeagueConfig posts the chosen ids and parses the reply with the same field mapping.
 * In each path leagues is assigned only after the whole array parses, so it stays null after a
 * failed request or a parsing error.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.League;
import vn.beldano.fungoal.utils.StringHelper;

public class JsonLeague extends JsonBase {
    private static final String LOG_TAG = JsonLeague.class.getSimpleName();
    public ArrayList<League> leagues;

    protected JsonLeague() {
    }

    /**
     * state is passed straight into the URL builder along with the page; its meaning is set by
     * ClientServer, not here.
     */
    public static JsonLeague loadListOfLeague(int state, int page){
        String url = ClientServer.getInstance().getUrlListLeague(state, page);
        return loadLeagueList(url);
    }

    public static JsonLeague loadListOfLeagueSetting(int page){
        String url = ClientServer.getInstance().getUrlListLeagueSetting(page);
        return loadLeagueList(url);
    }

    public static JsonLeague loadListOfAssociation(int page){
        String url = ClientServer.getInstance().getUrlListAssociation(page);
        return loadLeagueList(url);
    }

    public static  JsonLeague addLeagueConfig(List<Integer> leagueIds) {
        String url = ClientServer.getInstance().getUrlAddLeagueSetting();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // All chosen ids go into a single league_id form field, joined with a comma separator by
        // StringHelper.join.
        params.add(new BasicNameValuePair("league_id", StringHelper.join(leagueIds, ",")));
        JsonLeague result = new JsonLeague();
        JSONObject json = result.postAndParseBasicJson(url, params);
        boolean success = result.isSuccess();
        if (success) {
            try {
                ArrayList<League> detailLeagues = new ArrayList<League>();
                JSONArray dataArray = json.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    League league = new League();
                    league.setId(result.getInt(obj, "id", false));
                    league.setDescription(result.getString(obj, "description", false));
                    // The server's "photo" key fills the logo URL.
                    league.setLogo_url(result.getString(obj, "photo", false));
                    league.setName(result.getString(obj, "name", false));
                    league.setState(result.getInt(obj, "state", false));
                    detailLeagues.add(league);
                }
                result.leagues = detailLeagues;
            } catch (Throwable tr) {
                Log.d(LOG_TAG, "Parsing league list failed");
                result.setParsingError();
            }
        }
        return result;
    }

    /**
     * Shared by the three GET loaders; its mapping must stay in step with the copy in
     * addLeagueConfig, or the two paths will fill League objects differently.
     */
    protected static JsonLeague loadLeagueList(String url){
        JsonLeague result = new JsonLeague();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        if (success) {
            try {
                ArrayList<League> detailLeagues = new ArrayList<League>();
                JSONArray dataArray = json.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    League league = new League();
                    league.setId(result.getInt(obj, "id", false));
                    league.setDescription(result.getString(obj, "description", false));
                    league.setLogo_url(result.getString(obj, "photo", false));
                    league.setName(result.getString(obj, "name", false));
                    league.setState(result.getInt(obj, "state", false));
                    detailLeagues.add(league);
                }
                result.leagues = detailLeagues;
            } catch (Throwable tr) {
                Log.d(LOG_TAG, "Parsing league list failed");
                result.setParsingError();
            }
        }
        return result;
    }
}
