/*
 * Shows one forum post, received through the intent extras, above a pull-to-refresh list of its
 * comments, and lets the user comment, like or unlike the post, share it to a Facebook feed, or
 * open a commenter's profile. Comment pages are fetched by ForumDetailLoadTask and handed to
 * setAdapter, which either builds the adapter or replaces or appends rows. Network calls from
 * clicks run on plain threads and report back as message codes to mHandler, which updates views on
 * the main thread. The flags mWannaReload, mScrollable and mEndListReacher are shared between the
 * listeners and the load task and decide which page is fetched and how it is merged. Liked post
 * ids are kept in the DataStore config key "LikedPosts".
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonComment;
import vn.beldano.fungoal.clientserver.JsonTeam;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Comment;
import vn.beldano.fungoal.object.Post;
import vn.beldano.fungoal.utils.BaseRequestListener;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.SessionEvents;
import vn.beldano.fungoal.utils.SessionStore;
import vn.beldano.fungoal.utils.Utility;
import vn.beldano.fungoal.view.adapter.ForumDetailAdapter;
import vn.beldano.fungoal.view.gui.PullToRefreshBase;
import vn.beldano.fungoal.view.gui.PullToRefreshView;

/**
 * Nothing is wired up unless onCreate finds a Post in the extras; the listener fields below are
 * attached in initComponentView.
 */
public class ForumDetailActivity extends BaseActivity {

	private Facebook mFb;

	private Context mContext;
	private Account mAccount;
	private Post mPost;
	private ForumDetailAdapter mForumDetailAdapter;
	private DataStore mDataStore;
	/**
	 * Set to true only by a pull-down, which makes the next load fetch page 1 and replace the
	 * list; false makes it fetch the page after the rows already shown and append it.
	 */
	private boolean mWannaReload = false;
	/**
	 * Cleared in setAdapter once the adapter holds mTotalFound rows, which stops scroll-triggered
	 * loads; nothing in this class sets it back to true.
	 */
	private boolean mScrollable = true;
	/**
	 * Updated on every onScroll; true while the last row is on screen.
	 */
	private boolean mEndListReacher = false;
	/**
	 * Recomputed from the adapter's row count before each append load.
	 */
	private int mCurrentPage = 1;
	/**
	 * Total comment count reported by the server, written from the load task's background thread.
	 */
	private int mTotalFound = 0;
	/**
	 * Label of the first entry in the like/share dialog, refreshed by updateLikeBtn.
	 */
	String mTitleLike = "";

	// Sub UI
	private Activity mActivity;
	private PullToRefreshView mForumDetailListView;
	private ListView mActualListView;
	private Button mLikeBtn, mBackBtn, mPostSendBtn;
	private LinearLayout mLoadingFirst, mRetryLayout;
	private TextView mPostContent, mPostTitle, mPostTime, mCommentCount,
			mLikeCount, mCommentHeader, mTxtHide;
	private RelativeLayout mViewMoreCommentBtn;
	private ProgressBar mProseProgressBar;
	private EditText mPostEdt;

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Permissions requested when sharing needs a Facebook login first.
	 */
	private String[] permissions = { "offline_access", "publish_stream",
			"user_photos", "publish_checkins", "photo_upload",
			"user_location", "user_birthday" };
	/**
	 * Registered only when sharing starts without a valid session; its onAuthSucceed then opens
	 * the feed dialog.
	 */
	private SessionListener mSessionListener = new SessionListener();
	/**
	 * Static, so the null check in onCreate registers a single instance with SessionEvents however
	 * many times this screen is created.
	 */
	private static FbAPIsAuthListener sFbAuthListener;

	/**
	 * Codes sent by the worker threads to mHandler; the values must stay distinct because
	 * handleMessage switches on them.
	 */
	private static final int LIKE_SUCCESS = 0;
	private static final int LIKE_FAIL = 1;
	private static final int UNLIKE_SUCCESS = 2;
	private static final int UNLIKE_FAIL = 3;
	private static final int POST_EMPTY_MSG = 4;
	private static final int POST_SUCCESS = 5;
	private static final int POST_FAIL = 6;
	private static final int GET_ACCOUNT_SUCCESS = 7;
	private static final int GET_ACCOUNT_FAIL = 8;

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int LIKE_NEWS = 1;
	/**
	 * Picked in onPostExecute: REPLACED after a pull-down reload, ADDED otherwise; setAdapter also
	 * treats 1 as a replace when choosing the empty-state message.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;

	OnClickListener onViewMoreCommentBtnListener = new OnClickListener() {

		public void onClick(View v) {
			// A false flag makes the task fetch the page after the current row count and append
			// it.
			mWannaReload = false;
			new ForumDetailLoadTask().execute();
		}
	};

	OnItemClickListener onListViewItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> av, View v, int position,
				long resid) {
			// The header view was added with null data and as not selectable, so only comment rows
			// pass the instanceof check.
			Object obj = av.getItemAtPosition(position);
			if (obj instanceof Comment) {
				final Comment comment = (Comment) obj;
				Account account = mDataStore.getAccount();
				// Tapping one's own comment does nothing; any other commenter's profile is
				// fetched.
				if (account.getId() != comment.getUser_id()) {
					showLoadingControl();
					Thread dataInitializationThread = new Thread() {
						public void run() {
							// The request runs off the main thread; mAccount is set before
							// GET_ACCOUNT_SUCCESS is sent, so the handler reads the loaded
							// account.
							JsonAccount js = JsonAccount.loadInfo(comment
									.getUser_id());
							if (js.isSuccess()) {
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
	 * Created with the activity on the main thread, so handleMessage runs there; every message
	 * first hides the loading overlay and re-enables the send button, whatever the outcome.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoadingControl();
			mPostSendBtn.setEnabled(true);
			switch (msg.what) {
			case LIKE_SUCCESS:
				Toast.makeText(mContext,
						getString(R.string.like_topic_success),
						Toast.LENGTH_SHORT).show();
				// The count is changed locally instead of reloaded, e.g. 4 likes becomes 5 and the
				// header then shows "5".
				mPost.setLike_count(mPost.getLike_count() + 1);
				updateHeaderRegion();
				// updateLikedIds already changed the stored status on the worker thread, so this
				// flips the dialog label to the opposite action.
				updateLikeBtn();
				break;
			case LIKE_FAIL:
				Toast.makeText(mContext, getString(R.string.like_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case UNLIKE_SUCCESS:
				Toast.makeText(mContext,
						getString(R.string.unlike_topic_success),
						Toast.LENGTH_SHORT).show();
				mPost.setLike_count(mPost.getLike_count() - 1);
				updateHeaderRegion();
				updateLikeBtn();
				break;
			case UNLIKE_FAIL:
				Toast.makeText(mContext, getString(R.string.unlike_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case POST_EMPTY_MSG:
				hideSoftKeyboard();
				Toast.makeText(mContext,
						getString(R.string.post_empty_message),
						Toast.LENGTH_SHORT).show();
				break;
			case POST_SUCCESS:
				Toast.makeText(mContext, getString(R.string.post_success),
						Toast.LENGTH_SHORT).show();
				updateViewAfterPosting();
				break;
			case POST_FAIL:
				Toast.makeText(mContext, getString(R.string.post_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case GET_ACCOUNT_SUCCESS:
				Bundle bundle = new Bundle();
				// The account travels to UserDetailActivity through the same Session shared-object
				// bundle that brought the Post into onCreate.
				Session.putSharedObject(bundle, mActivity, mAccount);
				startActivity(new Intent(mContext, UserDetailActivity.class)
						.putExtras(bundle));
				break;
			case GET_ACCOUNT_FAIL:
				Toast.makeText(mContext,
						getString(R.string.get_account_info_fail),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	OnClickListener onLikeBtnListener = new OnClickListener() {

		public void onClick(View v) {
			// Goes through onCreateDialog with LIKE_NEWS, which builds the like/share menu.
			showDialog(LIKE_NEWS);
		}
	};

	OnClickListener onBackBtnListener = new OnClickListener() {

		public void onClick(View v) {
			onBackPressed();
			// Called after onBackPressed so the closing screen slides out to the right.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	OnClickListener onShowHideClickListener = new OnClickListener() {

		public void onClick(View v) {
			// The state is read from the label itself: "hide" means the post is showing, any other
			// text means it is collapsed.
			if (mTxtHide.getText().equals("hide")) {
				mTxtHide.setText("show more");
				mPostContent.setVisibility(View.GONE);
				mPostTitle.setVisibility(View.GONE);
				mPostTime.setVisibility(View.GONE);
			} else {
				mTxtHide.setText("hide");
				mPostContent.setVisibility(View.VISIBLE);
				mPostTitle.setVisibility(View.VISIBLE);
				mPostTime.setVisibility(View.VISIBLE);
			}

		}
	};

	OnClickListener onPostBtnClickListener = new OnClickListener() {

		public void onClick(View v) {
			hideSoftKeyboard();
			String content = "";
			// The text is URL-encoded before sending, so "a b" becomes "a+b"; if encoding throws,
			// content stays "" and is treated as empty.
			try {
				content = URLEncoder.encode(mPostEdt.getText().toString(),
						"utf-8");
			} catch (UnsupportedEncodingException e) {
			}

			final String postMsg = new String(content);

			// Only a zero-length field counts as empty here; spaces encode to '+' characters and
			// pass this check.
			if (postMsg.equals("")) {
				Toast.makeText(mContext,
						getString(R.string.comment_topic_empty),
						Toast.LENGTH_SHORT).show();
			} else {
				showLoadingControl();
				// Disabled until mHandler re-enables it, which keeps a second post from starting
				// while one is pending.
				mPostSendBtn.setEnabled(false);
				Thread dataInitializationThread = new Thread() {
					public void run() {
						JsonComment js = JsonComment.commentTopic(
								mPost.getId(), postMsg);
						if (js.isSuccess()) {
							mHandler.sendEmptyMessage(POST_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(POST_FAIL);
						}
					}
				};
				dataInitializationThread.start();
			}
		}
	};

	OnItemClickListener onForumDetailListItemListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
	};

	OnScrollListener onForumDetailScrollListener = new OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only when scrolling stops with the last row visible and not
			// every comment is loaded yet.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& mEndListReacher && mScrollable) {
				new ForumDetailLoadTask().execute(0);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// E.g. first visible 10, 5 visible and 15 in total gives 10 + 5 == 15, so the end is
			// reached; the header counts in all three numbers.
			mEndListReacher = ((firstVisibleItem + visibleItemCount) == totalItemCount);
		}
	};

	/**
	 * Requests the user's profile fields from Facebook.
	 */
	public void requestUserData() {
		// The response is parsed by UserRequestListener, which saves the fields into DataStore
		// config.
		Bundle params = new Bundle();
		params.putString("fields", "name, gender, birthday, location, quotes");
		Utility.mAsyncRunner.request("me", params, new UserRequestListener());
	}

	protected String getJsonString(JSONObject json, String key) {
		// Returns "" whenever the key is absent or the lookup throws, so callers always get a
		// string.
		String s = "";
		try {
			s = json.getString(key);
		} catch (Throwable t) {
		}
		return s;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_forum_detail);
		mContext = this;
		mActivity = this;
		mDataStore = DataStore.getInstanceEx(mContext);
		Bundle b = getIntent().getExtras();
		// If no Post is found the layout is shown but no views are wired and nothing loads.
		mPost = (Post) Session.getSharedObject(b);

		if (mPost != null) {
			NetworkUtility.registerNetworkNotification(this);

			// Register Facebook API
			Utility.mFacebook = new Facebook(APP_ID);
			// Each creation replaces the shared Facebook objects in Utility; SessionStore.restore
			// then reloads any saved session into the new instance.
			Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
			mFb = Utility.mFacebook;
			SessionStore.restore(Utility.mFacebook, mContext);
			if (sFbAuthListener == null) {
				sFbAuthListener = new FbAPIsAuthListener();
				SessionEvents.addAuthListener(sFbAuthListener);
			}
			// Views must be wired before the first load, since onPreExecute touches the progress
			// bar.
			initComponentView();
			// The adapter is still null here, so the task fetches page 1.
			new ForumDetailLoadTask().execute(0);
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
		NetworkUtility.unregisterNetworkNotification(this);
	}

	public class FbAPIsAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			// Any successful Facebook login also refreshes the stored profile fields.
			requestUserData();
		}

		public void onAuthFail(String error) {

		}
	}

	private void initComponentView() {
		View header = LayoutInflater.from(this).inflate(
				R.layout.view_header_forum_detail, null);

		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mForumDetailListView = (PullToRefreshView) findViewById(R.id.forum_detail_listview);
		mActualListView = mForumDetailListView.getRefreshableView();
		// The header is added before any adapter is set, since the first setAdapter happens later
		// in the load task.
		mActualListView.addHeaderView(header, null, false);
		// The top bar button with the share id opens the like/share menu.
		mLikeBtn = (Button) findViewById(R.id.btn_topbar_share);
		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);
		mPostEdt = (EditText) findViewById(R.id.post_edt);
		mPostTitle = (TextView) findViewById(R.id.content_region_title);
		mPostTime = (TextView) findViewById(R.id.content_region_date);
		mPostContent = (TextView) findViewById(R.id.content_region_post);
		mCommentCount = (TextView) findViewById(R.id.forum_detail_comment_count);
		mLikeCount = (TextView) findViewById(R.id.forum_detail_like_count);
		mTxtHide = (TextView) findViewById(R.id.txt_show_hide);
		mTxtHide.setOnClickListener(onShowHideClickListener);

		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mBackBtn.setOnClickListener(onBackBtnListener);

		mLikeBtn.setBackgroundResource(R.drawable.selector_button_league);
		mLikeBtn.setOnClickListener(onLikeBtnListener);
		mPostSendBtn = (Button) findViewById(R.id.post_btn);
		mPostSendBtn.setOnClickListener(onPostBtnClickListener);
		mCommentHeader = (TextView) findViewById(R.id.txt_comment_header);

		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_forum_detail_screen));

		Button reload = (Button) findViewById(R.id.btn_topbar_refresh);
		// Pull gestures take the place of the refresh button.
		reload.setVisibility(View.GONE);

		// Runs before any load so the dialog label and the header reflect the stored liked status
		// and the Post's values.
		updateLikeBtn();

		updateHeaderRegion();

		mViewMoreCommentBtn = (RelativeLayout) findViewById(R.id.btn_comment_view_more);
		mViewMoreCommentBtn.setOnClickListener(onViewMoreCommentBtnListener);

		mProseProgressBar = (ProgressBar) findViewById(R.id.progressBar_comment);

		mForumDetailListView.setDisableScrollingWhileRefreshing(true);
		mForumDetailListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					public void onPullDownToRefresh() {
						mForumDetailListView
								.setLastUpdatedLabel(DateUtils.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));

						// Pull-down fetches page 1 again and replaces every row.
						mWannaReload = true;
						hideRetryControl();
						new ForumDetailLoadTask().execute();
					}

					public void onPullUpToRefresh() {
						// Pull-up jumps back to the top, then fetches the next page and appends
						// it.
						mActualListView.setSelection(0);
						mForumDetailListView
								.setLastUpdatedLabel(DateUtils.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));

						mWannaReload = false;
						hideRetryControl();
						new ForumDetailLoadTask().execute();
					}
				});
		mActualListView.setOnItemClickListener(onListViewItemClickListener);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Builder builder = new AlertDialog.Builder(mContext);
		// Recomputed before the dialog is built so the first entry reads like or unlike to match
		// the stored status.
		updateLikeBtn();
		builder.setTitle("");

		switch (id) {
		case LIKE_NEWS:
			builder.setItems(
					new CharSequence[] { mTitleLike,
							getString(R.string.txt_share_len_face) },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int item) {
							// Entry 0 toggles the like, entry 1 shares to Facebook.
							if (item == 0) {
								Thread dataInitializationThread = new Thread() {
									public void run() {
										// The stored status chosen on the worker thread decides
										// the direction: a liked post is unliked, any other post
										// is liked.
										if (checkLikedStatus()) {
											JsonTeam js = JsonTeam
													.unlikeTopic(mPost.getId());
											if (js.isSuccess()) {
												// The local list is updated before the message is
												// sent, so the handler's updateLikeBtn sees the new
												// state.
												updateLikedIds(false);
												mHandler.sendEmptyMessage(UNLIKE_SUCCESS);
											} else {
												mHandler.sendEmptyMessage(UNLIKE_FAIL);
											}
										} else {
											JsonTeam js = JsonTeam
													.likeTopic(mPost.getId());
											if (js.isSuccess()) {
												updateLikedIds(true);
												mHandler.sendEmptyMessage(LIKE_SUCCESS);
											} else {
												mHandler.sendEmptyMessage(LIKE_FAIL);
											}
										}
									}
								};
								dataInitializationThread.start();
							}

							else if (item == 1) {
								// Without a valid session the feed dialog is deferred:
								// mSessionListener is registered and opens it once the login
								// succeeds.
								if (!Utility.mFacebook.isSessionValid()) {
									SessionEvents
											.addAuthListener(mSessionListener);
									mFb.authorize(mActivity, permissions, -1,
											new LoginDialogListener());
								} else {
									// These feed parameters repeat the ones in
									// SessionListener.onAuthSucceed; both paths must be changed
									// together.
									DataStore dataStore = DataStore
											.getInstance();
									Bundle params = new Bundle();
									params.putString("caption", mPost.getDate());
									params.putString("description",
											mPost.getContent());
									params.putString("picture",
											mPost.getThumbnail());
									params.putString("name", mPost.getName());
									params.putString("link", mPost.getWapUrl());
									JSONObject actions = new JSONObject();
									try {
										actions.put("name", "Zozo");
										actions.put("link", dataStore
												.getZozoUrl("zozo_url"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									params.putString("actions",
											actions.toString());
									Utility.mFacebook.dialog(mContext, "feed",
											params, new UpdateStatusListener());
								}
							}

						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			break;

		default:
			break;
		}
		return null;
	}

	/**
	 * Type 0 shows the no-network message, 1 the no-comments message; any other value shows the
	 * layout with its text unchanged.
	 */
	private void showRetryControl(int type) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msg = (TextView) mRetryLayout
					.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout
					.findViewById(R.id.retry_icon);

			if (type == 0) {
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			} else if (type == 1) {
				msg.setText(getString(R.string.match_comments_empty_ex));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}

	private void hideRetryControl() {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPostEdt.getWindowToken(), 0);
		// Focus is returned to the input field after the keyboard is hidden.
		mPostEdt.requestFocus();
	}

	// Add to UI
	private void updateViewAfterPosting() {
		hideRetryControl();
		// The count is raised locally; the server list is not reloaded after a post.
		mPost.setComment_count(mPost.getComment_count() + 1);
		updateHeaderRegion();
		List<Comment> newComments = new ArrayList<Comment>();
		Comment newComment = new Comment();
		Account currAccount = mDataStore.getAccount();
		newComment.setUser_name(currAccount.getName());
		newComment.setUser_avatar(currAccount.getAvatar());

		// Timestamp is built in the device's default time zone and then passed through
		// DataStore.formatDate.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		String strDate = sdfDate.format(now);
		newComment.setDate(mDataStore.formatDate(strDate));
		// The raw, not URL-encoded, text is read before the field is cleared on the next line;
		// swapping the two would show an empty comment.
		newComment.setContent(mPostEdt.getText().toString());
		mPostEdt.setText("");
		newComments.add(newComment);
		mForumDetailAdapter.notifyAddEnd(newComment);

		hideSoftKeyboard();
		// Scrolls to the end so the appended comment is visible.
		mActualListView.setSelection(mForumDetailAdapter.getCount());
	}

	private void updateLikeBtn() {
		if (checkLikedStatus()) {
			mTitleLike = getString(R.string.txt_unlike_topic);
		} else {
			mTitleLike = getString(R.string.txt_like_topic);
		}
	}

	private void updateHeaderRegion() {
		mPostTitle.setText(mPost.getName());
		mPostTime.setText(mPost.getDateWithoutSecond());
		mPostContent.setText(mPost.getContent());
		mCommentCount.setText("" + mPost.getComment_count());
		mLikeCount.setText("" + mPost.getLike_count());
	}

	/**
	 * Ids are stored wrapped in pipes: liking 9 turns "" into "|9|" and "|3|7|" into "|3|7|9|";
	 * unliking 7 turns "|3|7|9|" into "|3|9|", and unliking the last id turns "|9|" into "|" and
	 * then "".
	 */
	private void updateLikedIds(boolean isLike) {
		String arrLikedId = mDataStore.getConfig("LikedPosts");
		if (isLike) {
			if (arrLikedId.equals(""))
				arrLikedId = "|" + mPost.getId() + "|";
			else
				arrLikedId += mPost.getId() + "|";
		} else {
			arrLikedId = arrLikedId.replace("|" + mPost.getId() + "|", "|");
			if (arrLikedId.equals("|"))
				arrLikedId = "";
		}
		mDataStore.setConfig("LikedPosts", arrLikedId);
	}

	private boolean checkLikedStatus() {
		String arrLikedId = mDataStore.getConfig("LikedPosts");
		// A null or blank value means nothing has been liked.
		if (arrLikedId == null || arrLikedId.trim().equals("")) {
			return false;
		}
		// The surrounding pipes keep id 1 from matching inside "|11|".
		return arrLikedId.contains("|" + mPost.getId() + "|");
	}

	// Sub functions
	private void showLoadingControl() {
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		mLoadingFirst.setVisibility(View.GONE);
	}

	private void setAdapter(List<Comment> objs, int type) {
		// An empty result shows the retry layout when the list is empty or being replaced, with
		// the no-data message if the network is up and the no-network message otherwise; an empty
		// append to a filled list just hides it.
		if (objs.size() == 0) {
			if (mForumDetailAdapter == null
					|| mForumDetailAdapter.getCount() == 0 || type == 1) {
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

		// The first result builds the adapter; later results go through notifyListObjectChanged
		// with the given type.
		if (mForumDetailAdapter == null) {
			mForumDetailAdapter = new ForumDetailAdapter(mActivity, objs);
			mActualListView.setAdapter(mForumDetailAdapter);
		} else {
			mForumDetailAdapter.notifyListObjectChanged(objs, type);
			// E.g. 23 comments in total and 23 rows loaded stops further scroll loads.
			if (mTotalFound == mForumDetailAdapter.getCount()) {
				mScrollable = false;
			}
		}
	}

	class ForumDetailLoadTask extends AsyncTask<Integer, Integer, List<Comment>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			hideRetryControl();
			mProseProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Comment> doInBackground(Integer... params) {
			List<Comment> objs = new ArrayList<Comment>();
			// Without a network connection an empty list is returned, which setAdapter turns into
			// the no-network message when the list is empty.
			if (NetworkUtility.hasNetworkConnection() && (mPost != null)) {
				try {
					// Page 1 is requested on the first load and after a pull-down.
					if ((mForumDetailAdapter == null) || mWannaReload) {
						JsonComment js = JsonComment.loadUrlListCommentTopic(
								mPost.getId(), 1);
						if (js.isSuccess()) {
							objs.addAll(js.comments);
							mTotalFound = js.totalFound;
						}
					} else {
						// The page already covered by the loaded rows comes from
						// DataStore.getCurrentPage, and the page after it is requested.
						mCurrentPage = mDataStore
								.getCurrentPage(mForumDetailAdapter.getCount());
						JsonComment js = JsonComment.loadUrlListCommentTopic(
								mPost.getId(),
								((int) (mCurrentPage) + 1));
						if (js.isSuccess()) {
							objs.addAll(js.comments);
							mTotalFound = js.totalFound;
						}
					}
				} catch (Exception e) {
				}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			super.onPostExecute(result);
			hideLoadingControl();

			// More than 10 comments switches the header text and enables the view-more button;
			// e.g. 12 enables it and 10 does not.
			if (mPost.getComment_count() > 10) {
				mCommentHeader.setText(R.string.comment_topic_btn);
				mViewMoreCommentBtn.setEnabled(true);
			} else {
				mCommentHeader.setText(R.string.comment_topic_title);
				mViewMoreCommentBtn.setEnabled(false);
			}

			// Ends the pull-to-refresh animation before the rows are merged.
			mForumDetailListView.onRefreshComplete();
			// The flag still holds the value set by whatever started this load.
			if (mWannaReload) {
				setAdapter(result, TYPE_LIST_REPLACED);
			} else {
				setAdapter(result, TYPE_LIST_ADDED);
			}
			mProseProgressBar.setVisibility(View.GONE);
		}
	}

	// MARK FACEBOOK
	private final class LoginDialogListener implements DialogListener {
		public void onComplete(Bundle values) {
			// Forwards the result to SessionEvents so the registered auth listeners react.
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class SessionListener implements SessionEvents.AuthListener,
			SessionEvents.LogoutListener {

		public void onAuthSucceed() {
			// The new session is saved before the feed dialog is opened.
			SessionStore.save(Utility.mFacebook, mContext);
			DataStore dataStore = DataStore.getInstance();
			Bundle params = new Bundle();
			params.putString("caption", mPost.getDate());
			params.putString("description", mPost.getContent());
			params.putString("picture", mPost.getThumbnail());
			params.putString("name", mPost.getName());
			params.putString("link", mPost.getWapUrl());
			JSONObject actions = new JSONObject();
			try {
				actions.put("name", "Zozo");
				actions.put("link", dataStore.getZozoUrl("zozo_url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.putString("actions", actions.toString());
			Utility.mFacebook.dialog(mContext, "feed", params,
					new UpdateStatusListener());
		}

		public void onAuthFail(String error) {

		}

		public void onLogoutBegin() {

		}

		public void onLogoutFinish() {
			// Clears the saved Facebook session.
			SessionStore.clear(mContext);
		}
	}

	/**
	 * Callback when a feed has been published.
	 */
	public class UpdateStatusListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			Toast toast = null;
			// A post_id in the result means the feed post was published; its absence gives the
			// other toast.
			String postId = values.getString("post_id");
			if (postId != null) {
				toast = Toast.makeText(mContext, "Chia sẻ thành công",
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				toast = Toast.makeText(mContext, "Chia sẻ không thành công",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}

		public void onFacebookError(FacebookError e) {
			Toast.makeText(mContext, "Facebook Error: " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		public void onCancel() {
			Toast toast = Toast.makeText(mContext, "Update status cancelled",
					Toast.LENGTH_SHORT);
			toast.show();
		}

		public void onError(DialogError e) {
		}
	}

	/**
	 * The request listener for getting user information.
	 * 
	 */
	public class UserRequestListener extends BaseRequestListener {

		public void onComplete(final String response, final Object state) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				String name = getJsonString(jsonObject, "name");
				String birthday = getJsonString(jsonObject, "birthday");
				String gender = getJsonString(jsonObject, "gender");
				String quotes = getJsonString(jsonObject, "quotes");
				String location = "";
				// A missing or malformed location object leaves location as "".
				try {
					JSONObject locationObj = jsonObject
							.getJSONObject("location");
					location = getJsonString(locationObj, "name");
				} catch (Exception e) {
				}

				DataStore dataStore = DataStore.getInstance();

				// Stores the profile fields under fixed DataStore config keys; a field the JSON
				// lacks is stored as "".
				dataStore.setConfig("UserName", name);
				dataStore.setConfig("UserBirthday", birthday);
				dataStore.setConfig("UserGender", gender);
				dataStore.setConfig("UserLocation", location);
				dataStore.setConfig("UserQuotes", quotes);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
