/*
 * Opens matches from the schedule by id, since their row positions are not fixed. The first test
 * checks the match screen's five tabs, then posts ten chat comments and reopens the chat to see
 * the server's paging. The second pushes a match notification, opens it, and reloads the report to
 * get the server's newer state. The third checks how handicap and total lines are written, and
 * checks DataStore.formatDate directly.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import host.Device;
import host.OnDevice;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.object.Match;

/** Job 9: one match's five tabs (PredictedTabHolder hands them one Bundle); the report's reload; the odds and date forms. */
public class MatchScreenTest extends OnDevice {

	/** Taps the schedule row of this match. */
	static Device open(Device device, int matchId) {
		// Walks the adapter's Match items and taps the first row whose id matches; if none does,
		// it throws AssertionError so the test fails with the id in the message.
		ListView list = (ListView) device.find("listview_live");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Match) list.getItemAtPosition(i)).getId() == matchId) {
				return device.row("listview_live", i);
			}
		}
		throw new AssertionError("no row of match " + matchId);
	}

	/**
	 * Same check as HouseBetTest.assertShows, but on a dump already taken, so several tab dumps
	 * can be checked in turn.
	 */
	static void assertShows(String shown, String... parts) {
		for (String part : parts) {
			assertTrue(part + " not in\n" + shown, shown.contains(part));
		}
	}

	@Test
	public void matchScreenShowsDetailEventsHistoryShareAndChat() {
		// Match 101 is Red Lions - Blue Harbour.
		Device device = open(ScheduleTest.signIn(), 101);
		assertShows(device.show(), "screen: PredictedTabHolder > UpcomingDetailActivity", "[tv_topbar_title] Red Lions - Blue Harbour",
				"[txt_asia_left] 0.92", "[txt_asia_right] 0.88", "[txt_asia_middle] 0:1/2", "[txt_taixiu_middle] 3 1/2",
				"[txt_name] hoangbao", "[txt_coin] 500 xu");
		assertShows(device.tab(1).show(), "> LiveDetailActivity", "[lbl_match_info_first_team] Red Lions", "[lbl_match_info_goals] 17:30",
				"No match report yet");
		assertShows(device.tab(2).show(), "> HistoryActivity", "[lbl_history_header_team_1] Red Lions", "[lbl_history_header_team_2] Blue Harbour",
				"[lbl_history_header_team_1_win] 1", "[lbl_history_header_draw] 1", "[listview_live] list of 4", "1 - 3 | ");
		assertShows(device.tab(3).show(), "> MemberActivity", "[lbl_match_info_second_team] Blue Harbour",
				"[tv_member_asian_betting_rate_team_1] 28%", "[tv_member_asian_betting_user_1_name] minhanh",
				"[tv_member_asian_betting_user_2_name] hoangbao", "[tv_member_overunder_betting_user_over_coins] 120 xu");
		assertShows(device.tab(4).show(), "> MatchCommentActivity", "[tv_topbar_title] Red Lions - Blue Harbour", "[list] list of 1",
				"0: Who do you pick?");

		// An empty comment only produces a toast; the list stays at 1.
		assertShows(device.tap("btn_comment_send").show(), "toast: Please write something", "[list] list of 1");
		// Ten posts on top of the one existing comment bring the chat to 11.
		for (int i = 1; i <= 10; i++) {
			device.type("text_comment", "Pick " + i).tap("btn_comment_send");
		}
		String shown = device.show();
		assertShows(shown, "toast: Your comment is posted", "[list] list of 11", "10: Pick 10 | ");
		// The post time is written as "HH:mm:ss day dd/MM/yyyy", the same form formatDate produces
		// below.
		assertTrue(shown, shown.matches("(?s).*Pick 10 \\| \\d\\d:\\d\\d:\\d\\d day \\d\\d/\\d\\d/20\\d\\d \\|.*"));

		// opened again the chat reads the server's newest ten; a pull brings the older one
		open(device.tap("btn_topbar_menu"), 101).tab(4);
		assertShows(device.show(), "[list] list of 10", "0: Pick 1 | ", "9: Pick 10 | ");
		// Pulling down on listview_match_coment loads the older comment, which returns at row 0.
		assertShows(device.swipe("listview_match_coment", false).show(), "[list] list of 11", "0: Who do you pick? | ", "10: Pick 10 | ");
	}

	@Test
	public void reloadingTheReportBringsAPushedMatchUpToDate() {
		Device device = ScheduleTest.signIn();
		// Builds ten entries such as ,"asia_odds_1":"0" with a leading comma, so they join the
		// match object right after match_realtime.
		String odds = "";
		for (String key : new String[] {"asia_odds_1", "asia_odds_2", "asia_odds_x", "asia_odds_y", "asia_odds_m", "asia_odds_n", "asia_over",
				"asia_under", "asia_ou_x", "asia_ou_y"}) {
			odds += ",\"" + key + "\":\"0\"";
		}
		// The pushed notification carries one live match, 128, at minute 5 with a score of 1-0.
		device.push("notify_id", "7", "notify_type", "match", "notify_data", "{\"title\":\"Goal!\",\"message\":\"Capital Stars 1-0\",\"data\":[{\"id\":128,"
				+ "\"match_time\":\"2026-12-16 01:00:00\",\"goals_1\":1,\"goals_2\":0,\"league_id\":2,\"league_name\":\"Coastal League\","
				+ "\"name_1\":\"Capital Stars\",\"name_2\":\"Mountain Rangers\",\"team_1\":8,\"team_2\":5,\"live\":1,\"match_realtime\":\"5\"" + odds + "}]}");
		// Opening notification 0 shows the pushed state, and the report list already has 7
		// entries.
		assertShows(device.openNotification(0).show(), "screen: PredictedTabHolder > LiveDetailActivity", "[lbl_match_info_time] 5'",
				"[lbl_match_info_goals] 1 - 0", "[listview_live_detail] list of 7");
		// Refresh fetches the server's state of match 128, which replaces the pushed minute and
		// score: 62' and 2-2.
		assertShows(device.tap("btn_topbar_refresh").show(), "[lbl_match_info_time] 62'", "[lbl_match_info_goals] 2 - 2",
				"[listview_live_detail] list of 7", "4: 26' | 2-2 | Goal for Mountain Rangers");
	}

	@Test
	public void oddsAndDatesAreWrittenShort() {
		// Match 103 has a 1 1/2:0 handicap and a total of 2; match 102 has 1/4:0 and 2 1/4.
		Device device = open(ScheduleTest.signIn(), 103);
		// The "\n" after "2" makes the check match the whole value, so "2 1/4" would not pass.
		assertShows(device.show(), "[txt_asia_middle] 1 1/2:0", "[txt_taixiu_middle] 2\n");
		open(device.tap("btn_topbar_menu"), 102);
		assertShows(device.show(), "[txt_asia_middle] 1/4:0", "[txt_taixiu_middle] 2 1/4\n");
		DataStore store = DataStore.getInstance();
		// formatDate rewrites "yyyy-MM-dd HH:mm:ss" as "HH:mm:ss day dd/MM/yyyy" and returns a
		// string already in day form unchanged.
		assertEquals("19:30:00 day 20/05/2014", store.formatDate("2014-05-20 19:30:00"));
		assertEquals("20/05/2014", store.formatDate("20/05/2014"));
	}
}
