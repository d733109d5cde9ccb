/*
 * Shows the head-to-head history of the two teams of a Match passed through session extras, as a
 * paged list under a header of wins and draws. LiveLoadTask does every load. The first load and
 * any reload fetch page 1 together with the win and draw totals, while loads started by scrolling
 * to the end fetch the next page after the rows already shown. onPostExecute passes the result to
 * setAdapter, which replaces or appends rows, toggles the retry panel, and stops paging at the
 * reported total or 80 rows. The flags mWannaReload, mScrollable and mLoadingMore, shared by the
 * listeners and the task, decide which path a load takes.
 */
package vn.beldano.fungoal.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.c2dm.NotificationListener;
import vn.beldano.fungoal.clientserver.JsonMatch;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.adapter.LiveAdapter;

public class HistoryActivity extends BaseActivity implements NotificationListener, NetworkStatusListener {
	private Context mContext;
	/**
	 * Modes passed to LiveAdapter.notifyListObjectChanged: append the new page or replace the
	 * whole list.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;
	private LinearLayout mRetryLayout, mLoadingFirst;
	private ListView mLiveListView;
	private Button mRightBtn;
	private Match mMatch;
	private LayoutInflater inflater;
	/**
	 * Set by the reload and retry buttons so the next task fetches page 1 and replaces the list;
	 * setAdapter clears it.
	 */
	private boolean mWannaReload = false;
	/**
	 * Cleared once no more pages should be fetched; only the reload button sets it again.
	 */
	private boolean mScrollable = true;
	/**
	 * Stops a second scroll-triggered load from starting while one is still running.
	 */
	private boolean mLoadingMore = false;
	private int mCurrentPage = 1;
	/**
	 * Total match count reported by the server, compared with the adapter's row count to decide
	 * whether paging continues.
	 */
	private int mTotalFound = 0;
	private View footer;
	/**
	 * Head-to-head counts, taken only from a page-1 response and shown by initHeaderView.
	 */
	private int win1;
	private int win2;
	private int draw;
	private DataStore mDataStore;
	private LiveAdapter mLiveAdapter;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.layout_activity_history);
		mContext = this;
		mDataStore = DataStore.getInstanceEx(mContext);
		
		Bundle b = getIntent().getExtras();
		if(b != null) {
			mMatch = (Match) Session.getSharedObject(b);
		}
		
		// Registration is paired with the unregister call in onDestroy.
		NetworkUtility.registerNetworkNotification(this);
		NetworkUtility.addNetworkStatusListener(HistoryActivity.class.getName(), this);
		initComponentView();
		
		// Initial load; the adapter is still null, so the task takes the page-1 path.
		new LiveLoadTask().execute(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkUtility.unregisterNetworkNotification(this);
	}	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initComponentView() {
		Button btnRight = (Button) findViewById(R.id.btn_topbar_share);
		btnRight.setVisibility(View.GONE);
		
		mRightBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		mRightBtn.setOnClickListener(onReloadBtnClickListener);

		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);
		
		mLiveListView = (ListView) findViewById(R.id.listview_live);
		mLiveListView.setOnScrollListener(onLiveScrollListener);
		
		Button btnLeft = (Button) findViewById(R.id.btn_topbar_menu);
		btnLeft.setBackgroundResource(R.drawable.selector_button_back);
		btnLeft.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				HistoryActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out );
			}
		});

		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_match_history));
		
		// Added as a non-selectable header before setAdapter first attaches an adapter.
		View header = inflater.inflate(R.layout.view_history_header, null);
		mLiveListView.addHeaderView(header, null, false);
		
		hideRetryControl();
	}
	
	private void initHeaderView() {
		// These views belong to the header inflated in initComponentView; the method runs after
		// every load, so the counts stay 0 until a page-1 request succeeds.
		TextView lblTeam1 = (TextView) findViewById(R.id.lbl_history_header_team_1);
		TextView lblTeam2 = (TextView) findViewById(R.id.lbl_history_header_team_2);
		TextView txtWin1 = (TextView) findViewById(R.id.lbl_history_header_team_1_win);
		TextView txtDraw = (TextView) findViewById(R.id.lbl_history_header_draw);
		TextView txtWin2 = (TextView) findViewById(R.id.lbl_history_header_team_2_win);
		lblTeam1.setText(mMatch.getName1());
		lblTeam2.setText(mMatch.getName2());
		txtWin1.setText(win1 + "");
		txtWin2.setText(win2 + "");
		txtDraw.setText(draw + "");
	}
	
	private void showLoadingControl() {
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.GONE);
	}
	
	private void setAdapter(List<Match> objs, int type) {
		// An empty result shows the retry panel only when nothing is displayed or the list is
		// being replaced; for example, an empty append to 20 existing rows keeps those rows and
		// hides the panel.
		if(objs.size() == 0) {
			if(mLiveAdapter == null || mLiveAdapter.getCount() == 0 || type == 1) {
				// Type 0 selects the no-network message, type 1 the no-data message.
				if (NetworkUtility.hasNetworkConnection()) {
					showRetryControl(1);
				} else {
					showRetryControl(0);
				}
			} else {
				hideRetryControl();
			}
		} else {
			hideRetryControl();
		}
		// The reload is finished, so later scroll loads append again.
		mWannaReload = false;
		
		if (mLiveAdapter == null) {
			mLiveAdapter = new LiveAdapter(this, objs, LiveAdapter.TYPE_HISTORY, null);
			mLiveListView.setAdapter(mLiveAdapter);
		} else {
			mLiveAdapter.notifyListObjectChanged(objs, type);
		}
		// Paging stops on any of three conditions. For example, with a total of 35 and 20 rows
		// shown it continues; after a 15-row page, 35 >= 35 turns scrolling off and removes the
		// footer.
		if(mLiveAdapter.getCount() >= mTotalFound || mLiveAdapter.getCount() >= 80 || objs.size() == 0) {
			mScrollable = false;
			removeFooter();
		} 
	}

	/**
	 * Forces a page-1 reload without resetting mScrollable, unlike the reload button below.
	 */
	View.OnClickListener onRetryBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mWannaReload = true;
			new LiveLoadTask().execute(0);
		}
	};
	
	View.OnClickListener onReloadBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mWannaReload = true;
			// Re-enables the paging that an earlier end of list may have turned off.
			mScrollable = true;
			new LiveLoadTask().execute(0);
		}
	};
	
	private void showRetryControl(int type) {
		if(mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msgView=(TextView) mRetryLayout.findViewById(R.id.retry_message);
			ImageView imgView=(ImageView) mRetryLayout.findViewById(R.id.retry_icon);
			if(type == 0) { //network connection
				msgView.setText(getString(R.string.no_network_message));
				imgView.setBackgroundResource(R.drawable.ic_no_network);
			} else if(type == 1) { //no data returned
				msgView.setText(getString(R.string.no_data_msg_ex));
				imgView.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}

	private void hideRetryControl() {
		if(mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Adds the loading footer at most once and reuses the same inflated view on later calls.
	 */
	private void addFooterWhileLoadingMore() {
		if (mLiveListView.getFooterViewsCount() == 0) {
			if(footer == null) {
				footer = inflater.inflate(R.layout.view_loading_first_time, null);
			}
			mLiveListView.addFooterView(footer);
		}
	}
	
	private void removeFooter() {
		if (mLiveListView.getFooterViewsCount() > 0 && footer != null) {
			mLiveListView.removeFooterView(footer);
		}
	}
	
	AbsListView.OnScrollListener onLiveScrollListener = new AbsListView.OnScrollListener() {
		// Updated by onScroll and read when scrolling settles, so a load starts only after the
		// user stops at the bottom.
		boolean endListReacher = false;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The count of 80 or fewer matches the row cap in setAdapter.
				if (endListReacher && mScrollable && !mLoadingMore && mLiveAdapter != null && mLiveAdapter.getCount() <= 80) {
					mWannaReload = false;
					mLoadingMore = true;
					new LiveLoadTask().execute(0);
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the header and any footer, so this is true when the last row
			// of the list, whatever it is, is visible.
			endListReacher = (firstVisibleItem + visibleItemCount == totalItemCount);
		}
	};
	
	class LiveLoadTask extends AsyncTask<Integer, Integer, List<Match>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen loader appears only for the first load or a reload; scroll loads
			// rely on the footer instead.
			if(mLiveAdapter == null || mWannaReload) {
				showLoadingControl();
			}
		}
		@Override
		protected List<Match> doInBackground(Integer... params) {
			List<Match> objs = new ArrayList<Match>();
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					if(mLiveAdapter != null && !mWannaReload) {
						// The page number is derived by DataStore from the number of rows already
						// shown, and the request asks for the page after it.
						mCurrentPage = mDataStore.getCurrentPageEx(mLiveAdapter.getCount());
						JsonMatch js = JsonMatch.loadHistoryMatches(mMatch.getTeam1_id(), mMatch.getTeam2_id(), mCurrentPage + 1);
						if (js.isSuccess()) {
							objs.addAll(js.matches);
							mTotalFound = js.totalFound;
						}
					} else {
						// Only the page-1 response is used for the win and draw totals.
						JsonMatch js = JsonMatch.loadHistoryMatches(mMatch.getTeam1_id(), mMatch.getTeam2_id(), 1);
						if (js.isSuccess()) {
							win1 = js.win1;
							win2 = js.win2;
							draw = js.draw;
							objs.addAll(js.matches);
							mTotalFound = js.totalFound;
						}
					}
				} catch (Exception ex) {
				}
			}
			
			// If there is no network or a request fails, an empty list is returned, which
			// setAdapter handles like an empty page.
			return objs;
		}
		@Override
		protected void onPostExecute(List<Match> result) {
			super.onPostExecute(result);
			mLoadingMore = false;
			hideLoadingControl();
			// The footer is shown when the total exceeds this page's size; setAdapter may remove
			// it again straight away if paging ends.
			if(mTotalFound > result.size()) {
				addFooterWhileLoadingMore();
			}
			initHeaderView();
			if(mLiveAdapter == null || mWannaReload) {
				setAdapter(result, TYPE_LIST_REPLACED);
			} else {
				setAdapter(result, TYPE_LIST_ADDED);
			}
		}
	}
	
	@Override
	public void onTestNotification(String message) {
	}

	@Override
	public void onShowNotification(String title, String message) {
	}

	@Override
	public void onShowNotificationOnTitle(int total) {
		// The badge is updated only if the current layout contains the view.
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		if(txtNoti != null) {
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText("" + total);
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
}
