/*
 * Tests another user's profile screen, opened from the top-tab ranking: adding a friend, posting
 * on the wall, sending a private message, giving coins and starting an invitation. It also covers
 * the give-coins bounds and the wall's paging and delete. Results are checked back on the ranking
 * and the inbox after a refresh, so each action must have reached the server.
 */
package vn.beldano.fungoal;

import static vn.beldano.fungoal.TopTest.shows;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 20: a user's profile: info, wall, comment, add friend, PM, coins and invitation. */
public class ProfileTest extends OnDevice {

	/** The profile of the richest player, hoangbao, from the top tab. */
	static Device hoangbao() {
		// Row 0 of the ranking is the richest player.
		return TopTest.topTab().row("listview_topfan", 0);
	}

	@Test
	public void profileActions() {
		Device device = hoangbao();
		shows(device, "screen: UserDetailActivity", "[tv_member_name] hoangbao", "[tv_member_point] 8000 coins", "[txt_wincount_ex] Won: 21",
				"[btn_topbar_refresh] Add friend", "[tv_member_header_comment_count] 0 comments");
		// On this screen the refresh button adds a friend; once that is done the button is no
		// longer shown.
		device.tap("btn_topbar_refresh");
		shows(device, "toast: Friend added");
		assertFalse(device.show().contains("btn_topbar_refresh"));
		device.tap("btn_member_header_comment").type("edt_input", "Good game").tap("btn_ok");
		shows(device, "1: minhanh | ", " | Good game | Delete |", "toast: Your comment is posted");
		device.tap("btn_member_pm").type("send_pm_content", "Hello hoangbao").tap("btn_topbar_share");
		shows(device, "screen: UserDetailActivity", "toast: Sent");
		device.tap("btn_member_gift").type("edt_give_money", "300").tap("btn_give_submit");
		shows(device, "toast: You gave hoangbao 300 coins");
		device.back().tap("btn_member_invite");
		shows(device, "screen: PickMatchActivity");
		// The coins moved on the server, the PM is in his inbox thread with me
		device.back().back().tap("btn_topbar_refresh");
		// 300 coins moved: 8000 + 300 = 8300 for the receiver and 5000 - 300 = 4700 for the giver.
		shows(device, "0: 1. hoangbao | 8300 coins", "1: 2. minhanh | 4700 coins");
		device.tap("btn_topbar_highscore_others").link("Messages");
		shows(device, "0: hoangbao | ", " | Hello hoangbao |");
	}

	@Test
	public void giveCoinsLimitsComeFromTheConfig() {
		Device device = hoangbao().tap("btn_member_gift");
		// The bounds 100 and 5000 are read from the config. 99 and 5001 lie just outside them and
		// are refused with the same toast.
		shows(device, "[txt_available_coin] You can give from 100 to 5000 coins");
		device.tap("btn_give_submit");
		shows(device, "toast: Please enter the coins");
		device.type("edt_give_money", "99").tap("btn_give_submit");
		shows(device, "toast: You can send from 100 to 5000 coins");
		device.type("edt_give_money", "5001").tap("btn_give_submit");
		shows(device, "toast: You can send from 100 to 5000 coins");
		// More digits than an int holds: refused, not a crash
		device.type("edt_give_money", "99999999999").tap("btn_give_submit");
		shows(device, "toast: Could not give coins");
		device.back().back().tap("btn_topbar_refresh");
		// None of the refused gifts changed a balance: both stay at 8000 and 5000 coins.
		shows(device, "0: 1. hoangbao | 8000 coins", "[txt_sub] Coins: 5000 xu");
	}

	@Test
	public void wallPagesAndDeletes() {
		Device device = hoangbao();
		for (int i = 1; i <= 11; i++) {
			// Eleven wall posts make one more than a page of ten.
			device.tap("btn_member_header_comment").type("edt_input", "post" + i).tap("btn_ok");
		}
		device.back().row("listview_topfan", 0);
		// Page 1: the header, ten posts (newest first) and the load-more footer
		shows(device, "[tv_member_header_comment_count] 11 comments", "[listview_wall] list of 12", "1: minhanh | ", " | post11 |", "10: minhanh | ");
		device.swipe("listview_wall", true);
		// The second page adds only the oldest post, at row 11, so 12 rows become 13.
		shows(device, "[listview_wall] list of 13", "11: minhanh | ", " | post1 | Delete |");
		device.row("listview_wall", 11, "btn_wall_delete");
		shows(device, "[listview_wall] list of 12");
		device.back().row("listview_topfan", 0);
		shows(device, "[tv_member_header_comment_count] 10 comments");
		// The trailing " |" keeps "post11 |" from matching, so only the deleted post is looked
		// for.
		assertFalse(device.show().contains("post1 |"));
	}
}
