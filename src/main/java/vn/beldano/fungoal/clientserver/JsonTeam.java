/*
 * Fetches team data from URLs built by the ClientServer singleton and wraps each response in a
 * JsonTeam. The fan-club, detail, association and keyword lookups all go through loadTeamList.
 * That method runs the inherited request helper, checks isSuccess and turns each element of the
 * data array into a Team. The like and unlike calls for teams and topics only run the basic
 * request, so callers read the outcome from the inherited status and teams stays null.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.Team;

/**
 * Team/Club
 */
public class JsonTeam extends JsonBase {
    private static final String LOG_TAG = JsonTeam.class.getSimpleName();

    /**
     * Content (team list)
     */
    public ArrayList<Team> teams;

    protected JsonTeam() {

    }

    public static JsonTeam loadFavouriteTeams(int userId, int page) {
        String url = ClientServer.getInstance().getUrlFanclub(userId, page);
        return loadTeamList(url);
    }

    public static JsonTeam loadFavouriteTeams(int userId) {
        String url = ClientServer.getInstance().getUrlFanclub(userId);
        return loadTeamList(url);
    }

    /**
     * The detail response goes through the list parser, so its data must be an array and the team
     * arrives as an element of teams.
     */
    public static JsonTeam loadTeamDetail(int teamId) {
        String url = ClientServer.getInstance().getUrlTeamDetail(teamId);
        return loadTeamList(url);
    }

    public static JsonTeam loadListOfTeam(int associationId, int page) {
        String url = ClientServer.getInstance().getUrlListTeam(associationId, page);
        return loadTeamList(url);
    }

    public static JsonTeam loadListOfTeamWithKeyword(String keyword, int page) {
        String url = ClientServer.getInstance().getUrlListTeamByKeyword(keyword, page);
        return loadTeamList(url);
    }


    public static JsonTeam likeTeam(int teamId) {
        String url = ClientServer.getInstance().getUrlLikeTeam(teamId);
        JsonTeam result = new JsonTeam();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonTeam unlikeTeam(int teamId) {
        String url = ClientServer.getInstance().getUrlUnlikeTeam(teamId);
        JsonTeam result = new JsonTeam();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonTeam likeTopic(int topicId) {
        String url = ClientServer.getInstance().getUrlLikeTopic(topicId);
        JsonTeam result = new JsonTeam();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonTeam unlikeTopic(int topicId) {
        String url = ClientServer.getInstance().getUrlUnlikeTopic(topicId);
        JsonTeam result = new JsonTeam();
        result.requestAndParseBasicJson(url);
        return result;
    }

    // *********************************************************************/
    // /
    // / PROTECTED AREA
    // /
    // *********************************************************************/

    /**
     * For parsing team list responses
     *
     * @param url
     */
    protected static JsonTeam loadTeamList(String url) {
        JsonTeam result = new JsonTeam();

        JSONObject json = result.requestAndParseBasicJson(url);
        // When the request did not succeed, parsing is skipped and teams stays null rather than
        // empty, so callers must check for null.
        boolean success = result.isSuccess();
        try {
            if (success) {
                // Parse for team list
                ArrayList<Team> detailTeams = new ArrayList<Team>();
                JSONArray aData = json.getJSONArray("data");
                for (int i = 0; i < aData.length(); i++) {
                    JSONObject obj = aData.getJSONObject(i);
                    Team team = new Team();
                    // obj is one element of data, read field by field with the inherited getInt
                    // and getString helpers; e.g. a data array of two objects gives two Teams in
                    // the same order.
                    team.setId(result.getInt(obj, "id", false));
                    team.setAssociation_id(result.getInt(obj, "association_id", false));
                    team.setDescription(result.getString(obj, "description", false));
                    team.setFan_count(result.getInt(obj, "fan_count", false));
                    team.setLogo(result.getString(obj, "logo", false));
                    team.setAssociation_logo(result.getString(obj,
                            "association_logo", false));
                    team.setCover_url(result.getString(obj,
                            "cover", false));
                    team.setName(result.getString(obj, "name", false));
                    team.setHave_fanclub(result.getInt(obj, "have_fanclub", false));
                    team.setLiked(result.getInt(obj, "liked", false));
                    detailTeams.add(team);
                }
                // Assigned only after every element has parsed, so a failure partway through the
                // loop leaves teams null instead of partly filled.
                result.teams = detailTeams;

                return result;
            }

        } catch (Throwable e) {
            // Any Throwable, such as data missing or not an array or an element that is not an
            // object, is logged and recorded as a parsing error; the result is still returned.
            Log.d(LOG_TAG, "Parsing team list failed");
            result.setParsingError();
        }

        return result;
    }
}
