/*
 * Turns push-notification payloads into a title, a message and one extra value, and registers the
 * device's registration id with the server. The three public entry points pass a notification JSON
 * string to a parser that reads it directly, with no network request. A match notification fills
 * match, a bet invitation puts bet_id in extraStr, and a money notification puts coins in
 * extraStr. Each of these parsers reads only the first element of the payload's data array. A
 * separate protected loader fetches a match list over the network and fills a JsonMatch.
 */
package vn.beldano.fungoal.clientserver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.Match;

/**
 *
 * Loading and parsing data notification from server
 *
 */
public class JsonNotification extends JsonBase {
	public String title;
	public String message;
	/**
	 * Set only by loadNotification. It stays null for the invitation and money parsers.
	 */
	public Match match;
	/**
	 * Holds bet_id for invitations or coins for money notices, kept as text.
	 */
	public String extraStr;

	protected JsonNotification() {
	}

	public static JsonNotification sendRegistrationId(String registrationId) {
		String url = ClientServer.getInstance().getUrlSendRegistrationId(registrationId);
		JsonNotification result = new JsonNotification();
		// Only the request status matters; nothing from the reply is kept.
		result.requestAndParseBasicJson(url);

		return result;
	}
	
	public static JsonNotification loadNotificationDetailEx(String notifyData) {
		// The argument is the raw notification JSON string, not a URL.
		return loadNotification(notifyData);
	}
	
	public static JsonNotification loadNotificationInviteBet(String notifyData) {
		return loadNotificationEx(notifyData);
	}
	
	public static JsonNotification getNotificationMoney(String notifyData) {
		return loadNotificationMoney(notifyData);
	}
	
	protected static JsonNotification loadNotificationEx(String notifyData) {
		JsonNotification result = new JsonNotification();
		
		if (result.isSuccess()) {
    		JSONObject json;
			try {
				// Malformed payload text throws here and is caught below as a parsing error.
				json = new JSONObject(notifyData);
				result.title = result.getString(json, "title", false);
	    		result.message = result.getString(json, "message", false);
	    		
	    		// Only get the bet id
	    		JSONArray aData = json.getJSONArray("data");
	    		
	    		// An empty data array makes getJSONObject(0) throw, leaving extraStr null and
	    		// marking a parsing error. The plain JSONObject getString used here also throws if
	    		// bet_id is absent, and it returns a numeric value as text, so 42 becomes "42".
	    		result.extraStr = aData.getJSONObject(0).getString("bet_id");
			} catch (Throwable e) {
				result.setParsingError();
			}
		}
		
		return result;
	}
	
	protected static JsonNotification loadNotificationMoney(String notifyData) {
		JsonNotification result = new JsonNotification();
		
		if (result.isSuccess()) {
    		JSONObject json;
			try {
				json = new JSONObject(notifyData);
				result.title = result.getString(json, "title", false);
	    		result.message = result.getString(json, "message", false);
	    		
	    		// Only get the coins
	    		JSONArray aData = json.getJSONArray("data");
	    		
	    		// Uses the same first-element rule. coins is kept as a string, so callers must
	    		// convert it to a number themselves.
	    		result.extraStr = aData.getJSONObject(0).getString("coins");
			} catch (Throwable e) {
				result.setParsingError();
			}
		}
		
		return result;
	}

	/**
	 * Unlike the other parsers here, this one makes a network request, and it fills
	 * JsonMatch.matches rather than any field of this class.
	 */
	protected static JsonMatch loadMatchList(String url) {
		JsonMatch result = new JsonMatch();
		JSONObject json = result.requestAndParseBasicJson(url);
		boolean success = result.isSuccess();

		try {
			if (success) {
				ArrayList<Match> detailMatchs = new ArrayList<Match>();
				JSONArray aData = json.getJSONArray("data");

				for (int i = 0; i < aData.length(); i++) {
					JSONObject obj = aData.getJSONObject(i);
					Match match = new Match();
					match.setId(result.getInt(obj, "id", false));
					// match_time fills both the date and, below, the match time fields.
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
					match.setTeam1_id(result.getInt(obj, "team_1", false));
					match.setTeam2_id(result.getInt(obj, "team_2", false));
					// Win, draw and loss odds go into odds1, odds2 and odds3, in that order.
					match.setOdds1(result.getString(obj, "odds_win", false));
					match.setOdds2(result.getString(obj, "odds_draw", false));
					match.setOdds3(result.getString(obj, "odds_loss", false));
					match.setLeagueLogo(result.getString(obj, "league_logo", false));
					match.setHasGame(result.getInt(obj, "hasgame", false));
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
					detailMatchs.add(match);
				}

				// Assigned only after all elements have parsed. It stays unset when parsing
				// throws.
				result.matches = detailMatchs;

				return result;
			}
		} catch (Throwable e) {
			result.setParsingError();
		}

		return result;
	}

	protected static JsonNotification loadNotification(String notifyData) {
		JsonNotification result = new JsonNotification();
		
		if (result.isSuccess()) {
    		JSONObject json;
			try {
				json = new JSONObject(notifyData);
				result.title = result.getString(json, "title", false);
	    		result.message = result.getString(json, "message", false);
	    		
	    		// Only get the match details
	    		Match match = new Match();
	    		JSONArray aData = json.getJSONArray("data");
	    		
	    		// Only the first match in data is read, and any further elements are ignored.
	    		JSONObject obj = aData.getJSONObject(0);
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
				match.setTeam1_id(result.getInt(obj, "team_1", false));
				match.setTeam2_id(result.getInt(obj, "team_2", false));
				match.setOdds1(result.getString(obj, "odds_win", false));
				match.setOdds2(result.getString(obj, "odds_draw", false));
				match.setOdds3(result.getString(obj, "odds_loss", false));
				match.setLeagueLogo(result.getString(obj, "league_logo", false));
				match.setHasGame(result.getInt(obj, "hasgame", false));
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
				// The over/under fields are set only on this single-match path; loadMatchList does
				// not read them.
				match.asia_over = result.getString(obj, "asia_over", false);
				match.asia_under = result.getString(obj, "asia_under", false);
				match.asia_ou_x = result.getString(obj, "asia_ou_x", false);
				match.asia_ou_y = result.getString(obj, "asia_ou_y", false);
				// match is assigned last, so it stays null when any earlier read throws.
				result.match = match;
			} catch (Throwable e) {
				result.setParsingError();
			}
		}
		
		return result;
	}
}
