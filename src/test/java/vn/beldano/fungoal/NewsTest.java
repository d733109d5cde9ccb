/*
 * Drives the news tab through a simulated device. Each test signs in, dismisses the start-up
 * confirm dialog and switches to tab 1. It then taps, types and swipes by view id and checks the
 * text rendering that Device.show returns. The tests cover an article's like and comment flow, the
 * tips and league ranking sub-screens, paging of the news list, and a retry after a first load
 * made with no network. They also cover the side menu, whose open state is read from the scroll
 * offset of its enclosing HorizontalScrollView.
 */
package vn.beldano.fungoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import org.junit.Test;

import host.Device;
import host.OnDevice;

/** Jobs 14-16, the news tab: news with paging and its detail, tips, league standings; its side menu. */
public class NewsTest extends OnDevice {
	/**
	 * Title of the first news item of page 1, matched both on the list and on its detail screen.
	 */
	static final String FIRST = "Red Lions edge Blue Harbour in a late thriller";

	static Device newsTab() {
		return LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn").tab(1);
	}

	/**
	 * ListView.getCount counts header and footer rows too, so a loading row at the end adds one to
	 * the count.
	 */
	static int rows(Device device, String list) {
		return ((ListView) device.find(list)).getCount();
	}

	@Test
	public void newsItemShowsItsArticleTakesALikeAndAWrittenComment() {
		Device device = newsTab().row("listview_news", 0);
		String shown = device.show();
		// On opening, "| 3 | 2 comments" holds the article's like count and its comment count.
		assertTrue(shown, shown.startsWith("screen: NewsDetailActivity") && shown.contains(FIRST) && shown.contains("| 3 | 2 comments"));
		// On the detail screen the refresh button sends a like, so the count goes from 3 to 4.
		shown = device.tap("btn_topbar_refresh").show();
		assertTrue(shown, shown.contains("| 4 | 2 comments") && shown.contains("toast: You liked this news"));
		// The first share tap opens the comment box. The second sends the comment while it is
		// still empty, which is refused with a toast.
		assertTrue(device.tap("btn_topbar_share").tap("btn_topbar_share").show().contains("toast: Please write something"));
		shown = device.type("edt_write_comment_content", "Great match").tap("btn_topbar_share").show();
		// back on the article, the comments are loaded again from the server with the new one
		assertTrue(shown, shown.startsWith("screen: NewsDetailActivity") && shown.contains("3 comments") && shown.contains("1: minhanh | Great match"));
	}

	@Test
	public void tipOpensItsDetail() {
		String shown = newsTab().tap("btn_topbar_news_tip").row("listview_game", 0).show();
		assertTrue(shown, shown.startsWith("screen: TipDetailActivity") && shown.contains("Take the home side with the handicap."));
	}

	@Test
	public void leagueWithRankingOpensItsTable() {
		Device device = newsTab().tap("btn_topbar_news_ranking");
		assertTrue(device.show(), device.show().contains("0: Premier Cup") && device.show().contains("1: Coastal League"));
		String shown = device.row("listview_categorie", 1).show();
		assertTrue(shown, shown.startsWith("screen: RankingActivity") && shown.contains("[tv_topbar_title] Coastal League")
				&& shown.contains("1: 1. | Capital Stars | 12 | 13 | 25") && shown.contains("4: 4. | Delta United | 6 | 5 | 11"));
	}

	@Test
	public void scrollingToTheEndAppendsAndReloadReplaces() {
		Device device = newsTab();
		assertEquals(11, rows(device, "listview_news")); // page 1 and the loading row
		// Swiping to the end loads page 2, which the list appends: 11 rows become 14.
		device.swipe("listview_news", true);
		assertEquals(14, rows(device, "listview_news"));
		assertTrue(device.show().contains("13: Five things we learned this weekend"));
		// Reload starts again from page 1, so the count drops back to 11 instead of growing, and
		// the next swipe again brings page 2.
		device.tap("btn_topbar_refresh");
		assertEquals(11, rows(device, "listview_news"));
		device.swipe("listview_news", true);
		assertEquals(14, rows(device, "listview_news"));
	}

	@Test
	public void retryAfterAFailedFirstLoadAsksPageOne() {
		Device device = LoginTest.login("0900000001", "123456").tap("confirm_dialog_cancel_btn");
		// The active network is saved and then removed, so the tab's first load fails with the
		// no-network retry message; it is restored before the retry.
		ConnectivityManager cm = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(device.tab(1).show().contains("[retry_message] No network connection"));
		shadowOf(cm).setActiveNetworkInfo(network);
		// The retry must ask for page 1: the first item is the first news title, and a later swipe
		// still reaches 14 rows as in a normal start.
		String shown = device.tap("loading_retry_btn").show();
		assertTrue(shown, shown.contains("0: " + FIRST) && !shown.contains("retry_message"));
		assertEquals(11, rows(device, "listview_news"));
		device.swipe("listview_news", true);
		assertEquals(14, rows(device, "listview_news"));
	}

	@Test
	public void sideMenuOpensAndClosesOnNewsAndTips() {
		Device device = newsTab();
		// The same checks run on the news screen and then on the tips screen; the last tap of each
		// pass switches to tips.
		for (String screen : new String[] {"NewsActivity", "TipsActivity"}) {
			assertTrue(device.show().contains("> " + screen));
			HorizontalScrollView frame = menuFrame(device);
			int closed = frame.getScrollX();
			// closed, the menu is scrolled out; open, it leaves the menu button on screen
			assertTrue(closed > 0 && closed < frame.getWidth());
			// Each menu button tap toggles the menu: opening scrolls the frame to 0, and the
			// second tap returns it to the saved closed offset.
			device.tap("btn_topbar_menu");
			assertEquals(0, frame.getScrollX());
			assertTrue(device.show(), device.show().contains("0: Home") && device.show().contains("4: Services"));
			device.tap("btn_topbar_menu");
			assertEquals(closed, frame.getScrollX());
			device.tap("btn_topbar_news_tip");
		}
	}

	/** The screen's menu container: scrolled to 0 it shows the menu, to the menu's width the screen. */
	static HorizontalScrollView menuFrame(Device device) {
		// Walks up the menu button's parents and stops only at a HorizontalScrollView, so the
		// button must sit inside one.
		View v = device.find("btn_topbar_menu");
		while (!(v instanceof HorizontalScrollView)) {
			v = (View) v.getParent();
		}
		return (HorizontalScrollView) v;
	}
}
