/*
 * Drives the app through its entry paths against a local server whose config and user records the
 * tests change between steps. The first test restarts the device after each config change and
 * checks three outcomes: a maintenance screen, a blocking upgrade button, and an optional upgrade
 * dialog after login. The second test checks that a first login offers a rename and that the new
 * name reaches the server record. The third opens the register and forgot-password web pages, then
 * logs in an unsubscribed user who lands on the subscribe screen.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Device;
import host.OnDevice;
import host.StandInServer;

/** Jobs 1, 3 and 4: the start-up config, the first login's welcome, the register and subscribe pages. */
public class EntryTest extends OnDevice {

	@Test
	public void startUpFollowsTheServersConfig() throws Exception {
		// No carrier identifies the phone, so a normal start ends at the password form
		Device device = Device.start();
		String shown = device.show();
		assertTrue(shown, shown.contains("Log in with your phone number and password."));
		// Config values are read only on the next restart, so every put is followed by
		// device.restart() before the screen is checked.
		StandInServer.running().config().put("offline", "1");
		shown = device.restart().show();
		assertTrue(shown, shown.contains("The server is under maintenance.") && !shown.contains("btn_register"));
		// The config map keeps earlier entries, so "offline" must be put back to "0" explicitly,
		// or the maintenance screen would hide the upgrade button.
		StandInServer.running().config().put("offline", "0").put("update", "2");
		shown = device.restart().tap("btn_register_retry").show();
		assertTrue(shown, shown.contains("[btn_register_retry] Upgrade")
				&& shown.contains("intent to another app: http://") && shown.contains("/web/update"));
		// With "update" at "1" the upgrade does not block login: the dialog only appears over the
		// screen that follows login.
		StandInServer.running().config().put("update", "1");
		shown = device.restart().type("txt_register_phone", "0900000001")
				.type("txt_register_password", "123456").tap("btn_register_login").show();
		assertTrue(shown, shown.contains("[confirm_dialog_content] A new version is available.") && shown.contains("[confirm_dialog_ok_btn] Upgrade"));
		// Cancel goes on to the matches, where a named user is only welcomed
		shown = device.tap("confirm_dialog_cancel_btn").show();
		assertTrue(shown, shown.startsWith("screen: RootHolder > UpcomingTabHolder > UpcomingActivity")
				&& shown.contains("Welcome, 0900000001!") && !shown.contains("confirm_dialog_ok_btn"));
	}

	@Test
	public void firstLoginWithTheDefaultNameOffersToChangeIt() {
		// This user is the one whose login asks about the name; the rename is saved with
		// btn_topbar_refresh and then read back from the server's record of user 4.
		Device device = LoginTest.login("0900000004", "123456");
		String shown = device.show();
		assertTrue(shown, shown.contains("Would you like to change your name?"));
		shown = device.tap("Change name").type("edt_account_name", "Quang Huy").tap("btn_topbar_refresh").show();
		assertTrue(shown, shown.startsWith("screen: RootHolder") && shown.contains("toast: Done"));
		assertEquals("Quang Huy", StandInServer.running().user(4).optString("name"));
		// Tab 3 lists the new name, showing the app uses the saved name and not only the server.
		shown = device.tab(3).show();
		assertTrue(shown, shown.contains("[topfan_user_name] Quang Huy"));
	}

	@Test
	public void registerAndForgotOpenTheirPagesAndTheUnsubscribedSubscribe() throws Exception {
		// Cancels the dialog shown at start, as LoginTest.login does, before the register form can
		// be used.
		Device device = Device.start().tap("confirm_dialog_cancel_btn");
		String shown = device.tap("btn_register").show();
		assertTrue(shown, shown.contains("[tv_topbar_title] Register") && shown.contains("/web/register"));
		shown = device.back().tap("btn_register_iforgot").show();
		assertTrue(shown, shown.contains("[tv_topbar_title] Forgot password") && shown.contains("/web/forgot"));
		// State 0 on user 1 makes the next login go to SubscribeActivity instead of the match
		// list.
		StandInServer.running().user(1).put("state", 0);
		shown = device.back().type("txt_register_phone", "0900000001").type("txt_register_password", "123456")
				.tap("btn_register_login").show();
		assertTrue(shown, shown.startsWith("screen: SubscribeActivity"));
		// billing answers unpaid: the subscription stays off
		shown = device.tap("Subscribe: package 1").show();
		// The state is still 0 after the tap, so a refused payment must not switch the
		// subscription on.
		assertEquals(0, StandInServer.running().user(1).optInt("state"));
		assertTrue(shown, shown.startsWith("screen: SubscribeActivity") && shown.contains("toast: Payments are not available on this server"));
	}
}
