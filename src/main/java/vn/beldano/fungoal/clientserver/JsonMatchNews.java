/*
 * Fetches the news items linked to a match and parses them into MatchNews objects.
 * loadMatchNewsList(int, int) builds the URL through ClientServer and passes it to the String
 * overload. That overload requests the JSON, checks success and reads each element of the "data"
 * array. The list is assigned only after all elements parse; any failure sets a parsing error
 * instead.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.MatchNews;

public class JsonMatchNews extends JsonBase {
    private static final String LOG_TAG = JsonMatchNews.class.getSimpleName();
    public ArrayList<MatchNews> matchnews;

    protected JsonMatchNews() {
    }

    public static JsonMatchNews loadMatchNewsList(int matchId, int offset) {
        String url = ClientServer.getInstance().getUrlMatchNews(matchId, offset);
        return loadMatchNewsList(url);
    }

    protected static JsonMatchNews loadMatchNewsList(String url) {

        JsonMatchNews result = new JsonMatchNews();
        JSONObject json = result.requestAndParseBasicJson(url);

        boolean success = result.isSuccess();
        try {
            if (success) {
                ArrayList<MatchNews> detaiMatchlNews = new ArrayList<MatchNews>();
                JSONArray aData = json.getJSONArray("data");
                for (int i = 0; i < aData.length(); i++) {
                    JSONObject obj = aData.getJSONObject(i);
                    MatchNews matchNews = new MatchNews();
                    matchNews.setId(result.getInt(obj, "id", false));
                    matchNews.setTitle(result.getString(obj, "title", false));
                    matchNews.setContent(result.getString(obj, "content", false));
                    matchNews.setDate_time(result.getString(obj,"date",false));
                    // The image comes from the "thumbnail" key, and the comment and like counts
                    // are kept as strings, not numbers.
                    matchNews.setImg_news(result.getString(obj,"thumbnail",false));
                    matchNews.setIntro(result.getString(obj,"intro",false));
                    matchNews.setCategory(result.getString(obj,"category",false));
                    matchNews.setComent(result.getString(obj,"comments",false));
                    matchNews.setLike(result.getString(obj,"likes",false));
                    detaiMatchlNews.add(matchNews);
                }
                // Left null on a failed request or on any element that throws.
                result.matchnews = detaiMatchlNews;
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Parsing news list failed");
            result.setParsingError();
        }
        return result;
    }
}
