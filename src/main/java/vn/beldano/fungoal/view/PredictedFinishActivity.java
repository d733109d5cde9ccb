/*
 * Collects a stake in coins for a new bet on a match against one or more selected contacts and
 * sends it to the server. onCreate reads the bet type, contacts, match and chosen odds index from
 * the intent extras. On OK, checkInputCoins checks the typed amount against a minimum and the
 * account deposit. A valid amount is posted on a worker thread, and mHandler reports the result on
 * the main thread. An amount that is too high offers a dialog leading to SMSRechargeActivity. The
 * activity also registers with DataStore so that onKilledBySystem can schedule a restart into
 * RegisterActivity and end the process.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonMatch;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.utils.Const;

public class PredictedFinishActivity extends BaseActivity implements
		KilledErrorListener {

	/**
	 * The first four values are results of checkInputCoins; the last three identify a dialog type
	 * or a handler message. CONFIRM_GOTO_UPDATE_COINS shares 3 with VALUE_COINS_VALID, but the two
	 * are never compared with each other.
	 */
	private static final int VALUE_COINS_TOO_SMALL = 0;
	private static final int VALUE_COINS_NOT_ENOUGH = 1;
	private static final int VALUE_COINS_INVALID = 2;
	private static final int VALUE_COINS_VALID = 3;
	private static final int CONFIRM_GOTO_UPDATE_COINS = 3;
	private static final int BETTING_SUCCESS = 4;
	private static final int BETTING_FAIL = 5;
	
	private ImageLoader mImageLoader;
	private Activity mActivity;
	private TextView txtstatus;
	private EditText edtCoins;
	private Match mMatch;
	private LinearLayout mLoadingFirst;
	private int mBettingValue;
	private int mType;
	private PendingIntent pendingIntent;
	private Bundle extras;
	private Context mContext;
	private ArrayList<ContactList> selectedObjs;
	private Dialog mConfirmDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_predicted_finish);
		mContext = this;
		mActivity = this;
		// Registered under this class name; onKilledBySystem removes all listeners at once.
		DataStore.addKilledErrorListener(PredictedFinishActivity.class.getName(), this);
		
        // Built ahead of time so onKilledBySystem only has to schedule it; Android 12 and later
        // require an explicit mutability flag on a PendingIntent.
        pendingIntent = PendingIntent.getActivity(getBaseContext(),	0,	new Intent(new Intent(this, RegisterActivity.class)),PendingIntent.FLAG_IMMUTABLE);
		extras = getIntent().getExtras();

		// getInt returns 0 when a key is missing, so a missing type or odds index is sent as 0.
		mType = extras.getInt("predicted");
	
		selectedObjs = getIntent().getParcelableArrayListExtra(  "objListAccount" );
		
		mMatch = (Match)extras.getSerializable( "objMatch" );
		mBettingValue = extras.getInt("BettingValue");
		
		mImageLoader = ImageLoader.getInstance(mContext);
		initComponentView();
	}

	private void initComponentView(){
		ImageView icon_user = (ImageView)findViewById(R.id.img_icon_user);
		// The header shows the first selected contact, so the list must hold at least one entry; a
		// missing extra leaves it null.
		mImageLoader.DisplayImage(selectedObjs.get(0).getAvatar(),mActivity, icon_user, R.drawable.default_avatar);
		TextView username =(TextView) findViewById(R.id.txt_user_name);
		username.setText(selectedObjs.get(0).getName());
		
		txtstatus = (TextView) findViewById(R.id.txt_lac_khong);
		
		edtCoins = (EditText)findViewById(R.id.edt_nhap_lac);
		
		Button mCancelBtn = (Button)findViewById(R.id.btn_pre_cancel);
		mCancelBtn.setOnClickListener(onCancelBtnClickListener);
		
		Button mOkBtn = (Button)findViewById(R.id.btn_pre_ok);
		mOkBtn.setOnClickListener(onOkBtnClickListener);
		
		edtCoins.addTextChangedListener(edtWatcher);
	}

	TextWatcher edtWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The status text mirrors the typed amount plus a suffix, and the OK handler later
			// sends this text as the bet message.
			txtstatus.setText(s+" "
					+PredictedFinishActivity.this.getString(R.string.txt_lac_khong));

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	View.OnClickListener onCancelBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener onOkBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String coins = edtCoins.getText().toString();
			int checkCoins = checkInputCoins(coins);
			// Only a valid amount reaches the network call, which runs on a new thread because
			// network access on the main thread throws NetworkOnMainThreadException.
			if(checkCoins == VALUE_COINS_VALID){
				showLoadingControl();
				 new Thread(new Runnable(){
					@Override
				        public void run(){
				        	int  matchid =  mMatch.getId();
				        	// friend ids joined with "_"
				        	String friendid = "";
				        	// Example: contacts with ids 12 and 34 build "12_34_", and the
				        	// substring below trims it to "12_34".
				        	for (int i = 0 ; i <  selectedObjs.size(); i ++){
				        		
				        		friendid += selectedObjs.get( i ).getId()+"_";
				        	}
				        	
				       
				        	friendid = friendid.substring( 0, friendid.length() -1 );
				        					             	
				        	String message =  txtstatus.getText().toString();
				        				             	
				        	int odds_index =  mBettingValue;
				        				             	
				        	String coins = edtCoins.getText().toString();
					        
				        	// Sends the match id, the joined contact ids, the status text as the
				        	// message, the odds index, the raw coin text, mType and a fixed 1.
				        	JsonMatch js = JsonMatch.matchBettingOK( matchid, friendid, message, odds_index, coins, mType, 1);
				        	
							// The result goes to mHandler, which was created on the main thread,
							// so the toasts and finish run there.
							if( js.isSuccess() ){
								
								mHandler.sendEmptyMessage(BETTING_SUCCESS);
							}else{
								mHandler.sendEmptyMessage(BETTING_FAIL);
							}
				        	runOnUiThread( new Runnable(){
				        		@Override
				        		public void run(){
				        			hideLoadingControl();
				        		}
				        	});
				        }
				}).start();
			}
			else{
				// TOO_SMALL and INVALID show the same message, formatted with the minimum stake.
				if(checkCoins == VALUE_COINS_TOO_SMALL){
					Toast.makeText(mContext, String.format(getString(R.string.input_coins_invalid), Const.MIN_BETTING_COINS), Toast.LENGTH_SHORT).show();
				}else{
					if(checkCoins == VALUE_COINS_NOT_ENOUGH){
						showConfirmDialog(mContext.getString(R.string.coins_is_not_enough), CONFIRM_GOTO_UPDATE_COINS);
					}else{
						if(checkCoins == VALUE_COINS_INVALID){
							Toast.makeText(mContext, String.format(getString(R.string.input_coins_invalid), Const.MIN_BETTING_COINS), Toast.LENGTH_SHORT).show();
						}
					}	
				}
			}
		}
		
	};
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Success closes the screen; failure keeps it open so the user can try another amount.
			hideLoadingControl();
			switch (msg.what) {
			case BETTING_SUCCESS: 
				Toast.makeText(mContext, getString(R.string.betting_success), Toast.LENGTH_SHORT).show();
				finish();
				break;			
			case BETTING_FAIL: 
				Toast.makeText(mContext, getString(R.string.betting_fail), Toast.LENGTH_SHORT).show();
				break;
			default: 
				break;
			}
		}
	};
	
	private void showLoadingControl(){
		mLoadingFirst = (LinearLayout)findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.VISIBLE);
	}
	
	private void hideLoadingControl(){
		mLoadingFirst = (LinearLayout)findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.GONE);
	}
	
	/**
	 * Non-integer input, including empty text, gives INVALID. Below Const.MIN_BETTING_COINS gives
	 * TOO_SMALL, above the deposit or the ceiling gives NOT_ENOUGH, and anything else gives VALID.
	 */
	private int checkInputCoins(String coins){
		// Example: a deposit of "250000" gives a ceiling of 100000, so an input of 150000 returns
		// NOT_ENOUGH.
		int coinsInt, minDeposit;		
		try{
			coinsInt = Integer.parseInt(coins);
		}catch (Exception e) {
			return VALUE_COINS_INVALID;
		}
		DataStore objDataStore = DataStore.getInstance();
		Account acc = objDataStore.getAccount();
		try {
			// The ceiling is the account deposit, capped at 100000. For example, a stake above
			// the deposit gives NOT_ENOUGH and leads to the update-coins dialog.
			minDeposit = Math.min(Integer.parseInt(acc.getDeposit()), 100000);
		}catch (Exception e) {
			// A deposit that cannot be parsed gives a ceiling of 0, so any positive amount that
			// passes the minimum check returns NOT_ENOUGH.
			minDeposit = 0;
		}
		// The minimum is checked first, so an amount that is both below the minimum and above the
		// ceiling returns TOO_SMALL.
		if(coinsInt < Const.MIN_BETTING_COINS){	
			return VALUE_COINS_TOO_SMALL;
		}else{
			if(coinsInt > minDeposit){
				return VALUE_COINS_NOT_ENOUGH;
			}else{
				return VALUE_COINS_VALID;
			}
		}
	}
	
	private void showConfirmDialog(String msg, int type){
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

		// Only CONFIRM_GOTO_UPDATE_COINS sets a title and an OK action; any other type leaves both
		// as the layout defines them.
		switch (type) {
		case CONFIRM_GOTO_UPDATE_COINS:
			title.setText(mContext.getString(R.string.dialog_update_coins));
			btnConfirmOk.setOnClickListener(onConfirmOkGotoUpdateCoinsListener);
			break;
		default:
			break;
		}
		mConfirmDialog.show();
	}
	

	private void hideConfirmDialog() {
		if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
			mConfirmDialog.dismiss();
		}
	}
	
	View.OnClickListener onConfirmOkGotoUpdateCoinsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideConfirmDialog();

			Intent i = new Intent(mContext, SMSRechargeActivity.class);
			// Passes the same extras on to the recharge screen.
			i.putExtras(extras);
			startActivity(i);
		}
	};
	
	View.OnClickListener onConfirmCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
				mConfirmDialog.dismiss();
			}
		}
	};

	@Override
	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);  
		System.exit(0); 
	}
}
