/*
 * Shared top bar and match header for match screens. A subclass calls initMatchInfoView after its
 * layout is set, assigns match, then calls updateMatchInfo to fill the league, team names, time,
 * score and live flag. The back button calls onButtonBackClick, which goes back with a slide
 * animation. The reload button calls onButtonReloadClick, which does nothing here and can be
 * overridden. The share button is always hidden.
 */
package vn.beldano.fungoal.view;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.object.Match;

public class BaseMatchInfoActivity extends BaseActivity {
	protected Button btnReload;

	protected Button btnBack;

	protected TextView tvTitle;

	protected TextView tvLeagueName;

	protected TextView tvMatchTime;

	protected TextView tvFirstTeamName;

	protected TextView tvSecondTeamName;

	protected TextView tvGoals;
	protected TextView tvLive;
	/**
	 * Assigned by subclasses; updateMatchInfo does nothing while it is null.
	 */
	protected Match match;
	
	/**
	 * Must run after setContentView with a layout that holds these ids. Otherwise btnBack is null
	 * and setBackgroundResource throws.
	 */
	protected void initMatchInfoView(){
		tvLeagueName = (TextView) findViewById(R.id.lbl_match_info_league);
		tvMatchTime = (TextView) findViewById(R.id.lbl_match_info_time);
		tvFirstTeamName = (TextView) findViewById(R.id.lbl_match_info_first_team);
		tvSecondTeamName = (TextView) findViewById(R.id.lbl_match_info_second_team);
		tvGoals = (TextView) findViewById(R.id.lbl_match_info_goals);
		tvLive = (TextView) findViewById(R.id.lbl_match_info_live);
		tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
				
		btnBack = (Button) findViewById(R.id.btn_topbar_menu);
		btnBack.setBackgroundResource(R.drawable.selector_button_back);
		btnReload = (Button) findViewById(R.id.btn_topbar_refresh);		

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onButtonBackClick();
			}
		});

		btnReload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onButtonReloadClick();
			}
		});
		
		Button btnShare = (Button)findViewById(R.id.btn_topbar_share);
		btnShare.setVisibility(View.GONE);
	}
	
	protected void onButtonBackClick(){
		onBackPressed();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	
	/**
	 * Empty hook that reload clicks call; subclasses override it to refetch.
	 */
	protected void onButtonReloadClick(){
		
	}
	
	protected void updateMatchInfo()
    {
    	if(match!=null)
		{
			 tvLeagueName.setText(match.getLeagueName());
	    	 tvFirstTeamName.setText(match.getName1());
	    	 tvSecondTeamName.setText(match.getName2());
			// With timeout 1 the two fields swap roles: tvMatchTime shows the score in bold 18,
			// for example goals 2 and 1 give "2 - 1", and tvGoals shows the date.
			if (match.getMatch_timeout() == 1)
            {
				tvGoals.setText(match.getFormatedDate());
				tvMatchTime.setText(match.getGoal1() + " - " + match.getGoal2());
				tvMatchTime.setTypeface(null, Typeface.BOLD);
				tvMatchTime.setTextSize(18f);
			} else {
				tvMatchTime.setText(match.getFormatedDate());
				tvMatchTime.setTypeface(null, Typeface.NORMAL);
				tvMatchTime.setTextSize(14f);
				// An upcoming match shows its kickoff time in place of a score.
				if (match.isUpcoming()) {
					tvGoals.setText(match.getFormatedTime());
				} else {
					tvGoals.setText(match.getGoal1() + " - "
							+ match.getGoal2());
				}
			}
			// A live match replaces tvMatchTime's text with the running match time but keeps the
			// font set above.
			if (match.getLive() == 1)
            {
				tvLive.setVisibility(View.VISIBLE);
				tvMatchTime.setText(match.getMatchRealTime());
			}
            else
            {
				tvLive.setVisibility(View.GONE);
			}
		}
    }

}
