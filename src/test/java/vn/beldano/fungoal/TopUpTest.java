/*
 * Tests the ways into top-up. A money push opens a screen showing the received coins as digit
 * images, and its button leads to the SMS price list; a coin_asia push does the same. An update
 * push opens a web page outside the app, and the last row of the side menu opens the services web
 * view with the session id.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 26: top-up by SMS from the coin notification screens, the services page from the side menu. */
public class TopUpTest extends OnDevice {

	/** The coin amount NotificationMoneyActivity shows as digit images no1..no6. */
	static String digits(Device device) {
		StringBuilder out = new StringBuilder();
		for (int i = 1; i <= 6; i++) {
			// Looks up each slot id by its name, no1 to no6, in the app's package.
			View slot = device.screen().findViewById(device.app.getResources().getIdentifier("no" + i, "id", device.app.getPackageName()));
			// Hidden slots are skipped, so 305 fills three slots and reads "305".
			if (slot.isShown()) {
				// The digit is the name of the slot's background drawable resource with its first
				// two characters dropped.
				out.append(device.app.getResources().getResourceEntryName(shadowOf(slot.getBackground()).getCreatedFromResId()).substring(2));
			}
		}
		return out.toString();
	}

	@Test
	public void coinScreensLeadToTheSmsTopUpAndTheMenuToServices() {
		Device device = LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn")
				.push("notify_id", "1", "notify_type", "money", "notify_data", "{\"title\":\"Coins\",\"message\":\"You received coins\",\"data\":[{\"coins\":305}]}")
				.openNotification(0);
		String shown = device.show();
		assertTrue(shown, shown.startsWith("screen: NotificationMoneyActivity") && shown.contains("[tv_topbar_title] You received coins"));
		assertEquals("305", digits(device));
		shown = device.tap("btn_more_coins").show();
		assertTrue(shown, shown.startsWith("screen: SMSRechargeActivity") && shown.contains("list of 3") && shown.contains("1: 20.000d for 2,500 coins"));
		// Choosing row 1 starts an SMS intent carrying the number and body of that row.
		shown = device.row(null, 1).show();
		assertTrue(shown, shown.contains("intent to another app: smsto:8779#Intent;action=android.intent.action.SENDTO;S.sms_body=FG%20NAP%2020;end"));

		shown = device.back().push("notify_id", "2", "notify_type", "coin_asia", "notify_data", "{\"title\":\"Coins\",\"message\":\"Not enough coins\",\"data\":[{}]}")
				.openNotification(1).tap("btn_more_coins").show();
		assertTrue(shown, shown.startsWith("screen: SMSRechargeActivity") && shown.contains("list of 3"));
		shown = device.back().push("notify_id", "3", "notify_type", "update", "notify_data", "{\"title\":\"Update\",\"message\":\"A new version\",\"data\":[{}]}")
				.openNotification(2).tap("btn_update").show();
		// The update button sends an intent to another app for the server's /web/update page,
		// while the app stays on its root screen.
		assertTrue(shown, shown.startsWith("screen: RootHolder") && shown.contains("intent to another app: http://127.0.0.1:")
				&& shown.contains("/web/update\n"));

		// Row 4 of the side menu opens the services page, loaded with the current session id.
		shown = device.tap("btn_topbar_menu").row("list", 4).show();
		assertTrue(shown, shown.startsWith("screen: ServicesActivity") && shown.contains("[tv_topbar_title] Services")
				&& shown.matches("(?s).*\\[service_webview\\] web: http://127\\.0\\.0\\.1:\\d+/web/services\\?session_id=\\w+\n.*"));
	}
}
