/*
 * Lets the user send coins to the account passed in through the launching intent's session extras.
 * onCreate reads that Account, and initComponentView fills a read-only recipient field and shows
 * the configured minimum and maximum coin amounts. Submitting shows a spinner, disables the
 * button, and runs validation and the JsonAccount.GiveMoney request on a worker thread. That
 * thread reports back only by sending message codes to mHandler, which restores the controls and
 * shows a toast on the UI thread. mMessage is shared between the two threads to carry the server's
 * error text, and a system-kill callback schedules RegisterActivity and ends the process.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonBase;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.utils.Session;

public class GiveMoneyActivity extends BaseActivity implements KilledErrorListener {
	/**
	 * Message codes sent from the submit thread to mHandler, where each one selects a single
	 * toast.
	 */
	private static final int GIVE_SUCCESS = 0;
	private static final int GIVE_FAIL = 1;
	private static final int GIVE_ID_EMPTY = 2;
	private static final int GIVE_MONEY_EMPTY = 3;
	private Account mAccount;
	private Button mBackBtn, mRightBtn, mSubmitBtn;
	private EditText mFriendID, mGiveMoney;
	private DataStore mDataStore;
	private Context mContext;
	/**
	 * Holds the server error text, written by the worker thread before it sends GIVE_FAIL; an
	 * empty value means the generic failure string is shown instead.
	 */
	private String mMessage = "";
	/**
	 * Relaunch target for onKilledBySystem, built in onCreate so it exists before DataStore can
	 * call that method.
	 */
	private PendingIntent pendingIntent;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_give_money);
		
		// Registered under the class name so DataStore can call onKilledBySystem on this instance.
		DataStore.addKilledErrorListener(GiveMoneyActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0, new Intent(
				new Intent(GiveMoneyActivity.this, RegisterActivity.class)), PendingIntent.FLAG_IMMUTABLE);
		
		// initComponentView and the submit thread both read mAccount, so the launching intent is
		// expected to carry the account as a session object.
		Bundle b = getIntent().getExtras();
		if(b != null) {
			mAccount = (Account) Session.getSharedObject(b);
		}
		
		mContext = getApplicationContext();
		mDataStore = DataStore.getInstance();
		// Runs after mDataStore is assigned because it reads the coin limits from DataStore's
		// config.
		initComponentView();
	}

	private void disableCommentBtn() {
		if(mSubmitBtn != null) {
			mSubmitBtn.setEnabled(false);
		}
	}
	
	private void enableCommentBtn() {
		if(mSubmitBtn != null) {
			mSubmitBtn.setEnabled(true);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}	

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initComponentView() {
		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mBackBtn.setOnClickListener(onBackBtnListener);
		
		mRightBtn = (Button) findViewById(R.id.btn_topbar_share);
		mRightBtn.setVisibility(View.GONE);
		Button btnPreRight = (Button) findViewById(R.id.btn_topbar_refresh);
		btnPreRight.setVisibility(View.GONE);
		
		TextView mTitle = (TextView) findViewById(R.id.tv_topbar_title);
		mTitle.setText(R.string.title_give_money);
		mTitle.setSelected(true);
		
		TextView txtAvailableCoin = (TextView) findViewById(R.id.txt_available_coin);
		// The format string receives the MinCoin and MaxCoin config values as its two arguments.
		txtAvailableCoin.setText(String.format(getString(R.string.txt_available_coin), 
				mDataStore.getConfigSpecial("MinCoin"), mDataStore.getConfigSpecial("MaxCoin")));
		
		mFriendID = (EditText) findViewById(R.id.edt_friend_id);
		mFriendID.setText(mAccount.getName());
		// The recipient is fixed to the passed account; the submit thread uses the account id, not
		// this text.
		mFriendID.setEnabled(false);
		
		mGiveMoney = (EditText) findViewById(R.id.edt_give_money);
		
		mSubmitBtn = (Button) findViewById(R.id.btn_give_submit);
		mSubmitBtn.setOnClickListener(onSubmitBtnListener);
		
		hideLoadingControl();
	}
	
	View.OnClickListener onBackBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out );
		}
	};
	
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views; every outcome
	 * hides the spinner and re-enables the submit button.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoadingControl();
			enableCommentBtn();
			switch (msg.what) {
			case GIVE_SUCCESS:
				Toast.makeText(mContext, 
						String.format(getString(R.string.give_success), mAccount.getName(), Integer.parseInt(mGiveMoney.getText().toString())), Toast.LENGTH_SHORT).show();
				break;
			case GIVE_FAIL:
				if(mMessage.equals("")) {
					Toast.makeText(mContext, getString(R.string.give_fail), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, mMessage, Toast.LENGTH_SHORT).show();
				}
				break;
			case GIVE_ID_EMPTY:
				Toast.makeText(mContext, getString(R.string.give_id_empty), Toast.LENGTH_SHORT).show();
				break;
			case GIVE_MONEY_EMPTY:
				Toast.makeText(mContext, getString(R.string.give_money_empty), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	View.OnClickListener onSubmitBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button stays disabled until mHandler answers, so repeated taps cannot start
			// overlapping transfers.
			showLoadingControl();
			disableCommentBtn();
			Thread dataInitializationThread = new Thread() {
				public void run() {
					// The id is turned into text only for the emptiness check below, then parsed
					// back to an int for the request.
					String friendID = new StringBuilder(String.valueOf(mAccount.getId())).toString();
					String moneyCount = mGiveMoney.getText().toString();
					if(friendID.equals("")) { 
						mHandler.sendEmptyMessage(GIVE_ID_EMPTY);
					} else if(moneyCount.equals("")) {
						mHandler.sendEmptyMessage(GIVE_MONEY_EMPTY);
					} else {
						int money;
						try {
							// Text that is not a valid int, such as "12a" or "99999999999", ends
							// up here and is reported as the generic failure with mMessage
							// cleared.
							money = Integer.parseInt(moneyCount);
						} catch (NumberFormatException e) {
							mMessage = "";
							mHandler.sendEmptyMessage(GIVE_FAIL);
							return;
						}
						// A blocking network call, which is why the whole sequence runs off the UI
						// thread.
						JsonAccount js = JsonAccount.GiveMoney(Integer.parseInt(friendID), money);
						if (js.isSuccess()) {
							mHandler.sendEmptyMessage(GIVE_SUCCESS);
						} else {
							// Assigned before the message is sent so the handler reads this server
							// text.
							mMessage = js.getErrorMessage();
							mHandler.sendEmptyMessage(GIVE_FAIL);
						}
					}
				}
			};
			dataInitializationThread.start();
		}
	};
	
	private void showLoadingControl() {
		ProgressBar loading = (ProgressBar) findViewById(R.id.pro_loading);
		loading.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		ProgressBar loading = (ProgressBar) findViewById(R.id.pro_loading);
		loading.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		dismissKeyboard();
		super.onBackPressed();
	}
	
	private void dismissKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the amount field's window token, which belongs to the activity window, so the
		// keyboard is hidden whichever field has focus.
		imm.hideSoftInputFromWindow(mGiveMoney.getWindowToken(), 0);
		mGiveMoney.requestFocus(); 
	}
	
	@Override
	public void onKilledBySystem() {
		// Clears the global listener registries so they drop their references, then schedules
		// RegisterActivity one second ahead on the RTC clock and terminates the process.
		JsonBase.clearOveralErrorListener();
		NetworkUtility.removeAllNetworkStatusListener();
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
}
