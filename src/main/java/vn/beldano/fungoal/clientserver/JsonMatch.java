/*
 * Fetches football match data from the server and turns the JSON replies into Match and
 * MatchReport objects. Each public static method asks the ClientServer singleton for a URL. Most
 * then pass it to one of four protected parsers; the three betting calls instead send it with
 * requestAndParseBasicJson and keep only the basic reply. Every parser follows the same order:
 * create an empty JsonMatch, request and parse the base JSON, check isSuccess, then read the
 * "data" payload into the public fields. Callers get back one JsonMatch and read whichever field
 * their loader fills, since the others stay null or zero.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.object.MatchReport;

public class JsonMatch extends JsonBase {
    private static final String LOG_TAG = JsonMatch.class.getSimpleName();

    /**
     * Filled only by loadMatchDetail, from the first element of the "data" array.
     */
    public Match match;
    /**
     * List result of loadMatchList and loadMatchHistory. It stays null when the request fails or
     * any element fails to parse, because it is assigned only after the whole loop finishes.
     */
    public ArrayList<Match> matches;
    /**
     * Head-to-head totals read from data.info by loadMatchHistory. Every other loader leaves them
     * at 0, so a 0 here does not by itself mean no wins or draws.
     */
    public int win1, win2, draw;
    /**
     * Filled only by loadMatchReportList, including the event value and type that JsonMatchReport
     * does not read.
     */
    public ArrayList<MatchReport> matchReports;

    /**
     * load matchs
     * @param leagueId leagueId
     * @param page page
     */
    public static JsonMatch loadUpcomingMatches(int leagueId, int page) {
        String url = ClientServer.getInstance().getUrlMatchSchedule(leagueId, page);
        return loadMatchList(url);
    }
    /**
     * Uses the same list parsing as loadUpcomingMatches; only the URL differs, and the filter
     * string is passed to ClientServer as given.
     */
    public static JsonMatch loadUpcomingMatchesWithFilter(int leagueId, int page,String filter) {
        String url = ClientServer.getInstance().getUrlMatchScheduleWithFilter(leagueId, page, filter);
        return loadMatchList(url);
    }

    /**
     * Sends a bet and parses only the basic reply. No match fields are filled, so callers check
     * the outcome through isSuccess.
     */
    public static JsonMatch matchBettingOK(int matchid, String friendid, String message, int odds_index, String coins, int type, int betType) {
        String url = ClientServer.getInstance().getUrlBettingMatch(matchid, friendid, message, odds_index, coins, type, betType);
        JsonMatch result = new JsonMatch();
        result.requestAndParseBasicJson(url);
        return result;
    }

    /**
     * As with matchBettingOK, the reply is checked only at the basic level. Cancel and confirm
     * differ only in the URL built for the game id.
     */
    public static JsonMatch cancelBetting(int gameId) {
        String url = ClientServer.getInstance().getUrlCancelBetting(gameId);
        JsonMatch result = new JsonMatch();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonMatch confirmBetting(int gameId) {
        String url = ClientServer.getInstance().getUrlConfirmBetting(gameId);
        JsonMatch result = new JsonMatch();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonMatch loadUpcomingMatchesWithTeamId(int teamId, int page) {
        String url = ClientServer.getInstance().getUrlMatchScheduleWithTeamId(teamId, page);
        return loadMatchList(url);
    }

    /**
     * Calls the String overload below, which Java selects by parameter type, so the int id is
     * first turned into a detail URL.
     */
    public static JsonMatch loadMatchDetail(int matchId) {
        String url = ClientServer.getInstance().getUrlMatchDetail(matchId);
        return loadMatchDetail(url);
    }

    /**
     * Live, play, team and schedule lists all share loadMatchList, so they produce Match objects
     * with the same set of fields.
     */
    public static JsonMatch loadLiveMatches(int offset) {
        String url = ClientServer.getInstance().getUrlLiveMatch(offset);
        return loadMatchList(url);
    }

    public static JsonMatch loadPlayMatches(int offset) {
        String url = ClientServer.getInstance().getUrlPlayMatch(offset);
        return loadMatchList(url);
    }
    /**
     * Uses loadMatchHistory because this reply nests its list under data.detail, alongside the
     * data.info totals, rather than in a flat data array.
     */
    public static JsonMatch loadHistoryMatches(int team1Id, int team2Id, int offset) {
        String url = ClientServer.getInstance().getUrlPlayMatchHistory(team1Id, team2Id, offset);
        return loadMatchHistory(url);
    }
    /**
     * These reports include event fields. JsonMatchReport.loadReportOfMatch builds its URL with
     * the same getUrlMatchReport call but parses fewer fields.
     */
    public static JsonMatch loadMatchReports(int matchId, int page) {
        String url = ClientServer.getInstance().getUrlMatchReport( matchId, page);
        return loadMatchReportList(url);
    }


    protected static JsonMatch loadMatchReportList(String url) {

        JsonMatch result = new JsonMatch();
        // The request runs before the success check. When it fails, the try block is skipped and
        // the caller gets a result with matchReports still null.
        JSONObject json = result.requestAndParseBasicJson(url);

        boolean success = result.isSuccess();
        try {
            if (success) {
                ArrayList<MatchReport> detailMatchReports = new ArrayList<>();
                // A missing "data" key or a non-object element throws inside the try, so the catch
                // marks a parsing error and no partial list is kept.
                JSONArray aData = json.getJSONArray("data");
                for (int i = 0; i < aData.length(); i++) {
                    JSONObject obj = aData.getJSONObject(i);
                    MatchReport matchReport = new MatchReport();
                    matchReport.setId(result.getInt(obj, "id", false));
                    matchReport.setContent(result.getString(obj, "content", false));
                    matchReport.setTime(result.getString(obj,"time",false));
                    matchReport.setMatch_id(result.getInt(obj,"match_id",false));
                    matchReport.setEventValue(result.getString(obj, "event_value",false));
                    // event_type goes through getIntSpecial rather than getInt, unlike every other
                    // integer field in this file.
                    matchReport.setEventType(result.getIntSpecial(obj,"event_type",false));
                    detailMatchReports.add(matchReport);
                }
                result.matchReports = detailMatchReports;
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Parsing match report list failed");
            result.setParsingError();
        }
        return result;
    }
    /**
     * Shared by the schedule, team, live and play loaders; each element of the flat "data" array
     * becomes one Match.
     */
    protected static JsonMatch loadMatchList(String url) {

        JsonMatch result = new JsonMatch();
        JSONObject json = result.requestAndParseBasicJson(url);

        boolean success = result.isSuccess();
        try {
            if (success) {
                // Built locally and published to result.matches only after every element parses,
                // so callers never see a half-filled list.
                ArrayList<Match> detailMatchs = new ArrayList<>();
                JSONArray aData = json.getJSONArray("data");

                for (int i = 0; i < aData.length(); i++) {
                    JSONObject obj = aData.getJSONObject(i);
                    Match match = new Match();
                    match.setId(result.getInt(obj, "id", false));
                    // Both date and match_time are set from the same "match_time" key, so both
                    // lines need changing if that key changes.
                    match.setDate(result.getString(obj, "match_time", false));
                    match.setGoal1(result.getInt(obj, "goals_1", false));
                    match.setGoal2(result.getInt(obj, "goals_2", false));
                    match.setLeague_id(result.getInt(obj, "league_id", false));
                    match.setLeagueName(result.getString(obj, "league_name", false));
                    match.setMatch_timeout(result.getInt(obj, "match_timeout", false));
                    match.setMatch_time(result.getString(obj, "match_time", false));
                    match.setOdds_lock(result.getInt(obj, "odds_lock", false));
                    match.setName1(result.getString(obj, "name_1", false));
                    match.setName2(result.getString(obj, "name_2", false));
                    match.setTeam1_id(result.getInt(obj, "teamid_1", false));
                    match.setTeam2_id(result.getInt(obj, "teamid_2", false));
                    match.setOdds1(result.getString(obj, "odds_win", false));
                    match.setOdds2(result.getString(obj, "odds_draw", false));
                    match.setOdds3(result.getString(obj, "odds_loss", false));
                    match.setLeagueLogo(result.getString(obj, "league_logo", false));
                    match.setHasGame(result.getInt(obj,"hasgame",false));
                    match.setLogo1(result.getString(obj, "logo_team_1", false));
                    match.setLogo2(result.getString(obj, "logo_team_2", false));
                    match.setMatchRealTime(result.getString(obj, "match_realtime", false));
                    match.setIsHot(result.getInt(obj, "is_hot", false));
                    match.setAsia_odds_1(result.getString(obj, "asia_odds_1", false));
                    match.setAsia_odds_2(result.getString(obj, "asia_odds_2", false));
                    match.setAsia_odds_x(result.getString(obj, "asia_odds_x", false));
                    match.setAsia_odds_y(result.getString(obj, "asia_odds_y", false));
                    match.setAsia_odds_m(result.getString(obj, "asia_odds_m", false));
                    match.setAsia_odds_n(result.getString(obj, "asia_odds_n", false));
                    match.setLive(result.getInt(obj, "live", false));
                    // These fields are assigned directly instead of through setters, in the same
                    // way as in the history and detail parsers.
                    match.asia_over = result.getString(obj, "asia_over", false);
                    match.asia_under = result.getString(obj, "asia_under", false);
                    match.asia_ou_x = result.getString(obj, "asia_ou_x", false);
                    match.asia_ou_y = result.getString(obj,"asia_ou_y",false);
                    match.hasTip = result.getInt(obj, "has_tip", false);
                    // is_bet is read only here. loadMatchHistory and loadMatchDetail leave
                    // isBetted at whatever Match holds by default.
                    match.isBetted = result.getInt(obj, "is_bet", false);

                    detailMatchs.add(match);
                }
                result.matches = detailMatchs;
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Parsing match list failed");
            result.setParsingError();
        }
        return result;
    }
    protected static JsonMatch loadMatchHistory(String url) {

        JsonMatch result = new JsonMatch();
        JSONObject json = result.requestAndParseBasicJson(url);

        boolean success = result.isSuccess();
        try {
            if (success) {
                ArrayList<Match> detailMatchs = new ArrayList<>();
                // Unlike loadMatchList, "data" is an object here: its "info" holds the win and
                // draw counts and its "detail" holds the match array.
                JSONObject oData = json.getJSONObject("data");
                JSONObject oInfo = oData.getJSONObject("info");
                // The totals are written before the loop. If a detail element later fails, they
                // keep their values even though matches stays null and the parsing error is set.
                result.win1 = result.getInt(oInfo, "team1_win", false);
                result.win2 = result.getInt(oInfo,"team2_win", false);
                result.draw = result.getInt(oInfo, "draw", false);
                // The per-match fields below mirror loadMatchList, except that is_bet is not read.
                JSONArray aData = oData.getJSONArray("detail");
                for (int i = 0; i < aData.length(); i++) {
                    JSONObject obj = aData.getJSONObject(i);
                    Match match = new Match();
                    match.setId(result.getInt(obj, "id", false));
                    match.setDate(result.getString(obj, "match_time", false));
                    match.setGoal1(result.getInt(obj, "goals_1", false));
                    match.setGoal2(result.getInt(obj, "goals_2", false));
                    match.setLeague_id(result.getInt(obj, "league_id", false));
                    match.setLeagueName(result.getString(obj, "league_name", false));
                    match.setMatch_timeout(result.getInt(obj, "match_timeout", false));
                    match.setMatch_time(result.getString(obj, "match_time", false));
                    match.setOdds_lock(result.getInt(obj, "odds_lock", false));
                    match.setName1(result.getString(obj, "name_1", false));
                    match.setName2(result.getString(obj, "name_2", false));
                    match.setTeam1_id(result.getInt(obj, "teamid_1", false));
                    match.setTeam2_id(result.getInt(obj, "teamid_2", false));
                    match.setOdds1(result.getString(obj, "odds_win", false));
                    match.setOdds2(result.getString(obj, "odds_draw", false));
                    match.setOdds3(result.getString(obj, "odds_loss", false));
                    match.setLeagueLogo(result.getString(obj, "league_logo", false));
                    match.setHasGame(result.getInt(obj,"hasgame",false));
                    match.setLogo1(result.getString(obj, "logo_team_1", false));
                    match.setLogo2(result.getString(obj, "logo_team_2", false));
                    match.setMatchRealTime(result.getString(obj, "match_realtime", false));
                    match.setIsHot(result.getInt(obj, "is_hot", false));
                    match.setAsia_odds_1(result.getString(obj, "asia_odds_1", false));
                    match.setAsia_odds_2(result.getString(obj, "asia_odds_2", false));
                    match.setAsia_odds_x(result.getString(obj, "asia_odds_x", false));
                    match.setAsia_odds_y(result.getString(obj, "asia_odds_y", false));
                    match.setAsia_odds_m(result.getString(obj, "asia_odds_m", false));
                    match.setAsia_odds_n(result.getString(obj, "asia_odds_n", false));
                    match.setLive(result.getInt(obj,"live", false));

                    match.asia_over = result.getString(obj, "asia_over", false);
                    match.asia_under = result.getString(obj,"asia_under",false);
                    match.asia_ou_x = result.getString(obj,"asia_ou_x",false);
                    match.asia_ou_y = result.getString(obj,"asia_ou_y",false);
                    match.hasTip = result.getInt(obj,"has_tip",false);
                    detailMatchs.add(match);
                }
                result.matches = detailMatchs;
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Parsing match list failed");
            result.setParsingError();
        }
        return result;
    }


    protected static JsonMatch loadMatchDetail(String url) {

        JsonMatch result = new JsonMatch();
        JSONObject json = result.requestAndParseBasicJson(url);

        boolean success = result.isSuccess();
        // Here the try sits inside the success check, which has the same effect as in the other
        // parsers: a failed request skips parsing and leaves match null.
        if (success) {
            try {
                // Only the first element of "data" is used. An empty array throws on index 0 and
                // becomes a parsing error, while extra elements are ignored.
                JSONObject obj = json.getJSONArray("data").getJSONObject(0);
                Match match = new Match();
                match.setId(result.getInt(obj, "id", false));
                match.setDate(result.getString(obj, "match_time", false));
                match.setGoal1(result.getInt(obj, "goals_1", false));
                match.setGoal2(result.getInt(obj, "goals_2", false));
                match.setLeague_id(result.getInt(obj, "league_id", false));
                match.setLeagueName(result.getString(obj, "league_name", false));
                match.setMatch_timeout(result.getInt(obj, "match_timeout", false));
                match.setMatch_time(result.getString(obj, "match_time", false));
                match.setOdds_lock(result.getInt(obj, "odds_lock", false));
                match.setName1(result.getString(obj, "name_1", false));
                match.setName2(result.getString(obj, "name_2", false));
                match.setTeam1_id(result.getInt(obj, "teamid_1", false));
                match.setTeam2_id(result.getInt(obj, "teamid_2", false));
                match.setOdds1(result.getString(obj, "odds_win", false));
                match.setOdds2(result.getString(obj, "odds_draw", false));
                match.setOdds3(result.getString(obj, "odds_loss", false));
                match.setLeagueLogo(result.getString(obj, "league_logo", false));
                match.setHasGame(result.getInt(obj,"hasgame",false));
                match.setLogo1(result.getString(obj, "logo_team_1", false));
                match.setLogo2(result.getString(obj, "logo_team_2", false));
                match.setMatchRealTime(result.getString(obj, "match_realtime", false));
                match.setIsHot(result.getInt(obj, "is_hot", false));
                match.setAsia_odds_1(result.getString(obj, "asia_odds_1", false));
                match.setAsia_odds_2(result.getString(obj, "asia_odds_2", false));
                match.setAsia_odds_x(result.getString(obj, "asia_odds_x", false));
                match.setAsia_odds_y(result.getString(obj, "asia_odds_y", false));
                match.setAsia_odds_m(result.getString(obj, "asia_odds_m", false));
                match.setAsia_odds_n(result.getString(obj, "asia_odds_n", false));
                match.setLive(result.getInt(obj,"live",false));
                match.asia_over = result.getString(obj,"asia_over",false);
                match.asia_under = result.getString(obj,"asia_under",false);
                match.asia_ou_x = result.getString(obj,"asia_ou_x",false);
                match.asia_ou_y = result.getString(obj, "asia_ou_y",false);
                match.hasTip = result.getInt(obj,"has_tip",false);
                // Assigned last, so match stays null whenever any field read above throws.
                result.match = match;
            } catch (Throwable e) {
                Log.d(LOG_TAG, "Parsing match list failed");
                result.setParsingError();
            }
        }
        return result;
    }
}
