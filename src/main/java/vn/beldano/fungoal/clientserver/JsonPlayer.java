/*
 * Requests a team's player list from the server and maps each element of the reply's data array to
 * a Player with an id, number, name and position.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.Player;

public class JsonPlayer extends JsonBase {
    private static final String LOG_TAG = JsonPlayer.class.getSimpleName();
    /**
     * Null unless the request succeeds and every element parses. An empty data array gives an
     * empty list.
     */
    public ArrayList<Player> player;

    protected JsonPlayer() {
    }

    public static JsonPlayer loadPlayerList(int teamId) {
        String url = ClientServer.getInstance().getUrlPlayer(teamId);
        // Resolves to the String overload by argument type, so this is not recursion.
        return loadPlayerList(url);
    }

    protected static JsonPlayer loadPlayerList(String url) {
        JsonPlayer result = new JsonPlayer();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();

        // Any Throwable during parsing is logged and recorded as a parsing error, leaving player
        // null.
        try {
            if (success) {
                ArrayList<Player> detailPlayer = new ArrayList<Player>();
                JSONArray aData = json.getJSONArray("data");
                for (int i = 0; i < aData.length(); i++) {
                    JSONObject obj = aData.getJSONObject(i);
                    Player player = new Player();
                    player.setId(result.getInt(obj, "id", false));
                    player.setNumber(result.getInt(obj, "number", false));
                    player.setName(result.getString(obj, "name", false));
                    player.setPosition(result.getString(obj, "position", false));
                    detailPlayer.add(player);
                }

                result.player = detailPlayer;
                return result;
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Parsing Player list failed");
            result.setParsingError();
        }

        return result;
    }
}
