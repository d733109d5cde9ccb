/*
 * Opens the mini games tab as user 1 and checks that an ordinary game opens its web page in
 * GameMiniDetailActivity, while the 1 vs 1 game opens the match picker.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 17: the mini games list opens a game's page, or the match picker for the 1-vs-1 game. */
public class GamesTest extends OnDevice {

	@Test
	public void gameOpensItsPageAndOneVersusOnePicksAMatch() {
		Device device = LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn").tab(2);
		String shown = device.show();
		assertTrue(shown, shown.contains("0: 1 vs 1") && shown.contains("2: Score quiz"));
		shown = device.row("listview_game", 2).show();
		assertTrue(shown, shown.startsWith("screen: GameMiniDetailActivity") && shown.contains("[tv_topbar_title] Score quiz")
				&& shown.matches("(?s).*web: http://127\\.0\\.0\\.1:\\d+/web/game-quiz\\?session_id=\\w+&apikey=&w=\\d+&h=\\d+.*"));
		shown = device.back().row("listview_game", 0).show();
		assertTrue(shown, shown.startsWith("screen: PickMatchActivity") && shown.contains("Red Lions | Blue Harbour"));
	}
}
