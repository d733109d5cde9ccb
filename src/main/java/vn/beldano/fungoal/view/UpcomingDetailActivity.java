/*
 * Shows the detail screen of one upcoming match, which arrives through Session in the launching
 * intent's extras, together with an optional "ObjAccount" account and an "Is11Game" flag.
 * initComponentView binds the views, shows the title and odds rows from the match, wires the four
 * odds cells, and starts two background loads: a broadcast message and a top user row. The odds
 * cells open one of three screens depending on the flag and the account. Worker results that are
 * not AsyncTask results come back to the UI thread through mHandler as the numeric message codes.
 * The activity registers itself as a killed-error listener for its whole lifetime; when that
 * callback fires, it schedules RegisterActivity and exits the process.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonMatch;
import vn.beldano.fungoal.clientserver.JsonRoam;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.object.MatchComment;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.gui.RoundedImageView;
import vn.beldano.fungoal.view.holder.FriendsTabHolder;

public class UpcomingDetailActivity extends BaseMatchInfoActivity implements
		KilledErrorListener {

	/**
	 * Message codes for mHandler's what field. All six values differ, so each switch case handles
	 * exactly one outcome; only the three send codes are visible outside this class.
	 */
	private static final int GET_DATA_FAIL = 1;
	private static final int GET_ACCOUNT_SUCCESS = 2;
	private static final int GET_ACCOUNT_FAIL = 3;
	public static final int SEND_SUCCESS = 4;
	public static final int SEND_FAIL = 5;
	public static final int SEND_EMPTY = 6;
	/**
	 * Both mContext and mActivity point at this activity once onCreate has run.
	 */
	private Context mContext;
	private Activity mActivity;
	/**
	 * Written by the worker thread in the top-user click handler before it sends
	 * GET_ACCOUNT_SUCCESS, so the handler finds it set when it passes it on to UserDetailActivity.
	 */
	private Account mAccount;
	/**
	 * The launching intent's extras. The account branch of the odds cells writes into this same
	 * bundle and forwards it, so keys from an earlier click are still present on the next one.
	 */
	private Bundle mExtras;
	/**
	 * Built in onCreate and only fired by the alarm set in onKilledBySystem.
	 */
	private PendingIntent pendingIntent;
	private DataStore mDataStore;
	private ImageLoader mImageLoader;
	View vwTopUser;

	private EditText mContentEdt;
	/**
	 * Non-null only when the launching extras carried "ObjAccount". This is why the branches that
	 * use it can also write to mExtras without a null check.
	 */
	private Account mBundleAccount = null;
	private boolean is11Game = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_upcoming_detail);

		// The key is the class name, and onDestroy removes by the same key, so at most one
		// listener per class is held under it.
		DataStore.addKilledErrorListener(UpcomingDetailActivity.class.getName(),
				this);

		// Opens RegisterActivity when the alarm in onKilledBySystem fires; it must exist before
		// that callback can run.
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				Intent.FLAG_ACTIVITY_CLEAR_TOP);

		mContext = this;
		mActivity = this;
		mImageLoader = ImageLoader.getInstance(mActivity);
		mDataStore = DataStore.getInstanceEx(mContext);

		mExtras = this.getIntent().getExtras();

		if (mExtras != null) {
			// initComponentView dereferences match straight away, so the launching intent is
			// expected to carry the shared match.
			match = (Match) Session.getSharedObject(mExtras);
			mBundleAccount = (Account) mExtras
					.getSerializable("ObjAccount");
			is11Game = mExtras.getBoolean("Is11Game", false);
		}

		initComponentView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must use the same key as the registration in onCreate, or the store would keep a
		// reference to the destroyed activity.
		DataStore.removeKilledErrorListener(UpcomingDetailActivity.class
				.getName());
	};

	@Override
	protected void onButtonReloadClick() {
		// Reloads the match from the server; MatchDetailLoadTask then repaints the match and odds
		// views with the result.
		new MatchDetailLoadTask().execute(0);
	}

	private void initComponentView() {
		// Setup data for matchcomment listview
		mMatchCommentListView = (ListView) findViewById(R.id.upcoming_detail_listview_matchcomment);
		View header = LayoutInflater.from(this).inflate(
				R.layout.view_header_upcoming_detail, null);
		// The header goes in before setAdapter, the order older Android releases require. Passing
		// false makes the header row unselectable.
		mMatchCommentListView.addHeaderView(header, null, false);

		// Stays hidden until BossUserLoadTask returns an account.
		vwTopUser = findViewById(R.id.layout_boss);
		vwTopUser.setVisibility(View.GONE);

		initMatchInfoView();
		vwBetting = findViewById(R.id.vw_betting);
		// Requires both values to be exactly 1. For example, odds_lock 2 with hasGame 1 hides the
		// row here, while the three layout listeners below accept any odds_lock of 1 or more.
		if (match.getOdds_lock() == 1 && match.getHasGame() == 1) {
			vwBetting.setVisibility(View.VISIBLE);
		} else {
			vwBetting.setVisibility(View.GONE);
		}

		mMatchCommentListView.setAdapter(null);

		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);

		// setSelected(true) lets a marquee-style TextView scroll a long "name1 - name2" title.
		tvTitle.setText(match.getName1() + " - " + match.getName2());
		tvTitle.setSelected(true);

		vwAsianBetting = findViewById(R.id.vw_betting_asian);
		vwOverUnderBetting = findViewById(R.id.vw_betting_overunder);
		asiaLeft = (LinearLayout) findViewById(R.id.imb_asia_left);
		asiaRight = (LinearLayout) findViewById(R.id.imb_asia_right);
		taixiuLeft = (LinearLayout) findViewById(R.id.imb_taixiu_left);
		taixiuRight = (LinearLayout) findViewById(R.id.imb_taixiu_right);

		asiaOdds1 = (TextView) findViewById(R.id.txt_asia_left);
		asiaOdds2 = (TextView) findViewById(R.id.txt_asia_right);
		asiaMiddle = (TextView) findViewById(R.id.txt_asia_middle);

		asiaTaixiu1 = (TextView) findViewById(R.id.txt_taixiu_left);
		asiaTaixiu2 = (TextView) findViewById(R.id.txt_taixiu_right);
		taixiuMiddle = (TextView) findViewById(R.id.txt_taixiu_middle);

		// Button extras: BettingType 2 is the Asian row and 3 is over/under. BettingValue 1 is the
		// left side and 2 the right.
		asiaLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three routes: with Is11Game set, FriendsTabHolder receives the match through
				// Session. With no account, BettingActivity receives a fresh bundle with predicted
				// 1. Otherwise BettingActivity receives the launch extras with predicted 2.
				if (is11Game) {
					Intent i = new Intent(mContext, FriendsTabHolder.class);
					Bundle bundle = new Bundle();
					bundle.putInt("BettingValue", 1);
					bundle.putInt("BettingType", 2);
					Session.putSharedObject(bundle, UpcomingDetailActivity.this, match);
					i.putExtras(bundle);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					// Only this branch and the is11Game branch override the transition animation;
					// the account branch below starts BettingActivity with the default one.
					if (mBundleAccount == null) {
						Intent i = new Intent(mContext, BettingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("BettingValue", 1);
						bundle.putInt("BettingType", 2);
						bundle.putInt("predicted", 1);
						bundle.putSerializable("objMatch",
								match);
						i.putExtras(bundle);
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						// Wraps the passed-in account as a one-entry ContactList list so
						// BettingActivity gets the same list shape it would get from a
						// multi-friend selection.
						ArrayList<ContactList> mListObjectChecked = new ArrayList<ContactList>();
						ContactList cl = new ContactList();
						cl.setId("" + mBundleAccount.getId());
						cl.setName(mBundleAccount.getName());
						cl.setAvatar(mBundleAccount.getAvatar());
						mListObjectChecked.add(cl);
						mExtras.putParcelableArrayList("objListAccount",
								mListObjectChecked);
						// These puts overwrite the same keys in mExtras on every click, so only
						// the last tapped cell's values are sent.
						mExtras.putInt("predicted", 2);
						mExtras.putInt("BettingValue", 1);
						mExtras.putInt("BettingType", 2);
						mExtras.putSerializable("objMatch",
								match);
						mContext.startActivity(new Intent(mContext,
								BettingActivity.class).putExtras(mExtras));
					}
				}
			}
		});

		asiaRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (is11Game) {
					Intent i = new Intent(mContext, FriendsTabHolder.class);
					Bundle bundle = new Bundle();
					bundle.putInt("BettingValue", 2);
					bundle.putInt("BettingType", 2);
					Session.putSharedObject(bundle, UpcomingDetailActivity.this, match);
					i.putExtras(bundle);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					if (mBundleAccount == null) {
						Intent i = new Intent(mContext, BettingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("BettingValue", 2);
						bundle.putInt("BettingType", 2);
						bundle.putInt("predicted", 1);
						bundle.putSerializable("objMatch",
								match);
						i.putExtras(bundle);
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						ArrayList<ContactList> mListObjectChecked = new ArrayList<ContactList>();
						ContactList cl = new ContactList();
						cl.setId("" + mBundleAccount.getId());
						cl.setName(mBundleAccount.getName());
						cl.setAvatar(mBundleAccount.getAvatar());
						mListObjectChecked.add(cl);
						mExtras.putParcelableArrayList("objListAccount",
								mListObjectChecked);
						mExtras.putInt("predicted", 2);
						mExtras.putInt("BettingValue", 2);
						mExtras.putInt("BettingType", 2);
						mExtras.putSerializable("objMatch",
								match);
						mContext.startActivity(new Intent(mContext,
								BettingActivity.class).putExtras(mExtras));
					}
				}
			}
		});

		taixiuLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (is11Game) {
					Intent i = new Intent(mContext, FriendsTabHolder.class);
					Bundle bundle = new Bundle();
					bundle.putInt("BettingValue", 1);
					bundle.putInt("BettingType", 3);
					Session.putSharedObject(bundle, UpcomingDetailActivity.this, match);
					i.putExtras(bundle);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					if (mBundleAccount == null) {
						Intent i = new Intent(mContext, BettingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("BettingValue", 1);
						bundle.putInt("BettingType", 3);
						bundle.putInt("predicted", 1);
						bundle.putSerializable("objMatch",
								match);
						i.putExtras(bundle);
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						ArrayList<ContactList> mListObjectChecked = new ArrayList<ContactList>();
						ContactList cl = new ContactList();
						cl.setId("" + mBundleAccount.getId());
						cl.setName(mBundleAccount.getName());
						cl.setAvatar(mBundleAccount.getAvatar());
						mListObjectChecked.add(cl);
						mExtras.putParcelableArrayList("objListAccount",
								mListObjectChecked);
						mExtras.putInt("predicted", 2);
						mExtras.putInt("BettingValue", 1);
						mExtras.putInt("BettingType", 3);
						mExtras.putSerializable("objMatch",
								match);
						mContext.startActivity(new Intent(mContext,
								BettingActivity.class).putExtras(mExtras));
					}
				}
			}
		});

		taixiuRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (is11Game) {
					Intent i = new Intent(mContext, FriendsTabHolder.class);
					Bundle bundle = new Bundle();
					bundle.putInt("BettingValue", 2);
					bundle.putInt("BettingType", 3);
					Session.putSharedObject(bundle, UpcomingDetailActivity.this, match);
					i.putExtras(bundle);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					if (mBundleAccount == null) {
						Intent i = new Intent(mContext, BettingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("BettingValue", 2);
						bundle.putInt("BettingType", 3);
						bundle.putInt("predicted", 1);
						bundle.putSerializable("objMatch",
								match);
						i.putExtras(bundle);
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						ArrayList<ContactList> mListObjectChecked = new ArrayList<ContactList>();
						ContactList cl = new ContactList();
						cl.setId("" + mBundleAccount.getId());
						cl.setName(mBundleAccount.getName());
						cl.setAvatar(mBundleAccount.getAvatar());
						mListObjectChecked.add(cl);
						mExtras.putParcelableArrayList("objListAccount",
								mListObjectChecked);
						mExtras.putInt("predicted", 2);
						mExtras.putInt("BettingValue", 2);
						mExtras.putInt("BettingType", 3);
						mExtras.putSerializable("objMatch",
								match);
						mContext.startActivity(new Intent(mContext,
								BettingActivity.class).putExtras(mExtras));
					}
				}
			}
		});
		// load roam
		new RoamLoadTask().execute(0);
		// load boss
		new BossUserLoadTask().execute(0);

		// The roam and top-user tasks above finish later on their own. These two calls therefore
		// paint from the match taken from the intent, and MatchDetailLoadTask repeats them after a
		// reload.
		updateMatchInfo();
		updateBettingInfo();
	}

	/**
	 * Builds a MatchComment from the signed-in account, the current time and the edit box text,
	 * then empties the box. It first hides the retry row in case an earlier load failure left it
	 * showing.
	 */
	private void updateViewAfterPosting() {
		hideRetryControl();

		List<MatchComment> newComments = new ArrayList<MatchComment>();
		MatchComment newComment = new MatchComment();
		Account currAccount = mDataStore.getAccount();
		newComment.setUser_name(currAccount.getName());
		newComment.setAvatar(currAccount.getAvatar());

		// The local time is first written in this fixed pattern, then passed through
		// mDataStore.formatDate for display.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		String strDate = sdfDate.format(c.getTime());
		newComment.setDate_time(mDataStore.formatDate(strDate));
		newComment.setComment(mContentEdt.getText().toString());
		newComment.setUser_level(currAccount.type);
		mContentEdt.setText("");

		newComments.add(newComment);
	}

	private void hideRetryControl() {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Every odds field is parsed as a float. A null or non-numeric string throws here, so the
	 * match must carry numeric strings in all of them.
	 */
	private void updateBettingInfo() {
		float odds1 = Float.valueOf(match.getAsia_odds_1());
		float odds2 = Float.valueOf(match.getAsia_odds_2());
		// A row hides only when both sides parse to zero. For example, "0" and "0" hides the Asian
		// row, while "0" and "0.25" shows it.
		if (odds1 == 0 && odds2 == 0) {
			vwAsianBetting.setVisibility(View.GONE);
		} else
			vwAsianBetting.setVisibility(View.VISIBLE);

		// The same both-zero rule decides whether the over/under row is shown.
		float over = Float.valueOf(match.asia_over);
		float under = Float.valueOf(match.asia_under);
		if (over == 0 && under == 0) {
			vwOverUnderBetting.setVisibility(View.GONE);
		} else
			vwOverUnderBetting.setVisibility(View.VISIBLE);

		asiaOdds1.setText(match.getAsia_odds_1());
		asiaOdds2.setText(match.getAsia_odds_2());
		// The four x, y, m, n values are parsed and handed to formatTyle together with a trailing
		// 0 to build the middle label of the Asian row.
		float x = Float.valueOf(match.getAsia_odds_x());
		float y = Float.valueOf(match.getAsia_odds_y());
		float m = Float.valueOf(match.getAsia_odds_m());
		float n = Float.valueOf(match.getAsia_odds_n());
		asiaMiddle.setText(mDataStore.formatTyle(x, y, m, n, 0));

		asiaTaixiu1.setText(match.asia_over);
		asiaTaixiu2.setText(match.asia_under);
		// When asia_ou_y is nonzero, the middle label is the two formatted values joined by a
		// space. When it parses to 0, the label is the formatted asia_ou_x alone.
		if (Float.parseFloat(match.asia_ou_y) != 0) {
			taixiuMiddle.setText(mDataStore.formatString(Float
					.parseFloat(match.asia_ou_x))
					+ " "
					+ mDataStore.formatString(Float
							.parseFloat(match.asia_ou_y)));
		} else {
			taixiuMiddle.setText(mDataStore.formatString(Float
					.parseFloat(match.asia_ou_x)));
		}
	}

	/**
	 * Created in a field initializer during activity construction, so it is bound to the main
	 * looper. Any worker thread can post here and the UI code runs on the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_SUCCESS:

				updateViewAfterPosting();

				break;
			case SEND_FAIL:
				Toast.makeText(mContext,
						getString(R.string.post_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case SEND_EMPTY:
				Toast.makeText(mContext,
						getString(R.string.post_empty_message),
						Toast.LENGTH_SHORT).show();
				break;
			case GET_DATA_FAIL:
				Toast.makeText(mContext, getString(R.string.update_fail),
						Toast.LENGTH_SHORT).show();
				break;
			// Hands mAccount, set by the worker thread just before this message, to
			// UserDetailActivity through Session.
			case GET_ACCOUNT_SUCCESS:
				Bundle bundle = new Bundle();
				Session.putSharedObject(bundle, UpcomingDetailActivity.this,
						mAccount);
				startActivity(new Intent(mContext, UserDetailActivity.class)
						.putExtras(bundle));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case GET_ACCOUNT_FAIL:
				Toast.makeText(mContext,
						getString(R.string.get_account_info_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Opens PredictedFriendsActivity only when odds_lock is at least 1 and hasGame is exactly 1.
	 * Otherwise it shows one toast per failing condition.
	 */
	OnClickListener onLayoutNCClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (match.getOdds_lock() >= 1 && match.getHasGame() == 1) {
				Intent i = new Intent(mContext, PredictedFriendsActivity.class);

				Bundle bundle = new Bundle();
				bundle.putInt("predicted", 1);
				bundle.putSerializable("objMatch", match);
				i.putExtras(bundle);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				// The two checks are independent. Lock 0 with hasGame 0 shows both toasts, while
				// lock 1 with hasGame 2 fails the test above but shows neither.
				if (match.getOdds_lock() < 1)
					Toast.makeText(mContext,
							getString(R.string.txt_tran_dau_khoa_cuoc),
							Toast.LENGTH_SHORT).show();
				if (match.getHasGame() == 0)
					Toast.makeText(mContext,
							getString(R.string.txt_tran_dau_chua_co_game),
							Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Same gate and toasts as onLayoutNCClickListener, but it opens FriendsTabHolder with the
	 * match passed through Session and no betting extras.
	 */
	OnClickListener onLayoutBBClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (match.getOdds_lock() >= 1 && match.getHasGame() == 1) {
				Intent i = new Intent(mContext, FriendsTabHolder.class);
				Bundle bundle = new Bundle();
				Session.putSharedObject(bundle, UpcomingDetailActivity.this,
						match);
				i.putExtras(bundle);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				if (match.getOdds_lock() < 1)
					Toast.makeText(mContext,
							getString(R.string.txt_tran_dau_khoa_cuoc),
							Toast.LENGTH_SHORT).show();
				if (match.getHasGame() == 0)
					Toast.makeText(mContext,
							getString(R.string.txt_tran_dau_chua_co_game),
							Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Same gate and toasts again, opening PredictedRandomRivalActivity with the match passed
	 * through Session.
	 */
	OnClickListener onLayoutDTClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (match.getOdds_lock() >= 1 && match.getHasGame() == 1) {
				Intent i = new Intent(mContext,
						PredictedRandomRivalActivity.class);
				Bundle bundle = new Bundle();
				Session.putSharedObject(bundle, UpcomingDetailActivity.this,
						match);
				i.putExtras(bundle);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				if (match.getOdds_lock() < 1)
					Toast.makeText(mContext,
							getString(R.string.txt_tran_dau_khoa_cuoc),
							Toast.LENGTH_SHORT).show();
				if (match.getHasGame() == 0)
					Toast.makeText(mContext,
							getString(R.string.txt_tran_dau_chua_co_game),
							Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Fetches the top account for this match off the UI thread and fills the top-user row. It
	 * returns null when there is no connection, when the response is not successful, or when the
	 * call throws.
	 */
	class BossUserLoadTask extends AsyncTask<Integer, Integer, Account> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Account doInBackground(Integer... params) {

			Account account = null;
			if (!NetworkUtility.hasNetworkConnection())
				return account;

			try {
				JsonAccount js = JsonAccount.loadBossAccount(match.getId());
				if (js.isSuccess()) {
					// Takes the first account in the response; the row shows a single user.
					account = js.accounts.get(0);
				}
			} catch (Exception ex) {

			}
			return account;
		}

		@Override
		protected void onPostExecute(final Account result) {
			super.onPostExecute(result);
			// A null result keeps the row hidden, so offline use and failed calls look the same on
			// screen.
			if (result == null) {
				vwTopUser.setVisibility(View.GONE);
			} else {
				vwTopUser.setVisibility(View.VISIBLE);
				TextView txtName = (TextView) findViewById(R.id.txt_name);
				txtName.setText(result.getName());
				TextView txtCoin = (TextView) findViewById(R.id.txt_coin);
				txtCoin.setText(result.getDeposit() + " xu");
				RoundedImageView imgAvatar = (RoundedImageView) findViewById(R.id.img_boss);
				mImageLoader.DisplayImage(result.getAvatar(), mActivity,
						imgAvatar, R.drawable.default_avatar);

				// The click fetches full account details on a plain thread, because this code runs
				// on the UI thread. The result is reported through mHandler rather than by
				// touching views directly.
				vwTopUser.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						Thread dataInitializationThread = new Thread() {
							@Override
							public void run() {
								JsonAccount js = JsonAccount.loadInfo(result
										.getId());
								if (js.isSuccess()) {
									mAccount = js.accounts.get(0);
									mHandler.sendEmptyMessage(GET_ACCOUNT_SUCCESS);
								} else {
									mHandler.sendEmptyMessage(GET_ACCOUNT_FAIL);
								}
							}
						};
						dataInitializationThread.start();
					}
				});
			}
		}
	}

	/**
	 * Reloads the match by id. When offline, unsuccessful or throwing, it returns a fresh new
	 * Match() instead of null.
	 */
	class MatchDetailLoadTask extends AsyncTask<Integer, Integer, Match> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Match doInBackground(Integer... params) {
			Match objs = new Match();
			if (!NetworkUtility.hasNetworkConnection()) {
				return objs;
			}

			try {
				JsonMatch js = JsonMatch.loadMatchDetail(match.getId());
				if (js.isSuccess()) {
					objs = js.match;
				}
			} catch (Exception ex) {
				return objs;
			}
			return objs;
		}

		@Override
		protected void onPostExecute(final Match result) {
			super.onPostExecute(result);

			// The returned Match replaces the field unconditionally before both views repaint.
			// updateBettingInfo will then parse whatever odds strings that object holds.
			match = result;

			updateMatchInfo();
			updateBettingInfo();
		}
	}

	/**
	 * Loads the broadcast message shown above the match. It returns null when there is no
	 * connection or when the call throws.
	 */
	class RoamLoadTask extends AsyncTask<Integer, Integer, JsonRoam> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JsonRoam doInBackground(Integer... params) {

			JsonRoam roam = null;
			if (!NetworkUtility.hasNetworkConnection())
				return null;

			try {
				roam = JsonRoam.loadRoam();
			} catch (Exception ex) {
			}
			return roam;
		}

		@Override
		protected void onPostExecute(JsonRoam result) {
			super.onPostExecute(result);

			LinearLayout mLayoutRoam = (LinearLayout) findViewById(R.id.layout_broadcast);
			// The broadcast row hides for a null result, a null message or an empty message;
			// otherwise it shows the text and opens FeedActivity on tap.
			if (result == null || result.message == null
					|| result.message.equals("")) {
				mLayoutRoam.setVisibility(View.GONE);
			} else {
				mLayoutRoam.setVisibility(View.VISIBLE);
				TextView txtRoam = (TextView) findViewById(R.id.txt_broadcast);
				txtRoam.setText(result.message);

				mLayoutRoam.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(mContext, FeedActivity.class));
					}
				});
			}
		}
	}

	@Override
	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();

		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				pendingIntent);
		System.runFinalizersOnExit(true);
		// Ends the process after the alarm is set; the relaunch then comes from the alarm alone.
		System.exit(0);
	}

	/**
	 * Controls
	 */
	private LinearLayout mRetryLayout;
	private ListView mMatchCommentListView;

	/**
	 * The four tappable odds cells wired in initComponentView: the asia pair carries BettingType 2
	 * and the taixiu pair BettingType 3.
	 */
	LinearLayout asiaLeft;
	LinearLayout asiaRight;
	LinearLayout taixiuLeft;
	LinearLayout taixiuRight;

	TextView asiaOdds1;
	TextView asiaOdds2;
	TextView asiaMiddle;

	TextView asiaTaixiu1;
	TextView asiaTaixiu2;
	TextView taixiuMiddle;
	View vwBetting;
	View vwAsianBetting;
	View vwOverUnderBetting;

}
