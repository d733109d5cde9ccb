/*
 * Shows betting statistics for one match: the share of bets on each side of two markets, plus one
 * featured bettor per side whose entry opens that user's detail screen. onCreate takes the Match
 * from the Session shared-object store via the intent extras, binds the views and draws the rates
 * already held in the match field. It then starts PlayersLoader, which fetches the match's players
 * off the UI thread, writes fresh percentages into that same match field, and finally calls
 * updatePlayers followed by updateBettedRate on the UI thread. The reload button runs the same
 * loader again. The activity also registers as a killed-error listener; onKilledBySystem schedules
 * a relaunch into RegisterActivity and ends the process.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonMatch;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.utils.Session;

public class MemberActivity extends BaseMatchInfoActivity implements KilledErrorListener{
	
	/**
	 * Each bar's progress is the first side's percentage only (team 1, over), set in
	 * updateBettedRate.
	 */
	ProgressBar pgbAsianBetting;
	ProgressBar pgbOverUnderBetting;
	
	TextView tvAsianBettingRateTeam1;
	TextView tvAsianBettingRateTeam2;
	TextView tvOverUnderBettingRateOver;
	TextView tvOverUnderBettingRateUnder;
	
	/**
	 * Containers for the four featured bettors; they start GONE and updatePlayers alone decides
	 * whether each is shown, and stores the bettor's id in the view tag for the click handler.
	 */
	View vwAsianBettingUser1;
	View vwAsianBettingUser2;
	View vwOverUnderBettingUserOver;
	View vwOverUnderBettingUserUnder;
	

	ImageView imgAsianBettingUser1;
	ImageView imgAsianBettingUser2;
	ImageView imgOverUnderBettingUserOver;
	ImageView imgOverUnderBettingUserUnder;
	
	TextView tvAsianBettingUser1;
	TextView tvAsianBettingUser1Coins;
	TextView tvAsianBettingUser2;
	TextView tvAsianBettingUser2Coins;
	TextView tvOverUnderBettingUserOver;
	TextView tvOverUnderBettingUserOverCoins;
	TextView tvOverUnderBettingUserUnder;
	TextView tvOverUnderBettingUserUnderCoins;

	private ImageLoader mImageLoader;
	private DataStore mDataStore;
	/**
	 * Built once in onCreate and used only by onKilledBySystem, which hands it to AlarmManager to
	 * relaunch RegisterActivity.
	 */
	private PendingIntent pendingIntent;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.layout_activity_member);
		
		// Keyed by this class's name; onDestroy removes the same key, so the registration lasts
		// for the activity's lifetime.
		DataStore.addKilledErrorListener(MemberActivity.class.getName(),this);
		Context context =this.getBaseContext();
		@SuppressWarnings("rawtypes")
		Class restartService = RegisterActivity.class;
		Intent intent = new Intent(new Intent(this, restartService));
		// Prepared up front so onKilledBySystem has nothing to construct when the process is about
		// to exit.
		pendingIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
		mImageLoader = ImageLoader.getInstance(this);
		mDataStore = DataStore.getInstanceEx(MemberActivity.this);
		
		// The extras hold a Session key rather than the Match itself, and Session.getSharedObject
		// resolves it; with no extras the match field is not assigned here.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			match = (Match) Session.getSharedObject(extras);
		
		// Views must be bound before updateBettedRate writes into them; the rates are first drawn
		// from the passed match, then redrawn when PlayersLoader returns.
		initComponentView();
		updateBettedRate();
		new PlayersLoader().execute(0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DataStore.removeKilledErrorListener(MemberActivity.class.getName());
	}
	
	@Override
	protected void onButtonReloadClick() {
		// Starts a fresh fetch of players and rates before the base class handles the reload.
		new PlayersLoader().execute(0);
		super.onButtonReloadClick();
	}
	
	private void initComponentView() {
		
		initMatchInfoView();
		
		pgbAsianBetting 			= (ProgressBar) findViewById(R.id.pgb_member_asian_betting);
		pgbOverUnderBetting 		= (ProgressBar) findViewById(R.id.pgb_member_overunder_betting);
		
		tvAsianBettingRateTeam1 	= (TextView) findViewById(R.id.tv_member_asian_betting_rate_team_1);
		tvAsianBettingRateTeam2 	= (TextView) findViewById(R.id.tv_member_asian_betting_rate_team_2);
		tvOverUnderBettingRateOver 	= (TextView) findViewById(R.id.tv_member_overunder_rate_over);
		tvOverUnderBettingRateUnder = (TextView) findViewById(R.id.tv_member_overunder_rate_under);

		vwAsianBettingUser1 		= (View) findViewById(R.id.vw_member_asian_betting_user_1);
		vwAsianBettingUser2 		= (View) findViewById(R.id.vw_member_asian_betting_user_2);
		vwOverUnderBettingUserOver 	= (View) findViewById(R.id.vw_member_overunder_betting_user_over);
		vwOverUnderBettingUserUnder = (View) findViewById(R.id.vw_member_overunder_betting_user_under);
		
		// GONE so the empty slots take no space until updatePlayers fills them.
		vwAsianBettingUser1.setVisibility(View.GONE);
		vwAsianBettingUser2.setVisibility(View.GONE);
		vwOverUnderBettingUserOver.setVisibility(View.GONE);
		vwOverUnderBettingUserUnder.setVisibility(View.GONE);
		
		imgAsianBettingUser1 			= (ImageView) findViewById(R.id.img_member_asian_betting_user_1_avatar);
		imgAsianBettingUser2 			= (ImageView) findViewById(R.id.img_member_asian_betting_user_2_avatar);
		imgOverUnderBettingUserOver 	= (ImageView) findViewById(R.id.img_member_overunder_betting_user_over_avatar);
		imgOverUnderBettingUserUnder 	= (ImageView) findViewById(R.id.img_member_overunder_betting_user_under_avatar);
		
		tvAsianBettingUser1 			= (TextView) findViewById(R.id.tv_member_asian_betting_user_1_name);
		tvAsianBettingUser1Coins 		= (TextView) findViewById(R.id.tv_member_asian_betting_user_1_coins);
		tvAsianBettingUser2 			= (TextView) findViewById(R.id.tv_member_asian_betting_user_2_name);
		tvAsianBettingUser2Coins 		= (TextView) findViewById(R.id.tv_member_asian_betting_user_2_coins);
		tvOverUnderBettingUserOver 		= (TextView) findViewById(R.id.tv_member_overunder_betting_user_over_name);
		tvOverUnderBettingUserOverCoins = (TextView) findViewById(R.id.tv_member_overunder_betting_user_over_coins);
		tvOverUnderBettingUserUnder 	= (TextView) findViewById(R.id.tv_member_overunder_betting_user_under_name);
		tvOverUnderBettingUserUnderCoins= (TextView) findViewById(R.id.tv_member_overunder_betting_user_under_coins);
		
		tvTitle.setText(getString(R.string.title_member_screen));
		tvTitle.setSelected(true);
	}

	/**
	 * When both sides of a market are 0 the labels show the no-bet string instead of "0%".
	 * Example: bettedAsia1 = 60, bettedAsia2 = 40 gives bar progress 60 and labels "60%" and
	 * "40%"; both 0 gives progress 0 and the no-bet text on both labels.
	 */
	protected void updateBettedRate(){
		
		updateMatchInfo();
		
		pgbAsianBetting.setProgress(match.bettedAsia1);
		pgbOverUnderBetting.setProgress(match.bettedTaixiu1);

		if (match.bettedAsia1 == 0 && match.bettedAsia2 == 0){
			tvAsianBettingRateTeam1.setText(getString(R.string.no_bet_at_all));
			tvAsianBettingRateTeam2.setText(getString(R.string.no_bet_at_all));
		} else {
			tvAsianBettingRateTeam1.setText(match.bettedAsia1 + "%");
			tvAsianBettingRateTeam2.setText(match.bettedAsia2 + "%");
		}
		
		if (match.bettedTaixiu1 == 0 && match.bettedTaixiu2 == 0){
			tvOverUnderBettingRateOver.setText(getString(R.string.no_bet_at_all));
			tvOverUnderBettingRateUnder.setText(getString(R.string.no_bet_at_all));
		} else {
			tvOverUnderBettingRateOver.setText(match.bettedTaixiu1 + "%");
			tvOverUnderBettingRateUnder.setText(match.bettedTaixiu2 + "%");
		}
	}
	
	/**
	 * Tapping your own entry does nothing. For anyone else, the account is fetched on a plain
	 * thread, then the result is handled back on the UI thread: success starts UserDetailActivity
	 * with the account stored through Session, failure shows the server's error message.
	 */
	protected void goToUserActivity(final int userId){
		Account me = mDataStore.getAccount();
		
		if (me.getId() != userId){
			Thread dataInitializationThread = new Thread(){							
				@Override
				public void run(){
					// Network call, kept off the UI thread; only the UI work below is posted back
					// with runOnUiThread.
					final JsonAccount js = JsonAccount.loadInfo(userId);
					
					runOnUiThread(new Runnable(){
						public void run(){
							if (js.isSuccess()){
								Bundle bundle = new Bundle();
								// Only the first account in the response is passed on.
								Session.putSharedObject(bundle,MemberActivity.this, js.accounts.get(0));
	
								startActivity(new Intent(MemberActivity.this, UserDetailActivity.class).putExtras(bundle));
							} else
								Toast.makeText(MemberActivity.this, js.getErrorMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
			dataInitializationThread.start();
		}
	}
	
	/**
	 * Type codes 10, 11, 20 and 21 fill the team 1, team 2, over and under slots; the first
	 * account of each code wins, later duplicates and any other code are skipped by falling
	 * through all four checks.
	 */
	protected void updatePlayers(List<Account> accounts){
		Account userAsianTeam1 = null;
		Account userAsianTeam2 = null;
		Account userOver = null;
		Account userUnder = null;
		
		for(Account account : accounts){
			if (account.type == 10 && userAsianTeam1 == null){
				userAsianTeam1 = account;
				continue;
			}
			
			if (account.type == 11 && userAsianTeam2 == null){
				userAsianTeam2 = account;
				continue;
			}
			
			if (account.type == 20 && userOver == null){
				userOver = account;
				continue;
			}
			
			if (account.type == 21 && userUnder == null){
				userUnder = account;
				continue;
			}
		}
		
		// A missing slot becomes INVISIBLE when its partner in the same market is shown, so the
		// pair keeps its space, and GONE when neither is. Example: only a type 10 account gives
		// slot 1 VISIBLE and slot 2 INVISIBLE; no accounts at all gives both GONE.
		if (userAsianTeam1 != null){
			mImageLoader.DisplayImage(userAsianTeam1.getAvatar(), MemberActivity.this, imgAsianBettingUser1, R.drawable.default_avatar);
			tvAsianBettingUser1.setText(userAsianTeam1.getName());
			tvAsianBettingUser1Coins.setText(String.valueOf(userAsianTeam1.getDeposit()) + " xu");
			// The click listener reads the id back from the tag at click time instead of capturing
			// the account object.
			vwAsianBettingUser1.setTag(userAsianTeam1.getId());
			vwAsianBettingUser1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goToUserActivity((Integer) vwAsianBettingUser1.getTag());
				}
			});
			vwAsianBettingUser1.setVisibility(View.VISIBLE);
		} else {
			vwAsianBettingUser1.setVisibility(userAsianTeam2 != null ? View.INVISIBLE : View.GONE);
		}
		
		if (userAsianTeam2 != null){
			mImageLoader.DisplayImage(userAsianTeam2.getAvatar(), MemberActivity.this, imgAsianBettingUser2, R.drawable.default_avatar);
			tvAsianBettingUser2.setText(userAsianTeam2.getName());
			tvAsianBettingUser2Coins.setText(String.valueOf(userAsianTeam2.getDeposit()) + " xu");
			vwAsianBettingUser2.setTag(userAsianTeam2.getId());
			vwAsianBettingUser2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goToUserActivity((Integer) vwAsianBettingUser2.getTag());	
				}
			});
			vwAsianBettingUser2.setVisibility(View.VISIBLE);
		} else {
			vwAsianBettingUser2.setVisibility(userAsianTeam1 != null ? View.INVISIBLE : View.GONE);
		}

		if (userOver != null){
			mImageLoader.DisplayImage(userOver.getAvatar(), MemberActivity.this, imgOverUnderBettingUserOver, R.drawable.default_avatar);
			tvOverUnderBettingUserOver.setText(userOver.getName());
			tvOverUnderBettingUserOverCoins.setText(String.valueOf(userOver.getDeposit()) + " xu");
			vwOverUnderBettingUserOver.setTag(userOver.getId());
			vwOverUnderBettingUserOver.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goToUserActivity((Integer) vwOverUnderBettingUserOver.getTag());	
				}
			});		
			vwOverUnderBettingUserOver.setVisibility(View.VISIBLE);
		} else {
			vwOverUnderBettingUserOver.setVisibility(userUnder != null ? View.INVISIBLE : View.GONE);
		}
		
		if (userUnder != null){
			mImageLoader.DisplayImage(userUnder.getAvatar(), MemberActivity.this, imgOverUnderBettingUserUnder, R.drawable.default_avatar);
			tvOverUnderBettingUserUnder.setText(userUnder.getName());
			tvOverUnderBettingUserUnderCoins.setText(String.valueOf(userUnder.getDeposit()) + " xu");
			vwOverUnderBettingUserUnder.setTag(userUnder.getId());
			vwOverUnderBettingUserUnder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goToUserActivity((Integer) vwOverUnderBettingUserUnder.getTag());
				}
			});
			vwOverUnderBettingUserUnder.setVisibility(View.VISIBLE);
		} else {
			vwOverUnderBettingUserUnder.setVisibility(userOver != null ? View.INVISIBLE : View.GONE);
		}
	}
	
	/**
	 * Fetches the full match detail; onPostExecute replaces the match field with whatever came
	 * back, including the empty new Match returned when there is no network, the response fails or
	 * an exception is thrown.
	 */
	class MatchDetailLoadTask extends AsyncTask<Integer, Integer, Match> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Match doInBackground(Integer... params) {

			Match output = new Match();
		
			if (NetworkUtility.hasNetworkConnection() == false)
				return output;
			
			try {
				JsonMatch js = JsonMatch.loadMatchDetail(match.getId());
				// On an unsuccessful response output stays the empty Match created above.
				if (js.isSuccess())
					output = js.match;
			} catch (Exception e) {
				return output;
			}

			return output;
		}

		@Override
		protected void onPostExecute(Match result) {
			super.onPostExecute(result);
			
			match = result;
			updateBettedRate();
		}
	}
	
	/**
	 * Refreshes both the bet percentages and the featured bettors in one request.
	 */
	class PlayersLoader extends AsyncTask<Integer, Integer, List<Account>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Account> doInBackground(Integer... params) {

			List<Account> output = new ArrayList<Account>();
		
			if (NetworkUtility.hasNetworkConnection() == false)
				return output;
			
			try {
				JsonAccount js = JsonAccount.loadMatchPlayers(match.getId());
				if (js.isSuccess()){
					// These fields of the shared match are written on the background thread and
					// read afterwards by updateBettedRate in onPostExecute.
					match.bettedAsia1 = js.asia1;
					match.bettedAsia2 = js.asia2;
					match.bettedTaixiu1 = js.taixiu1;
					match.bettedTaixiu2 = js.taixiu2;
					
					// Any exception is swallowed, leaving an empty list; updatePlayers then sets
					// all four slots GONE, while the rates keep the match's current values.
					output.addAll(js.accounts);
				}
			} catch (Exception e) {
			}

			return output;
		}

		@Override
		protected void onPostExecute(List<Account> result) {
			super.onPostExecute(result);

			// updatePlayers runs first, then updateBettedRate redraws the bars and labels from the
			// percentages just stored in match.
			updatePlayers(result);
			updateBettedRate();
		}
	}


	/*
	 * Called whenever system kills this app because of memory.
	 */
	@Override
	public void onKilledBySystem() {
		// Listeners are cleared here because onDestroy will not run once System.exit ends the
		// process.
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time and does not wake the device; the alarm fires about 1000 ms
		// from now and opens RegisterActivity through the intent built in onCreate.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
}
