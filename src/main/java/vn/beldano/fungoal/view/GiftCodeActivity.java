/*
 * Lets the user redeem a gift code. Pressing submit shows a spinner and starts a thread that
 * either reports an empty code or sends the code through JsonAccount.giftCode. The server's
 * message goes into mMessage before a result code is sent to mHandler, which hides the spinner on
 * the main thread, shows a toast and closes the screen on success. Screen views are tracked in
 * analytics between onStart and onStop, and a system-kill callback schedules the register screen
 * and exits.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonBase;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.utils.Const;

public class GiftCodeActivity extends BaseActivity implements
		KilledErrorListener {

	private PendingIntent pendingIntent;
	private Context mContext;
	private Button mSubmitBtn;
	private EditText mCardNumber;
	/**
	 * Written by the worker before the handler message is sent and read in handleMessage; holds
	 * the server's message for both success and failure.
	 */
	private String mMessage = "";

	/**
	 * Result codes for mHandler; only three have cases, and any other code falls to default, which
	 * still hides the spinner.
	 */
	private static final int CHARGING_SUCCESS = 0;
	private static final int CHARGING_FAIL = 1;
	private static final int CHARGING_CARD_NUMBER_EMPTY = 2;
	private static final int CHARGING_CARD_SERIAL_EMPTY = 3;
	private static final int GET_CARDTYPE_FAIL = 4;

	@Override
	public void onStart() {
		super.onStart();
		// The tracker context is set before the view is tracked; onStop pairs this with
		// activityStop.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Gift");
		EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
	}

	@Override
	public void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gift_code);
		DataStore.addKilledErrorListener(GiftCodeActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				PendingIntent.FLAG_IMMUTABLE);
		// The application context is used only for the toasts in mHandler.
		mContext = getApplicationContext();

		initComponentView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initComponentView() {
		Button mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mBackBtn.setOnClickListener(onBackBtnListener);

		final Button mPreRightBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		mPreRightBtn.setVisibility(View.GONE);

		final Button mRightBtn = (Button) findViewById(R.id.btn_topbar_share);
		mRightBtn.setVisibility(View.GONE);

		final TextView mTitle = (TextView) findViewById(R.id.tv_topbar_title);
		mTitle.setText(getString(R.string.title_gift_code));
		mTitle.setSelected(true);

		mCardNumber = (EditText) findViewById(R.id.edt_card_number);
		mSubmitBtn = (Button) findViewById(R.id.send_card_btn);
		mSubmitBtn.setOnClickListener(onSubmitBtnListener);
		// The spinner starts hidden and is shown only while a submit is in progress.
		hideLoadingControl();
	}

	View.OnClickListener onSubmitBtnListener = new View.OnClickListener() {

		public void onClick(View v) {
			showLoadingControl();
			EasyTracker.getTracker().trackEvent("ButtonClick", "GiftCode.Enter",
					"GiftCodeActivity", 0L);
			Thread dataInitializationThread = new Thread() {
				public void run() {
					String cardNumber = mCardNumber.getText().toString();
					// Only an exactly empty string is caught here; a code of spaces is still sent
					// to the server.
					if (cardNumber.equals("")) {
						mHandler.sendEmptyMessage(CHARGING_CARD_NUMBER_EMPTY);
					} else {
						JsonAccount js = JsonAccount.giftCode(cardNumber);
						if (js.isSuccess()) {
							// The success toast also shows the text from getErrorMessage, since
							// the server message is read the same way in both branches.
							mMessage = js.getErrorMessage();
							mHandler.sendEmptyMessage(CHARGING_SUCCESS);
						} else {
							mMessage = js.getErrorMessage();
							mHandler.sendEmptyMessage(CHARGING_FAIL);
						}
					}

				}
			};
			dataInitializationThread.start();
		}
	};

	View.OnClickListener onBackBtnListener = new View.OnClickListener() {

		public void onClick(View v) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	private void showLoadingControl() {
		final ProgressBar progress = (ProgressBar) findViewById(R.id.pro_loading);
		progress.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		final ProgressBar progress = (ProgressBar) findViewById(R.id.pro_loading);
		progress.setVisibility(View.GONE);
	}

	/**
	 * Created during construction on the main thread, so the spinner and toasts are handled on
	 * that thread whatever thread sent the message.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideLoadingControl();
			switch (msg.what) {

				case CHARGING_SUCCESS:
					Toast.makeText(mContext, mMessage, Toast.LENGTH_SHORT).show();
					// On success the toast is shown first, then the screen goes back.
					onBackPressed();
					break;
				case CHARGING_FAIL:
					Toast.makeText(mContext, mMessage, Toast.LENGTH_SHORT).show();
					break;
				case CHARGING_CARD_NUMBER_EMPTY:
					Toast.makeText(mContext,
							getString(R.string.charging_card_number_empty),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Besides the kill listeners, clears the JsonBase error listener and every network status
	 * listener before scheduling the register screen and ending the process.
	 */
	public void onKilledBySystem() {
		JsonBase.clearOveralErrorListener();
		NetworkUtility.removeAllNetworkStatusListener();
		DataStore.removeAllKilledErrorListener();

		// Relaunch the register screen a second after the process exits
		AlarmManager mgr = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

}
