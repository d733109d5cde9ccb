/*
 * Reaches the 1 vs 1 game's Red Lions - Blue Harbour match and taps one side of an odds row, which
 * opens the rival screens. One test invites two friends at once, one challenges a contact who is a
 * member, and one bets against a random member for a user with no friends. Each then opens the bet
 * manager's sent bets to check the stored bets.
 */
package vn.beldano.fungoal;

import static vn.beldano.fungoal.HouseBetTest.assertShows;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 11: bet against friends, contacts who are members or a random member, from the 1 vs 1 game. */
public class FriendBetTest extends OnDevice {

	/** The 1 vs 1 game, Red Lions - Blue Harbour, then a side of a row of odds: the rival screens open. */
	static Device pickSide(String phone, String password, String side) {
		// Tab 2 is the games list, where row 0 is "1 vs 1" (see GamesTest); row 1 of the match
		// picker is the match in question.
		return LoginTest.login(phone, password).tap("confirm_dialog_cancel_btn").tab(2).row("listview_game", 0).row(null, 1).tap(side);
	}

	/** From the match screen to the sent bets in the bet manager. */
	static Device sentBets(Device device) {
		// Two backs leave the match screens, then tab 0's menu row 1 opens the bet manager, whose
		// tab 3 lists the sent bets.
		return device.back().back().tab(0).tap("btn_topbar_menu").row("list", 1).tab(3);
	}

	@Test
	public void friendsGetTheInvitationWithTheTappedSideAndType() {
		// Tapping invite with no rival selected only produces the toast checked below.
		Device device = pickSide("0900000001", "123456", "imb_taixiu_right").tap("btn_request_play");
		assertShows(device, "screen: FriendsTabHolder > BettingFriendsActivity", "0: tuanfan", "1: lanchi", "toast: Please choose a rival");
		// Selecting rows 0 and 1 makes the invite button count 2.
		device.row(null, 0).row(null, 1);
		assertShows(device, "Invite to play (2)");
		device.tap("btn_request_play").type("editText_betting", "100").type("editText_message", "hi").tap("btn_betting_submit");
		assertShows(device, "screen: UpcomingDetailActivity", "toast: Invitation sent");
		sentBets(device);
		// Each invited friend gets a separate bet with the same 100-coin stake and 0.97 odds.
		assertShows(device, "list of 3", "Over/under | Red Lions |", "0.97 | lanchi | Waiting | 100 coins", "0.97 | tuanfan | Waiting | 100 coins");
		// I took under, so the rival holds over
		device.row("listview_betted", 1);
		assertShows(device, "screen: PredictedConfirmActivity", "[txt_odds_index] tuanfan chosen", "[txt_team_name_selcted] Over",
				"[txt_message_q] hi", "[txt_bettype] Bet type: over/under", "[txt_coins] 100");
	}

	@Test
	public void contactsWhoAreMembersCanBeChallenged() {
		// Tab 1 of the rival screens is the contacts list.
		Device device = pickSide("0900000001", "123456", "imb_asia_left").tab(1).tap("btn_request_play");
		assertShows(device, "screen: FriendsTabHolder > BettingFacebookActivity", "1: An", "2: Binh", "3: Chi", "toast: Please choose a rival");
		// Chi is no member: the tap offers an SMS invitation instead
		device.row("betting_listview", 3);
		assertShows(device, "intent to another app: smsto:0987654321");
		// An, in row 1, is a member, so tapping the row selects them as rival instead of sending
		// an SMS.
		device.row("betting_listview", 1).tap("btn_request_play");
		assertShows(device, "screen: PredictedFriendsActivity", "[txt_team2_name] Blue Harbour");
		// layout_team2_win takes Blue Harbour's side.
		device.tap("layout_team2_win").type("editText_betting", "80").tap("btn_betting_submit");
		assertShows(device, "toast: Invitation sent");
		sentBets(device.back());
		assertShows(device, "list of 2", "0: Premier Cup | Asian handicap | Red Lions |", "0.88 | tuanfan | Waiting | 80 coins");
	}

	@Test
	public void withNoFriendsARandomMemberIsTheRival() {
		// User 4 has no friends, so the rival screen shows the empty message and offers
		// betting_random.
		Device device = pickSide("0900000004", "123456", "imb_asia_left");
		assertShows(device, "No friends to play with yet.");
		device.tap("betting_random").tap("layout_team1_win").type("editText_betting", "60").tap("btn_betting_submit");
		assertShows(device, "toast: Invitation sent");
		sentBets(device.back());
		// The random rival's name varies, so only the parts around it are checked.
		assertShows(device, "list of 1", "0: Premier Cup | Asian handicap | Red Lions |", "0.88 | 60 coins |", "| Waiting |");
	}
}
