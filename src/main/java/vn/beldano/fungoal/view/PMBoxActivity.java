/*
 * Lists the user's private message threads in a pull-to-refresh list, loading them page by page
 * from the server and letting the user open or delete threads. PMBoxLoadTask fetches in the
 * background, and setAdapter applies the result. It either replaces the list (first load or
 * pull-down, driven by mWannaReload) or appends the next page (pull-up). The top bar button
 * toggles edit mode; leaving edit mode deletes the threads the adapter marked, on a worker thread
 * that reports back through mHandler. Listeners registered in onCreate are removed in onDestroy,
 * and when DataStore reports the process was killed, the app schedules RegisterActivity and exits.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonMessage;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.MessageThread;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.ZLog;
import vn.beldano.fungoal.view.adapter.PMBoxAdapter;
import vn.beldano.fungoal.view.gui.PullToRefreshBase;
import vn.beldano.fungoal.view.gui.PullToRefreshView;

public class PMBoxActivity extends BaseActivity implements KilledErrorListener{
	
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;
	
	private static final int GET_DATA_SUCCESS = 0;
	private static final int GET_DATA_FAIL = 1;
	private static final int DELETE_SUCCESS = 2;
	private static final int DELETE_FAIL = 3;
	private Activity mActivity;
	private Context mContext;
	private LinearLayout mRetryLayout;
	private ListView mActualListView;
	private PullToRefreshView mPMBoxListView;
	private Button mBackBtn, mEditBtn;
	private PMBoxAdapter mPMBoxAdapter;
	/**
	 * When true, the next load fetches page 1 and replaces the list. The pull gestures set and
	 * clear it, and nothing resets it after a load.
	 */
	private boolean mWannaReload = false;
	/**
	 * Cleared once the adapter holds mTotalFound threads, which stops scroll-triggered loading.
	 */
	private boolean mScrollable = true;
	/**
	 * True while the last list row is visible, as computed in onScroll.
	 */
	private boolean mEndListReacher = false;
	private boolean mIsEditing = false;
	private int mCurrentPage = 1; // start from 1
	private int mTotalFound = 0; // total threads found on server
	/**
	 * Sender of the thread opened last, or -1 when none. onResume uses it to clear that sender's
	 * unread count after returning from the detail screen.
	 */
	private int selectedSenderId;
	private DataStore mDataStore;
	/**
	 * Restart target for onKilledBySystem, built in onCreate so that it exists before that
	 * callback can run.
	 */
	private PendingIntent pendingIntent;
	
	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PMBoxActivity.this.onBackPressed();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	View.OnClickListener onEditBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Pressing the button while editing confirms the edit. The adapter leaves edit mode
			// first, and deleteThread runs only if at least one thread was marked, so an empty
			// selection makes no server calls.
			if (mPMBoxAdapter != null) {
				if (mIsEditing) {
					mIsEditing = false;
					mEditBtn.setBackgroundResource(R.drawable.selector_btn_edit);
					mPMBoxAdapter.notifyListObjectChanged(false);
					if (mPMBoxAdapter.getListDeleted().size() > 0) {
						deleteThread();
					}
				} else {
					mIsEditing = true;
					mEditBtn.setBackgroundResource(R.drawable.selector_btn_ok);
					mPMBoxAdapter.notifyListObjectChanged(true);
				}
				
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so worker threads post results here to touch
	 * views. Every message hides the loading overlay, including the DELETE_SUCCESS and DELETE_FAIL
	 * that deleteThread sends.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoadingControl();
			switch (msg.what) {
			case GET_DATA_FAIL:
				Toast.makeText(mContext, getString(R.string.cannot_get_data), Toast.LENGTH_SHORT).show();
				break;
			case DELETE_SUCCESS:
				Toast.makeText(mContext, getString(R.string.delete_message_success), Toast.LENGTH_SHORT).show();
				break;
			case DELETE_FAIL:
				Toast.makeText(mContext, getString(R.string.delete_message_fail), Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener onPMBoxListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object obj = parent.getItemAtPosition(position);
			if (obj instanceof MessageThread) {
				MessageThread thread = (MessageThread) obj;
				// The unread count is cleared on the clicked object and on the first adapter item
				// with the same thread id, and the list then redraws. The thread reaches
				// PMDetailActivity through Session's shared object in the bundle.
				thread.setUnreadCount(0);
				for (MessageThread item : mPMBoxAdapter.getItems()) {
					if (item.getThreadId() == thread.getThreadId()) {
						item.setUnreadCount(0);
						mPMBoxAdapter.notifyDataSetChanged();
						ZLog.i("Updated item: " + item.getThreadId());
						break;
					}
				}
				ZLog.i("selected item: " + thread.getThreadId());
				selectedSenderId = thread.getSenderId();
				Bundle bundle = new Bundle();
				Session.putSharedObject(bundle, PMBoxActivity.this, thread);
				mContext.startActivity(
						new Intent(mContext, PMDetailActivity.class).putExtras(bundle));
			}
		}
	};
	
	AbsListView.OnScrollListener onPMBoxScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only when scrolling stops with the last row visible and more
			// threads remain. The TYPE_LIST_ADDED argument is not read by the task, which picks
			// its mode from the adapter and mWannaReload.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (mEndListReacher && mScrollable) {
					new PMBoxLoadTask().execute(TYPE_LIST_ADDED);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: 10 rows visible from row 40 of 50 gives 40 + 10 == 50, so the end flag is
			// set.
			mEndListReacher = (firstVisibleItem + visibleItemCount == totalItemCount);
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_pm_box);
		// The registration key is the class name, the same key that onDestroy removes.
		DataStore.addKilledErrorListener(PMBoxActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)), PendingIntent.FLAG_IMMUTABLE);
		mContext = this;
		mActivity = this;
		mDataStore = DataStore.getInstanceEx(mContext);
		selectedSenderId = -1;
		NetworkUtility.registerNetworkNotification(PMBoxActivity.this);
		initComponentView();
		// On the first load there is no adapter yet, so the task fetches page 1, shows the
		// full-screen loading overlay and creates the adapter.
		new PMBoxLoadTask().execute(TYPE_LIST_ADDED);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (selectedSenderId != -1) {
			mPMBoxAdapter.resetUnreadMessage(selectedSenderId);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listeners under the same keys used when registering in onCreate.
		DataStore.removeKilledErrorListener(PMBoxActivity.class.getName());
		NetworkUtility.removeNetworkStatusListener(PMBoxActivity.class.getName());
		NetworkUtility.unregisterNetworkNotification(this);
	}

	private void initComponentView() {
		mPMBoxListView = (PullToRefreshView) findViewById(R.id.listview_pm_box);
		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);
		
		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mBackBtn.setOnClickListener(onBackBtnClickListener);
		mEditBtn = (Button) findViewById(R.id.btn_topbar_share);
		mEditBtn.setBackgroundResource(R.drawable.selector_btn_edit);
		mEditBtn.setOnClickListener(onEditBtnClickListener);
		
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_pm_box_screen));
		((Button) findViewById(R.id.btn_topbar_refresh)).setVisibility(View.GONE);

		mPMBoxListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {
				mPMBoxListView.setLastUpdatedLabel(DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
				// Pull-down sets the flag, so the task fetches page 1 and setAdapter replaces the
				// list.
				mWannaReload = true;
				hideRetryControl();
				new PMBoxLoadTask().execute();
			}

			@Override
			public void onPullUpToRefresh() {
				mPMBoxListView.setLastUpdatedLabel(DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
				// Pull-up clears the flag, so the task asks for the page after the current one and
				// appends it.
				mWannaReload = false;
				hideRetryControl();
				new PMBoxLoadTask().execute();
			}
		});
		mActualListView = mPMBoxListView.getRefreshableView();
		mActualListView.setOnItemClickListener(onPMBoxListItemListener);
	}
	
	private void deleteThread() {
		showLoadingControl();
		Thread dataInitializationThread = new Thread() {
			public void run() {
				// The result counts as success only when the number of confirmed deletions equals
				// the size of the marked list. Any failed call, or any marked entry that is not a
				// MessageThread, reports DELETE_FAIL.
				int count = 0;
				for (Object obj : mPMBoxAdapter.getListDeleted()) {
					if (obj instanceof MessageThread) {
						MessageThread thread = (MessageThread) obj;
						JsonMessage js = JsonMessage.deleteThread(thread.getThreadId());
						if (js.isSuccess()) {
							count ++;
						}
					}
				}
				if (count == mPMBoxAdapter.getListDeleted().size()) {
					mHandler.sendEmptyMessage(DELETE_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(DELETE_FAIL);
				}
			}
		};
		dataInitializationThread.start();
	}

	// reasonType: 0 = no network connection, 1 = empty list
	private void showRetryControl(int reasonType) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			// Message
			TextView msg = (TextView) mRetryLayout
					.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout
					.findViewById(R.id.retry_icon);
			if (reasonType == 0) {
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			} else if (reasonType == 1) {
				msg.setText(getString(R.string.pmdetail_empty_ex));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}

		}
	}

	private void hideRetryControl() {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}

	private void showLoadingControl() {
		((LinearLayout) findViewById(R.id.loading_first_time))
				.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		((LinearLayout) findViewById(R.id.loading_first_time))
				.setVisibility(View.GONE);
	}
	
	private void setAdapter(List<MessageThread> objs, int type) {
		// The retry panel shows only when nothing came back and nothing is left on screen, meaning
		// the list is empty or about to be replaced. Example: a pull-down without network returns
		// no threads with TYPE_LIST_REPLACED, so the panel shows reason 0. An empty page appended
		// to a non-empty list keeps the rows and hides the panel.
		if (objs.size() == 0
				&& (mPMBoxAdapter == null || mPMBoxAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)) {
			if (NetworkUtility.hasNetworkConnection()) {
				showRetryControl(1);
			} else {
				showRetryControl(0);
			}
		} else {
			hideRetryControl();
		}

		if (mPMBoxAdapter == null) {
			mPMBoxAdapter = new PMBoxAdapter(mActivity, objs);
			mActualListView.setAdapter(mPMBoxAdapter);
		} else {
			mPMBoxAdapter.notifyListObjectChanged(objs, type);
			// Once the adapter holds as many threads as the server reported, scroll loading stops.
			// This check runs only on later loads, not when the adapter is first created.
			if (mTotalFound == mPMBoxAdapter.getCount()) {
				mScrollable = false;
			}
		}
	}

	class PMBoxLoadTask extends AsyncTask<Integer, Integer, List<MessageThread>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full loading overlay is used only for the first load; later loads rely on the
			// pull-to-refresh header.
			if (mPMBoxAdapter == null)
				showLoadingControl();
			hideRetryControl();
		}

		@Override
		protected List<MessageThread> doInBackground(Integer... params) {
			List<MessageThread> objs = new ArrayList<MessageThread>();
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					// No network, a failed response or any exception all yield an empty list,
					// which setAdapter treats as nothing found.
					if (mPMBoxAdapter == null || mWannaReload) {
						JsonMessage js = JsonMessage.loadListOfThread(1);
						if (js.isSuccess()) {
							objs.addAll(js.threads);
							mTotalFound = js.totalFound;
						}
					} else {
						// The page requested is one past what DataStore computes from the number
						// of threads already shown. Each successful response overwrites
						// mTotalFound.
						mCurrentPage = mDataStore.getCurrentPage(mPMBoxAdapter.getCount());
						JsonMessage js = JsonMessage.loadListOfThread(mCurrentPage + 1);
						if (js.isSuccess()) {
							objs.addAll(js.threads);
							mTotalFound = js.totalFound;
						}
					}
				} catch (Exception e) {}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<MessageThread> result) {
			super.onPostExecute(result);
			hideLoadingControl();
			mPMBoxListView.onRefreshComplete();

			// This repeats the doInBackground condition on the main thread, so the fetched page
			// and the way it is applied match only if the flag and the adapter did not change in
			// between.
			if (mPMBoxAdapter == null || mWannaReload) {
				setAdapter(result, TYPE_LIST_REPLACED);
			} else {
				setAdapter(result, TYPE_LIST_ADDED);
			}
		}
	}

	@Override
	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();
		// Schedules RegisterActivity one second ahead on the real-time clock, then exits the
		// process so the app starts again from that screen. All killed listeners are removed
		// first.
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);  
	    System.runFinalizersOnExit(true);
	    System.exit(0);
	    
	}

}
