/*
 * Shows the user's friends in a pull-to-refresh list so that some can be checked and sent,
 * together with the match, to the betting screen. onCreate reads the match through Session, wires
 * the views and starts a BettingFriendsLoadTask. The task fetches a page from JsonAccount in the
 * background, and onPostExecute hands the result to setAdapter. setAdapter either creates the
 * AccountAdapter or forwards the list to it to replace or append. The shared mWannaReload flag
 * picks page 1 and replacing (pull-down, retry) or the next page and appending (pull-up). When a
 * replacing load comes back empty, invite options appear instead of the list, and returning from
 * any of them triggers another load.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.adapter.AccountAdapter;
import vn.beldano.fungoal.view.gui.PullToRefreshBase;
import vn.beldano.fungoal.view.gui.PullToRefreshView;
import vn.beldano.fungoal.view.gui.SelectedFriendsListener;

/**
 * Giới thiệu: Danh sách bạn bè thường được mời
 */
public class BettingFriendsActivity extends BaseActivity implements
		SelectedFriendsListener {
	private Context mContext;
	private Activity mActivity;

	private AccountAdapter mAccountAdapter;
	private Match mMatch;
	private DataStore mDataStore;
	private LayoutInflater inflater;

	private PullToRefreshView myPullToRefreshListView;
	private ListView mActualListView;

	/**
	 * The refresh mode of the list: true is pull to refresh false is next page
	 * loader
	 */
	private boolean mWannaReload = true;

	/**
	 * Set before each next-page load to the page number DataStore derives from the adapter's
	 * current item count.
	 */
	private int mCurrentPage = 1;
	private int mTotalFound = 0;
	private RelativeLayout mNoFollowLayout;
	private LinearLayout mBottomRegion;
	private LinearLayout mLoadingFirst;
	private Bundle mBundle;
	/**
	 * Passed to setAdapter and on to the adapter: replaced for a first load or a reload, added for
	 * a next page.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;

	
	public static final int SEND_SUCCESS = 0;
	public static final int SEND_FAIL = 1;
	public static final int SEND_EMPTY = 2;

	/**
	 * Request codes for the invite screens; onActivityResult does not inspect them and reloads for
	 * every one.
	 */
	public static final int CODE_INVITE_VIA_FB = 0;
	public static final int CODE_INVITE_VIA_CONTACT = 1;
	public static final int CODE_INVITE_RANDOM = 2;
	public static final int CODE_INVITE_TOP = 3;

	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		//Bỏ thanh tittle.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_activity_betting_friends);

		mBundle = getIntent().getExtras();
		// Without extras mMatch stays null, and that null goes to AccountAdapter and to
		// BettingActivity.
		if (mBundle != null)
			mMatch = (Match) Session.getSharedObject(mBundle);

		mContext = this;
		mActivity = this;

		mDataStore = DataStore.getInstance();
		// The listener is set on the AccountAdapter class, not on an instance, and onResume sets
		// it again so that this screen receives count changes whenever it returns to the
		// foreground.
		AccountAdapter.setSelectedFriendsListener(this);

		inflater = LayoutInflater.from(this);

		initComponentView();

		// First load: mAccountAdapter is still null, so the task fetches page 1 and the result
		// replaces the list.
		new BettingFriendsLoadTask().execute(0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AccountAdapter.setSelectedFriendsListener(this);
	}

	private void initComponentView() {
		myPullToRefreshListView = (PullToRefreshView) findViewById(R.id.listview_friends);
		mNoFollowLayout = (RelativeLayout) findViewById(R.id.no_zozo_friend);
		mBottomRegion = (LinearLayout) findViewById(R.id.layout_bottom);

		this.myPullToRefreshListView.setDisableScrollingWhileRefreshing(true);
		myPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						myPullToRefreshListView.setLastUpdatedLabel(label);
						// Pull-down means start over from page 1 and replace the list.
						mWannaReload = true;
						// The empty-state layout is hidden before loading; setAdapter shows it
						// again if a replacing load returns nothing.
						hideNoFriendControl();
						new BettingFriendsLoadTask().execute(0);
					}

					@Override
					public void onPullUpToRefresh() {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						myPullToRefreshListView.setLastUpdatedLabel(label);
						// Pull-up means fetch the page after the last loaded one and append it.
						mWannaReload = false;
						hideNoFriendControl();
						new BettingFriendsLoadTask().execute(0);
					}

				});

		mActualListView = myPullToRefreshListView.getRefreshableView();
		
		requestPlayBtn = (Button) findViewById(R.id.btn_request_play);
		requestPlayBtn.setOnClickListener(onRequestPlayBtnClickListener);

		hideNoFriendControl();

		ImageView mImageView = (ImageView) findViewById(R.id.img_no_friend);
		mImageView.setOnClickListener(onClickImageviewNo);

	}

	/**
	 * Click image no luon goi lai sub
	 */
	View.OnClickListener onClickImageviewNo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Tapping the empty-state image retries a full reload from page 1.
			mWannaReload = true;
			hideNoFriendControl();
			new BettingFriendsLoadTask().execute(0);

		}
	};
	
	Button requestPlayBtn;
	/**
	 * Opens the betting screen with the checked friends.
	 */
	View.OnClickListener onRequestPlayBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The adapter exists only after the first load completes, so clicks before then do
			// nothing.
			if (mAccountAdapter != null) {
				ArrayList<ContactList> mListObjectChecked = mAccountAdapter
						.getmListObjectChecked();
				
				if(!mListObjectChecked.isEmpty()){
					// The incoming extras, which carry the Session key for the match, are reused
					// and the selection is added to them; a fresh bundle is made only if the
					// screen was started without extras.
					if (mBundle == null)
						mBundle = new Bundle();
					mBundle.putParcelableArrayList("objListAccount", mListObjectChecked);
					mBundle.putInt("predicted", 2);
					// BettingActivity reads the match under "objMatch", not as the shared object.
					mBundle.putSerializable("objMatch", mMatch);
					mContext.startActivity(new Intent(mContext, BettingActivity.class).putExtras(mBundle));
					// Finishing removes this screen, so going back from the betting screen does
					// not return here.
					finish();
				}else {
					Toast.makeText(mContext, getString(R.string.txt_chon_ban_choi), Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	};
	/**
	 * Show the refreshing view if no follow for first time.
	 */
	private void showLoadingControl() {
		// The view is looked up on every call rather than kept from initComponentView.
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.VISIBLE);

	}

	/**
	 * Hide the refreshing view of no follow for first time.
	 */

	private void hideLoadingControl() {
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.GONE);
	}

	private void setAdapter(List<Account> objs, int type) {
		// Only a replacing load with zero results shows the empty state; an empty appended page,
		// for example past the last friend, keeps the current list visible.
		if (objs.size() == 0 && type == TYPE_LIST_REPLACED)
			showNoFriendControl();
		else
			hideNoFriendControl();

		// The first result creates and attaches the adapter; every later result goes to
		// notifyListObjectChanged with the replace or append type.
		if (mAccountAdapter == null) {
			mAccountAdapter = new AccountAdapter(mActivity, objs, mMatch);
			mActualListView.setAdapter(mAccountAdapter);
		} else {
			mAccountAdapter.notifyListObjectChanged(objs, type);
		}

	}

	class BettingFriendsLoadTask extends AsyncTask<Integer, Integer, List<Account>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingControl();
		}

		@Override
		protected List<Account> doInBackground(Integer... params) {
			List<Account> objs = new ArrayList<Account>();

			// With no connection the empty list is returned; on a replacing load this shows the
			// empty state.
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					// The same condition decides display mode in onPostExecute, so a page-1 fetch
					// is always paired with replacing.
					if ((mAccountAdapter == null) || mWannaReload) {
						JsonAccount js = JsonAccount.loadAllFriend(1);

						if (js.isSuccess()) {
							objs.addAll(js.accounts);
							mTotalFound = js.totalFound;
						}
					} else {
						// If the adapter holds items for N pages by DataStore's reckoning, page N
						// + 1 is requested next.
						mCurrentPage = mDataStore.getCurrentPage(mAccountAdapter
								.getCount());

						JsonAccount js = JsonAccount.loadAllFriend(mCurrentPage + 1);

						if (js.isSuccess()) {
							objs.addAll(js.accounts);
							mTotalFound = js.totalFound;
						}
					}

				} catch (Exception e) {
					// a failed load leaves the list empty
				}
			}

			return objs;
		}

		@Override
		protected void onPostExecute(List<Account> result) {
			super.onPostExecute(result);

			hideLoadingControl();
			// The refresh indicator is stopped whether or not any data came back.
			myPullToRefreshListView.onRefreshComplete();

			if ((mAccountAdapter == null) || mWannaReload)
				setAdapter(result, TYPE_LIST_REPLACED);
			else
				setAdapter(result, TYPE_LIST_ADDED);

		}

	}

	View.OnClickListener onViaFacebookClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(mContext, InviteFriendActivity.class);
			startActivityForResult(intent, CODE_INVITE_VIA_FB);

		}
	};

	View.OnClickListener onViaContactClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, InviteFriendActivity.class);
			startActivityForResult(intent, CODE_INVITE_VIA_CONTACT);
		}
	};

	View.OnClickListener onViaRandomClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Bundle bundle = new Bundle();
			// The random-rival screen receives the match through a Session shared object.
			Session.putSharedObject(bundle,BettingFriendsActivity.this, mMatch);
			
			Intent intent = new Intent(mContext, PredictedRandomRivalActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, CODE_INVITE_RANDOM);
		}
	};

	View.OnClickListener onViaTopUserClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Bundle mBundle = new Bundle();
			mBundle.putInt("TopFanMode", 0);

			Intent intent = new Intent(mContext,TopFanActivity.class);
			startActivityForResult(intent, CODE_INVITE_TOP);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result, including a cancel, reloads using whatever mode mWannaReload currently
		// holds.
		new BettingFriendsLoadTask().execute(0);
	}

	/**
	 * The invite listeners are attached each time the empty state is shown, since the views are
	 * looked up here.
	 */
	private void showNoFriendControl() {
		/**
		 * Show layout noFollowLayout. Hide Layout bottom, friends list.
		 */
		if(mNoFollowLayout != null){
			mNoFollowLayout.setVisibility(View.VISIBLE);
			
			RelativeLayout inviteViaFacebook = (RelativeLayout) findViewById(R.id.betting_invite_fb);
			inviteViaFacebook.setOnClickListener(onViaFacebookClickListener);
			
			RelativeLayout inviteViaContack = (RelativeLayout) findViewById(R.id.betting_invite_contact);
			inviteViaContack.setOnClickListener(onViaContactClickListener);
			
			RelativeLayout inviteViaRandom = (RelativeLayout) findViewById(R.id.betting_random);
			inviteViaRandom.setOnClickListener(onViaRandomClickListener);
			
			RelativeLayout inviteViaTop = (RelativeLayout) findViewById(R.id.betting_topfan);
			inviteViaTop.setOnClickListener(onViaTopUserClickListener);
		}

		// The bottom bar with the request button is hidden along with the list while there are no
		// friends.
		if (mBottomRegion != null)
			mBottomRegion.setVisibility(View.GONE);

		if (myPullToRefreshListView != null)
			myPullToRefreshListView.setVisibility(View.GONE);
	}

	/**
	 * Hide the no follow layout, show the latest result.
	 */
	private void hideNoFriendControl() {
		if(mNoFollowLayout != null)
			mNoFollowLayout.setVisibility(View.GONE);

		if (mBottomRegion != null)
			mBottomRegion.setVisibility(View.VISIBLE);

		if (myPullToRefreshListView != null)
			myPullToRefreshListView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onSelectedFriendsChanged(int count) {
		// With three friends checked, the label becomes the txt_moi_choi text followed by " (3)".
		if(requestPlayBtn != null)
			requestPlayBtn.setText(new StringBuilder(getString(R.string.txt_moi_choi)).append(" (").append(count).append(")").toString());
	}

}
