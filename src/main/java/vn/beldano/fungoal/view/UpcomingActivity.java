/*
 * Shows a paged list of upcoming matches, either for every league or for one league given by the
 * "lname" and "leagueID" extras, beside a main menu that slides in from the left inside a
 * horizontal scroll view. Each resume starts UpcomingLoadTask for the first page and RoamLoadTask
 * for a broadcast line, and scrolling to the idle end of the list loads further pages, appending
 * them until 80 rows. The flags mWannaReload, mForceLoading, mLoadingMore and mScrollable are set
 * by whoever starts a load, then read by the task to choose between replacing and appending and
 * whether to show the full loading view. Without a network, and only in offline mode, matches come
 * from the DataStore cache, and online first-page results refresh that cache. onCreate registers
 * the killed-error, network and notification listeners, and onDestroy removes the killed-error and
 * network ones.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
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
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.c2dm.C2DMReceiver;
import vn.beldano.fungoal.c2dm.NotificationListener;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonLeague;
import vn.beldano.fungoal.clientserver.JsonMatch;
import vn.beldano.fungoal.clientserver.JsonRoam;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.League;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.utils.Utility;
import vn.beldano.fungoal.view.adapter.LiveAdapter;
import vn.beldano.fungoal.view.gui.MainMenu;
import vn.beldano.fungoal.view.gui.MyHorizontalScrollView;
import vn.beldano.fungoal.view.gui.PullToRefreshView;
import vn.beldano.fungoal.view.holder.UpcomingTabHolder;

public class UpcomingActivity extends BaseActivity implements
		KilledErrorListener, NetworkStatusListener, NotificationListener {

	/**
	 * Message codes for mHandler; handleMessage acts on the GET_DATA_* and UPDATE_ACCOUNT_*
	 * values.
	 */
	private static final int LIKE_FAIL = 5;
	private static final int UNLIKE_FAIL = 6;
	private static final int SUCCESS = 4;
	private static final int UPDATE_ACCOUNT_SUCCESS = 2;
	private static final int UPDATE_ACCOUNT_FAIL = 3;
	private static final int GET_DATA_FAIL = 1;
	private static final int GET_DATA_SUCCESS = 0;
	/**
	 * Passed by onPostExecute to setAdapter: ADDED when a later page joins an existing adapter,
	 * REPLACED on a first load or reload, where an empty result also brings up the retry panel.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;

	private UpcomingTabHolder mUpcomingTabHolder;
	private ProgressBar spin;
	/**
	 * True asks the next UpcomingLoadTask to fetch page 1 and replace the list; set on resume,
	 * reload and going online, and cleared only by the scroll listener before a load-more.
	 */
	private boolean mWannaReload = false;
	/**
	 * Makes onPreExecute show the full loading view even when an adapter already exists.
	 */
	private boolean mForceLoading = false;
	/**
	 * Cleared by setAdapter once paging should stop; set again only by a replacing load.
	 */
	private boolean mScrollable = true;
	/**
	 * Keeps the scroll listener from starting a second page load while one is running;
	 * onPostExecute clears it.
	 */
	private boolean mLoadingMore = false;

	private int mCurrentPage = 1;
	/**
	 * Total reported by the server, or the cache size when offline; written on the task's worker
	 * thread and read in onPostExecute and setAdapter.
	 */
	private int mTotalFound = 0;
	/**
	 * Stays -1 without extras; both -1 and 0 count as all leagues, since only values above 0 hide
	 * the top bar and set LiveAdapter's flag.
	 */
	private int mLeagueId = -1;
	private Context mContext;

	private DataStore mDataStore;

	/** BEGIN: Define menu view */
	/** BEGIN: Define slide menu. */
	private static View menu;

	private View app;
	private static MyHorizontalScrollView scrollView;
	private Activity mActivity;
	private LayoutInflater inflater;

	static boolean menuOut = false;

	/** END: Define slide menu. */

	/** BEGIN: Use for menu view. */
	private TextView mTitle;
	private Button mMainMemuBtn;
	private Button mBackBtn;
	private Button btnSchedule;
	private Button btnLeague;
	private Button btnResult;
	private Button btnShare;
	/**
	 * Non-null puts the screen in per-league mode: title shown, back button instead of the menu
	 * button, no tab buttons and no notification badge.
	 */
	private String mLname;
	private PullToRefreshView mUpcomingListViewEx;
	private Button mReloadBtn;

	/** END: Use for menu view. */

	/** END: Define menu view */

	private ListView mUpcomingListView;
	private LinearLayout mRetryLayout;
	private LinearLayout mLoadingFirst;
	private Button mRetryBtn;

	/**
	 * Holds League objects with a default entry of id -1 at index 0; filled by loadListOfLeague on
	 * a worker thread.
	 */
	private List<Object> mListLeague;
	private LiveAdapter mLiveAdapter;
	private View footer;

	private LinearLayout mLayoutRoam;

	View viwTopBar;
	View viwLogo;
	private PendingIntent pendingIntent;

	AbsListView.OnScrollListener onUpcomingScrollListener = new AbsListView.OnScrollListener() {
		boolean endListReacher = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loading more starts only when scrolling stops with the last row visible, paging is
			// still allowed and no page load is running.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (endListReacher && mScrollable && !mLoadingMore) {

					// Caps the list near 80 rows; setAdapter also stops paging at 80, so a full
					// list never asks for more.
					if (mLiveAdapter.getCount() <= 80) {
						mForceLoading = false;
						mWannaReload = false;
						mLoadingMore = true;
						new UpcomingLoadTask().execute(0);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Counts the footer too. Example: first visible 30, 10 visible, 40 in total gives
			// true.
			endListReacher = ((firstVisibleItem + visibleItemCount) == totalItemCount);
		}
	};

	private boolean menuShowFirstTime;

	/**
	 * Created on the UI thread, so worker threads post results here; every message first hides the
	 * loading view.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoadingControl();
			switch (msg.what) {

			case GET_DATA_SUCCESS:

				break;
			case GET_DATA_FAIL:
				Toast.makeText(mContext,
						getString(R.string.cannot_get_data), Toast.LENGTH_SHORT)
						.show();
				break;
			// Success and failure both redraw from the stored account, so a failed fetch still
			// shows the last known values.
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

	View.OnClickListener onLiveBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			UpcomingTabHolder upcomingTabHolder = ((UpcomingTabHolder) mActivity
					.getParent());
			upcomingTabHolder.startChildActivity(LiveActivity.class.getName(),
					new Intent(mActivity.getParent(), LiveActivity.class));
		}
	};

	View.OnClickListener onLeague_BtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			UpcomingTabHolder upcomingTabHolder = ((UpcomingTabHolder) mActivity
					.getParent());
			upcomingTabHolder.startChildActivity(LeagueActivity.class.getName(),
					new Intent(mActivity.getParent(), LeagueActivity.class));
		}
	};

	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	/** BEGIN: Use for slide menu view. */

	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		/**
		 * Measured width of the slide button; 0 until onGlobalLayout runs, so until then the menu
		 * gets the full width.
		 */
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		public void onGlobalLayout() {
			btnWidth = btnSlide.getMeasuredWidth();
			System.out.println("btnWidth=" + btnWidth);
		}

		/**
		 * Fills dims with the size for child idx. Example: w 480 and a button 80 wide give the
		 * menu (index 0) 400, leaving the button visible beside it.
		 */
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;

			// leave room for the slide button beside the menu.
			if (idx == 0) {
				dims[0] = w - btnWidth;
			}

		}
	}

	/*
	 * When the button is clicked, the menu is either opened or closed based on
	 * the current state.
	 */
	private class ClickListenerForScrolling implements View.OnClickListener {

		HorizontalScrollView scrollView;
		View menu;

		public ClickListenerForScrolling(HorizontalScrollView scrollView,
				View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			// Measured before scrolling because the closing scroll distance equals the menu width.
			int menuWidth = menu.getMeasuredWidth();

			// Ensure the menu is visible
			menu.setVisibility(View.VISIBLE);

			// Scroll to 0 to reveal menu

			if (!menuOut) {
				// The menu is child 0, so scrolling to x 0 opens it, and the account view is
				// refreshed as it opens.
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
				updateAccountInfoBg();
			} else {
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
			}

			// Toggle state depending on current
			menuOut = !menuOut ? true : false;
		}
	}

	/** END: Use for slide menu view. */

	BroadcastReceiver receiverCloseMenu = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reuses the menu button's click so the scroll position and menuOut change together.
			if (menuOut) {
				mMainMemuBtn.performClick();
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = this;
		mActivity = this;

		DataStore.addKilledErrorListener(UpcomingActivity.class.getName(), this);
		// Relaunch target for onKilledBySystem, which schedules it through AlarmManager before
		// exiting.
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				PendingIntent.FLAG_IMMUTABLE);

		// The first menu opening draws the stored account without a network call.
		menuShowFirstTime = true;

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			mLname = extras.getString("lname");
		}

		// From here on mContext is the parent tab activity when there is one (the plain
		// per-league screen has none), so the DataStore, toasts and the confirm dialog are bound to it.
		mContext = getParent() != null ? getParent() : this;
		// Each later DataStore call, toast and dialog goes through the parent tab activity when
		// there is one.
		mDataStore = DataStore.getInstanceEx(mContext);

		if (extras != null)
			try {
				// Bundle.getInt gives 0 when the key is absent, so an extras bundle without
				// "leagueID" leaves 0 here, not -1.
				mLeagueId = extras.getInt("leagueID");
			} catch (Exception e) {
				mLeagueId = -1;
			}

		inflater = LayoutInflater.from(this);
		// This scroll view later holds both the menu and the match screen as children.
		scrollView = (MyHorizontalScrollView) inflater.inflate(
				R.layout.frame_layout_upcoming, null);

		mUpcomingTabHolder = (UpcomingTabHolder) getParent();

		setContentView(scrollView);

		C2DMReceiver.addNotificationListener(UpcomingActivity.class.getName(),
				this);

		NetworkUtility.registerNetworkNotification(this);
		NetworkUtility.addNetworkStatusListener(UpcomingActivity.class
				.getName(), this);

		// Must run last: it reads mLname and mLeagueId and passes scrollView its children.
		initComponentView();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("TabSchedule.Schedule");
		EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
	}

	@Override
	public void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DataStore.removeKilledErrorListener(UpcomingActivity.class.getName());
		NetworkUtility.removeNetworkStatusListener(UpcomingActivity.class
				.getName());
		NetworkUtility.unregisterNetworkNotification(this);
		// release resource
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				receiverCloseMenu);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	// get account info in background and update to GUI account info view
	private void updateAccountInfoBg() {
		// The first opening uses the stored account; later openings fetch the account on a worker
		// thread, store the first one returned and post the outcome to mHandler.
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

	private void updateAccountInfoView() {
		// The badge shows the account's waiting-bet count and is hidden at zero.
		Account account = mDataStore.getAccount();
		MainMenu.init(UpcomingActivity.this, menu, account);
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		int total = account.getBet_waiting();
		if (total == 0 && txtNoti != null)
			txtNoti.setVisibility(View.GONE);
		else {
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText("" + total);
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * Scrolls to the match screen and marks the menu closed; does nothing until onCreate has
	 * created both static views.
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
		// Every resume, including the first, reloads page 1 and replaces the list.
		mWannaReload = true;
		new UpcomingLoadTask().execute(0);
		new RoamLoadTask().execute(0);
		showHideNotificationOnTitleBar();
	}

	private void initComponentView() {
		// Menu and screen are inflated apart and handed to scrollView.initViews as children 0 and
		// 1.
		menu = inflater.inflate(R.layout.view_main_menu, null);
		app = inflater.inflate(R.layout.layout_activity_upcoming, null);
		mLoadingFirst = (LinearLayout) app
				.findViewById(R.id.loading_first_time);
		mLayoutRoam = (LinearLayout) app.findViewById(R.id.layout_broadcast);

		mMainMemuBtn = (Button) app.findViewById(R.id.btn_topbar_menu);
		viwTopBar = app.findViewById(R.id.viw_topbar_schedule_button);
		viwLogo = app.findViewById(R.id.img_topbar_schedule_logo);
		btnShare = (Button) app.findViewById(R.id.btn_topbar_share);
		btnShare.setVisibility(View.GONE);
		mReloadBtn = (Button) app.findViewById(R.id.btn_topbar_refresh);
		mReloadBtn.setOnClickListener(onReloadBtnClickListener);

		// The logo shows only on the all-leagues screen.
		viwLogo.setVisibility(StringHelper.isBlank(mLname) ? View.VISIBLE
				: View.GONE);
		btnResult = (Button) app.findViewById(R.id.btn_topbar_schedule_result);
		btnSchedule = (Button) app
				.findViewById(R.id.btn_topbar_schedule_schedule);
		btnLeague = (Button) app.findViewById(R.id.btn_topbar_schedule_league);

		btnSchedule.setSelected(true);
		btnResult.setSelected(false);
		btnLeague.setSelected(false);

		// The result and league buttons open sibling screens through the parent tab holder, not
		// startActivity.
		btnResult.setOnClickListener(onLiveBtnClickListener);
		btnLeague.setOnClickListener(onLeague_BtnClickListener);

		mUpcomingListView = (ListView) app.findViewById(R.id.listview_live);
		mRetryLayout = (LinearLayout) app.findViewById(R.id.loading_retry);
		mRetryBtn = (Button) app.findViewById(R.id.loading_retry_btn);
		mRetryBtn.setOnClickListener(onRetryBtnClickListener);

		// Slide menu
		mMainMemuBtn.setOnClickListener(new ClickListenerForScrolling(
				scrollView, menu));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				receiverCloseMenu, new IntentFilter("EVENT_CLOSE_MENU"));

		View[] children = new View[] { menu, app };

		// Scroll to app (view[1]) when layout finished.
		int scrollToViewIdx = 1;
		scrollView.initViews(children, scrollToViewIdx,
				new SizeCallbackForMenu(mMainMemuBtn));

		// Per-league mode swaps the slide-menu listener for a back listener and hides the tab
		// buttons.
		if (mLname != null) {
			mTitle = (TextView) app.findViewById(R.id.tv_topbar_title);
			mTitle.setSelected(true);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(mLname);
			mMainMemuBtn.setBackgroundResource(R.drawable.selector_button_back);
			mMainMemuBtn.setOnClickListener(onBackBtnClickListener);
			btnSchedule.setVisibility(View.GONE);
			btnResult.setVisibility(View.GONE);
			btnLeague.setVisibility(View.GONE);
		}

		mUpcomingListView.setOnScrollListener(onUpcomingScrollListener);
		if (mLeagueId > 0) {
			viwTopBar.setVisibility(View.GONE);
		}

		hideRetryControl();
	}

	private void showHideNotificationOnTitleBar() {
		Account account = mDataStore.getAccount();
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		int total = account.getBet_waiting();
		// Hidden when there are no waiting bets or in per-league mode; otherwise the count is
		// shown.
		if (total == 0 && txtNoti != null || mLname != null) {
			txtNoti.setVisibility(View.GONE);
		} else {
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText("" + total);
		}
	}

	private void hideAdsRegion() {
		((RelativeLayout) findViewById(R.id.banner_holder))
				.setVisibility(View.GONE);
		// Also saves that schedule ads are off.
		mDataStore.setScheduleAdsEnabled(false);
	}

	private void showAdsRegion() {
		((RelativeLayout) findViewById(R.id.banner_holder))
				.setVisibility(View.VISIBLE);
		Button btnCloseBanner = (Button) findViewById(R.id.btn_banner_delete);
		btnCloseBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideAdsRegion();
			}
		});
	}

	/** BEGIN: League API. */
	private boolean loadListOfLeague() {
		// Uses, in order, a non-empty list already held, the cached leagues if fresh and not
		// empty, then the server; only a failed or empty server reply returns false and leaves
		// mListLeague as it was.
		boolean result = true;
		if (mListLeague != null && mListLeague.size() > 0) {
			result = true;
		} else {
			if (!mDataStore.checkCachedDataExpire("LastUpdate_league", 1)
					&& mDataStore.getListLeague().size() != 0) {
				mListLeague = (List<Object>) (List) mDataStore.getListLeague();

				League defaultLeague = new League();
				defaultLeague.setId(-1);
				defaultLeague.setName(getString(R.string.default_string_value));
				defaultLeague.setLogo_url("");
				mListLeague.add(0, defaultLeague);
			} else {
				JsonLeague js = JsonLeague.loadListOfLeague(0, 1);
				if (js.isSuccess() && js.leagues.size() > 0) {
					result = true;
					mListLeague = new ArrayList<Object>();

					League defaultLeague = new League();
					defaultLeague.setId(-1);
					defaultLeague
							.setName(getString(R.string.default_string_value));
					defaultLeague.setLogo_url("");

					mListLeague.addAll(js.leagues);
					mDataStore.setConfig("LastUpdate_league",
							mDataStore.getCurrentTimeStamp());
					mDataStore.removeListLeague();
					// Stored before the default entry is inserted, so the cache holds only server
					// leagues.
					mDataStore.addListLeague((List) mListLeague);

					mListLeague.add(0, defaultLeague);
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	private void showLoadingControl() {
		// Hides the retry panel first so the two never show together.
		if (mRetryLayout != null && mRetryLayout.getVisibility() == View.VISIBLE) {
			mRetryLayout.setVisibility(View.GONE);
		}
		if (mLoadingFirst != null) {
			mLoadingFirst.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoadingControl() {
		if (mLoadingFirst != null) {
			mLoadingFirst.setVisibility(View.GONE);
		}
	}

	private void setAdapter(List<Match> objs, int type) {
		// The retry panel shows only for an empty page with nothing else to show; its message
		// depends on the network. Example: a load-more returning 0 onto 20 rows, with no reload
		// pending, keeps the list and hides the panel.
		if (objs.size() == 0
				&& (mLiveAdapter == null || mWannaReload
						|| mLiveAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)) {
			if (NetworkUtility.hasNetworkConnection()) {
				showRetryControl(1);
			} else {
				showRetryControl(0);
			}
		} else {
			hideRetryControl();
		}

		// The first call builds the adapter; later calls pass the page and type to
		// notifyListObjectChanged.
		if (mLiveAdapter == null) {
			mLiveAdapter = new LiveAdapter(this, objs, LiveAdapter.TYPE_SCHEDULE, null, mLeagueId <= 0 ? false : true);
			mUpcomingListView.setAdapter(mLiveAdapter);
		} else {
			mLiveAdapter.notifyListObjectChanged(objs, type);
		}

		// Ends paging and drops the footer. Example: total 45 with 40 rows keeps paging; 45 rows,
		// 80 rows or an empty page stop it.
		if (mLiveAdapter.getCount() >= mTotalFound
				|| mLiveAdapter.getCount() >= 80 || objs.size() == 0) {
			mScrollable = false;
			removeFooter();
		}
	}

	private void showRetryControl(int type) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);

			TextView msg = ((TextView) mRetryLayout
					.findViewById(R.id.retry_message));
			ImageView icon = ((ImageView) mRetryLayout
					.findViewById(R.id.retry_icon));

			// Type 0 is the no-network message, 1 the no-upcoming-match message; other values only
			// show the panel.
			if (type == 0) {
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			} else if (type == 1) {
				msg.setText(getString(R.string.upcoming_match_empty));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}

	private void hideRetryControl() {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}

	private void addFooterWhileLoadingMore() {
		// Adds the footer at most once and reuses one inflated view.
		if (mUpcomingListView != null
				&& mUpcomingListView.getFooterViewsCount() == 0) {
			if (footer == null) {
				footer = inflater.inflate(R.layout.view_loading_first_time,
						null);
			}
			mUpcomingListView.addFooterView(footer);
		}
	}

	private void removeFooter() {
		if (mUpcomingListView != null && mUpcomingListView.getFooterViewsCount() > 0 &&
				footer != null) {
			mUpcomingListView.removeFooterView(footer);
		}
	}

	private void setBannerAdapter(String objs) {
		WebView bannerWebView = (WebView) findViewById(R.id.webview_banner);
		Utility.setWebViewClient(mActivity.getParent(), bannerWebView);
		// An empty string hides the banner and turns schedule ads off; otherwise the HTML is
		// loaded into the WebView.
		if (objs.equals("")) {
			hideAdsRegion();
		} else {
			showAdsRegion();
			bannerWebView.loadDataWithBaseURL(null, objs, "text/html",
					"UTF-8", null);
		}
	}

	/** END: League API. */

	class UpcomingLoadTask extends
			AsyncTask<Integer, Integer, List<Match>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full loading view shows only before the first list or on a forced load;
			// load-more relies on the footer.
			if (mLiveAdapter == null || mForceLoading) {
				showLoadingControl();
			}
		}

		@Override
		protected List<Match> doInBackground(Integer... params) {
			List<Match> objs = new ArrayList<Match>();
			// Without a network, matches are read from the cache only in offline mode; otherwise
			// the empty list makes setAdapter show the no-network panel.
			if (!NetworkUtility.hasNetworkConnection()) {
				if (mDataStore.getConfig("CurrentMode").equals("offline")) {
					mDataStore.setConfig("LastMode", "offline");
					objs = mDataStore.getListMatches();
					mTotalFound = objs.size();
				}
			} else {
				try {
					// Page 1 is fetched when there is no list yet or a reload was asked for.
					if (mLiveAdapter == null || mWannaReload) {
						JsonMatch js = JsonMatch.loadUpcomingMatches(mLeagueId,
								1);
						if (js.isSuccess()) {
							objs.addAll(js.matches);

							// The cache is replaced when the last mode was offline or unset, or
							// its timestamp has expired, and the mode is then recorded as online.
							if (mDataStore.getConfig("LastMode").equals("offline")
									|| mDataStore.getConfig("LastMode").equals("")
									|| mDataStore.checkCachedDataExpire(
											"LastUpdate_upcoming", 1)) {
								mDataStore.removeListMatches();
								mDataStore.addListMatches(objs);
								mDataStore.setConfig("LastUpdate_upcoming",
										mDataStore.getCurrentTimeStamp());
								mDataStore.setConfig("LastMode", "online");
							}
							mTotalFound = js.totalFound;
						}
					} else {
						if (mLiveAdapter != null) {
							// 20 matches a page (getUrlMatchSchedule); getCurrentPageEx counts 10 a page
							mCurrentPage = mDataStore
									.getCurrentPageEx(mLiveAdapter.getCount() / 2);
							JsonMatch js = JsonMatch.loadUpcomingMatches(
									mLeagueId, mCurrentPage + 1);
							if (js.isSuccess()) {
								objs.addAll(js.matches);
								mTotalFound = js.totalFound;
							}
						}
					}
				} catch (Exception e) {
				}
			}
			// An exception ends the load with whatever objs held when it was thrown.
			return objs;
		}

		@Override
		protected void onPostExecute(List<Match> result) {
			super.onPostExecute(result);
			mLoadingMore = false;
			hideLoadingControl();
			// The footer goes on while the server reports more matches than this page. Example:
			// total 45 with 20 returned adds it.
			if (mTotalFound > result.size()) {
				addFooterWhileLoadingMore();
			}

			// Appends only when a list exists and no reload was asked for; a replacing load turns
			// paging back on.
			if (mLiveAdapter != null && !mWannaReload) {
				setAdapter(result, TYPE_LIST_ADDED);
			} else {
				mScrollable = true;
				setAdapter(result, TYPE_LIST_REPLACED);
			}
		}
	}

	class RoamLoadTask extends AsyncTask<Integer, Integer, JsonRoam> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JsonRoam doInBackground(Integer... params) {
			// Stays null without a network or when loading throws, which hides the broadcast
			// strip.
			JsonRoam roam = null;
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					roam = JsonRoam.loadRoam();
				} catch (Exception e) {
				}
			}
			return roam;
		}

		@Override
		protected void onPostExecute(JsonRoam result) {
			super.onPostExecute(result);

			// Shows the strip only for a non-empty message; tapping it opens FeedActivity.
			if (result != null && result.message != null
					&& !result.message.equals("")) {
				mLayoutRoam.setVisibility(View.VISIBLE);
				TextView txtRoam = (TextView) findViewById(R.id.txt_broadcast);
				txtRoam.setSelected(true);
				txtRoam.setText(result.message);
				mLayoutRoam.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						UpcomingActivity.this.startActivity(new Intent(
								mContext, FeedActivity.class));
					}
				});
			} else {
				mLayoutRoam.setVisibility(View.GONE);
			}

		}
	}

	View.OnClickListener onLeagueBtnListener = new View.OnClickListener() {

		// Loads leagues on a worker thread; mHandler hides the loading view and shows a toast on
		// failure.
		public void onClick(View v) {
			showLoadingControl();
			Thread dataInitializationThread = new Thread() {
				@Override
				public void run() {
					if (loadListOfLeague()) {
						mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(GET_DATA_FAIL);
					}
				}
			};
			dataInitializationThread.start();
		}
	};

	View.OnClickListener onRetryBtnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Forces the loading view but keeps mWannaReload, so the task picks page 1 or the next
			// page by its usual rule.
			mForceLoading = true;
			new UpcomingLoadTask().execute(0);
		}
	};

	View.OnClickListener onReloadBtnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Forces page 1 with the loading view and drops the footer before reloading.
			mForceLoading = true;
			mWannaReload = true;
			removeFooter();
			new UpcomingLoadTask().execute(0);
		}
	};

	/**
	 * Clears the shared listeners, schedules RegisterActivity about one second later through
	 * AlarmManager, then ends the process.
	 */
	public void onKilledBySystem() {
		NetworkUtility.removeAllNetworkStatusListener();
		NetworkUtility.unregisterNetworkNotification(this);
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

	public void onShowNotification(String title, String message) {
	}

	public void onTestNotification(String message) {

	}

	public void onNetworkAvailable() {
		// Asks the user to go online only while in offline mode.
		if (mDataStore.getConfig("CurrentMode").equals("offline"))
			showConfirmDialog(mContext
					.getString(R.string.dialog_message_go_to_online));
	}

	public void onNetworkChange() {

	}

	public void onNetworkUnavailable() {

	}

	/**
	 * OK switches CurrentMode to online and reloads page 1; Cancel leaves offline mode as it is.
	 */
	private void showConfirmDialog(String msg) {
		final Dialog askOnlineDialog = new Dialog(mContext);
		askOnlineDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		askOnlineDialog.setContentView(R.layout.layout_dialog_confirm);
		TextView title = (TextView) askOnlineDialog
				.findViewById(R.id.confirm_dialog_title);
		TextView contentTxt = (TextView) askOnlineDialog
				.findViewById(R.id.confirm_dialog_content);
		contentTxt.setText(msg);
		title.setText(mContext.getString(R.string.go_to_online_title));

		Button btnConfirmOk = (Button) askOnlineDialog
				.findViewById(R.id.confirm_dialog_ok_btn);
		Button btnConfirmCancel = (Button) askOnlineDialog
				.findViewById(R.id.confirm_dialog_cancel_btn);
		btnConfirmCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				askOnlineDialog.dismiss();
			}
		});
		btnConfirmOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				askOnlineDialog.dismiss();
				mDataStore.setConfig("CurrentMode", "online");
				mWannaReload = true;
				new UpcomingLoadTask().execute(0);
			}
		});
		askOnlineDialog.show();
	}

	public void onShowNotificationOnTitle(int total) {
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		// Shows the given count, zero included, except in per-league mode or when the badge view
		// is absent.
		if (txtNoti != null && mLname == null) {
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText("" + total);
		}
	}
}
