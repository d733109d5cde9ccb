/*
 * Shows one user's profile: a header with name, avatar, win and loss counts, a win-rate bar and
 * points, and a paged wall of comments below it. onCreate takes the account from the intent,
 * builds the views, then starts LoadInfoTask for the full profile and onLoadMore for the first
 * wall page. When only id, name and avatar arrive, requireMoreInfo blocks commenting, gifting,
 * messaging and adding a friend until LoadInfoTask swaps in the server's account and calls
 * fillInfo again. Wall pages come through MatchCommentLoadTask, which shares mCurrentPage,
 * mWallAdapter and mWallTotalFound with the comment dialog that puts newly posted comments at the
 * top. Network calls run on AsyncTasks or plain threads, and their results reach the views through
 * onPostExecute, runOnUiThread or mHandler.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonMatchComment;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.MatchComment;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.view.adapter.WallAdapter;
import vn.beldano.fungoal.view.gui.EndlessListView;
import vn.beldano.fungoal.view.gui.RoundedImageView;

/**
 * Registers with DataStore as a KilledErrorListener so onKilledBySystem can be triggered, and with
 * the list as its load-more listener so that scrolling to the end fetches the next wall page.
 */
public class UserDetailActivity extends BaseActivity implements KilledErrorListener,
		EndlessListView.OnLoadMoreListener {
	/**
	 * Labels that MatchCommentLoadTask passes to setAdapter for an appended page versus a first
	 * page.
	 */
	public static final int TYPE_LIST_ADDED = 0;

	public static final int TYPE_LIST_REPLACED = 1;
	TextView lastBetting;
	RoundedImageView mUserAvatar;
	TextView mUserWin, mUserLoss;
	Button btnInvite, btnPm;
	Button btnComment, btnSendCoins;
	TextView tvWallCount;
	ProgressBar proWinLoss;
	TextView mUserPointTxt;
	ImageLoader imageLoader;
	/**
	 * The profile on screen; LoadInfoTask replaces the whole object, so the click listeners read
	 * this field when clicked instead of keeping their own copy.
	 */
	private Account mAccount;
	private Activity mActivity;
	private DataStore mDataStore;
	private EndlessListView mListView;
	private LinearLayout mRetryLayout;
	private Button mRightBtn;
	private WallAdapter mWallAdapter;
	private Context mContext;
	/**
	 * Number of the last wall page requested: set to 1 on a first load and raised by one before
	 * each later page.
	 */
	int mCurrentPage;
	/**
	 * Relaunches RegisterActivity; built in onCreate so onKilledBySystem only has to hand it to
	 * the AlarmManager.
	 */
	private PendingIntent pendingIntent;
	/**
	 * The logged-in account, compared by id with mAccount to hide the actions a user cannot take
	 * on their own profile.
	 */
	Account me;
	/**
	 * Starts true; onLoadMore clears it, and once an adapter exists a false value makes
	 * MatchCommentLoadTask fetch the next page instead of page 1.
	 */
	private boolean mWannaReload = true;
	/**
	 * Total wall size reported by the server on a page-1 load; it feeds the comment count and the
	 * end-of-list check.
	 */
	private int mWallTotalFound = 0;
	private boolean mWallScrollable = true;
	/**
	 * True when the intent carried only id, name and avatar; the action buttons do nothing until
	 * LoadInfoTask loads the full account.
	 */
	boolean requireMoreInfo = false;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("OtherPersonActivity");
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
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_user_detail);

		// Keyed by the class name; onDestroy removes the listener with the same key.
		DataStore.addKilledErrorListener(UserDetailActivity.class.getName(), this);
		// Built now so that onKilledBySystem only has to set an alarm with it while the process
		// shuts down.
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)),
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext = this;
		mActivity = this;
		mDataStore = DataStore.getInstanceEx(mContext);

		imageLoader = ImageLoader.getInstance(this);
		
		// Callers pass the user either as a Session shared object or as separate user_id,
		// user_name and user_avatar extras; the second case builds a minimal Account and marks it
		// incomplete.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mAccount = (Account) Session.getSharedObject(b);
			if (mAccount == null) {
				mAccount = new Account();
				mAccount.setId(b.getInt("user_id"));
				mAccount.setName(b.getString("user_name"));
				mAccount.setAvatar(b.getString("user_avatar"));

				requireMoreInfo = true;
			}
		}
		NetworkUtility.registerNetworkNotification(this);
		// The views must exist before the two loads start, because their onPostExecute methods
		// write into them.
		initComponentView();
		new LoadInfoTask().execute(0);
		onLoadMore();
	}

	/**
	 * The view is looked up on each call, and the null check keeps this harmless if the layout has
	 * no small_loading view.
	 */
	private void showSmallLoading() {
		ProgressBar loading = (ProgressBar) findViewById(R.id.small_loading);
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
	}

	private void hideSmallLoading() {
		ProgressBar loading = (ProgressBar) findViewById(R.id.small_loading);
		if (loading != null) {
			loading.setVisibility(View.GONE);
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
		DataStore.removeKilledErrorListener(UserDetailActivity.class.getName());
		NetworkUtility.removeNetworkStatusListener(UserDetailActivity.class.getName());
		NetworkUtility.unregisterNetworkNotification(this);
	}

	// 0 = friend request succeeded, anything else = failed
	Handler mHandler = new Handler() {
		// The Handler is created on the main thread, so this runs there and may touch mRightBtn
		// even though the add-friend request runs on a worker thread.
		public void handleMessage(Message message) {
			if (message.what == 0)
			{
				mRightBtn.setVisibility(View.GONE);
				Toast.makeText(mContext, getString(R.string.add_friend_success), Toast.LENGTH_SHORT).show();
			}
			else 
			{
				// On failure the button is shown again so the user can retry.
				mRightBtn.setVisibility(View.VISIBLE);
			}
			
		}
	};

	private void initComponentView() {
		mListView = (EndlessListView) findViewById(R.id.listview_wall);
		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);
		// The profile header is added as a non-selectable header so it scrolls with the wall; the
		// adapter stays null until the first page arrives.
		View header = LayoutInflater.from(this).inflate(R.layout.view_member_header, null);
		mListView.addHeaderView(header, null, false);
		mListView.setOnLoadMoreListener(this);
		mListView.setAdapter(null);

		Button mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		btnInvite = (Button) findViewById(R.id.btn_member_invite);
		btnPm = (Button) findViewById(R.id.btn_member_pm);
		btnSendCoins = (Button) findViewById(R.id.btn_member_gift);
		btnComment = (Button) findViewById(R.id.btn_member_header_comment);
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored until LoadInfoTask has loaded the full profile.
				if (!requireMoreInfo)
					showInputCommentDialog(0, "");
			}
		});

		tvWallCount = (TextView) findViewById(R.id.tv_member_header_comment_count);
		tvWallCount.setText("");

		TextView mUserNameTxt = (TextView) findViewById(R.id.tv_member_name);

		btnSendCoins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!requireMoreInfo) {
					EasyTracker.getTracker().trackEvent("ButtonClick", "ViewProfile.SendMoney", "OtherPersonActivity", 0L);
					Bundle b = new Bundle();
					Session.putSharedObject(b, UserDetailActivity.this, mAccount);
					startActivity(new Intent(mContext, GiveMoneyActivity.class).putExtras(b));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		DataStore dataStore = DataStore.getInstance();
		me = dataStore.getAccount();
		// On one's own profile the PM, invite and gift buttons are hidden.
		if (me.getId() == mAccount.getId()) {
			btnPm.setVisibility(View.GONE);
			btnInvite.setVisibility(View.GONE);
			btnSendCoins.setVisibility(View.GONE);
		} else {
			btnPm.setVisibility(View.VISIBLE);
			btnInvite.setVisibility(View.VISIBLE);
			btnSendCoins.setVisibility(View.VISIBLE);
		}
		mUserNameTxt.setSelected(true);

		mUserWin = (TextView) findViewById(R.id.txt_wincount_ex);
		mUserLoss = (TextView) findViewById(R.id.txt_losscount_ex);

		mUserAvatar = (RoundedImageView) findViewById(R.id.img_member_avatar);
		lastBetting = (TextView) findViewById(R.id.txt_latest_bet_value);
		mUserPointTxt = (TextView) findViewById(R.id.tv_member_point);

		// The level icon and nickname colour are looked up from DataStore using the account's
		// level and group.
		mAccount.iconLevel = dataStore.getIconLevel(mAccount.level);
		mAccount.color = dataStore.getColorForNickname(mAccount.group);

		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_user_detail_screen));
		Button reloadBtn = (Button) findViewById(R.id.btn_topbar_share);
		reloadBtn.setVisibility(View.GONE);

		hideRetryControl();

		mUserNameTxt.setText(mAccount.getName());
		proWinLoss = (ProgressBar) header.findViewById(R.id.pro_win_loss);

		mRightBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		mRightBtn.setBackgroundResource(R.drawable.selector_btn_addfriend);
		mRightBtn.setOnClickListener(onAddBtnClickListener);
		mBackBtn.setOnClickListener(onBackBtnClickListener);
		btnPm.setOnClickListener(onPMBtnClickListener);
		btnInvite.setOnClickListener(onInvitePlayClickListener);
		// Called now with the intent's data, and again when LoadInfoTask finishes.
		fillInfo();
	}

	/**
	 * Every value shown is read from the current mAccount, so calling this again after mAccount is
	 * replaced redraws the whole header.
	 */
	private void fillInfo() {
		mUserWin.setText(String.format(getString(R.string.x_won), mAccount.getWinCount()));
		mUserLoss.setText(String.format(getString(R.string.x_lost), mAccount.getLossCount()));
		imageLoader.DisplayImage(mAccount.getAvatar(), mActivity, mUserAvatar, R.drawable.default_avatar);
		if (StringHelper.isBlank(mAccount.getDeposit())) {
			lastBetting.setText("");
		} else {
			lastBetting.setText(String.format(getString(R.string.txt_best_betting_win), mAccount.getWinBest()));
		}

		if (StringHelper.isBlank(mAccount.getDeposit())) {
			mUserPointTxt.setText("");
		} else {
			mUserPointTxt.setText(String.format(getString(R.string.menu_account_text), mAccount.getDeposit()));
		}
		// The rate is a fraction held as text, so "0.65" becomes a progress of 65; text that does
		// not parse leaves the bar as it was.
		if (StringHelper.isBlank(mAccount.getRate())) {
			proWinLoss.setProgress(0);
		} else {
			try {
				double dRate = Double.parseDouble(mAccount.getRate());
				int iRate = (int) (dRate * 100);
				proWinLoss.setProgress(iRate);
			} catch (Exception e) {
			}
		}
		// The add-friend button shows only for a non-friend who is not the current user, and only
		// once the full profile is loaded.
		if ((mAccount.getIsFriend() != 1) && (me.getId() != mAccount.getId()) && (!requireMoreInfo)) {
			mRightBtn.setVisibility(View.VISIBLE);
		} else {
			mRightBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * With type 1 the box is prefilled with hint and OK updates the account's status; any other
	 * type posts the text as a comment on this user's wall.
	 */
	private void showInputCommentDialog(final int type, String hint) {
		final Dialog mConfirmDialog = new Dialog(UserDetailActivity.this);
		mConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mConfirmDialog.setContentView(R.layout.layout_dialog_input_comment);
		final EditText edtInput = (EditText) mConfirmDialog.findViewById(R.id.edt_input);
		
		if (type == 1)
		{
			edtInput.setText(hint);
		}
		edtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					mConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
		Button btnConfirmOk = (Button) mConfirmDialog.findViewById(R.id.btn_ok);
		Button btnConfirmCancel = (Button) mConfirmDialog.findViewById(R.id.btn_cancel);
		btnConfirmCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
				edtInput.requestFocus();
				mConfirmDialog.dismiss();
			}
		});
		btnConfirmOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker.getTracker().trackEvent("CommentClick", "ViewProfile.CommentWall", "OtherPersonActivity", 0L);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
				edtInput.requestFocus();
				mConfirmDialog.dismiss();
				showSmallLoading();

				// The request runs on a worker thread, and each branch returns to the UI thread
				// through runOnUiThread before touching views or mAccount.
				Thread dataInitializationThread = new Thread() {
					@Override
					public void run() {

						// The text is sent URL-encoded as UTF-8; if that encoding were missing,
						// the content would stay empty.
						String encodedContent = "";
						try {
							encodedContent = URLEncoder.encode(edtInput.getText().toString(), "utf-8");
						} catch (UnsupportedEncodingException e) {
						}
						if (type == 1)
						{
							// An unchanged status returns here, before any request is sent.
							if(edtInput.getText().toString().equals(mAccount.getStatus())) return;
							final JsonAccount js = JsonAccount.updateAccount(mAccount.getName(), encodedContent, mAccount.getSex(),mAccount.getBirth(),
									mAccount.getAddress(),"",mAccount.getIsNotifySubscribed() == 1 ? true:false);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(js.isSuccess())
									{
										mAccount.setStatus(edtInput.getText().toString());
										mDataStore.updateAccount(mAccount);
									}
									hideSmallLoading();
									Toast.makeText(mContext, js.getErrorMessage(), Toast.LENGTH_SHORT).show();
								}
							});
						}
						else 
						{
							final JsonAccount json = JsonAccount.sendCommentWall(mAccount.getId(),
									encodedContent);
	
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideSmallLoading();
									// On success a comment is built locally from the user's own
									// account and dated with StringHelper, so the wall shows it at
									// once without reloading.
									if (json.isSuccess()) {
										Account myAcc = mDataStore.getAccount();
										MatchComment comment = new MatchComment();
										comment.setUser_id(myAcc.getId());
										comment.setUser_name(myAcc.getName());
										comment.setAvatar(myAcc.getAvatar());
										comment.setComment(edtInput.getText().toString());
										comment.setDate_time(StringHelper.getStandardDateString());
										comment.color = mAccount.color;
										comment.group = mAccount.group;
										comment.iconLevel = mAccount.iconLevel;
										comment.iconsGroup = mAccount.iconsGroup;
										List<MatchComment> objs = new ArrayList<MatchComment>();
										objs.add(comment);
	
										// If no page has loaded yet, this single comment creates
										// the adapter; otherwise it is added at the top of the
										// existing list.
										if (mWallAdapter == null) {
											setAdapter(objs, TYPE_LIST_ADDED);
										} else {
											mWallAdapter.notifyListAddAllFirst(objs);
										}
										// Scrolls to the top so the new comment is in view.
										mListView.setSelection(0);
									}
									Toast.makeText(mContext, json.getErrorMessage(),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				};
				dataInitializationThread.start();

			}
		});

		mConfirmDialog.show();

	}

	/**
	 * The first call creates a WallAdapter for this profile's id and attaches it; later calls pass
	 * the list to notifyListObjectChanged with 0.
	 */
	private void setAdapter(List<MatchComment> objs, int type) {
		if (mWallAdapter == null) {
			mWallAdapter = new WallAdapter(mActivity, objs, mAccount.getId());
			mListView.setAdapter(mWallAdapter);
		} else {
			mWallAdapter.notifyListObjectChanged(objs, 0);
		}
	}

	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The slide-right animation mirrors the slide-left used when screens are opened from
			// here.
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	View.OnClickListener onPMBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!requireMoreInfo) {
				EasyTracker.getTracker().trackEvent("ButtonClick", "ViewProfile.SendPM", "OtherPersonActivity", 0L);
				DataStore dataStore = DataStore.getInstance();
				Account me = dataStore.getAccount();
				// No message screen is opened for one's own profile; the button is also hidden in
				// that case.
				if (me.getId() != mAccount.getId()) {
					Bundle b = new Bundle();
					Session.putSharedObject(b, UserDetailActivity.this, mAccount);
					mContext.startActivity(new Intent(mContext, SendPMActivity.class).putExtras(b));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	};
	/**
	 * Unlike the PM and gift buttons, this one does not check requireMoreInfo before opening
	 * PickMatchActivity.
	 */
	View.OnClickListener onInvitePlayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EasyTracker.getTracker().trackEvent("ButtonClick", "ViewProfile.InviteGame", "OtherPersonActivity", 0L);
			DataStore dataStore = DataStore.getInstance();
			Account me = dataStore.getAccount();
			if (me.getId() != mAccount.getId()) {
				Bundle b = new Bundle();
				Session.putSharedObject(b, UserDetailActivity.this, mAccount);
				mContext.startActivity(new Intent(mContext, PickMatchActivity.class).putExtras(b));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};
	View.OnClickListener onAddBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!requireMoreInfo) {
				Thread dataInitializationThread = new Thread() {
					@Override
					public void run() {
						// The result is turned into the what-codes that mHandler reads: 0 on
						// success, 1 otherwise.
						JsonAccount js = JsonAccount.addFriend(mAccount.getId());
						if (js.isSuccess()) {
							mHandler.sendEmptyMessage(0);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}
				};
				dataInitializationThread.start();
			}
		}
	};

	private void hideRetryControl() {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * DataStore calls this through the listener registered in onCreate; it removes every listener,
	 * not only this activity's, because the process exits right after.
	 */
	@Override
	public void onKilledBySystem() {
		// remove all network listeners
		NetworkUtility.removeAllNetworkStatusListener();
		NetworkUtility.unregisterNetworkNotification(this);
		DataStore.removeAllKilledErrorListener();

		// schedule a restart of the app one second from now, then exit
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);

	}

	@Override
	public void onLoadMore() {
		// Once the flag is cleared, each later call fetches the next page; the first call still
		// loads page 1 because no adapter exists yet.
		mWannaReload = false;
		new MatchCommentLoadTask().execute();

	}

	/**
	 * Fetches the full profile by id; on success with at least one account it replaces mAccount
	 * and clears requireMoreInfo, and onPostExecute redraws the header through fillInfo.
	 */
	class LoadInfoTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Integer... params) {

			String money = "";
			// Without a connection, or on any exception, mAccount stays as it was and fillInfo
			// just redraws the current data.
			if (NetworkUtility.hasNetworkConnection()) {

				try {
					if (mAccount != null)
					{
						JsonAccount js = JsonAccount.loadInfo(mAccount.getId());
						if (js.isSuccess()) {
							if (js.accounts.size() > 0)
							{
								mAccount = js.accounts.get(0);
								money = mAccount.getWinBest();
								requireMoreInfo = false;
							}
						}
					}
				} catch (Exception e) {
				}
			}
			return money;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			fillInfo();
		}

	}

	/**
	 * Loads one wall page per run: page 1 when there is no adapter yet or a reload is wanted,
	 * otherwise the page after mCurrentPage, and feeds the result into setAdapter.
	 */
	class MatchCommentLoadTask extends AsyncTask<Integer, Integer, List<MatchComment>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<MatchComment> doInBackground(Integer... params) {

			List<MatchComment> objs = new ArrayList<MatchComment>();
			if (NetworkUtility.hasNetworkConnection()) {

				try {
					// For example, the first run loads page 1; the later runs load pages 2, 3 and
					// so on, each incrementing mCurrentPage first.
					if (mWallAdapter != null && !mWannaReload) {
						mCurrentPage++;
						JsonMatchComment js = JsonMatchComment.loadWall(mAccount.getId(), mCurrentPage);

						if (js.isSuccess()) {
							objs.addAll(js.mMatchComment);

						}
					} else {
						// Only a page-1 load updates the total count.
						mCurrentPage = 1;
						JsonMatchComment js = JsonMatchComment.loadWall(mAccount.getId(), mCurrentPage);
						if (js.isSuccess()) {
							objs.addAll(js.mMatchComment);
							mWallTotalFound = js.totalFound;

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
			hideSmallLoading();
			List<MatchComment> objs = new ArrayList<MatchComment>();
			objs.addAll(result);
			// Chooses the same append-or-replace case as doInBackground, using the same two
			// fields.
			if (mWallAdapter != null && !mWannaReload) {
				setAdapter(objs, TYPE_LIST_ADDED);
			} else {
				setAdapter(objs, TYPE_LIST_REPLACED);
			}

			tvWallCount.setText(String.format(getString(R.string.x_comments), StringHelper.formatNumber(mWallTotalFound)));
			
			// Paging stops when a page comes back empty or when the list's count equals the
			// server's total.
			mListView.setEnded(result == null || result.size() == 0 || mListView.getCount() == mWallTotalFound ? true : false);
			// Tells the list that this load has finished, so it can call onLoadMore again on the
			// next scroll to the end.
			mListView.onLoadMoreComplete();

		}

	}

}
