/*
 * Tests push notifications. After sign-in, the push registration id must be stored and sent to the
 * server. Simulated pushes of each type must post a notification whose tap opens the screen mapped
 * to that type, and the title badge must follow the server's unread count. A push is a map of
 * notify_id, notify_type and notify_data, where notify_data is a JSON object built by data.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import host.Device;
import host.OnDevice;
import vn.beldano.fungoal.database.DataStore;

/** Job 27: push registration at start-up; a push shows its notification, opens its screen and updates the title badge. */
public class PushTest extends OnDevice {

	static Device loggedIn() {
		return LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn");
	}

	/**
	 * Builds the notify_data JSON with the item as the one element of the data array. The item
	 * goes in as raw text, so an empty item gives an empty array.
	 */
	static String data(String title, String message, String item) {
		return "{\"title\":\"" + title + "\",\"message\":\"" + message + "\",\"data\":[" + item + "]}";
	}

	@Test
	public void registersItsTokenAndAPmPushOpensTheInbox() {
		Device device = loggedIn();
		// The push service's registration id is kept and sent to the server, which accepts it
		String token = DataStore.getInstance().getConfig("RegistrationId");
		// Collects the messages of the ContentDownloader log tag in order; they hold both the
		// requests sent and the replies.
		List<String> log = ShadowLog.getLogsForTag("ContentDownloader").stream().map(l -> l.msg).collect(Collectors.toList());
		int sent = -1;
		// Finds the first register request that ends with the stored token; the loop stops as soon
		// as one is found.
		for (int i = 0; i < log.size() && sent < 0; i++) {
			sent = log.get(i).contains("task=app.register_notification&") && log.get(i).endsWith("&token=" + token) ? i : -1;
		}
		assertTrue(token + "\n" + log, token.length() > 0 && sent >= 0);
		// Only replies logged from that request on count, and one of them must report error 0.
		assertTrue(log.subList(sent, log.size()).stream().anyMatch(m -> m.startsWith("{\"error\":0,")));

		// The badge starts at 1 and must reach 2 once the pushed message is unread.
		assertTrue(device.show().contains("[txt_noti_count] 1"));
		String shown = device.push("notify_id", "7", "notify_type", "pm", "notify_data", data("tuanfan", "New message", "{}")).show();
		// The badge counts the unread message and the bet waiting for me, as the server has them
		assertTrue(shown, shown.contains("notification 0: tuanfan / New message") && shown.contains("[txt_noti_count] 2"));
		shown = device.openNotification(0).show();
		assertTrue(shown, shown.startsWith("screen: PMBoxActivity") && shown.contains("0: tuanfan (1) | "));
	}

	@Test
	public void eachPushTypeOpensItsScreen() {
		Device device = loggedIn();
		String match = "{\"id\":101,\"name_1\":\"Red Lions\",\"name_2\":\"Blue Harbour\",\"team_1\":1,\"team_2\":2,\"league_id\":1,"
				+ "\"league_name\":\"Premier Cup\",\"match_time\":\"2030-01-01 17:30:00\",\"hasgame\":1,\"odds_lock\":1,"
				+ "\"odds_win\":\"2.92\",\"odds_draw\":\"2.96\",\"odds_loss\":\"2.02\",\"asia_odds_1\":\"0.92\",\"asia_odds_2\":\"0.88\","
				+ "\"asia_odds_x\":\"0\",\"asia_odds_y\":\"0\",\"asia_odds_m\":\"0.5\",\"asia_odds_n\":\"0\","
				+ "\"asia_over\":\"0.81\",\"asia_under\":\"0.97\",\"asia_ou_x\":\"3\",\"asia_ou_y\":\"0.5\"}";
		// Each row holds the push type, its data item, the screen path the notification must open,
		// and a text expected on that screen.
		String[][] pushes = {
				{"invite_bet", "{\"bet_id\":3}", "screen: PredictedConfirmActivity", "[txt_message_q] Dare you?"},
				{"match", match, "screen: PredictedTabHolder > LiveDetailActivity", "[lbl_match_info_first_team] Red Lions"},
				{"coin_asia", "{}", "screen: NotificationAlertActivity", "[btn_more_coins] Top up"},
				{"alert", "{}", "screen: NotificationAlertActivity", "[txt_message] Body alert"},
				{"update", "{}", "screen: NotificationAlertActivity", "[btn_update] Upgrade"},
				{"money", "{\"coins\":50}", "screen: NotificationMoneyActivity", "[tv_topbar_title] Body money"}};
		for (int n = 0; n < pushes.length; n++) {
			String[] p = pushes[n];
			// Ids from 21 on are listed by the notification manager out of posting order
			String shown = device.push("notify_id", "" + (21 + n), "notify_type", p[0], "notify_data", data("Title " + p[0], "Body " + p[0], p[1])).show();
			assertTrue(shown, shown.contains("notification " + n + ": Title " + p[0] + " / Body " + p[0]));
			shown = device.openNotification(n).show();
			assertTrue(shown, shown.startsWith(p[2]) && shown.contains(p[3]));
			// Going back before the next push makes each pass start from the same screen.
			device.back();
		}
		// Another type, or a payload without its data, posts nothing
		assertFalse(device.push("notify_id", "8", "notify_type", "news", "notify_data", data("Title", "Body", "{}")).show().contains("notification"));
		// An empty item leaves the data array empty, so even a money push posts nothing.
		assertFalse(device.push("notify_id", "9", "notify_type", "money", "notify_data", data("Title", "Body", "")).show().contains("notification"));
	}
}
