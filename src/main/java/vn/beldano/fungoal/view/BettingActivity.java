/*
 * Runs the stake and confirmation screen for betting on one match. onCreate reads the match,
 * chosen outcome, bet kind and selected rivals from the launching intent, then initComponentView
 * wires the controls. The submit button checks the typed stake against the account deposit with
 * checkInputCoins and posts the bet from a worker thread. The preset, random-amount and
 * confirm-dialog listeners take a parallel path through JsonAccount. Workers never touch views
 * themselves: they set mErrorCode and mErrorMessage, then send a code to mHandler, which shows
 * toasts, opens screens or calls finish() on the UI thread.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonMatch;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.utils.Const;

public class BettingActivity extends BaseActivity implements KilledErrorListener {
	private Activity mActivity;
	/**
	 * Server error code from the last failed matchBettingOK call. It is written on the worker
	 * thread before BETTING_FAIL is sent, and mHandler compares it with 78.
	 */
	private int mErrorCode;
	/**
	 * Error text from the last failed call; when it is empty, mHandler substitutes the default
	 * betting_fail string.
	 */
	private String mErrorMessage = "";
	/**
	 * Built in onCreate to relaunch RegisterActivity; onKilledBySystem schedules it with an alarm
	 * just before the process exits.
	 */
	private PendingIntent pendingIntent;
	/**
	 * Rivals passed in the "objListAccount" extra; this is null when the extra is absent, and the
	 * bet is then sent with an empty friend id.
	 */
	private ArrayList<ContactList> selectedObjs;
	/**
	 * Value of the "predicted" extra: 1 hides the message controls and picks the
	 * betting_success_no_coin toast.
	 */
	private int mType;
	/**
	 * Message codes for mHandler. The CONFIRM_ and VALUE_COINS_ groups reuse 0 to 3 in their own
	 * namespaces, so codes must never be mixed across groups.
	 */
	private static final int UPDATE_COINS_SUCCESS = 0;
	private static final int UPDATE_COINS_FAIL = 1;

	/**
	 * Starts false; when true, the preset and random-amount listeners recharge coins instead of
	 * placing a bet.
	 */
	private boolean mIsUpdatingCoins = false;

	private Button mBackBtn;
	private Button mRightBtn;
	private TextView mTitleTxt;

	/**
	 * Launch extras, kept so the recharge screens open with the same bundle; null if the activity
	 * was started without extras.
	 */
	private Bundle extras;

	/**
	 * "BettingType" extra, passed unchanged to matchBettingOK.
	 */
	private int betType;

	/**
	 * Stake field from the main layout. showInputCoinsDialog rebinds it to the dialog's field, so
	 * later reads use whichever view was bound last.
	 */
	private EditText mEdtInputCoins;
	private Dialog mInputDialog;
	private Button mSelectedInputBtn;
	private Dialog mConfirmDialog;

	/**
	 * Selector for showConfirmDialog that decides the dialog title and which OK listener is
	 * attached.
	 */
	private static final int CONFIRM_UPDATE_COINS = 0;
	private static final int CONFIRM_BETTING = 1;
	private static final int CONFIRM_SUBSCRIBE = 2;
	private static final int CONFIRM_GOTO_UPDATE_COINS = 3;

	private static final int DIALOG_SELECTED_INPUT = 1;

	/**
	 * Stake picked from a preset or from the input dialog; onConfirmOkBettingListener sends it.
	 */
	private int mCoins;
	private Match mMatch;
	private Context mContext;
	private EditText txtstatus;
	/**
	 * Outcome from the "BettingValue" extra: 1 and 3 select odds1 and odds3 in
	 * buildConfirmMessage, and any other value selects the draw odds (odds2). It also goes to the
	 * server as the odds index.
	 */
	private int mBettingValue;
	private static final int SUBSCRIBE_SUCCESS = 2;
	private static final int SUBSCRIBE_FAIL = 3;
	private static final int BETTING_SUCCESS = 4;
	private static final int BETTING_FAIL = 5;

	/**
	 * Results of checkInputCoins, tested in this order: unparsable text, below the minimum, above
	 * the deposit, otherwise valid.
	 */
	private static final int VALUE_COINS_TOO_SMALL = 0;
	private static final int VALUE_COINS_NOT_ENOUGH = 1;
	private static final int VALUE_COINS_INVALID = 2;
	private static final int VALUE_COINS_VALID = 3;
	
	private static final int CODE_SEND_SMS = 0;
	
	private static final int CODE_CHARGING_CARD = 1;
	
	/**
	 * Sent after the account reload in onActivityResult; handleMessage has no case for it, so it
	 * only hides the loading indicators.
	 */
	private static final int SEND_SMS_MAYBE_SUCCESSED = 100;

	private DataStore mDataStore;

	View.OnClickListener onClickSelectedInputStatus = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Each tap on the message field wipes what was typed.
			txtstatus.setText("");
		}
	};
	View.OnClickListener onClickSelectedInputText = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Each tap on the stake field clears it, so the user picks or retypes a fresh amount.
			mEdtInputCoins.setText("");
		}
	};
	View.OnClickListener onClickSelectedInputBtn = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// onCreateDialog builds the preset list for this id and shows it.
			showDialog(DIALOG_SELECTED_INPUT);
		}
	};
	View.OnClickListener onBettingBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String coins = mEdtInputCoins.getText().toString();

			// Example: with deposit "500", typing "300" gives VALID, "600" gives NOT_ENOUGH, and
			// "abc" gives INVALID.
			int checkCoins = checkInputCoins(coins);

			if(checkCoins == VALUE_COINS_VALID)
			{
				showSmallLoading();
				// The network call runs off the UI thread; its result reaches the views only
				// through mHandler.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						int matchid = mMatch.getId();
						String friendid = "";

						if(selectedObjs != null) {
							for(int i = 0; i < selectedObjs.size(); i++) {
								ContactList rival = selectedObjs.get(i);
								// Members found through contacts or Facebook carry their server id as zozo_id.
								friendid = friendid + (rival.getZozoId() > 0 ? "" + rival.getZozoId() : rival.getId()) + "_";
							}
							// Drop the trailing separator
							if (friendid.length() > 0)
								friendid = friendid.substring(0, friendid.length()-1);
						}
						else
							friendid = "";
			    		// ghi tin nhan gui kem
				    		
			    		String message = "";
			    		
			    		try {
			    			// The message is URL-encoded as UTF-8; if encoding throws, the message
			    			// stays empty and the bet is still sent.
			    			message = URLEncoder.encode(txtstatus.getText().toString(), "utf-8");
			    		} catch (UnsupportedEncodingException e) {
			    		}
			    		
			    		int odds_index = mBettingValue;
			    		// Reads the field again on this worker thread; the amount was already
			    		// validated on the UI thread.
			    		String coins = mEdtInputCoins.getText().toString();
			    		
			    		JsonMatch js = JsonMatch.matchBettingOK(matchid, friendid, message, odds_index, coins,
			    				mType,betType);
			    		// The error fields are set before the message is sent, so handleMessage
			    		// sees the values from this call.
			    		if (js.isSuccess()) {
			    			mHandler.sendEmptyMessage(BETTING_SUCCESS);
			    		}
			    		else
			    		{
			    			mErrorCode = js.getErrorCode();
			    			mErrorMessage = js.getErrorMessage();
			    			mHandler.sendEmptyMessage(BETTING_FAIL);
			    		}
			    		// Runs on the UI thread after the outcome is posted, whether the call
			    		// succeeded or failed.
			    		runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								hideLoadingControl();
							}
						});
					}
				}).start();
			}
			else if(checkCoins == VALUE_COINS_TOO_SMALL)
			{
				// TOO_SMALL and INVALID show the same text, formatted with
				// Const.MIN_BETTING_COINS.
				showToast(String.format(getString(R.string.input_coins_invalid), Const.MIN_BETTING_COINS));
			}
			else if(checkCoins == VALUE_COINS_NOT_ENOUGH)
			{
				// Not enough coins leads to a confirm dialog whose OK button opens
				// SMSRechargeActivity.
				showConfirmDialog(mContext.getString(R.string.coins_is_not_enough), CONFIRM_GOTO_UPDATE_COINS);
			}
			else if(checkCoins == VALUE_COINS_INVALID)
			{
				showToast(String.format(getString(R.string.input_coins_invalid), Const.MIN_BETTING_COINS));
			}									
		}
	};
	
	View.OnClickListener onNapTiebBtnClickListener=	new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		   //Go To Recharge Coin
			Intent i = new Intent(mContext,SMSRechargeActivity.class);
			// Passes on the launch extras so the recharge screen receives the same match context.
			i.putExtras(extras);
			startActivity(i);
			
		}
	};
	View.OnClickListener onLayout100CoinsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// checkSubscribeStatus returns true, so the not_subscribed branch below is never
			// reached as written.
			if (checkSubscribeStatus()) {
				mCoins = 100;
				if (mIsUpdatingCoins) {
					// In recharge mode the amount picks the SMS number digit in updateCoinsBySMS.
					updateCoinsBySMS(100);
				} else {
					// Only the NOT_ENOUGH case is handled here; 100 is at least the minimum or it
					// falls into the confirm-betting branch.
					int flag = checkInputCoins("100");
					if(flag == VALUE_COINS_NOT_ENOUGH)
					{
						showConfirmDialog(
								mContext.getString(R.string.coins_is_not_enough),
								CONFIRM_GOTO_UPDATE_COINS);
					}
					else
					{
						// Show confirm dialog.
						showConfirmDialog(buildConfirmMessage(100),
								CONFIRM_BETTING);
					}
				}
			} else {
				showConfirmDialog(getString(R.string.not_subscribed),
						CONFIRM_SUBSCRIBE);
			}
		}
	};

	/**
	 * Same flow as the 100-coin preset, with 200.
	 */
	View.OnClickListener onLayout200CoinsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (checkSubscribeStatus()) {
				mCoins = 200;
				if (mIsUpdatingCoins) {
					updateCoinsBySMS(200);
				} else {
					int flag = checkInputCoins("200");
					if(flag == VALUE_COINS_NOT_ENOUGH)
					{
						showConfirmDialog(
								mContext.getString(R.string.coins_is_not_enough),
								CONFIRM_GOTO_UPDATE_COINS);
					}
					else
					{
						// Show confirm dialog.
						showConfirmDialog(buildConfirmMessage(200),
								CONFIRM_BETTING);
					}
					
				}
			} else {
				showConfirmDialog(getString(R.string.not_subscribed),
						CONFIRM_SUBSCRIBE);
			}
		}
	};

	/**
	 * Same flow as the 100-coin preset, with 300.
	 */
	View.OnClickListener onLayout300CoinsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (checkSubscribeStatus()) {
				mCoins = 300;
				if (mIsUpdatingCoins) {
					updateCoinsBySMS(300);
				} else {
					int flag = checkInputCoins("300");
					if(flag == VALUE_COINS_NOT_ENOUGH)
					{
						showConfirmDialog(
								mContext.getString(R.string.coins_is_not_enough),
								CONFIRM_GOTO_UPDATE_COINS);
					}
					else
					{
						// Show confirm dialog.
						showConfirmDialog(buildConfirmMessage(300),
								CONFIRM_BETTING);
					}
				}
			} else {
				showConfirmDialog(getString(R.string.not_subscribed),
						CONFIRM_SUBSCRIBE);
			}
		}
	};

	/**
	 * Builds the confirm text from the question, then an outcome line with its odds, then the
	 * stake. Example: mBettingValue 3 with 200 coins gives question + lost text (odds3) + "\n200 "
	 * + coins_text.
	 */
	private String buildConfirmMessage(int coins) {
		String msg = getString(R.string.confirm_betting_question);
		if (mBettingValue == 1) {
			msg += String.format(getString(R.string.confirm_betting_win),
					mMatch.getOdds1());
		} else if (mBettingValue == 3) {
			msg += String.format(getString(R.string.confirm_betting_lost),
					mMatch.getOdds3());
		} else {
			msg += String.format(getString(R.string.confirm_betting_draw),
					mMatch.getOdds2());
		}

		msg += "\n" + coins + " " + getString(R.string.coins_text);
		return msg;
	}

	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onBackPressed();
			// Applied after onBackPressed so the closing screen slides out to the right.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	View.OnClickListener onLayoutRandomCoinsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Recharge mode opens the card screen for a result, and onActivityResult then reloads
			// the account.
			if (mIsUpdatingCoins) {
				Intent intent = new Intent(mContext, ChargingCardActivity.class);
				startActivityForResult(intent, CODE_CHARGING_CARD);
			} else if (checkSubscribeStatus()) {
				showInputCoinsDialog();
			} else {
				showConfirmDialog(getString(R.string.not_subscribed),
						CONFIRM_SUBSCRIBE);
			}
		}
	};

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_betting_clone);
		// Registered under the class name and removed in onDestroy, so at most one entry exists
		// for this screen.
		DataStore.addKilledErrorListener(BettingActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
        		new Intent(new Intent(this, RegisterActivity.class)),
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		mContext = this;
		mActivity = this;
		extras = getIntent().getExtras();
		if (extras == null) {
		} else {
			betType = extras.getInt("BettingType");
			mType = extras.getInt("predicted");
			selectedObjs = getIntent().getParcelableArrayListExtra("objListAccount");
			mMatch = (Match) extras.getSerializable("objMatch");
			mBettingValue = extras.getInt("BettingValue");
			// With extras present but no match, onCreate returns before initComponentView, leaving
			// every control unwired. Without extras, the views are wired with mMatch null and zero
			// defaults.
			if (mMatch == null)
				return;
		}
		initComponentView();
	}
	
	private void showSmallLoading()
	{
		// The lookup is null-checked so layouts without this region are tolerated;
		// hideSmallLoading uses INVISIBLE so the layout keeps its space.
		LinearLayout loading = (LinearLayout)this.findViewById(R.id.center_loading_region);
		if(loading != null){
			loading.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideSmallLoading()
	{
		LinearLayout loading = (LinearLayout)this.findViewById(R.id.center_loading_region);
		if(loading != null){
			loading.setVisibility(View.INVISIBLE);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		DataStore.removeKilledErrorListener(BettingActivity.class.getName());
	}

	/**
	 * Takes the first ten characters, splits on "-" and returns the third part, "/", then the
	 * second: "YYYY-MM-DD..." becomes "DD/MM". Shorter input or fewer than three parts throws.
	 */
	public String formatDate(String data) {
		String tmp = data.substring(0, 10).trim();
		String[] tmp1 = tmp.split("-");
		return tmp1[2] + "/" + tmp1[1];
	}

	private void initComponentView() {

		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);

		mRightBtn = (Button) findViewById(R.id.btn_topbar_share);
		mTitleTxt = (TextView) findViewById(R.id.tv_topbar_title);
		mTitleTxt.setText(getString(R.string.txt_chon_tien_cuoc));
		mRightBtn.setVisibility(View.GONE);
		Button reloadBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		reloadBtn.setVisibility(View.GONE);
		Button bettingBtn = (Button) findViewById(R.id.btn_betting_submit);
		TextView naptienBtn = (TextView) findViewById(R.id.txt_nap_tien);
		TextView txtThongdiep= (TextView) findViewById(R.id.txt_thong_diep);
		txtstatus = (EditText) findViewById(R.id.editText_message);
		txtstatus.setOnClickListener(onClickSelectedInputStatus);
		// mType 1 hides both the message label and its field; the bet is then sent with whatever
		// the hidden field holds.
		if(mType == 1)
		{
			txtstatus.setVisibility(View.GONE);
			txtThongdiep.setVisibility(View.GONE);
		}
		mEdtInputCoins = (EditText) findViewById(R.id.editText_betting);
		mEdtInputCoins.setOnClickListener(onClickSelectedInputText);
		
		mSelectedInputBtn = (Button) findViewById(R.id.btn_input_betting);
		mSelectedInputBtn.setOnClickListener(onClickSelectedInputBtn);

		mBackBtn.setOnClickListener(onBackBtnClickListener);

		bettingBtn.setOnClickListener(onBettingBtnClickListener);
		naptienBtn.setOnClickListener(onNapTiebBtnClickListener);
		hideLoadingControl();
		LinearLayout llLogin = (LinearLayout) findViewById(R.id.lrl_touch);
		// Touching the outer container hides the soft keyboard; returning false lets the touch
		// continue to other handlers.
		llLogin.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				return false;
			}

		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_SELECTED_INPUT:
			final CharSequence[] items = { "100", "200",
					"300", "500", "1000", "2000", "10000" };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int item) {
					mEdtInputCoins.setText(items[item].toString());
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

			break;
		}
		return null;
	}

	/**
	 * Custom toast layout, long duration, pinned to the bottom; it uses the application context so
	 * it can outlive this screen.
	 */
	private void showToast(String text) {
		LayoutInflater inflater2 = getLayoutInflater();
		View layout = inflater2.inflate(R.layout.layout_toast, null);
		TextView textToast = (TextView) layout.findViewById(R.id.txt_toast);
		textToast.setText(text);

		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Created as a field initializer on the main thread, so messages from worker threads are
	 * handled on the UI thread. Every message first hides both loading indicators.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoadingControl();
			hideSmallLoading();
			switch (msg.what) {
			case UPDATE_COINS_SUCCESS:
				Account account = mDataStore.getAccount();
				Toast toast = Toast.makeText(mContext,
						String.format(getString(R.string.update_coins_success),
								account.getDeposit()), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				break;
			case UPDATE_COINS_FAIL:
				showToast(getString(R.string.update_coins_fail));
				break;
			case SUBSCRIBE_SUCCESS:
				showToast(getString(R.string.subscribe_success));
				break;
			case SUBSCRIBE_FAIL:
				showToast(getString(R.string.subscribe_fail));
				break;
			case BETTING_SUCCESS:
				// The count is the number of rivals, with a minimum of 1 even when the list is
				// null or empty.
				int count = 1;
				if (selectedObjs != null) {
					count = selectedObjs.size();
				}
				
				try{
					
					count = count == 0 ? 1 : count;
					
					int inputCoin = Integer.parseInt(mEdtInputCoins.getText().toString());
					int winnings;
					
					if (mBettingValue == 1) {
						// Example: stake 100, Asia odds "-0.75", 2 rivals gives 100 × 0.75 × 2 =
						// 150. Parse errors are swallowed and do not block the toast.
						winnings = (int) (inputCoin * Math.abs(Double.parseDouble(mMatch.getAsia_odds_1())) * count);
					} else {
						winnings = (int) (inputCoin * Math.abs(Double.parseDouble(mMatch.getAsia_odds_2())) * count);
					}
				}catch (Exception e) {}
				
				if (mType == 1) {
					showToast(getString(R.string.betting_success_no_coin));
				} else {
					showToast(getString(R.string.betting_success_ex_no_coin));
				}
				// The screen closes after any successful bet.
				finish();
				break;
			case BETTING_FAIL:
				if (mErrorMessage.equals(""))
					mErrorMessage = (getString(R.string.betting_fail));

				// Code 78 opens NotificationAlertActivity with the message and keeps this screen
				// open; any other failure shows a toast and finishes.
				if (mErrorCode == 78) {
					Bundle bundle = new Bundle();
					bundle.putInt("notify_type", 0);
					bundle.putString("notify_title",
							getString(R.string.dialog_update_coins));
					bundle.putString("notify_message", mErrorMessage);
					Intent intent = new Intent(mContext, NotificationAlertActivity.class).putExtras(bundle);
					startActivity(intent);
					
				} else {
					showToast(mErrorMessage);
					finish();
				}
				break;
			}
		}
	};

	// Subscription is not checked; every user counts as subscribed.
	private boolean checkSubscribeStatus() {
		return true;
	}

	private void showLoadingControl() {
		
	}

	private void hideLoadingControl() {
		
	}
	
	private void sendSMS(String smsNumber, String smsText) {
		// Opens an SMS composer rather than sending directly; the request code makes
		// onActivityResult refresh the account when the user returns.
		Uri uri = Uri.parse("smsto:" + smsNumber);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", smsText);
		startActivityForResult(it,CODE_SEND_SMS);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The account reloads whatever resultCode is returned, because the outcome of the SMS or
		// card payment cannot be read from the result.
		if(requestCode == CODE_SEND_SMS || requestCode == CODE_CHARGING_CARD)
		{
			showLoadingControl();
			Thread dataInitializationThread = new Thread() {
				@Override
				public void run() {
					JsonAccount js = JsonAccount.loadInfo();
					if (js.isSuccess()) {
						if (js.accounts.size() > 0) {
							// Only the first returned account replaces the stored one; an empty
							// list or a failed call leaves stored data unchanged.
							mDataStore.updateAccount(js.accounts.get(0));
						}
					}
					mHandler.sendEmptyMessage(SEND_SMS_MAYBE_SUCCESSED);
				}
			};
			dataInitializationThread.start();
		}
	}


	private void updateCoinsBySMS(int value) {
		// Reads the "SmsTo" and "UpdateCoins" config values; if either is empty, only the
		// in_upgrade toast is shown.
		String sms_to = mDataStore.getConfig("SmsTo");
		String sms_body = mDataStore.getConfig("UpdateCoins");
		if (sms_to.equals("") || sms_body.equals("")) {
			showToast(getString(R.string.in_upgrade));
		} else {
			switch (value) {
			case 100:
				// Every "x" in the configured number becomes a digit chosen by the amount; any
				// other amount leaves the number unchanged. The body is the UpdateCoins text, a
				// space and the account id.
				sms_to = sms_to.replace("x", "5");
				break;
			case 200:
				sms_to = sms_to.replace("x", "6");
				break;
			case 300:
				sms_to = sms_to.replace("x", "7");
				break;
			}
			sendSMS(sms_to, sms_body + " " + mDataStore.getAccount().getId());
		}
	}

	private void showInputCoinsDialog() {
		// A new dialog is made on each call. Rebinding mEdtInputCoins here means the OK listener
		// and later submits read the dialog's field.
		mInputDialog = new Dialog(mContext);
		mInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInputDialog.setContentView(R.layout.layout_dialog_input);

		mEdtInputCoins = (EditText) mInputDialog
				.findViewById(R.id.input_dialog_content);

		Button btnInputCoinsOk = (Button) mInputDialog
				.findViewById(R.id.input_dialog_ok_btn);
		Button btnInputCoinsCancel = (Button) mInputDialog
				.findViewById(R.id.input_dialog_cancel_btn);

		btnInputCoinsCancel.setOnClickListener(onBtnInputCoinsCancelListener);
		btnInputCoinsOk.setOnClickListener(onBtnInputCoinsOkListener);
		mInputDialog.show();
	}

	View.OnClickListener onBtnInputCoinsCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mInputDialog != null && mInputDialog.isShowing()) {
				mInputDialog.dismiss();
			}
		}
	};
	
	private int checkInputCoins(String coins)
	{
		int amount, max;
		int result = VALUE_COINS_INVALID;
		try{
			// Any parse failure, including empty text, returns INVALID before the deposit is read.
			amount = Integer.parseInt(coins); 
		}catch(Exception e){
			return result;
		}
		
		DataStore dataStore = DataStore.getInstance();
		Account account = dataStore.getAccount();
		String deposit = account.getDeposit();
		try {
			// An unparsable deposit counts as 0, so any amount at or above the minimum is
			// NOT_ENOUGH.
			max = Integer.parseInt(deposit);
		} catch (Exception e) {
			max = 0;
		}

		if (amount < Const.MIN_BETTING_COINS) {
			result = VALUE_COINS_TOO_SMALL;
		} else if (amount > max) {
			result = VALUE_COINS_NOT_ENOUGH;
		} else {
			result = VALUE_COINS_VALID;
		}

		return result;
	}

	View.OnClickListener onBtnInputCoinsOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// OK acts only while the dialog is showing, and it dismisses the dialog before
			// validating the input.
			if (mInputDialog != null && mInputDialog.isShowing()) {
				mInputDialog.dismiss();
				 
				String inputCoins = "";
				if (mEdtInputCoins != null) {
					inputCoins = mEdtInputCoins.getText().toString();
				}

				int flag = checkInputCoins(inputCoins);
				if(flag == VALUE_COINS_VALID)
				{
					// The parse cannot fail here because VALID already required a successful parse
					// of the same text.
					final int coins = Integer.parseInt(inputCoins);
					mCoins = coins;
					if (mIsUpdatingCoins) {
						showLoadingControl();
						Thread dataInitializationThread = new Thread() {
							@Override
							public void run() {
								JsonAccount js = JsonAccount.loadUpdateCoins(coins);
								if (js.isSuccess()) {
									// On success the first returned account replaces the stored
									// one before the success toast reads its deposit.
									mDataStore.updateAccount(js.accounts.get(0));
									mHandler.sendEmptyMessage(UPDATE_COINS_SUCCESS);
								} else
									mHandler.sendEmptyMessage(UPDATE_COINS_FAIL);

							}
						};
						dataInitializationThread.start();
					} else {
						showConfirmDialog(buildConfirmMessage(coins),
								CONFIRM_BETTING);
					}
				}
				else if(flag == VALUE_COINS_NOT_ENOUGH)
				{
					showConfirmDialog(
							mContext.getString(R.string.coins_is_not_enough),
							CONFIRM_GOTO_UPDATE_COINS);
				}
				else if(flag == VALUE_COINS_TOO_SMALL)
				{
					showToast(getString(R.string.input_coins_invalid));
				}
				else if(flag == VALUE_COINS_INVALID)
				{
					showToast(getString(R.string.input_coins_invalid));
				}
				
			}
		}
	};

	// Views for confirm form
	private void showConfirmDialog(String msg, int type) {
		// Each call makes a new dialog and replaces the mConfirmDialog reference, so
		// hideConfirmDialog only reaches the latest one. Cancel always just dismisses.
		mConfirmDialog = new Dialog(mContext);
		mConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mConfirmDialog.setContentView(R.layout.layout_dialog_confirm);

		TextView title = (TextView) mConfirmDialog
				.findViewById(R.id.confirm_dialog_title);
		TextView contentTxt = (TextView) mConfirmDialog
				.findViewById(R.id.confirm_dialog_content);
		contentTxt.setText(msg);

		Button btnConfirmOk = (Button) mConfirmDialog
				.findViewById(R.id.confirm_dialog_ok_btn);
		Button btnConfirmCancel = (Button) mConfirmDialog
				.findViewById(R.id.confirm_dialog_cancel_btn);

		btnConfirmCancel.setOnClickListener(onConfirmCancelListener);

		// A type outside the four cases keeps the layout's default title and leaves OK without a
		// listener.
		switch (type) {
		case CONFIRM_UPDATE_COINS:
			title.setText(mContext.getString(R.string.dialog_input_coins));
			btnConfirmOk.setOnClickListener(onConfirmOkUpdateCoinsListener);
			break;
		case CONFIRM_BETTING:
			title.setText(mContext.getString(R.string.dialog_betting));
			btnConfirmOk.setOnClickListener(onConfirmOkBettingListener);
			break;
		case CONFIRM_SUBSCRIBE:
			title.setText(mContext.getString(R.string.dialog_title_alert));
			btnConfirmOk.setOnClickListener(onConfirmOkSubscribeListener);
			break;
		case CONFIRM_GOTO_UPDATE_COINS:
			title.setText(mContext.getString(R.string.dialog_update_coins));
			btnConfirmOk
					.setOnClickListener(onConfirmOkGotoUpdateCoinsListener);
			break;
		}
		mConfirmDialog.show();

	}

	private void hideConfirmDialog() {
		if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
			mConfirmDialog.dismiss();
		}
	}

	View.OnClickListener onConfirmCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
				mConfirmDialog.dismiss();
			}
		}
	};

	View.OnClickListener onConfirmOkUpdateCoinsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only closes the dialog; no coin update is started from here.
			hideConfirmDialog();
		}
	};

	View.OnClickListener onConfirmOkGotoUpdateCoinsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			hideConfirmDialog();
			// Go To Recharge Coin
			Intent i = new Intent(mContext,SMSRechargeActivity.class);
			// Same destination and extras as the recharge link on the main screen.
			i.putExtras(extras);
			startActivity(i);
		}
	};

	View.OnClickListener onConfirmOkBettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			hideConfirmDialog();
			showLoadingControl();
			Thread dataInitializationThread = new Thread() {
				@Override
				public void run() {
					// Sends the preset or dialog stake with the match id and outcome. A failure
					// sets only mErrorMessage, so mErrorCode keeps whatever a previous
					// matchBettingOK failure left.
					JsonAccount js = JsonAccount.betting(mMatch.getId(),
							mBettingValue, mCoins);
					if (js.isSuccess()) {
						mHandler.sendEmptyMessage(BETTING_SUCCESS);
					} else {
						mErrorMessage = js.getErrorMessage();
						mHandler.sendEmptyMessage(BETTING_FAIL);
					}
				}
			};
			dataInitializationThread.start();
		}
	};

	View.OnClickListener onConfirmOkSubscribeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			hideConfirmDialog();
			showLoadingControl();
			Thread dataInitializationThread = new Thread() {
				@Override
				public void run() {
					JsonAccount js = JsonAccount.subscribe();
					if (js.isSuccess()) {
						// The "Subscribed" flag is stored only after the server confirms the
						// subscription.
						mDataStore.setConfig("Subscribed", "1");
						mHandler.sendEmptyMessage(SUBSCRIBE_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(SUBSCRIBE_FAIL);
					}
				}
			};
			dataInitializationThread.start();
		}
	};

	@Override
	public void onKilledBySystem() {
		// Clears every listener, schedules RegisterActivity to open about one second later by
		// wall-clock alarm, then ends the process so the app restarts at registration.
		DataStore.removeAllKilledErrorListener();
        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        System.runFinalizersOnExit(true);
        System.exit(0);
	}
}
