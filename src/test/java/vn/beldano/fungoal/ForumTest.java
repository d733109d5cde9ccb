/*
 * Reaches a forum topic through the feed's first row. The first test reads the topic's comment
 * pages with view-more and pulls, and posts a comment. It also uses the share menu and reopens the
 * topic to see the server's comment count. The second test toggles like and unlike and checks that
 * the server's count and the menu label follow each change.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Job 25: a topic's forum reached from a feed item; its like/unlike toggle. */
public class ForumTest extends OnDevice {

	/** The feed (from the broadcast bar), then its forum item. */
	static Device topic(Device device) {
		// Row 0 of the feed is the forum item, as FeedTest lists it ("0: Forum").
		return device.tap("txt_broadcast").row(null, 0);
	}

	/**
	 * getCount includes one header row, so a list of 11 rows means 10 comments; row indexes in the
	 * dump start at 1 for the first comment.
	 */
	static int comments(Device device) {
		// the list inside the pull-to-refresh view, less its header
		return ((ListView) device.find("forum_detail_listview").findViewById(android.R.id.list)).getCount() - 1;
	}

	@Test
	public void topicFromTheFeedReadsPagesCommentsAndShares() {
		Device device = topic(LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn"));
		String shown = device.show();
		assertTrue(shown, shown.startsWith("screen: ForumDetailActivity") && shown.contains("[content_region_title] Best line-up for Sunday")
				&& shown.contains("[forum_detail_comment_count] 11") && shown.contains("10: lanchi | Start the young striker!"));
		// The label says 11 comments, but only the newest ten are loaded at first.
		assertEquals(10, comments(device));
		// view more puts the older page on top
		assertTrue(device.tap("btn_comment_view_more").show().contains("1: hoangbao | Same back four as last week."));
		assertEquals(11, comments(device));
		// pulling down reloads page 1; pulling up at the end brings the older page again
		assertEquals(10, comments(device.swipe("forum_detail_listview", false)));
		// After the pull-down has reset the list to 10, the older page comes back with pulls up at
		// the end, bringing the count back to 11.
		assertEquals(11, comments(device.swipe("forum_detail_listview", true).swipe("forum_detail_listview", true).swipe("forum_detail_listview", true)));

		// An empty post only produces a toast; the count stays the same.
		assertTrue(device.tap("post_btn").show().contains("toast: Please write a comment"));
		shown = device.type("post_edt", "Same eleven again").tap("post_btn").show();
		// The count goes from 11 to 12, and with all twelve loaded the new comment sits at row 12.
		assertTrue(shown, shown.contains("toast: Posted") && shown.contains("[forum_detail_comment_count] 12") && shown.contains("12: minhanh | Same eleven again"));

		// Row 1 of the share menu is the share action; row 0 is the like toggle used in the next
		// test.
		shown = device.tap("btn_topbar_share").row(null, 1).show();
		assertTrue(shown, shown.contains("toast: Chia sẻ thành công"));

		// the server has the comment: the topic opened again lists it
		shown = device.back().row(null, 0).show();
		// Reopened, only the newest ten are loaded again, so the posted comment is at row 10.
		assertTrue(shown, shown.contains("[forum_detail_comment_count] 12") && shown.contains("10: minhanh | Same eleven again"));
	}

	@Test
	public void likeAndUnlikeToggle() {
		Device device = topic(LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn"));
		// Row 0's label comes from the server's record of this user's like, so it reads "Like"
		// before any tap.
		assertTrue(device.tap("btn_topbar_share").show().contains("0: Like |"));
		String shown = device.row(null, 0).show();
		// The like count goes from 2 to 3.
		assertTrue(shown, shown.contains("toast: Topic liked") && shown.contains("[forum_detail_like_count] 3"));
		// the server counts the like of this user: opened again, the topic says so and offers unlike
		shown = device.back().row(null, 0).show();
		assertTrue(shown, shown.contains("[forum_detail_like_count] 3"));
		assertTrue(device.tap("btn_topbar_share").show().contains("0: Unlike |"));
		shown = device.row(null, 0).show();
		// Unlike brings the count from 3 back to 2, and the label returns to "Like".
		assertTrue(shown, shown.contains("toast: Topic unliked") && shown.contains("[forum_detail_like_count] 2"));
		shown = device.back().row(null, 0).show();
		assertTrue(shown, shown.contains("[forum_detail_like_count] 2"));
		assertTrue(device.tap("btn_topbar_share").show().contains("0: Like |"));
	}
}
