/*
 * Shows a paged list of news items for one match, which arrives through the intent extras via
 * Session. Each load runs in MatchNewsLoadTask: the background step fetches one page with
 * JsonMatchNews, and the UI step appends it to mListMatchNews and rebuilds the adapter in
 * setAdapter. Scrolling to the end while idle starts the next page, and the reload and retry
 * buttons start new loads. Those paths coordinate through shared flags: mForceLoading,
 * mWannaReload, mScrollable and mTotalFound. The background thread also reads the adapter and
 * clears the list, so the list, adapter and flags are shared across threads.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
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
import vn.beldano.fungoal.clientserver.JsonMatchNews;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.object.MatchNews;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.adapter.MatchNewsAdapter;
import vn.beldano.fungoal.view.gui.MyHorizontalScrollView;

public class MatchNewsActivity extends BaseActivity {
	/**
	 * Passed to showRetryControl: ADDED selects the no-network message and icon, REPLACED selects
	 * the empty-news message and icon.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;

	private Context mContext;
	private Activity mActivity;
	private DataStore mDataStore;
	private List<MatchNews> mListMatchNews;
	/**
	 * The match whose news is shown; its names form the title and its id is sent with every page
	 * request.
	 */
	private Match mMatch;

	// layout run time
	private LinearLayout mLoadingFirst;
	private LinearLayout mRetryLayout;
	private Button mReloadBtn;
	private Button mRetryBtn;

	private ListView mMatchNewsListView;

	private MatchNewsAdapter mMatchNewsAdapter;

	// state
	private boolean mWannaReload = false;
	private boolean mScrollable = true;
	private boolean mForceLoading = false;
	/**
	 * Before each load-more it is overwritten from DataStore using the current item count, and the
	 * request asks for the page after it.
	 */
	private int mCurrentPage = 1;
	/**
	 * The server's reported total for this match; setAdapter stops paging once the list holds this
	 * many items.
	 */
	private int mTotalFound = 0;
	private MatchNewsLoadTask mLoadMoreTask;
	private View footer;
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// extract data
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// The match is read from the extras before initComponentView runs, because that method
			// builds the title from it.
			mMatch = (Match) Session.getSharedObject(b);
		}
		// initialize
		mContext = this;
		mActivity = this;
		mDataStore = DataStore.getInstanceEx(mContext);

		inflater = LayoutInflater.from(this);
		setContentView(R.layout.layout_activity_matchnews);

		// register network
		NetworkUtility.registerNetworkNotification(this);

		// init component
		initComponentView();

		// The first load finds no adapter, so it fetches page 1 and shows the full-screen loading
		// view.
		new MatchNewsLoadTask().execute(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkUtility.unregisterNetworkNotification(this);
	}

	private void initComponentView() {
		// init top bar
		Button mReloadBtn = (Button) findViewById(R.id.btn_topbar_share);
		mReloadBtn.setBackgroundResource(R.drawable.selector_button_reload);

		Button mReloadBtn2 = (Button) findViewById(R.id.btn_topbar_refresh);
		mReloadBtn2.setVisibility(View.GONE);

		Button mCalendarBtn = (Button) findViewById(R.id.btn_topbar_schedule_schedule);
		mCalendarBtn.setVisibility(View.GONE);
		Button mLiveBtn = (Button) findViewById(R.id.btn_topbar_schedule_result);
		mLiveBtn.setVisibility(View.GONE);
		Button mLeague_Btn = (Button) findViewById(R.id.btn_topbar_schedule_league);
		mLeague_Btn.setVisibility(View.GONE);
		// set center title
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(mMatch.getName1() + " - " + mMatch.getName2());
		title.setSelected(true);

		Button mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);

		mBackBtn.setOnClickListener(onBackBtnClickListener);

		// init details data
		mMatchNewsListView = (ListView) findViewById(R.id.listview_matchnews);

		// retry control component
		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);
		mRetryBtn = (Button) findViewById(R.id.loading_retry_btn);

		// event for components
		mReloadBtn.setOnClickListener(onReloadBtnClickListener);
		mRetryBtn.setOnClickListener(onRetryBtnClickListener);

		mMatchNewsListView.setOnScrollListener(onMatchNewsScrollListener);
		// The retry panel starts hidden and appears only when a load ends with an empty list.
		hideRetryControl();
	}

	/**
	 * Adds the footer only when the list has none, so repeated calls never stack footers; the
	 * footer view is inflated once and then reused.
	 */
	private void addFooterWhileLoadingMore() {
		// show a loading footer while more items are fetched
		if (mMatchNewsListView != null
				&& mMatchNewsListView.getFooterViewsCount() == 0) {
			if (footer == null) {
				footer = inflater.inflate(R.layout.view_loading_first_time, null);
			}
			mMatchNewsListView.addFooterView(footer);
		}
	}

	private void removeFooter() {
		if (mMatchNewsListView != null
				&& mMatchNewsListView.getFooterViewsCount() > 0
				&& footer != null) {
			mMatchNewsListView.removeFooterView(footer);
		}
	}

	private void showLoadingControl() {
		// add loading for first time
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.GONE);
	}

	/**
	 * Called with the whole accumulated list, not just the latest batch. The retry panel appears
	 * when that list is empty and there is no adapter yet, the load was forced, or the adapter is
	 * empty. If the network is up, the panel shows the empty message; otherwise it shows the
	 * no-network message.
	 */
	private void setAdapter(List<MatchNews> objs) {
		// show or hide retry control
		if (objs.size() == 0 && (mMatchNewsAdapter == null || mForceLoading || mMatchNewsAdapter.getCount() == 0)) {
			if (NetworkUtility.hasNetworkConnection()) {
				showRetryControl(TYPE_LIST_REPLACED);
			}
			else {
				showRetryControl(TYPE_LIST_ADDED);
			}
		}
		else
			hideRetryControl();

		mForceLoading = false;

		if (mMatchNewsAdapter == null) {
			mMatchNewsAdapter = new MatchNewsAdapter(mActivity, mListMatchNews);
			mMatchNewsListView.setAdapter(mMatchNewsAdapter);
		} else {
			// objs is mListMatchNews, already filled in onPostExecute
			mMatchNewsAdapter = new MatchNewsAdapter(mActivity, mListMatchNews);
			// The new adapter covers the whole list, so lastPos is the total count. With 30 items,
			// selection 20 keeps the view near the previously loaded end.
			int lastPos = mMatchNewsAdapter.getCount();
			mMatchNewsListView.setAdapter(mMatchNewsAdapter);
			mMatchNewsAdapter.notifyListObjectChanged();
			mMatchNewsListView.setSelection(lastPos - 10);
		}

		// check stop getting data more
		if ((mMatchNewsAdapter.getCount() >= mTotalFound)
				|| (mMatchNewsAdapter.getCount() >= 80) || objs.size() == 0) {
			mScrollable = false;
			removeFooter();
		}
	}

	private void showRetryControl(int type) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msg = (TextView) mRetryLayout
					.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout
					.findViewById(R.id.retry_icon);

			// no network
			if (type == TYPE_LIST_ADDED) {
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			}

			// no data when reload
			else if (type == TYPE_LIST_REPLACED) {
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

	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Leaves the screen with the slide-right transition.
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	// retry button
	View.OnClickListener onRetryBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Forcing shows the loading view and allows the retry panel on an empty result.
			// mWannaReload is left unchanged, so once an adapter exists this fetches the next page
			// rather than page 1.
			mForceLoading = true;
			new MatchNewsLoadTask().execute(0);
		}
	};

	// reload button
	View.OnClickListener onReloadBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mForceLoading = true;
			// mWannaReload sends the task into the first-page branch, which clears the list.
			// Re-enabling mScrollable lets paging resume after an earlier stop.
			mWannaReload = true;
			mScrollable = true;
			new MatchNewsLoadTask().execute(0);
		}
	};

	AbsListView.OnScrollListener onMatchNewsScrollListener = new AbsListView.OnScrollListener() {
		// onScroll updates this flag on every scroll. It is true when the last row, including any
		// footer, is visible.
		boolean endListReacher = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// check if end of list
			if (scrollState == SCROLL_STATE_IDLE) {
				if (endListReacher) {
					if (mScrollable) {
						// check limit data
						if (mMatchNewsAdapter.getCount() <= 80
								&& (mLoadMoreTask == null || mLoadMoreTask.getStatus() == AsyncTask.Status.FINISHED)) {
							// Scroll-triggered loads must append, so both flags are cleared and
							// the load uses the next-page branch.
							mForceLoading = false;
							mWannaReload = false;

							mLoadMoreTask = new MatchNewsLoadTask();
							mLoadMoreTask.execute(0);
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// check end of list
			endListReacher = (firstVisibleItem + visibleItemCount == totalItemCount);
		}
	};

	/**
	 * Reports child sizes so that the child at index 0 is narrower by the button's measured width.
	 * For example, with w 480 and btnWidth 80 it gets 400. btnWidth stays 0 until onGlobalLayout
	 * has run.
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

	// ###WORKER TASKS
	class MatchNewsLoadTask extends
			AsyncTask<Integer, Integer, List<MatchNews>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Paging loads rely on the list footer, so the full-screen loading view appears only
			// for the first load and for forced loads.
			if (mMatchNewsAdapter == null || mForceLoading) {
				showLoadingControl();
			}
		}

		@Override
		protected List<MatchNews> doInBackground(Integer... params) {
			List<MatchNews> objs = new ArrayList<MatchNews>();
			// Without a connection no request is made, and an empty list is returned.
			if (NetworkUtility.hasNetworkConnection()) {
				// Any exception from the request is swallowed, so the result is whatever was
				// collected before it, usually an empty list.
				try {
					// get page to update on loading more
					if (mMatchNewsAdapter != null && !mWannaReload) {
						// DataStore maps the current item count to a page number, and the next
						// page after that is requested.
						mCurrentPage = mDataStore
								.getCurrentPage(mMatchNewsAdapter.getCount());

						JsonMatchNews js = JsonMatchNews.loadMatchNewsList(
								mMatch.getId(), mCurrentPage + 1);

						if (js.isSuccess()) {
							objs.addAll(js.matchnews);
							mTotalFound = js.totalFound;
						}
					} else {
						// The reload path empties the shared list here, on the background thread,
						// before page 1 arrives.
						if (mListMatchNews == null)
							mListMatchNews = new ArrayList<MatchNews>();
						else
							mListMatchNews.clear();

						// get first page on reload
						JsonMatchNews js = JsonMatchNews.loadMatchNewsList(
								mMatch.getId(), 1);

						if (js.isSuccess()) {
							objs.addAll(js.matchnews);
							mTotalFound = js.totalFound;
						}
					}
				} catch (Exception e) {
				}
			}

			return objs;
		}

		@Override
		protected void onPostExecute(List<MatchNews> result) {
			super.onPostExecute(result);
			if (mListMatchNews == null)
				mListMatchNews = new ArrayList<MatchNews>();
			// Appends the batch to the accumulated list; after a reload the list was cleared, so
			// it then holds only page 1.
			mListMatchNews.addAll(result);
			hideLoadingControl();
			// The footer appears when the server reports more than this batch. For example, a
			// total of 45 with a batch of 15 adds it, though setAdapter may remove it right away
			// if paging stops.
			if(mTotalFound > result.size()){
				addFooterWhileLoadingMore();
			}
			setAdapter(mListMatchNews);
		}
	}
}
