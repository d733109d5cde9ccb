/*
 * Shows a match with both teams' odds and lets the user pick a side against a single rival
 * account, which either arrives in the "ObjAccount" extra or is fetched at random from the server.
 * onCreate reads the match through Session, sets mDataStore and builds the views. It then either
 * copies the given account into mAccount or starts RandomRivalLoadTask, which disables both team
 * layouts until it delivers an account. A team tap requires a rival whose id is not "0", an open
 * odds lock and a game; startBettingActivity then sends a fresh bundle to BettingActivity and
 * finishes. The killed-app listener is added in onCreate and removed in onDestroy under the class
 * name.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Banner;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.utils.Session;

public class PredictedRandomRivalActivity extends BaseActivity implements
		KilledErrorListener {
	private Context mContext;
	private Activity mActivity;
	private Match mMatch;
	/**
	 * The rival, held as a ContactList because startBettingActivity sends it inside a ContactList
	 * list; it stays null until setRandomAdapter runs.
	 */
	private ContactList mAccount;
	private DataStore mDataStore;

	private Button mBackBtn, mReloadBtn;
	private RelativeLayout mLayoutTeam1Win, mLayoutTeam2Win;
	private ImageLoader mImageLoader;
	private PendingIntent pendingIntent;

	private final int VALUE_TEAM1_WIN = 1;
	private final int VALUE_TEAM2_WIN = 2;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the layout of PredictedFriendsActivity, so the view ids looked up in
		// initComponentView match that screen. requestWindowFeature has to come first, as Android
		// refuses it once content is set.
		setContentView(R.layout.layout_activity_predicted_friends);

		// Add app killed listener
		DataStore.addKilledErrorListener(
				PredictedRandomRivalActivity.class.getName(), this);

		// Init pending intent for restarting app
		pendingIntent = PendingIntent.getActivity(
				this.getBaseContext(),
				0,
				new Intent(new Intent(this, RegisterActivity.class)),
				PendingIntent.FLAG_IMMUTABLE);

		mContext = this;
		mActivity = this;
		mImageLoader = ImageLoader.getInstance(mActivity);

		// get data from bundle
		Bundle b = getIntent().getExtras();

		// init DataStore
		setmDataStore(DataStore.getInstanceEx(mContext));

		// b is dereferenced here and on the next line with no null check, so this screen has to be
		// started with extras.
		mMatch = (Match) Session.getSharedObject(b);
		Account account = (Account) b.getSerializable("ObjAccount");

		// init components and set listener
		initComponentView();

		// initComponentView has already run, with mDataStore set beforehand for formatTyle, and it
		// has to stay ahead of the task. execute calls onPreExecute on this thread at once, and
		// disableBtn needs the two team layouts that initComponentView assigned.
		if (account == null) {
			// The Integer argument is never read by doInBackground.
			new RandomRivalLoadTask()
					.execute(new Integer[] { (Integer) 0 });
		} else {
			setRandomAdapter(account);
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
		DataStore.removeKilledErrorListener(PredictedRandomRivalActivity.class
				.getName());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Same day/month extraction as on the friends screen: the characters before position ten are
	 * split on '-', and pieces two and one are joined with '/'. Short or undashed input throws.
	 */
	public String formatDate(String datetime) {
		String strGetDate = datetime.substring(0, 10).trim();
		String[] tmp1 = strGetDate.split("-");
		return "" + tmp1[2] + "/" + tmp1[1];
	}

	private void initComponentView() {
		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mReloadBtn = (Button) findViewById(R.id.btn_topbar_share);
		// Of the top bar's buttons, only back stays visible and gets a listener here.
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
		mFirstTeamTxt.setSelected(true);
		TextView mSecondTeamTxt = (TextView) findViewById(R.id.lbl_match_info_second_team);
		mSecondTeamTxt.setText(mMatch.getName2());
		mSecondTeamTxt.setSelected(true);
		ImageView logo1 = (ImageView) findViewById(R.id.img_logo1);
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
		// Parsing throws on null or non-numeric odds strings, which aborts onCreate before any
		// click listener is set.
		float x = Float.valueOf(mMatch.getAsia_odds_x());
		float y = Float.valueOf(mMatch.getAsia_odds_y());
		float m = Float.valueOf(mMatch.getAsia_odds_m());
		float n = Float.valueOf(mMatch.getAsia_odds_n());
		mTyleMNTxt.setText(mDataStore.formatTyle(x, y, m, n, 0));
		mLayoutTeam1Win = (RelativeLayout) findViewById(R.id.layout_team1_win);
		mLayoutTeam2Win = (RelativeLayout) findViewById(R.id.layout_team2_win);

		// set listener for the objects
		mLayoutTeam1Win.setOnClickListener(onLayoutTeam1WinClickListener);
		mLayoutTeam2Win.setOnClickListener(onLayoutTeam2WinClickListener);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mBackBtn.setOnClickListener(onBackBtnClickListener);
	}

	View.OnClickListener onLayoutTeam1WinClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A rival is required first. mAccount is null until setRandomAdapter runs, and an id
			// of "0" is rejected with the same txt_ko_co_user toast. Only after that are the
			// odds-lock (at least 1) and has-game (exactly 1) checks applied.
			if (mAccount == null || "0".equals(mAccount.getId())) {
				Toast.makeText(mContext,
						getString(R.string.txt_ko_co_user),
						Toast.LENGTH_SHORT).show();
			} else {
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

		}
	};

	/**
	 * Same order of checks as the first-team listener, sending VALUE_TEAM2_WIN.
	 */
	View.OnClickListener onLayoutTeam2WinClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mAccount == null || "0".equals(mAccount.getId())) {
				Toast.makeText(mContext,
						getString(R.string.txt_ko_co_user),
						Toast.LENGTH_SHORT).show();
			} else {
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

		}
	};

	/**
	 * Start Betting Activity
	 * **/
	private void startBettingActivity(int value) {

		// init
		Bundle bundle = new Bundle();
		// The single rival goes into a one-element list under "objListAccount", and "predicted" is
		// set to 2. Since the bundle is new, none of the extras this screen received are passed
		// on.
		ArrayList<ContactList> mListAccount = new ArrayList<ContactList>();

		// set data
		mListAccount.add(mAccount);

		bundle.putSerializable("objMatch", mMatch);
		bundle.putParcelableArrayList("objListAccount", mListAccount);
		bundle.putInt("predicted", 2);

		bundle.putInt("BettingValue", value);
		bundle.putInt("BettingType", 2);
		mContext.startActivity(new Intent(mContext, BettingActivity.class)
				.putExtras(bundle));
		// Closing this screen means backing out of BettingActivity skips the rival pick.
		finish();
	}

	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();

			/*
			 * Override effect of transition between two activities
			 */
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	private void setAdapter(List<Banner> mBanner) {
		if (mBanner.size() == 0) {
			return;
		}

	}

	/**
	 * Copies an Account into a new ContactList, replacing any earlier rival. The id becomes a
	 * String by concatenation, so an id of 42 is stored as "42", which is what the click listeners
	 * compare against "0".
	 */
	private void setRandomAdapter(Account obj) {
		mAccount = new ContactList();
		mAccount.setId("" + obj.getId());
		mAccount.setName(obj.getName());
		mAccount.setAvatar(obj.getAvatar());
	}

	/**
	 * Fetches a random rival off the UI thread. onPreExecute and onPostExecute run on the UI
	 * thread around the request, so the team layouts stay disabled for exactly as long as it
	 * takes.
	 */
	class RandomRivalLoadTask extends
			AsyncTask<Integer, Integer, Account> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			disableBtn();
		}

		@Override
		protected Account doInBackground(Integer... params) {
			// An empty Account is returned when there is no network, when isSuccess() is false or
			// when the request throws. Only a successful response replaces it with obj.mAccount,
			// and setRandomAdapter copies whichever comes back.
			Account objAccount = new Account();

			if (!NetworkUtility.hasNetworkConnection()) {
				return objAccount;
			}
			try {
				JsonAccount obj = JsonAccount.loadRandomRivalAccount();
				if (obj.isSuccess()) {
					objAccount = obj.mAccount;
				}
			} catch (Exception ex) {
				return objAccount;
			}
			return objAccount;
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			enableBtn();
			// Enabling the layouts before mAccount is set does no harm, because both happen in one
			// UI-thread callback and no tap can be handled in between.
			setRandomAdapter(result);
		}

	}

	/**
	 * Keeps both team layouts from taking taps while the random rival is still loading.
	 */
	private void disableBtn() {
		mLayoutTeam1Win.setEnabled(false);
		mLayoutTeam2Win.setEnabled(false);
	}

	private void enableBtn() {
		mLayoutTeam1Win.setEnabled(true);
		mLayoutTeam2Win.setEnabled(true);
	}

	@Override
	public void onKilledBySystem() {
		// Drops every registered listener, schedules RegisterActivity one second ahead on the wall
		// clock through pendingIntent, then ends the process so the alarm restarts the app.
		DataStore.removeAllKilledErrorListener();

		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

	/**
	 * Set from DataStore.getInstanceEx in onCreate, before initComponentView needs it for
	 * formatTyle.
	 */
	public void setmDataStore(DataStore mDataStore) {
		this.mDataStore = mDataStore;
	}

	public DataStore getmDataStore() {
		return mDataStore;
	}
}
