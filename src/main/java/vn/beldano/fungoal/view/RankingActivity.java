/*
 * Shows the standings of one league inside a sliding-menu container: onCreate reads the league id
 * and name from the intent extras, builds a menu view and a content view, and starts a
 * RankingLoadTask. The task fetches the ranking list on a background thread. Back on the UI thread
 * it either appends the rows to the adapter or replaces them. When the list comes back empty, it
 * shows a retry panel whose message depends on connectivity. The retry button, the reload button
 * and the league dialog all start a new task after setting the flags that decide how the loading
 * layout and the adapter update behave.
 */
package vn.beldano.fungoal.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonRanking;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.League;
import vn.beldano.fungoal.object.Ranking;
import vn.beldano.fungoal.view.adapter.RankingAdapter;
import vn.beldano.fungoal.view.gui.MainMenu;
import vn.beldano.fungoal.view.gui.MyHorizontalScrollView;

public class RankingActivity extends BaseActivity implements NetworkStatusListener {

    private Context mContext;

    private ListView mRankingListView;
    private RankingAdapter mRankingAdapter;
    private DataStore mDataStore;
    /**
     * When true, onPostExecute sends TYPE_LIST_REPLACED instead of TYPE_LIST_ADDED; the reload
     * button and choosing a different league in the dialog set it.
     */
    private Boolean mWannaReload = false;
    /**
     * Makes onPreExecute show the full loading layout even once an adapter exists; the retry and
     * reload buttons set it.
     */
    private boolean mForceLoading = false;

    private LinearLayout mLoadingFirst;
    private LinearLayout mRetryLayout;
    private Button mRetryBtn;
    private Button mReloadBtn;

    /**
     * Used when the intent has no extras; the "leagueID" extra overwrites it, and
     * DataStore.isEuro() then overwrites that with 51.
     */
    private int mLeagueId = 31;
    private String mLeagueName;
    private Dialog mDialog;

    /**
     * Modes handed to RankingAdapter.notifyListObjectChanged to choose between adding the new rows
     * and replacing the current ones.
     */
    public static final int TYPE_LIST_ADDED = 0;
    public static final int TYPE_LIST_REPLACED = 1;

    private Button mLeagueBtn;
    private Button mMainMemuBtn;
    /**
     * Static, so the value is shared by every instance; onResume sets it back to false after
     * scrolling the menu closed.
     */
    static boolean menuOut = false;
    private boolean isFirstTime;
    LayoutInflater inflater;
    private MyHorizontalScrollView scrollView;
    private View menu;
    private View app;
    int test1;
    int test2;
    ProgressBar spin;
    private static final int GET_DATA_FAIL = 1;
    private static final int UPDATE_ACCOUNT_SUCCESS = 4;
    private static final int UPDATE_ACCOUNT_FAIL = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        // The root is a MyHorizontalScrollView; its two children (menu and content) are only
        // attached later, through initViews in initComponentView.
        scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.frame_layout_ranking, null);
        setContentView(scrollView);

        mContext = this;
        mDataStore = DataStore.getInstanceEx(mContext);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            mLeagueId = b.getInt("leagueID");
            mLeagueName = b.getString("leagueName");
        }

        // Runs after the extras are read, so it wins over any league id passed in.
        if (mDataStore.isEuro()) {
            mLeagueId = 51;
        }

        isFirstTime = true;
        NetworkUtility.registerNetworkNotification(this);
        NetworkUtility.addNetworkStatusListener(RankingActivity.class.getName(), this);

        initComponentView();
        // Has to run after initComponentView, because onPreExecute touches mLoadingFirst and
        // mRetryLayout, which are only looked up there.
        new RankingLoadTask().execute(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkUtility.unregisterNetworkNotification(this);
    }

    private void updateAccountInfoView() {
        Account account = mDataStore.getAccount();
        MainMenu.init(this, menu, account);
        hideLoadingAfterUploadingAccountDone();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume follows onCreate directly and is skipped; on later resumes, scrolling
        // by the menu's measured width brings the content view back and hides the menu.
        if (isFirstTime) {
            isFirstTime = false;
        } else {
            int menuWidth = menu.getMeasuredWidth();
            scrollView.smoothScrollTo(menuWidth, 0);
            menuOut = false;
        }

    }

    private void hideLoadingAfterUploadingAccountDone() {
        if (spin != null) {
            spin.setVisibility(View.GONE);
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

    private void initComponentView() {

        // Menu and content come from separate layouts and are handed to scrollView with index 1,
        // so the content view is the one shown first.
        menu = inflater.inflate(R.layout.view_main_menu, null);
        app = inflater.inflate(R.layout.layout_activity_ranking, null);
        mLoadingFirst = (LinearLayout) app.findViewById(R.id.loading_first_time);
        // topbar
        mMainMemuBtn = (Button) app.findViewById(R.id.btn_topbar_menu);
        mMainMemuBtn.setBackgroundResource(R.drawable.selector_button_back);
        mMainMemuBtn.setOnClickListener(onBackBtnClickListener);

        mRetryBtn = (Button) app.findViewById(R.id.loading_retry_btn);
        mReloadBtn = (Button) app.findViewById(R.id.btn_topbar_refresh);
        mReloadBtn.setOnClickListener(onReloadBtnClickListener);
        mRetryBtn.setOnClickListener(onRetryBtnClickListener);

        View[] children = new View[]{menu, app};
        int scrollToViewIdx = 1;
        scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu(mMainMemuBtn));
        if (mLeagueName != null) {
            TextView title = ((TextView) app.findViewById(R.id.tv_topbar_title));
            title.setText(mLeagueName);
            title.setSelected(true);
        }
        mRankingListView = (ListView) app.findViewById(R.id.listview_ranking);
        View header = inflater.inflate(R.layout.view_ranking_header, null);
        // Added with isSelectable false, and before any adapter is set; the adapter is only set in
        // onPostExecute, which keeps the order that older ListView versions require for header
        // views.
        mRankingListView.addHeaderView(header, null, false);
        mLeagueBtn = (Button) app.findViewById(R.id.btn_topbar_share);
        mLeagueBtn.setVisibility(View.GONE);

        mRetryLayout = (LinearLayout) app.findViewById(R.id.loading_retry);

        mRankingListView.setOnScrollListener(onRankingScrollListener);
        // The retry panel starts hidden, and each task's onPreExecute hides it again.
        hideRetryControl();
    }

    /**
     * The first call creates the adapter from the list; later calls pass the new list and the mode
     * to the same adapter, so the ListView keeps one adapter for its whole life.
     */
    private void setAdapter(List<Ranking> result, int typeListReplaced) {
        if (mRankingAdapter == null) {
            mRankingAdapter = new RankingAdapter(this, result);
            mRankingListView.setAdapter(mRankingAdapter);
        } else {
            mRankingAdapter.notifyListObjectChanged(result, typeListReplaced);
        }
    }

    AbsListView.OnScrollListener onRankingScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }
    };

    View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    };

    View.OnClickListener onRetryBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mForceLoading = true;
            new RankingLoadTask().execute(0);
        }
    };

    View.OnClickListener onReloadBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mForceLoading = true;
            mWannaReload = true;
            new RankingLoadTask().execute(0);
        }
    };

    /**
     * Always dismisses the dialog first, then reloads only when a League with a different id was
     * picked; picking the current league or a non-League item changes nothing else.
     */
    AdapterView.OnItemClickListener onDialogItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            Object obj = adapter.getItemAtPosition(position);
            if (obj instanceof League) {
                League league = (League) obj;
                if (league.getId() != mLeagueId) {
                    mLeagueId = league.getId();
                    mWannaReload = true;
                    new RankingLoadTask().execute(0);
                }
            }
        }
    };

    /**
     * Type 0 shows the no-network text and icon, type 1 shows the empty-ranking text and icon; any
     * other type makes the panel visible with whatever it already held.
     */
    private void showRetryControl(int type) {
        if (mRetryLayout != null) {
            mRetryLayout.setVisibility(View.VISIBLE);
            TextView msg = (TextView) mRetryLayout.findViewById(R.id.retry_message);
            ImageView icon = (ImageView) mRetryLayout.findViewById(R.id.retry_icon);
            if (type == 0) {
                msg.setText(getString(R.string.no_network_message));
                icon.setBackgroundResource(R.drawable.ic_no_network);
            } else if (type == 1) {
                msg.setText(getString(R.string.ranking_empty));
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

    public class RankingLoadTask extends AsyncTask<Integer, Integer, List<Ranking>> {

        @Override
        protected void onPreExecute() {
            // The full loading layout appears only on the first load (no adapter yet) or on a
            // forced load; the retry panel is hidden either way so an old error does not stay on
            // screen.
            if (mRankingAdapter == null || mForceLoading) {
                showLoadingControl();
            }
            hideRetryControl();
            super.onPreExecute();
        }

        @Override
        protected List<Ranking> doInBackground(Integer... params) {
            // Always returns a non-null list: no connection, an unsuccessful response or an
            // exception all give an empty list, which onPostExecute turns into the retry panel.
            List<Ranking> objs = new ArrayList<Ranking>();
            if (NetworkUtility.hasNetworkConnection()) {
                try {
                    // Always asks for page 1 of the current mLeagueId.
                    JsonRanking js = JsonRanking.loadRankingList(mLeagueId, 1);
                    if (js.isSuccess()) {
                        objs.addAll(js.rankings);
                    }
                } catch (Exception ex) {
                }
            }

            return objs;
        }

        @Override
        protected void onPostExecute(List<Ranking> result) {
            super.onPostExecute(result);
            hideLoadingControl();
            // Example: on the first load the adapter is null, so this takes the REPLACED branch,
            // and setAdapter creates the adapter anyway; a later retry while mWannaReload is false
            // appends; after a reload or a league change the rows are replaced.
            if (mRankingAdapter != null && !mWannaReload) {
                setAdapter(result, TYPE_LIST_ADDED);
            } else {
                setAdapter(result, TYPE_LIST_REPLACED);
            }
            if (result.isEmpty()) {
                // Connectivity is checked again here to pick the message: connected but empty
                // gives type 1, offline gives type 0.
                showRetryControl(NetworkUtility.hasNetworkConnection() ? 1 : 0);
            }
        }
    }

    /**
     * Every message first hides the loading layout; both account outcomes rebuild the menu from
     * the account in DataStore and hide spin.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoadingControl();
            switch (msg.what) {
                case GET_DATA_FAIL:
                    Toast.makeText(mContext, getString(R.string.cannot_get_data), Toast.LENGTH_SHORT)
                            .show();
                    break;

                case UPDATE_ACCOUNT_SUCCESS:
                    updateAccountInfoView();
                    break;

                case UPDATE_ACCOUNT_FAIL:
                    updateAccountInfoView();
                    break;
            }
        }
    };

    /**
     * After layout it records the menu button's measured width; getViewSize gives child 0 (the
     * menu) the full width minus that width, so the button stays visible while the menu is open,
     * and gives other children the full size; for example w = 480 and btnWidth = 80 make the menu
     * 400 wide.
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
        }

        @Override
        public void getViewSize(int idx, int w, int h, int[] dims) {
            dims[0] = w;
            dims[1] = h;
            if (idx == 0) {
                dims[0] = w - btnWidth;
            }
        }

    }
}
