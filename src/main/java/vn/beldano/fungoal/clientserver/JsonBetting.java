/*
 * Loads lists of betting records from four server listings. Each public method only chooses the
 * URL, and loadBettingList makes the request through the base class and maps each element of
 * "data" into a Betting. Every field is read as optional, so missing keys yield 0 or "" and never
 * fail the list. An exception while walking the array leaves bettings null and marks a parsing
 * error.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.Betting;

/**
 * Json betting
 *
 */
public class JsonBetting extends JsonBase {

    private static final String LOG_TAG = JsonBetting.class.getSimpleName();
    
    /**
     * Null until a successful parse; an empty "data" array gives an empty list.
     */
    public ArrayList<Betting> bettings;
    
    protected JsonBetting() {
        super();
    }
    
    /**
     * Keyed by match id, whereas loadBettingInfo is paged by offset; both share the same parser.
     */
    public static JsonBetting loadBettedInfo(int match_id) {
        String url = ClientServer.getInstance().getUrlBettedInfo(match_id);
        return loadBettingList(url);
    }

    public static JsonBetting loadBettingInfo(int offset) {
        String url = ClientServer.getInstance().getUrlBettingInfo(offset);
        return loadBettingList(url);
    }

    /**
     * The type is passed only to the URL builder; the response is parsed the same way as every
     * other listing.
     */
    public static JsonBetting loadBetted(int offset, int type) {
        String url = ClientServer.getInstance().getUrlBetted(offset, type);
        return loadBettingList(url);
    }
    /**
     * Load chi tiet mot betting
     */
    public static JsonBetting loadBettedDetail(String game_id) {
        // Uses the same list parser, so the detail arrives as the first element of bettings rather
        // than as a single object.
        String url = ClientServer.getInstance().getUrlBettedDetail(game_id);
        return loadBettingList(url);
    }
    
    protected static JsonBetting loadBettingList(String url) {
        //Load cấu trúc JSON
        JsonBetting result = new JsonBetting();
        JSONObject json = result.requestAndParseBasicJson(url);
        // Read after the request, because isSuccess reflects the envelope just parsed; on failure
        // json may be null, and the return below avoids using it.
        boolean success = result.isSuccess();
        
        try {
            if (!success) {
                return result;
            }

            ArrayList<Betting> detailBettings = new ArrayList<Betting>();
            // getJSONArray throws if "data" is missing or is not an array, so an envelope
            // reporting success without it still ends as a parsing error.
            JSONArray aData = json.getJSONArray("data");
            for (int i = 0; i < aData.length(); i++) {
                JSONObject obj = aData.getJSONObject(i);
                Betting betting = new Betting();
                // The server's match_id becomes the Betting id.
                betting.setId(result.getInt(obj, "match_id", false));
                betting.setLeagueName(result.getString(obj, "league_name", false));
                betting.setTeamName1(result.getString(obj, "team_name_1", false));
                betting.setTeamName2(result.getString(obj, "team_name_2", false));
                betting.setLogoTeam1(result.getString(obj, "logo_team_1", false));
                betting.setLogoTeam2(result.getString(obj, "logo_team_2", false));
                betting.setMatchTime(result.getString(obj, "match_time", false));
                // Goals, timeout, lock, indices, result and state are ints; odds, money and times
                // are kept as strings in the server's text form.
                betting.setGoal1(result.getInt(obj, "goals_1", false));
                betting.setGoal2(result.getInt(obj, "goals_2", false));
                betting.setMatchTimeout(result.getInt(obj, "match_timeout", false));
                betting.setOddsWin(result.getString(obj, "odds_win", false));
                betting.setOddsDraw(result.getString(obj, "odds_draw", false));
                betting.setOddsLoss(result.getString(obj, "odds_loss", false));
                betting.setAvatar1(result.getString(obj, "avatar_1", false));
                betting.setAvatar2(result.getString(obj, "avatar_2", false));
                betting.setUserName1(result.getString(obj, "user_name_1", false));
                betting.setUserName2(result.getString(obj, "user_name_2", false));
                betting.setMoney1(result.getString(obj, "money_1", false));
                betting.setMoney2(result.getString(obj, "money_2", false));
                betting.setOddsLock(result.getInt(obj, "odds_lock", false));
                betting.setOddsIndex1(result.getInt(obj, "odds_index_1", false));
                betting.setOddsIndex2(result.getInt(obj, "odds_index_2", false));
                betting.setResult(result.getInt(obj, "result", false));
                betting.setMessage(result.getString(obj, "message", false));
                // bet_type, bet_id, the asia over/under values and created_by are assigned to
                // public fields directly rather than through setters.
                betting.bet_type = result.getInt(obj, "bet_type", false);
                betting.setCreated(result.getString(obj, "created", false));
                betting.setUserId1(result.getInt(obj, "user_id_1", false));
                betting.setUserId2(result.getInt(obj, "user_id_2", false));
                betting.setState(result.getInt(obj, "state", false));
                betting.setResultMoney1(result.getString(obj, "result_money_1", false));
                betting.setResultMoney2(result.getString(obj, "result_money_2", false));
                
                betting.setGameId(result.getString(obj, "game_id", false));
                betting.setAsia_odds_1(result.getString(obj, "asia_odds_1", false));
                betting.setAsia_odds_2(result.getString(obj, "asia_odds_2", false));
                betting.setAsia_odds_x(result.getString(obj, "asia_odds_x", false));
                betting.setAsia_odds_y(result.getString(obj, "asia_odds_y", false));
                betting.setAsia_odds_m(result.getString(obj, "asia_odds_m", false));
                betting.setAsia_odds_n(result.getString(obj, "asia_odds_n", false));
                betting.setLive(result.getString(obj, "live", false));
                betting.bet_id=  result.getInt(obj, "bet_id", false);
                betting.asia_over=  result.getString(obj, "asia_over", false);
                betting.asia_under=  result.getString(obj, "asia_under", false);
                betting.asia_ou_x=  result.getString(obj, "asia_ou_x", false);
                betting.asia_ou_y=  result.getString(obj, "asia_ou_y", false);
                betting.created_by=  result.getInt(obj, "created_by", false);
                
                detailBettings.add(betting);
            }
            // Assigned only after every element parses, so a failure partway leaves bettings null
            // rather than partial.
            result.bettings = detailBettings;
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Parsing betting list failed");
            result.setParsingError();
        }
        return result;

    }
    
}
