package vn.beldano.fungoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 10: bet against the house from a match's odds row; the stake checks and the server's refusal. */
public class HouseBetTest extends OnDevice {

	/** Logged in as this user, on the match screen of Red Lions - Blue Harbour (row 1 of the schedule). */
	static Device onMatch(String phone, String password) {
		return LoginTest.login(phone, password).tap("confirm_dialog_cancel_btn").row("listview_live", 1);
	}

	static void assertShows(Device device, String... texts) {
		String shown = device.show();
		for (String text : texts) {
			assertTrue(text + " in\n" + shown, shown.contains(text));
		}
	}

	@Test
	public void aBetOnUnderTakesTheStakeAndShowsInTheBetManager() {
		Device device = onMatch("0900000001", "123456");
		device.tap("imb_taixiu_right").tap("btn_input_betting").row(null, 2).tap("btn_betting_submit");
		assertShows(device, "screen: PredictedTabHolder > UpcomingDetailActivity", "toast: Bet placed");
		device.back().tab(3);
		assertShows(device, "Coins: 4700 xu");
		device.tap("btn_topbar_menu").row("list", 1);
		assertShows(device, "screen: BettedHolder > BettedActivity", "list of 3", "0: Premier Cup | Over/under | Red Lions |");
		// Under is the right side: the stake stands on the right
		ListView list = (ListView) device.find("listview_betted");
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.vw_betted_user_right).getVisibility());
		assertEquals("300 coins", ((TextView) row.findViewById(R.id.tv_betted_coins_right)).getText().toString());
	}

	@Test
	public void stakeChecksThenTheServerRefusesWhatTheBalanceNoLongerHolds() {
		// touching the form with no field focused only hides the keyboard
		Device device = onMatch("0900000001", "123456").tap("imb_asia_left").swipe("lrl_touch", true);
		for (String stake : new String[] {"abc", "10"}) {
			device.type("editText_betting", stake).tap("btn_betting_submit");
			assertShows(device, "screen: BettingActivity", "toast: Invalid stake: at least 50 coins");
		}
		device.type("editText_betting", "5001").tap("btn_betting_submit");
		assertShows(device, "You do not have enough coins. Top up now?");
		device.tap("confirm_dialog_ok_btn");
		assertShows(device, "screen: SMSRechargeActivity");
		// the app still counts the 5000 coins it was told at login; the server refuses the second bet
		device.back().type("editText_betting", "5000").tap("btn_betting_submit");
		assertShows(device, "toast: Bet placed");
		device.tap("imb_asia_left").type("editText_betting", "5000").tap("btn_betting_submit");
		assertShows(device, "screen: NotificationAlertActivity", "You do not have enough coins for this bet");
		device.tap("btn_close");
		assertShows(device, "screen: BettingActivity");
	}
}
