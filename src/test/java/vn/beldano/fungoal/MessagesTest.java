/*
 * Works in the inbox, reached from the Top tab. The first test opens a conversation, then replies,
 * deletes a message, removes and re-adds the friend, deletes a whole thread and reloads from the
 * server. The second checks the empty-reply refusal and the ten-per-page loading of older
 * messages.
 */
package vn.beldano.fungoal;

import static vn.beldano.fungoal.TopTest.shows;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 21: the inbox and a conversation: read, reply, delete, friend, invite. */
public class MessagesTest extends OnDevice {

	static Device inbox() {
		// btn_topbar_highscore_others on the Top tab offers the Messages link.
		return TopTest.topTab().tap("btn_topbar_highscore_others").link("Messages");
	}

	@Test
	public void inboxAndConversation() {
		Device device = inbox();
		// "(1)" marks the unread message in tuanfan's thread; after it is opened the inbox shows
		// no count.
		shows(device, "screen: PMBoxActivity", "0: tuanfan (1) | ", "1: lanchi | ", "2: FunGoal | ");
		device.row(null, 0);
		shows(device, "screen: PMDetailActivity", "[tv_topbar_title] tuanfan", "0: Are you watching the match tonight? |",
				"2: We will see, I sent you a bet |");
		// pm.send is signed; the server takes it only with the right signature
		device.type("pm_detail_post_edt", "See you at the stadium").tap("pm_detail_post_btn");
		shows(device, "3: See you at the stadium |", "toast: Sent");
		// Menu row 1, the delete button of message 0, then btn_topbar_share again remove the first
		// message, leaving 3.
		device.tap("btn_topbar_share").row(null, 1).row("list", 0, "btn_matchcomment_delete").tap("btn_topbar_share");
		shows(device, "toast: Message deleted", "[list] list of 3", "0: Of course, Lions will win |");
		// Menu row 2 toggles the friendship: first it removes tuanfan, then its label becomes "Add
		// to friends".
		device.tap("btn_topbar_share").row(null, 2);
		shows(device, "toast: Friend removed");
		device.tap("btn_topbar_share");
		shows(device, "2: Add to friends |");
		// Adding the friend lands on PickMatchActivity with a toast.
		device.row(null, 2).tap("btn_topbar_share").row(null, 0);
		shows(device, "screen: PickMatchActivity", "toast: Friend added");
		// Back in the inbox: the thread is read; delete the one with lanchi, then reload from the server
		device.back().back();
		shows(device, "0: tuanfan | ");
		// Deletes the thread in row 1, the one with lanchi.
		device.tap("btn_topbar_share").row("list", 1, "btn_pm_box_delete").tap("btn_topbar_share");
		shows(device, "toast: Message deleted");
		// Pulling down reloads from the server: 2 threads remain, and tuanfan's shows the reply
		// sent earlier.
		device.swipe("listview_pm_box", false);
		shows(device, "[list] list of 2", "0: tuanfan | ", " | See you at the stadium |", "1: FunGoal | ");
		assertFalse(device.show().contains("lanchi"));
	}

	@Test
	public void emptyReplySaysSoAndOlderMessagesComeInPages() {
		// An empty reply only produces a toast; the thread keeps its 3 messages.
		Device device = inbox().row(null, 0).tap("pm_detail_post_btn");
		shows(device, "toast: Please write a message", "[list] list of 3");
		// Eight replies bring the thread to 11 messages.
		for (int i = 1; i <= 8; i++) {
			device.type("pm_detail_post_edt", "line" + i).tap("pm_detail_post_btn");
		}
		// Opened again: the newest page of ten; pulling down puts the older ones on top
		device.back().row(null, 0);
		// Reopened, only the newest ten load, so the first of the 11 is left out and row 0 is the
		// second.
		shows(device, "[list] list of 10", "0: Of course, Lions will win |", "9: line8 |");
		device.swipe("listview_pm_detail", false);
		// Pulling down adds the oldest message at row 0, for 11 in all.
		shows(device, "[list] list of 11", "0: Are you watching the match tonight? |", "10: line8 |");
	}
}
