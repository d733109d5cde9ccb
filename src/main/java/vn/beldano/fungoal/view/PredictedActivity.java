/*
 * Shows the win, draw and lost odds of one match handed in through Session, and opens
 * BettingActivity for whichever outcome the user taps. onCreate registers for the killed-process
 * callback and reads the match, then initComponentView fills the title and odds, hides the top-bar
 * buttons this screen doesn't use and wires the three outcome layouts. Each layout's listener
 * checks the match's lock and game flags and passes its outcome code to startBettingActivity. That
 * method forwards the same match through Session together with a "BettingValue" extra.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.utils.Session;

public class PredictedActivity extends BaseActivity implements KilledErrorListener {
    private TextView mBetDrawTxt;
    private TextView mBetWinTxt;
    private TextView mBetLostTxt;
    private TextView mLeagueNameTxt;
    private TextView mMatchDayTxt;
    private RelativeLayout mLayoutDraw;
    private RelativeLayout mLayoutLost;
    private RelativeLayout mLayoutWin;
    private Button mBackBtn;
    private Button mReloadBtn;
    
    /**
     * Read once in onCreate; every label and listener uses it, so it has to be set before
     * initComponentView runs.
     */
    private Match mMatch;
    private Context mContext;
    /**
     * Relaunch target for onKilledBySystem.
     */
    private PendingIntent pendingIntent;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_activity_predicted);
        DataStore.addKilledErrorListener(PredictedActivity.class.getName(), this);
        pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0,
        		new Intent(new Intent(this, RegisterActivity.class)), Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Kept so the anonymous listeners can reach the activity for toasts and startActivity.
        mContext = this;
        Bundle b = getIntent().getExtras();
        // The match is taken from Session using the extras, the same way startBettingActivity
        // hands it on to the next screen.
        mMatch = (Match) Session.getSharedObject(b);
       
        initComponentView();
    }
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes only this activity's entry, by the key used in onCreate.
		DataStore.removeKilledErrorListener(PredictedActivity.class.getName());
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
	}
	
    private void initComponentView() {
    	mBackBtn= (Button) this.findViewById(R.id.btn_topbar_menu);
    	// The share button is hidden, so onReloadBtnClickListener, attached to it below, can't be
    	// triggered from the screen.
    	mReloadBtn= (Button) this.findViewById(R.id.btn_topbar_share);
    	mReloadBtn.setVisibility(View.GONE);
    	
    	mBetDrawTxt = (TextView) this.findViewById(R.id.txt_upcoming_detail_draw);
    	mBetLostTxt = (TextView) this.findViewById(R.id.txt_upcoming_detail_lost);
        mBetWinTxt = (TextView) this.findViewById(R.id.txt_upcoming_detail_win);
        mLeagueNameTxt = (TextView) this.findViewById(R.id.lbl_match_info_league);
        mMatchDayTxt = (TextView) this.findViewById(R.id.upcoming_detail_match_day);
        
        mLayoutDraw = (RelativeLayout) this.findViewById(R.id.layout_draw);
        mLayoutLost = (RelativeLayout) this.findViewById(R.id.layout_lost);
        mLayoutWin = (RelativeLayout) this.findViewById(R.id.layout_win);
        
        TextView title = (TextView) this.findViewById(R.id.tv_topbar_title);
        // The title is "team1 - team2", built from the match's two names.
        title.setText(mMatch.getName1() + " - " + mMatch.getName2());
        
        Button reloadBtn = (Button) this.findViewById(R.id.btn_topbar_refresh);
        reloadBtn.setVisibility(View.GONE);
        
        Button mCalendarBtn = (Button) this
                .findViewById(R.id.btn_topbar_schedule_schedule);
        mCalendarBtn.setVisibility(View.GONE);

        Button mLiveBtn = (Button) this.findViewById(R.id.btn_topbar_schedule_result);
        mLiveBtn.setVisibility(View.GONE);

        Button mLeague_Btn = (Button) this
                .findViewById(R.id.btn_topbar_schedule_league);
        mLeague_Btn.setVisibility(View.GONE);
    	
		//--chu y: dang ky onlick boi button de chuyen sang 1 activity------------
        mLayoutDraw.setOnClickListener(onLayoutDrawClickListener);
        mLayoutLost.setOnClickListener(onLayoutLostClickListener);
        mLayoutWin.setOnClickListener(onLayoutWinClickListener);
        // Labels follow the outcome codes: win shows odds1, draw odds2 and lost odds3, the same
        // numbers 1, 2 and 3 that the listeners pass to startBettingActivity.
        mBetDrawTxt.setText(mMatch.getOdds2());
        mBetLostTxt.setText(mMatch.getOdds3());
        mBetWinTxt.setText(mMatch.getOdds1());
        mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
    	mBackBtn.setOnClickListener(onBackBtnClickListener);
        mReloadBtn.setOnClickListener(onReloadBtnClickListener);
    }
    
    /**
     * Opens the betting screen for the current match.
     * 
     * @param type 1 - win, 2 - draw, 3 - lost
     */
	private void startBettingActivity(int type) {

		// With no match nothing opens; the bundle carries both the outcome code and the match via
		// Session.
		if (mMatch != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("BettingValue", type);
			Session.putSharedObject(bundle, this, mMatch);
			mContext.startActivity(new Intent(mContext, BettingActivity.class)
					.putExtras(bundle));

		}
	}
    
    /**
     * Listener button
     * 
     */
    View.OnClickListener onLayoutDrawClickListener = new View.OnClickListener() {
  		@Override
  		public void onClick(View arg0) {
  			// A tap does nothing while odds_lock is below 1. When it is 1 or more, a match whose
  			// hasGame isn't 1 only shows a short toast instead of opening betting.
  			if (mMatch.getOdds_lock() >= 1) {
  				if (mMatch.getHasGame()==1) {
  					startBettingActivity(2);
  				} else {
  					Toast.makeText(mContext,
  							"Tr\ufffd\ufffd\ufffdn \ufffd\ufffd\ufffd\ufffd\ufffdu n\ufffd\ufffdy ch\ufffd\ufffda c\ufffd\ufffd game", Toast.LENGTH_SHORT)
  	  						.show();
  				}
  				
  			}

  		}
  	};
  	/**
  	 * Same checks as the draw listener, with outcome code 1.
  	 */
  	View.OnClickListener onLayoutWinClickListener = new View.OnClickListener() {
  		@Override
  		public void onClick(View arg0) {
  			if (mMatch.getOdds_lock() >= 1) {
  				if (mMatch.getHasGame()==1) {
  					startBettingActivity(1);
  				} else {
  					Toast.makeText(mContext,
  							"Tr\ufffd\ufffd\ufffdn \ufffd\ufffd\ufffd\ufffd\ufffdu n\ufffd\ufffdy ch\ufffd\ufffda c\ufffd\ufffd game", Toast.LENGTH_SHORT)
  	  						.show();
  				}
  				
  			}

  		}
  	};
  	
  	/**
  	 * Same checks as the draw listener, with outcome code 3.
  	 */
  	View.OnClickListener onLayoutLostClickListener = new View.OnClickListener() {
  		@Override
  		public void onClick(View arg0) {
  			if (mMatch.getOdds_lock() >= 1) {
  				if (mMatch.getHasGame()==1) {
  					startBettingActivity(3);
  				} else {
  					Toast.makeText(mContext,
  							"Tr\ufffd\ufffd\ufffdn \ufffd\ufffd\ufffd\ufffd\ufffdu n\ufffd\ufffdy ch\ufffd\ufffda c\ufffd\ufffd game", Toast.LENGTH_SHORT)
  	  						.show();
  				}
  				
  			}

  		}
  	};

    /**
     * Listener on back button
     */
    View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			PredictedActivity.this.onBackPressed();
			PredictedActivity.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

		}
	};
	
	 /**
     * Listener on reload button
     */
    View.OnClickListener onReloadBtnClickListener = new View.OnClickListener() {
		
		// Empty handler; its button is hidden in initComponentView.
		@Override
		public void onClick(View v) {

		}
	};

	@Override
	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
	
}
