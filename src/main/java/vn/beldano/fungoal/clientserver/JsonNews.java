/*
 * Fetches news lists and single news details, and sends like and unlike actions to the server.
 * Replies are mapped item by item from their data array into News objects. All three loaders share
 * one parser, loadNewsList(String), so a detail request also yields a list rather than a single
 * News. Like and unlike only carry the request status.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.News;

public class JsonNews extends JsonBase {
    private static final String LOG_TAG = JsonNews.class.getSimpleName();
    /**
     * Set only after a fully successful parse. It stays null when the request fails or any element
     * cannot be read.
     */
    public ArrayList<News> news;

    protected JsonNews() {
    }

    public static JsonNews loadNewsList(int leagueId, int teamId, int offset) {
        String url = ClientServer.getInstance().getUrlNews(leagueId, teamId,
                offset);
        // Resolves to the String overload because url is a String, so this is not a recursive
        // call.
        return loadNewsList(url);
    }

    public static JsonNews loadNewsDetail(int newsId) {
        String url = ClientServer.getInstance().getUrlNewsDetail(newsId);
        return loadNewsList(url);
    }

    public static JsonNews loadNewsList(int offset) {
        // Pages over categories by offset and uses the same parser as the league and team list.
        String url = ClientServer.getInstance().getUrlNewscategories(offset);
        return loadNewsList(url);
    }
    
    public static JsonNews likeNews(int newsId) {
        String url = ClientServer.getInstance().getUrlLikeNews(newsId);
        JsonNews result = new JsonNews();
        // The reply body is ignored. The returned object's status tells whether the like was
        // accepted.
        result.requestAndParseBasicJson(url);

        return result;
    }
    
    public static JsonNews unlikeNews(int newsId) {
        String url = ClientServer.getInstance().getUrlUnLikeNews(newsId);
        JsonNews result = new JsonNews();
        result.requestAndParseBasicJson(url);

        return result;
    }

    protected static JsonNews loadNewsList(String url) {
        JsonNews result = new JsonNews();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();

        // Any Throwable while reading the data array is logged and recorded as a parsing error,
        // and news stays null.
        try {
            if (success) {
                ArrayList<News> detailNews = new ArrayList<News>();
                JSONArray aData = json.getJSONArray("data");
                for (int i = 0; i < aData.length(); i++) {
                    JSONObject obj = aData.getJSONObject(i);
                    News news = new News();
                    news.setId(result.getInt(obj, "id", false));
                    news.setTitle(result.getString(obj, "title", false));
                    news.setContent(result.getString(obj, "content", false));
                    // The server keys comments and likes hold counts, which are stored as the
                    // comment and like counts.
                    news.setComment_count(result.getInt(obj, "comments", false));
                    news.setLike_count(result.getInt(obj, "likes", false));
                    news.setDate(result.getString(obj, "date", false));
                    news.setThumbnail(result.getString(obj, "thumbnail", false));
                    news.setIntro(result.getString(obj, "intro", false));
                    news.setCategory(result.getString(obj, "category", false));
                    news.setCategory_logo(result.getString(obj, "category_logo",
                            false));
                    // The mobile page link comes from the key wapnews_url.
                    news.setWapUrl(result.getString(obj, "wapnews_url", false));
                    detailNews.add(news);
                }

                result.news = detailNews;
                return result;
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Parsing news list failed");
            result.setParsingError();
        }

        return result;
    }
}
