/*
 * Tests what happens when the server refuses a call. After a server restart that drops its
 * sessions, the app signs in again with its stored token. When the user's subscription has ended,
 * the app signs out to the subscribe page. A third test clears the DataStore while screens remain
 * and expects an alarm that starts RegisterActivity.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import host.Device;
import host.OnDevice;
import host.StandInServer;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.utils.PrefHelper;
import vn.beldano.fungoal.view.RegisterActivity;

/** Jobs 5 and 28: a call refused for the session or the subscription logs out; a lost process restarts at the login. */
public class SessionTest extends OnDevice {

	@Test
	public void anExpiredSessionLogsOutAndTheStoredTokenLogsInAgain() {
		Device device = LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn");
		String session = DataStore.getInstance().getConfig("SessionId");
		// The server restarts and forgets its sessions: the next call gets 402
		StandInServer.start();
		String shown = device.tab(3).show();
		assertTrue(shown, shown.startsWith("screen: RootHolder > UpcomingTabHolder > UpcomingActivity") && !shown.contains("dialog:"));
		// A new session id shows that a fresh sign-in happened rather than the old session being
		// reused.
		assertNotEquals(session, DataStore.getInstance().getConfig("SessionId"));
	}

	@Test
	public void anEndedSubscriptionLogsOutToTheSubscribePage() throws Exception {
		Device device = LoginTest.login("0900000002", "123456").tap("confirm_dialog_cancel_btn");
		// Setting the user's state to 0 on the server ends the subscription, so the next call is
		// refused.
		StandInServer.running().user(2).put("state", 0);
		String shown = device.tab(1).show();
		assertTrue(shown, shown.startsWith("screen: SubscribeActivity"));
		// The -1 default tells an absent key apart from UserId reset to 0, which marks the user as
		// signed out.
		assertEquals(0, PrefHelper.getInstance().getInt("UserId", -1));
	}

	@Test
	public void aLostProcessStateRestartsAtTheLogin() {
		Device device = LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn");
		// The system dropped the app's state while its screens stay: the next screen finds no store
		DataStore.uninit();
		assertThrows(NoSuchMethodError.class, () -> device.tab(3));
		// The restart is scheduled through AlarmManager, and the next alarm's pending intent must
		// target RegisterActivity.
		ScheduledAlarm alarm = shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(RegisterActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
