/*
 * Loads mini-game entries, either a page from an offset or the details for one id, and maps each
 * element of the response's "data" array into a GameMini. Both public loaders build a URL from the
 * ClientServer singleton and hand it to the String overload of loadGameMiniList. That overload
 * does the request, the success check and the parsing.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.GameMini;

public class JsonGameMini extends JsonBase {
    private static final String LOG_TAG = JsonGameMini.class.getSimpleName();
    public ArrayList<GameMini> gamemini;

    protected JsonGameMini() {
    }

    /**
     * Overloads the String version; an int argument selects this one, so the call below with a
     * String url reaches the parser rather than recursing.
     */
    public static JsonGameMini loadGameMiniList(int offset){
        String url = ClientServer.getInstance().getUrlGameMini(offset);
        return loadGameMiniList(url);
    }

    public static JsonGameMini loadGameMiniDetail(int id){
        String url = ClientServer.getInstance().getUrlGameMiniDetail(id);
        // A detail request goes through the same list parser, so its result is read from the
        // gamemini list too.
        return loadGameMiniList(url);
    }

    protected static JsonGameMini loadGameMiniList(String url){
        JsonGameMini result = new JsonGameMini();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        if (success) {
            try {
                ArrayList<GameMini> detailGameMini = new ArrayList<GameMini>();
                JSONArray dataArray = json.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    GameMini gameMini = new GameMini();
                    gameMini.setId(result.getInt(obj, "id", false));
                    gameMini.set_type(result.getString(obj, "_type", false));
                    gameMini.setImage(result.getString(obj, "image", false));
                    gameMini.setLink(result.getString(obj, "link", false));
                    gameMini.setName(result.getString(obj, "name", false));
                    detailGameMini.add(gameMini);
                }
                result.gamemini = detailGameMini;
            } catch (Throwable tr) {
                Log.d(LOG_TAG, "Parsing news list failed");
                result.setParsingError();
            }
        }
        return result;
    }
}
