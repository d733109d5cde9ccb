/*
 * Shows a paged list of tips inside a sliding-menu screen, hosted as a child of NewsTabHolder,
 * whose top-bar buttons switch to the news or ranking child activities. onCreate builds the views
 * and starts GameMiniLoadTask, which fetches one page off the main thread and hands it to
 * setAdapter; setAdapter fills the list, shows or hides the retry panel and decides whether paging
 * may continue. Scrolling to the end starts the next page load, and the retry button reloads page
 * one and replaces the list. Account data for the menu and the title-bar counter is refreshed on a
 * worker thread and applied through mHandler.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.c2dm.C2DMReceiver;
import vn.beldano.fungoal.c2dm.NotificationListener;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonTips;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Tips;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.view.adapter.TipsAdapter;
import vn.beldano.fungoal.view.gui.MainMenu;
import vn.beldano.fungoal.view.gui.MyHorizontalScrollView;
import vn.beldano.fungoal.view.holder.NewsTabHolder;

/**
 * Only the title-bar count and killed-by-system callbacks do any work; the network-status and
 * other notification callbacks are left empty.
 */
public class TipsActivity extends BaseActivity implements NetworkStatusListener,
		NotificationListener, KilledErrorListener {

	private static final int GET_DATA_FAIL = 1;
	/**
	 * TYPE_LIST_ADDED appends a page to the adapter, while TYPE_LIST_REPLACED swaps the whole
	 * list; both go to TipsAdapter.notifyListObjectChanged.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;
	private static final int UPDATE_ACCOUNT_SUCCESS = 2;
	private static final int UPDATE_ACCOUNT_FAIL = 3;
	/**
	 * Static so that setSelectingOnTab can close the menu without an instance; every onCreate
	 * overwrites it.
	 */
	private static View menu;
	private View app;
	private static MyHorizontalScrollView scrollView;

	/** For news and rankings */
	private NewsTabHolder mNewsTabHolder;
	private Activity mActivity;

	private Button mMainMemuBtn;
	private Button mNewsBtn;
	private Button mTipsBtn;
	private Button mCategoryBtn;

	/**
	 * True while the menu is slid out; ClickListenerForScrolling toggles it and setSelectingOnTab
	 * clears it.
	 */
	static boolean menuOut = false;
	/**
	 * Lets the first menu opening reuse the stored account instead of fetching it from the server.
	 */
	private boolean menuShowFirstTime;

	/**
	 * mScrollable gates further paging and is turned off by setAdapter; mLoadingMore blocks a
	 * second page request while one is running.
	 */
	private boolean mScrollable = true;
	private boolean mLoadingMore = false;

	LayoutInflater inflater;
	private LinearLayout mLoadingFirst;
	private LinearLayout mRetryLayout;
	private Button mReloadBtn;
	/**
	 * Set by the retry button so the next load fetches page one and replaces the list; only a
	 * scroll-triggered load sets it back to false.
	 */
	private boolean mForceLoading = false;

	private DataStore mDataStore;
	private Context mContext;
	private PendingIntent pendingIntent;

	private int mCurrentPage = 1;
	/**
	 * Total item count reported by the last successful response; setAdapter compares it with the
	 * adapter size to stop paging.
	 */
	private int mTotalFound = 0;

	private ListView mGameMiniListView;
	private TipsAdapter mTipsAdapter;

	private View footer;

	/** Popup */
	ListView popupListView;
	TextView popupTitle;
	View popupView;
	PopupWindow popupWindow;
	ProgressBar spin;

	/**
	 * Reports this screen to the analytics tracker each time the activity becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(); // Get easyTracker
																// instance.
		easyTracker.setContext(this); // Set activity context for easyTracker
		EasyTracker.getTracker().trackView("TabInfo.Tips");
		EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
	}

	@Override
	public void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		mContext = TipsActivity.this;
		mActivity = TipsActivity.this;
		mDataStore = DataStore.getInstanceEx(mContext);

		inflater = LayoutInflater.from(TipsActivity.this);
		menuShowFirstTime = true;
		// The cast requires that this activity runs as a child of NewsTabHolder, which the news
		// and ranking buttons use to switch screens.
		mNewsTabHolder = (NewsTabHolder) getParent();
		scrollView = (MyHorizontalScrollView) inflater.inflate(
				R.layout.frame_layout_game, null);
		setContentView(scrollView);
		C2DMReceiver.addNotificationListener(TipsActivity.class.getName(), this);
		NetworkUtility.registerNetworkNotification(this);
		NetworkUtility.addNetworkStatusListener(TipsActivity.class.getName(),
				this);
		DataStore.addKilledErrorListener(TipsActivity.class.getName(), this);

		// Used only by onKilledBySystem to relaunch RegisterActivity after the process exits.
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				receiverCloseMenu, new IntentFilter("EVENT_CLOSE_MENU"));

		initComponentView();
		// The adapter is still null at this point, so the task loads page one and setAdapter
		// receives TYPE_LIST_REPLACED, whatever the parameter says.
		new GameMiniLoadTask().execute(TYPE_LIST_ADDED);
	}

	/**
	 * Shows the stored count of waiting bets in the title-bar badge and hides the badge when that
	 * count is zero.
	 */
	private void showHideNotificationOnTitleBar() {
		Account account = mDataStore.getAccount();
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		int total = account.getBet_waiting();

		if (total == 0 && txtNoti != null) {
			txtNoti.setVisibility(View.GONE);
		} else {
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText(total + "");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				receiverCloseMenu);
		NetworkUtility.unregisterNetworkNotification(this);
	}

	/**
	 * Closes an open menu by simulating a tap on the menu button, so menuOut and the scroll
	 * position stay in step.
	 */
	BroadcastReceiver receiverCloseMenu = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (menuOut) {
				mMainMemuBtn.performClick();
			}
		}
	};

	/**
	 * The first opening only posts UPDATE_ACCOUNT_SUCCESS so the menu is drawn from stored data.
	 * Later openings fetch the account on a new thread, save the first account returned, and post
	 * success or failure. Both outcomes redraw the menu from the DataStore.
	 */
	private void updateAccountInfoBg() {
		if (menuShowFirstTime) {
			menuShowFirstTime = false;
			mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
		} else {
			Thread dataInitializationThread = new Thread() {
				@Override
				public void run() {
					JsonAccount js = JsonAccount.loadInfo();
					if (js.isSuccess() && js.accounts.size() > 0) {
						mDataStore.updateAccount(js.accounts.get(0));
						mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(UPDATE_ACCOUNT_FAIL);
					}
				}
			};
			dataInitializationThread.start();
		}
	}

	/**
	 * Inflates the menu and the tips page and wires the top-bar buttons. It then hands both views
	 * to the scroll view, starting on index 1 so the menu begins hidden.
	 */
	private void initComponentView() {
		menu = inflater.inflate(R.layout.view_main_menu, null);
		app = (View) inflater.inflate(R.layout.layout_activity_tips, null);

		mLoadingFirst = (LinearLayout) app.findViewById(R.id.loading_first_time);

		mMainMemuBtn = (Button) app.findViewById(R.id.btn_topbar_menu);
		mMainMemuBtn.setOnClickListener(new ClickListenerForScrolling(
				scrollView, menu));

		mNewsBtn = (Button) app.findViewById(R.id.btn_topbar_news_news);
		mNewsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNewsTabHolder.startChildActivity(NewsActivity.class.getName(),
						new Intent(mActivity.getParent(), NewsActivity.class));
			}
		});
		mCategoryBtn = (Button) app.findViewById(R.id.btn_topbar_news_ranking);
		mCategoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNewsTabHolder
						.startChildActivity(
								LeagueRankingActivity.class.getName(),
								new Intent(mActivity.getParent(),
										LeagueRankingActivity.class));
			}
		});
		View iconLoading = app
				.findViewById(R.id.img_topbar_schedule_logo);
		iconLoading.setVisibility(View.VISIBLE);

		mTipsBtn = (Button) app.findViewById(R.id.btn_topbar_news_tip);
		mTipsBtn.setSelected(true);

		final View[] children = new View[] { menu, app };

		// Scroll to app (view[1]) when layout finished.
		int scrollToViewIdx = 1;
		// The callback narrows the menu by the width of the menu button, so the button stays on
		// screen while the menu is open.
		scrollView.initViews(children, scrollToViewIdx,
				new SizeCallbackForMenu(mMainMemuBtn));
		mGameMiniListView = (ListView) app.findViewById(R.id.listview_game);

		mRetryLayout = (LinearLayout) app.findViewById(R.id.loading_retry);

		mReloadBtn = (Button) app.findViewById(R.id.btn_topbar_refresh);
		mReloadBtn.setOnClickListener(onRetryBtnClickListener);

		View share = (View) app.findViewById(R.id.btn_topbar_share);
		share.setVisibility(View.GONE);

		mGameMiniListView.setOnScrollListener(onNewsScrollListener);
		mGameMiniListView.setOnItemClickListener(onGameMiniListItemListener);
		hideRetryControl();
	}

	/**
	 * Redraws the menu and the waiting-bet badge from whatever account the DataStore now holds.
	 */
	private void updateAccountInfoView() {
		Account account = mDataStore.getAccount();
		// Update information in MainMenu view
		MainMenu.init(this, menu, account);
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		int total = account.getBet_waiting();

		if (total == 0 && txtNoti != null) {
			txtNoti.setVisibility(View.GONE);
		} else {
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText(total + "");
		}

	}

	/**
	 * Slides the scroll view back by the menu width, which hides the menu, and records it as
	 * closed.
	 */
	public static void setSelectingOnTab(boolean value) {
		if (menu != null && scrollView != null) {
			int menuWidth = menu.getMeasuredWidth();
			scrollView.smoothScrollTo(menuWidth, 0);
			menuOut = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showHideNotificationOnTitleBar();
	}

    /**
     * Adds the loading footer at most once, inflating it lazily and reusing the same view
     * afterwards.
     */
    private void addFooterWhileLoadingMore() {
        if(mGameMiniListView != null && mGameMiniListView.getFooterViewsCount() == 0) {
            if (footer == null)
                footer = inflater.inflate(R.layout.view_loading_first_time, null);
            mGameMiniListView.addFooterView(footer);
        }
    }

    private void removeFooter() {
        if(mGameMiniListView != null && mGameMiniListView.getFooterViewsCount() > 0 && footer != null) {
            mGameMiniListView.removeFooterView(footer);
        }
    }

	private void showLoadingControl() {
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		mLoadingFirst.setVisibility(View.GONE);
	}

	/**
	 * An empty result shows the retry panel when there is nothing left to display: with no
	 * adapter, an empty adapter, or a replacing load. It uses the no-data message when a network
	 * exists and the no-network message otherwise. Example: 20 rows held, total 25, next page 5
	 * rows → count 25 ≥ 25, so paging stops and the footer goes.
	 */
	private void setAdapter(List<Tips> objs, int type) {
		if (objs.size() == 0
				&& (mTipsAdapter == null || mTipsAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)) {
			if (NetworkUtility.hasNetworkConnection()) {
				showRetryControl(1);
			} else {
				showRetryControl(0);
			}
		} else {
			hideRetryControl();
		}

		if (mTipsAdapter == null) {
			mTipsAdapter = new TipsAdapter(mActivity, objs);
			mGameMiniListView.setAdapter(mTipsAdapter);
		} else {
			mTipsAdapter.notifyListObjectChanged(objs, type);
		}
        // Paging stops once the list holds every reported item, reaches 80 rows, or a page comes
        // back empty. A replacing load turns paging back on first, so a successful retry can
        // page again.
        if (type == TYPE_LIST_REPLACED) {
            mScrollable = true;
        }
        if (mTipsAdapter.getCount() >= mTotalFound || mTipsAdapter.getCount()  >= 80
                || objs.size() == 0) {// stop load more
            mScrollable = false;
            removeFooter();
        }
	}

	/**
	 * Type 0 shows the no-network text and icon, and type 1 shows the empty-tips text and icon;
	 * other values only make the panel visible.
	 */
	private void showRetryControl(int type) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			final TextView msg = (TextView) mRetryLayout
					.findViewById(R.id.retry_message);
			final ImageView icon = (ImageView) mRetryLayout
					.findViewById(R.id.retry_icon);

			if (type == 0) {
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			} else if (type == 1) {
				msg.setText(getString(R.string.tips_empty_hihi));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}

	private void hideRetryControl() {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNetworkUnavailable() {
	}

	@Override
	public void onNetworkAvailable() {
	}

	@Override
	public void onNetworkChange() {
	}

	@Override
	public void onTestNotification(String msg) {
	}

	@Override
	public void onShowNotification(String jsonData, String msg) {
	}

	@Override
	public void onShowNotificationOnTitle(int total) {
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		if (txtNoti != null) {
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText(total + "");
		}
	}

	/**
	 * Drops all killed-error listeners and schedules RegisterActivity to start one second later
	 * through the AlarmManager, then ends the process.
	 */
	@Override
	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();
		// Restart app
		AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

	/**
	 * Toggles the menu: opening scrolls to x=0 and refreshes account info, while closing scrolls
	 * to the menu width.
	 */
	private class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;
		View menu;

		/**
		 * Menu must NOT be out/shown to start with.
		 */

		public ClickListenerForScrolling(HorizontalScrollView scrollView,
				View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			int menuWidth = menu.getMeasuredWidth();

			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);

			if (!menuOut) {
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
				updateAccountInfoBg();
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
			}
			menuOut = !menuOut;
		}
	}

	/**
	 * onGlobalLayout records the measured button width, and getViewSize sizes index 0, the menu,
	 * as the full width minus that width. Example: w=480, button 60 → menu 420 wide, leaving the
	 * button visible beside it.
	 */
	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			btnWidth = btnSlide.getMeasuredWidth();
			System.out.println("btnWidth=" + btnWidth);
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			final int menuIdx = 0;
			if (idx == menuIdx) {
				dims[0] = w - btnWidth;
			}
		}
	}

	/**
	 * Forces a fresh page-one load that replaces the list and shows the full-screen loading panel.
	 */
	View.OnClickListener onRetryBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mForceLoading = true;
			new GameMiniLoadTask().execute();
		}
	};

	/**
	 * Starts the next page only when scrolling stops with the last row visible, paging is still
	 * allowed, no load is running and the list holds at most 80 rows.
	 */
	AbsListView.OnScrollListener onNewsScrollListener = new AbsListView.OnScrollListener() {

		boolean endListReacher = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& endListReacher && mScrollable && !mLoadingMore
					&& mTipsAdapter.getCount() <= 80) {
				mLoadingMore = true;
				mForceLoading = false;
				new GameMiniLoadTask().execute(TYPE_LIST_ADDED);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: first visible 10, 5 visible, 15 total → 10+5 = 15, so the end is reached.
			// The total also counts the footer row.
			endListReacher = (firstVisibleItem + visibleItemCount == totalItemCount);
		}
	};

	/**
	 * Created on the main thread, so worker threads post here to touch views. Every message first
	 * hides the loading panel, and both account outcomes redraw the menu from stored data.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideLoadingControl();
			switch (msg.what) {
			case GET_DATA_FAIL:
				Toast.makeText(mContext, getString(R.string.cannot_get_data),
						Toast.LENGTH_SHORT).show();
				break;

			case UPDATE_ACCOUNT_SUCCESS: {
				updateAccountInfoView();

			}
				break;
			case UPDATE_ACCOUNT_FAIL:
				updateAccountInfoView();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * The instanceof check skips rows that are not Tips, such as the loading footer. The tip's id
	 * and title go to TipDetailActivity as extras.
	 */
	AdapterView.OnItemClickListener onGameMiniListItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Object obj = parent.getItemAtPosition(position);

			if (obj instanceof Tips) {
				Tips tip = (Tips) obj;
				Bundle bundle = new Bundle();
				bundle.putInt("TipId", tip.id);
				bundle.putString("TipTitle", tip.title);
				Intent intent = new Intent(mContext, TipDetailActivity.class)
						.putExtras(bundle);
				mContext.startActivity(intent);
			}

		}
	};

	AbsListView.OnScrollListener onGameMiniScrollListener = new AbsListView.OnScrollListener() {

		boolean endListReacher = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& endListReacher && mScrollable
					&& mTipsAdapter.getCount() <= 80) {
				mForceLoading = false;
				new GameMiniLoadTask().execute(TYPE_LIST_ADDED);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			endListReacher = (firstVisibleItem + visibleItemCount == totalItemCount);
		}
	};

	/**
	 * onPreExecute hides the retry panel and shows the loading panel for a first or forced load.
	 * doInBackground fetches one page, and onPostExecute passes the page to setAdapter.
	 */
	class GameMiniLoadTask extends AsyncTask<Integer, Integer, List<Tips>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			hideRetryControl();
			if (mTipsAdapter == null || mForceLoading) {
				showLoadingControl();
			}
		}

		@Override
		protected List<Tips> doInBackground(Integer... params) {
			List<Tips> result = new ArrayList<Tips>();
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					JsonTips js;

					if (mTipsAdapter != null && !mForceLoading) {
						// DataStore turns the number of loaded rows into the last loaded page, and
						// the request asks for the page after it.
						mCurrentPage = mDataStore.getCurrentPage(mTipsAdapter
								.getCount());
						js = JsonTips.loadTipList(mCurrentPage + 1);
						if (js.isSuccess()) {
							result.addAll(js.tips);
							mTotalFound = js.totalFound;
						}
					} else {
						js = JsonTips.loadTipList(1);
						if (js.isSuccess()) {
							result.addAll(js.tips);
							mTotalFound = js.totalFound;
						}
					}
				} catch (Exception e) {
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Tips> result) {
			super.onPostExecute(result);
			hideLoadingControl();
			mLoadingMore = false;
            // Adds the footer when the reported total exceeds the rows in this page; setAdapter
            // removes it again if paging has stopped.
            if (mTotalFound > result.size()) {
                addFooterWhileLoadingMore();
            }

			// A load that had an adapter and was not forced appends rows; the first load and
			// retries replace the list.
			if (mTipsAdapter != null && !mForceLoading) {
				setAdapter(result, TYPE_LIST_ADDED);
			} else {
				setAdapter(result, TYPE_LIST_REPLACED);
			}

		}
	}

}
