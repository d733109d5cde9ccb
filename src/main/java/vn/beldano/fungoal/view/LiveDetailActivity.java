/*
 * Shows the reports for one match in a list under a match-info header. onCreate takes the Match
 * from the intent bundle through Session, builds the list and header, and starts a
 * LiveDetailLoadTask. The task fetches page 1 of reports and, on a reload, the match itself;
 * onPostExecute replaces the adapter's list and redraws the header. The base class's reload button
 * calls onButtonReloadClick, which sets mWannaReload so the next task also refreshes the match.
 */
package vn.beldano.fungoal.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonMatch;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.object.MatchReport;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.adapter.LiveDetailAdapter;

public class LiveDetailActivity extends BaseMatchInfoActivity {

    public static final int TYPE_LIST_ADDED = 0;
    public static final int TYPE_LIST_REPLACED = 1;

    private ListView mLiveDetailListView;

    private LiveDetailAdapter mLiveDetailAdapter;
    private LinearLayout mRetryLayout;
    private boolean mWannaReload = false;

    private Context mContext;


	/**
	 * Stays true only when there is no bundle; with a bundle, Bundle.getBoolean returns false if
	 * "InGroupActivity" is absent.
	 */
	private boolean isInGroupActivity = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_activity_live_detail);
        mContext = this;



		Bundle b = getIntent().getExtras();
		if (b != null) {
			match = (Match) Session.getSharedObject(b);
			isInGroupActivity = b.getBoolean("InGroupActivity");
		}

		if (isInGroupActivity) {
			// Inside an activity group, the parent activity is used as the context.
			mContext = getParent();
		}
        NetworkUtility.registerNetworkNotification(this);

        initComponentView();
        new LiveDetailLoadTask().execute(0);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        NetworkUtility.unregisterNetworkNotification(this);

    }

    private void initComponentView(){

        this.mLiveDetailListView = (ListView)findViewById(R.id.listview_live_detail);

        View header = LayoutInflater.from(this).inflate(R.layout.view_match_info, null);
        // The header is added before any adapter is set, as older ListView versions require;
        // passing false makes it unselectable.
        this.mLiveDetailListView.addHeaderView(header, null, false);

        this.mRetryLayout = (LinearLayout)findViewById(R.id.loading_retry);

        initMatchInfoView();
        
        View headerBottomLine = findViewById(R.id.lbl_match_info_bottom_line);
        headerBottomLine.setVisibility(View.VISIBLE);
        
        hideRetryControl();
        TextView txtTitle = (TextView)findViewById(R.id.tv_topbar_title);
        txtTitle.setText(R.string.title_live_detail);

        // Fills the header from the match received at launch, before any server data arrives.
        this.updateMatchInfo();
    }
    @Override
    protected void onButtonReloadClick() {
        mWannaReload = true;
        new LiveDetailLoadTask().execute(0);
    }

    private void showLoadingControl(){
        LinearLayout loading = (LinearLayout)findViewById(R.id.loading_first_time);
        loading.setVisibility(View.VISIBLE);
        
    }
    private void hideLoadingControl(){
    	LinearLayout loading = (LinearLayout)findViewById(R.id.loading_first_time);
        loading.setVisibility(View.GONE);
    }

	/**
	 * INVISIBLE keeps the region's layout space, unlike GONE.
	 */
	private void hideSmallLoading() {
		LinearLayout loading = (LinearLayout) findViewById(R.id.center_loading_region);
		if (loading != null) {
			loading.setVisibility(View.INVISIBLE);
		}
	}

    /**
     * For a live match (getLive() == 1) the retry panel stays hidden even with no reports;
     * otherwise it appears when the list is null or empty.
     */
    private void setAdapter(List<MatchReport> objs, int type){
        if(this.match.getLive() == 1){
            hideRetryControl();
        }else{
            if(objs != null && objs.size() > 0){
                hideRetryControl();
            }else{
                showRetryControl(0);
            }
        }
        if(mLiveDetailAdapter == null){
            mLiveDetailAdapter = new LiveDetailAdapter(this, objs, match);
            mLiveDetailListView.setAdapter(mLiveDetailAdapter);
        }else{
            mLiveDetailAdapter.notifyListObjectChanged(objs, type);
        }
    }
    /**
     * Showing the panel also hides the small centre loading region.
     */
    private void showRetryControl(int type){
        if(this.mRetryLayout != null){
            this.mRetryLayout.setVisibility(View.VISIBLE);
			this.hideSmallLoading();
        }
    }
    private void hideRetryControl(){
        if(this.mRetryLayout != null){
            this.mRetryLayout.setVisibility(View.GONE);
        }
    }

    /*
     * AsyncTask load detail my matches from server
     * */
    class LiveDetailLoadTask extends AsyncTask<Integer,Integer, List<MatchReport>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every load, including a reload, shows the full loading view.
            showLoadingControl();
        }

        @Override
        protected List<MatchReport> doInBackground(Integer... params) {
            List<MatchReport> objs = new ArrayList<MatchReport>();

            if(NetworkUtility.hasNetworkConnection()){
                try{
                	// Without a match there is no id to query, so the task returns an empty list.
                	if (match == null) {
						return objs;
					}
                    // Only the first page of reports is requested.
                    JsonMatch js = JsonMatch.loadMatchReports(match.getId(),1);
                    if(js.isSuccess()){
                        objs.addAll(js.matchReports);
                    }
                    ///reload match detail
                    if(mWannaReload){
                        js = JsonMatch.loadMatchDetail(match.getId());
                        // The match is replaced only when the call succeeded and returned one;
                        // this assignment runs on the background thread.
                        if(js.isSuccess() && js.match != null){
                            match = js.match;
                        }
                    }
                }catch(Exception e){
                }
            }
            return objs;
        }

        @Override
        protected void onPostExecute(List<MatchReport> result) {
            super.onPostExecute(result);
            hideLoadingControl();
            // The flag is cleared before the next load, so only the reload that set it refreshes
            // the match.
            mWannaReload = false;
            setAdapter(result, TYPE_LIST_REPLACED);
            // A reload has also fetched the match again: its header shows the new state.
            updateMatchInfo();
        }
    }
}
