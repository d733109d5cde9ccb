/*
 * Shows a paged, pull-to-refresh list of user accounts fetched from the server, and picks the
 * query from a mode passed in the launching intent's extras: club top fans, all top users,
 * friends, online members, suggested users, or a search. onCreate reads the mode and optional team
 * and builds the views, then onResume starts a TopFanLoadTask. Pull-down, pull-up and the search
 * button start further tasks. The shared fields mWannaReload, mMode and mTopFanAdapter decide in
 * each task whether page one is fetched and the list replaced, or the next page is fetched and
 * appended. Listener registrations with DataStore and NetworkUtility made in onCreate are removed
 * in onDestroy under the same key.
 */
package vn.beldano.fungoal.view;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonTeam;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Team;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.adapter.TopFanAdapter;
import vn.beldano.fungoal.view.gui.PullToRefreshBase;
import vn.beldano.fungoal.view.gui.PullToRefreshView;

public class TopFanActivity extends BaseActivity implements KilledErrorListener, NetworkStatusListener {
	/**
	 * Message codes that the like/unlike worker thread posts to mHandler.
	 */
	private static final int SUCCESS = 4;
	private static final int LIKE_FAIL = 5;
	private static final int UNLIKE_FAIL = 6;
	
	/**
	 * Values read from the "TopFanMode" extra; the two search modes are set only by the search
	 * button.
	 */
	public static final int MODE_TOPFAN_ALL = 0; 
	public static final int MODE_TOPFAN_CLB = 1;
	public static final int MODE_FRIEND = 2;
	public static final int MODE_SUGGESTED_USER = 3;
	public static final int MODE_SEARCH_ALL = 4;
	public static final int MODE_SEARCH_FRIEND = 5;
	public static final int MODE_MEMBER_ONLINE = 6;
	
	/**
	 * When true, the next load fetches page one and replaces the list; when false and an adapter
	 * exists, it fetches the next page and appends. Pull-down and search set it true, pull-up sets
	 * it false, and nothing else resets it.
	 */
	private Boolean mWannaReload = false;
	private Context mContext;
	private int mMode;
	/**
	 * Recomputed from the adapter's row count before every next-page request.
	 */
	private int mCurrentPage = 1;
	/**
	 * Mode from the intent, kept so pull-down can switch back from a search mode.
	 */
	private int mSavedMode;
	private LinearLayout mLoadingFirst;
	private LinearLayout mRetryLayout;
	private TopFanAdapter mTopFanAdapter;
	private Team mTeam;
	private DataStore mDataStore;
	private ListView mActualListView;
	/**
	 * URL-encoded search text sent with the search modes.
	 */
	private String mKeyword = "";
	/**
	 * List update types passed to TopFanAdapter.notifyListObjectChanged.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;
	private PullToRefreshView mTopFanListView;
	/**
	 * Launches RegisterActivity; onKilledBySystem hands it to AlarmManager.
	 */
	private PendingIntent pendingIntent;
	/**
	 * Static, so it is shared by every instance; set by the search button and cleared in
	 * onPostExecute once the search button is restored.
	 */
	private static boolean mFlagSearch = false;
	private ProgressBar mProgressBarSearch;
	Button searchBtn;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		DataStore.addKilledErrorListener(TopFanActivity.class.getName(), this);
		// Built up front so onKilledBySystem only has to schedule it.
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)), Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext = this;
		mDataStore = DataStore.getInstanceEx(mContext);
		Bundle b = getIntent().getExtras();
		// Without extras, mTeam stays null and mMode stays 0, which is MODE_TOPFAN_ALL.
		if (b != null) {
			mTeam = (Team) Session.getSharedObject(b);
			mMode = b.getInt("TopFanMode");
			mSavedMode = mMode;
		}
		
		setContentView(R.layout.layout_activity_topfan);
		NetworkUtility.registerNetworkNotification(this);
		NetworkUtility.addNetworkStatusListener(TopFanActivity.class.getName(), this);
		// Must follow setContentView, since it looks up views from the layout.
		initComponentView();
	}
	
	
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().setContext(this);
        // Screen name sent depends on team and mode: a team gives "FC.TopFan", no team with online
        // mode gives "OnlineUsers", and other modes send no view.
        if( mTeam == null )
        {
        	if( mMode == MODE_MEMBER_ONLINE ){
        		EasyTracker.getTracker().trackView( "OnlineUsers" );
        	}
        }
        else{
        	EasyTracker.getTracker().trackView( "FC.TopFan" );
        }
        EasyTracker.getTracker().setReferrer( Const.VALUE_CP_NAME );
    }
	
	@Override
	public void onStop() {
	    EasyTracker.getInstance().activityStop(this); 
	    super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts a load; if an adapter already exists and mWannaReload is false, this
		// appends the next page rather than reloading. The task reads no parameters.
		new TopFanLoadTask().execute(TopFanLoadTask.TYPE_TOPFAN);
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
		// Keys match those used to register in onCreate.
		DataStore.removeKilledErrorListener(TopFanActivity.class.getName());
		NetworkUtility.removeNetworkStatusListener(TopFanActivity.class.getName());
		NetworkUtility.unregisterNetworkNotification(this);
	}
	
  //Close Keyboard
  	private void hideSoftKeyboard(){
		EditText searchEdt = (EditText) findViewById(R.id.search_edt);
  		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  		// Uses the search field's window token to close the keyboard, then keeps focus on that
  		// field.
  		imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0); 
  		searchEdt.requestFocus();
  	}

	private void initComponentView() {
		mProgressBarSearch = (ProgressBar) findViewById(R.id.prg_search_btn);
		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(onSearchBtnListener);
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mTopFanListView = (PullToRefreshView) findViewById(R.id.listview_topfan);
		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);
		Button rightBtn = (Button) findViewById(R.id.btn_topbar_share);
		Button backBtn = (Button) findViewById(R.id.btn_topbar_menu);
		Button preRightBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);

		backBtn.setBackgroundResource(R.drawable.selector_button_back);
		backBtn.setOnClickListener(onBackBtnListener);
		preRightBtn.setVisibility(View.GONE);
		RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.search_region);
		searchLayout.setVisibility(View.VISIBLE);
		// The right-hand button is shown only in friend mode, as an invite button. The search
		// region is hidden in club top-fan and online modes. Other modes keep the layout defaults.
		switch (mMode) {
		case MODE_TOPFAN_ALL:
			rightBtn.setVisibility(View.GONE);
			break;
		case MODE_TOPFAN_CLB:
			rightBtn.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			break;
		case MODE_FRIEND:
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.selector_button_title_add_friend);
			rightBtn.setOnClickListener(onRightBtnListener);
			break;
		case MODE_MEMBER_ONLINE:
			rightBtn.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		// A team name takes priority; otherwise the title comes from the mode, and suggested mode
		// keeps the layout's title.
		if (mTeam != null) {
			title.setText(mTeam.getName().toString());
		} else if(mMode == MODE_FRIEND) {
			title.setText(getString(R.string.menu_friend_list));
		} else if(mMode == MODE_TOPFAN_ALL) {
			title.setText(getString(R.string.menu_top_user));
		} else if(mMode == MODE_MEMBER_ONLINE) {
			title.setText(getString(R.string.menu_member_online));
		}
		
		mTopFanListView.setDisableScrollingWhileRefreshing( true );
		mTopFanListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {
				mTopFanListView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(),
					    System.currentTimeMillis(),
					    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// Pull-down always reloads page one of the saved mode, so it also leaves any
				// active search.
				mWannaReload = true;
				mMode = mSavedMode;
				hideRetryControl();
				new TopFanLoadTask().execute();
			}
			
			@Override
			public void onPullUpToRefresh() {
				/**
				 * Khi phan trang thi set lai cai textview
				 */
				if (mTopFanAdapter !=null && mTopFanAdapter.getCount() < 80) {
					mTopFanListView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(),
						    System.currentTimeMillis(),
						    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
					mWannaReload = false;
					hideRetryControl();
					new TopFanLoadTask().execute();
				} else {
					//Ko phan trang nua
					mTopFanListView.onRefreshComplete();
				}
			}
		});
		hideRetryControl();
	}
	
	/**
	 * Opens UserDetailActivity with the tapped Account handed over through Session; items that are
	 * not Accounts are ignored.
	 */
	AdapterView.OnItemClickListener onTopFanListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id){
			Object obj = adapter.getItemAtPosition(position);
			if (obj instanceof Account) {
				Account account = (Account) obj;
				Bundle bundle = new Bundle();
				Session.putSharedObject(bundle, TopFanActivity.this, account);
				mContext.startActivity(new Intent(mContext, UserDetailActivity.class).putExtras(bundle));
			}
		};
	};
	
	private void showLoadingControl() {
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		mLoadingFirst.setVisibility(View.GONE);
	}

	// type 0: no network, type 1: no data
	private void showRetryControl(int type) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msg = (TextView) mRetryLayout.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout.findViewById(R.id.retry_icon);
			if (type == 0) {
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			} else if (type == 1) {
				if(mMode == MODE_FRIEND){
					msg.setText(getString(R.string.friend_empty_hihi));
				} else if(mMode == MODE_TOPFAN_ALL || mMode == MODE_TOPFAN_CLB) {
					msg.setText(getString(R.string.topfan_empty));
				} else {
					msg.setText(getString(R.string.topfan_search_empty_hihi));
				}
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}
	private void hideRetryControl() {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}
	
	private void setAdapter(List<Account> objs, int type) {
			// The retry panel shows only when nothing came back and the list would be empty: no
			// adapter yet, an empty adapter, or a replace. Connectivity picks the message. An
			// empty page appended to 20 shown rows just hides the panel and keeps the rows.
			if (objs.size() == 0 && (mTopFanAdapter == null || mTopFanAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)) {
				if (NetworkUtility.hasNetworkConnection()) {
					showRetryControl(1);
				} else {
					showRetryControl(0);
				}
			} else {
				hideRetryControl();
			}
			
			mActualListView = mTopFanListView.getRefreshableView();
			// The first call creates the adapter and attaches it to the inner ListView; later
			// calls pass the new rows and update type to the same adapter.
			if(mTopFanAdapter == null){
				mTopFanAdapter = new TopFanAdapter(this, objs ,-1);
				mActualListView.setAdapter(mTopFanAdapter);
			} else {
				mTopFanAdapter.notifyListObjectChanged(objs, type);
			}

	}
	
	/**
	 * One load of one page. It reads mode, keyword and flags from the activity while it runs, so
	 * settings changed before execute() take effect.
	 */
	class TopFanLoadTask extends AsyncTask<Integer, Integer, List<Account>> {
		private static final int TYPE_TOPFAN = 0;
		private static final int TYPE_FRIEND = 1;
		private static final int TYPE_SUGGESTED = 3;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen loading view appears only for a fresh load; next-page loads rely on
			// the pull-to-refresh indicator.
			if (mTopFanAdapter == null || mWannaReload)
				showLoadingControl();
			if (mFlagSearch) {
				mProgressBarSearch.setVisibility(ProgressBar.VISIBLE);
				searchBtn.setBackgroundResource(R.drawable.ic_prg_search);
			}
		}

		@Override
		protected List<Account> doInBackground(Integer... params) {
			// Always returns a list, which is empty when there is no connection, the response is
			// unsuccessful, or any exception is thrown, because exceptions are swallowed here.
			List<Account> objs = new ArrayList<Account>();
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					JsonAccount js;
					// Same condition as onPostExecute, so the page fetched and the replace/append
					// choice agree. Searches pass 2 for all users and 1 for friends. List calls
					// pass 0 for top users, 1 for friends and 3 for any other mode.
					if (mTopFanAdapter == null || mWannaReload) {
						if(mMode == MODE_TOPFAN_ALL){
							js = JsonAccount.loadListUserWithType(1, 0);
						} else if(mMode == MODE_TOPFAN_CLB){
							js = JsonAccount.loadTopFan(mTeam.getId(),1);
						}else if(mMode == MODE_FRIEND){
							js = JsonAccount.loadListUserWithType(1, 1);
						}else if(mMode == MODE_MEMBER_ONLINE){
							js = JsonAccount.loadListMemberOnline(1);
						}else if(mMode == MODE_SEARCH_ALL){
							js = JsonAccount.loadSearchAccount(1, mKeyword, 2 );
						}else if(mMode == MODE_SEARCH_FRIEND){
							js = JsonAccount.loadSearchAccount(1, mKeyword, 1 );
						}else{
							js = JsonAccount.loadListUserWithType(1, 3);
						}
					} else {
						// The next page is the page DataStore derives from the current row count,
						// plus one.
						mCurrentPage = mDataStore.getCurrentPage(mTopFanAdapter.getCount());
						if(mMode == MODE_TOPFAN_ALL){
							js = JsonAccount.loadListUserWithType(mCurrentPage + 1, 0);
						} else if(mMode == MODE_TOPFAN_CLB){
							js = JsonAccount.loadTopFan(mTeam.getId(),mCurrentPage + 1);
						}else if(mMode == MODE_FRIEND){
							js = JsonAccount.loadListUserWithType(mCurrentPage + 1, 1);
						}else if(mMode == MODE_MEMBER_ONLINE){
							js = JsonAccount.loadListMemberOnline(mCurrentPage + 1);
						}else if(mMode == MODE_SEARCH_ALL){
							js = JsonAccount.loadSearchAccount(mCurrentPage + 1, mKeyword, 2 );
						}else if(mMode == MODE_SEARCH_FRIEND){
							js = JsonAccount.loadSearchAccount(mCurrentPage + 1, mKeyword, 1 );
						}else{
							js = JsonAccount.loadListUserWithType(mCurrentPage + 1, 3);
						}	
					}
					if (js.isSuccess()) {
						objs.addAll(js.accounts);
					}
				} catch (Exception e) {
				}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<Account> result) {
			super.onPostExecute(result);
			// Runs on the main thread: it clears the loading view, restores the search button and
			// ends the refresh animation before the list is updated.
			hideLoadingControl();
			if (mFlagSearch) {
				mProgressBarSearch.setVisibility(ProgressBar.GONE);
				searchBtn.setBackgroundResource(R.drawable.ic_btn_search);
				mFlagSearch = false;
			}
			mTopFanListView.onRefreshComplete();
			if (mTopFanAdapter == null || mWannaReload) {
					setAdapter(result, TYPE_LIST_REPLACED);
			} else {
				setAdapter(result, TYPE_LIST_ADDED);
			}
			
		}
	}
	
	/**
	 * Created on the main thread, so the Toasts run there. SUCCESS is sent for both like and
	 * unlike success and raises the team's fan count by one locally.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoadingControl();
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(mContext,
						getString(R.string.like_team_success), Toast.LENGTH_SHORT)
						.show();
				mTeam.setFan_count(mTeam.getFan_count() + 1);
				break;
			case LIKE_FAIL:
				Toast.makeText(mContext, getString(R.string.like_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case UNLIKE_FAIL:
				Toast.makeText(mContext, getString(R.string.unlike_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	View.OnClickListener onBackBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
			// Reverse slide animation to match the forward transition used when opening screens.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	View.OnClickListener onSearchBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mFlagSearch = true;
			EditText searchEdt = (EditText) findViewById(R.id.search_edt);
			String encodedContent = "";
			try {
				// Encodes as UTF-8 so the keyword can go into a request. If encoding throws, the
				// keyword stays empty and the hint toast is shown.
				encodedContent = URLEncoder.encode(searchEdt.getText().toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				
			}
			mKeyword = encodedContent.toString();
			if (mKeyword.equals("")) {
				showToast(mContext.getString(R.string.hint_search));
			} else {
				hideSoftKeyboard();
				// Searches started from top-fan lists search all users; any other origin searches
				// friends. Both reload page one.
				if(mSavedMode == MODE_TOPFAN_ALL || mSavedMode == MODE_TOPFAN_CLB){
					mMode = MODE_SEARCH_ALL;
					mWannaReload = true;
					new TopFanLoadTask().execute();
				}else{
					mMode = MODE_SEARCH_FRIEND;
					mWannaReload = true;
					new TopFanLoadTask().execute();
				}
			}
		}
	};
	
	View.OnClickListener onRightBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, InviteFriendActivity.class);
			mContext.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
		}
	};
	
	View.OnClickListener onLikeBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The network call runs on a worker thread, and results go through mHandler so the UI
			// changes happen on the main thread. The locally stored liked set decides between
			// unlike and like, and only a successful like records the team id.
			showLoadingControl();
			Thread dataInitializationThread = new Thread() {
				@Override
				public void run() {
					if (checkLikedStatus()) {
						JsonTeam js = JsonTeam.unlikeTeam(mTeam.getId());
						if (js.isSuccess()) {
							mHandler.sendEmptyMessage(SUCCESS);
						} else {
							mHandler.sendEmptyMessage(UNLIKE_FAIL);
						}
					} else {
						JsonTeam js = JsonTeam.likeTeam(mTeam.getId());
						if (js.isSuccess()) {
							updateLikedIds(true);
							mHandler.sendEmptyMessage(SUCCESS);
						} else {
							mHandler.sendEmptyMessage(LIKE_FAIL);
						}
					}
				}
			};
			dataInitializationThread.start();
		}
	};
	
	/**
	 * Liked team ids are stored in the "LikedTeams" config as a pipe-wrapped list. Adding 9 to ""
	 * gives "|9|", and adding it to "|3|" gives "|3|9|". Removing 3 from "|3|7|" gives "|7|";
	 * removing the last id leaves "|", which becomes "".
	 */
	private void updateLikedIds(boolean isLike) {
		String arrLikedId = mDataStore.getConfig("LikedTeams");
		if (isLike) {
			if (arrLikedId.equals("")) {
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

	private boolean checkLikedStatus() {
		boolean result = false;
		String arrLikedId = mDataStore.getConfig("LikedTeams");
		if (arrLikedId != null && !arrLikedId.trim().equals("")) {
			// Pipes on both sides keep id 3 from matching inside "|13|".
			result = arrLikedId.contains("|" + mTeam.getId() + "|");
		}
		return result;
	}
	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onKilledBySystem() {
		// Clears every listener registry, sets an RTC alarm to open RegisterActivity one second
		// later, then ends the process so the alarm starts the app again.
		NetworkUtility.removeAllNetworkStatusListener();
		NetworkUtility.unregisterNetworkNotification(this);
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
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
