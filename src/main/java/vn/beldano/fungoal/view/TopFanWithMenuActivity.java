/*
 * Shows a paged leaderboard of accounts, ranked by deposit or by level according to the
 * "TopFanMode" extra, inside a horizontal scroll container that slides a side menu over the list.
 * onCreate inflates the menu and main view, wires the buttons, registers listeners and starts a
 * TopFanLoadTask. The task fetches one page on a background thread and hands it to setAdapter,
 * which builds the adapter on the first result and later appends or replaces rows. Opening the
 * menu refreshes the account on a worker thread, which reports back through mHandler. The scroll
 * container, menu view and menuOut flag are static, so every instance of this class shares them.
 */
package vn.beldano.fungoal.view;

import android.annotation.SuppressLint;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.adapter.TopFanAdapter;
import vn.beldano.fungoal.view.gui.MainMenu;
import vn.beldano.fungoal.view.gui.MyHorizontalScrollView;
import vn.beldano.fungoal.view.gui.RoundedImageView;
import vn.beldano.fungoal.view.holder.TopTabHolder;

public class TopFanWithMenuActivity extends BaseActivity implements KilledErrorListener, NetworkStatusListener {
	private static final int LIKE_FAIL = 1;
    private static final int UNLIKE_FAIL = 2;

    /**
     * Mode values read from the "TopFanMode" extra. Any other value highlights the "others" button
     * and is tracked separately, but loading and the "me" row treat every non-richest mode like
     * the level list.
     */
    public static final int TYPE_TOP_LEVEL = 1;
    public static final int TYPE_TOP_RICHEST = 0;

    private static final int GET_DATA_FAIL = 3;

    /**
     * Update modes for setAdapter: REPLACED swaps the whole list, ADDED appends a further page to
     * it.
     */
    public static final int TYPE_LIST_REPLACED = 1;
    public static final int TYPE_LIST_ADDED = 0;
    /**
     * Message codes handled by mHandler; both account codes redraw the menu from stored data.
     */
    private static final int UPDATE_ACCOUNT_SUCCESS = 4;
    private static final int UPDATE_ACCOUNT_FAIL = 5;
    private static final int SUCCESS = 0;

    /**
     * Set by the refresh button. While true, TopFanLoadTask asks for page 1 and its result
     * replaces the list instead of being appended.
     */
    private Boolean mWannaReload = false;
	private int mType;
	Account mAccount;

    /**
     * Written on the background thread; the next request asks for this page plus one.
     */
    private int mCurrentPage = 1;
    private LinearLayout mRetryLayout;
    private LinearLayout mLoadingFirst;
    private TopFanAdapter mTopFanAdapter;
    private Context mContext;
    private DataStore mDataStore;
    private ListView mTopFanListView;
    private RoundedImageView avatar;
    private TopTabHolder mTopTabHolder;
    private RelativeLayout mMeLayout;


	private View app;

	public void onStop() {
		EasyTracker.getInstance().activityStop(this);
        super.onStop();
	}

	/**
	 * Static, so the scroll container, the menu and the menuOut flag below are shared by every
	 * instance; menuOut is toggled by ClickListenerForScrolling and read by receiverCloseMenu.
	 */
	private static MyHorizontalScrollView scrollView;

	private static View menu;
	/**
	 * True until the menu is first opened; that first open redraws the menu from stored data with
	 * no network call.
	 */
	private boolean menuShowFirstTime;
	static boolean menuOut = false;
	TextView name, number, points;
	ProgressBar spin;
	LayoutInflater inflater;
	Button mMainMemuBtn;

	/**
	 * Launches RegisterActivity; onKilledBySystem schedules it with an alarm before ending the
	 * process.
	 */
	private PendingIntent pendingIntent;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        // Registered under the class name; onDestroy removes the same key.
        DataStore.addKilledErrorListener(TopFanWithMenuActivity.class.getName(), this);
        pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)), PendingIntent.FLAG_IMMUTABLE );
        mContext = this;
        mDataStore = DataStore.getInstanceEx(mContext);
        // The activity must be hosted as a child of a TopTabHolder, which the tab buttons use to
        // swap child activities.
        mTopTabHolder = (TopTabHolder) getParent();
		Bundle b = getIntent().getExtras();
        if (b != null) {
            // With no extras mType keeps its default 0, which is TYPE_TOP_RICHEST.
            mType = b.getInt("TopFanMode");
        }
		inflater = LayoutInflater.from(this);
		menuShowFirstTime = true;

		// init scroll container
		scrollView = (MyHorizontalScrollView) inflater.inflate(
				R.layout.frame_layout_game, null);
		setContentView(scrollView);

		// init left menu
		menu = inflater.inflate(R.layout.view_main_menu, null);

		// init main view
		app = inflater.inflate(R.layout.layout_activity_topfan_with_menu, null);
		mMainMemuBtn = (Button)app
				.findViewById(R.id.btn_topbar_menu);
		mMainMemuBtn.setOnClickListener(new ClickListenerForScrolling(
				scrollView, menu));
		// Children are ordered menu then main view; index 1 makes the main view visible first, so
		// the menu starts hidden, matching menuOut being false.
		final View[] children = new View[] { menu, app };
        int scrollToViewIdx = 1;
        scrollView.initViews(children, scrollToViewIdx, new TipsActivity.SizeCallbackForMenu(mMainMemuBtn));

        NetworkUtility.registerNetworkNotification(this);
        NetworkUtility.addNetworkStatusListener(TopFanWithMenuActivity.class.getName(), this);

        // A local "EVENT_CLOSE_MENU" broadcast closes the menu by simulating a click on the menu
        // button, which also flips menuOut back.
        LocalBroadcastManager.getInstance(this).registerReceiver((receiverCloseMenu),
                new IntentFilter("EVENT_CLOSE_MENU")
        );
        // initComponentView must run before updateMeLayout, since that method writes into the
        // views it looks up; mAccount starts as the stored account so the "me" row shows before
        // any network result.
        initComponentView();


        mAccount = mDataStore.getAccount();
        updateMeLayout();

        new TopFanLoadTask().execute(SUCCESS);
    }

	BroadcastReceiver receiverCloseMenu = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (menuOut) {
                mMainMemuBtn.performClick();
            }
        }
    };
    /**
     * The first menu open posts success straight away. Later opens load account info on a worker
     * thread, store the first returned account and post success, or post failure on an error or
     * empty list. Both codes redraw the menu, so a failure still shows the stored account.
     */
    private void updateAccountInfoBg() {
    	if (menuShowFirstTime) {
    		menuShowFirstTime = false;
    		mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
    	} else {
    		Thread dataInitializationThread = new Thread() {
        		public void run() {
        					
        					JsonAccount js = JsonAccount.loadInfo();
        					if(js.isSuccess() && js.accounts.size()>0){
        						mDataStore.updateAccount(js.accounts.get(0));
        						mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
        					}else{
        						mHandler.sendEmptyMessage(UPDATE_ACCOUNT_FAIL);
        					}
        					
        			}
        		};
        	dataInitializationThread.start();
    	}
        
	}

    @Override
    public void onResume() {
        super.onResume();
        showHideNotificationOnTitleBar();
    }
    /**
     * Updates the waiting-bet badge: hidden when the total is 0, otherwise shown with the number,
     * e.g. 3 waiting bets shows "3".
     */
    private void showHideNotificationOnTitleBar() {
        Account account = mDataStore.getAccount();
        TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
        int total = account.getBet_waiting();
        if (total == 0 && txtNoti != null) {
            txtNoti.setVisibility(View.GONE);
        } else {
            txtNoti.setVisibility(View.VISIBLE);
            txtNoti.setText("" + total);
        }
    }
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverCloseMenu);
    	DataStore.removeKilledErrorListener(TopFanWithMenuActivity.class.getName());
    	NetworkUtility.removeNetworkStatusListener(TopFanWithMenuActivity.class.getName());
    	NetworkUtility.unregisterNetworkNotification(this);
    }

	/**
	 * Hides the soft keyboard for the search field's window, then gives that field focus.
	 */
	private void hideSoftKeyboard() {
        final EditText searchEdt = (EditText) findViewById(R.id.search_edt);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
        searchEdt.requestFocus();
        return;
    }
	private class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;
		View menu;

		/**
		 * Menu must NOT be out/shown to start with.
		 */

		public ClickListenerForScrolling(HorizontalScrollView scrollView,
											View menu) {
			this.scrollView = scrollView;
			this.menu = menu;
		}

		public void onClick(View v) {
			// Width is read at click time, after layout, so the closing scroll lands exactly past
			// the menu.
			int menuWidth = menu.getMeasuredWidth();

			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);

			if (!menuOut) {
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
				// Each time the menu opens, the account info is refreshed before being drawn into
				// it.
				updateAccountInfoBg();
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
			}
			// The flag flips as soon as the scroll starts, not when the animation ends.
			menuOut = !menuOut;
		}
	}

	/**
	 * Looks views up in the inflated main view, sets tab highlights and analytics for the current
	 * mode, and wires the tab and refresh buttons.
	 */
	private void initComponentView() {
		avatar = (RoundedImageView) app.findViewById(R.id.topfan_user_avatar);
		name = (TextView) app.findViewById(R.id.topfan_user_name);
		name.setSelected(true);
		points = (TextView) app.findViewById(R.id.txt_sub);
		number = (TextView) app.findViewById(R.id.txt_number);
		number.setSelected(true);
		app.findViewById(R.id.img_topbar_schedule_logo).setVisibility(View.VISIBLE);

		final Button masterBtn = (Button) app.findViewById(R.id.btn_topbar_highscore_level);
		final Button bossBtn = (Button) app.findViewById(R.id.btn_topbar_highscore_richest);
		final Button othersBtn = (Button) app.findViewById(R.id.btn_topbar_highscore_others);

		// Exactly one of the three buttons is selected; "others" is selected for any mType other
		// than 0 or 1.
		bossBtn.setSelected(mType == TYPE_TOP_RICHEST);
		masterBtn.setSelected(mType == TYPE_TOP_LEVEL);
		othersBtn.setSelected(!(mType == TYPE_TOP_RICHEST || mType == TYPE_TOP_LEVEL));

		EasyTracker.getInstance().setContext(TopFanWithMenuActivity.this);
		if (mType == TYPE_TOP_LEVEL) {
			EasyTracker.getTracker().trackView("TabTop.TopPlayer");
		} else if (mType == TYPE_TOP_RICHEST) {
			EasyTracker.getTracker().trackView("TabTop.TopPlayerByMoney");
		} else {
			EasyTracker.getTracker().trackView("TabTop.TopPlayerOthers");
		}

		EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);

		bossBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // A click on the already selected tab does nothing, so the current mode is not
                // restarted.
                if (!bossBtn.isSelected()) {
                    Bundle b = new Bundle();
                    b.putInt("TopFanMode", TYPE_TOP_RICHEST);
                    // Starts a new instance of this activity in the tab host with the chosen mode,
                    // keyed by this class name.
                    mTopTabHolder.startChildActivity(TopFanWithMenuActivity.class.getName(),
							new Intent(getParent(), TopFanWithMenuActivity.class).putExtras(b));
                }
			}
		});

		masterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (!masterBtn.isSelected()) {
                    Bundle b = new Bundle();
                    b.putInt("TopFanMode", TYPE_TOP_LEVEL);
                    mTopTabHolder.startChildActivity(TopFanWithMenuActivity.class.getName(),
							new Intent(getParent(), TopFanWithMenuActivity.class).putExtras(b));
                }
			}
		});

		othersBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (!othersBtn.isSelected()) {
                    // The "others" tab opens a different activity and passes no mode extra.
                    mTopTabHolder.startChildActivity(TopWithMenuActivity.class.getName(),
                            new Intent(getParent(), TopWithMenuActivity.class));
                }
			}
		});

        Button btnReload = (Button) app.findViewById(R.id.btn_topbar_refresh);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Forces the next load to start from page 1 and replace the list, with the loading
            	// view shown.
            	mWannaReload = true;
                hideRetryControl();
                new TopFanLoadTask().execute();
            }
        });

        mLoadingFirst = (LinearLayout) app.findViewById(R.id.loading_first_time);
        mTopFanListView = (ListView) app.findViewById(R.id.listview_topfan);
        mRetryLayout = (LinearLayout) app.findViewById(R.id.loading_retry);
        mMeLayout = (RelativeLayout) app.findViewById(R.id.layout_you);
        hideRetryControl();
	}
	private void showLoadingControl() {
        mLoadingFirst.setVisibility(View.VISIBLE);
        if (mTopFanListView != null) {
            mTopFanListView.setVisibility(View.GONE);
        }
    }
    private void hideLoadingControl() {
        mLoadingFirst.setVisibility(View.GONE);
        if (mTopFanListView != null) {
            mTopFanListView.setVisibility(View.VISIBLE);
        }
    }
    // type 0: no network, type 1: no result
    private void showRetryControl(int type) {
        if (mRetryLayout != null) {
            mRetryLayout.setVisibility(View.VISIBLE);
            TextView msg = (TextView) mRetryLayout.findViewById(R.id.retry_message);
            ImageView icon = (ImageView) mRetryLayout.findViewById(R.id.retry_icon);
            if (type == 0) {
                msg.setText(getString(R.string.no_network_message));
                icon.setBackgroundResource(R.drawable.ic_no_network);
            } else if (type == 1) {
            	if(mType==TopFanWithMenuActivity.TYPE_TOP_RICHEST){
            		msg.setText(this.getString(R.string.boss_empty));
            	}
            	else{
            		msg.setText(this.getString(R.string.master_empty));
            	}
                
                icon.setBackgroundResource(R.drawable.ic_no_data);
            }
        }
        if (mMeLayout != null) {
            mMeLayout.setVisibility(View.GONE);
        }

    }
    private void hideRetryControl() {
        if (mRetryLayout != null) {
            mRetryLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            hideLoadingControl();
            switch (msg.what) {
                case UPDATE_ACCOUNT_FAIL:
                	updateAccountInfoView();
                    break;
                case UPDATE_ACCOUNT_SUCCESS:
                    updateAccountInfoView();
                    break;
                case GET_DATA_FAIL:
                    Toast.makeText(mContext, getString(R.string.cannot_get_data), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    class TopFanLoadTask extends AsyncTask<Integer, Integer, List<Account>> {
        private static final int TYPE_TOPFAN = 0;
        private static final int TYPE_FRIEND = 1;
        private static final int TYPE_SUGGESTED = 3;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The full-screen loading view appears only on the first load or on a reload;
            // appending a further page keeps the list visible.
            if (mTopFanAdapter == null || mWannaReload) {
                showLoadingControl();
            }
        }

        @Override
        protected List<Account> doInBackground(Integer... params) {
            List<Account> objs = new ArrayList<Account>();
            // Without a connection the task returns an empty list, so setAdapter shows the
            // no-network retry view.
            if (NetworkUtility.hasNetworkConnection()){
                try {
                    JsonAccount js;
                    	// Appending: the page number comes from DataStore, based on the current
                    	// row count, and the request asks for the page after it. Otherwise page 1
                    	// is loaded.
                    	if (mTopFanAdapter != null && !mWannaReload) {
                            mCurrentPage = mDataStore.getCurrentPage(mTopFanAdapter.getCount());
                            if(mType==TopFanWithMenuActivity.TYPE_TOP_RICHEST){
                            	js = JsonAccount.loadListBoss(mCurrentPage + 1);
                            }
                            else{
                            	js = JsonAccount.loadListMaster(mCurrentPage + 1);
                            }
                            
                        } else {
                        	if(mType==TopFanWithMenuActivity.TYPE_TOP_RICHEST){
                        		js = JsonAccount.loadListBoss(1);
                        	}else{
                        		js = JsonAccount.loadListMaster(1);
                        	}
                        	
                        	
                        }
                    // A failed response or any exception leaves the list empty; the exception is
                    // swallowed here.
                    if(js.isSuccess()){
                    	objs.addAll(js.accounts);
                    	// The caller's own account from the response replaces mAccount; the "me"
                    	// row is redrawn from it only when setAdapter first creates the adapter.
                    	mAccount = js.mAccount;
                    }                        
                } catch (Exception ignored) {
                }
            }
            return objs;
        }

        @Override
        protected void onPostExecute(List<Account> result) {
            super.onPostExecute(result);
            hideLoadingControl();
            // Uses the same test as doInBackground, so a page fetched for appending is appended
            // and a first load or reload replaces the list.
            if (mTopFanAdapter != null && !mWannaReload) {
                TopFanWithMenuActivity.this.setAdapter(result, TYPE_LIST_ADDED);
            } else {
                TopFanWithMenuActivity.this.setAdapter(result, TYPE_LIST_REPLACED);
            }
        }
    }
    /**
     * The retry view shows only when the result is empty and there is nothing to keep: no adapter,
     * an empty adapter, or a replace. For example, appending an empty page under 20 existing rows
     * keeps the retry view hidden.
     */
    protected void setAdapter(List<Account> objs, int type) {
        if (objs.size() == 0 && (mTopFanAdapter == null || mTopFanAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)) {
            if (NetworkUtility.hasNetworkConnection()) {
                showRetryControl(1);
            } else {
                showRetryControl(0);
            }
        } else {
            hideRetryControl();
        }
        // The first result creates the adapter and redraws the "me" row from the account the
        // response returned; later results are passed to the adapter with the update mode.
        if (mTopFanAdapter == null) {
            mTopFanAdapter = new TopFanAdapter(this, objs, mType);
            mTopFanListView.setAdapter(mTopFanAdapter);
            updateMeLayout();
        } else {
        	mTopFanAdapter.notifyListObjectChanged(objs, type);
        }
    }
    /**
     * For the richest mode the row shows the deposit label, the deposit and " xu", plus the rank.
     * Other modes show "Level N" and the level rank. A null mAccount leaves the row unchanged.
     */
    protected void updateMeLayout() {
        if (mAccount != null) {
            number.setText("");
            mMeLayout.setVisibility(View.VISIBLE);
        	if(mType==TopFanWithMenuActivity.TYPE_TOP_RICHEST){
        		points.setText((new StringBuilder(String.valueOf(mContext.getString(R.string.btn_deposit_txt))).append(" ")).append(mAccount.getDeposit()).append(" xu").toString());
        		number.setText((new StringBuilder(String.valueOf(mAccount.getRank()))).toString());
        	}
        	else{
        		points.setText("Level "+mAccount.level);
        		number.setText((new StringBuilder(String.valueOf(mAccount.level_rank))).toString());
        	}

        	name.setText(mAccount.getName());
            ImageLoader mImageLoader = ImageLoader.getInstance(this);
            mImageLoader.DisplayImage(mAccount.getAvatar(), this, avatar, R.drawable.default_avatar);
        }
    }

    /**
     * Goes back with a slide-right transition.
     */
    View.OnClickListener onBackBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    };
    /**
     * Opens the invite screen with a slide-left transition.
     */
    View.OnClickListener onRightBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, InviteFriendActivity.class);
            mContext.startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };
    /**
     * Passes the tapped Account to the detail screen through a Session shared object in the
     * extras; items that are not Account are ignored.
     */
    AdapterView.OnItemClickListener onTopFanListViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = parent.getItemAtPosition(position);
    		if (obj instanceof Account) {
                Account account = (Account) obj;
                Bundle bundle = new Bundle();
                Session.putSharedObject(bundle, TopFanWithMenuActivity.this, account);
                mContext.startActivity(new Intent(mContext, UserDetailActivity.class).putExtras(bundle));
            }

        }
    };
    
    /**
     * Rebuilds the side menu from the stored account and applies the same waiting-bet badge rule
     * as showHideNotificationOnTitleBar.
     */
    private void updateAccountInfoView() {
		Account account = mDataStore.getAccount();
		MainMenu.init(this, menu, account);
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
        int total = account.getBet_waiting();
        if (total == 0 && txtNoti != null) {
            txtNoti.setVisibility(View.GONE);
        } else {
            txtNoti.setVisibility(View.VISIBLE);
            txtNoti.setText("" + total);
        }
	}
    private void showToast(String msg){
    	Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onKilledBySystem() {
        NetworkUtility.removeAllNetworkStatusListener();
        NetworkUtility.unregisterNetworkNotification(this);
        DataStore.removeAllKilledErrorListener();

        AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, this.pendingIntent);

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
