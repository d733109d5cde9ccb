/*
 * Fetches the betting games offered for one match and maps each entry of the response's "data"
 * array into a Game. loadGameInfo only builds the match URL from the ClientServer singleton.
 * loadGameList makes the request, checks success through JsonBase and parses, leaving games null
 * after a failed request or a parse error.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.Game;

public class JsonGame extends JsonBase{
    private static final String LOG_TAG = JsonGame.class.getSimpleName();
    public ArrayList<Game> games;

    protected JsonGame() {
    }

    public static JsonGame loadGameInfo(int match_id){
        String url = ClientServer.getInstance().getUrlGameInfo(match_id);
        return loadGameList(url);
    }

    protected static JsonGame loadGameList(String url){
        JsonGame result = new JsonGame();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        if (success) {
            try {
                ArrayList<Game> detailGames = new ArrayList<Game>();
                JSONArray dataArray = json.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    Game game = new Game();
                    game.setId(result.getInt(obj, "id", false));
                    game.setDescription(result.getString(obj, "description", false));
                    // Betting limits, the three odds and the start date are kept as the strings
                    // the server sent; nothing here converts or validates them.
                    game.setBetting_max(result.getString(obj, "betting_max", false));
                    game.setBetting_min(result.getString(obj, "betting_min", false));
                    game.setOdds1(result.getString(obj, "odds_1", false));
                    game.setOdds2(result.getString(obj, "odds_2", false));
                    game.setOdds3(result.getString(obj, "odds_3", false));
                    game.setIntroduction(result.getString(obj, "introduction", false));
                    game.setStart_date(result.getString(obj, "start_date", false));
                    game.setMatch_id(result.getInt(obj, "match_id", false));
                    detailGames.add(game);
                }
                result.games = detailGames;
            } catch (Throwable tr) {
                Log.d(LOG_TAG, "Parsing game list failed");
                result.setParsingError();
            }
        }
        return result;
    }
}
