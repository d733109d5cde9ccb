/*
 * Shows a paged list of news items, optionally limited to one category passed in the intent
 * extras, inside a horizontal scroll view that also holds a slide-out menu. onCreate reads the
 * extras, inflates the layouts, registers for push notifications, network changes and the local
 * "EVENT_CLOSE_MENU" broadcast, builds the views and starts the first NewsLoadTask. NewsLoadTask
 * fetches a batch on a background thread and hands it to setAdapter, which appends to or replaces
 * the list, shows the retry panel on empty results and ends paging. The flags mWannaReload,
 * mForceLoading, mScrollable and mLoadingMore are set by the scroll listener and the retry and
 * refresh buttons before each task, then read by the task and setAdapter. Whether the menu is open
 * lives in the static menuOut, which the static setSelectingOnTab also changes.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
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
import android.view.Window;
import android.widget.AbsListView;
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
import vn.beldano.fungoal.clientserver.JsonNews;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.News;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.view.adapter.NewsAdapter;
import vn.beldano.fungoal.view.gui.MainMenu;
import vn.beldano.fungoal.view.gui.MyHorizontalScrollView;
import vn.beldano.fungoal.view.holder.NewsTabHolder;

public class NewsActivity extends BaseActivity implements NetworkStatusListener, NotificationListener {
	/**
	 * True while the menu is slid into view. It is static, so setSelectingOnTab and every instance
	 * share one value.
	 */
	static boolean menuOut = false;
	ListView popupListView;
	PopupWindow popupWindow;
	View popupView;
	TextView popupTitle;
	LayoutInflater inflater;
	private Context mContext;
	private Activity mActivity;
	ProgressBar spin;

	private NewsAdapter mNewsAdapter;
	private ListView mNewsListView;
	private Button mMainMemuBtn;
	private Button mNewsBtn;
	private Button mCategorieBtn;
	private TextView mTitle;
	private Button mTipBtn;
	private Button mPreRightBtn;

	private LinearLayout mLoadingFirst;
	private LinearLayout mRetryLayout;
	private Button mRetryBtn;
	private View footer;

	private NewsTabHolder mNewsTabHolder;
	private DataStore mDataStore;

	/**
	 * Static so setSelectingOnTab can reach it without an instance; each onCreate replaces it.
	 */
	private static MyHorizontalScrollView scrollView;
	private View app;
	private static View menu;
	private boolean menuShowFirstTime;
	/**
	 * Message codes for mHandler; every code first hides the loading panel.
	 */
	private static final int GET_DATA_FAIL = 1;
	private static final int UPDATE_ACCOUNT_SUCCESS = 2;
	private static final int UPDATE_ACCOUNT_FAIL = 3;

	public static final int SEND_SUCCESS = 4;
	public static final int SEND_FAIL = 5;
	public static final int SEND_EMPTY = 6;

	/**
	 * When true, the next task fetches page 1 and replaces the list instead of appending the next
	 * page.
	 */
	private boolean mWannaReload = false;
	/**
	 * Cleared by setAdapter once paging ends; only the retry and refresh buttons set it back to
	 * true.
	 */
	private boolean mScrollable = true;
	/**
	 * Set while an append task runs so the scroll listener cannot start a second one;
	 * onPostExecute clears it.
	 */
	private boolean mLoadingMore = false;
	/**
	 * Makes onPreExecute show the full loading panel even when a list exists, and lets setAdapter
	 * show the retry panel after an empty reload.
	 */
	private boolean mForceLoading = false;

	private int mCurrentPage = 1;
	/**
	 * Total item count reported by the last successful fetch; paging stops once the adapter holds
	 * this many.
	 */
	private int mTotalFound = 0;
	private String mCategorieName;
	/**
	 * -1 means no category filter.
	 */
	private int mCategorieId = -1;

	/**
	 * Passed to NewsAdapter.notifyListObjectChanged to append a batch or swap the whole list.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;

	/**
	 * Closes the menu by simulating a click on the menu button, so its listener does the scroll
	 * and flips menuOut; nothing happens when the menu is already closed.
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
	 * Used for the top-left button in category mode: goes back with a slide-to-the-right
	 * animation.
	 */
	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
			mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		}
	};
	View.OnClickListener onBackBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * Both account outcomes redraw from the stored account, so after a failed fetch the menu shows
	 * the last saved data.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoadingControl();
			switch (msg.what) {
			case GET_DATA_FAIL:
				Toast.makeText(mContext, getString(R.string.cannot_get_data), Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_ACCOUNT_SUCCESS:
				updateAccountInfoView();
				break;
			case UPDATE_ACCOUNT_FAIL:
				updateAccountInfoView();
				break;
			}
		}
	};

	View.OnClickListener onCategorieBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the ranking screen as a child of the hosting tab holder.
			mNewsTabHolder.startChildActivity(LeagueRankingActivity.class.getName(), new Intent(mActivity.getParent(), LeagueRankingActivity.class));

		}
	};

	View.OnClickListener onRetryBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retry and refresh reload page 1, replace the list and re-enable paging. The task
			// gets no arguments, which is harmless because doInBackground ignores params.
			mForceLoading = true;
			mWannaReload = true;
			mScrollable = true;
			new NewsLoadTask().execute();
		}
	};

	AbsListView.OnScrollListener onNewsScrollListener = new AbsListView.OnScrollListener() {
		boolean endListReacher = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 0 = not scrolling, 1 = when scrolling caused by dragging, 2 when
			// scrolling differently
			if (scrollState == 0)
				if (endListReacher && mScrollable && !mLoadingMore) {
					// Loads more only once scrolling has stopped with the last row visible, paging
					// is still enabled and no append is running. The page comes from mDataStore
					// based on the current item count, and nothing is requested past page 80.
					int page = mDataStore.getCurrentPage(mNewsAdapter.getCount());
					if (page <= 80) {
						mForceLoading = false;
						mWannaReload = false;
						mLoadingMore = true;
						new NewsLoadTask().execute(TYPE_LIST_ADDED);
					}
				}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True when the last visible row is the last row, for example first 5 plus 10 visible
			// equals a total of 15. The loading footer counts toward the total.
			endListReacher = (firstVisibleItem + visibleItemCount) == totalItemCount;
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen to the analytics tracker.
		EasyTracker.getInstance().setContext(this/* Context */);
		EasyTracker.getTracker().trackView("FC.News");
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = this;
		mActivity = this;
		mDataStore = DataStore.getInstanceEx(mContext);

		Bundle extras = getIntent().getExtras();
		this.mCategorieId = -1;

		if (extras != null) {
			try {
				// Bundle.getInt returns 0 when the key is missing, so extras without "categorieID"
				// give id 0, not -1.
				mCategorieId = extras.getInt("categorieID");
				mCategorieName = extras.getString("categorieName");
			} catch (Exception err) {
				mCategorieId = -1;
				mCategorieName = null;
			}
		} else
			mCategorieId = -1;
		inflater = LayoutInflater.from(this);
		scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.frame_layout_news, null);
		setContentView(scrollView);

		// Requires this activity to be hosted inside a NewsTabHolder; any other parent makes this
		// cast throw.
		mNewsTabHolder = (NewsTabHolder) getParent();

		menuShowFirstTime = true;

		// Both listeners are registered under this class name as key.
		C2DMReceiver.addNotificationListener(NewsActivity.class.getName(), this);

		NetworkUtility.registerNetworkNotification(this);
		NetworkUtility.addNetworkStatusListener(NewsActivity.class.getName(), this);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiverCloseMenu, new IntentFilter("EVENT_CLOSE_MENU"));

		initComponentView();
		// The adapter is still null here, so the task fetches page 1 and shows the full loading
		// panel.
		new NewsLoadTask().execute(TYPE_LIST_ADDED);
	}

	/**
	 * The argument is ignored: once both views exist, it slides the menu closed and marks it as
	 * not out.
	 */
	public static void setSelectingOnTab(boolean selecting) {
		if (menu != null && scrollView != null) {
			int menuWidth = menu.getMeasuredWidth();
			scrollView.smoothScrollTo(menuWidth, 0);
			menuOut = false;
		}
	}

	private void showHideNotificationOnTitleBar() {
		Account account = mDataStore.getAccount();
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		// Assumes the data store holds an account; the badge is hidden when no bets are waiting.
		int total = account.getBet_waiting();
		if (total > 0) {
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText("" + total);
		} else
			txtNoti.setVisibility(View.GONE);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the badge on every return to the screen, because the count may have changed
		// elsewhere.
		showHideNotificationOnTitleBar();
	}

	private void initComponentView() {

		// The menu becomes view 0 and the news layout view 1 of the horizontal scroll view.
		menu = inflater.inflate(R.layout.view_main_menu, null);
		app = inflater.inflate(R.layout.layout_activity_news, null);

		mLoadingFirst = (LinearLayout) app.findViewById(R.id.loading_first_time);
		mNewsListView = (ListView) app.findViewById(R.id.listview_news);

		mMainMemuBtn = (Button) app.findViewById(R.id.btn_topbar_menu);

		mRetryLayout = (LinearLayout) app.findViewById(R.id.loading_retry);
		mRetryBtn = (Button) app.findViewById(R.id.loading_retry_btn);
		mRetryBtn.setOnClickListener(onRetryBtnClickListener);

		mMainMemuBtn.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));
		mNewsBtn = (Button) app.findViewById(R.id.btn_topbar_news_news);
		mNewsBtn.setSelected(true);
		mCategorieBtn = (Button) app.findViewById(R.id.btn_topbar_news_ranking);
		mCategorieBtn.setOnClickListener(onCategorieBtnListener);

		app.findViewById(R.id.img_topbar_schedule_logo).setVisibility(View.VISIBLE);

		mTipBtn = (Button) app.findViewById(R.id.btn_topbar_news_tip);
		mTipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mNewsTabHolder.startChildActivity(TipsActivity.class.getName(), new Intent(mActivity.getParent(), TipsActivity.class));
			}
		});
		mPreRightBtn = (Button) app.findViewById(R.id.btn_topbar_refresh);
		mPreRightBtn.setOnClickListener(onRetryBtnClickListener);
		app.findViewById(R.id.btn_topbar_share).setVisibility(View.GONE);

		View[] children = new View[] { menu, app };

		// Scroll to app (view[1]) when layout finished.
		int scrollToViewIdx = 1;
		// The size callback makes the menu narrower than the screen by the menu button's width, so
		// the button stays visible while the menu is open.
		scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu(mMainMemuBtn));

		// Category mode needs both a name and an id. The menu button turns into a back button and
		// the title shows the category name.
		if (mCategorieName != null && mCategorieId != -1) {
			mMainMemuBtn.setBackgroundResource(R.drawable.selector_button_back);
			mMainMemuBtn.setOnClickListener(onBackBtnClickListener);
			// Reassigns the field to the share button; the ranking button keeps its listener and
			// stays visible.
			mCategorieBtn = (Button) app.findViewById(R.id.btn_topbar_share);
			mCategorieBtn.setVisibility(View.GONE);
			mTitle = (TextView) findViewById(R.id.tv_topbar_title);
			mTitle.setText(mCategorieName);
			mNewsBtn = (Button) app.findViewById(R.id.btn_topbar_news_news);
			mNewsBtn.setVisibility(View.GONE);
		}

		mNewsListView.setOnScrollListener(onNewsScrollListener);
		hideRetryControl();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkUtility.unregisterNetworkNotification(this);
		// Undoes the network and broadcast registrations made in onCreate.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiverCloseMenu);
	}

	private class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;
		View menu;

		/**
		 * Menu must NOT be out/shown to start with.
		 */
		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			// The width is read on each click, so it reflects the current layout.
			int menuWidth = menu.getMeasuredWidth();
			// Show menu
			menu.setVisibility(View.VISIBLE);
			if (!menuOut) {
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
				// update menu account bg;
				updateAccountInfoBg();
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
			}
			menuOut = !menuOut;
		}
	}

	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			// Records the button width once layout is done; getViewSize depends on it being set
			// first.
			btnWidth = btnSlide.getMeasuredWidth();
			System.out.println("btnWidth=" + btnWidth);
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			// Fills dims with the size to give child idx. With w=480 and btnWidth=80, the menu
			// gets 400 and the app keeps 480, leaving 80 pixels of the app on screen when the menu
			// is open.
			dims[0] = w;
			dims[1] = h;
			final int menuIdx = 0;
			if (idx == menuIdx) {
				dims[0] = w - btnWidth;
			}
		}
	}

	private void updateAccountInfoBg() {
		// The first opening uses the stored account with no network call; every later opening
		// fetches fresh data on a background thread.
		if (menuShowFirstTime) {
			menuShowFirstTime = false;
			mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
		} else {
			Thread dataInitializationThread = new Thread() {

				@Override
				public void run() {
					// Runs off the UI thread, so the result reaches the views only through
					// mHandler. The first returned account replaces the stored one.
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

	private void updateAccountInfoView() {
		Account account = mDataStore.getAccount();
		MainMenu.init(this, menu, account);

		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		int total = account.getBet_waiting();
		// The badge view may be absent, so it is checked for null before use.
		if (txtNoti != null) {
			if (total == 0) {
				txtNoti.setVisibility(View.GONE);
			} else {
				txtNoti.setVisibility(View.VISIBLE);
				txtNoti.setText("" + total);
			}
		}
	}

	private void addFooterWhileLoadingMore() {
		// Keeps at most one footer; the footer view is inflated once and reused on later loads.
		if (mNewsListView != null && mNewsListView.getFooterViewsCount() == 0) {
			if (footer == null)
				footer = inflater.inflate(R.layout.view_loading_first_time, null);
			mNewsListView.addFooterView(footer);
		}
	}

	private void removeFooter() {
		if (mNewsListView != null && mNewsListView.getFooterViewsCount() > 0 && footer != null) {
			mNewsListView.removeFooterView(footer);
		}
	}

	class NewsLoadTask extends AsyncTask<Integer, Integer, List<News>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The full-screen panel appears only for the first load or a forced reload; appends
			// rely on the list footer instead.
			if (mNewsAdapter == null || mForceLoading) {
				showLoadingControl();
			}
			hideRetryControl();
		}

		@Override
		protected List<News> doInBackground(Integer... params) {
			// Returns an empty list when there is no connection, the fetch fails or it throws;
			// setAdapter treats an empty list as the end of the data or a reason to retry.
			List<News> objs = new ArrayList<News>();
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					// Scrolling to the end appends the next page; retry and refresh reload page 1.
					if (mNewsAdapter != null && !mWannaReload) {
						// Works out the current page from the adapter's item count and asks for
						// the page after it.
						mCurrentPage = mDataStore.getCurrentPageEx(mNewsAdapter.getCount());
						JsonNews js = JsonNews.loadNewsList(mCategorieId, 0, mCurrentPage + 1);
						if (js.isSuccess()) {
							objs.addAll(js.news);
							mTotalFound = js.totalFound;
						}
					} else {
						JsonNews js = JsonNews.loadNewsList(mCategorieId, 0, 1);
						if (js.isSuccess()) {
							objs.addAll(js.news);
							mTotalFound = js.totalFound;
						}
					}

				} catch (Exception err) {

				}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<News> result) {
			super.onPostExecute(result);
			mLoadingMore = false;
			hideLoadingControl();

			// Compares the total with this batch's size, not with the whole list. For example, a
			// total of 50 and a batch of 20 adds the footer, and setAdapter may remove it again.
			if (mTotalFound > result.size()) {
				addFooterWhileLoadingMore();
			}

			// Uses the same condition as doInBackground, so the list is appended exactly when the
			// next page was fetched.
			if (mNewsAdapter != null && !mWannaReload) {
				setAdapter(result, TYPE_LIST_ADDED);
			} else {
				setAdapter(result, TYPE_LIST_REPLACED);
			}
		}
	}

	private void showLoadingControl() {
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		mLoadingFirst.setVisibility(View.GONE);
	}

	private void setAdapter(List<News> objs, int type) {
		// The retry panel appears only when the batch is empty and the list would be empty too: no
		// adapter yet, a forced reload, an empty adapter, or a replacement. Connectivity is
		// checked again to pick the message.
		if (objs.size() == 0 && (mNewsAdapter == null || mForceLoading || mNewsAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)) {
			if (!NetworkUtility.hasNetworkConnection()) {
				showRetryControl(0);
			} else {
				showRetryControl(1);
			}
		} else {
			hideRetryControl();
		}

		if (mNewsAdapter == null) {
			// The first result creates the adapter, even when it is empty.
			mNewsAdapter = new NewsAdapter(this, objs);
			mNewsListView.setAdapter(mNewsAdapter);
		} else {
			mNewsAdapter.notifyListObjectChanged(objs, type);
		}

		// Paging stops once the list holds every reported item, reaches 80 items, or a
		// batch comes back empty, until a retry or refresh reloads page 1. The footer is removed
		// with it.
		if (mNewsAdapter.getCount() >= mTotalFound || mNewsAdapter.getCount() >= 80 || objs.size() == 0) {
			mScrollable = false;
			removeFooter();
		}
	}

	private void showRetryControl(int type) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msg = (TextView) mRetryLayout.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout.findViewById(R.id.retry_icon);
			// Type 0 means no network and type 1 means no data; any other value shows the panel
			// with its previous text.
			if (type == 0) {
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			} else if (type == 1) {
				msg.setText(getString(R.string.news_empty_hihi));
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
	public void onTestNotification(String number) {
	}

	@Override
	public void onShowNotification(String title, String message) {
	}

	@Override
	public void onShowNotificationOnTitle(int total) {
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		// The badge changes only outside category mode, and it is shown even for a total of 0,
		// unlike in updateAccountInfoView.
		if (txtNoti != null && (mCategorieName == null || mCategorieId == -1)) {
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText("" + total);
		}

	}
}
