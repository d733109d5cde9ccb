/*
 * Shows one team's forum topics in a pull-to-refresh list, with a like/unlike toggle and, for some
 * accounts, a button that opens CreateThreadActivity. onCreate takes the Team from the launching
 * intent through Session and sets up the top bar and list only when one is present. onResume then
 * refreshes the like button and starts ForumLoadTask. A like click makes the server call on a
 * worker thread, records the outcome in the DataStore "LikedTeams" config, and signals mHandler to
 * update the UI. ForumLoadTask fetches one page off the UI thread, and setAdapter appends it or
 * replaces the list depending on mWannaReload.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonPost;
import vn.beldano.fungoal.clientserver.JsonTeam;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Post;
import vn.beldano.fungoal.object.Team;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.adapter.ForumAdapter;
import vn.beldano.fungoal.view.gui.PullToRefreshBase;
import vn.beldano.fungoal.view.gui.PullToRefreshView;

public class ForumActivity extends BaseActivity implements
		NetworkStatusListener {

	private Button mBackBtn;
	private Button mLikeBtn;
	private Context mContext;
	private Activity mActivity;
	private DataStore mDataStore;
	private Team mTeam;
	private ForumAdapter mForumAdapter;
	private PullToRefreshView mForumListView;
	private ListView mActualListView;
	private LinearLayout mLoadingFirst;
	private LinearLayout mRetryLayout;
	
	/**
	 * Set true by pull-down and false by pull-up; ForumLoadTask reads it to choose between
	 * reloading page 1 (replace) and fetching the next page (append), and keeps its last value for
	 * the load started by onResume.
	 */
	private boolean mWannaReload = false;
	/**
	 * Passed to ForumAdapter.notifyListObjectChanged; the argument given to ForumLoadTask.execute
	 * is not read by doInBackground.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;
	
	/**
	 * Overwritten from DataStore before each next-page load, and the request asks for this value
	 * plus one.
	 */
	private int mCurrentPage=1;
	/**
	 * The top bar refresh button, used here as the like/unlike toggle.
	 */
	Button reloadBtn;

	/**
	 * Message codes the like worker thread sends to mHandler.
	 */
	private static final int LIKE_SUCCESS = 5;
	private static final int LIKE_FAIL = 6;
	private static final int UNLIKE_SUCCESS = 7;
	private static final int UNLIKE_FAIL = 8;

	/**
	 * Created during field initialisation on the main thread, so these cases run on the UI thread;
	 * the fan count is adjusted locally rather than re-read from the server.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIKE_SUCCESS:
				Toast.makeText(mContext,
						getString(R.string.like_team_success), Toast.LENGTH_SHORT)
						.show();
				mTeam.setFan_count(mTeam.getFan_count() + 1);
				updateLikeBtn();
				break;
			case LIKE_FAIL:
				Toast.makeText(mContext,
						getString(R.string.like_team_fail), Toast.LENGTH_SHORT)
						.show();
				break;
			case UNLIKE_SUCCESS:
				Toast.makeText(mContext,
						getString(R.string.unlike_team_success), Toast.LENGTH_SHORT)
						.show();
				mTeam.setFan_count(mTeam.getFan_count() - 1);
				updateLikeBtn();
				break;
			case UNLIKE_FAIL:
				Toast.makeText(mContext,
						getString(R.string.unlike_team_fail), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	View.OnClickListener onLikeBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			EasyTracker.getTracker().trackEvent("ButtonClick", "FC.Like-"+mTeam.getId(), "ForumActivity", 0L);
			// Network calls must stay off the UI thread; the like or unlike direction comes from
			// the local store, not from the server.
			Thread dataInitializationThread = new Thread() {
				@Override
				public void run() {
					if (checkLikedStatus()) {
						JsonTeam js = JsonTeam.unlikeTeam(mTeam.getId());
						if (js.isSuccess()) {
							// The store is updated before the message is sent so that
							// updateLikeBtn in the handler already sees the new state.
							updateLikedIds(false);
							mHandler.sendEmptyMessage(UNLIKE_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(UNLIKE_FAIL);
						}
					} else {
						JsonTeam js = JsonTeam.likeTeam(mTeam.getId());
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
	};
	
	
	View.OnClickListener onBackBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};


	AdapterView.OnItemClickListener onForumListItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			Object obj = (Object) adapter.getItemAtPosition(position);
			// Rows whose item is not a Post are ignored; the post travels through Session and the
			// team id under "TeamId".
			if (obj instanceof Post) {
				Post post = (Post) obj;
				Bundle bundle = new Bundle();
				Session.putSharedObject(bundle, ForumActivity.this, post);
				bundle.putInt("TeamId",mTeam.getId());
				startActivity(new Intent(getParent(),
						ForumDetailActivity.class).putExtras(bundle));
			}
		}

	};
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("FC.Forum");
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_forum);
		mContext = this;
		mActivity = this;
		mDataStore = DataStore.getInstanceEx(mContext);
		Bundle b = getIntent().getExtras();
		mTeam = (Team) Session.getSharedObject(b);
		// Without a Team none of the views or listeners are set up, and onResume returns early.
		if (mTeam != null) {
			NetworkUtility.registerNetworkNotification(this);
			NetworkUtility.addNetworkStatusListener(
					NewsActivity.class.getName(), this);
			setupSharedTitle();
			initComponentView();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		if (mTeam == null) {
			return;
		}
		updateLikeBtn();
		new ForumLoadTask().execute(TYPE_LIST_ADDED);
	}

	// Liked team ids are stored as a '|'-delimited list, e.g. "|3|7|".
	private boolean checkLikedStatus() {
		String arrLikedId = mDataStore.getConfig("LikedTeams");
		// Trimming makes a whitespace-only value count as not liked.
		if (arrLikedId == null || arrLikedId.trim().equals("")) {
			return false;
		} else {
			// The surrounding pipes keep id 3 from matching inside "|13|".
			return arrLikedId.contains("|" + mTeam.getId() + "|");
		}
	}

	/**
	 * Example: liking 7 on "|3|" gives "|3|7|"; unliking 3 on "|3|7|" gives "|7|"; unliking 7 on
	 * "|7|" gives "|", stored as "". The unlike branch is only reached after checkLikedStatus
	 * returned true, so the stored value is non-empty there.
	 */
	private void updateLikedIds(boolean isLike) {
		String arrLikedId = mDataStore.getConfig("LikedTeams");
		if (isLike) {
			if (arrLikedId == null || arrLikedId.equals("")) {
				arrLikedId = "|" + mTeam.getId() + "|";
			} else {
				arrLikedId = arrLikedId + mTeam.getId() + "|";
			}
		} else {
			arrLikedId = arrLikedId.replace("|" + mTeam.getId() + "|", "|");
			if (arrLikedId.equals("|")) {
				arrLikedId = "";
			}
		}
		mDataStore.setConfig("LikedTeams", arrLikedId);
	}

	/**
	 * Reads the liked state from the local store, so it must run after updateLikedIds to show the
	 * new state.
	 */
	private void updateLikeBtn() {
		if (checkLikedStatus()) {
			reloadBtn.setBackgroundResource(R.drawable.selector_button_unlike);
		} else {
			reloadBtn.setBackgroundResource(R.drawable.selector_button_like);
		}
	}

	private void setupSharedTitle() {
		Account me = mDataStore.getAccount();
		mLikeBtn = (Button) findViewById(R.id.btn_topbar_share);
		mLikeBtn.setBackgroundResource(R.drawable.selector_btn_edit);
		reloadBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		reloadBtn.setBackgroundResource
		(R.drawable.selector_button_like);
		reloadBtn.setVisibility(View.VISIBLE);
		reloadBtn.setOnClickListener(onLikeBtnListener);

		// Only accounts whose group equals 17 see the create-thread button.
		if (me.group == 17) {
			mLikeBtn.setVisibility(View.VISIBLE);
		} else {
			mLikeBtn.setVisibility(View.GONE);
		}
		
		
		mLikeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("team_id", mTeam.getId());
				// The team id goes to CreateThreadActivity under "team_id", a different key from
				// the "TeamId" used for ForumDetailActivity.
				final Intent intent = new Intent(mContext,CreateThreadActivity.class).putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		if (mTeam != null) {
			title.setText(mTeam.getName().toString());
		}
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mBackBtn.setOnClickListener(onBackBtnListener);

		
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

	private void initComponentView() {
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mForumListView = (PullToRefreshView) findViewById(R.id.listview_forum);
		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);

		// Keeps the list from scrolling while a ForumLoadTask is running.
		mForumListView.setDisableScrollingWhileRefreshing(true);
		mForumListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			public void onPullDownToRefresh() {
				mForumListView.setLastUpdatedLabel(DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
				// Pull-down reloads page 1 and replaces the whole list.
				mWannaReload = true;
				hideRetryControl();
				new ForumLoadTask().execute();
			}

			public void onPullUpToRefresh() {
				mForumListView.setLastUpdatedLabel(DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
				// Pull-up fetches the page after the rows already shown and appends it.
				mWannaReload = false;
				hideRetryControl();
				new ForumLoadTask().execute();
			}
		});
		mActualListView = mForumListView.getRefreshableView();
		mActualListView.setOnItemClickListener(onForumListItemListener);
	}

	private void showRetryControl(int type) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msg = (TextView) mRetryLayout
					.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout
					.findViewById(R.id.retry_icon);
			// Type 0 means no network and 1 means no topics; any other value only makes the layout
			// visible with its previous text and icon.
			if (type == 0) {
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			} else if (type == 1) {
				msg.setText(getString(R.string.topic_empty_hihi));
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
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		mLoadingFirst.setVisibility(View.GONE);
	}

	private void setAdapter(List<Post> objs, int type) {
		// The empty state appears only when nothing came back and either nothing is shown yet or
		// the list is being replaced. Example: a pull-up returning 0 posts while 20 are shown
		// hides the retry layout and keeps the 20 rows.
		if (objs.size() == 0 && ((mForumAdapter == null)
				|| (mForumAdapter.getCount() == 0) || (type == TYPE_LIST_REPLACED))) {
			// An empty result is blamed on the network only when there is no connection; otherwise
			// it is shown as having no topics.
			if (NetworkUtility.hasNetworkConnection()) {
				showRetryControl(1);
			} else {
				showRetryControl(0);
			}
		} else {
			hideRetryControl();
		}
		mActualListView = mForumListView.getRefreshableView();
		// The first result creates the adapter, even an empty one, so later loads go through
		// notifyListObjectChanged.
		if (mForumAdapter == null) {
			mForumAdapter = new ForumAdapter(mActivity, objs);
			mActualListView.setAdapter(mForumAdapter);
		} else {
			mForumAdapter.notifyListObjectChanged(objs, type);
		}
	}

	/**
	 * Registered as a network listener, but these callbacks do nothing.
	 */
	public void onNetworkUnavailable() {

	}

	public void onNetworkAvailable() {

	}

	public void onNetworkChange() {

	}

	class ForumLoadTask extends AsyncTask<Integer, Integer, List<Post>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen loader shows only before the first result; later loads rely on the
			// pull-to-refresh indicator.
			if (mForumAdapter == null) {
				showLoadingControl();
			}
			hideRetryControl();
		}

		@Override
		protected List<Post> doInBackground(Integer... params) {
			List<Post> objs = new ArrayList<Post>();
			// Without a connection the empty list is returned, and setAdapter then shows the
			// no-network message if nothing is displayed.
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					if(mTeam != null)
						if ((mForumAdapter != null) && mWannaReload == false){
							// The page number comes from DataStore.getCurrentPageEx using the
							// number of rows the adapter holds.
							mCurrentPage=mDataStore.getCurrentPageEx(mForumAdapter.getCount());
							JsonPost js = JsonPost.loadListOfTopic(mTeam.getId(),mCurrentPage + 1);
							// A failed response adds nothing, so an empty list is returned just as
							// for an empty page.
							if (js.isSuccess()) {
								objs.addAll(js.posts);
								
							}
						}
						else{
							JsonPost js = JsonPost.loadListOfTopic(mTeam.getId(), 1);
							if (js.isSuccess()) {
								objs.addAll(js.posts);
							} 
						}
				} catch (Exception ex) {}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<Post> result) {
			super.onPostExecute(result);
			hideLoadingControl();
			mForumListView.onRefreshComplete();
			// Uses the same test as doInBackground, so a result fetched as the next page is
			// appended and a page-1 result replaces the list.
			if ((mForumAdapter != null) && mWannaReload == false) {
				setAdapter(result, TYPE_LIST_ADDED);
			} else {
				setAdapter(result, TYPE_LIST_REPLACED);
			}
		}

	}

}
