package vn.beldano.fungoal;

import static vn.beldano.fungoal.HouseBetTest.assertShows;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 13: a profile's invite picks a match with a game (paging), then the bet goes to that player. */
public class PickMatchTest extends OnDevice {

	@Test
	public void aProfileInvitePicksAMatchAndBetsAgainstThatPlayer() {
		Device device = LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn").tab(3)
				.row("listview_topfan", 2).tap("btn_member_invite");
		assertShows(device, "screen: PickMatchActivity", "list of 20", "    0: Premier Cup | ", "| 14:00 | River City | Golden Eagles |");
		// 26 upcoming matches with a game: pulling up at the end adds the last 6, then nothing more
		BetManagerTest.scrollToEnd(device, "listview_pick_match");
		assertShows(device, "list of 26");
		BetManagerTest.scrollToEnd(device, "listview_pick_match");
		assertShows(device, "list of 26");
		device.row(null, 0).tap("imb_taixiu_left");
		assertShows(device, "screen: BettingActivity", "[editText_message]");
		device.type("editText_betting", "70").tap("btn_betting_submit");
		assertShows(device, "screen: UpcomingDetailActivity", "River City - Golden Eagles", "toast: Invitation sent");
		device.back().back().back().tap("btn_topbar_menu").row("list", 1).tab(3);
		assertShows(device, "0: Premier Cup | Over/under | River City |", "0.95 | 70 coins | tuanfan | Waiting");
	}
}
