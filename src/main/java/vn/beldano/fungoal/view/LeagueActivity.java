/*
 * Shows the list of football leagues inside a tab, with a slide-out main menu to its left in a
 * horizontal scroll view. onCreate builds the two pages and registers this activity for
 * killed-process, push-notification and network events, plus a local broadcast that closes the
 * menu. Each onResume sets mForceLoading and starts LeagueLoadTask, whose result goes through
 * setAdapter, which fills the list or shows a retry panel. Opening the menu refreshes account data
 * on a worker thread and reports back to the UI thread through mHandler. menuOut, scrollView, menu
 * and app are static, so all instances and setSelectingOnTab share them.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.c2dm.C2DMReceiver;
import vn.beldano.fungoal.c2dm.NotificationListener;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonLeague;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.League;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.view.adapter.LeagueAdapter;
import vn.beldano.fungoal.view.gui.MainMenu;
import vn.beldano.fungoal.view.gui.MyHorizontalScrollView;
import vn.beldano.fungoal.view.holder.UpcomingTabHolder;

public class LeagueActivity extends BaseActivity implements NetworkStatusListener, NotificationListener, KilledErrorListener {
	/**
	 * List types passed to setAdapter and on to LeagueAdapter: ADDED when an adapter exists and no
	 * forced load is pending, REPLACED otherwise.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;

	/**
	 * Whether the left menu is showing; ClickListenerForScrolling toggles it, setSelectingOnTab
	 * clears it and receiverCloseMenu reads it.
	 */
	private static boolean menuOut = false;
	/**
	 * Message codes for mHandler; both lead to the same refresh from the stored account.
	 */
	private static final int UPDATE_ACCOUNT_SUCCESS = 0;
	private static final int UPDATE_ACCOUNT_FAIL = 1;

	private Activity mActivity;
	private Context mContext;
	
	private Button btnResult;
	private Button btnSchedule;
	private Button btnLeague;
	private Button mPreRightBtn;
	private Button mRightBtn;
	private Button mMainMemu;
	
	private ListView mLeagueListView;
	private LeagueAdapter mLeagueAdapter;
	
	private LinearLayout mRetryLayout;
	private LinearLayout mLoadingFirst;
	private ProgressBar spin;

	private static MyHorizontalScrollView scrollView;
	private static View menu;
	private static View app;
	private LayoutInflater inflater;
	private DataStore mDataStore;
	private UpcomingTabHolder mUpcomingTabHolder;
	/**
	 * Set to true on every resume, and nothing in this class sets it back to false, so once set
	 * each later load shows the spinner and replaces the list.
	 */
	private boolean mForceLoading = false;	
	/**
	 * True until the menu is first opened; that first opening shows the stored account without a
	 * network call.
	 */
	private boolean menuShowFirstTime;
	/**
	 * Built in onCreate and used by onKilledBySystem to relaunch RegisterActivity through the
	 * alarm manager.
	 */
	private PendingIntent pendingIntent;

	@Override
	public void onStart() {
		super.onStart();
		// Google Analytic
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("TabSchedule.League");
		EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
	}

	public void onStop() {
		// Google Analytic
		EasyTracker.getInstance().activityStop(this);  
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before content is set, so this precedes
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.frame_layout_live, null);
		setContentView(scrollView);
		mContext = this;
		mActivity = this;
		menuShowFirstTime = true;
		mDataStore = DataStore.getInstanceEx(mContext);
		// The parent activity is the tab holder; the cast throws if this activity is hosted by any
		// other parent.
		mUpcomingTabHolder = (UpcomingTabHolder)getParent();
		// Listeners are registered under this class name as key.
		DataStore.addKilledErrorListener(LeagueActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)), Intent.FLAG_ACTIVITY_CLEAR_TOP);
		C2DMReceiver.addNotificationListener(LeagueActivity.class.getName(), this);
		NetworkUtility.registerNetworkNotification(this);
		NetworkUtility.addNetworkStatusListener(LeagueActivity.class.getName(), this);
		
		// đăng ký sự kiện close left menu
		LocalBroadcastManager.getInstance(this).registerReceiver(receiverCloseMenu, new IntentFilter(
				"EVENT_CLOSE_MENU"));	
		
		initComponentView();
	}
	
	@Override
	protected void onDestroy() {
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverCloseMenu);

		super.onDestroy();
	}
	
	/**
	 * Closing goes through the menu button's own click handler, so menuOut stays in step with the
	 * scroll position.
	 */
	BroadcastReceiver receiverCloseMenu = new BroadcastReceiver(){ 
		@Override
		public void onReceive(Context context, Intent intent) {
			if (menuOut) {
				mMainMemu.performClick();
			}
		}
	};
	
	/**
	 * Update notification count on titlebar
	 */
	private void showHideNotificationOnTitleBar() {
		Account account = mDataStore.getAccount();
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		// Waiting bets drive the badge: zero hides it, e.g. 3 shows "3"; the badge lookup may
		// return null, hence the check.
		int total = account.getBet_waiting();
		if (txtNoti != null) {
			if (total == 0) {
				txtNoti.setVisibility(View.GONE);
			} else {
				txtNoti.setVisibility(View.VISIBLE);
				txtNoti.setText(""+total);
			}
		}
	}
	
	/**
	 * Inflates the menu and list pages, wires the top-bar buttons and hands both pages to the
	 * scroll view.
	 */
	private void initComponentView() {
		menu = inflater.inflate(R.layout.view_main_menu, null);
		app = inflater.inflate(R.layout.layout_activity_league, null);
		
		mLeagueListView = (ListView) app.findViewById(R.id.listview_league);
		mLeagueListView.setOnItemClickListener(onItemClickListener);
		mRetryLayout = (LinearLayout) app.findViewById(R.id.loading_retry);
		mMainMemu = (Button) app.findViewById(R.id.btn_topbar_menu);
		mPreRightBtn = (Button) app.findViewById(R.id.btn_topbar_share);
		mPreRightBtn.setVisibility(View.VISIBLE);
		mPreRightBtn.setBackgroundResource(R.drawable.selector_btn_edit);
		mPreRightBtn.setOnClickListener(onReloadBtnClickListener);
		app.findViewById(R.id.img_topbar_schedule_logo).setVisibility(View.VISIBLE);
		mRightBtn = (Button) app.findViewById(R.id.btn_topbar_refresh);
		mRightBtn.setVisibility(View.GONE);
		btnResult = (Button) app.findViewById(R.id.btn_topbar_schedule_result);
		btnSchedule = (Button) app.findViewById(R.id.btn_topbar_schedule_schedule);
		btnLeague = (Button) app.findViewById(R.id.btn_topbar_schedule_league);

		btnSchedule.setSelected(false);
		btnResult.setSelected(false);
		btnLeague.setSelected(true);
		btnResult.setOnClickListener(onLiveBtnClickListener);
		btnSchedule.setOnClickListener(onCalendarBtnClickListener);
		mMainMemu.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));

		// Order matters: index 0 is the menu and index 1 the list, so starting at 1 leaves the
		// menu off-screen, matching menuOut false.
		View[] children = new View[] { menu, app };
		// Scroll to app (view number 2)
		int scrollToViewIdx = 1;
		scrollView.initViews(children, scrollToViewIdx, new LiveActivity.SizeCallbackForMenu(mMainMemu));
		
		hideRetryControl();
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			Object obj = (Object) adapter.getItemAtPosition(position);
			// Every adapter item is a League; its id and name, with mode "lg", are passed to
			// UpcomingActivity.
			League leagueID = (League) obj;

		    startActivity(new Intent(mActivity.getParent(), UpcomingActivity.class)
				.putExtra("leagueID", leagueID.getId())
				.putExtra("mode", "lg")
				.putExtra("lname", leagueID.getName()));
		    LeagueActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	OnClickListener onCalendarBtnClickListener = new OnClickListener() {

		public void onClick(View v) {
			// Swaps the tab's content to the schedule page through the holder instead of starting
			// a separate activity.
			UpcomingTabHolder upcomingTabHolder = (UpcomingTabHolder) mActivity.getParent();
			upcomingTabHolder.startChildActivity(UpcomingActivity.class.getName(), new Intent(mActivity.getParent(), UpcomingActivity.class));
		}
	};

	OnClickListener onLiveBtnClickListener = new OnClickListener() {

		public void onClick(View v) {
			UpcomingTabHolder upcomingTabHolder = (UpcomingTabHolder) mActivity.getParent();
			upcomingTabHolder.startChildActivity(LiveActivity.class.getName(), new Intent(mActivity.getParent(), LiveActivity.class));
		}
	};

	OnClickListener onReloadBtnClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			// Opens LeagueSettingActivity from the edit-styled top-bar button, with the same
			// slide-left animation as list taps.
			Intent intent = new Intent(mContext, LeagueSettingActivity.class);
			startActivity(intent);
			LeagueActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	/**
	 * Scrolls to the menu's measured width, which hides the menu, and clears menuOut; it does
	 * nothing until initComponentView has inflated the static views.
	 */
	public static void setSelectingOnTab(boolean value) {
		if (menu != null && scrollView != null) {
			int menuWidth = menu.getMeasuredWidth();
			scrollView.smoothScrollTo(menuWidth, 0);
			menuOut = false;
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		showHideNotificationOnTitleBar();

		// Forcing makes LeagueLoadTask show the spinner and replace the list on every return to
		// this screen.
		mForceLoading = true;
		new LeagueLoadTask().execute(0);
	}

	/**
	 * Fetches leagues off the UI thread; an empty result stands for no network, a failed response
	 * or an exception alike.
	 */
	class LeagueLoadTask extends AsyncTask<Integer, Integer, List<League>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner shows on the first load (no adapter yet) or on any forced load.
			if (mLeagueAdapter == null || mForceLoading) {
				showLoadingControl();
			}

			hideRetryControl();
		}

		@Override
		protected List<League> doInBackground(Integer... params) {

			List<League> objs = new ArrayList<League>();
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					JsonLeague js = JsonLeague.loadListOfLeague(0, 0);

					if (js.isSuccess()) {
						objs.addAll(js.leagues);
					}
				} catch (Exception ex) {

				}
			}

			return objs;

		}

		@Override
		protected void onPostExecute(List<League> result) {
			super.onPostExecute(result);

			hideLoadingControl();

			// After onResume mForceLoading is true, so this takes the REPLACED branch.
			if (mLeagueAdapter != null && !mForceLoading) {
				setAdapter(result, TYPE_LIST_ADDED);
			} else {
				setAdapter(result, TYPE_LIST_REPLACED);
			}
		}
	}

	private void showLoadingControl() {
		// The view is looked up again on each call, so the field is always the current one.
		mLoadingFirst = (LinearLayout) app.findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		mLoadingFirst = (LinearLayout) app.findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.GONE);
	}

	private void setAdapter(List<League> objs, int type) {

		// Retry shows for an empty result unless items would be kept: e.g. adapter has 5 items,
		// not forced, type ADDED, result empty, so the panel stays hidden and the 5 remain.
		if (objs.size() == 0 && (mLeagueAdapter == null || mForceLoading || (mLeagueAdapter != null && mLeagueAdapter.getCount() == 0) || type == TYPE_LIST_REPLACED)) {
			// Connected means the server had nothing (message 1); offline gives message 0.
			if (NetworkUtility.hasNetworkConnection()) {

				showRetryControl(1);
			} else {

				showRetryControl(0);
			}
		} else {
			hideRetryControl();
		}

		// The first call creates the adapter with this list; later calls give the list and type to
		// the existing adapter.
		if (mLeagueAdapter == null) {
			mLeagueAdapter = new LeagueAdapter(mActivity, objs,false);
			mLeagueListView.setAdapter(mLeagueAdapter);
		} else {

			mLeagueAdapter.notifyListObjectChanged(objs, type);
		}

	}

	private void hideRetryControl() {

		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 0 shows the no-network message and icon, 1 the empty-list ones; any other value shows the
	 * panel without changing them.
	 */
	private void showRetryControl(int type) {

		if (mRetryLayout != null) {

			mRetryLayout.setVisibility(View.VISIBLE);

			TextView msg = (TextView) mRetryLayout.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout.findViewById(R.id.retry_icon);
			if (type == 0) // InValid network
			{
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			} else if (type == 1) {
				msg.setText(getString(R.string.league_empty_hihi));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}

		}
	}

	/**
	 * Toggles the menu by scrolling the whole scroll view: left 0 reveals the menu, left equal to
	 * the menu width hides it.
	 */
	private class ClickListenerForScrolling implements OnClickListener {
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
			// The measured width is only valid after layout, so it is read at click time.
			int menuWidth = menu.getMeasuredWidth();
			menu.setVisibility(View.VISIBLE);

			// Scroll to 0 or measuredWidth
			if (!menuOut) {
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
				// Account data is refreshed on every opening, not on closing.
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
	 * Rebuilds the menu contents from the stored account and sets the badge by the same rule as
	 * showHideNotificationOnTitleBar.
	 */
	private void updateAccountInfoView() {
		Account account = mDataStore.getAccount();
		// Init menu main
		MainMenu.init(this, menu, account);
		// set number of notification
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		int total = account.getBet_waiting();
		if (txtNoti != null) {
			if (total == 0) {
				txtNoti.setVisibility(View.GONE);
			} else {
				txtNoti.setVisibility(View.VISIBLE);
				txtNoti.setText("" + total);
			}
		}
	}
	
	/**
	 * update account information in backgound
	 */
	private void updateAccountInfoBg() {
		if (menuShowFirstTime) {
			menuShowFirstTime = false;
			mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
		} else {
			Thread dataInitializationThread = new Thread() {
				public void run() {
					JsonAccount js = JsonAccount.loadInfo();
					// Only the first returned account is stored; an unsuccessful or empty response
					// sends UPDATE_ACCOUNT_FAIL.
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
	 * handler dispatch event
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoadingControl();
			switch (msg.what) {

			case UPDATE_ACCOUNT_SUCCESS:
				updateAccountInfoView();
				break;

			case UPDATE_ACCOUNT_FAIL:
				updateAccountInfoView();
				break;
			}
		}
	};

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
	public void onTestNotification(String message) {
		
	}

	@Override
	public void onShowNotification(String title, String message) {
		
	}

	@Override
	public void onShowNotificationOnTitle(int total) {
		// Sets the count text without changing visibility, so a hidden badge stays hidden.
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		if (txtNoti != null) {
			txtNoti.setText(""+total);
		}
	}

	@Override
	public void onKilledBySystem() {
		// Clears all killed-error listeners, schedules RegisterActivity about one second later
		// with an RTC alarm, then ends the process so the alarm restarts the app.
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
}
