/*
 * Shows a paged list of matches in a horizontally sliding frame whose first child is a side menu
 * and whose second child is the main content. onCreate inflates the frame, registers for push,
 * network and close-menu broadcasts, builds the views, and starts a LiveLoadTask for page 1. The
 * task fetches off the UI thread and hands its list to setAdapter, which creates or updates the
 * adapter, shows or hides the retry panel, and stops paging at the server total or at 80 rows. The
 * flags mWannaReload, mScrollable and mLoadingMore are shared by the listeners and the task, and
 * decide whether a load replaces the list or appends to it.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.c2dm.C2DMReceiver;
import vn.beldano.fungoal.c2dm.NotificationListener;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonMatch;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.adapter.LiveAdapter;
import vn.beldano.fungoal.view.gui.MainMenu;
import vn.beldano.fungoal.view.gui.MyHorizontalScrollView;
import vn.beldano.fungoal.view.holder.UpcomingTabHolder;

public class LiveActivity extends BaseActivity implements NotificationListener, NetworkStatusListener {

	/**
	 * Passed to the adapter's notifyListObjectChanged: ADDED appends a fetched page, REPLACED
	 * swaps the whole list for page 1.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;

	/**
	 * Message codes for mHandler; both end in a redraw of the menu from the account stored in
	 * DataStore.
	 */
	private static final int UPDATE_ACCOUNT_SUCCESS = 0;
	private static final int UPDATE_ACCOUNT_FAIL = 1;

	/**
	 * Static, so it is shared by every instance; true while the side menu is scrolled into view.
	 * It is flipped by the menu button and read by the close-menu receiver.
	 */
	private static boolean menuOut = false;

	/**
	 * Static so the static setSelectingOnTab can reach it; it holds the views of the most recently
	 * created instance.
	 */
	private static View menu;
	private View app;
	private LayoutInflater inflater;
	private Button btnResult;
	private Button btnSchedule;
	private Button btnLeague;

	private Button mMainMemu;
	private Button mRightBtn;
	private Button mPreRightBtn;
	private Button mRetryBtn;
	private ProgressBar spin;
    private LinearLayout mLoadingFirst;
	private LinearLayout mRetryLayout;
	private ListView mLiveListView;
	private Context mContext;
	private Activity mActivity;
	private DataStore mDataStore;
	private UpcomingTabHolder mUpcomingTabHolder;
	private LiveAdapter mLiveAdapter;
	/**
	 * On the first menu open the stored account is shown without a server call; later opens fetch
	 * a fresh one.
	 */
	private boolean menuShowFirstTime;
	/**
	 * True when the next load must fetch page 1 and replace the list; setAdapter clears it.
	 */
	private boolean mWannaReload = false;
	/**
	 * Set to false once paging must stop (all rows loaded, the 80-row cap reached, or an empty
	 * page); the reload and retry buttons set it back to true.
	 */
	private boolean mScrollable = true;
	private int mCurrentPage = 1;
	/**
	 * The total row count reported by the last successful response; it is compared with the
	 * adapter count to decide when to stop paging.
	 */
	private int mTotalFound = 0;
	/**
	 * Set when a scroll-triggered load starts and cleared in onPostExecute, so a second load
	 * cannot start while one is running.
	 */
	private boolean mLoadingMore = false;

	private static MyHorizontalScrollView scrollView;

	@Override
	public void onStart() {		
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		
		// Reports this screen under the analytics view name "TabSchedule.MatchFinished".
		EasyTracker.getTracker().trackView("TabSchedule.MatchFinished");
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
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		inflater = LayoutInflater.from(this);
		// The frame is inflated and set as content first, because initComponentView passes the
		// menu and content views into it.
		scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.frame_layout_live, null);
		setContentView(scrollView);
		this.mContext = this;
		this.mActivity = this;
		menuShowFirstTime = true;
		mDataStore = DataStore.getInstanceEx(mContext);

		// Expects to be hosted by an UpcomingTabHolder; the holder is what starts the detail
		// screen as a child activity.
		mUpcomingTabHolder = (UpcomingTabHolder) getParent();

		// Push callbacks arrive through the NotificationListener methods at the end of the class;
		// only onShowNotificationOnTitle acts, by updating the badge.
		C2DMReceiver.addNotificationListener(LiveActivity.class.getName(), this);
        NetworkUtility.registerNetworkNotification(this);
        NetworkUtility.addNetworkStatusListener(LiveActivity.class.getName(), this);
        
        // Lets other screens close the menu by sending "EVENT_CLOSE_MENU"; the receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverCloseMenu, new IntentFilter("EVENT_CLOSE_MENU"));

        initComponentView();
		// The argument is not read by doInBackground; with no adapter yet, the task loads page 1.
		new LiveLoadTask().execute(0);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		NetworkUtility.unregisterNetworkNotification(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverCloseMenu);

	}
	
	/**
	 * Menu data is refreshed through mHandler, so the views are touched only on the UI thread. On
	 * a failed or empty response the handler still redraws from the account already stored.
	 */
	private void updateAccountInfoBg() {
		if (menuShowFirstTime) {
			menuShowFirstTime = false;
			mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
		} else {
			Thread dataInitializationThread = new Thread() {
				public void run() {

					JsonAccount js = JsonAccount.loadInfo();
					// Only the first account in the response is stored.
					if (js.isSuccess() && js.accounts.size() > 0) {
						mDataStore.updateAccount(js.accounts.get(0));
						mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(UPDATE_ACCOUNT_FAIL);
					}
				}
			};
			dataInitializationThread.start();
		}
	}

	private void updateAccountInfoView() {
		Account account = mDataStore.getAccount();
		// Rebuilds the menu contents from the stored account, then updates the waiting-bet badge.
		MainMenu.init(this, menu, account);

        TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
        // With 0 bets waiting the badge is hidden; with 3, for example, it shows "3".
        int total = account.getBet_waiting();
		if(total == 0 && txtNoti != null){
			txtNoti.setVisibility(View.GONE);
		}else{
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText(""+total);
		}

	}

	// Close the side menu after selecting
	public static void setSelectingOnTab(boolean value) {
		if (menu == null || scrollView == null) {
			return;
		}
		// Scrolling the frame to x = menu width moves the menu off screen. The method does nothing
		// until some instance has inflated its views.
		int menuWidth = menu.getMeasuredWidth();
		scrollView.smoothScrollTo(menuWidth, 0);
		menuOut = false;
	}	
	
	@Override
	public void onResume(){
		super.onResume();
		// Redraws the badge from the stored account each time the screen comes back.
		showHideNotificationOnTitleBar();
	}
	
	private void showHideNotificationOnTitleBar(){
		Account account = mDataStore.getAccount();
        TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
        int total = account.getBet_waiting();
		if(total == 0 && txtNoti != null){
			txtNoti.setVisibility(View.GONE);
		}else{
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText(""+total);
		}
	}

	/**
	 * Inflates the menu and content views, wires the top bar, and hands both views to the frame.
	 * Index 1, the content view, is the one scrolled to, so the menu starts hidden to the left.
	 */
	private void initComponentView() {
		
		menu = inflater.inflate(R.layout.view_main_menu, null);

		app = inflater.inflate(R.layout.layout_activity_live, null);


		mMainMemu = (Button) app.findViewById(R.id.btn_topbar_menu);
		mRightBtn = (Button) app.findViewById(R.id.btn_topbar_share);
		mRightBtn.setVisibility(View.GONE);
		mPreRightBtn = (Button) app.findViewById(R.id.btn_topbar_refresh);
		mPreRightBtn.setOnClickListener(onReloadBtnClickListener);

		// set visible icon on title bar
		app.findViewById(R.id.img_topbar_schedule_logo).setVisibility(View.VISIBLE);

		btnResult = (Button) app.findViewById(R.id.btn_topbar_schedule_result);
		btnSchedule = (Button) app.findViewById(R.id.btn_topbar_schedule_schedule);
		btnLeague = (Button) app.findViewById(R.id.btn_topbar_schedule_league);
		// This screen is the Result tab; the other two buttons open sibling screens through the
		// tab holder.
		btnResult.setSelected(true);
		btnSchedule.setSelected(false);
		btnLeague.setSelected(false);
		btnSchedule.setOnClickListener(onCalendarBtnClickListener);
		btnLeague.setOnClickListener(onLeague_BtnClickListener);
		
		mRetryLayout = (LinearLayout)app.findViewById(R.id.loading_retry);
		mRetryBtn = (Button)app.findViewById(R.id.loading_retry_btn);
		mRetryBtn.setOnClickListener(onRetryBtnClickListener);
		

        // Init menu for top bar
		mMainMemu.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));
		View[] children = new View[] { menu, app };
		int scrollToViewIdx = 1;
		// SizeCallbackForMenu narrows the menu child by the menu button's width.
		scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu(mMainMemu));

		// end init

		mLiveListView = (ListView)app.findViewById(R.id.listview_live);
		// Reaching the end of the list while scrolling triggers the next page through
		// onLiveScrollListener.
		mLiveListView.setOnScrollListener(onLiveScrollListener);
		
		hideRetryControl();
	}
	/**
	 * Also stores the disabled flag in DataStore, so the banner choice outlasts this view.
	 */
	private void hideAdsRegion(){
		RelativeLayout banner = (RelativeLayout) findViewById(R.id.banner_holder);
		banner.setVisibility(View.GONE);
		
		mDataStore.setScheduleAdsEnabled(false);
	}
	/**
	 * Shows the banner and makes its close button call hideAdsRegion.
	 */
	private void showAdsRegion(){
		RelativeLayout banner = (RelativeLayout) findViewById(R.id.banner_holder);
		banner.setVisibility(View.VISIBLE);
		
		Button btnCloseBanner = (Button) findViewById(R.id.btn_banner_delete);
		btnCloseBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAdsRegion();				
			}
		});
	}
    private void showLoadingControl(){
        // The view is looked up again on every call instead of being cached.
        this.mLoadingFirst = (LinearLayout)app.findViewById(R.id.loading_first_time);
        this.mLoadingFirst.setVisibility(View.VISIBLE);
    }

    private void hideLoadingControl(){
        this.mLoadingFirst = (LinearLayout)app.findViewById(R.id.loading_first_time);
        this.mLoadingFirst.setVisibility(View.GONE);
    }
	/**
	 * The retry panel appears only when the fetched page is empty and nothing is left to show: no
	 * adapter yet, an empty adapter, or a replace. With a network it says "no data" (type 1),
	 * otherwise "no network" (type 0).
	 */
	private void setAdapter(List<Match> objs, int type){
        if(objs.size() == 0 && (mLiveAdapter == null || mLiveAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)){
            if(NetworkUtility.hasNetworkConnection()){
                showRetryControl(1);
            }else{
                showRetryControl(0);
            }
        }else{
            hideRetryControl();
        }
		// Cleared here so that later scroll loads append instead of reloading page 1.
		mWannaReload = false;
		
		if(this.mLiveAdapter == null){
			mLiveAdapter = new LiveAdapter(this, objs, LiveAdapter.TYPE_SCHEDULE, null);
			mLiveListView.setAdapter(mLiveAdapter);
		}else{
			mLiveAdapter.notifyListObjectChanged(objs, type);
		}
		// disable scrolling
        if(mLiveAdapter.getCount() >= mTotalFound || mLiveAdapter.getCount() >= 80 || objs.size() == 0){
        	mScrollable = false;
        	removeFooter();
        }
	}
	
	/**
	 * Type 0 means no network and type 1 means no data; any other value only makes the panel
	 * visible with its previous text and icon.
	 */
	private void showRetryControl(int type){
		if(this.mRetryLayout != null){
			this.mRetryLayout.setVisibility(View.VISIBLE);
			

			TextView msg = (TextView)this.mRetryLayout.findViewById(R.id.retry_message);
			ImageView icon = (ImageView)this.mRetryLayout.findViewById(R.id.retry_icon);
			
			if(type == 0){
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			}else if(type == 1){
				msg.setText(getString(R.string.no_data_msg_ex));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}
	private void hideRetryControl(){
		if(this.mRetryLayout != null){
			this.mRetryLayout.setVisibility(View.GONE);
		}
	}
	private void addFooterWhileLoadingMore(){
		// The loading footer is added at most once, and the same inflated view is reused across
		// add and remove.
		if(mLiveListView.getFooterViewsCount() == 0){
			if(this.footer == null){
				this.footer = inflater.inflate(R.layout.view_loading_first_time, null);
			}
			mLiveListView.addFooterView(footer);
		}
	}
	private void removeFooter(){
		if(mLiveListView.getFooterViewsCount() > 0){
			if(this.footer != null){
				mLiveListView.removeFooterView(footer);
			}
		}
	}

	private View footer;

	/**
	 * Sizes the frame's children: the menu is the frame width minus the menu button width, so a
	 * strip of content stays visible beside it. With w 480 and btnWidth 60 the menu is 420 wide;
	 * before onGlobalLayout runs, btnWidth is 0 and the menu takes the full width.
	 */
	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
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

	/**
	 * Toggles the menu by scrolling the frame. Scrolling to 0 reveals the menu and refreshes the
	 * account; scrolling to the menu width hides it. menuOut is flipped after each click.
	 */
	private class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;
		View menu;

		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			int menuWidth = menu.getMeasuredWidth();
			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);
			if (!menuOut) {
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
				updateAccountInfoBg();
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
			}
			menuOut = !menuOut;
		}
	}
					

    /**
     * Created on the UI thread with the activity, so handleMessage runs there, which allows the
     * worker thread in updateAccountInfoBg to post to it. Every message also hides the first-load
     * indicator.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // hide loading first time each item on list view.
            hideLoadingControl();
            
            switch (msg.what) {
            case UPDATE_ACCOUNT_SUCCESS: {
                updateAccountInfoView();
                break;
            }case UPDATE_ACCOUNT_FAIL: {
                updateAccountInfoView();
                break;
            }default: {
                break;
            }
            }
        }
    };

    View.OnClickListener onCalendarBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sibling screens are started inside the parent tab holder, keyed by class name.
            UpcomingTabHolder parent = (UpcomingTabHolder) mActivity.getParent();
            parent.startChildActivity(UpcomingActivity.class.getName(), new Intent(mActivity.getParent(), UpcomingActivity.class));

        }
    };
    View.OnClickListener onLeague_BtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	 UpcomingTabHolder parent = (UpcomingTabHolder) mActivity.getParent();
             parent.startChildActivity(LeagueActivity.class.getName(), new Intent(mActivity.getParent(), LeagueActivity.class));
        }
    };
    
    View.OnClickListener onRetryBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Retry reloads page 1 and turns paging back on, as the reload button below does.
        	mWannaReload = true;
        	mScrollable = true;
        	new LiveLoadTask().execute(0);
        }
    };

    View.OnClickListener onReloadBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	mWannaReload = true;
        	mScrollable = true;
        	// mWannaReload is already true, so onPreExecute shows the full loading view and the
        	// task fetches page 1.
        	new LiveLoadTask().execute(0);
        }
    };
    
	BroadcastReceiver receiverCloseMenu = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the menu by simulating a menu-button click, which keeps menuOut and the
			// scroll position in step.
			if (menuOut) {
				mMainMemu.performClick();
			}
		}

	};



    /*
     * AsyncTask load play matches from server
     * */
    class LiveLoadTask extends AsyncTask<Integer,Integer, List<Match>> {

        /**
         * The full loading view is shown only for the first load or a reload; appended pages show
         * the list footer instead.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(mLiveAdapter == null || mWannaReload){
                showLoadingControl();
            }
        }

        @Override
        protected List<Match> doInBackground(Integer... params) {
            List<Match> objs = new ArrayList<Match>();

            if(NetworkUtility.hasNetworkConnection()){
                try{
                    if(mLiveAdapter != null && !mWannaReload){
                        mCurrentPage = mDataStore.getCurrentPageEx(mLiveAdapter.getCount());
                        JsonMatch js = JsonMatch.loadPlayMatches(mCurrentPage + 1);
                        if(js.isSuccess()){
                            objs.addAll(js.matches);
                            mTotalFound = js.totalFound;
                        }
                    }else{
                        JsonMatch js = JsonMatch.loadPlayMatches(1);
                        if(js.isSuccess()){
                            objs.addAll(js.matches);
                            mTotalFound = js.totalFound;
                        }
                    }
                }catch(Exception e){
                }
            }
            return objs;
        }

        @Override
        protected void onPostExecute(List<Match> result) {
            super.onPostExecute(result);
            mLoadingMore = false;
            hideLoadingControl();

            // The footer is added whenever the total exceeds this batch, for example 50 against
            // 20. setAdapter may remove it right after if paging has stopped.
            if(mTotalFound > result.size()){
                addFooterWhileLoadingMore();
            }
            // This uses the same condition as doInBackground; mWannaReload is still set here
            // because setAdapter clears it afterwards.
            if(mLiveAdapter != null && !mWannaReload){
                setAdapter(result, TYPE_LIST_ADDED);
            }else{
                setAdapter(result, TYPE_LIST_REPLACED);
            }
        }
    }

    /**
     * Opens the detail screen for a tapped match, passing the Match through a Session
     * shared-object bundle.
     */
    AdapterView.OnItemClickListener onLiveListItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {

            Object obj = a.getItemAtPosition(position);
            if (obj instanceof Match) {
                Match match = (Match) obj;
                Bundle bundle = new Bundle();
                Session.putSharedObject(bundle, LiveActivity.this, match);

                mUpcomingTabHolder.startChildActivity(LiveDetailActivity.class.getName(), new Intent(LiveActivity.this.getParent(), LiveDetailActivity.class).putExtras(bundle));
            }
        }
    };

    AbsListView.OnScrollListener onLiveScrollListener = new AbsListView.OnScrollListener() {
        // Set by onScroll when the last row is visible, for example first 10 plus visible 8 equals
        // a total of 18.
        boolean endListReacher = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // A load starts only when scrolling stops at the end, paging is still enabled, and
                // no load is running.
                if(endListReacher && mScrollable && !mLoadingMore) {
                    if(mLiveAdapter.getCount() <= 80){
                        mWannaReload = false;
                        mLoadingMore = true;
                        new LiveLoadTask().execute(0);
                    }
                }
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(firstVisibleItem + visibleItemCount == totalItemCount){
                endListReacher = true;
            }else{
                endListReacher = false;
            }
        }
    };


	@Override
	public void onTestNotification(String text) {
	}
	
	@Override
	public void onShowNotification(String title, String message) {
	}



	/**
	 * Shows the pushed count even when it is 0, unlike the other badge paths, which hide the badge
	 * at 0.
	 */
	@Override
	public void onShowNotificationOnTitle(int total) {
        TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		if (txtNoti != null) {
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText("" + total);
		}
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
