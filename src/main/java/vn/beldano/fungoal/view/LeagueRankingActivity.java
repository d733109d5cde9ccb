/*
 * Shows the football league list inside a tab host, next to a slide-out main menu held in one
 * horizontal scroll container. onCreate builds both views, registers this activity with several
 * listener registries and starts a LeagueLoadTask; the task's onPostExecute passes the leagues to
 * setAdapter, which either fills the list or shows the retry panel. The menu button slides the
 * container, and opening the menu refreshes account details through mHandler. The static menu,
 * scrollView and menuOut fields let setSelectingOnTab close the menu without an instance.
 * onKilledBySystem schedules RegisterActivity one second ahead and then ends the process.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.c2dm.C2DMReceiver;
import vn.beldano.fungoal.c2dm.NotificationListener;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonLeague;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.League;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.view.adapter.LeagueAdapter;
import vn.beldano.fungoal.view.gui.MainMenu;
import vn.beldano.fungoal.view.gui.MyHorizontalScrollView;
import vn.beldano.fungoal.view.holder.NewsTabHolder;

/**
 * The three interfaces let the registries called in onCreate reach this activity, each keyed by
 * this class's name.
 */
public class LeagueRankingActivity extends BaseActivity implements NetworkStatusListener, NotificationListener, KilledErrorListener {
	/**
	 * Message codes for mHandler; both lead to the same view refresh, so a failed fetch still
	 * redraws from the cached account.
	 */
	private static final int UPDATE_ACCOUNT_SUCCESS = 0;
	private static final int UPDATE_ACCOUNT_FAIL = 1;
    /**
     * Passed to setAdapter: ADDED when a list is already shown and no reload was asked for,
     * REPLACED on the first load or after a retry or refresh click.
     */
    public static final int TYPE_LIST_ADDED = 0;
    public static final int TYPE_LIST_REPLACED = 1;
    /**
     * Once a retry or refresh click sets this, every later load shows the loading panel even when
     * an adapter already exists.
     */
    private boolean mForceLoading = false;
    /**
     * Makes onPostExecute pass TYPE_LIST_REPLACED, so the result replaces the list instead of
     * being added to it.
     */
    private boolean mWannaReload = false;
    private Activity mActivity;
    private Context mContext;
	private DataStore mDataStore;
    private ListView mLeagueListView;
    private LeagueAdapter mLeagueAdapter;
    private Button mPreRightBtn;
    private ProgressBar spin;
    private LinearLayout mLoadingFirst;
    private LinearLayout mRetryLayout;
    private Button mRetryBtn;
    private Button mNewsBtn;
    private Button mTipBtn;
    private Button mCategorieBtn;
    private NewsTabHolder mNewsTabHolder;
    private League mLeague;
    private LayoutInflater inflater;
    /**
     * Static so setSelectingOnTab can reach the views; each onCreate overwrites these with the
     * newest instance's views.
     */
    private static View app;
    private Button mMainMemu;
    private static View menu;
    private static boolean menuOut = false;
    private static MyHorizontalScrollView scrollView;
	/**
	 * True until the menu is first opened, so that first opening uses the cached account without a
	 * network call.
	 */
	private boolean menuShowFirstTime;
	/**
	 * Built in onCreate and used only by onKilledBySystem to relaunch RegisterActivity.
	 */
	private PendingIntent pendingIntent;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("TabInfo.Ranking");
		EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
	}

	@Override
	public void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        inflater = LayoutInflater.from(this);
        // The scroll container is the content root; initViews later fills it with the menu and
        // list views.
        scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.frame_layout_news_categorie, null);        
        setContentView(scrollView);
        mContext = this;
        mActivity = this;
        DataStore.addKilledErrorListener(LeagueRankingActivity.class.getName(),this);
        pendingIntent = PendingIntent.getActivity( this.getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)),Intent.FLAG_ACTIVITY_CLEAR_TOP);
        menuShowFirstTime = true;
        mDataStore = DataStore.getInstanceEx(mContext);
        // The activity must run as a child of a NewsTabHolder, or this cast throws
        // ClassCastException; the holder is used to switch to the news and tips screens.
        mNewsTabHolder = (NewsTabHolder) getParent();        
        C2DMReceiver.addNotificationListener(LeagueRankingActivity.class.getName(),this);
        NetworkUtility.registerNetworkNotification(this);
        NetworkUtility.addNetworkStatusListener(LeagueRankingActivity.class.getName(), this);   
        // Lets other screens close this menu by broadcasting EVENT_CLOSE_MENU; the receiver is
        // removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverCloseMenu, new IntentFilter("EVENT_CLOSE_MENU"));
        initComponentView();            
        // The argument is not read by doInBackground.
        new LeagueLoadTask().execute(0);
    }
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverCloseMenu);
		super.onDestroy();
	}
	/**
	 * performClick goes through ClickListenerForScrolling, which toggles, so clicking only while
	 * the menu is out always closes it.
	 */
	BroadcastReceiver receiverCloseMenu = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {    
	        if(menuOut){
	        	mMainMemu.performClick();
	        }
	    }
	};
	/**
	 * Badge count of waiting bets from the cached account: hidden at 0, shown as the number
	 * otherwise.
	 */
	private void showHideNotificationOnTitleBar() {
		Account account = mDataStore.getAccount();
		
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		int total = account.getBet_waiting();
		if(txtNoti==null){
			return;
		}
		if(total==0){
			txtNoti.setVisibility(View.GONE);
		}
		else{
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText(total+"");
		}
	}
	/**
	 * Inflates the menu and list views, wires the buttons, and hands both views to scrollView so
	 * it can lay them side by side.
	 */
	private void initComponentView() {
		menu = inflater.inflate(R.layout.view_main_menu, null);
		app = inflater.inflate(R.layout.layout_activity_news_categorie, null);        
        mLoadingFirst = (LinearLayout) app.findViewById(R.id.loading_first_time);
        mRetryLayout = (LinearLayout) app.findViewById(R.id.loading_retry);
        mRetryBtn = (Button) app.findViewById(R.id.loading_retry_btn);
        mRetryBtn.setOnClickListener(onRetryBtnClickListener);
        mLeagueListView = (ListView) app.findViewById(R.id.listview_categorie);        
        mLeagueListView.setOnItemClickListener(onItemClickListener);
        mNewsBtn = (Button) app.findViewById(R.id.btn_topbar_news_news);
        mNewsBtn.setOnClickListener(onNewsBtnListener);
        mCategorieBtn = (Button) app.findViewById(R.id.btn_topbar_news_ranking);
        // The ranking tab is marked selected because this screen is the ranking tab.
        mCategorieBtn.setSelected(true);
        mTipBtn = (Button) app.findViewById(R.id.btn_topbar_news_tip);
        mTipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNewsTabHolder.startChildActivity(TipsActivity.class.getName(), new Intent(mActivity.getParent(),TipsActivity.class));
			}
		});
        mPreRightBtn = (Button)app.findViewById(R.id.btn_topbar_refresh);
        // The refresh button forces a full reload, the same as the retry button.
        mPreRightBtn.setOnClickListener(onRetryBtnClickListener);
		app.findViewById(R.id.btn_topbar_share).setVisibility(View.GONE);
		app.findViewById(R.id.img_topbar_schedule_logo).setVisibility(View.VISIBLE);
		
		// Set menu main      
   		mMainMemu = (Button) app.findViewById(R.id.btn_topbar_menu);
   		mMainMemu.setOnClickListener(new ClickListenerForScrolling(scrollView,menu));
   		final View[] children = new View[] { menu,app};
        // Scroll to app (view[1]) when layout finished.
        int scrollToViewIdx = 1;
        // Children order matters: index 0 is the menu, index 1 the list, and the container starts
        // scrolled to index 1 so the menu is hidden.
        scrollView.initViews(children, scrollToViewIdx, new LiveActivity.SizeCallbackForMenu(mMainMemu));
		hideRetryControl();
	}
    /**
     * The argument is ignored; it scrolls by the menu's measured width, which hides the menu, and
     * records it as closed.
     */
    public static void setSelectingOnTab(boolean value){
		if(menu!=null && scrollView!=null){
			int menuWidth = menu.getMeasuredWidth();
			scrollView.smoothScrollTo(menuWidth, 0);
			menuOut = false;
		}
	}

    @Override
	public void onResume() {
		super.onResume();		
		showHideNotificationOnTitleBar();
	}
	private void showLoadingControl() {
    	mLoadingFirst.setVisibility(View.VISIBLE);
	}
    private void hideLoadingControl() {
    	mLoadingFirst.setVisibility(View.GONE);
	}
    /**
     * Retry appears only for an empty result when there is nothing to keep; for example, an empty
     * ADDED result while the adapter holds 5 leagues hides retry and keeps the list, while an
     * empty REPLACED result shows retry. Type 1 means online but no data, type 0 means no network.
     */
    private void setAdapter(List<League> objs, int type) {
    	if(objs.size() == 0 && (mLeagueAdapter==null || mLeagueAdapter.getCount()==0 || type==TYPE_LIST_REPLACED)){
    		if(NetworkUtility.hasNetworkConnection()){
    			showRetryControl(1);
    		}
    		else{
    			showRetryControl(0);
    		}
    	}	    	
    	else{
    		hideRetryControl();
    	}		
		// The first result creates the adapter; every later result goes through
		// notifyListObjectChanged with the chosen type.
		if(mLeagueAdapter == null){
       		mLeagueAdapter = new LeagueAdapter(mActivity, objs, false);
       		mLeagueListView.setAdapter(mLeagueAdapter);       		
		}
		else{
			mLeagueAdapter.notifyListObjectChanged(objs, type);
		}		
	}
    /**
     * Type 0 shows the no-network text and icon; type 1 shows the empty-data icon, with the text
     * chosen by whether mLeague is set.
     */
    private void showRetryControl(int type) {    	
    	if(mRetryLayout!=null){
    		mRetryLayout.setVisibility(View.VISIBLE);
    		TextView msg = (TextView) mRetryLayout.findViewById(R.id.retry_message);
    		ImageView icon = (ImageView) mRetryLayout.findViewById(R.id.retry_icon);
    		if(type==0){
    			msg.setText(getString(R.string.no_network_message));
    			icon.setBackgroundResource(R.drawable.ic_no_network);
    		}
    		else if(type==1){
    			if(mLeague!=null){
    				msg.setText(getString(R.string.league_empty_hihi_ex));
    			}
    			else{
    				msg.setText(getString(R.string.league_empty_hihi));
    			}    			
    			icon.setBackgroundResource(R.drawable.ic_no_data);	    			
    		}
    	}
	}
    private void hideRetryControl() {    	
    	if(mRetryLayout!=null){
    		mRetryLayout.setVisibility(View.GONE);
    	}    	
	}
    
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			League league = (League) parent.getItemAtPosition(position);
            // The intent is built with the parent activity's context, and the league id and name
            // are passed as extras for RankingActivity.
            startActivity(new Intent(mActivity.getParent(),RankingActivity.class)
            				.putExtra("leagueID", league.getId())
            				.putExtra("leagueName", league.getName()));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	View.OnClickListener onRetryBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Both flags are set before the task so onPreExecute shows loading and onPostExecute
        	// replaces the list.
        	mForceLoading = true;
        	mWannaReload = true;
        	new LeagueLoadTask().execute(0);
        }
    };
	View.OnClickListener onNewsBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	mNewsTabHolder.startChildActivity(NewsActivity.class.getName(),new Intent(mActivity.getParent(),NewsActivity.class));
        }
    };    
    
    /**
     * Also rebuilds the menu contents through MainMenu.init before updating the same badge that
     * showHideNotificationOnTitleBar updates.
     */
    private void updateAccountInfoView(){
		Account account = mDataStore.getAccount();		
		MainMenu.init(this,menu, account);
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		int total = account.getBet_waiting();
		if(txtNoti==null){
			return;
		}
		if(total==0){
			txtNoti.setVisibility(View.GONE);
		}
		else{
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText(total+"");
		}
	}
	 /**
	  * Called on each menu opening. The first opening posts success at once from the cached
	  * account; later openings fetch on a new thread, store the first returned account, and post
	  * success, or post failure when the call fails or returns none.
	  */
	 private void updateAccountInfoBg() {	    		    		
	    	if(menuShowFirstTime){
	    		menuShowFirstTime = false;
	    		mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
	    	}
	    	else{
		    	final Thread dataInitializationThread = new Thread() {
					@Override
					public void run() {
						JsonAccount js = JsonAccount.loadInfo();
						if(js.isSuccess() && js.accounts.size()>0){
							mDataStore.updateAccount(js.accounts.get(0));
							mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
						}
						else{
							mHandler.sendEmptyMessage(UPDATE_ACCOUNT_FAIL);	
						}
					}
				};
			
				dataInitializationThread.start();
	    	}
	    }
	 /**
	  * Created while the activity is built on the main thread, so messages from the fetch thread
	  * are handled there and may touch views.
	  */
	 Handler mHandler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// Hidden for every message before the account views are refreshed.
	    		hideLoadingControl();
	    		switch (msg.what) {
	    		case UPDATE_ACCOUNT_SUCCESS:
	    			updateAccountInfoView();
	    			break;
	    		case UPDATE_ACCOUNT_FAIL:
	    			updateAccountInfoView();
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	   };
    /**
     * Slides the main menu in or out when the menu button is clicked.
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
    		// The width is read before the toggle because closing scrolls to exactly this offset.
    		int menuWidth = menu.getMeasuredWidth();
    		// Ensure menu is visible 
    		menu.setVisibility(View.VISIBLE);
    		if (!menuOut) {
    			// Scroll to 0 to reveal menu  
    			int left = 0;
    			scrollView.smoothScrollTo(left, 0);
    			// Account info is refreshed only when opening, not when closing.
    			updateAccountInfoBg();
    		} else {
    			// Scroll to menuWidth so menu isn't on screen.
    			int left = menuWidth;
    			scrollView.smoothScrollTo(left, 0);
    		}
    		// The shared flag flips after every click, so clicks alternate between opening and
    		// closing.
    		menuOut = !menuOut;
    	}
    }
    class LeagueLoadTask extends AsyncTask<Integer, Integer, List<League>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The full loading panel appears only on the first load or after a forced reload;
            // retry is always hidden while loading.
            if (mLeagueAdapter == null || mForceLoading){
                showLoadingControl();
            }
            hideRetryControl();
        }
        
        @Override
        protected List<League> doInBackground(Integer... params) {
            // With no network, an unsuccessful reply, or any exception, the empty list is
            // returned, and setAdapter then decides whether to show retry.
            List<League> objs = new ArrayList<League>();
            if(NetworkUtility.hasNetworkConnection()){
                try{
                	JsonLeague js = JsonLeague.loadListOfLeague(1,1);
                	if(js.isSuccess()){
                		objs.addAll(js.leagues);
                	}
                } 
                catch (Exception e){
                }
            }
            return objs;
        }
        
        @Override
        protected void onPostExecute(List<League> result) {
            super.onPostExecute(result);
            hideLoadingControl();
            // Adds to an existing list unless a reload was requested; with no adapter yet, the
            // result is always a replacement.
            if(mLeagueAdapter!=null && !mWannaReload){
                setAdapter(result, TYPE_LIST_ADDED);
            }
            else{
                setAdapter(result, TYPE_LIST_REPLACED);
            }
        }
    }
	/**
	 * These notification and network callbacks are required by the interfaces and do nothing here.
	 */
	@Override
	public void onTestNotification(String message) {
		
	}
	@Override
	public void onShowNotification(String title, String message) {		
		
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
	@Override
	public void onShowNotificationOnTitle(int total) {
			// Unlike showHideNotificationOnTitleBar, this shows the badge even when total is 0.
			TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
			if(txtNoti != null){
				txtNoti.setVisibility(View.VISIBLE);
				txtNoti.setText(total+"");
			}				
	}
	@Override
	public void onKilledBySystem() {		
		// Clears every killed-error listener, schedules the pending RegisterActivity launch for
		// 1000 ms from now on the wall clock, and then ends the process with status 0.
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
}
