/*
 * Handles comments: it loads comment lists for a news item or a topic, loads a thread list, and
 * posts a comment to a news item or a topic. The posting methods only parse the basic envelope, so
 * callers check isSuccess and the error code; the list loaders also fill comments or threads. Each
 * comment is enriched through DataStore: the user's level chooses a level icon, and the user's
 * group chooses a nickname color and group icons. Each instance fills at most one of the two
 * lists.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.object.Comment;
import vn.beldano.fungoal.object.CommentThread;

public class JsonComment extends JsonBase {

    private static final String LOG_TAG = JsonComment.class.getSimpleName();
    /**
     * Filled by loadCommentList on success; stays null otherwise and after the posting calls.
     */
    public ArrayList<Comment> comments;
    /**
     * Filled only by loadThreadList.
     */
    public ArrayList<CommentThread> threads;
    protected JsonComment() {
    }

    public static JsonComment loadListOfComment(int page, int news_id) {
        String url = ClientServer.getInstance().getUrlCommentList(page, news_id);
        return loadCommentList(url);
    }

    public static JsonComment loadListOfThread(int page) {
        String url = ClientServer.getInstance().getUrlListOfThread(page);
        return loadThreadList(url);
    }

    /**
     * The content is handed to the URL builder and sent as a GET; neither list is filled, so only
     * the error fields matter.
     */
    public static JsonComment sendComment(int news_id, String content) {
        String url = ClientServer.getInstance().getUrlSendComment(news_id, content);
        JsonComment result = new JsonComment();
        result.requestAndParseBasicJson(url);
        return result;
    }

    /**
     * Topic comments use the same parser as news comments, so both responses are expected to use
     * the same field names.
     */
    public static JsonComment loadUrlListCommentTopic(int topic_id, int offset) {
        String url = ClientServer.getInstance().getUrlListCommentTopic(topic_id,offset);
        return loadCommentList(url);
    }

    public static JsonComment commentTopic(int topicId, String message) {
        String url = ClientServer.getInstance().getUrlCommentTopic(topicId, message);
        JsonComment result = new JsonComment();
        result.requestAndParseBasicJson(url);
        return result;
    }

    protected static JsonComment loadCommentList(String url) {
        //Load cấu trúc JSON
        JsonComment result = new JsonComment();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        try {
            if (!success) {
                return result;
            }

            ArrayList<Comment> detailComments = new ArrayList<Comment>();
            JSONArray aData = json.getJSONArray("data");
            // Fetched once before the loop and reused for every comment.
            DataStore dataStore = DataStore.getInstance();
            for (int i = 0; i < aData.length(); i++) {
                JSONObject obj = aData.getJSONObject(i);
                Comment comment = new Comment();

                comment.setId(result.getInt(obj, "id", false));
                comment.setContent(result.getString(obj, "content", false));
                comment.setDate(result.getString(obj, "date", false));
                comment.setLiked(result.getInt(obj, "liked", false));
                comment.setUser_avatar(result.getString(obj, "user_avatar", false));
                comment.setUser_id(result.getInt(obj, "user_id", false));
                comment.setUser_level(result.getInt(obj, "user_level", false));
                comment.setUser_name(result.getString(obj, "user_name", false));
                comment.setAttached_small_photo(result.getString(obj, "attached_small_photo", false));
                comment.setAttacted_large_photo(result.getString(obj, "attacted_large_photo", false));
                // user_level is read a second time to pick the icon; a missing level or group
                // reads as 0 and is still passed to the DataStore lookups.
                int level = result.getInt(obj, "user_level", false);
                int group = result.getInt(obj, "user_group", false);
                comment.group = group;
                comment.iconLevel = dataStore.getIconLevel(level);
                comment.color = dataStore.getColorForNickname(group);
                comment.iconsGroup = dataStore.getIconsGroup(group);
                detailComments.add(comment);
            }
            // Assigned only after every comment parses, so a failure partway leaves comments null.
            result.comments = detailComments;
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Parsing Comment list failed");
            result.setParsingError();
        }
        return result;

    }

    protected static JsonComment loadThreadList(String url) {
        //Load cấu trúc JSON
        JsonComment result = new JsonComment();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        try {
            if (!success) {
                return result;
            }

            ArrayList<CommentThread> detailThreads = new ArrayList<CommentThread>();
            JSONArray aData = json.getJSONArray("data");
            for (int i = 0; i < aData.length(); i++) {
                // Each element must be a JSON object, or getJSONObject throws and the parse fails;
                // threads ends with one entry per element.
                aData.getJSONObject(i);
                CommentThread commentThread = new CommentThread();

                detailThreads.add(commentThread);
            }
            result.threads = detailThreads;
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Parsing thread list failed");
            result.setParsingError();
        }
        return result;

    }
}
