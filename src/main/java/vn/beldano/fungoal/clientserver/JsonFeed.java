/*
 * Loads pages of feed items and sends read and clear requests for the feed, each through a fresh
 * JsonFeed built on the JsonBase request helpers. Only loadListFeed parses a body: it passes its
 * page URL to loadFeedData, which maps the "data" array into Feed objects. readFeed and clearFeed
 * keep just the outcome of requestAndParseBasicJson.
 */
package vn.beldano.fungoal.clientserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.Feed;

public class JsonFeed extends JsonBase {
    private static final String LOG_TAG = JsonLeague.class.getSimpleName();
    public List<Feed> feeds;

    protected JsonFeed() {
    }

    public static JsonFeed loadListFeed(int page){
        String url = ClientServer.getInstance().getUrlListFeed(page);
        return loadFeedData(url);
    }

    public static JsonFeed readFeed(int feedId){
        String url = ClientServer.getInstance().getUrlReadFeed(feedId);
        JsonFeed result = new JsonFeed();
        // The parsed body is discarded, so feeds stays null and callers can only look at the
        // status held by the base class.
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonFeed clearFeed(){
        String url = ClientServer.getInstance().getUrlClearFeed();
        JsonFeed result = new JsonFeed();
        result.requestAndParseBasicJson(url);
        return result;
    }

    protected static JsonFeed loadFeedData(String url){
        JsonFeed result = new JsonFeed();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        if (success) {
            try {
                ArrayList<Feed> feedList = new ArrayList<Feed>();
                JSONArray dataArray = json.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    Feed feed = new Feed();
                    // The two ids are not interchangeable: id takes "item_id", while feedId takes
                    // the record's own "id".
                    feed.id = result.getInt(obj, "item_id", false);
                    feed.feedId = result.getInt(obj, "id", false);
                    feed.firstText = result.getString(obj, "title", false);
                    feed.secondText = result.getString(obj, "content", false);
                    feed.date = result.getString(obj, "created", false);
                    feed.type = result.getInt(obj, "type", false);
                    feed.image = result.getString(obj, "image", false);
                    feedList.add(feed);
                }
                // Assigned only after every entry parses, so a failure leaves feeds null rather
                // than partly filled.
                result.feeds = feedList;
            } catch (Throwable tr) {
                result.setParsingError();
            }
        }
        return result;
    }
}
