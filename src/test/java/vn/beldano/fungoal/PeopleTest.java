/*
 * Tests the people screens reached from the top tab: the members-online list, the friends list
 * with its name search, and the friend button in each row, which adds or removes a friend on the
 * server. The tests use the shows helper, which fails with the whole screen text when a part is
 * missing.
 */
package vn.beldano.fungoal;

import static vn.beldano.fungoal.TopTest.shows;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 19: members online, the friends list and its search, and the add / remove friend button of a row. */
public class PeopleTest extends OnDevice {

	@Test
	public void membersOnlineAndFriendsSearch() {
		Device device = TopTest.topTab().tap("btn_topbar_menu").row("list", 2);
		// Only I am signed in, and my own row has no friend button
		shows(device, "screen: TopFanActivity", "[tv_topbar_title] Members online", "[list] list of 1", "0: minhanh | \n");
		device.back().tap("btn_topbar_highscore_others").link("Friends");
		shows(device, "[tv_topbar_title] Friends", "0: tuanfan | Remove friend |", "1: lanchi | Remove friend |");
		// Search keeps the rows whose name holds the typed text. No match shows an empty list with
		// a message, and an empty query shows a toast.
		device.type("search_edt", "lan").tap("search_btn");
		shows(device, "[list] list of 1", "0: lanchi | Remove friend |");
		device.type("search_edt", "hoang").tap("search_btn");
		shows(device, "[list] list of 0", "[retry_message] Nobody found");
		device.type("search_edt", "").tap("search_btn");
		shows(device, "toast: Please enter a name to search");
	}

	@Test
	public void friendButtonTogglesOnTheServer() {
		// With a third argument, row taps the named button inside that row. The first tap removes
		// the friend, so the button turns to Add friend.
		Device device = TopTest.topTab().tap("btn_topbar_highscore_others").link("Friends").row("list", 0, "topfan_arrow");
		shows(device, "0: tuanfan | Add friend |", "1: lanchi | Remove friend |");
		device.row("list", 0, "topfan_arrow");
		shows(device, "0: tuanfan | Remove friend |");
		// Removed again, then the list pulled down reloads from the server without him
		device.row("list", 0, "topfan_arrow").swipe("listview_topfan", false);
		String shown = device.show();
		assertFalse(shown, shown.contains("tuanfan"));
		shows(device, "0: lanchi | Remove friend |");
	}
}
