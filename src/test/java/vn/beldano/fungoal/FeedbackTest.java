/*
 * Opens the feedback thread from row 3 of the side menu as user 1. The test checks the two
 * existing messages and the refusal of an empty message, then sends one. It reopens the screen to
 * confirm the server kept the new message.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 23: feedback from the side menu: the thread with the operator, send; empty text says so. */
public class FeedbackTest extends OnDevice {

	@Test
	public void feedbackListsAndSends() {
		Device device = LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn").tap("btn_topbar_menu").row("list", 3);
		String shown = device.show();
		assertTrue(shown, shown.startsWith("screen: FeedbackActivity") && shown.contains("list of 2")
				&& shown.contains("0: The live score froze yesterday.") && shown.contains("1: Thanks, it is fixed now."));
		// An empty box only produces a toast; no row is added.
		device.tap("pm_detail_post_btn");
		assertTrue(device.show().contains("toast: Please write a message"));
		shown = device.type("pm_detail_post_edt", "The odds look wrong").tap("pm_detail_post_btn").show();
		assertTrue(shown, shown.contains("2: The odds look wrong") && shown.contains("toast: Thank you for your feedback"));
		// Kept by the server: listed again when the screen opens anew
		shown = device.back().row("list", 3).show();
		assertTrue(shown, shown.contains("list of 3") && shown.contains("2: The odds look wrong"));
	}
}
