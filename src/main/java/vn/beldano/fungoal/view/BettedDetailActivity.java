/*
 * Shows one placed bet: the two team names as the title, the chosen outcome with its odds, and the
 * amount staked. Everything comes from the launching Intent: the match through Session's shared
 * object, a "BettingNumber" string parsed to an int, and a "BettingValue" choice. Top-bar buttons
 * this screen does not use are hidden and the back button is wired up. As in the list screen, a
 * killed-process report schedules RegisterActivity one second later and exits.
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
import android.widget.TextView;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.utils.Session;

public class BettedDetailActivity extends BaseActivity implements KilledErrorListener
{
	private int mBetting_Number;
	private int mBettingValue;
	private Match mMatch;
	private Button mBackBtn;
	private TextView mBettingOddsTxt, mBettingNumber;
	private PendingIntent pendingIntent;
	int win_coins = 0;
	int lost_coins = 0;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keyed by class name so onDestroy removes the same listener.
		DataStore.addKilledErrorListener(BettedDetailActivity.class.getName(),
				this);
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setContentView(R.layout.layout_activity_betted_detail);
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			mMatch = (Match) Session.getSharedObject(b);
			// "BettingNumber" must be a decimal string, or Integer.parseInt throws
			// NumberFormatException.
			mBetting_Number = Integer.parseInt(b.getString("BettingNumber"));
			mBettingValue = b.getInt("BettingValue");
		}
		initComponentView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		DataStore.removeKilledErrorListener(BettedDetailActivity.class.getName());
	}

	private void initComponentView()
	{
		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);

		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(mMatch.getName1() + " - " + mMatch.getName2());

		mBettingOddsTxt = (TextView) findViewById(R.id.txt_betting_odds);

		// A choice of 1 shows the first odds and 2 shows the second; any other value, including
		// getInt's default 0, shows the third odds.
		if (mBettingValue == 1)
			mBettingOddsTxt.setText(mMatch.getName1() + " th\ufffd\ufffd\ufffdng "
					+ mMatch.getOdds1());
		else
			if (mBettingValue == 2)
				mBettingOddsTxt.setText(" D\ufffd\ufffd\ufffd \ufffd\ufffdo\ufffd\ufffdn h\ufffd\ufffda "
						+ mMatch.getOdds2());
			else
				mBettingOddsTxt.setText(mMatch.getName1() + " thua "
						+ mMatch.getOdds3());

		mBettingNumber = (TextView) findViewById(R.id.txt_betting_number);
		// Prefixing "" makes a String; setText with a bare int would treat it as a resource id.
		mBettingNumber.setText("" + mBetting_Number);

		Button reloadBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		// The shared top bar's buttons that this screen does not use are hidden.
		reloadBtn.setVisibility(View.GONE);
		Button rightBtn = (Button) findViewById(R.id.btn_topbar_share);
		rightBtn.setVisibility(View.GONE);
		Button mCalendarBtn = (Button) findViewById(R.id.btn_topbar_schedule_schedule);
		mCalendarBtn.setVisibility(View.GONE);
		Button mLiveBtn = (Button) findViewById(R.id.btn_topbar_schedule_result);
		mLiveBtn.setVisibility(View.GONE);
		Button mLeague_Btn = (Button) findViewById(R.id.btn_topbar_schedule_league);
		mLeague_Btn.setVisibility(View.GONE);
		mBackBtn.setOnClickListener(onBackBtnClickListener);
	}

	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		public void onClick(View v)
		{
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

		}
	};

	@Override
	public void onKilledBySystem() {
		// Clears all listeners, schedules the restart one second ahead, then ends the process.
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
    }
}
