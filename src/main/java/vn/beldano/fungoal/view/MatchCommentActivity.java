/*
 * Shows the comments on one match in a pull-to-refresh list, posts new comments, and opens a
 * commenter's profile on tap. The match comes from the launching intent's extras through Session,
 * and initComponentView needs it to set the title. List loads run in MatchCommentLoadTask, while
 * posting and profile lookups run on plain threads. Those threads store errorMessage and post a
 * code to mHandler, which updates the UI on the main thread. The flags mWannaReload and
 * mForceLoading decide whether a load replaces the list or prepends an older page, and whether an
 * empty result shows the retry panel. The JSON helpers build MatchComment objects from raw text,
 * and getSCMD reads one command byte from the socket fields.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonMatchComment;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.object.MatchComment;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.view.adapter.MatchCommentAdapter;
import vn.beldano.fungoal.view.gui.PullToRefreshBase;
import vn.beldano.fungoal.view.gui.PullToRefreshView;

public class MatchCommentActivity extends BaseActivity {

	/**
	 * The SEND_* and GET_ACCOUNT_* values are the message codes mHandler switches on. TYPE_LIST_*
	 * shares numbers with them but is only passed to the load task and setAdapter, never to the
	 * handler.
	 */
	public static final int SEND_SUCCESS = 0;
	public static final int SEND_FAIL = 1;
	public static final int SEND_EMPTY = 2;
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;
	private static final int GET_ACCOUNT_SUCCESS = 3;
	private static final int GET_ACCOUNT_FAIL = 4;
	private Context mContext;
	private Activity mActivity;
	private DataStore mDataStore;
	private Match mMatch;
	private Account mAccount;
	MatchCommentActivity mInstance;
	private Bundle extras;
	private PullToRefreshView mMatchCommentListViewEx;
	private ListView mActualListView;
	private MatchCommentAdapter mMatchCommentAdapter;
	/**
	 * Stays true until the first pull-down. While true, every load fetches page 1 and replaces the
	 * adapter. Once false, loads fetch the next older page and prepend it.
	 */
	private boolean mWannaReload = true;
	/**
	 * When true, onPreExecute shows the loading overlay and an empty result shows the retry panel.
	 * setAdapter clears it after every load.
	 */
	private boolean mForceLoading = true;
	private LinearLayout mLoadingFirst;
	private LinearLayout mRetryLayout;
	private Button mRetryBtn;
	Button mSendCommentBtn;
	private EditText mContentEdt;
	/**
	 * Written by worker threads just before they message mHandler, then read on the main thread
	 * for the toast.
	 */
	private String errorMessage;
	/**
	 * Recomputed from the adapter's item count before each older-page fetch.
	 */
	private int mCurrentPage = 1;
	String chatServer = "";
	String chatPort = "";
	Thread bgThread;
	boolean needGoToBottom = true;
	boolean stop = false;
	/**
	 * getSCMD reads through this socket and nis. It checks isConnected before reading.
	 */
	Socket nsocket;
	InputStream nis;
	OutputStream nos;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Without extras mMatch stays null, yet initComponentView reads it for the title, so
		// callers must pass the match.
		extras = getIntent().getExtras();
		if (extras != null) {
			mMatch = (Match) Session.getSharedObject(extras);
		}
		mContext = this;
		mActivity = this;
		mInstance = this;
		mDataStore = DataStore.getInstance();
		setContentView(R.layout.layout_activity_match_comment);
		initComponentView();
		// Both flags start true, so this first load shows the overlay, fetches page 1 and creates
		// the adapter through TYPE_LIST_REPLACED.
		MatchCommentLoadTask mainTask = new MatchCommentLoadTask();
		mainTask.execute(TYPE_LIST_ADDED);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Initialize component views.
	 * 
	 */
	private void initComponentView() {
		// topbar
		Button mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mMatchCommentListViewEx = (PullToRefreshView) findViewById(R.id.listview_match_coment);
		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);
		mRetryBtn = (Button) findViewById(R.id.loading_retry_btn);
		mRetryBtn.setOnClickListener(onRetryBtnClickListener);
		mSendCommentBtn = (Button) findViewById(R.id.btn_comment_send);
		TextView txttitle = (TextView) findViewById(R.id.tv_topbar_title);
		txttitle.setText(mMatch.getName1() + " - " + mMatch.getName2());
		txttitle.setSelected(true);
		mContentEdt = (EditText) findViewById(R.id.text_comment);
        Button reloadBtn1 = (Button) findViewById(R.id.btn_topbar_share);
        reloadBtn1.setBackgroundResource(R.drawable.selector_button_reload);
        reloadBtn1.setVisibility(View.GONE);
        Button reloadBtn2 = (Button) findViewById(R.id.btn_topbar_refresh);
        reloadBtn2.setVisibility(View.GONE);
        View viwTopBar = findViewById(R.id.viw_topbar_schedule_button);
        viwTopBar.setVisibility(View.GONE);
		mMatchCommentListViewEx.setDisableScrollingWhileRefreshing(true);
		mMatchCommentListViewEx.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mMatchCommentListViewEx.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
				// Do work to refresh the list here.
				mMatchCommentListViewEx.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
				// A pull-down switches to paging mode: the next older page is prepended. Because
				// mForceLoading is false, no overlay appears and an empty page does not bring up
				// the retry panel.
				mWannaReload = false;
				mForceLoading = false;
				hideRetryControl();
				MatchCommentLoadTask mainTask = new MatchCommentLoadTask();
				mainTask.execute(TYPE_LIST_ADDED);
			}

			@Override
			public void onPullUpToRefresh() {

			}

		});
		mActualListView = mMatchCommentListViewEx.getRefreshableView();
		mActualListView.setOnItemClickListener(onListViewItemClickListener);
		reloadBtn1.setOnClickListener(onReloadBtnClickListener);
		mBackBtn.setOnClickListener(onBackBtnClickListener);
		mSendCommentBtn.setOnClickListener(onSendCommentBtnClickListener);
	}

	Button.OnClickListener onSendCommentBtnClickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The send button stays disabled until mHandler re-enables it, whatever the outcome,
			// including the empty case.
			needGoToBottom = true;
			hideSoftKeyboard();
			hideRetryControl();
			disableCommentBtn();
			String content = mContentEdt.getText().toString().trim();
			String content1 = "";
			try {
				// Trimmed whitespace-only input encodes to an empty string and goes to SEND_EMPTY.
				// If encoding threw, content1 would stay empty and take the same path.
				content1 = URLEncoder.encode(content, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			if (StringHelper.isBlank(content1))
				mHandler.sendEmptyMessage(SEND_EMPTY);
			else {
				final String encodedContent = content1;
				showLoadingControl();
				Thread dataInitializationThread = new Thread() {
					@Override
					public void run() {
						// The server gets the URL-encoded text. On success the handler shows the
						// comment locally instead of reloading the list.
						JsonMatchComment js = JsonMatchComment.sendMatchComment(mMatch.getId(), encodedContent);
						errorMessage = js.getErrorMessage();
						if (js.isSuccess()) {
							mHandler.sendEmptyMessage(SEND_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(SEND_FAIL);
						}
					}
				};
				dataInitializationThread.start();
			}
		}

	};

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every code, including the account ones, hides the overlay and re-enables the send
			// button.
			hideLoadingControl();
			enableCommentBtn();
			switch (msg.what) {
			case SEND_SUCCESS:
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				updateViewAfterPosting();
				break;
			case SEND_FAIL:
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				break;
			case SEND_EMPTY:
				Toast.makeText(mContext, getString(R.string.post_empty_message), Toast.LENGTH_SHORT)
						.show();
				break;
			case GET_ACCOUNT_SUCCESS:
				Bundle bundle = new Bundle();
				Session.putSharedObject(bundle, MatchCommentActivity.this, mAccount);
				startActivity(new Intent(mContext, UserDetailActivity.class).putExtras(bundle));
				break;
			// GET_ACCOUNT_FAIL falls through into default, which only breaks.
			case GET_ACCOUNT_FAIL:
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			default:
				break;
			}

		}
	};

	/**
	 * Looks the button up by id on each call and does nothing if the layout lacks it.
	 */
	private void disableCommentBtn() {
		Button mSendCommentBtn = (Button) findViewById(R.id.btn_comment_send);
		if (mSendCommentBtn != null) {
			mSendCommentBtn.setEnabled(false);
		}

	}

	private void enableCommentBtn() {
		Button mSendCommentBtn = (Button) findViewById(R.id.btn_comment_send);
		if (mSendCommentBtn != null) {
			mSendCommentBtn.setEnabled(true);
		}

	}

	/**
	 * Hides the soft keyboard
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mContentEdt.getWindowToken(), 0);
		mContentEdt.requestFocus();
	}

	/**
	 * Updates view after user has successfully posted a comment
	 */
	private void updateViewAfterPosting() {
		hideRetryControl();
		// Update the listview
		List<MatchComment> newComments = new ArrayList<MatchComment>();
		// The comment is built from the signed-in account and the edit text. The text must be read
		// here, before setText("") clears it.
		MatchComment newComment = new MatchComment();
		Account currAccount = mDataStore.getAccount();
		newComment.setUser_name(currAccount.getName());
		newComment.setAvatar(currAccount.getAvatar());
		newComment.setDate_time(StringHelper.getStandardDateString());
		newComment.setComment(mContentEdt.getText().toString());
		newComment.setUser_id(currAccount.getId());
		// Comment success then reset content message
		mContentEdt.setText("");
		newComments.add(newComment);
		// New comments go to the end of the list. Selecting position getCount() then scrolls to
		// the bottom so the post is visible.
		mMatchCommentAdapter.notifyAddEnd(newComment);
		// Close the keyboard
		hideSoftKeyboard();
		mActualListView.setSelection(mMatchCommentAdapter.getCount());
	}

	/**
	 * Shows the loading control
	 */
	private void showLoadingControl() {
		mRetryLayout.setVisibility(View.GONE);
		// Looked up on each call. Showing the overlay also hides the retry panel so the two never
		// overlap.
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the loading control
	 */
	private void hideLoadingControl() {
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.GONE);
	}

	/**
	 * Sets adapter data
	 * 
	 * @param objs
	 *            - A list of match comments
	 * @param type
	 *            - Type of setting data (append or replacement)
	 */
	private void setAdapter(List<MatchComment> objs, int type) {
		// An empty result shows the retry panel only on a forced load or a replace. A pull-down
		// that returns no older comments (mForceLoading false, TYPE_LIST_ADDED) just hides the
		// panel. With a connection the panel says "no data" (type 1), otherwise "no network" (type
		// 0).
		if (objs.size() == 0 && (mForceLoading || type == TYPE_LIST_REPLACED)) {
			if (NetworkUtility.hasNetworkConnection())
				showRetryControl(1);
			else
				showRetryControl(0);
		} else {
			hideRetryControl();
		}
		mForceLoading = false;
		// Replacing builds a fresh adapter and scrolls to the last item. Adding prepends the older
		// page, which relies on the adapter already existing; onPostExecute only picks
		// TYPE_LIST_ADDED when it does.
		if (type == TYPE_LIST_REPLACED) {
			mMatchCommentAdapter = new MatchCommentAdapter(mActivity, objs);
			mActualListView.setAdapter(mMatchCommentAdapter);
			mActualListView.setSelection(mMatchCommentAdapter.getCount());
		} else if (type == TYPE_LIST_ADDED) {
			mMatchCommentAdapter.notifyAddFirst(objs);
		}
	}

	/**
	 * Shows retry control
	 * 
	 * @param type
	 *            - Type of control to show (0: no internet connection, 1: no data)
	 */
	private void showRetryControl(int type) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msg = (TextView) mRetryLayout.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout.findViewById(R.id.retry_icon);
			// Any other type shows the panel but keeps its previous text and icon.
			if (type == 0) {
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			} else if (type == 1) {
				msg.setText(getString(R.string.match_comments_empty_ex));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}

	/**
	 * Hides retry control
	 */
	private void hideRetryControl() {
		if (mRetryLayout != null)
			mRetryLayout.setVisibility(View.GONE);
	}

	Button.OnClickListener onBackBtnClickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
			// Must follow onBackPressed so the slide-out animation applies to the closing
			// transition.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

	};

	Button.OnClickListener onRetryBtnClickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Forces the overlay. mWannaReload is left alone, so before any pull-down a retry
			// refetches page 1 and replaces the list; afterwards it loads the next older page.
			mForceLoading = true;
			MatchCommentLoadTask mainTask = new MatchCommentLoadTask();
			mainTask.execute(TYPE_LIST_ADDED);
		}

	};

	Button.OnClickListener onReloadBtnClickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {

		}

	};

	AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			Object obj = adapterView.getItemAtPosition(pos);
			// Only MatchComment items react. Tapping one's own comment does nothing because the
			// ids match.
			if (obj instanceof MatchComment) {
				final MatchComment comment = (MatchComment) obj;
				DataStore ds = DataStore.getInstance();
				if (ds.getAccount().getId() != comment.getUser_id()) {
					showLoadingControl();
					Thread dataInitializationThread = new Thread() {
						@Override
						public void run() {
							JsonAccount js = JsonAccount.loadInfo(comment.getUser_id());
							errorMessage = js.getErrorMessage();
							if (js.isSuccess()) {
								// Takes the first returned account. mHandler reads mAccount on
								// GET_ACCOUNT_SUCCESS and hands it to UserDetailActivity through
								// Session.
								mAccount = js.accounts.get(0);
								mHandler.sendEmptyMessage(GET_ACCOUNT_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(GET_ACCOUNT_FAIL);
							}
						}
					};
					dataInitializationThread.start();
				}
			}
		}

	};

	/**
	 * Wrapped in an asynctask to load match comment in the background
	 * 
	 */
	class MatchCommentLoadTask extends AsyncTask<Integer, Integer, List<MatchComment>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Without forcing, the overlay appears only before any adapter exists. A pull-down
			// shows the list's own refresh header instead.
			if (mForceLoading || mMatchCommentAdapter == null) {
				showLoadingControl();
			}
		}

		@Override
		protected List<MatchComment> doInBackground(Integer... params) {
			List<MatchComment> objs = new ArrayList<MatchComment>();
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					// The same condition as onPostExecute. getCurrentPageEx turns the current item
					// count into a page number, and the next page (+1) is requested. No network, a
					// failed response or any exception all yield an empty list.
					if (mMatchCommentAdapter != null && !mWannaReload) {
						mCurrentPage = mDataStore.getCurrentPageEx(mMatchCommentAdapter.getCount());
						JsonMatchComment js = JsonMatchComment.loadMatchCommentList(mMatch.getId(), mCurrentPage + 1);
						if (js.isSuccess()) {
							objs.addAll(js.mMatchComment);
						}
					} else {
						JsonMatchComment js = JsonMatchComment.loadMatchCommentList(mMatch.getId(), 1);
						if (js.isSuccess()) {
							objs.addAll(js.mMatchComment);
						}
					}
				} catch (Exception e) {
				}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<MatchComment> result) {
			super.onPostExecute(result);
			hideLoadingControl();
			// Re-checks the condition on the main thread. The flags only change there, so it
			// agrees with the branch doInBackground took.
			if (mMatchCommentAdapter != null && !mWannaReload) {
				setAdapter(result, TYPE_LIST_ADDED);
			} else {
				setAdapter(result, TYPE_LIST_REPLACED);
			}
			// Always ends the pull-to-refresh header, even when the load came back empty.
			mMatchCommentListViewEx.onRefreshComplete();
		}

	}

	byte fromByteArray(byte[] bytes) {
		// Returns the first byte and throws on an empty array. getSCMD always passes a one-byte
		// buffer.
		return bytes[0];
	}

	ArrayList<MatchComment> parseJsonHistory(String json) {
		ArrayList<MatchComment> messages = new ArrayList<MatchComment>();
		try {
			// Wraps raw JSON array text in an object under "data" so JSONObject can parse it,
			// which means the input must be an array. If an exception occurs midway, the comments
			// parsed so far are returned.
			String s = "{\"data\":" + json + "}";
			JSONObject jo = new JSONObject(s);
			JSONArray aData = jo.getJSONArray("data");
			for (int i = 0; i < aData.length(); i++) {
				JSONObject obj = aData.getJSONObject(i);
				MatchComment comment = new MatchComment();
				comment.setComment(getString(obj, "content"));
				comment.setDate_time(getString(obj, "date"));
				comment.setUser_name(getString(obj, "user_name"));
				comment.group = this.getInt(obj, "group");
				comment.level = this.getInt(obj, "level");
				int userId = this.getInt(obj, "userid");
				comment.setUser_id(userId);
				comment.iconLevel = mDataStore.getIconLevel(comment.level);
				comment.color = mDataStore.getColorForNickname(comment.group);
				comment.iconsGroup = mDataStore.getIconsGroup(comment.group);
				// The avatar is the configured prefix followed by the numeric user id; for
				// example, id 42 gives prefix + "42".
				comment.setAvatar(mDataStore.getConfigSpecial("Avatar_prefix") + userId);
				messages.add(comment);
			}
		} catch (Throwable tx) {
		}
		return messages;
	}

	/**
	 * A missing or unreadable key yields "" here and 0 in getInt, so the parsers keep going
	 * instead of failing.
	 */
	protected String getString(JSONObject json, String key) {
		String s = "";
		try {
			s = json.getString(key);
		} catch (Throwable tx) {
		}
		return s;
	}

	protected int getInt(JSONObject json, String index) {
		int i = 0;
		try {
			i = json.getInt(index);
		} catch (Throwable tx) {
		}
		return i;
	}

	/**
	 * Parses a single comment object into a list of at most one element. On any error the list is
	 * returned empty.
	 */
	ArrayList<MatchComment> parseJsonNormal(String json) {
		ArrayList<MatchComment> messages = new ArrayList<MatchComment>();
		try {
			MatchComment msg = new MatchComment();
			JSONObject jsonObj = new JSONObject(json);
			msg.setComment(getString(jsonObj, "content"));
			msg.setDate_time(getString(jsonObj, "date"));
			msg.setUser_name(getString(jsonObj, "user_name"));
			msg.group = this.getInt(jsonObj, "group");
			msg.level = this.getInt(jsonObj, "level");
			int userId = this.getInt(jsonObj, "userid");
			msg.setUser_id(userId);
			msg.iconLevel = mDataStore.getIconLevel(msg.level);
			msg.color = mDataStore.getColorForNickname(msg.group);
			msg.iconsGroup = mDataStore.getIconsGroup(msg.group);
			msg.setAvatar(mDataStore.getConfigSpecial("Avatar_prefix") + userId);
			messages.add(msg);
		} catch (Throwable tx) {
		}
		return messages;
	}

	int getSCMD() {
		// Returns 2 when the socket is not connected or an exception occurs, for instance a null
		// socket. Otherwise it returns the byte read, sign-extended, so 0xFF gives -1. At end of
		// stream the buffer keeps its zero, so the result is 0.
		int result = 2;
		try {
			if (nsocket.isConnected()) {
				byte[] bufferCmd = new byte[1];
				nis.read(bufferCmd, 0, 1);
				result = this.fromByteArray(bufferCmd);
			}
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
