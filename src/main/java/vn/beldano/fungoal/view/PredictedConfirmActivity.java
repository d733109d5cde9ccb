/*
 * Shows a bet that another user sent to the current account and lets the current user confirm or
 * cancel it on the server. onCreate takes the Betting from Session using the intent extras and the
 * account from DataStore, then fills every view once. Each view picks the other participant's data
 * by testing whether the current account is the bet's first user. Confirm and cancel each start a
 * new LoadDataAsyncTask that calls JsonMatch off the main thread, reports the result on the main
 * thread and then always closes the screen.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonMatch;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Betting;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.view.gui.RoundedImageView;

public class PredictedConfirmActivity extends BaseActivity {
	private Context mContext;
	private Activity mActivity;
	private DataStore mDataStore;
	private ImageLoader mImageLoader;
	/**
	 * Compared with mBetting.getUserId1() in every branch below: when they match, the other
	 * participant is user 2, otherwise user 1.
	 */
	private Account mCurrAccount;
	private Betting mBetting;

	/**
	 * Holds only the most recent task; each button click replaces it.
	 */
	private AsyncTask<String, String, Boolean> mBgLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An ARGB color of 0 is fully transparent, so the activity behind stays visible around the
		// layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		setContentView(R.layout.layout_activity_predicted_confirm);
		mContext = this;
		mActivity = this;
		mDataStore = DataStore.getInstance();
		Bundle b = getIntent().getExtras();
		// The cast assumes Session stored a Betting for these extras; any other stored type throws
		// ClassCastException here.
		mBetting = (Betting) Session.getSharedObject(b);
		mImageLoader = ImageLoader.getInstance(mContext);
		DataStore objDataStore = DataStore.getInstance();
		mCurrAccount = objDataStore.getAccount();
		initComponentView();
	}

	private void initComponentView() {
		// The bar stays hidden until a task's onPreExecute shows it.
		hideSmallLoading();
		RoundedImageView icon_user = (RoundedImageView) findViewById(R.id.img_icon_user);
		if (mCurrAccount.getId() == mBetting.getUserId1()) {
			mImageLoader.DisplayImage(mBetting.getAvatar2(), mActivity,
					icon_user, R.drawable.default_avatar);
		} else {
			mImageLoader.DisplayImage(mBetting.getAvatar1(), mActivity,
					icon_user, R.drawable.default_avatar);
		}

		TextView usernamestring = ((TextView) findViewById(R.id.txt_user_name));
		if (mCurrAccount.getId() == mBetting.getUserId1()) {
			usernamestring.setText(mBetting.getUserName2());
		} else {
			usernamestring.setText(mBetting.getUserName1());
		}

		TextView goals = (TextView) findViewById(R.id.lbl_match_info_goals);
		TextView mMatchTimeTxt = (TextView) findViewById(R.id.lbl_match_info_time);
		TextView mFirstTeamTxt = (TextView) findViewById(R.id.lbl_match_info_first_team);
		TextView mSecondTeamTxt = (TextView) findViewById(R.id.lbl_match_info_second_team);
		TextView selectedTeam = ((TextView) findViewById(R.id.txt_odds_index));
		TextView selectedTeamName = ((TextView) findViewById(R.id.txt_team_name_selcted));
		selectedTeamName.setSelected(true);

		TextView txtCoins = ((TextView) findViewById(R.id.txt_coins));
		TextView txtMessage = ((TextView) findViewById(R.id.txt_message_q));
		txtMessage.setText(mBetting.getMessage());

		// The same match time feeds two views: the date as dd/MM here and the clock time as HH:mm
		// in the goals view.
		mMatchTimeTxt.setText(StringHelper.getFormatedDate(
				mBetting.getMatchTime(), "dd/MM"));
		goals.setText(StringHelper.getFormatedDate(mBetting.getMatchTime(),
				"HH:mm"));
		mFirstTeamTxt.setText(mBetting.getTeamName1());
		mSecondTeamTxt.setText(mBetting.getTeamName2());

		// bet type 2 is Asian handicap, 3 is over/under
		TextView txtBetType = (TextView) findViewById(R.id.txt_bettype);
		// For any bet type other than 2 or 3, the layout's default text stays in place.
		if (mBetting.bet_type == 2) {
			txtBetType.setText(this.getString(R.string.bet_type_asia_ex));
		} else if (mBetting.bet_type == 3) {
			txtBetType.setText(this.getString(R.string.bet_type_taixiu_ex));
		}

		if (mCurrAccount.getId() == mBetting.getUserId1()) {
			selectedTeam.setText(mBetting.getUserName2() + " "
					+ this.getString(R.string.txt_da_chon));
		} else {
			selectedTeam.setText(mBetting.getUserName1() + " "
					+ this.getString(R.string.txt_da_chon));
		}

		// Uses the other participant's odds index: 1 maps to team 1 for bet type 2 or to txt_tai
		// otherwise, and any other value maps to team 2 or txt_xiu. Example: the current user is
		// user 1, getOddsIndex2() is 1 and bet_type is 3, so txt_tai is shown.
		if (mCurrAccount.getId() == mBetting.getUserId1()) {
			if (mBetting.getOddsIndex2() == 1) {
				if (mBetting.bet_type == 2) {
					selectedTeamName.setText(mBetting.getTeamName1());
				} else {
					selectedTeamName.setText(this.getString(R.string.txt_tai));
				}
			} else {
				if (mBetting.bet_type == 2) {
					selectedTeamName.setText(mBetting.getTeamName2());
				} else {
					selectedTeamName.setText(this.getString(R.string.txt_xiu));
				}
			}
		} else {
			if (mBetting.getOddsIndex1() == 1) {
				if (mBetting.bet_type == 2) {
					selectedTeamName.setText(mBetting.getTeamName1());
				} else {
					selectedTeamName.setText(this.getString(R.string.txt_tai));
				}
			} else {
				if (mBetting.bet_type == 2) {
					selectedTeamName.setText(mBetting.getTeamName2());
				} else {
					selectedTeamName.setText(this.getString(R.string.txt_xiu));
				}
			}
		}

		TextView txt_odds_ym = ((TextView) findViewById(R.id.txt_odds_xymn));
		TextView txt_odds_1 = ((TextView) findViewById(R.id.txt_odds_1));
		TextView txt_odds_3 = ((TextView) findViewById(R.id.txt_odds_3));

		// The first odds line takes the handicap value only for type 2; every other type gets the
		// txt_tai label and asia_over.
		if (mBetting.bet_type == 2) {
			txt_odds_1.setText(mBetting.getAsia_odds_1());
		} else {
			txt_odds_1.setText(this.getString(R.string.txt_tai) + " "
					+ mBetting.asia_over);
		}

		// The second line gets asia_under with txt_xiu only for type 3; every other type gets
		// getAsia_odds_2().
		if (mBetting.bet_type == 3) {
			txt_odds_3.setText(mBetting.asia_under + " "
					+ this.getString(R.string.txt_xiu));
		} else {
			txt_odds_3.setText(mBetting.getAsia_odds_2());
		}

		String oddsYM = "";
		// Type 2 parses four strings and formats them with formatTyle. Other types show asia_ou_x,
		// followed by asia_ou_y only when y is nonzero. Example: x "2.5" and y "0" show only the
		// formatted x. Text that is not a number throws NumberFormatException.
		if (mBetting.bet_type == 2) {
			float x = Float.valueOf(mBetting.getAsia_odds_x());
			float y = Float.valueOf(mBetting.getAsia_odds_y());
			float m = Float.valueOf(mBetting.getAsia_odds_m());
			float n = Float.valueOf(mBetting.getAsia_odds_n());
			oddsYM = mDataStore.formatTyle(x, y, m, n, 0);
		} else if (Float.parseFloat(mBetting.asia_ou_y) != 0) {
			oddsYM = (mDataStore.formatString(Float
					.parseFloat(mBetting.asia_ou_x))) + " "
					+ (mDataStore.formatString(Float
							.parseFloat(mBetting.asia_ou_y)));
		} else {
			oddsYM = (mDataStore.formatString(Float
					.parseFloat(mBetting.asia_ou_x)));
		}
		txt_odds_ym.setText(oddsYM);

		// Shows money1 unless it parses to 0, in which case money2 is shown. Example: money1 "0"
		// and money2 "500" show "500".
		txtCoins.setText((Integer.parseInt(mBetting.getMoney1()) == 0) ? mBetting
				.getMoney2() : mBetting.getMoney1());

		Button mCloseBtn = (Button) findViewById(R.id.btn_pre_close);
		mCloseBtn.setOnClickListener(onCloseBtnClickListener);

		Button mConfirmBtn = (Button) findViewById(R.id.btn_pre_confirm);
		// State 2 hides the confirm button; cancel and close stay available.
		if (mBetting.getState() == 2) {
			mConfirmBtn.setVisibility(View.GONE);
		} else {
			mConfirmBtn.setVisibility(View.VISIBLE);
		}
		mConfirmBtn.setOnClickListener(onConfirmBtnClickListener);

		Button btnCancel = (Button) findViewById(R.id.btn_pre_cancel);
		btnCancel.setOnClickListener(onCancelBtnClickListener);
	}

	View.OnClickListener onCloseBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener onCancelBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new task is needed on each click because an AsyncTask instance can be executed
			// only once; a second execute throws IllegalStateException.
			mBgLoader = new LoadDataAsyncTask(LoadDataAsyncTask.TYPE_CANCEL);
			mBgLoader.execute();
		}
	};

	View.OnClickListener onConfirmBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mBgLoader = new LoadDataAsyncTask(LoadDataAsyncTask.TYPE_OK);
			mBgLoader.execute();
		}
	};

	/**
	 * Non-static inner class, so it reads the activity's mCurrAccount and mBetting and calls its
	 * loading helpers and finish.
	 */
	public class LoadDataAsyncTask extends AsyncTask<String, String, Boolean> {
		public static final int TYPE_OK = 0;
		public static final int TYPE_CANCEL = 1;
		public static final int TYPE_NEW = 2;
		private int type;
		/**
		 * errorCode and erroMessage are written in doInBackground and read in onPostExecute;
		 * AsyncTask publishes the background writes to the main thread.
		 */
		private int errorCode;
		private String erroMessage = "";

		public LoadDataAsyncTask(int type){
			super();
			this.type = type;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showSmallLoading();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			JsonMatch js = new JsonMatch();
			// Both cases send only the bet id; the outcome fields below come from whichever
			// JsonMatch the switch leaves in js.
			switch (type) {
			case TYPE_OK:
				if (mCurrAccount.getId() == mBetting.getUserId1()) {
					js = JsonMatch
							.confirmBetting(mBetting.bet_id);
				} else {
					js = JsonMatch
							.confirmBetting(mBetting.bet_id);
				}
				break;
			case TYPE_CANCEL:
				if (mCurrAccount.getId() == mBetting.getUserId1()) {
					js = JsonMatch.cancelBetting(mBetting.bet_id);
				} else {
					js = JsonMatch.cancelBetting(mBetting.bet_id);
				}
				break;
			default:
				break;
			}
			errorCode = js.getErrorCode();
			erroMessage = js.getErrorMessage();
			return js.isSuccess();
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideSmallLoading();
			// Runs on the main thread, so toasts and startActivity are allowed here.
			if (result){
				Toast.makeText(mContext, getString(R.string.update_success),
						Toast.LENGTH_SHORT).show();
			} else {
				// error 78 on confirm: offer to update coins
				if(type == TYPE_OK && errorCode == 78){
					Bundle bundle = new Bundle();    
					bundle.putInt("notify_type", 0);
					bundle.putString("notify_title", getString(R.string.dialog_update_coins));
					// An empty server message is replaced with the betting_fail text before it is
					// passed to NotificationAlertActivity.
					if(erroMessage.equals("")){
						erroMessage = getString(R.string.betting_fail);
					}
					bundle.putString("notify_message", erroMessage);
					Intent i = new Intent(mContext, NotificationAlertActivity.class).putExtras(bundle);
					startActivity(i);

				} else {
					// Other failures show the server message, or the generic error text when it is
					// empty.
					if (erroMessage.equals("")) {
						Toast.makeText(mContext,
								getString(R.string.error), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mContext, erroMessage, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			// Runs for every outcome, including after the alert activity is started.
			finish();
		}
	}

	private void showSmallLoading(){
		ProgressBar loading = (ProgressBar)findViewById(R.id.progress_bar);
		// The null check keeps both helpers harmless when the layout has no progress_bar.
		if(loading != null){
			loading.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void hideSmallLoading(){
		ProgressBar loading = (ProgressBar)findViewById(R.id.progress_bar);
		if(loading != null){
			loading.setVisibility(View.GONE);
		}
	}
}
