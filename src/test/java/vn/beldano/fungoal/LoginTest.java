/*
 * Logs in with phone and password, checks that the stored session survives a restart, and checks
 * the messages for an empty phone, an empty password and a wrong password. The login helper is
 * shared by most other test classes.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 2: log in with phone and password; the stored session logs in again on the next start. */
public class LoginTest extends OnDevice {

	/**
	 * Dismisses the start-up dialog, fills both fields and taps login, but checks nothing, so
	 * callers assert where it ended.
	 */
	static Device login(String phone, String password) {
		return Device.start().tap("confirm_dialog_cancel_btn").type("txt_register_phone", phone)
				.type("txt_register_password", password).tap("btn_register_login");
	}

	@Test
	public void passwordLoginOpensTheMatchesAndTheSessionStays() {
		Device device = login("0900000001", "123456");
		assertTrue(device.show(), device.show().startsWith("screen: RootHolder > UpcomingTabHolder > UpcomingActivity"));
		// The restart skips the form: the stored session opens the match list directly.
		String again = device.restart().show();
		assertTrue(again, again.startsWith("screen: RootHolder > UpcomingTabHolder > UpcomingActivity"));
	}

	@Test
	public void emptyOrWrongCredentialsSaySo() {
		// The phone is checked before the password, so an empty phone is reported even with a
		// valid password.
		Device device = login("", "123456");
		assertTrue(device.show().contains("toast: Please enter your phone number"));
		device.type("txt_register_phone", "0900000001").type("txt_register_password", "").tap("btn_register_login");
		assertTrue(device.show().contains("toast: Please enter your password"));
		device.type("txt_register_phone", "0900000001").type("txt_register_password", "000000").tap("btn_register_login");
		String shown = device.show();
		// A wrong password keeps the user on RegisterActivity.
		assertTrue(shown, shown.contains("toast: Wrong phone number or password") && shown.startsWith("screen: RegisterActivity"));
	}
}
