/*
 * Runs the signed-in user's personal screen: a slide-out side menu plus three tabs (a wall of
 * comments with a profile header, a private-message inbox, and a friend list) that share one top
 * bar. Tab buttons set mMode and call updateTabButtons, which swaps the visible list, rebinds the
 * right-hand top-bar button and starts the matching AsyncTask. Each task fetches a page on a
 * background thread and hands it to setAdapter, which creates or extends the adapter for the
 * current mode and decides when paging stops. Shared flags (mWannaReload, mLoadingMore and the
 * per-list scrollable flags) carry the choice between "replace with page 1" and "append next page"
 * from the scroll listeners to the tasks. Plain worker threads report account, delete and
 * add-friend results back to the UI thread through mHandler.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import vn.beldano.fungoal.clientserver.JsonMessage;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.MatchComment;
import vn.beldano.fungoal.object.MessageThread;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.view.adapter.PMBoxAdapter;
import vn.beldano.fungoal.view.adapter.TopFanAdapter;
import vn.beldano.fungoal.view.adapter.WallAdapter;
import vn.beldano.fungoal.view.gui.EndlessListView;
import vn.beldano.fungoal.view.gui.EndlessSwipeListView;
import vn.beldano.fungoal.view.gui.MainMenu;
import vn.beldano.fungoal.view.gui.MyHorizontalScrollView;
import vn.beldano.fungoal.view.gui.RoundedImageView;

/**
 * manage friend, profile, mail box, invite friend
 */
public class PersonalActivity extends BaseActivity implements KilledErrorListener, EndlessListView.OnLoadMoreListener {
    /**
     * Tab identifiers stored in mMode; each load task drops its result in onPostExecute when mMode
     * no longer matches its tab, so a late reply never fills a hidden list.
     */
    private static final int MODE_PROFILE = 0;
    private static final int MODE_PM = 1;
    private static final int MODE_FRIEND = 2;

    /**
     * Codes that worker threads post to mHandler; none of them may be 0, because the handler
     * treats a literal 0 as add-friend success.
     */
    private static final int GET_DATA_FAIL = 1;
    private static final int UPDATE_ACCOUNT_SUCCESS = 2;
    private static final int UPDATE_ACCOUNT_FAIL = 3;
    private static final int DELETE_SUCCESS = 4;
    private static final int DELETE_FAIL = 5;
    private static final int UPGRADE_SUCCESS = 6;
    private static final int UPGRADE_FAIL = 7;

    /**
     * Totals reported by the server with the most recent page of each list; setAdapter compares
     * the adapter counts against them to decide when to stop paging.
     */
    private int mPmTotalFound = 0;
    private int mFriendTotalFound = 0;
    private int mWallTotalFound = 0;

    /**
     * True means the next load task fetches page 1 and replaces its list; the paging paths set it
     * false first so the task appends the next page instead. All three load tasks read it from
     * their background threads.
     */
    private boolean mWannaReload = true;
    /**
     * Cleared by setAdapter once a list has reached its total, hit the 80-item cap or received an
     * empty page; while false, the matching scroll listener starts no more loads.
     */
    private boolean mPmScrollable = true;
    private boolean mWallScrollable = true;
    private boolean mFriendScrollable = true;
    /**
     * Set by the PM and friend scroll listeners before they start an append and cleared in those
     * tasks' onPostExecute, so a second bottom-of-list event cannot start an overlapping request.
     */
    private boolean mLoadingMore = false;

    private Context mContext;
    private DataStore mDataStore;
    private ListView mPmListView;
    private ListView mFriendListView;
    private EndlessSwipeListView mProfileListView;

    private PMBoxAdapter mPMBoxAdapter;
    private WallAdapter mWallAdapter;
    private TopFanAdapter mTopFanAdapter;
    private Button mProfileBtn;
    private Button mPmBtn;
    private Button mFriendBtn;
    private Button mMainMemuBtn;

    /**
     * Side-menu view, static so the scrolling click listener and MainMenu.init in
     * updateAccountInfoView both act on the same inflated menu.
     */
    private static View menu;
    private View app;
    private Account mAccount;
    private Activity mActivity;
    private View footer;
    private Button mRightBtn;
    private LinearLayout mLoadingFirst;
    private LinearLayout mRetryLayout;
    private LayoutInflater inflater;
    private PendingIntent pendingIntent;
    /**
     * Lets the first menu opening reuse the stored account instead of calling the server; every
     * later opening fetches fresh account data.
     */
    private boolean menuShowFirstTime;

    private boolean mIsEditing = false;
    private int mMode = MODE_PROFILE;
    /**
     * menuOut records whether the side menu is slid open; only ClickListenerForScrolling flips it,
     * right after it starts the scroll.
     */
    private static MyHorizontalScrollView scrollView;
    static boolean menuOut = false;
    /**
     * On the local "EVENT_CLOSE_MENU" broadcast, closes the menu by simulating a tap on the menu
     * button, so the scroll and the menuOut flip follow the same path as a user tap; it does
     * nothing if the menu is already closed.
     */
    BroadcastReceiver receiverCloseMenu = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(menuOut) {
                mMainMemuBtn.performClick();
            }
        }
    };

    // for list pm
    AbsListView.OnScrollListener onPmScrollListener = new AbsListView.OnScrollListener() {
        // Set in onScroll whenever the last row is visible and read only when scrolling settles,
        // so a load starts once the user stops at the bottom rather than on every scroll frame.
        boolean endListReacher = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (endListReacher) {
                    // The cap allows loading while the adapter holds at most 80 rows: with exactly
                    // 80 rows one more page is requested, and with 81 or more nothing is
                    // requested.
                    if (mPmScrollable && !mLoadingMore && mPMBoxAdapter.getCount() <= 80) {  // fixed maximum count
                        // Both flags must be set before execute, because the task reads
                        // mWannaReload in doInBackground to choose the next page over page 1.
                        mWannaReload = false;
                        mLoadingMore = true;
                        new PMBoxLoadTask().execute(0);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            endListReacher = firstVisibleItem + visibleItemCount == totalItemCount;
        }
    };

    /**
     * Same bottom-of-list paging as the PM listener, applied to the friend list and
     * TopFanLoadTask.
     */
    AbsListView.OnScrollListener onFriendScrollListener = new AbsListView.OnScrollListener() {
        boolean endListReacher = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (endListReacher) {
                    if (mFriendScrollable && !mLoadingMore && mTopFanAdapter.getCount() <= 80) { // fixed maximum count
                        mWannaReload = false;
                        mLoadingMore = true;
                        new TopFanLoadTask().execute(0);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            endListReacher = firstVisibleItem + visibleItemCount == totalItemCount;
        }
    };
    /**
     * Wall variant of the bottom-of-list paging; it checks that the wall adapter exists and,
     * unlike the other two listeners, does not use mLoadingMore.
     */
    AbsListView.OnScrollListener onWallScrollListener = new AbsListView.OnScrollListener() {
        boolean endListReacher = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mWallAdapter != null) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (endListReacher) {
                        if (mWallScrollable && mWallAdapter.getCount() <= 80) {  // fixed maximum count
                            mWannaReload = false;
                            new MatchCommentLoadTask().execute(0);
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            endListReacher = firstVisibleItem + visibleItemCount == totalItemCount;
        }
    };

    // for list message inbox
    AdapterView.OnItemClickListener onPMBoxListItemListener = new AdapterView.OnItemClickListener() {
        // Footer rows yield items that are not MessageThread, so the type check keeps taps on the
        // loading footer from opening anything.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object anItem = parent.getItemAtPosition(position);
            if (anItem instanceof MessageThread) {

                MessageThread obj = (MessageThread)anItem;
                // The unread count is zeroed before the thread is handed over and the list is
                // redrawn afterwards, so the row loses its unread badge right away without a
                // reload.
                obj.setUnreadCount(0);
                Bundle bundle = new Bundle();
                // The thread object is passed through Session into the bundle rather than as
                // separate extras, and PMDetailActivity is started with that bundle.
                Session.putSharedObject(bundle, PersonalActivity.this, obj);
                mContext.startActivity(new Intent(mContext, PMDetailActivity.class).putExtras(bundle));
                mPMBoxAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Order matters here: the scroll container must be the content view before initComponentView
     * looks up views through the activity, and mAccount must be read first because
     * initComponentView uses it for the PM badge and the profile header.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        mActivity = this;
        mDataStore = DataStore.getInstanceEx(mContext);
        inflater = LayoutInflater.from(PersonalActivity.this);
        imageLoader = ImageLoader.getInstance(this);
        menuShowFirstTime = true;
        scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.frame_layout_game, null);
        setContentView(scrollView);
        // Registered under this class name so onDestroy can remove exactly this listener;
        // onKilledBySystem is then called on this activity.
        DataStore.addKilledErrorListener(PersonalActivity.class.getName(), this);
        // Immutable intent that onKilledBySystem hands to the alarm so that RegisterActivity
        // starts again after the process exits.
        pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)), PendingIntent.FLAG_IMMUTABLE);

        mAccount = mDataStore.getAccount();

        // listen to network status
        NetworkUtility.registerNetworkNotification(this);
        // Registered on the local broadcast manager, so only in-app senders reach it; it is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverCloseMenu,new IntentFilter("EVENT_CLOSE_MENU"));
        initComponentView();
    }

    /**
     * The small spinner is looked up on every call and null-checked, and it is used only while a
     * comment or status update is being posted.
     */
    private void showSmallLoading() {
        ProgressBar small_loading = (ProgressBar)findViewById(R.id.small_loading);
        if (small_loading != null) {
            small_loading.setVisibility(View.VISIBLE);
        }
    }

    private void hideSmallLoading() {
        ProgressBar small_loading = (ProgressBar)findViewById(R.id.small_loading);
        if (small_loading != null) {
            small_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Full-area loading overlay: shown by the load tasks only when they replace a list and by
     * deleteThread, and hidden by every mHandler message and by the tasks' onPostExecute.
     */
    private void showLoadingControl() {
        mLoadingFirst.setVisibility(View.VISIBLE);
    }

    private void hideLoadingControl() {
        mLoadingFirst.setVisibility(View.GONE);
    }

    /**
     * Reverses every registration made in onCreate: the close-menu receiver, the killed-by-system
     * listener and the network notifications.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverCloseMenu);
        DataStore.removeKilledErrorListener(PersonalActivity.class.getName());
        NetworkUtility.removeNetworkStatusListener(PersonalActivity.class.getName());
        NetworkUtility.unregisterNetworkNotification(this);
    }

    /**
     * Called each time the menu slides open. The first call posts success at once so the menu
     * shows the stored account; later calls fetch from the server, store the first returned
     * account and post the outcome. Either outcome redraws from DataStore, and mAccount itself is
     * not replaced here.
     */
    private void updateAccountInfoBg() {
        if (menuShowFirstTime) {
            menuShowFirstTime = false;
            mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
        } else {
            Thread dataInitializationThread = new Thread() {
                public void run() {
                    JsonAccount js = JsonAccount.loadInfo();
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

    @Override
    public void onStop() {
        EasyTracker.getInstance().activityStop(this);
        super.onStop();
    }

    /**
     * reload data and UI when selecting tab
     */
    private void updateTabButtons() {
        // Entering any tab forces a fresh first page; the task started below sees the flag and
        // replaces its list.
        mWannaReload = true;
        switch (mMode) {
            // The profile tab builds its header only on the first entry, then reloads the wall
            // every time it is entered.
            case MODE_PROFILE:
                EasyTracker.getInstance().setContext(this);
                EasyTracker.getTracker().trackView("TabMyPage.Profile");
                EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
                mProfileListView.setVisibility(View.VISIBLE);
                mProfileListView.setOnLoadMoreListener(this);
                mPmListView.setVisibility(View.GONE);
                mFriendListView.setVisibility(View.GONE);
                mProfileBtn.setSelected(true);
                mPmBtn.setSelected(false);
                mFriendBtn.setSelected(false);
                mRightBtn.setBackgroundResource(R.drawable.selector_btn_refresh);
                // Refresh runs two independent loads in parallel: account data on a plain thread,
                // which also replaces mAccount and posts to mHandler, and the wall through
                // MatchCommentLoadTask with mWannaReload still true, so page 1 replaces the list.
                mRightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWannaReload = true;
                        Thread dataInitializationThread = new Thread() {
                            public void run() {
                                JsonAccount js = JsonAccount.loadInfo();
                                if (js.isSuccess() && js.accounts.size() > 0) {
                                    mDataStore.updateAccount(js.accounts.get(0));
                                    mAccount = js.accounts.get(0);
                                    mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
                                } else {
                                    mHandler.sendEmptyMessage(UPDATE_ACCOUNT_FAIL);
                                }
                            }
                        };
                        dataInitializationThread.start();
                        new MatchCommentLoadTask().execute(0);
                    }
                });

                // btnComment is still null on the very first profile entry and is created in the
                // header block below; the PM and friend cases call it without a null check, which
                // holds only because onCreate always opens the profile tab first.
                if (btnComment != null) {
                    btnComment.setVisibility(View.VISIBLE);
                }
                // The header count makes the header setup run once, so returning to this tab
                // neither duplicates the header nor rebinds its views.
                if (mProfileListView.getHeaderViewsCount() == 0) {
                    View header = inflater.inflate(R.layout.view_personal_header, null);
                    // The header is added as non-selectable with no data object, so taps on it are
                    // not list item clicks.
                    mProfileListView.addHeaderView(header, null, false);

                    // header
                    if (btnComment == null) {
                        btnComment = (Button)app.findViewById(R.id.btn_personal_header_comment);
                        btnComment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showInputCommentDialog(0, "");
                            }
                        });
                    }

                    // Left blank here; MatchCommentLoadTask fills in the comment count after each
                    // wall load.
                    if (tvWallCount == null) {
                        tvWallCount = (TextView)findViewById(R.id.tv_personal_header_comment_count);
                        tvWallCount.setText("");
                    }

                    Button btnEditProfile = (Button)app.findViewById(R.id.btn_personal_edit_profile);
                    Button btnTopUp = (Button)app.findViewById(R.id.btn_personal_topup);

                    btnEditProfile.setOnClickListener(onEditLayoutBtnClickListener);
                    btnTopUp.setOnClickListener(onTopupClickListener);
                    mUserNameTxt = (TextView)app.findViewById(R.id.txt_user_name);
                    mUserNameTxt.setSelected(true);
                    mUserPointTxt = (TextView)header.findViewById(R.id.txt_user_point);
                    TextView mUserWin = (TextView)header.findViewById(R.id.txt_wincount_ex);
                    TextView mUserLoss = (TextView)header.findViewById(R.id.txt_losscount_ex);
                    mUserAvatar = (RoundedImageView)header.findViewById(R.id.img_avatar);
                    TextView lastBetting = (TextView)header.findViewById(R.id.txt_latest_bet_value);
                    lastBetting.setText("");
                    // These derived display values are stored on mAccount because
                    // showInputCommentDialog copies them onto locally created wall comments.
                    mAccount.iconLevel = mDataStore.getIconLevel(mAccount.level);
                    mAccount.color = mDataStore.getColorForNickname(mAccount.group);
                    mAccount.iconsGroup = mDataStore.getIconsGroup(mAccount.group);
                    lastBetting.setText(String.format(getString(R.string.txt_best_betting_win), mAccount.getWinBest()));

                    ProgressBar proWinLoss = (ProgressBar)header.findViewById(R.id.pro_win_loss);
                    // Rate is a fraction turned into a percent bar, for example "0.65" gives 65
                    // and an empty string gives 0; if parsing fails the bar keeps its previous
                    // progress.
                    if (mAccount.getRate().equals("")) {
                        proWinLoss.setProgress(0);
                    } else {
                        try {
                            double dRate = Double.parseDouble(mAccount.getRate());
                            int iRate = (int) (dRate * 100);
                            proWinLoss.setProgress(iRate);
                        } catch (Exception e) {}
                    }
                    mUserWin.setText(String.format(getString(R.string.x_won), mAccount.getWinCount()));
                    mUserLoss.setText(String.format(getString(R.string.x_lost), mAccount.getLossCount()));

                    hideRetryControl();
                    // The default avatar is shown until the image arrives; later refreshes pass -1
                    // instead.
                    imageLoader.DisplayImage(mAccount.getAvatar(), mActivity, mUserAvatar, R.drawable.default_avatar);
                    // The best-win line is first written from the stored account above; this task
                    // then overwrites it with the value fetched from the server.
                    new LastBettingLoadTask().execute(0);
                }
                new MatchCommentLoadTask().execute(0);
                break;
            // The friend tab makes the right button open the invite screen and always reloads page
            // 1 of the friend list.
            case MODE_FRIEND:
                mProfileBtn.setSelected(false);
                mPmBtn.setSelected(false);
                mFriendBtn.setSelected(true);
                EasyTracker.getInstance().setContext(this);
                EasyTracker.getTracker().trackView("TabMyPage.Friends");
                EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
                btnComment.setVisibility(View.GONE);
                mProfileListView.setVisibility(View.GONE);
                mPmListView.setVisibility(View.GONE);
                mFriendListView.setVisibility(View.VISIBLE);
                mRightBtn.setBackgroundResource(R.drawable.selector_btn_addfriend);
                mRightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, InviteFriendActivity.class);
                        mContext.startActivity(intent);
                        overridePendingTransition (R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
                hideRetryControl();
                new TopFanLoadTask().execute(0);
                break;
            // The PM tab turns the right button into an edit/confirm toggle and reloads page 1 of
            // the inbox.
            case MODE_PM:
                mProfileBtn.setSelected(false);
                mPmBtn.setSelected(true);
                mFriendBtn.setSelected(false);
                EasyTracker.getInstance().setContext(this);
                EasyTracker.getTracker().trackView("TabMyPage.PM");
                EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
                btnComment.setVisibility(View.GONE);
                mProfileListView.setVisibility(View.GONE);
                mPmListView.setVisibility(View.VISIBLE);
                mFriendListView.setVisibility(View.GONE);
                mRightBtn.setBackgroundResource(R.drawable.selector_btn_edit);
                mRightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPMBoxAdapter != null) {
                            // The second tap leaves edit mode and deletes only if the adapter
                            // collected selections; with nothing selected it just restores the
                            // edit icon.
                            if (mIsEditing) {
                                mIsEditing = false;
                                mRightBtn.setBackgroundResource(R.drawable.selector_btn_edit);
                                mPMBoxAdapter.notifyListObjectChanged(false);
                                if (mPMBoxAdapter.getListDeleted().size() > 0) {
                                    // delete thread
                                    deleteThread();
                                }
                            } else {
                                mIsEditing = true;
                                mRightBtn.setBackgroundResource(R.drawable.selector_btn_ok);
                                mPMBoxAdapter.notifyListObjectChanged(true);
                            }
                        }
                    }
                });
                hideRetryControl();
                new PMBoxLoadTask().execute(0);
                break;
        }
    }

    /**
     * Deletes each selected thread with its own request on a worker thread and counts failures. It
     * reports failure only when every request failed, so with 3 selected and 2 failing,
     * DELETE_SUCCESS is posted. The overlay shown here is hidden when mHandler receives that
     * message.
     */
    private void deleteThread(){
        showLoadingControl();
        Thread dataInitializationThread = new Thread() {
            public void run() {
                int count = 0;
                for (Object obj: mPMBoxAdapter.getListDeleted()) {
                    if(obj instanceof MessageThread) {
                        MessageThread thread = (MessageThread)obj;
                        JsonMessage js = JsonMessage.deleteThread(thread.getThreadId());
                        if (!js.isSuccess()) {
                            count++;
                        }
                    }
                }
                if (count == mPMBoxAdapter.getListDeleted().size()) {
                    mHandler.sendEmptyMessage(DELETE_FAIL);
                } else {
                    mHandler.sendEmptyMessage(DELETE_SUCCESS);
                }
            }
        };
        dataInitializationThread.start();
    }

    /**
     * Inflates the menu and the main content and installs them side by side in the horizontal
     * scroll container, then wires the tab buttons and opens the initial tab.
     */
    private void initComponentView() {
        menu = inflater.inflate(R.layout.view_main_menu, null);
        app = inflater.inflate(R.layout.layout_activity_personal, null);

        mMainMemuBtn = (Button) app.findViewById(R.id.btn_topbar_menu);
        mMainMemuBtn.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));
        app.findViewById(R.id.img_topbar_schedule_logo).setVisibility(View.VISIBLE);
        // Menu sits at index 0 (left) and content at index 1; passing 1 makes the screen start
        // scrolled to the content, with the menu off to the left.
        final View[] children = new View[] { menu, app };
        int scrollToViewIdx = 1;
        scrollView.initViews(children, scrollToViewIdx, new GameMiniActivity.SizeCallbackForMenu(mMainMemuBtn));

        mProfileListView = (EndlessSwipeListView) app.findViewById(R.id.listview_wall);
        mPmListView = (ListView) app.findViewById(R.id.listview_pm);
        mFriendListView = (ListView) app.findViewById(R.id.listview_friend);

        mRetryLayout = (LinearLayout) app.findViewById(R.id.loading_retry);
        // These two views are looked up through the activity rather than through app.
        mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);

        mProfileBtn = (Button) app.findViewById(R.id.btn_topbar_personal_profile);
        mPmBtn = (Button) app.findViewById(R.id.btn_topbar_personal_pm);
        mFriendBtn = (Button) app.findViewById(R.id.btn_topbar_personal_friends);
        View mPersonalShare = findViewById(R.id.btn_topbar_share);
        mPersonalShare.setVisibility(View.GONE);

        mRightBtn = (Button) findViewById(R.id.btn_topbar_refresh);
        // Each tab button only sets mMode and calls updateTabButtons, which does all the switching
        // and loading.
        mProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMode = MODE_PROFILE;
                updateTabButtons();
            }
        });

        mPmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMode = MODE_PM;
                updateTabButtons();
            }
        });
        mFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMode = MODE_FRIEND;
                updateTabButtons();
            }
        });

        // The PM tab label carries the unread count in brackets, for example 3 new messages gives
        // the label followed by " (3)".
        if (mAccount.getNew_message() > 0) {
            mPmBtn.setText(new StringBuilder(getString(R.string.menu_pm_box)).append(" (").append(mAccount.getNew_message()).append(")").toString());
        } else {
            mPmBtn.setText(getString(R.string.menu_pm_box));
        }
        hideRetryControl();
        // mMode is still MODE_PROFILE here, so this first call builds the profile header and
        // creates btnComment, mUserNameTxt, mUserPointTxt and mUserAvatar, which later code uses
        // without null checks.
        updateTabButtons();
        // Only the PM and friend lists get these scroll listeners; the wall pages through
        // EndlessSwipeListView's onLoadMore callback.
        mPmListView.setOnItemClickListener(onPMBoxListItemListener);
        mPmListView.setOnScrollListener(onPmScrollListener);
        mFriendListView.setOnScrollListener(onFriendScrollListener);
    }

    /**
     * The menu and the bet badge are drawn from the account in DataStore, while the header name,
     * points and avatar come from mAccount; the two can differ after the menu-open refresh, which
     * updates only DataStore.
     */
    private void updateAccountInfoView() {
        Account account = mDataStore.getAccount();
        MainMenu.init(this, menu, account);

        TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
        int total = account.getBet_waiting();
        // A zero count hides the badge; any other count is shown as text, for example 2 shows "2".
        if (total == 0 && txtNoti != null) {
            txtNoti.setVisibility(View.GONE);
        } else {
            txtNoti.setVisibility(View.VISIBLE);
            txtNoti.setText("" + total);
        }

        this.mUserNameTxt.setText(mAccount.getName());
        this.mUserPointTxt.setText(String.format(this.getString(R.string.menu_account_text), mAccount.getDeposit()));
        imageLoader.DisplayImage(mAccount.getAvatar(), mActivity, this.mUserAvatar, -1);
    }

    /**
     * Created with the main thread's looper, so messages posted from the worker threads are
     * handled on the UI thread; every message first hides the full loading overlay.
     */
    Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            hideLoadingControl();
            switch (msg.what) {
                // Both account outcomes redraw, because a failed fetch still leaves a usable
                // stored account.
                case UPDATE_ACCOUNT_SUCCESS:
                    updateAccountInfoView();
                    break;
                case UPDATE_ACCOUNT_FAIL:
                    updateAccountInfoView();
                    break;
                case DELETE_SUCCESS:
                    Toast.makeText(mContext, getString(R.string.delete_message_success), Toast.LENGTH_SHORT).show();
                    break;
                case DELETE_FAIL:
                    Toast.makeText(mContext, getString(R.string.delete_message_fail), Toast.LENGTH_SHORT).show();
                    break;
                case UPGRADE_SUCCESS:
                    Toast.makeText(mContext, getString(R.string.upgrade_success), Toast.LENGTH_SHORT).show();
                    break;
                case UPGRADE_FAIL:
                    Toast.makeText(mContext, getString(R.string.upgrade_fail), Toast.LENGTH_SHORT).show();
                    break;
                case GET_DATA_FAIL:
                    Toast.makeText(mContext, getString(R.string.cannot_get_data), Toast.LENGTH_SHORT).show();
                    break;
                // Code 0 comes from onAddBtnClickListener; it hides the right button as well as
                // showing the toast.
                case 0:
                    mRightBtn.setVisibility(View.GONE);
                    Toast.makeText(mContext, getString(R.string.add_friend_success), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    /**
     * Sends an add-friend request for mAccount's id on a worker thread and posts 0 on success or
     * GET_DATA_FAIL otherwise.
     */
    OnClickListener onAddBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Thread dataInitializationThread = new Thread() {
                public void run() {
                    JsonAccount js = JsonAccount.addFriend(mAccount.getId());
                    if (js.isSuccess()) {
                        mHandler.sendEmptyMessage(0);
                    } else {
                        mHandler.sendEmptyMessage(GET_DATA_FAIL);
                    }
                }
            };
            dataInitializationThread.start();
        }
    };

    /**
     * First decides the retry panel, then filters objs by the current mode's item type and either
     * creates that mode's adapter or passes the batch to it with type (append or replace). The
     * panel shows only outside the profile tab, when the batch is empty and the PM adapter is
     * absent, empty or being replaced.
     */
    private void setAdapter(List<Object> objs, int type) {
        if (mMode != MODE_PROFILE && objs.size() == 0
                && (mPMBoxAdapter == null || mPMBoxAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)) {
            // With a connection the empty result is reported as "no data" (type 1); without one as
            // "no network" (type 0).
            if (NetworkUtility.hasNetworkConnection()) {
                showRetryControl(1);
            } else {
                showRetryControl(0);
            }
        } else {
            hideRetryControl();
        }
        switch (mMode) {
            case MODE_PM:
                // Objects of other types are dropped, so a mixed or empty batch never reaches the
                // PM adapter.
                List<MessageThread> msgs = new ArrayList<MessageThread>();
                if (objs != null && objs.size() > 0) {
                    for (Object o: objs) {
                        if (o instanceof MessageThread) {
                            msgs.add((MessageThread) o);
                        }
                    }
                }
                if (mPMBoxAdapter == null) {
                    mPMBoxAdapter = new PMBoxAdapter(mActivity, msgs);
                    mPmListView.setAdapter(mPMBoxAdapter);
                } else {
                    mPMBoxAdapter.notifyListObjectChanged(msgs, type);
                }

                // stop loading more once the last page is reached
                if (mPMBoxAdapter.getCount() >= mPmTotalFound || mPMBoxAdapter.getCount() >= 80 || objs.size() == 0) {
                    mPmScrollable = false;
                    removeFooter();
                }
                break;
            case MODE_FRIEND:
                List<Account> accounts = new ArrayList<Account>();
                if (objs != null && objs.size() > 0) {
                    for (Object o: objs) {
                        if (o instanceof Account) {
                            accounts.add((Account)o);
                        }
                    }
                }
                if (mTopFanAdapter == null) {
                    mTopFanAdapter = new TopFanAdapter(this, accounts, -1);
                    mFriendListView.setAdapter(mTopFanAdapter);
                } else {
                    mTopFanAdapter.notifyListObjectChanged(accounts, type);
                }

                // stop loading more once the last page is reached
                if (mTopFanAdapter.getCount() >= mFriendTotalFound || mTopFanAdapter.getCount() >= 80 || objs.size() == 0) {
                    mFriendScrollable = false;
                    removeFooter();
                }
                break;
            // The wall has no scrollable flag; MatchCommentLoadTask marks its end through setEnded
            // instead.
            case MODE_PROFILE:
                List<MatchComment> matchComments = new ArrayList<MatchComment>();
                if (objs != null && objs.size() > 0) {
                    for (Object o: objs) {
                        if (o instanceof MatchComment) {
                            matchComments.add((MatchComment)o);
                        }
                    }
                }
                if (mWallAdapter == null) {
                    mWallAdapter = new WallAdapter(mActivity, matchComments, this.mAccount.getId());
                    mProfileListView.setAdapter(mWallAdapter);
                } else {
                    mWallAdapter.notifyListObjectChanged(matchComments, type);
                }
                break;
        }
    }

    /**
     * Type 0 shows the no-network message and icon, and type 1 shows an empty-list message chosen
     * by the current tab; any other value only makes the panel visible.
     */
    private void showRetryControl(int type) {
        if (mRetryLayout != null) {
            mRetryLayout.setVisibility(View.VISIBLE);
            TextView msg = (TextView)mRetryLayout.findViewById(R.id.retry_message);
            ImageView icon = (ImageView)mRetryLayout.findViewById(R.id.retry_icon);
            if (type == 0) {
                msg.setText(getString(R.string.no_network_message));
                icon.setBackgroundResource(R.drawable.ic_no_network);
            } else if (type == 1) {
                if (mMode == MODE_PROFILE) {
                    msg.setText(getString(R.string.joined_club_empty));
                } else if (mMode == MODE_PM){
                    msg.setText(getString(R.string.pmd_empty_ex));
                } else {
                    msg.setText(getString(R.string.friend_empty_hihi));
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

    /**
     * On the profile or PM tab, mAccount is first reset to the stored account, then a worker
     * fetches fresh data and, on success, stores it, replaces mAccount and redraws the header and
     * badges on the UI thread. The header views exist here because onCreate always builds the
     * profile tab.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMode ==MODE_PROFILE || mMode == MODE_PM) {
            Thread dataInitializationThread = new Thread() {
                public void run() {
                    JsonAccount js = JsonAccount.loadInfo();
                    if (js.isSuccess() && js.accounts.size() > 0) {
                        mDataStore.updateAccount(js.accounts.get(0));
                        mAccount = js.accounts.get(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mUserNameTxt.setText(mAccount.getName());
                                mUserPointTxt.setText(String.format(getString(R.string.menu_account_text), mAccount.getDeposit()));
                                imageLoader.DisplayImage(mAccount.getAvatar(), mActivity, mUserAvatar, -1);
                                showHideNotificationOnTitleBar();
                            }
                        });
                    }
                }
            };
            dataInitializationThread.start();
            // This assignment runs right after the worker starts; the worker replaces mAccount
            // again if its fetch succeeds.
            mAccount = mDataStore.getAccount();
        }
    }

    /**
     * Recomputes the bet badge and the PM tab's unread count from the stored account, using the
     * same rules as initComponentView and updateAccountInfoView.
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
        if (account.getNew_message() > 0) {
            mPmBtn.setText(new StringBuilder(getString(R.string.menu_pm_box)).append(" (").append(account.getNew_message()).append(")").toString());
        } else {
            mPmBtn.setText(getString(R.string.menu_pm_box));
        }
    }

    /**
     * One footer view is inflated lazily and reused; it is added only to the current tab's list,
     * and only when that list has no footer yet, so repeated calls never stack footers.
     */
    private void addFooterWhileLoadingMore() {
        if (mMode == MODE_PM) {
            if (mPmListView != null && mPmListView.getFooterViewsCount() == 0) {
                if (footer == null) {
                    footer = inflater.inflate(R.layout.view_loading_first_time, null);
                }
                mPmListView.addFooterView(footer);
            }
        } else if (mMode == MODE_FRIEND) {
            if (mFriendListView != null && mFriendListView.getFooterViewsCount() == 0) {
                if (footer == null) {
                    footer = inflater.inflate(R.layout.view_loading_first_time, null);
                }
                mFriendListView.addFooterView(footer);
            }
        } else {
            if (mProfileListView != null && mProfileListView.getFooterViewsCount() == 0) {
                if (footer == null) {
                    footer = inflater.inflate(R.layout.view_loading_first_time, null);
                }
                mProfileListView.addFooterView(footer);
            }
        }
    }

    /**
     * Removes the shared footer from the current tab's list only; any exception from the removal
     * is swallowed.
     */
    private void removeFooter() {
        try {
            if (mMode == MODE_PM) {
                if (mPmListView != null && mPmListView.getFooterViewsCount() > 0 && footer != null) {
                    mPmListView.removeFooterView(footer);
                }
            } else if (mMode == MODE_FRIEND) {
                if (mFriendListView != null && mFriendListView.getFooterViewsCount() > 0 && footer != null) {
                    mFriendListView.removeFooterView(footer);
                }
            } else if (mMode == MODE_PROFILE){
                if (mProfileListView != null && mProfileListView.getFooterViewsCount() > 0 && footer != null) {
                    mProfileListView.removeFooterView(footer);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Profile-header views created in updateTabButtons and then reused by updateAccountInfoView,
     * onResume and the wall task.
     */
    Button btnComment;
    TextView tvWallCount;

    // for loading image
    ImageLoader imageLoader;
    /**
     * Wall page counter: MatchCommentLoadTask resets it to 1 on a reload and increments it before
     * each appended page.
     */
    int mCurrentPage;
    TextView mUserNameTxt;
    RoundedImageView mUserAvatar;
    TextView mUserPointTxt;

    /**
     * Type 1 edits the user's status, prefilled with hint; any other type posts a new wall
     * comment. The dialog uses the parent activity as its context, so it works only while this
     * activity is hosted inside another activity.
     */
    private void showInputCommentDialog(final int type, String hint) {
        final Dialog mConfirmDialog = new Dialog(this.getParent());
        mConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mConfirmDialog.setContentView(R.layout.layout_dialog_input_comment);

        final EditText edtInput = (EditText)mConfirmDialog.findViewById(R.id.edt_input);
        if (type == 1) {
            edtInput.setText(hint);
        }
        edtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Forces the soft keyboard open as soon as the input gains focus.
                    mConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        Button btnConfirmOk = (Button)mConfirmDialog.findViewById(R.id.btn_ok);
        Button btnConfirmCancel = (Button)mConfirmDialog.findViewById(R.id.btn_cancel);


        btnConfirmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden using the input's window token before dismiss, while that
                // window still exists.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
                edtInput.requestFocus();
                mConfirmDialog.dismiss();
            }
        });

        btnConfirmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
                edtInput.requestFocus();
                mConfirmDialog.dismiss();

                showSmallLoading();
                new Thread() {
                    @Override
                    public void run() {
                        // The text is URL-encoded as UTF-8 before sending, for example "a b"
                        // becomes "a+b"; the raw text is still used for local display and for the
                        // status comparison.
                        String encodedContent = "";
                        try {
                            encodedContent = URLEncoder.encode(edtInput.getText().toString(), "utf-8");
                        } catch (UnsupportedEncodingException e) {}
                        // For a status edit, the server is called only when the text differs from
                        // the current status; every other account field is sent unchanged.
                        if (type == 1) {
                            if (!edtInput.getText().toString().equals(mAccount.getStatus())) {
                                final JsonAccount js = JsonAccount.updateAccount(mAccount.getName(), encodedContent, mAccount.getSex(),
                                                                    mAccount.getBirth(), mAccount.getAddress(), "", mAccount.getIsNotifySubscribed() == 1);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The new status is stored locally only after the server
                                        // accepts it; the server's message is shown either way.
                                        if (js.isSuccess()) {
                                            mAccount.setStatus(edtInput.getText().toString());
                                            mDataStore.updateAccount(mAccount);
                                        }
                                        hideSmallLoading();
                                        Toast.makeText(mContext, js.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            // A wall post that succeeds is shown at once by building a local
                            // comment from mAccount, including its derived color and icons,
                            // prepending it and scrolling to the top, so no reload is needed.
                            // mWallAdapter must already exist, which holds once the profile tab
                            // has loaded.
                            final JsonAccount json = JsonAccount.sendCommentWall(mAccount.getId(), encodedContent);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideSmallLoading();
                                    if (json.isSuccess()) {
                                        MatchComment comment = new MatchComment();
                                        comment.setUser_name(mAccount.getName());
                                        comment.setUser_id(mAccount.getId());
                                        comment.setAvatar(mAccount.getAvatar());
                                        comment.setComment(edtInput.getText().toString());
                                        comment.setDate_time(mDataStore.getCurrentTimeStamp());
                                        comment.color = mAccount.color;
                                        comment.group = mAccount.group;
                                        comment.iconLevel = mAccount.iconLevel;
                                        comment.iconsGroup = mAccount.iconsGroup;
                                        List<MatchComment> objs = new ArrayList<MatchComment>();
                                        objs.add(comment);
                                        mWallAdapter.notifyListAddAllFirst(objs);
                                        mProfileListView.setSelection(0);
                                    }
                                    Toast.makeText(mContext, json.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }.start();
            }
        });
        mConfirmDialog.show();
    }

    /**
     * Toggles the side menu by scrolling the horizontal container. When the menu is closed it
     * scrolls to 0 to reveal the menu and refreshes account data; when it is open it scrolls by
     * the menu's width, for example 300 px, to bring the content back.
     */
    private class ClickListenerForScrolling implements OnClickListener {
        HorizontalScrollView scrollView;
        View menu;

        public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
            super();
            this.scrollView = scrollView;
            this.menu = menu;
        }

        @Override
        public void onClick(View v)
        {
            // The width is read at tap time, after layout, so it matches the menu as actually
            // measured on screen.
            int menuWidth = menu.getMeasuredWidth();
            menu.setVisibility(View.VISIBLE);
            if (!menuOut) {
                int left = 0;
                scrollView.smoothScrollTo(left, 0);
                updateAccountInfoBg();
            } else {
                int left = menuWidth;
                scrollView.smoothScrollTo(left, 0);
            }
            // The flag is flipped after the scroll starts, so the check above sees the state
            // before this tap.
            menuOut = !menuOut;
        }
    }

    /**
     * Opens the account editor with a left-push transition.
     */
    OnClickListener onEditLayoutBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mContext.startActivity(new Intent(mContext, EditAccountActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };
    /**
     * Goes back and plays the right-push transition.
     */
    OnClickListener onBackBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
            overridePendingTransition (R.anim.push_right_in, R.anim.push_right_out);
        }
    };

    /**
     * Opens the SMS top-up screen with the same left-push transition.
     */
    OnClickListener onTopupClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mContext.startActivity(new Intent(mContext, SMSRechargeActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };

    /**
     * Drops every network and killed-error listener, schedules RegisterActivity about one second
     * from now by wall-clock time, then ends the process. The alarm must be set before exit so the
     * app starts again.
     */
    @Override
    public void onKilledBySystem() {
        NetworkUtility.removeAllNetworkStatusListener();
        NetworkUtility.unregisterNetworkNotification(this);
        DataStore.removeAllKilledErrorListener();
        AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        System.runFinalizersOnExit(true);
        System.exit(0);
    }

    /**
     * Passed to the adapters' notifyListObjectChanged to choose between appending a batch and
     * replacing the whole list.
     */
    public static final int TYPE_LIST_ADDED = 0;      // use for adding more item into current list
    public static final int TYPE_LIST_REPLACED = 1;   // use for reset current list with a new list

    /**
     * Loads the inbox: page 1 on a first load or reload, otherwise the page after the one
     * DataStore.getCurrentPage derives from the current row count. No network, a failed reply or
     * any exception gives an empty list, which setAdapter then treats as the end of paging.
     */
    class PMBoxLoadTask extends AsyncTask<Integer, Integer, List<Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mPMBoxAdapter == null || mWannaReload) {
                showLoadingControl();
            }
        }

        @Override
        protected List<Object> doInBackground(Integer... params) {
            List<Object> objs = new ArrayList<Object>();
            if (NetworkUtility.hasNetworkConnection()) {
                try {
                    if (mPMBoxAdapter == null || mWannaReload) {
                        JsonMessage js = JsonMessage.loadListOfThread(1);
                        if (js.isSuccess()) {
                            objs.addAll(js.threads);
                            mPmTotalFound = js.totalFound;
                        }
                    } else {
                        int currentPage = mDataStore.getCurrentPage(mPMBoxAdapter.getCount());
                        JsonMessage js = JsonMessage.loadListOfThread(currentPage + 1);
                        if (js.isSuccess()) {
                            objs.addAll(js.threads);
                            mPmTotalFound = js.totalFound;
                        }
                    }

                } catch (Exception e) {}
            }
            return objs;
        }

        @Override
        protected void onPostExecute(List<Object> result) {
            super.onPostExecute(result);
            // Cleared before the mode check, so a stale reply still frees the listener to page
            // again.
            mLoadingMore = false;
            if (mMode != MODE_PM) {
                return;
            }
            hideLoadingControl();
            // A footer is added when the server holds more than this batch, for example a total of
            // 50 against 20 rows; setAdapter removes it again if paging has ended.
            if (mPmTotalFound > result.size()) {
                addFooterWhileLoadingMore();
            }
            // Uses the same test as doInBackground, so a page-1 fetch always replaces the list and
            // a next-page fetch always appends.
            if (mPMBoxAdapter == null || mWannaReload) {
                setAdapter(result, TYPE_LIST_REPLACED);
            } else {
                setAdapter(result, TYPE_LIST_ADDED);
            }
        }
    }


    /**
     * Fetches the account by id to refresh the header's best-win value; without a connection, or
     * on failure, it shows "0".
     */
    class LastBettingLoadTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            String money = "0";
            if (NetworkUtility.hasNetworkConnection() && mAccount != null) {
                try {
                    JsonAccount js = JsonAccount.loadInfo(mAccount.getId());
                    if (js.isSuccess() && js.accounts.size() > 0) {
                        money = js.accounts.get(0).getWinBest();
                    }
                } catch (Exception e) {}
            }
            return money;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            TextView lastBetting = (TextView)findViewById(R.id.txt_latest_bet_value);
            lastBetting.setText(String.format(getString(R.string.txt_best_betting_win), result));
        }
    }

    /**
     * Loads the friend list, always requesting the friend list type, with the same
     * page-1-or-next-page rule and empty-on-failure behavior as PMBoxLoadTask.
     */
    class TopFanLoadTask extends AsyncTask<Integer, Integer, List<Object>> {
        private static final int TYPE_TOPFAN = 0;
        private static final int TYPE_FRIEND = 1;
        private static final int TYPE_SUGGESTED = 3;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mTopFanAdapter == null || mWannaReload) {
                showLoadingControl();
            }
        }

        @Override
        protected List<Object> doInBackground(Integer... params) {
            List<Object> objs = new ArrayList<Object>();
            if (NetworkUtility.hasNetworkConnection()) {
                try {
                    JsonAccount js = null;
                    if (mTopFanAdapter == null || mWannaReload) {
                        js = JsonAccount.loadListFriend(1, TYPE_FRIEND);
                    } else {
                        int currentPage = mDataStore.getCurrentPage(mTopFanAdapter.getCount());
                        js = JsonAccount.loadListFriend(currentPage + 1, TYPE_FRIEND);
                    }
                    if (js.isSuccess()) {
                        objs.addAll(js.accounts);
                        mFriendTotalFound = js.totalFound;
                    }
                } catch (Exception e) {}
            }
            return objs;
        }

        @Override
        protected void onPostExecute(List<Object> result) {
            super.onPostExecute(result);
            mLoadingMore = false;
            if (mMode != MODE_FRIEND) {
                return;
            }
            hideLoadingControl();
            if (mFriendTotalFound > result.size()) {
                addFooterWhileLoadingMore();
            }
            if (mTopFanAdapter == null || mWannaReload) {
                setAdapter(result, TYPE_LIST_REPLACED);
            } else {
                setAdapter(result, TYPE_LIST_ADDED);
            }
        }
    }

    /**
     * Loads the wall for mAccount, tracking pages with mCurrentPage rather than deriving them from
     * the row count. It also completes the refresh button and the list's load-more callback, so
     * onPostExecute hides both loading indicators.
     */
    class MatchCommentLoadTask extends AsyncTask<Integer, Integer, List<MatchComment>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mWallAdapter == null || mWannaReload) {
                showLoadingControl();
            }
        }

        @Override
        protected List<MatchComment> doInBackground(Integer... params) {
            List<MatchComment> objs = new ArrayList<MatchComment>();
            if (NetworkUtility.hasNetworkConnection()) {
                try {
                    if (mWallAdapter == null || mWannaReload) {
                        mCurrentPage = 1;
                        JsonMatchComment js = JsonMatchComment.loadWall(mAccount.getId(), mCurrentPage);
                        if (js.isSuccess()) {
                            objs.addAll(js.mMatchComment);
                            mWallTotalFound = js.totalFound;
                        }
                    } else {
                        mCurrentPage ++;
                        JsonMatchComment js = JsonMatchComment.loadWall(mAccount.getId(), mCurrentPage);
                        if (js.isSuccess()) {
                            objs.addAll(js.mMatchComment);
                            mWallTotalFound = js.totalFound;
                        }
                    }
                } catch (Exception e) {}
            }
            return objs;
        }

        @Override
        protected void onPostExecute(List<MatchComment> result) {
            super.onPostExecute(result);
            if (mMode != MODE_PROFILE) {
                return;
            }
            List<Object> objs = new ArrayList<Object>();
            hideSmallLoading();
            hideLoadingControl();
            objs.addAll(result);
            if (mWallAdapter == null || mWannaReload) {
                setAdapter(objs, TYPE_LIST_REPLACED);
            } else {
                setAdapter(objs, TYPE_LIST_ADDED);
            }
            // The list is marked ended when a batch comes back empty or the list's row count
            // equals the server total; onLoadMoreComplete then lets the list ask for more again if
            // it is not ended.
            mProfileListView.setEnded(result == null
                    || result.size() == 0
                    || mProfileListView.getCount() == mWallTotalFound);
            mProfileListView.onLoadMoreComplete();
            // The header shows the server total, formatted by StringHelper, not the number of rows
            // loaded.
            tvWallCount.setText(String.format(getString(R.string.x_comments), StringHelper.formatNumber(mWallTotalFound)));
        }
    }

    /**
     * Called by EndlessSwipeListView when the wall reaches its end; clearing the flag makes the
     * task append the next page.
     */
    @Override
    public void onLoadMore() {
        mWannaReload = false;
        new MatchCommentLoadTask().execute();
    }
}
