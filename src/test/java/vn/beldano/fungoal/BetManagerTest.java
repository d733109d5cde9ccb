package vn.beldano.fungoal;

import static org.junit.Assert.assertFalse;
import static vn.beldano.fungoal.HouseBetTest.assertShows;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 12: the bet manager's four tabs with paging; accept a waiting bet, cancel a sent one. */
public class BetManagerTest extends OnDevice {

	static Device betManager(String phone, String password) {
		return LoginTest.login(phone, password).tap("confirm_dialog_cancel_btn").tap("btn_topbar_menu").row("list", 1);
	}

	/** The user scrolls the list to its end and drags it on for more. */
	static void scrollToEnd(Device device, String listId) {
		View view = device.find(listId);
		ListView list = view instanceof ListView ? (ListView) view : (ListView) view.findViewById(android.R.id.list);
		list.setSelection(list.getCount() - 1);
		device.settle();
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() * 0.8f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * y / 12, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y / 6, 0));
		device.settle();
	}

	@Test
	public void acceptAWaitingBetAndCancelASentOne() {
		Device device = betManager("0900000001", "123456").tab(2);
		assertShows(device, "[listview_betted] list of 1", "Mountain Rangers | 0.85 | 2 | 0.84 | Waiting | tuanfan | 150 coins");
		device.row("listview_betted", 0);
		assertShows(device, "screen: PredictedConfirmActivity", "[txt_team_name_selcted] Under", "[txt_message_q] Dare you?", "[txt_coins] 150");
		device.tap("btn_pre_confirm");
		assertShows(device, "screen: BettedHolder > BettedActivity", "toast: Done", "You have no bets here yet");
		device.tab(1);
		assertShows(device, "list of 3", "0: Champions Trophy | Over/under | Red Lions |", "0.84 | 150 coins | tuanfan | 150 coins");
		device.tab(3).row("listview_betted", 0);
		String confirm = device.show();
		assertFalse(confirm, confirm.contains("btn_pre_confirm"));
		device.tap("btn_pre_cancel");
		assertShows(device, "toast: Done", "You have no bets here yet");
		// 150 staked on the accepted bet, 100 back from the cancelled one
		device.back().tab(3);
		assertShows(device, "Coins: 4950 xu");
	}

	@Test
	public void aSettledBetShowsTheCreatorsWinToTheUserWhoAccepted() {
		// lanchi accepted minhanh's bet and lost: minhanh's 230 won coins show beside his stake
		Device device = betManager("0900000003", "123456").tab(1);
		assertShows(device, "0: Premier Cup | Asian handicap | Red Lions |", "| minhanh | 250 coins | 230 coins | 250 coins | 250 coins |");
	}

	@Test
	public void pagingStopsAtTheTotalOrAt80Rows() {
		Device device = betManager("0900000005", "654321");
		assertShows(device, "list of 11", "10: Loading...");
		for (int page = 2; page <= 9; page++) {
			scrollToEnd(device, "listview_betted");
		}
		// 85 bets against the house: the list stops at 80, without the loading row
		assertShows(device, "list of 80");
		device.tab(1);
		assertShows(device, "list of 11", "10: Loading...");
		scrollToEnd(device, "listview_betted");
		scrollToEnd(device, "listview_betted");
		assertShows(device, "list of 12");
	}
}
