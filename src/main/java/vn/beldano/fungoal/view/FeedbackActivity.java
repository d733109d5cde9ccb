/*
 * Shows the server's feedback thread as a paged list, lets the user post new feedback, and lets
 * them delete the entries they have checked. onCreate builds the views and starts
 * PMDetailLoadTask. The task fetches either page 1 or the page after the rows already loaded, then
 * hands the result to setAdapter, which creates or updates PMBoxDetailAdapter and shows or hides
 * the retry/empty panel. Sending and deleting run on plain threads and report back through
 * mHandler with the integer codes declared below. mWannaReload, mTotalFound and errorMessage are
 * shared between these threads and the UI thread. If DataStore reports the process killed, the
 * activity schedules RegisterActivity through an alarm and exits.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonMessage;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.view.adapter.PMBoxDetailAdapter;
import vn.beldano.fungoal.view.gui.PullToRefreshBase;
import vn.beldano.fungoal.view.gui.PullToRefreshView;

/**
 * Registers itself with DataStore as a KilledErrorListener under its class name, so that
 * onKilledBySystem can restart the app.
 */
public class FeedbackActivity extends BaseActivity implements KilledErrorListener {
	/**
	 * Passed to setAdapter and on to notifyListObjectChanged. TYPE_LIST_REPLACED also makes an
	 * empty result show the empty panel even when rows already exist.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;
	/**
	 * True means the next load fetches page 1 and replaces the list. It is set false by the pull
	 * gestures and is never set back to true after onCreate, so every later load fetches the
	 * following page and appends it.
	 */
	private boolean mWannaReload = true;
	/**
	 * Cleared in setAdapter once the adapter holds mTotalFound rows. It gates the scroll-triggered
	 * load in onPMBoxScrollListener.
	 */
	private boolean mScrollable = true;
	/**
	 * Set by onScroll when the last row is visible, and read when scrolling stops.
	 */
	private boolean mEndListReacher = false;
	private boolean mIsEditing = false;
	/**
	 * Recomputed in doInBackground from the loaded row count via DataStore.getCurrentPageEx; the
	 * request then asks for this page plus one.
	 */
	private int mCurrentPage = 1;
	/**
	 * The server's total count from the last successful load, written on the task's background
	 * thread.
	 */
	private int mTotalFound = 0;
	private boolean friendStatus = false;
	/**
	 * Written by the send thread and read by mHandler for the send and friend toasts. Server text
	 * is shown even on success.
	 */
	private String errorMessage = "";

	
	/**
	 * Values for Message.what; the worker threads post them to mHandler, which switches on them.
	 */
	private final static int GET_DATA_SUCCESS = 0;
	private final static int GET_DATA_FAIL = 1;		
	private final static int SEND_SUCCESS = 2;
	private final static int SEND_FAIL = 3;
	private static final int SEND_EMPTY = 4;
	private static final int DELETE_SUCCESS = 5;
	private static final int DELETE_FAIL = 6;
	private static final int GET_ACCOUNT_SUCCESS = 7;
	private final static int GET_ACCOUNT_FAIL = 8;
	private static final int ADD_FRIEND_SUCCESS = 9;
	private static final int ADD_FRIEND_FAIL = 10;
	private static final int REMOVE_FRIEND_SUCCESS = 11;
	private static final int REMOVE_FRIEND_FAIL = 12;
	
	private Activity mActivity;
	private Context mContext;	
	private DataStore mDataStore;
	
	// On Screen Components
	private PullToRefreshView mPMDetailListView;
	private EditText mEditTxt;
	private Button mSubmitBtn;
	private LinearLayout mRetryLayout;
	private Button mBackBtn;
	private Button mRightBtn;
	
	private LinearLayout mSendMsgRegion;
	private ListView mActualListView;

	// This adapter is used to manage the ListView
	private PMBoxDetailAdapter mPMDetailAdapter;
	/**
	 * Built in onCreate and fired by the alarm in onKilledBySystem to reopen RegisterActivity.
	 */
	private PendingIntent pendingIntent;
	
	// Event listeners
	AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) 
		{
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// The tracker needs a context before the screen view and referrer are recorded.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("FeedBack");
		EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
	}
	
	@Override
	public void onStop() {
		// Tracking is stopped before super.onStop, mirroring onStart's order.
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_pm_detail);
		// Keyed by class name; onDestroy removes it with the same key.
		DataStore.addKilledErrorListener(FeedbackActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)), Intent.FLAG_ACTIVITY_CLEAR_TOP);

		mContext = this;
		mActivity = this;
		mWannaReload = true;
		mDataStore = DataStore.getInstanceEx(mContext);
		NetworkUtility.registerNetworkNotification(this);

		initComponentView();
		// The adapter is still null here, so the task loads page 1 behind the full-screen loading
		// overlay.
		new PMDetailLoadTask().execute(0);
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
		// Undoes the registrations made in onCreate, using the same class-name key.
		DataStore.removeKilledErrorListener(FeedbackActivity.class.getName());
		NetworkUtility.removeNetworkStatusListener(FeedbackActivity.class.getName());
		NetworkUtility.unregisterNetworkNotification(this);
	}
	
	/**
	 * Must run before any PMDetailLoadTask, because onPostExecute and setAdapter use
	 * mPMDetailListView and mActualListView.
	 */
	private void initComponentView() {
		mPMDetailListView = (PullToRefreshView) findViewById(R.id.listview_pm_detail);
		mRetryLayout = (LinearLayout)findViewById(R.id.loading_retry);
		
		mBackBtn = (Button)findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);

		mRightBtn = (Button)findViewById(R.id.btn_topbar_share);
		// Starts hidden, so the edit/delete toggle below is reachable only once something makes
		// this button visible.
		mRightBtn.setVisibility(View.GONE);
		mRightBtn.setBackgroundResource(R.drawable.selector_btn_edit);
		
		mSubmitBtn = (Button)findViewById(R.id.pm_detail_post_btn);
		mEditTxt = (EditText)findViewById(R.id.pm_detail_post_edt);
		mEditTxt.setHint(getString(R.string.hint_feedback));
		
		mSendMsgRegion = (LinearLayout) findViewById(R.id.pm_detail_bottom_region);

		mBackBtn.setOnClickListener(onBackBtnClickListener);
		mSubmitBtn.setOnClickListener(onSubmitBtnClickListener);
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving edit mode hides the checkboxes and sends the deletions if any rows were
				// checked; entering edit mode shows the checkboxes. With no adapter yet, a tap
				// does nothing.
				if(mIsEditing&&mPMDetailAdapter!=null){
					// Hide delete checkbox
					mIsEditing = false;
					mRightBtn.setBackgroundResource(R.drawable.selector_btn_edit);
					mPMDetailAdapter.notifyListObjectChanged(false);
					
					// delete messages on server
					if(mPMDetailAdapter.getListDeleted().size()>0)
						deleteMessage();
				}else if(mPMDetailAdapter!=null){
					// Show delete checkbox
					mIsEditing = true;
					mRightBtn.setBackgroundResource(R.drawable.selector_btn_ok);
					mPMDetailAdapter.notifyListObjectChanged(true);
				}
			}
		});
		
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.menu_feedback));
		
		final Button reloadBtn = (Button)findViewById(R.id.btn_topbar_refresh);
		reloadBtn.setVisibility(View.GONE);
		
		mPMDetailListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {			

			@Override
			public void onPullDownToRefresh() {
				// Update the LastUpdatedLabel
				mPMDetailListView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System
						.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// With mWannaReload false, doInBackground takes the next-page branch and
				// onPostExecute appends, rather than reloading page 1.
				mWannaReload = false;
				hideRetryControl();
				new PMDetailLoadTask().execute();
			}

			@Override
			public void onPullUpToRefresh() {
				// Update the LastUpdatedLabel
				mPMDetailListView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System
						.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				mWannaReload = false;
				hideRetryControl();
				new PMDetailLoadTask().execute();
			}			
		});
		
		// Only the pull-down gesture is enabled on the list.
		mPMDetailListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPMDetailListView.setDisableScrollingWhileRefreshing(true);
		mActualListView = mPMDetailListView.getRefreshableView();
		mActualListView.setOnItemClickListener(onListViewItemClickListener);
		
	}

	/**
	 * Deletes each checked Message on a worker thread, one request per item, and counts the
	 * successes. DELETE_SUCCESS is sent only when every entry succeeded: with 3 checked and 2
	 * accepted, count is 2, not 3, so DELETE_FAIL is posted. Entries that are not Messages are
	 * never counted, which also leads to DELETE_FAIL. The handler hides the loading overlay shown
	 * here.
	 */
	private void deleteMessage() {
		showLoadingControl();
		Thread dataInitializationThread = new Thread() {
			public void run() {
				int count = 0;
				for (Object obj : mPMDetailAdapter.getListDeleted()) {

					if (obj instanceof vn.beldano.fungoal.object.Message) {
						vn.beldano.fungoal.object.Message message = (vn.beldano.fungoal.object.Message) obj;
						JsonMessage js = JsonMessage.deleteFeedback(message.getId());
						// count the messages deleted on the server
						if(js.isSuccess()){
							count++;
						}
						
					}
				}

				if(count==mPMDetailAdapter.getListDeleted().size()){
					mHandler.sendEmptyMessage(DELETE_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(DELETE_FAIL);
				}
			}

			
		};
		dataInitializationThread.start();
	}

	/**
	 * type = 0 Loi ket noi	
	 * type = 1 Empty
	 */
	private void showRetryControl(int type){
		if(mRetryLayout!=null){
			mRetryLayout.setVisibility(View.VISIBLE);
			
			TextView msg = (TextView)mRetryLayout.findViewById(R.id.retry_message);
			ImageView icon = (ImageView)mRetryLayout.findViewById(R.id.retry_icon);
			
			if(type==0){
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			}else if(type==1){
				msg.setText(getString(R.string.feedback_empty));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}			
			
		}
	}
	
	private void hideRetryControl(){
		if(mRetryLayout!=null){
			mRetryLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * Hides the keyboard and disables Submit. Every message mHandler receives re-enables it,
	 * including SEND_EMPTY.
	 */
	View.OnClickListener onSubmitBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideSoftKeyboard();
			EasyTracker.getTracker().trackEvent("ButtonClick", "FeedBack.Send", "FeedbackActivity", 0L);
			mSubmitBtn.setEnabled(false);
			String encodedContent="";
			// The text is URL-encoded as UTF-8 before sending. If encoding throws, content stays
			// empty and the SEND_EMPTY path is taken.
			try {
				encodedContent = URLEncoder.encode(mEditTxt.getText().toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			final String content = encodedContent;
			// The check runs on the encoded text, so spaces have already become "+": an input of
			// two spaces encodes to "++" and is sent.
			if(!content.trim().equals("")){

				Thread dataInitializationThread = new Thread () {
					public void run() {
						// Send feedback to server
						JsonMessage js = JsonMessage.sendFeedback(content);
						if (js.isSuccess()) {
							// errorMessage is set before posting, so the handler can read it when
							// it shows the toast.
							errorMessage = js.getErrorMessage();
							mHandler.sendEmptyMessage(SEND_SUCCESS);							
						} else {
							errorMessage = js.getErrorMessage();
							mHandler.sendEmptyMessage(SEND_FAIL);
						}				
					}
				};
				dataInitializationThread.start();
				
			}else{
				mHandler.sendEmptyMessage(SEND_EMPTY);
			}
			
		}
	};
	
	View.OnClickListener onEditBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(mPMDetailAdapter!=null){
				if(mIsEditing){
					// Hide delete checkbox
					mIsEditing = false;
					mRightBtn.setBackgroundResource(R.drawable.selector_btn_edit);
					mPMDetailAdapter.notifyListObjectChanged(false);
					
					// delete messages on server
					if(mPMDetailAdapter.getListDeleted().size()>0)
						deleteMessage();
				}else{
					// Show delete checkbox
					mIsEditing = true;
					mRightBtn.setBackgroundResource(R.drawable.selector_btn_ok);
					mPMDetailAdapter.notifyListObjectChanged(true);
					
				}
			}
		}
	};
	
	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	/**
	 * Created as the activity is built on the UI thread, so handleMessage runs there and may touch
	 * views. Every code, known or not, first hides the loading overlay and re-enables Submit.
	 */
	Handler mHandler = new Handler () {
		public void handleMessage(Message msg) {
			hideLoadingControl();
			
			mSubmitBtn.setEnabled(true);
			switch (msg.what) {
			
			case GET_DATA_FAIL:

				Toast.makeText(mContext, getString(R.string.cannot_get_data), Toast.LENGTH_SHORT).show();
				break;
			case SEND_EMPTY:
				Toast.makeText(mContext, getString(R.string.send_pm_empty), Toast.LENGTH_SHORT).show();
				break;
			case SEND_FAIL:
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				break;
			case SEND_SUCCESS:
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				updateViewAfterPosting();
				
				break;
			case DELETE_FAIL:
				Toast.makeText(mContext, getString(R.string.delete_feedback_fail), Toast.LENGTH_SHORT).show();
				break;
			case DELETE_SUCCESS:
				Toast.makeText(mContext, getString(R.string.delete_feedback_success), Toast.LENGTH_SHORT).show();
				break;
			case ADD_FRIEND_SUCCESS:
				Toast.makeText(mContext, getString(R.string.add_friend_success), Toast.LENGTH_SHORT).show();
				break;
			case ADD_FRIEND_FAIL:
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				// Cleared after showing, so a later toast does not repeat old server text.
				errorMessage = "";
				break;
			case REMOVE_FRIEND_SUCCESS:
				Toast.makeText(mContext, getString(R.string.remove_friend_success), Toast.LENGTH_SHORT).show();
				break;
			case REMOVE_FRIEND_FAIL:
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				errorMessage = "";
				break;
				default:
					break;
			}
		}
	};

	/**
	 * Builds a local Message from the stored Account and the current text, stamped with local time
	 * in "yyyy-MM-dd HH:mm:ss", and appends it without reloading from the server. The unencoded
	 * field text is used, so this runs before the field is cleared below.
	 */
	private void updateViewAfterPosting() {
		vn.beldano.fungoal.object.Message newMessage = new vn.beldano.fungoal.object.Message();
		Account currAccount = mDataStore.getAccount();
		
		newMessage.setSenderName(currAccount.getName());
		
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		String strDate = sdfDate.format(now);

		newMessage.setDate(strDate);
		newMessage.setSenderAvatar(currAccount.getAvatar());
		newMessage.setContent(mEditTxt.getText().toString());
		newMessage.setSenderId(currAccount.getId());

		mEditTxt.setText("");
		mPMDetailAdapter.notifyAddEnd(newMessage);
		// Selecting the position equal to the count scrolls to the end, where the new row was
		// added.
		mActualListView.setSelection(mPMDetailAdapter.getCount());
		
		hideSoftKeyboard();
	}
	
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTxt.getWindowToken(), 0);
		// Focus returns to the input field after the keyboard is hidden.
		mEditTxt.requestFocus();
	}
	
	private void showLoadingControl() {
		((LinearLayout) findViewById(R.id.loading_first_time)).setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		((LinearLayout) findViewById(R.id.loading_first_time)).setVisibility(View.GONE);
	}

	/**
	 * Shows the empty panel when the result is empty and there are no rows yet, or when the list
	 * is being replaced. It shows the no-network variant when offline. For example, an empty
	 * append to a 10-row list hides the panel, but an empty replace shows it. The adapter is
	 * created on first use and updated afterwards.
	 */
	private void setAdapter(List<vn.beldano.fungoal.object.Message> pmList, int type) {
		if(pmList.size()==0&& (mPMDetailAdapter==null || mPMDetailAdapter.getCount()==0 || type ==1)){
			if(NetworkUtility.hasNetworkConnection()){
				showRetryControl(1);
			}else{
				showRetryControl(0);
				
			}
		}else{
			hideRetryControl();
		}
		
		if (mPMDetailAdapter ==null) {			
			mPMDetailAdapter = new PMBoxDetailAdapter(mActivity, pmList);
			mActualListView.setAdapter(mPMDetailAdapter);
		} else {
			mPMDetailAdapter.notifyListObjectChanged(pmList, type);  
			// Example: with 25 found and 25 rows now held, scroll-triggered loading stops.
			if(mTotalFound == mPMDetailAdapter.getCount()) {
				mScrollable = false;
			}
		}
		
		// A reload jumps to the end. An append of 1 to 10 rows selects the position equal to the
		// number added. An empty result, or one with more than 10 rows, leaves the position alone.
		if (mWannaReload) {
			mActualListView.setSelection(mPMDetailAdapter.getCount());
		} else if (pmList.size() == 10) {
			mActualListView.setSelection(10);
		} else if (pmList.size() > 0 && pmList.size() < 10) {
			mActualListView.setSelection(pmList.size());
		}
	}
	
	class PMDetailLoadTask extends AsyncTask<Integer, Integer, List<vn.beldano.fungoal.object.Message>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen overlay appears only for the first load; pulls show the pull header
			// instead.
			if (mPMDetailAdapter == null) {
				showLoadingControl();
			}
			hideRetryControl();
		}

		@Override
		protected List<vn.beldano.fungoal.object.Message> doInBackground(Integer... params) {
			List<vn.beldano.fungoal.object.Message> objs = new ArrayList<vn.beldano.fungoal.object.Message> ();
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					// check to see the first time load or loadmore
					if (mPMDetailAdapter == null || mWannaReload){
						JsonMessage js = JsonMessage.loadListFeedback(1);
						if (js.isSuccess()) {
							objs.addAll(js.messages);
							mTotalFound = js.totalFound;
						}
					} else {
						mCurrentPage = mDataStore.getCurrentPageEx(mPMDetailAdapter.getCount());
						JsonMessage js = JsonMessage.loadListFeedback(mCurrentPage + 1);
						if (js.isSuccess()) {
							objs.addAll(js.messages);
							mTotalFound = js.totalFound;
						}					
					}
					
				}catch (Exception e){
				}
			}

			return objs;
		}

		@Override
		protected void onPostExecute(List<vn.beldano.fungoal.object.Message> result) {
			super.onPostExecute(result);
			hideLoadingControl();
			// Closes the pull header whether or not anything loaded.
			mPMDetailListView.onRefreshComplete();
			
			// Uses the same condition as doInBackground, so a page-1 fetch replaces the list and a
			// next-page fetch is appended.
			if (mPMDetailAdapter == null || mWannaReload)
				setAdapter(result, TYPE_LIST_REPLACED);
			else
				setAdapter(result, TYPE_LIST_ADDED);
		}
	}

	AdapterView.OnItemClickListener onPMBoxListItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		}
		
	};

	AbsListView.OnScrollListener onPMBoxScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only when scrolling has stopped with the last row visible and
			// rows are still left on the server.
			if ( (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE )       
					&& mEndListReacher && mScrollable) {
				new PMDetailLoadTask().execute(0);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: first visible 5, 6 visible, 11 total gives 11 == 11, so the end has been
			// reached.
			mEndListReacher = firstVisibleItem + visibleItemCount == totalItemCount;
		}
    };
	
    @Override
	public void onKilledBySystem() {
		NetworkUtility.removeAllNetworkStatusListener();
		NetworkUtility.unregisterNetworkNotification(FeedbackActivity.this);  
		DataStore.removeAllKilledErrorListener();
		
		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);		
		System.exit(0); 		
	}
		
}
