/*
 * Shows a pull-to-refresh list of upcoming matches fetched with the "hasgame" filter, so the user
 * can pick a match. onCreate reads an account and an Is11Game flag from the launch extras,
 * registers for killed-process and network callbacks, and starts an UpcomingLoadTask. Each task
 * fetches on a background thread, and its onPostExecute hands the result to setAdapter, which
 * either replaces the rows (first load, refresh button, pull down) or appends them (pull up).
 * mWannaReload is set by whichever control starts the task. It decides both which page is fetched
 * and whether rows are replaced, and setAdapter shows a retry layout when nothing can be
 * displayed.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonMatch;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.adapter.LiveAdapter;
import vn.beldano.fungoal.view.gui.PullToRefreshBase;
import vn.beldano.fungoal.view.gui.PullToRefreshView;

public class PickMatchActivity extends BaseActivity implements
		KilledErrorListener, NetworkStatusListener {

	/**
	 * Values for setAdapter's type: ADDED appends the rows to the adapter, REPLACED swaps the
	 * whole list and re-attaches the adapter.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;

	private PullToRefreshView mListView;
	private LiveAdapter mLiveAdapter;
	private Button mBackBtn;
	private LinearLayout mLoadingFirst;
	private LinearLayout mRetryLayout;
	/**
	 * True means the next load fetches the first page and replaces the list, false means it
	 * fetches the following page and appends. The refresh button and the pull handlers set it just
	 * before starting each task.
	 */
	private boolean mWannaReload = true;
	/**
	 * True until the first setAdapter call; while true, onPreExecute shows the full-screen loading
	 * view and an empty result shows the retry layout.
	 */
	private boolean mForceLoading = true;
	/**
	 * Page number the data store reports for the rows already shown; written only during pull-up
	 * loads.
	 */
	private int mCurrentPage = 1;
	private DataStore mDataStore;
	/**
	 * Relaunch target used by onKilledBySystem: it starts RegisterActivity.
	 */
	private PendingIntent pendingIntent;

	private Account mAccount = null;

	private boolean is11Game = false;

	/**
	 * Called when the activity is first created.
	 */

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_pick_match);
		// Registered under the class name so that onDestroy can remove exactly this entry.
		DataStore.addKilledErrorListener(PickMatchActivity.class.getName(),
				this);
		mDataStore = DataStore.getInstance();

		pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Extras are optional; without them mAccount stays null and is11Game stays false.
		Bundle b = getIntent().getExtras();

		if (null != b) {
			mAccount = (Account) Session.getSharedObject(b);
			is11Game = b.getBoolean("Is11Game", false);
		}

		// Register for network status notification
		NetworkUtility.registerNetworkNotification(this);
		NetworkUtility.addNetworkStatusListener(
				PickMatchActivity.class.getName(), this);

		initComponentView();
		// First load: mLiveAdapter is still null, so the task fetches the first page and shows the
		// loading view.
		new UpcomingLoadTask().execute(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters with the same class-name keys that onCreate used.
		DataStore.removeKilledErrorListener(PickMatchActivity.class.getName());

		// Unregister for network notification
		NetworkUtility
				.removeNetworkStatusListener(PickMatchActivity.class.getName());
		NetworkUtility.unregisterNetworkNotification(this);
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
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initComponentView() {
		mListView = (PullToRefreshView) this
				.findViewById(R.id.listview_pick_match);

		mBackBtn = (Button) this.findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mBackBtn.setOnClickListener(onBackBtnListener);
		// TextView
		TextView mTitle = (TextView) this.findViewById(R.id.tv_topbar_title);
		mTitle.setText(getString(R.string.txt_chon_chan_dau));

		// Button refresh
		Button mRetryBtn = (Button) this.findViewById(R.id.btn_topbar_refresh);
		mRetryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The refresh button reloads from the first page and replaces the list.
				mWannaReload = true;
				new UpcomingLoadTask().execute(0);
			}
		});

		// TextView retry
		mRetryLayout = (LinearLayout) this.findViewById(R.id.loading_retry);

		mListView.setDisableScrollingWhileRefreshing(true);
		// create an OnRefreshListener2 when in 2 scroll modes
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
				// create and set the pull label text
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
								| DateUtils.FORMAT_SHOW_TIME);
				mListView.setLastUpdatedLabel(label);
				// Pulling down restarts from the first page.
				mWannaReload = true;
				hideRetryControl();
				new UpcomingLoadTask().execute(0);

			}

			@Override
			public void onPullUpToRefresh() {
				// create and set the pull label text
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
								| DateUtils.FORMAT_SHOW_TIME);
				mListView.setLastUpdatedLabel(label);
				// Pulling up asks for the next page and appends it to the existing rows.
				mWannaReload = false;
				hideRetryControl();
				new UpcomingLoadTask().execute(0);
			}
		});
		// The retry layout starts hidden; only setAdapter shows it, after a load.
		hideRetryControl();

	}

	private void showLoadingControl() {
		// The view is looked up on every call rather than cached once in initComponentView.
		mLoadingFirst = (LinearLayout) this
				.findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		mLoadingFirst = (LinearLayout) this
				.findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.GONE);
	}

	/**
	 * set adapter
	 * 
	 * @param objs
	 * @param type
	 */
	private void setAdapter(List<Match> objs, int type) {
		// An empty result shows the retry layout only when nothing would be visible: no adapter
		// yet, the first load, an empty adapter, or a replace. Example: 20 rows are shown and a
		// pull-up returns 0 matches, so type is ADDED, the count is 20 and mForceLoading is false.
		// The else branch then hides the retry layout and the 20 rows stay.
		if (objs.size() == 0
				&& (mLiveAdapter == null || mForceLoading
						|| mLiveAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)) {
			// Picks the message: with a connection the server gave no match (type 1), without one
			// the device is offline (type 0).
			if (NetworkUtility.hasNetworkConnection()) {
				showRetryControl(1);
			} else {
				showRetryControl(0);
			}
		} else {
			hideRetryControl();
		}
		// After this, once an adapter exists, onPreExecute no longer shows the full-screen loading
		// view.
		mForceLoading = false;
		ListView actualListView = mListView.getRefreshableView();
		if (mLiveAdapter == null) {
			// The first result creates the adapter with the account, even when the list is empty.
			mLiveAdapter = new LiveAdapter(this, objs, LiveAdapter.TYPE_11,
					null);
			mLiveAdapter.setAccount(mAccount);
			actualListView.setAdapter(mLiveAdapter);

		} else {
			mLiveAdapter.notifyListObjectChanged(objs, type);
			if (type == TYPE_LIST_REPLACED) {
				// Re-attaching after a replace makes the list view start over on the new rows.
				actualListView.setAdapter(mLiveAdapter);
			}
		}
	}

	/**
	 * Show Retry Layout
	 * 
	 * @param type
	 *            0 - No network available 1 - No data available
	 */
	private void showRetryControl(int type) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msg = (TextView) mRetryLayout
					.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout
					.findViewById(R.id.retry_icon);

			// Any other type keeps the previous message and icon but still shows the layout.
			if (type == 0) {
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			} else if (type == 1) {
				msg.setText(getString(R.string.pick_match_no_match));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}

	/**
	 * Hide Retry Layout
	 */
	private void hideRetryControl() {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}

	class UpcomingLoadTask extends AsyncTask<Integer, Integer, List<Match>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen loading view appears only for the first load; later loads show only
			// the pull-to-refresh header.
			if (mLiveAdapter == null || mForceLoading) {
				showLoadingControl();
			}
		}

		@Override
		protected List<Match> doInBackground(Integer... params) {

			// An offline device, an unsuccessful response or any thrown exception leaves this list
			// empty, and setAdapter then reports it with the retry layout.
			List<Match> objs = new ArrayList<Match>();
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					// Same condition as in onPostExecute, so a fetched first page replaces the
					// list and a later page is appended, as long as mWannaReload doesn't change
					// while the task runs.
					if (mLiveAdapter == null || mWannaReload) {
						// The second argument is the page number, here the first page; the append
						// branch passes mCurrentPage + 1 in the same position.
						JsonMatch js = JsonMatch
								.loadUpcomingMatchesWithFilter(-1, 1,
										"hasgame");
						if (js.isSuccess()) {
							objs.addAll(js.matches);
						}
					} else {
						// The request is for the page after the one the current rows fill. This list
						// loads 20 matches a page and getCurrentPageEx counts 10 a page.
						mCurrentPage = mDataStore
								.getCurrentPageEx(mLiveAdapter.getCount() / 2);
						JsonMatch js = JsonMatch
								.loadUpcomingMatchesWithFilter(-1,
										mCurrentPage + 1, "hasgame");
						if (js.isSuccess()) {
							objs.addAll(js.matches);
						}
					}

				} catch (Exception e) {
				}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<Match> result) {
			super.onPostExecute(result);
			hideLoadingControl();
			// Ends the pull header's refreshing state whether or not anything was loaded.
			mListView.onRefreshComplete();
			if (mLiveAdapter == null || mWannaReload) {
				setAdapter(result, TYPE_LIST_REPLACED);
			} else {
				setAdapter(result, TYPE_LIST_ADDED);
			}
		}

	}

	/**
	 * Listener on back button
	 */
	View.OnClickListener onBackBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Runs the normal back handling, then replaces the exit transition with a slide-right
			// animation.
			PickMatchActivity.this.onBackPressed();
			PickMatchActivity.this.overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);

		}
	};

	@Override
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

	/**
	 * Network changes don't start a load; the list reloads only from the refresh button or a pull.
	 */
	@Override
	public void onNetworkUnavailable() {
	}

	@Override
	public void onNetworkAvailable() {
	}

	@Override
	public void onNetworkChange() {
	}

}
