/*
 * Tests the matches tab: the schedule of upcoming matches, the results of live and finished ones,
 * and the league list with its followed-league settings. Lists grow by swiping to the end. The
 * scroll helper repeats that and reads back the Match objects, and ids and range turn them into
 * sorted id sets for comparison. The row and icon helpers build a single match row to inspect its
 * league header and bet icons. The last test checks that the first schedule page of the day is
 * stored in DataStore as the match cache.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import host.Device;
import host.OnDevice;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.object.Match;

/** Jobs 6, 7, 8: the schedule, the results and the leagues of the matches tab; paging and the match cache. */
public class ScheduleTest extends OnDevice {

	static Device signIn() {
		return LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn");
	}

	/** Swipes the list towards its end until it holds at least n rows or its paging has ended. */
	static List<Match> scroll(Device device, String listId, int n) {
		ListView list = (ListView) device.find(listId);
		// The footer is the paging row, so its absence means paging has ended, and getCount counts
		// it, hence the minus one. With 20 matches and a footer, 21 - 1 = 20 < 40 asks for one
		// more swipe. The bound of 200 stops a list that never reaches n.
		for (int i = 0; i < 200 && list.getFooterViewsCount() > 0 && list.getAdapter().getCount() - 1 < n; i++) {
			device.swipe(listId, true);
		}
		List<Match> rows = new ArrayList<>();
		// Collects only the match rows, leaving out any footer still present.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			rows.add((Match) list.getItemAtPosition(i));
		}
		return rows;
	}

	/**
	 * A sorted set drops order and duplicates, so two lists compare equal when they hold the same
	 * ids.
	 */
	static TreeSet<Integer> ids(List<Match> rows) {
		TreeSet<Integer> ids = new TreeSet<>();
		rows.forEach(m -> ids.add(m.getId()));
		return ids;
	}

	/**
	 * Both ends are included, so range(101, 126) holds 26 ids.
	 */
	static TreeSet<Integer> range(int from, int to) {
		TreeSet<Integer> ids = new TreeSet<>();
		for (int i = from; i <= to; i++) {
			ids.add(i);
		}
		return ids;
	}

	static View row(Device device, String listId, int matchId) {
		ListView list = (ListView) device.find(listId);
		// Asks the adapter for a new view of the first position holding that match, so the row is
		// read as the adapter builds it, whether or not it is on screen. A missing match fails the
		// test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Match && ((Match) list.getItemAtPosition(i)).getId() == matchId) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no row of match " + matchId);
	}

	static int icon(View row, int id) {
		ImageView v = row.findViewById(id);
		// Returns the resource id the visible image was created from, or 0 when the image is
		// hidden. Android resource ids are never 0, so 0 means only hidden.
		return v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
	}

	@Test
	public void scheduleGroupsLeaguesMarksHotAndBetPagesAndOpensTheFeed() {
		Device device = signIn();
		List<Match> rows = scroll(device, "listview_live", 0);
		assertEquals(20, rows.size());
		// each league's rows stand together, its name on the first row and again after a hot row only
		List<Integer> seen = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			Match m = rows.get(i), prev = i > 0 ? rows.get(i - 1) : null;
			boolean sameRun = prev != null && prev.getLeague_id() == m.getLeague_id();
			// A league already seen may come back only on the very next row; reappearing later
			// means its rows were split.
			assertTrue("league " + m.getLeague_id() + " split at row " + i, sameRun || !seen.contains(m.getLeague_id()));
			seen.add(m.getLeague_id());
			boolean named = row(device, "listview_live", m.getId()).findViewById(R.id.txt_league_name).getVisibility() == View.VISIBLE;
			// The league name shows when a new league run starts, and also when this row or the
			// row before it is hot.
			assertEquals("league name on row " + i, !sameRun || prev.getIsHot() == 1 || m.getIsHot() == 1, named);
		}
		// 101 is hot and I bet on it, 102 I bet on, 105 has a game only
		View hot = row(device, "listview_live", 101), bet = row(device, "listview_live", 102), plain = row(device, "listview_live", 105);
		assertEquals(R.drawable.ic_match_04, icon(hot, R.id.img_listview_row_live_bet_icon));
		assertEquals(R.drawable.ic_match_01, icon(bet, R.id.img_listview_row_live_bet_icon));
		assertEquals(R.drawable.ic_match_01, icon(plain, R.id.img_listview_row_live_bet_icon));
		assertTrue(icon(hot, R.id.img_listview_row_live_bet_icon_check) != 0 && icon(bet, R.id.img_listview_row_live_bet_icon_check) != 0);
		assertEquals(0, icon(plain, R.id.img_listview_row_live_bet_icon_check));

		// the second page continues the first: the 40 earliest matches, each once
		rows = scroll(device, "listview_live", 40);
		// The 26 ids of the first block plus the 14 of the second make the 40 expected.
		TreeSet<Integer> first40 = range(101, 126);
		first40.addAll(range(201, 214));
		assertEquals(40, rows.size());
		assertEquals(first40, ids(rows));

		// Refresh goes back to the first page of 20.
		device.tap("btn_topbar_refresh");
		assertEquals(20, scroll(device, "listview_live", 0).size());

		String shown = device.show();
		assertTrue(shown, shown.contains("Blue Harbour 1-0 Red Lions (35')"));
		device.tap("txt_broadcast");
		assertTrue(device.show().startsWith("screen: FeedActivity"));
	}

	@Test
	public void resultsListLiveAndFinishedMatchesPagesAndOpensAReport() {
		Device device = signIn().tap("btn_topbar_schedule_result");
		String shown = device.show();
		assertTrue(shown, shown.startsWith("screen: RootHolder > UpcomingTabHolder > LiveActivity")
				&& shown.contains("LIVE | 62' | 2 - 2 | Capital Stars | Mountain Rangers"));
		// The results list opens with 10 rows. Scrolling to 20 gives 15 plus 5 ids from the two
		// ranges.
		assertEquals(10, scroll(device, "listview_live", 0).size());
		List<Match> rows = scroll(device, "listview_live", 20);
		TreeSet<Integer> newest = range(127, 141);
		newest.addAll(range(301, 305));
		assertEquals(newest, ids(rows));

		// Taps the row of match 130 at its position in the list that scroll read back.
		device.row("listview_live", rows.indexOf(rows.stream().filter(m -> m.getId() == 130).findFirst().get()));
		shown = device.show();
		assertTrue(shown, shown.startsWith("screen: PredictedTabHolder > LiveDetailActivity")
				&& shown.contains("[lbl_match_info_time] 2 - 1") && shown.contains("[listview_live_detail] list of 6"));
	}

	@Test
	public void leaguesOpenOneLeagueScheduleAndSettingsSaveTheFollowedLeagues() {
		Device device = signIn().tap("btn_topbar_schedule_league");
		assertTrue(device.show().contains("[listview_league] list of 3"));
		device.row("listview_league", 1);
		String shown = device.show();
		assertTrue(shown, shown.startsWith("screen: UpcomingActivity\n") && shown.contains("[tv_topbar_title] Coastal League"));
		List<Match> rows = scroll(device, "listview_live", 100);
		assertEquals(29, rows.size());
		assertTrue(rows.stream().allMatch(m -> m.getLeague_id() == 2));
		// In a single league's schedule the league name stays hidden, even on the first row.
		assertEquals(View.GONE, row(device, "listview_live", rows.get(0).getId()).findViewById(R.id.txt_league_name).getVisibility());
		device.tap("btn_topbar_menu");

		// Share opens the settings and refresh saves them; saving with no league ticked is
		// refused.
		device.tap("btn_topbar_share").tap("btn_topbar_refresh");
		assertTrue(device.show().contains("toast: Please choose at least one league"));
		// Ticks leagues 0 and 2 and saves, leaving the middle league unfollowed.
		device.row("listview_league", 0).row("listview_league", 2).tap("btn_topbar_refresh");
		shown = device.show();
		assertTrue(shown, shown.startsWith("screen: RootHolder > UpcomingTabHolder > LeagueActivity") && shown.contains("toast: League settings saved"));

		// the server keeps the choice: ticked again on the next visit, and the schedule holds those leagues only
		device.tap("btn_topbar_share");
		ListView list = (ListView) device.find("listview_league");
		for (int i = 0; i < 3; i++) {
			CheckBox box = list.getAdapter().getView(i, null, list).findViewById(R.id.cbx_league);
			// Only row 1 may be unticked.
			assertEquals("league row " + i, i != 1, box.isChecked());
		}
		device.tap("btn_topbar_menu").tap("btn_topbar_schedule_schedule");
		assertTrue(scroll(device, "listview_live", 0).stream().allMatch(m -> m.getLeague_id() != 2));
	}

	@Test
	public void pagingStopsAtEightyRows() {
		Device device = signIn();
		// scroll stops at 80 rows because the footer is gone; two more swipes leave the count at
		// 80, with no footer added back.
		assertEquals(80, scroll(device, "listview_live", 100).size());
		device.swipe("listview_live", true).swipe("listview_live", true);
		assertEquals(80, ((ListView) device.find("listview_live")).getAdapter().getCount());

		device.tap("btn_topbar_schedule_result");
		assertEquals(80, scroll(device, "listview_live", 100).size());
		device.swipe("listview_live", true).swipe("listview_live", true);
		assertEquals(80, ((ListView) device.find("listview_live")).getAdapter().getCount());
	}

	@Test
	public void theFirstScheduleOfTheDayIsKeptAsTheMatchCache() {
		Device device = signIn();
		DataStore store = DataStore.getInstance();
		TreeSet<Integer> firstPage = ids(scroll(device, "listview_live", 0));
		// The LastMode config of online shows that the schedule came from the server.
		assertEquals("online", store.getConfig("LastMode"));
		assertEquals(firstPage, ids(store.getListMatches()));
		assertEquals("Red Lions", store.getListMatches().stream().filter(m -> m.getId() == 101).findFirst().get().getName1());

		// the schedule changes on the server, the cache stays as it was that day
		device.tap("btn_topbar_schedule_league").tap("btn_topbar_share").row("listview_league", 1).tap("btn_topbar_refresh")
				.tap("btn_topbar_schedule_schedule");
		assertTrue(scroll(device, "listview_live", 0).stream().allMatch(m -> m.getLeague_id() == 2));
		// After the schedule narrows to league 2, the cache still holds the ids of the first page.
		assertEquals(firstPage, ids(store.getListMatches()));
	}
}
