/*
 * Tests the top tab: the richest and level rankings, each with the signed-in user's own rank and
 * value below the list. It also tests the others page, a web view opened with the session id,
 * whose links act as app commands. The shows helper is shared with other tests.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 18: the top tab's richest and level rankings with my own row, and the "others" web page with its commands. */
public class TopTest extends OnDevice {

	static Device topTab() {
		return LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn").tab(3);
	}

	/**
	 * Fails on the first missing part and prints it with the whole screen text, so the mismatch
	 * can be seen.
	 */
	static void shows(Device device, String... parts) {
		String shown = device.show();
		for (String part : parts) {
			assertTrue(part + " in\n" + shown, shown.contains(part));
		}
	}

	@Test
	public void richestAndLevelRankingsShowMyRow() {
		Device device = topTab();
		shows(device, "TopTabHolder > TopFanWithMenuActivity", "0: 1. hoangbao | 8000 coins", "4: 5. user4 | 1000 coins",
				"[txt_number] 2", "[topfan_user_name] minhanh", "[txt_sub] Coins: 5000 xu");
		device.tap("btn_topbar_highscore_level");
		// The level ranking shows a level on each row, and the own row shows a level in place of
		// coins.
		shows(device, "TopTabHolder > TopFanWithMenuActivity", "0: 1. hoangbao | Level 12", "2: 3. tuanfan | Level 5", "[txt_sub] Level 7");
		device.tap("btn_topbar_highscore_others");
		shows(device, "TopTabHolder > TopWithMenuActivity", "/web/highscore?session_id=");
		device.tap("btn_topbar_highscore_richest");
		shows(device, "TopTabHolder > TopFanWithMenuActivity", "0: 1. hoangbao | 8000 coins");
	}

	@Test
	public void othersPageCommandsOpenTheirScreens() {
		// link follows a link by its text inside the web page. Each command opens a dialog, an
		// intent to another app or a screen of the app.
		Device device = topTab().tap("btn_topbar_highscore_others").link("Prizes");
		shows(device, "[alertTitle] Prizes", "[message] Weekly: 1000 coins");
		device.back().link("Vote by SMS");
		shows(device, "intent to another app: smsto:", "action=android.intent.action.SENDTO");
		device.link("tuanfan");
		shows(device, "screen: UserDetailActivity", "[tv_member_name] tuanfan", "[tv_member_point] 3000 coins");
		device.back().link("Messages");
		shows(device, "screen: PMBoxActivity", "0: tuanfan (1) |");
		device.back().link("Friends");
		shows(device, "screen: TopFanActivity", "[tv_topbar_title] Friends");
		device.back().link("Invite friends");
		shows(device, "screen: InviteFriendActivity");
		device.back().link("Top up");
		shows(device, "screen: SMSRechargeActivity", "0: 10.000d for 1,000 coins");
	}
}
