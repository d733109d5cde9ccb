/*
 * Tops up the user's coins from a prepaid card: the user picks a card type from a server-provided
 * list, enters a card number and, when that type needs it, a serial. Tapping the type button loads
 * the list on a worker thread through JsonCard. The result is posted to mHandler, which opens a
 * selection dialog, and the chosen type goes to updateCardType, which stores it as the button's
 * tag and enables or disables the serial field. Submit validates the input on a worker thread and
 * calls JsonAccount.chargingViaCard, and each outcome is posted as a message code that the handler
 * turns into a toast. Between onCreate and onDestroy the screen is registered with DataStore, and
 * on its kill callback it schedules a restart and exits.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonCard;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.object.CardType;
import vn.beldano.fungoal.view.adapter.DialogAdapter;

/**
 * Giới thiệu: Charging card for user
 */
public class ChargingCardActivity extends BaseActivity implements
		KilledErrorListener {
	private Context mContext;
	private Activity mActivity;

	private EditText mCardSerial;
	private EditText mCardNumber;
	private Button mCardType;
	private Button mSubmitBtn; // submit button

	//cardtype
	public static final String CARDTYPE_VINAPHONE = "Vinaphone";
	/**
	 * Display names paired with lowercase codes; the code actually sent is the type of the
	 * selected CardType, not one of these constants.
	 */
	public static final String CARDTYPE_VINAPHONE_CODE = "vinaphone";
	public static final String CARDTYPE_MOBIFONE = "Mobifone";
	public static final String CARDTYPE_MOBIFONE_CODE = "mobifone";
	public static final String CARDTYPE_VIETTEL = "Viettel";
	public static final String CARDTYPE_VIETTEL_CODE = "vtt";
	public static final String CARDTYPE_MEGACARD = "Megacard";
	public static final String CARDTYPE_MEGACARD_CODE = "megacard";
	public static final String CARDTYPE_VTC = "VTC";
	public static final String CARDTYPE_VTC_CODE = "vtc";
	public static final String CARDTYPE_FPT ="FPT";
	public static final String CARDTYPE_FPT_CODE = "fpt";
	
	//message
	private String mMessage = "";
	
	// Handler message codes
	private static final int CHARGING_SUCCESS = 0;
	/**
	 * On CHARGING_FAIL the handler shows mMessage, the server's error text stored by the worker,
	 * or the generic fail string when that text is empty.
	 */
	private static final int CHARGING_FAIL = 1;
	private static final int CHARGING_CARD_NUMBER_EMPTY = 2;
	private static final int CHARGING_CARD_SERIAL_EMPTY = 3;
	/**
	 * Outcomes of loading the card type list.
	 */
	private static final int GET_CARDTYPE_SUCCESS = 4;
	private static final int GET_CARDTYPE_FAIL = 5;

	//card type
	private List<Object> cardtypes;
	
	// Restarts the app after it was killed by the system
	private PendingIntent pendingIntent;
	
	/**
	 * Mirrors the serial field's enabled state and is set only in updateCardType; the default type
	 * applied in onCreate turns it off.
	 */
	private boolean serialEnabled = true;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.layout_activity_charging_card);

		// Registered under the class name, the same key that onDestroy removes.
		DataStore.addKilledErrorListener(
				ChargingCardActivity.class.getName(), this);

		// Opens RegisterActivity; it is fired by the alarm set in onKilledBySystem.
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(
                new Intent(this, RegisterActivity.class)), PendingIntent.FLAG_IMMUTABLE);
		
		mContext = this;
		mActivity = this;
		
		initComponentView();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		DataStore.removeKilledErrorListener(
				ChargingCardActivity.class.getName());
	}
	
	private void initComponentView() {
		mSubmitBtn = (Button) findViewById(R.id.btn_chargincard_submit); // submit button
		mCardSerial = (EditText) findViewById(R.id.edt_card_serial);
		mCardNumber = (EditText) findViewById(R.id.edt_card_number);
		mCardType = (Button) findViewById(R.id.spinner_card_type);
		
		Button backBtn = (Button) findViewById(R.id.btn_topbar_menu);
		backBtn.setBackgroundResource(R.drawable.selector_button_back);
		
		Button rightBtn = (Button) findViewById(R.id.btn_topbar_share);
		rightBtn.setVisibility(View.GONE);
		
		Button reloadBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		reloadBtn.setVisibility(View.GONE);
		
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_charging_card_screen));
		backBtn.setOnClickListener(onBackBtnClickListener);
		
		mSubmitBtn.setOnClickListener(onSubmitBtnListener);
		mCardType.setOnClickListener(onCardTypeClickListener);
		
		// Placeholder whose name equals the default_cardtype string; submit compares the button
		// text against it and does nothing until a real type is picked. A RequireSerial of 0
		// disables the serial field.
		CardType defaultCT = new CardType();
		defaultCT.setName(getString(R.string.default_cardtype));
		defaultCT.setType(getString(R.string.default_cardtype));
		defaultCT.setRequireSerial(0);
		
		updateCardType(defaultCT);
		
		LinearLayout llLogin = (LinearLayout) findViewById(R.id.edit_acc_middle);
		// Touching the form area hides the soft keyboard; returning false lets the touch still
		// reach the views under it.
		llLogin.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.
						INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				return false;
			}
		}); 
	}
	
	/**
	 * Button click event on the top bar to close the activity
	 */
	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
		
	/**
	 * Handler
	 * Handling from child thread
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress bar is hidden for every code, including validation failures posted
			// before any network call.
			hideLoadingControl();
			switch (msg.what) {
			case CHARGING_SUCCESS:
				/**
				 * If success.
				 * Print "You've been updated coinsNumber" message
				 */
				Toast.makeText(mContext,
						getString(R.string.update_coins_success_ex), Toast.LENGTH_SHORT).show();
				break;
			case CHARGING_FAIL:
				/**
				 * If fail to update coinsNumber, then print error message
				 */
				if(mMessage.equals(""))
					Toast.makeText(mContext,
						getString(R.string.update_coins_fail), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mContext, mMessage, Toast.LENGTH_SHORT).show();
				break;
			case CHARGING_CARD_NUMBER_EMPTY:
				Toast.makeText(mContext,
						getString(R.string.charging_card_number_empty), Toast.LENGTH_SHORT).show();
				break;
			case CHARGING_CARD_SERIAL_EMPTY:
				Toast.makeText(mContext,
						getString(R.string.charging_card_serial_empty), Toast.LENGTH_SHORT).show();
				break;
			case GET_CARDTYPE_FAIL:
				Toast.makeText(mContext,
						getString(R.string.cannot_get_data), Toast.LENGTH_SHORT).show();
				break;
			case GET_CARDTYPE_SUCCESS:
				// An empty or missing list, or a screen already left, opens no dialog; the
				// progress bar is still hidden above.
				if (!isFinishing() && (cardtypes != null) && (cardtypes.size() > 0)) {
					showCardTypeDialog(cardtypes);
				}
				break;
			}
		}
	};
	
	/**
	 * Loads the card types and shows the selection dialog
	 */
	View.OnClickListener onCardTypeClickListener= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showLoadingControl();
			// A new thread is started for each click. cardtypes is replaced only on success, so a
			// failed load leaves the old list in place and opens no dialog.
			Thread dataInitializationThread = new Thread() {

				@Override
				public void run() {
					JsonCard js = JsonCard.loadListOfCardType();
					if(js.isSuccess()){
						cardtypes = new ArrayList<Object>();
						cardtypes.addAll(js.cardTypes);
						mHandler.sendEmptyMessage(GET_CARDTYPE_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(GET_CARDTYPE_FAIL);
					}
				}
			};
			dataInitializationThread.start();
		}
	};

	/**
	 * The event handles click on who to conduct updating coins for user
	 */
	View.OnClickListener onSubmitBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// While the placeholder is selected, the tap is ignored with no message shown.
			if(!mCardType.getText().toString().equals(getString(R.string.default_cardtype))){
				showLoadingControl();
				Thread dataInitializationThread = new Thread() {
					
					@Override
					public void run() {
						
						String cardNumber = mCardNumber.getText().toString();
						String cardType = "";
						
						// The tag holds the CardType set by updateCardType, and its type code is
						// what gets sent; with no tag, an empty code is sent.
						CardType selectedCT = (CardType) mCardType.getTag();
						if(selectedCT != null)
							cardType = selectedCT.getType();
						
						// The number is checked first: if both fields are empty, only the number
						// message is posted and the serial is never read.
						if(cardNumber.equals("")) {
							mHandler.sendEmptyMessage(CHARGING_CARD_NUMBER_EMPTY);
						} else {
							boolean flag = true;
							// When the type needs no serial, this empty value is what is sent.
							String cardSerial = "";
							
							if(serialEnabled) {
								cardSerial = mCardSerial.getText().toString();
								if(cardSerial.equals("")) {
									flag = false;
									mHandler.sendEmptyMessage(CHARGING_CARD_SERIAL_EMPTY);
								}
							}
							
							if(flag){
								JsonAccount js = JsonAccount.chargingViaCard(cardType, cardSerial, cardNumber);
								if(js.isSuccess()){
									mHandler.sendEmptyMessage(CHARGING_SUCCESS);
								} else {
									mMessage = js.getErrorMessage();
									mHandler.sendEmptyMessage(CHARGING_FAIL);
								}
							}
						}
							
						
					}
				};
				dataInitializationThread.start();
			}
		}
		
	};
	
	private void showCardTypeDialog(final List<Object> objs){
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_dialog_cardtype);
		dialog.setCancelable(true);

		ListView listview = (ListView) dialog.findViewById(R.id.cardtype_listview);
		
		DialogAdapter adapter = new DialogAdapter(this,
				objs, 3, -1);
		listview.setAdapter(adapter);
		
		// The dialog is shown before its item listener is attached; a tap dismisses it and applies
		// the entry only if it is a CardType.
		dialog.show();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				if (objs.get(position) instanceof CardType) {
					CardType cardType = (CardType) objs.get(position);
					updateCardType(cardType);
				}
				
			}
		});
	}
	
	private void updateCardType(CardType cardType){
		mCardType.setText(cardType.getName());
		mCardType.setTag(cardType);
		

		// Only a value of exactly 1 enables the serial field; any other value, such as the
		// placeholder's 0, disables it and makes submit skip the serial check.
		if(cardType.getRequireSerial() == 1){
			mCardSerial.setEnabled(true);
			serialEnabled = true;
		} else {
			mCardSerial.setEnabled(false);
			serialEnabled = false;
		}
			
	}
	
	/**
	 * Show progress bar.
	 */
	private void showLoadingControl() {
		// The progress bar is looked up on every call rather than kept in a field.
		ProgressBar loading = (ProgressBar) findViewById(R.id.pro_loading);
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide progress bar.
	 */
	private void hideLoadingControl() {
		ProgressBar loading = (ProgressBar) findViewById(R.id.pro_loading);
		loading.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onKilledBySystem() {
		// This clears every registered killed-error listener, not just this screen's.
		DataStore.removeAllKilledErrorListener();
		
		// schedule a restart of the app, then exit
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	    // The alarm uses wall-clock time and fires the RegisterActivity intent one second from
	    // now; the process then ends with System.exit(0).
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
	    System.runFinalizersOnExit(true);
	    System.exit(0);
	}
}
