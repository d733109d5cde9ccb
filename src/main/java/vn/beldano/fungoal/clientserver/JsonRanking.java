/*
 * Fetches one page of a league's standings and maps each element of the reply's data array to a
 * Ranking. Each Ranking carries points, win, draw and loss counts, goal figures and group details.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.Ranking;

public class JsonRanking extends JsonBase {
	private static final String LOG_TAG = JsonRanking.class.getSimpleName();
	/**
	 * Null unless the request succeeds and all rows parse. Rows keep the server's order.
	 */
	public ArrayList<Ranking> rankings;

	protected JsonRanking() {
	}

	public static JsonRanking loadRankingList(int leagueId, int page) {
		String url = ClientServer.getInstance().getUrlRanking(leagueId, page);
		// Calls the String overload, chosen by the argument type.
		return loadRankingList(url);
	}

	protected static JsonRanking loadRankingList(String url) {
		JsonRanking result = new JsonRanking();
		JSONObject json = result.requestAndParseBasicJson(url);
		boolean success = result.isSuccess();

		// Any Throwable is logged and recorded as a parsing error instead of being thrown to the
		// caller.
		try {
			if (success) {
				ArrayList<Ranking> detailRanking = new ArrayList<Ranking>();
				JSONArray aData = json.getJSONArray("data");
				for (int i = 0; i < aData.length(); i++) {
					JSONObject obj = aData.getJSONObject(i);
					Ranking ranking = new Ranking();
					ranking.setId(result.getInt(obj, "id", false));
					ranking.setLeague_id(result.getInt(obj, "league_id", false));
					ranking.setTeam_id(result.getInt(obj, "team_id", false));
					ranking.setTeam_name(result.getString(obj, "team_name", false));
					ranking.setPoints(result.getInt(obj, "points", false));
					// The server keys win, draw and loss hold counts, which are stored as the win,
					// draw and loss counts.
					ranking.setWin_count(result.getInt(obj, "win", false));
					ranking.setDraw_count(result.getInt(obj, "draw", false));
					ranking.setGroup_logo(result.getString(obj, "group_logo", false));
					ranking.setLogo_url(result.getString(obj, "logo", false));
					ranking.setGroup_name(result.getString(obj, "group_name", false));
					ranking.setLoss_count(result.getInt(obj, "loss", false));
					// The goal difference is taken as sent, not computed from goal_for and
					// goal_against.
					ranking.setGoalDifference(result.getInt(obj, "goal_difference", false));
					ranking.setGoalFor(result.getInt(obj, "goal_for", false));
					ranking.setGoalAgainst(result.getInt(obj, "goal_against", false));
					ranking.setMatches(result.getInt(obj, "matches", false));
					detailRanking.add(ranking);
				}

				result.rankings = detailRanking;
				return result;
			}
		} catch (Throwable e) {
			Log.d(LOG_TAG, "Parsing ranking list failed");
			result.setParsingError();
		}

		return result;
	}
}
