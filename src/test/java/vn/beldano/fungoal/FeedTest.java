/*
 * Opens the activity feed as user 1 from the broadcast bar. The first test pages through it and
 * clears it, and checks that the server forgot the items. The second test loads every page and
 * taps one item of each type, checking which screen opens and going back after each.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 22: the activity feed from the broadcast bar: list, more pages, clear; each item type opens its screen. */
public class FeedTest extends OnDevice {

	/**
	 * Shared by both tests: logs in, dismisses the confirm dialog, then taps the broadcast bar.
	 */
	static Device openFeed() {
		return LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn").tap("layout_broadcast");
	}

	@Test
	public void feedListsMorePagesAndClears() {
		Device device = openFeed();
		String shown = device.show();
		assertTrue(shown, shown.startsWith("screen: FeedActivity") && shown.contains("list of 10")
				&& shown.contains("0: Forum | ") && shown.contains("New comment on: Best line-up for Sunday"));
		// The first page holds 10 items; two upward swipes on listview_pm_box load the rest, so
		// the list grows to 12.
		device.swipe("listview_pm_box", true).swipe("listview_pm_box", true);
		shown = device.show();
		assertTrue(shown, shown.contains("list of 12") && shown.contains("11: News | ") && shown.contains("Golden Eagles sign a new striker"));
		// Here btn_topbar_refresh clears the feed rather than reloading it, so the list drops to
		// 0.
		device.tap("btn_topbar_refresh");
		assertTrue(device.show().contains("list of 0"));
		// The server forgot them too: the feed opened again is empty and says so
		shown = device.back().tap("layout_broadcast").show();
		assertTrue(shown, shown.startsWith("screen: FeedActivity") && shown.contains("list of 0") && shown.contains("No notifications"));
	}

	@Test
	public void eachItemTypeOpensItsScreen() {
		// Both extra pages are loaded first, so rows up to 11 exist; row 10 is used below.
		Device device = openFeed().swipe("listview_pm_box", true).swipe("listview_pm_box", true);
		// Each row gives the list position to tap, the screen path the dump must start with, and a
		// text that screen must show. Type 4 appears twice because an upcoming match and a
		// finished match open different screens.
		String[][] rows = {
				{"4", "screen: PMDetailActivity", "We will see, I sent you a bet"}, // 1 message thread
				{"2", "screen: NewsDetailActivity", "Red Lions edge Blue Harbour in a late thriller"}, // 2 news
				{"5", "screen: UserDetailActivity", "[tv_member_name] lanchi"}, // 3 user
				{"1", "screen: PredictedTabHolder > UpcomingDetailActivity", "Red Lions - Blue Harbour"}, // 4 upcoming match
				{"10", "screen: LiveDetailActivity", "[lbl_match_info_time] 2 - 1"}, // 4 finished match
				{"0", "screen: ForumDetailActivity", "Best line-up for Sunday"}, // 5 topic
				{"3", "screen: BettedHolder > BettedActivity", "tuanfan | 150 coins"}}; // 6 bets waiting for me
		for (String[] row : rows) {
			String shown = device.row(null, Integer.parseInt(row[0])).show();
			assertTrue(row[0] + "\n" + shown, shown.startsWith(row[1]) && shown.contains(row[2]));
			// Going back must land on FeedActivity again, so the next position points into the
			// same loaded list.
			device.back();
			assertTrue(device.show().startsWith("screen: FeedActivity"));
		}
	}
}
