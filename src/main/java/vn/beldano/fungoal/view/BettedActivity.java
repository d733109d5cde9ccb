/*
 * Shows a paged list of the user's bets for one category, chosen by the "BettedType" extra, and
 * loads each page off the UI thread with BettedLoadTask. Every load first sets mWannaReload: true
 * means fetch page 1 and replace the list, false means fetch the next page and append it. The task
 * fetches through JsonBetting, and onPostExecute passes the rows to setAdapter. setAdapter creates
 * or updates the adapter, shows the empty or no-network panel, and decides whether scrolling to
 * the bottom may load another page. If DataStore reports the process was killed, RegisterActivity
 * is scheduled to start one second later and the process exits.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonBetting;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Betting;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.view.adapter.BettedAdapter;

public class BettedActivity extends BaseActivity implements
		KilledErrorListener {
	/**
	 * Category values held in mType; mType picks the tracked view name and is passed to both
	 * JsonBetting.loadBetted and the adapter.
	 */
	public static final int TYPE_BETTED_ORG = 0;
	public static final int TYPE_BETTED_P2P = 1;
	public static final int TYPE_BETTED_WAITING = 2;
	public static final int TYPE_BETTED_SENDED = 3;
	/**
	 * Modes for setAdapter and notifyListObjectChanged: append a page to the rows shown, or
	 * replace them all.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;

	private int mType;
	private Context mContext;
	private LayoutInflater inflater;
	private View footer;
	private ListView mActualListView;
	private LinearLayout mRetryLayout;
	private BettedAdapter mBettedAdapter;
	private DataStore mDataStore;
	private PendingIntent pendingIntent;
	/**
	 * Every caller sets this before starting a load task, and both doInBackground and
	 * onPostExecute read it, so the page requested and the list update stay in step.
	 */
	private Boolean mWannaReload = false;

	/**
	 * Gate for loading on scroll: cleared when a scroll load starts, and set again or kept clear
	 * by setAdapter depending on whether more rows remain.
	 */
	private boolean mPmScrollable = true;
	private int mCurrentPage = 1;
	/**
	 * Total reported by the last successful response; stays 0 until one succeeds.
	 */
	private int mTotalFound = 0;
	/**
	 * The first onResume follows onCreate, which already started a load through updateTabs, so
	 * only later resumes reload.
	 */
	private boolean isFirstTime = true;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		// Any mType not matched here, including TYPE_BETTED_WAITING, is tracked as the waiting
		// view.
		if (mType == TYPE_BETTED_ORG)
			EasyTracker.getTracker().trackView("BettingManager.BetWithZOZO");
		else if (mType == TYPE_BETTED_P2P)
			EasyTracker.getTracker().trackView("BettingManager.BetOneOne");
		else if (mType == TYPE_BETTED_SENDED)
			EasyTracker.getTracker().trackView("BettingManager.BetSent");
		else
			EasyTracker.getTracker().trackView("BettingManager.BetWaitting");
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
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_betted);
		// Registered under the class name so onDestroy removes the same entry.
		DataStore.addKilledErrorListener(BettedActivity.class.getName(), this);
		// Built up front so onKilledBySystem only has to schedule it.
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext = this;
		// Must run before initComponentView, because updateTabs and the adapter read mType.
		handleIntent();
		mDataStore = DataStore.getInstanceEx(mContext);
		inflater = LayoutInflater.from(this);
		NetworkUtility.registerNetworkNotification(this);
		initComponentView();
	}

	/**
	 * Each known type starts a full reload from page 1; an unknown type loads nothing.
	 */
	public void updateTabs() {
		switch (mType) {
		case TYPE_BETTED_ORG:
				mWannaReload = true;

				new BettedLoadTask().execute(0);
			break;
		case TYPE_BETTED_P2P:
				mWannaReload = true;
				new BettedLoadTask().execute(0);
			break;
		case TYPE_BETTED_WAITING:
				mWannaReload = true;
				new BettedLoadTask().execute(0);
			break;
		case TYPE_BETTED_SENDED:
				mWannaReload = true;
				new BettedLoadTask().execute(0);
			break;
		default:
			break;
		}
	}

	private void handleIntent() {
		Bundle b = getIntent().getExtras();
		// With no extras the first category is shown; a missing key also gives 0 from getInt,
		// which is TYPE_BETTED_ORG.
		if (b == null) {
			mType = TYPE_BETTED_ORG;
		} else {
			mType = b.getInt("BettedType");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstTime)
			isFirstTime = false;
		else {
			// Coming back to the screen reloads page 1 and replaces the list.
			mWannaReload = true;
			new BettedLoadTask().execute(0);
		}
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
		DataStore.removeKilledErrorListener(BettedActivity.class.getName());
		NetworkUtility
				.removeNetworkStatusListener(BettedActivity.class.getName());
		NetworkUtility.unregisterNetworkNotification(this);
	}

	private void initComponentView() {
		mActualListView = (ListView) findViewById(R.id.listview_betted);
		mActualListView.setOnScrollListener(onPmScrollListener);
		mActualListView.setOnItemClickListener(onListViewItemClickListener);
		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);
		// The load's onPostExecute is posted to this UI thread, so it runs after the hide below
		// and can still show the retry panel.
		updateTabs();

		hideRetryControl();
	}

	private void showLoadingControl() {
		LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading_first_time);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading_first_time);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 顯示重試畫面
	 * 
	 * @param msgType
	 *            0: 無網路, 1: 無資料
	 */
	private void showRetryControl(int msgType) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msg = (TextView) mRetryLayout
					.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout
					.findViewById(R.id.retry_icon);
			// Any other msgType makes the panel visible with its current text and icon.
			if (msgType == 0) {
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			} else if (msgType == 1) {
				msg.setText(getString(R.string.betted_match_empty_hihi));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}

	private void hideRetryControl() {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 載入資料之前，先去加入footer物件
	 */
	private void addFooterWhileLoadingMore() {
		// The footer is inflated once and reused, and is added only if the list has none.
		if (mActualListView != null
				&& mActualListView.getFooterViewsCount() == 0) {
			if (footer == null)
				footer = inflater.inflate(R.layout.view_loading_first_time,
						null);
			mActualListView.addFooterView(footer);
		}
	}

	private void removeFooter() {
		if (mActualListView != null
				&& mActualListView.getFooterViewsCount() > 0) {
			if (footer != null) {
				mActualListView.removeFooterView(footer);
			}
		}
	}

	/**
	 * 設定投注紀錄的adapter
	 * 
	 * @param objs
	 *            新增加載到的投注紀錄
	 * @param type
	 *            0: add, 1: replace
	 */
	private void setAdapter(List<Betting> objs, int type) {
		// The empty panel shows when this page is empty and nothing is displayed or the list is
		// being replaced. For example, appending an empty page to 20 rows keeps the rows and hides
		// the panel. Which message appears depends on connectivity at this moment.
		if (objs.size() == 0
				&& (mBettedAdapter == null || mBettedAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)) {
			if (NetworkUtility.hasNetworkConnection())
				showRetryControl(1);
			else
				showRetryControl(0);
		} else {
			hideRetryControl();
		}

		// The first call builds the adapter from objs; later calls let the adapter add or replace
		// according to type.
		if (mBettedAdapter == null) {
			mBettedAdapter = new BettedAdapter(this, objs, mType);
			mActualListView.setAdapter(mBettedAdapter);
		} else {
			mBettedAdapter.notifyListObjectChanged(objs, type);
		}

		// Paging stops at the reported total, at 80 rows, or on an empty page. For example, with a
		// total of 100, loading stops once 80 rows are shown; with a total of 30 and 20 rows, it
		// continues.
		if (mBettedAdapter.getCount() >= mTotalFound
				|| mBettedAdapter.getCount() >= 80 || objs.size() == 0) {
			mPmScrollable = false;
			removeFooter();
		} else {
			mPmScrollable = true;
		}
	}

	View.OnClickListener onBettedOrgClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mWannaReload = true;
			mType = TYPE_BETTED_ORG;
			new BettedLoadTask().execute(0);
		}
	};
	View.OnClickListener onBettedP2PClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mWannaReload = true;
			mType = TYPE_BETTED_P2P;
			
			new BettedLoadTask().execute(0);
		}
	};
	View.OnClickListener onBettedWaitingClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mWannaReload = true;
			mType = TYPE_BETTED_WAITING;
			
			new BettedLoadTask().execute(0);
		}
	};
	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object obj = parent.getItemAtPosition(position);
			// Only the waiting category reacts to taps, and the footer is not a Betting so it is
			// ignored; the started screen gets no extras.
			if (obj instanceof Betting && mType == TYPE_BETTED_WAITING) {
				Intent intent = new Intent(mContext,
						PredictedConfirmActivity.class);
				mContext.startActivity(intent);
			}
		}
	};
	AbsListView.OnScrollListener onPmScrollListener = new AbsListView.OnScrollListener() {
		// Updated on every scroll callback and read when scrolling stops.
		boolean endListReacher = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& endListReacher && mPmScrollable) {
				// Works with setAdapter's 80-row check to cap the list; at 80 rows or fewer
				// another page is requested.
				if (mBettedAdapter.getCount() <= 80) {
					// Append mode, and the gate stays closed so no second task starts until
					// setAdapter reopens it.
					mWannaReload = false;
					mPmScrollable = false;
					new BettedLoadTask().execute(0);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount counts the footer too, so this is true once the last row or the
			// footer is visible.
			endListReacher = ((firstVisibleItem + visibleItemCount) == totalItemCount);
		}
		
	};

	@Override
	public void onKilledBySystem() {
		// Listeners are torn down, a restart of RegisterActivity is set one second ahead, and then
		// the process exits.
		NetworkUtility.removeAllNetworkStatusListener();
		NetworkUtility.unregisterNetworkNotification(this);
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

	class BettedLoadTask extends AsyncTask<Integer, Integer, List<Betting>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen spinner is shown for a first load or a reload; appending relies on
			// the footer instead.
			if (mBettedAdapter == null || mWannaReload)
				showLoadingControl();
		}

		@Override
		protected List<Betting> doInBackground(Integer... params) {
			List<Betting> objs = new ArrayList<Betting>();
			JsonBetting js;
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					// When appending, the page number comes from mDataStore based on the row
					// count, and the page after it is requested. Any exception or unsuccessful
					// response returns an empty list and leaves mTotalFound unchanged.
					if (mBettedAdapter != null && !mWannaReload) {
						mCurrentPage = mDataStore
								.getCurrentPage(mBettedAdapter.getCount());
						js = JsonBetting.loadBetted(mCurrentPage + 1, mType);
					} else
						js = JsonBetting.loadBetted(1, mType);
					if (js.isSuccess()) {
						objs.addAll(js.bettings);
						mTotalFound = js.totalFound;
					}
				} catch (Exception e) {
				}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<Betting> result) {
			super.onPostExecute(result);
			hideLoadingControl();
			// For example, a total of 45 with a page of 20 adds the footer; setAdapter removes it
			// again if paging has ended.
			if (mTotalFound > result.size()) {
				addFooterWhileLoadingMore();
			}

			// Uses the same test as doInBackground, so appending or replacing matches the page
			// that was requested.
			if (mBettedAdapter != null && !mWannaReload) {
				setAdapter(result, TYPE_LIST_ADDED);
			} else {
				setAdapter(result, TYPE_LIST_REPLACED);
			}
		}
	}

}
