/*
 * Fetches the report entries for one match and parses them into MatchReport objects holding id,
 * content, match id and time. loadReportOfMatch builds the URL and hands it to loadGameList.
 * loadGameList requests the JSON, checks success and walks the "data" array. On any failure the
 * list stays null and a parsing error is set.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.MatchReport;

public class JsonMatchReport extends JsonBase {
    private static final String LOG_TAG = JsonMatchReport.class.getSimpleName();
    public ArrayList<MatchReport> matchReports;

    protected JsonMatchReport() {

    }

    public static JsonMatchReport loadReportOfMatch(int matchId, int offset) {
        String url = ClientServer.getInstance().getUrlMatchReport( matchId, offset);
        return loadGameList(url);
    }

    /**
     * Reads only four fields per report; the event value and type that
     * JsonMatch.loadMatchReportList reads are left unset here.
     */
    protected static JsonMatchReport loadGameList(String url) {

        JsonMatchReport result = new JsonMatchReport();
        JSONObject json = result.requestAndParseBasicJson(url);

        boolean success = result.isSuccess();
        try {
            if (success) {
                ArrayList<MatchReport> detailMatchReports = new ArrayList<MatchReport>();
                JSONArray aData = json.getJSONArray("data");
                for (int i = 0; i < aData.length(); i++) {
                    JSONObject obj = aData.getJSONObject(i);
                    MatchReport matchReport = new MatchReport();
                    matchReport.setId(result.getInt(obj, "id", false));
                    matchReport.setContent(result.getString(obj, "content", false));
                    matchReport.setMatch_id(result.getInt(obj, "match_id", false));
                    matchReport.setTime(result.getString(obj,"time",false));
                    detailMatchReports.add(matchReport);
                }
                // Published only after the full loop, so a failing element never leaves a partial
                // list behind.
                result.matchReports = detailMatchReports;
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Parsing match's list of report failed");
            result.setParsingError();
        }
        return result;
    }
}
