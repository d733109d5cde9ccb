/*
 * Loads lists of user comments for a match, its top-5 view or a user's wall, and posts new match
 * comments. The three loaders build a URL through ClientServer and share one parser. That parser
 * fills MatchComment objects and decorates each with a level icon, nickname colour and group icons
 * looked up in DataStore. Posting only sends the request and keeps the basic reply status.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.object.MatchComment;

public class JsonMatchComment extends JsonBase {
    private static final String LOG_TAG = JsonMatchComment.class.getSimpleName();
    public ArrayList<MatchComment> mMatchComment;

    /**
     * Protected, so outside this package instances come only from the static methods here or from
     * subclasses.
     */
    protected JsonMatchComment() {
    }

    public static JsonMatchComment loadMatchCommentList(int matchId, int offset) {
        String url = ClientServer.getInstance().getUrlMatchComment(matchId, offset);
        return loadMatchCommentList(url);
    }

    /**
     * A wall reply is parsed exactly like a match comment list, so it must use the same keys.
     */
    public static JsonMatchComment loadWall(int userId, int offset) {
        String url = ClientServer.getInstance().getUrlWall(userId, offset);
        return loadMatchCommentList(url);
    }

    /**
     * The parser keeps however many elements "data" holds; it does not cut the list to five.
     */
    public static JsonMatchComment loadMatchCommentListTop5(int matchID, int offset) {
        String url = ClientServer.getInstance().getUrlMatchCommentTop5(matchID, offset);
        return loadMatchCommentList(url);
    }

    /**
     * Fills no comment list; success is read through isSuccess on the returned object.
     */
    public static JsonMatchComment sendMatchComment(int matchID, String content) {
        String url = ClientServer.getInstance().getUrlSendMatchComment(matchID, content);
        JsonMatchComment result = new JsonMatchComment();
        result.requestAndParseBasicJson(url);
        return result;
    }

    protected static JsonMatchComment loadMatchCommentList(String url) {
        JsonMatchComment result = new JsonMatchComment();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        try {
            if (success) {
                MatchComment matchComment;
                int level;
                int group;
                ArrayList<MatchComment> detailMatchComment = new ArrayList<>();
                JSONArray aData = json.getJSONArray("data");
                // Fetched once before the loop and reused for every comment's lookups.
                DataStore dataStore = DataStore.getInstance();
                for (int i = 0; i < aData.length(); i++) {
                    JSONObject obj = aData.getJSONObject(i);
                    matchComment = new MatchComment();
                    matchComment.setId(result.getInt(obj, "id", false));
                    matchComment.setUser_id(result.getInt(obj, "user_id", false));
                    matchComment.setAvatar(result.getString(obj, "user_avatar", false));
                    matchComment.setUser_name(result.getString(obj, "user_name", false));
                    matchComment.setComment(result.getString(obj, "content", false));
                    matchComment.setDate_time(result.getString(obj, "date", false));
                    // level and group are raw codes. Only group is also stored on the comment,
                    // while level is kept only as the icon it maps to.
                    level = result.getInt(obj, "user_level", false);
                    group = result.getInt(obj, "user_group", false);
                    matchComment.group = group;
                    matchComment.iconLevel = dataStore.getIconLevel(level);
                    matchComment.color = dataStore.getColorForNickname(group);
                    matchComment.iconsGroup = dataStore.getIconsGroup(group);
                    detailMatchComment.add(matchComment);
                }

                // Assigned after the loop, so any failing element leaves mMatchComment null and
                // triggers the parsing error below.
                result.mMatchComment = detailMatchComment;
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Parsing news list failed");
            result.setParsingError();
        }
        return result;
    }
}
