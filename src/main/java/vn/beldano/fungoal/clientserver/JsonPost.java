/*
 * Loads a team's topic list by offset, or one topic's details, and maps each element of the
 * reply's data array to a Post. Both routes share loadPostList, so a detail request also returns a
 * list.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.Post;

public class JsonPost extends JsonBase {
    private static final String LOG_TAG = JsonPost.class.getSimpleName();
    /**
     * Null after a request failure or parse error. Otherwise it holds one Post per data element,
     * in the server's order.
     */
    public ArrayList<Post> posts;

    protected JsonPost() {
    }

    public static JsonPost loadListOfTopic(int teamId, int offset) {
        String url = ClientServer.getInstance().getUrlListTopic(teamId, offset);
        return loadPostList(url);
    }

    public static JsonPost loadListTopicDetail(int topic_id) {
        String url = ClientServer.getInstance().getUrlTopicDetail(topic_id);
        return loadPostList(url);
    }

    protected static JsonPost loadPostList(String url) {
        JsonPost result = new JsonPost();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();

        // A missing data array or any failing read is caught, logged and recorded as a parsing
        // error, so a partly built list is never exposed.
        try {
            if (success) {
                ArrayList<Post> detailPosts = new ArrayList<Post>();
                JSONArray aData = json.getJSONArray("data");
                for (int i = 0; i < aData.length(); i++) {
                    JSONObject obj = aData.getJSONObject(i);
                    Post post = new Post();
                    post.setId(result.getInt(obj, "id", false));
                    post.setComment_count(result.getInt(obj, "comment_count", false));
                    post.setDate(result.getString(obj, "date", false));
                    post.setContent(result.getString(obj, "content", false));
                    post.setLike_count(result.getInt(obj, "like_count", false));
                    // liked is read as an integer flag, separate from the like_count total.
                    post.setLiked(result.getInt(obj, "liked", false));
                    post.setName(result.getString(obj, "name", false));
                    post.setThumbnail(result.getString(obj, "thumbnail", false));
                    // The mobile page link comes from the key waptopic_url.
                    post.setWapUrl(result.getString(obj, "waptopic_url", false));
                    detailPosts.add(post);
                }

                result.posts = detailPosts;
                return result;
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Parsing post list failed");
            result.setParsingError();
        }

        return result;
    }
}
