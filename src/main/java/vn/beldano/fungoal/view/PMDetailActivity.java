/*
 * Shows one private-message thread as a pull-to-refresh list, and lets the user send a reply,
 * delete selected messages, and add or remove the other party as a friend. Network work runs off
 * the main thread, in PMDetailLoadTask or in plain Threads that report back by sending a what-code
 * to mHandler, which shows toasts and updates views on the main thread. The first load fetches
 * page 1 plus the sender's account. Each pull-down after that clears mWannaReload, so the task
 * fetches the next page and adds it to the list. Threads that isSystem treats as system get no
 * reply box, menu button or profile taps.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonMessage;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Message;
import vn.beldano.fungoal.object.MessageThread;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.adapter.PMBoxDetailAdapter;
import vn.beldano.fungoal.view.gui.PullToRefreshBase;
import vn.beldano.fungoal.view.gui.PullToRefreshView;

public class PMDetailActivity extends BaseActivity implements KilledErrorListener {

	private Activity mActivity;
	private Context mContext;
	private PullToRefreshView mPMDetailListView;
	private ListView mActualListView;
	private LinearLayout mSendMsgRegion;
	private LinearLayout mRetryLayout;
	private Button mSubmitBtn;
	private EditText mEditTxt;
	/**
	 * True until the first pull-down. While true, a load fetches page 1 and the sender account,
	 * and setAdapter scrolls to the last item.
	 */
	private boolean mWannaReload = true;
	/**
	 * Cleared once the adapter holds mTotalFound items; a scroll-triggered load also needs it to
	 * be true.
	 */
	private boolean mScrollable = true;
	/**
	 * Set by onScroll when the last item is visible.
	 */
	private boolean mEndListReacher = false;
	/**
	 * True while the adapter is in message-selection mode; the right button toggles it.
	 */
	private boolean mIsEditing = false;
	/**
	 * Page that DataStore derives from the adapter's item count just before the next page is
	 * requested.
	 */
	private int mCurrentPage = 1;
	/**
	 * Total message count the server reported on the last successful load.
	 */
	private int mTotalFound = 0;
	/**
	 * What-codes that the worker threads send to mHandler; each one selects a branch of
	 * handleMessage.
	 */
	private static final int GET_DATA_SUCCESS = 0;
	private static final int GET_DATA_FAIL = 1;
	private static final int SEND_SUCCESS = 2;
	private static final int SEND_FAIL = 3;
	private static final int SEND_EMPTY = 4;
	private static final int DELETE_SUCCESS = 5;
	private static final int DELETE_FAIL = 6;
	private static final int GET_ACCOUNT_SUCCESS= 7;
	private static final int GET_ACCOUNT_FAIL = 8;
	private static final int ADD_FRIEND_SUCCESS= 9;
	private static final int ADD_FRIEND_FAIL = 10;
	private static final int REMOVE_FRIEND_SUCCESS = 11;
	private static final int REMOVE_FRIEND_FAIL = 12;
	/**
	 * Passed to setAdapter and on to the adapter. REPLACED is used when the adapter is new or
	 * mWannaReload is true, and ADDED is used for later page loads.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;
	/**
	 * Sender's account, filled by the first load; the menu appears only once it is set.
	 */
	private Account mAccount;
	private Button mBackBtn;
	private Button mRightBtn;
	private DataStore mDataStore;
	private PMBoxDetailAdapter mPMDetailAdapter;
	/**
	 * Thread passed in through Session. Without it, onCreate builds no views and loads nothing.
	 */
	private MessageThread mMsgThread;
	/**
	 * Friend flag captured when the menu is built, so the third item's label and its worker agree
	 * on add versus remove.
	 */
	private boolean friendStatus = false;
	/**
	 * Server error text written by a friend worker thread, then shown and cleared by mHandler.
	 */
	private String errorMessage = "";
	/**
	 * Built in onCreate so that onKilledBySystem can hand it to AlarmManager to relaunch
	 * RegisterActivity.
	 */
	private PendingIntent pendingIntent;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_pm_detail);
		// Registered under the class name; onDestroy removes it with the same key.
		DataStore.addKilledErrorListener(PMDetailActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)), Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext = this;
		mActivity = this;		
		mWannaReload = true;
		mDataStore = DataStore.getInstanceEx(mContext);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mMsgThread =  (MessageThread) Session.getSharedObject(b);
		}
		if (mMsgThread != null) {
			NetworkUtility.registerNetworkNotification(this);
			// Views must exist before the load task runs, because onPreExecute and onPostExecute
			// touch them.
			initComponentView();
			
			//load data
			new PMDetailLoadTask().execute(0);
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
	
	/**
	 * True when the thread is flagged as system or comes from one fixed sender id, and false when
	 * no thread is set. It drives hiding the reply region and the menu button and ignoring list
	 * taps.
	 */
	private boolean isSystem() {
		if(mMsgThread != null && ((mMsgThread.getIsSystem() == 1) || (mMsgThread.getSenderId() == 47))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unregisters by the same class-name key that onCreate used; this also runs when no thread was
	 * given.
	 */
	public void onDestroy() {   
		super.onDestroy();		
		DataStore.removeKilledErrorListener(PMDetailActivity.class.getName());
		NetworkUtility.removeNetworkStatusListener(PMDetailActivity.class.getName());
		NetworkUtility.unregisterNetworkNotification(this);
	};
	
	private void updateBottomRegion() {
		if(mMsgThread != null) {
			if(isSystem()) {
				mSendMsgRegion.setVisibility(View.GONE);
			}
			else {
				mSendMsgRegion.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Looks up and wires every view. It needs mMsgThread to be set, since it reads the sender name
	 * for the title.
	 */
	private void initComponentView() {
		mPMDetailListView = (PullToRefreshView) findViewById(R.id.listview_pm_detail);
		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);		
		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mRightBtn = (Button) findViewById(R.id.btn_topbar_share);
		mSubmitBtn = (Button) findViewById(R.id.pm_detail_post_btn);
		mEditTxt = (EditText) findViewById(R.id.pm_detail_post_edt);
		mSendMsgRegion = (LinearLayout) findViewById(R.id.pm_detail_bottom_region);
		mBackBtn.setOnClickListener(onBackBtnClickListener);
		mSubmitBtn.setOnClickListener(onSubmitBtnClickListener);
		if(isSystem()) {
			mRightBtn.setVisibility(View.GONE);
		}
		else {
			mRightBtn.setVisibility(View.VISIBLE);
		}
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked again on click, although the button is already hidden for system
				// threads.
				if(!isSystem()) {
					showDialog(0);
				}
			}
		});		
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);		
		title.setText(mMsgThread.getSenderName());
		Button reloadBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		reloadBtn.setVisibility(View.GONE);
		updateBottomRegion();
		
		mPMDetailListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPMDetailListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			

			@Override
			public void onPullDownToRefresh() {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                mPMDetailListView.setLastUpdatedLabel(label);
				// Makes later loads fetch the next page instead of page 1, and makes onPostExecute
				// add the results instead of replacing the list.
				mWannaReload = false;
				hideRetryControl();
				new PMDetailLoadTask().execute();
				
			}
			
			@Override
			public void onPullUpToRefresh() {
				
			}
		});
		mPMDetailListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPMDetailListView.setDisableScrollingWhileRefreshing(true);		
		// Item clicks go on the inner ListView, not on the pull-to-refresh wrapper.
		mActualListView = mPMDetailListView.getRefreshableView();
		mActualListView.setOnItemClickListener(onListViewItemClickListener);		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder  = new AlertDialog.Builder(this);
		builder.setTitle("");		
		switch (id) {		
		case 0:
			if(mIsEditing && (mPMDetailAdapter != null)) {
				mIsEditing = false;
				mRightBtn.setBackgroundResource(R.drawable.selector_button_league);
				mPMDetailAdapter.notifyListObjectChanged(mIsEditing);
				// Deletion runs only when at least one message was picked.
				if(mPMDetailAdapter.getListDeleted().size() > 0) {
					deleteMessage();
				}
			}
			else {
				// If the first load has not filled mAccount, tapping the button shows nothing.
				if(mAccount != null) {
					friendStatus = (mAccount.getIsFriend() == 1) ? true:false;
					builder.setItems(new CharSequence[] {getString(R.string.txt_moi_choi), getString(R.string.txt_delete_message), (friendStatus? getString(R.string.txt_remove_from_friendlist):getString(R.string.txt_add_to_friendlist))}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int item) {
							// Item 0 hands mAccount through Session to PickMatchActivity.
							if(item == 0) {
								Bundle bundle = new Bundle();
								Session.putSharedObject(bundle,PMDetailActivity.this,mAccount);
								mContext.startActivity(new Intent(mContext, PickMatchActivity.class).putExtras(bundle));
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
							else if(item == 1) {
								if(mPMDetailAdapter != null) {
									mIsEditing = true;
									mRightBtn.setBackgroundResource(R.drawable.selector_btn_ok);
									mPMDetailAdapter.notifyListObjectChanged(mIsEditing);
								}
							}
							else {
								// Item 2 runs the friend call off the main thread, chosen by the
								// friendStatus captured above. On success it flips the local
								// isFriend flag, so the next menu offers the opposite action; on
								// failure it keeps the server error in errorMessage for mHandler.
								Thread dataInitializationThread = new Thread() {
							        public void run() {
							        	if(friendStatus) {
							        		JsonAccount js = JsonAccount.removeFriend(mAccount.getId());
											if(js.isSuccess()) {
												mAccount.setIsFriend(0);
												mHandler.sendEmptyMessage(REMOVE_FRIEND_SUCCESS);
											}
											else {
												errorMessage = js.getErrorMessage();
												mHandler.sendEmptyMessage(REMOVE_FRIEND_FAIL);
											}
							        	}
							        	else {
											JsonAccount js = JsonAccount.addFriend(mAccount.getId());
											if(js.isSuccess()) {
												mAccount.setIsFriend(1);
												mHandler.sendEmptyMessage(ADD_FRIEND_SUCCESS);
											}
											else {
												errorMessage = js.getErrorMessage();
												mHandler.sendEmptyMessage(ADD_FRIEND_FAIL);
											}
										}
							        }
								};
							    dataInitializationThread.start();
							}
					    }
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			break;		
		}
		return null;
	}
	
	/**
	 * Shows the loading view, then deletes each selected Message on a worker thread, one call at a
	 * time. mHandler hides the loading view whatever the outcome.
	 */
	private void deleteMessage() {
		showLoadingControl();
		Thread dataInitializationThread = new Thread() {
	        public void run() {
	        	int count = 0;
        		for(Object obj : mPMDetailAdapter.getListDeleted()) {
            		if(obj instanceof Message) {
            			Message msg = (Message)obj;
            			JsonMessage js = JsonMessage.deleteMessage(msg.getId());
            			if(js.isSuccess()) {
            				count++;
            			}
            		}
            	}
        		// Success needs every entry in the deleted list to succeed. For example, 3
        		// selected and 2 deleted gives a count of 2, not 3, so DELETE_FAIL is sent; an
        		// entry that is not a Message also counts as a failure.
        		if(count == mPMDetailAdapter.getListDeleted().size()) {
        			mHandler.sendEmptyMessage(DELETE_SUCCESS);
        		}
        		else {
        			mHandler.sendEmptyMessage(DELETE_FAIL);
        		}
	        }
		};
	    dataInitializationThread.start();
	}
	
	
	/**
	 * Type 0 shows the no-network message and icon, and type 1 shows the empty-thread ones; any
	 * other value only makes the layout visible.
	 */
	private void showRetryControl(int type) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);			
			TextView msg = (TextView) mRetryLayout.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout.findViewById(R.id.retry_icon);
			if(type == 0) {
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			}
			else if(type == 1) {
				msg.setText(getString(R.string.pmdetail_empty));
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
	 * Adds the just-sent text to the list as a local Message from the current account, without
	 * reloading from the server.
	 */
	private void updateViewAfterPosting() {
		Message newMessage = new Message();
		Account currAccount = mDataStore.getAccount();
		newMessage.setSenderName(currAccount.getName());
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date now = new Date();
	    // Uses 24-hour HH, so 2 p.m. is written as 14:00:00, in the device's default time zone.
	    String strDate = sdfDate.format(now);
		newMessage.setDate(strDate);
		newMessage.setSenderAvatar(currAccount.getAvatar());
		// Read before the field is cleared below; swapping these two steps would add an empty
		// message.
		newMessage.setContent(mEditTxt.getText().toString());
		newMessage.setSenderId(currAccount.getId());
		mEditTxt.setText("");
		mPMDetailAdapter.notifyAddEnd(newMessage);		
		// Selecting index getCount() scrolls to the end so the new message is visible.
		mActualListView.setSelection(mPMDetailAdapter.getCount());
		hideSoftKeyboard();
	}
	
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTxt.getWindowToken(), 0);
		mEditTxt.requestFocus();
	}
	
	private void showLoadingControl() {		
		LinearLayout loadingRegion = (LinearLayout) findViewById(R.id.loading_first_time);
		loadingRegion.setVisibility(View.VISIBLE);
	}
	
	private void hideLoadingControl() {
		LinearLayout loadingRegion = (LinearLayout) findViewById(R.id.loading_first_time);
		loadingRegion.setVisibility(View.GONE);
	}
	
	/**
	 * Decides whether to show the retry panel, creates or updates the adapter, then picks a scroll
	 * position.
	 */
	private void setAdapter(List<Message> objs, int type) {		
		// The panel shows only when this load brought nothing and the list would be empty: no
		// adapter yet, an empty adapter, or a replace. A pull-down that returns 0 items while 20
		// are shown keeps the list and hides the panel. Its message depends on the network state
		// at this moment.
		if (objs.size() == 0 && (mPMDetailAdapter == null || mPMDetailAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)) {
			if (NetworkUtility.hasNetworkConnection()) {
				showRetryControl(1);
			} else {
				showRetryControl(0);
			}
		} else {
			hideRetryControl();
		}
		if (mPMDetailAdapter == null) {
			mPMDetailAdapter = new PMBoxDetailAdapter(mActivity, objs);
			mActualListView.setAdapter(mPMDetailAdapter);
		} else {
			mPMDetailAdapter.notifyListObjectChanged(objs, type);
			// Once the adapter holds every message the server reported, for example 25 of 25,
			// scroll-triggered paging stops.
			if (mTotalFound == mPMDetailAdapter.getCount()) {
				mScrollable = false;
			}
		}
		// After a full load, jump to the last item. After a page load, select the index equal to
		// the number of new items: 10 items selects 10 and 4 selects 4. An empty page leaves the
		// position alone.
		if(mWannaReload) {
			mActualListView.setSelection(mPMDetailAdapter.getCount());
		} else {
			if (objs.size() == 10) {
				mActualListView.setSelection(10);
			} else if (objs.size() > 0 && objs.size() < 10){
				mActualListView.setSelection(objs.size());
			}
		}
	}
	
	AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
			if(!isSystem()) {
				Object obj = adapter.getItemAtPosition(position);
				if(obj instanceof Message) {
					Message msg = (Message)obj;
					//ko chon len chinh minh
					if(msg.getSenderId() != mDataStore.getAccount().getId()) {
						// The extras come from the thread's sender fields, not from the tapped
						// message; only messages from others get this far.
						Intent intent = new Intent(PMDetailActivity.this, UserDetailActivity.class);
				        intent.putExtra("user_id", mMsgThread.getSenderId());
				        intent.putExtra("user_name", mMsgThread.getSenderName());
				        intent.putExtra("user_avatar", mMsgThread.getAvatar());
				        PMDetailActivity.this.startActivity(intent);
					}
				}
			}
		}
	};
	
	View.OnClickListener onSubmitBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both inputs stay disabled until mHandler handles the result, and it re-enables them
			// for every what-code.
			hideSoftKeyboard();
			mSubmitBtn.setEnabled(false);
			mEditTxt.setEnabled(false);
			String encodedContent = "";
			try {
				// The text is URL-encoded as UTF-8 before sending. If encoding throws, content
				// stays empty and the SEND_EMPTY path runs.
				encodedContent = URLEncoder.encode(mEditTxt.getText().toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				
			}
			final String content = encodedContent;
			// An empty field encodes to an empty string and is reported through SEND_EMPTY without
			// any network call.
			if(!content.trim().equals("")) {
				Thread dataInitializationThread = new Thread() {
			        public void run() {
			        	// Sent to the thread's sender id; the result only picks SEND_SUCCESS or
			        	// SEND_FAIL.
			        	JsonMessage js = JsonMessage.sendPm(mMsgThread.getSenderId(),content);
						if(js.isSuccess()) {
							mHandler.sendEmptyMessage(SEND_SUCCESS);
						}
						else {
							mHandler.sendEmptyMessage(SEND_FAIL);
						}
			        }
				};				
			    dataInitializationThread.start();
			}
			else {
				mHandler.sendEmptyMessage(SEND_EMPTY);
			}			
		}
	};
	
	/**
	 * Toggles selection mode like dialog id 0: leaving it deletes any selected messages, and
	 * entering it swaps in the OK button background.
	 */
	View.OnClickListener onEditBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mPMDetailAdapter != null) {
				if(mIsEditing) {
					mIsEditing = false;
					mRightBtn.setBackgroundResource(R.drawable.selector_btn_edit);
					mPMDetailAdapter.notifyListObjectChanged(mIsEditing);
					if(mPMDetailAdapter.getListDeleted().size() > 0) {
						deleteMessage();
					}
				}
				else {
					mIsEditing = true;
					mRightBtn.setBackgroundResource(R.drawable.selector_btn_ok);
					mPMDetailAdapter.notifyListObjectChanged(mIsEditing);
				}				
			}
		}
	};
	
	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	/**
	 * Created while the activity is constructed, so messages posted by worker threads are handled
	 * on that thread. Every message first hides the loading view and re-enables the reply inputs,
	 * which undoes onSubmit and deleteMessage whatever their outcome.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			hideLoadingControl();
			mSubmitBtn.setEnabled(true);
			mEditTxt.setEnabled(true);
			switch(msg.what) {			
			case GET_DATA_FAIL:
				Toast.makeText(mContext, getString(R.string.cannot_get_data), Toast.LENGTH_SHORT).show();
				break;
			case SEND_SUCCESS:
				Toast.makeText(mContext, getString(R.string.send_success), Toast.LENGTH_SHORT).show();
				updateViewAfterPosting();
				break;
			case SEND_FAIL:
				Toast.makeText(mContext, getString(R.string.send_pm_fail), Toast.LENGTH_SHORT).show();
				break;
			
			case SEND_EMPTY:
				Toast.makeText(mContext, getString(R.string.send_pm_empty), Toast.LENGTH_SHORT).show();
				break;			
			case DELETE_SUCCESS:
				Toast.makeText(mContext, getString(R.string.delete_message_success), Toast.LENGTH_SHORT).show();
				break;
			case DELETE_FAIL:
				Toast.makeText(mContext, getString(R.string.delete_message_fail), Toast.LENGTH_SHORT).show();
				break;
			case ADD_FRIEND_SUCCESS:
				Toast.makeText(mContext, getString(R.string.add_friend_success), Toast.LENGTH_SHORT).show();
				break;
			case ADD_FRIEND_FAIL:
				// Shows the server's error text, then clears it so a stale message is not shown
				// again.
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				errorMessage = "";
				break;		
			case REMOVE_FRIEND_SUCCESS:
				Toast.makeText(mContext, getString(R.string.remove_friend_success), Toast.LENGTH_SHORT).show();
				break;
			case REMOVE_FRIEND_FAIL:
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				errorMessage = "";
				break;		
			}
		}
	};
	
	AdapterView.OnItemClickListener onPMBoxListItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		}

	};
	
	AbsListView.OnScrollListener onPMBoxScrollListener = new AbsListView.OnScrollListener() {

        /**
         * Loads the next page once scrolling stops at the end of the list.
         * @param view        The list view whose scroll state changed
         * @param scrollState The new scroll state
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        	if (scrollState == SCROLL_STATE_IDLE && mEndListReacher && mScrollable) {
        		 new PMDetailLoadTask().execute(0);
        	}
        }
        
        /**
         * Records whether the last item of the list is visible.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	mEndListReacher = (firstVisibleItem + visibleItemCount == totalItemCount);
        }
    };

	/**
	 * Loads one page of messages and ignores its parameters. Network calls run in doInBackground;
	 * onPostExecute picks add or replace by testing the adapter and mWannaReload again.
	 */
	class PMDetailLoadTask extends AsyncTask<Integer, Integer, List<Message>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen loading view is only for the first load; later loads rely on the
			// pull-to-refresh indicator.
			if(mPMDetailAdapter == null) {
				showLoadingControl();
			}
			hideRetryControl();
		}

		@Override
		protected List<Message> doInBackground(Integer... params) {
			// Stays empty when there is no network, when a call fails, or when any exception is
			// thrown, and setAdapter then treats it as no data.
			List<Message> objs = new ArrayList<Message>();
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					// On the first load or a reload, fetch page 1 and then the sender's account
					// for the menu. mAccount is kept only if the message call also succeeded and
					// at least one account came back.
					if(mPMDetailAdapter == null || mWannaReload) {						
						JsonMessage js = JsonMessage.loadMessageInThread(mMsgThread.getThreadId(), 1);
			        	if(js.isSuccess()) {
			        		objs.addAll(js.messages);
			        		mTotalFound = js.totalFound;
						}
			        	JsonAccount json = JsonAccount.loadInfo(mMsgThread.getSenderId());
						if(js.isSuccess() && json.accounts.size() > 0) {
							mAccount = json.accounts.get(0);
						}
					}
					else {						
							// Otherwise, request the page after the one DataStore derives from the
							// current item count.
							mCurrentPage = mDataStore.getCurrentPage(mPMDetailAdapter.getCount());
							JsonMessage js = JsonMessage.loadMessageInThread(mMsgThread.getThreadId(), mCurrentPage+1);
							if(js.isSuccess()) {
					        	objs.addAll(js.messages);
					        	mTotalFound = js.totalFound;
							}						
					}
				} catch (Exception e) {

				}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			super.onPostExecute(result);
			hideLoadingControl();
			mPMDetailListView.onRefreshComplete();
			if (mPMDetailAdapter != null && !mWannaReload) {
				setAdapter(result, TYPE_LIST_ADDED);
			} else {
				setAdapter(result, TYPE_LIST_REPLACED);
			}
		}

	}


	@Override
	public void onKilledBySystem() {
		NetworkUtility.removeAllNetworkStatusListener();
		NetworkUtility.unregisterNetworkNotification(this);
		DataStore.removeAllKilledErrorListener();	
		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, pendingIntent);
	    // Asks the VM to run pending finalizers before exit(0) ends the process.
	    System.runFinalizersOnExit(true);
	    System.exit(0);
	}
	
}
