/*
 * Shows one match passed in under the "objMatch" extra, with both teams' names, logos and odds,
 * and lets the user pick a team to continue into BettingActivity. onCreate registers the activity
 * as a killed-app listener, builds the restart PendingIntent and reads the match. Only when a
 * match is present does it call initComponentView, which fills the views and attaches the click
 * listeners. A team tap must pass the odds-lock and has-game checks; startBettingActivity then
 * forwards the received extras plus the chosen side and finishes this screen. onDestroy
 * unregisters the listener under the same class-name key used in onCreate.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.object.Match;

public class PredictedFriendsActivity extends BaseActivity implements
		KilledErrorListener {
	private Context mContext;
	private Activity mActivity;
	private Match mMatch;
	private Account mAccount;
	private DataStore mDataStore;
	/**
	 * Holds the extras read in onCreate; startBettingActivity writes into this same object and
	 * sends it on, so it must remain the one taken from the intent.
	 */
	Bundle bundle;

	private Button mBackBtn, mReloadBtn;
	private RelativeLayout mLayoutTeam1Win, mLayoutTeam2Win;
	private ImageLoader mImageLoader;
	private PendingIntent pendingIntent;

	/**
	 * Sent as "BettingValue"; which layout sends which value is fixed by the two team click
	 * listeners below.
	 */
	private final int VALUE_TEAM1_WIN = 1;
	private final int VALUE_TEAM2_WIN = 2;
	private ArrayList<ContactList> selectedObjs;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_predicted_friends);

		// Add app killed listener
		DataStore.addKilledErrorListener(
				PredictedFriendsActivity.class.getName(), this);

		// initialize pending intent to restart app when killed by system
		pendingIntent = PendingIntent.getActivity(
				this.getBaseContext(),
				0,
				new Intent(new Intent(this, RegisterActivity.class)),
				PendingIntent.FLAG_IMMUTABLE);

		mContext = this;
		mActivity = this;
		mDataStore = DataStore.getInstance();
		mImageLoader = ImageLoader.getInstance(mActivity);
		bundle = getIntent().getExtras();
		// Without extras, mMatch stays null and initComponentView is skipped, leaving the layout
		// with no text, images or click listeners, not even on the back button.
		if (bundle != null) {
			mMatch = (Match) bundle.getSerializable("objMatch");
		}

		if (mMatch != null) {
			initComponentView();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Remove app killed listener
		DataStore.removeKilledErrorListener(PredictedFriendsActivity.class
				.getName());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Takes the first ten characters as a year-month-day part split on '-' and returns the third
	 * piece, a slash, then the second, giving day/month. Input shorter than ten characters throws
	 * StringIndexOutOfBoundsException, and fewer than three pieces throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String formatDate(String datetime) {
		String strGetDate = datetime.substring(0, 10).trim();
		String[] tmp1 = strGetDate.split("-");
		return "" + tmp1[2] + "/" + tmp1[1];
	}

	private void initComponentView() {
		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mReloadBtn = (Button) findViewById(R.id.btn_topbar_share);
		// Only the back button of the top bar stays visible; the five other buttons found here are
		// hidden.
		mReloadBtn.setVisibility(View.GONE);
		Button mShareBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		mShareBtn.setVisibility(View.GONE);
		Button mScheduleBtn = (Button) findViewById(R.id.btn_topbar_schedule_schedule);
		mScheduleBtn.setVisibility(View.GONE);
		Button mResultBtn = (Button) findViewById(R.id.btn_topbar_schedule_result);
		mResultBtn.setVisibility(View.GONE);
		Button mLeagueBtn = (Button) findViewById(R.id.btn_topbar_schedule_league);
		mLeagueBtn.setVisibility(View.GONE);
		TextView mFirstTeamTxt = (TextView) findViewById(R.id.lbl_match_info_first_team);
		mFirstTeamTxt.setText(mMatch.getName1());
		// setSelected(true) is what lets a marquee-style TextView scroll its text; whether it
		// scrolls depends on the layout's ellipsize setting.
		mFirstTeamTxt.setSelected(true);
		TextView mSecondTeamTxt = (TextView) findViewById(R.id.lbl_match_info_second_team);
		mSecondTeamTxt.setText(mMatch.getName2());
		mSecondTeamTxt.setSelected(true);
		ImageView logo1 = (ImageView) findViewById(R.id.img_logo1);
		// ic_club_default is shown as the fallback image for each logo.
		mImageLoader.DisplayImage(mMatch.getLogo1(), mActivity, logo1,
				R.drawable.ic_club_default);
		ImageView logo2 = (ImageView) findViewById(R.id.img_logo2);
		mImageLoader.DisplayImage(mMatch.getLogo2(), mActivity, logo2,
				R.drawable.ic_club_default);
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.txt_hay_chon_cua));
		TextView mtTeam1NameTxt = (TextView) findViewById(R.id.txt_team1_name);
		mtTeam1NameTxt.setText(mMatch.getName1());
		TextView mtTeam2NameTxt = (TextView) findViewById(R.id.txt_team2_name);
		mtTeam2NameTxt.setText(mMatch.getName2());
		TextView mTyleXTxt = (TextView) findViewById(R.id.txt_tyle_x);
		mTyleXTxt.setText(mMatch.getAsia_odds_1());
		TextView mTyleYTxt = (TextView) findViewById(R.id.txt_tyle_y);
		mTyleYTxt.setText(mMatch.getAsia_odds_2());
		TextView mTyleMNTxt = (TextView) findViewById(R.id.txt_tyle_mn);
		// The four odds parts arrive as strings. Float.valueOf throws NumberFormatException on
		// non-numeric text and NullPointerException on null, either of which aborts onCreate.
		float x = Float.valueOf(mMatch.getAsia_odds_x());
		float y = Float.valueOf(mMatch.getAsia_odds_y());
		float m = Float.valueOf(mMatch.getAsia_odds_m());
		float n = Float.valueOf(mMatch.getAsia_odds_n());
		mTyleMNTxt.setText(mDataStore.formatTyle(x, y, m, n, 0));
		mLayoutTeam1Win = (RelativeLayout) findViewById(R.id.layout_team1_win);
		mLayoutTeam2Win = (RelativeLayout) findViewById(R.id.layout_team2_win);

		// Set listener for the elements
		mLayoutTeam1Win.setOnClickListener(onLayoutTeam1WinClickListener);
		mLayoutTeam2Win.setOnClickListener(onLayoutTeam2WinClickListener);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mBackBtn.setOnClickListener(onBackBtnClickListener);
		mReloadBtn.setOnClickListener(onReloadBtnClickListener);
	}

	View.OnClickListener onLayoutTeam1WinClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A tap continues only when getOdds_lock() is at least 1 and getHasGame() is exactly
			// 1. For example, an odds lock of 0 gives the txt_tran_dau_khoa_cuoc toast whatever
			// the has-game value is, and lock 1 with has-game 0 gives txt_tran_dau_chua_co_game.
			if (mMatch.getOdds_lock() >= 1) {

				if (mMatch.getHasGame() == 1) {
					startBettingActivity(VALUE_TEAM1_WIN);
				} else {
					Toast.makeText(mContext,
							getString(R.string.txt_tran_dau_chua_co_game),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext,
						getString(R.string.txt_tran_dau_khoa_cuoc),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Same two checks in the same order as the first-team listener, sending VALUE_TEAM2_WIN
	 * instead.
	 */
	View.OnClickListener onLayoutTeam2WinClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mMatch.getOdds_lock() >= 1) {
				if (mMatch.getHasGame() == 1) {
					startBettingActivity(VALUE_TEAM2_WIN);
				} else {
					Toast.makeText(mContext,
							getString(R.string.txt_tran_dau_chua_co_game),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext,
						getString(R.string.txt_tran_dau_khoa_cuoc),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Start Betting Activity
	 * **/
	private void startBettingActivity(int value) {

		// The incoming bundle is reused as is, so every extra received, including "objMatch",
		// passes on to BettingActivity. "BettingValue" is 1 for the first team and 2 for the
		// second, and "BettingType" 2 for the Asian-handicap odds this screen shows.
		bundle.putInt("BettingType", 2);
		// This method is reached only through listeners attached in initComponentView, which runs
		// only when mMatch came from a non-null bundle. That is why bundle is already non-null for
		// the putInt just above.
		if (mMatch != null) {

			// Both branches put the chosen side, start BettingActivity with the reused extras and
			// finish, so the value of "predicted" does not change what happens.
			if (bundle.getInt("predicted") == 1) {
				bundle.putInt("BettingValue", value);
				mContext.startActivity(new Intent(mContext,
						BettingActivity.class).putExtras(bundle));
				// finish() removes this screen from the back stack, so backing out of
				// BettingActivity does not return here.
				finish();
			} else {
				bundle.putInt("BettingValue", value);
				mContext.startActivity(new Intent(mContext,
						BettingActivity.class).putExtras(bundle));
				finish();
			}
		} else {
			Toast.makeText(mContext,
					getString(R.string.txt_tran_dau_chua_co_game),
					Toast.LENGTH_SHORT).show();
		}
	}

	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The transition is overridden right after onBackPressed so that the closing screen
			// uses the push_right animations instead of the default one.
			onBackPressed();
			/*
			 * Override effect of transition between two activities
			 */
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	View.OnClickListener onReloadBtnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
		}
	};

	/*
	 * On killed by system, restart app
	 */
	@Override
	public void onKilledBySystem() {
		// Clears every registered listener, not only this screen's, before scheduling the restart.
		// The RTC alarm fires one second after the current wall-clock time without waking a
		// sleeping device, and opens RegisterActivity through pendingIntent once System.exit has
		// ended the process.
		DataStore.removeAllKilledErrorListener();

		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

	public void setmAccount(Account mAccount) {
		this.mAccount = mAccount;
	}

	public Account getmAccount() {
		return mAccount;
	}

	public void setSelectedObjs(ArrayList<ContactList> selectedObjs) {
		this.selectedObjs = selectedObjs;
	}

	public ArrayList<ContactList> getSelectedObjs() {
		return selectedObjs;
	}
}
