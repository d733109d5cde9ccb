/*
 * Shows a paged feed list with pull-to-refresh. onCreate registers listeners and starts the first
 * PMBoxLoadTask, which fetches a page through JsonFeed off the main thread and hands it to
 * setAdapter. setAdapter builds the FeedAdapter from the first result and later appends or
 * replaces rows. Pulling down reloads page 1, and pulling up requests the page after the one
 * DataStore derives from the row count. An empty result shows a retry panel saying either that
 * there is no network or that the feed is empty. onKilledBySystem schedules RegisterActivity one
 * second ahead and then ends the process.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonFeed;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.view.adapter.FeedAdapter;
import vn.beldano.fungoal.view.gui.PullToRefreshBase;
import vn.beldano.fungoal.view.gui.PullToRefreshView;

public class FeedActivity extends BaseActivity implements
		KilledErrorListener {
	/**
	 * Passed as the mode to setAdapter and FeedAdapter.notifyListObjectChanged; PMBoxLoadTask uses
	 * TYPE_LIST_ADDED for next-page loads and TYPE_LIST_REPLACED for page-1 loads.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;
	private static final int GET_DATA_SUCCESS = 0;
	private static final int GET_DATA_FAIL = 1;
	private static final int DELETE_SUCCESS = 2;
	private static final int DELETE_FAIL = 3;

	private Context mContext;

	/**
	 * Pull-down sets this to true and pull-up sets it to false. It is read once in onPreExecute,
	 * so its value when a task starts decides whether that task reloads or loads more.
	 */
	private boolean mWannaReload = false;
	private boolean mScrollable = true;
	private boolean mEndListReacher = false;
	/**
	 * mCurrentPage and mTotalFound are written from doInBackground on the worker thread and read
	 * on the main thread in setAdapter.
	 */
	private int mCurrentPage = 1;
	private int mTotalFound = 0;
	private PullToRefreshView mPMBoxListView;
	private ListView mActualListView;
	private LinearLayout mRetryLayout;
	private FeedAdapter mPMBoxAdapter;
	private Activity mActivity;
	private PendingIntent pendingIntent;
	private DataStore mDataStore;
	private Button mBackBtn;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_pm_box);

		// The listener is registered under the class name, and onDestroy removes it with the same
		// key.
		DataStore.addKilledErrorListener(FeedActivity.class.getName(), this);
		// The intent targets RegisterActivity and is fired by onKilledBySystem through
		// AlarmManager.
		Intent intent = new Intent(new Intent(this, RegisterActivity.class));
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent,
				Intent.FLAG_ACTIVITY_CLEAR_TOP);

		mContext = this;
		mActivity = this;
		mDataStore = DataStore.getInstanceEx(mContext);
		NetworkUtility.registerNetworkNotification(this);

		initComponentView();

		// first-time load of the feed list
		new PMBoxLoadTask()
				.execute(new Integer[] { 0 });

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listeners are removed under the same class-name keys used for registration, and the
		// network notification registered in onCreate is unregistered.
		DataStore.removeKilledErrorListener(FeedActivity.class.getName());
		NetworkUtility.removeNetworkStatusListener(FeedActivity.class.getName());
		NetworkUtility.unregisterNetworkNotification(this);
	}

	private void initComponentView() {
		mPMBoxListView = (PullToRefreshView) findViewById(R.id.listview_pm_box);
		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);
		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mBackBtn.setOnClickListener(onBackBtnClickListener);
		Button shareBtn = (Button) findViewById(R.id.btn_topbar_share);
		shareBtn.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_feed_screen));
		Button reloadBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		reloadBtn.setVisibility(View.VISIBLE);
		reloadBtn.setBackgroundResource(R.drawable.selector_btn_trash);
		reloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPMBoxAdapter != null) {
					// The visible list is emptied at once on the main thread, while the stored
					// feed is cleared on a separate thread so the click does not block the UI.
					// Nothing happens before the first load has created the adapter.
					mPMBoxAdapter.notifyListObjectChanged(
							new ArrayList<Object>(), TYPE_LIST_REPLACED);
					new Thread() {
						public void run() {
							JsonFeed.clearFeed();
						};
					}.start();
				}
			}
		});
		mPMBoxListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh() {
						mPMBoxListView.setLastUpdatedLabel(DateUtils
								.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));

						// A true value makes the next task request page 1 and replace the list.
						mWannaReload = true;

						hideRetryControl();

						new PMBoxLoadTask().execute();
					}

					@Override
					public void onPullUpToRefresh() {
						mPMBoxListView.setLastUpdatedLabel(DateUtils
								.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));

						// When an adapter exists, a false value makes the task fetch the next page
						// and append it. Before the first load finishes, it still fetches page 1.
						mWannaReload = false;

						hideRetryControl();

						new PMBoxLoadTask().execute();
					}
				});

		// setAdapter attaches the FeedAdapter to this inner ListView, not to the pull-to-refresh
		// wrapper.
		mActualListView = mPMBoxListView.getRefreshableView();

	}

	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	// messageType: 0 = no network, 1 = empty feed
	private void showRetryControl(int messageType) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView message = (TextView) mRetryLayout
					.findViewById(R.id.retry_message);
			ImageView img = (ImageView) mRetryLayout
					.findViewById(R.id.retry_icon);

			// Any other messageType still makes the panel visible but leaves its text and icon
			// unchanged.
			if (messageType == 0) {
				message.setText(getString(R.string.no_network_message));
				img.setBackgroundResource(R.drawable.ic_no_network);
			} else if (messageType == 1) {
				message.setText(getString(R.string.feed_empty_ex));
				img.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}

	private void hideRetryControl() {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}

	private void showLoadingControl() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.loading_first_time);
		layout.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.loading_first_time);
		layout.setVisibility(View.GONE);
	}

	/**
	 * Each load decides between appending and replacing once, in onPreExecute, from
	 * mPMBoxAdapter and mWannaReload. doInBackground and onPostExecute both use that decision, so
	 * a fetched first page is never appended, and a next page never replaces the list.
	 */
	class PMBoxLoadTask extends AsyncTask<Integer, Integer, List<Object>> {
		private boolean mLoadMore;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// For example, a pull-up after the first load gives true, and a pull-down gives false.
			// While no adapter exists, the value is always false.
			mLoadMore = mPMBoxAdapter != null && !mWannaReload;
			if (mPMBoxAdapter == null)
				showLoadingControl();
			hideRetryControl();
		}

		@Override
		protected List<Object> doInBackground(Integer... params) {
			List<Object> objs = new ArrayList<Object>();

			// No connection, a failed response or any exception all return an empty list, which
			// setAdapter turns into the retry panel when the list would otherwise be empty.
			if (NetworkUtility.hasNetworkConnection()) {
				try {

					if (mLoadMore) {

						// DataStore maps the current row count to a page number, and the request
						// asks for the page after it. For example, if it returns 2, page 3 is
						// loaded.
						mCurrentPage = mDataStore
								.getCurrentPageEx(mPMBoxAdapter.getCount());

						// load more
						JsonFeed js = JsonFeed.loadListFeed(mCurrentPage + 1);
						if (js.isSuccess()) {
							objs.addAll(js.feeds);
							// The total is kept so setAdapter can tell when every found item is in
							// the list.
							mTotalFound = js.totalFound;
						}
					} else {
						// refresh
						JsonFeed js = JsonFeed.loadListFeed(1);
						if (js.isSuccess()) {
							objs.addAll(js.feeds);
							mTotalFound = js.totalFound;
						}
					}

				} catch (Exception ex) {
				}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			super.onPostExecute(result);
			hideLoadingControl();
			// The refresh indicator is stopped whatever the result, including an empty or failed
			// load.
			mPMBoxListView.onRefreshComplete();

			if (mLoadMore) {
				setAdapter(result, TYPE_LIST_ADDED);
			} else {
				setAdapter(result, TYPE_LIST_REPLACED);
			}

		}
	}

	private void setAdapter(List<Object> objs, int mType) {
		// The panel appears only for an empty result that leaves the list empty: no adapter yet,
		// an adapter with no rows, or replace mode. An empty append onto existing rows keeps those
		// rows and hides the panel. With a connection the empty-feed message is shown, otherwise
		// the no-network message.
		if (objs.size() == 0
				&& (mPMBoxAdapter == null || mPMBoxAdapter.getCount() == 0 || mType == TYPE_LIST_REPLACED)) {
			if (NetworkUtility.hasNetworkConnection())
				showRetryControl(1);
			else
				showRetryControl(0);
		} else {
			hideRetryControl();
		}

		if (mPMBoxAdapter == null) {
			// The first result creates the adapter even when it is empty. Every later load goes
			// through notifyListObjectChanged with the chosen mode.
			mPMBoxAdapter = new FeedAdapter(mActivity, objs);
			mActualListView.setAdapter(mPMBoxAdapter);
		} else {
			mPMBoxAdapter.notifyListObjectChanged(objs, mType);
			// mScrollable records that everything was loaded, for example when totalFound is 40
			// and the adapter holds 40 rows.
			if (mTotalFound == mPMBoxAdapter.getCount()) {
				mScrollable = false;
			}
		}
	}

	AbsListView.OnScrollListener onPMBoxScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (mEndListReacher && mScrollable) {
					new PMBoxLoadTask().execute(0);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int first, int visibleItem,
				int totalItems) {
			mEndListReacher = ((first + visibleItem) == totalItems);
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The first-time loading layout is hidden for every message, including message types
			// that no case handles.
			hideLoadingControl();

			switch (msg.what) {
			case GET_DATA_FAIL: {
				Toast.makeText(mContext,
						getString(R.string.cannot_get_data), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case DELETE_SUCCESS: {
				Toast.makeText(mContext,
						getString(R.string.delete_message_success),
						Toast.LENGTH_SHORT).show();
				break;
			}
			case DELETE_FAIL: {
				Toast.makeText(mContext,
						getString(R.string.delete_message_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}
			}

		}
	};

	@Override
	public void onKilledBySystem() {
		// Every killed-error listener is cleared first. An RTC alarm then fires pendingIntent one
		// second later, and System.exit(0) ends the process so that RegisterActivity starts in a
		// new one.
		DataStore.removeAllKilledErrorListener();

		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
}
