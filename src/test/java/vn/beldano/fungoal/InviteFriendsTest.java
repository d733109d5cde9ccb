/*
 * Reaches the invite hub as user 4, who has no friends, through the 1 vs 1 game's invite button.
 * The first test checks the highlighted members, the empty and real searches, the SMS invitation
 * and the phone contacts. The second checks that Facebook friends who are members can be added,
 * and that the change shows after returning to the list. It then checks that a refresh loads other
 * friends and that an app request is sent only once friends are selected.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/**
 * Job 24: the invite friends hub, reached by a player with no friends from a 1 vs 1 game: highlighted members,
 * search, Facebook friends, phone contacts and an SMS invitation.
 */
public class InviteFriendsTest extends OnDevice {

	static Device openHub() {
		// Row 0 of the match picker picks the first match; with no friends, the rival screen
		// offers betting_invite_fb, which opens the hub.
		return LoginTest.login("0900000004", "123456").tap("confirm_dialog_cancel_btn").tab(2).row("listview_game", 0).row(null, 0)
				.tap("imb_asia_left").tap("betting_invite_fb");
	}

	@Test
	public void membersSearchContactsAndSms() {
		Device device = openHub();
		String shown = device.show();
		assertTrue(shown, shown.startsWith("screen: InviteFriendActivity") && shown.contains("0: Highlighted members")
				&& shown.contains("hoangbao | Add friend") && shown.contains("lanchi | Add friend"));
		// An empty search only produces a toast.
		assertTrue(device.tap("search_btn").show().contains("toast: Please enter a name to search"));
		shown = device.type("search_edt", "tuan").tap("search_btn").show();
		// The list holds a header row plus one result, hence 2.
		assertTrue(shown, shown.contains("list of 2") && shown.contains("0: Search results") && shown.contains("1: tuanfan | Add friend"));
		shown = device.tap("region_sms").show();
		assertTrue(shown, shown.contains("intent to another app: sms:#Intent;S.sms_body=Join%20me%20on%20FunGoal%20to%20predict%20football%20results!;end"));
		shown = device.tap("region_contact").show();
		// Contacts who are members show Add, the rest show Invite; Dung has no number in the row.
		assertTrue(shown, shown.startsWith("screen: ContactActivity") && shown.contains("0: An | 0900000002 | Add")
				&& shown.contains("2: Chi | 0987654321 | Invite") && shown.contains("3: Dung | Invite"));
		// Tapping Invite on Chi's row starts an SMS intent to that number.
		assertTrue(device.row(null, 2).show().contains("intent to another app: smsto:0987654321#Intent;action=android.intent.action.SENDTO;"));
	}

	@Test
	public void facebookFriendsAreAddedOrAskedToJoin() {
		Device device = openHub().tap("region_facebook");
		String shown = device.show();
		assertTrue(shown, shown.startsWith("screen: FriendsListActivity") && shown.contains("list of 4")
				&& shown.contains("1: Tuan Nguyen | 0900000002 | Add") && shown.contains("3: Bao Hoang | 0900000005 | Add"));
		// Tuan Nguyen's row matches the member tuanfan; Add opens AddFriendActivity, whose button
		// then reads "Send message".
		shown = device.row(null, 1).tap("btn_add").show();
		assertTrue(shown, shown.startsWith("screen: AddFriendActivity") && shown.contains("[user_name] tuanfan")
				&& shown.contains("[btn_add] Send message"));
		// Friends now on the server: the row has no button and opens the profile
		shown = device.back().show();
		assertTrue(shown, shown.contains("1: Tuan Nguyen | 0900000002 | \n"));
		assertTrue(device.row(null, 1).show().contains("[tv_member_name] tuanfan"));
		// Refresh loads another set of Facebook friends; the list still holds 4.
		shown = device.back().tap("btn_topbar_refresh").show();
		assertTrue(shown, shown.contains("list of 4") && shown.contains("1: Hoa Tran") && shown.contains("3: Mai Pham"));
		// With no row selected, refresh sends no app request.
		assertFalse(device.tap("btn_topbar_refresh").show().contains("App request"));
		// Selecting rows 1 and 3 and then refreshing sends the app request.
		assertTrue(device.row(null, 1).row(null, 3).tap("btn_topbar_refresh").show().contains("toast: App request sent"));
	}
}
