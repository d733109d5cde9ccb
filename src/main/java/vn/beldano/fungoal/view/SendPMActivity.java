/*
 * Composes a private message to the Account that the calling screen places in the intent extras
 * through Session. On send, the text is URL-encoded and the send button is disabled. Blank text
 * posts SEND_EMPTY at once; otherwise JsonMessage.sendPm runs on a worker thread, which posts
 * SEND_SUCCESS or SEND_FAIL to mHandler. The handler runs on the main thread, re-enables the
 * button, hides the progress bar and shows a toast, leaving the screen on success. The server's
 * error text reaches the handler through the message field, written before SEND_FAIL is posted.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonMessage;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.utils.Session;

public class SendPMActivity extends BaseActivity implements KilledErrorListener {
	private Context mContext;
	private EditText mContentEdt;
	private TextView mReceiveName;
	private PendingIntent pendingIntent;
	private Account mAccount;
	/**
	 * Written by the worker thread just before SEND_FAIL is posted, and read by the handler for
	 * the failure toast.
	 */
	private String message = "";

	Button btnBack;
	Button btnSend;
	
	/**
	 * The what codes posted to mHandler, one for each send outcome.
	 */
	public static final int SEND_SUCCESS = 0;
	public static final int SEND_FAIL = 1;
	public static final int SEND_EMPTY = 2;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DataStore.addKilledErrorListener(SendPMActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity (getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)), Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setContentView(R.layout.layout_activity_send_pm);
		mContext = this;

		Bundle b = getIntent().getExtras();
		// mAccount must be set before initComponentView, which shows its name and whose id the
		// send uses.
		if(b != null)
			mAccount = (Account)Session.getSharedObject(b);
		
		initComponentView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DataStore.removeKilledErrorListener(SendPMActivity.class.getName());
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

	/**
	 * This method is for register layout and find view by id
	 */
	private void initComponentView() {
		btnBack = (Button) findViewById(R.id.btn_topbar_menu);
		btnBack.setBackgroundResource(R.drawable.selector_button_back);
		btnBack.setOnClickListener(onBackBtnClickListener);
		
		btnSend = (Button) findViewById(R.id.btn_topbar_share);
		btnSend.setBackgroundResource(R.drawable.selector_btn_ok);
		btnSend.setOnClickListener(onSubmitBtnClickListener);
		btnSend.setVisibility(View.VISIBLE);
		
		mContentEdt = (EditText)			findViewById(R.id.send_pm_content);
		mReceiveName = (TextView)			findViewById(R.id.send_pm_receive_name);
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_send_pm_screen));
		Button refreshBtn = (Button) (findViewById(R.id.btn_topbar_refresh));
		refreshBtn.setVisibility(View.GONE);
		
		// Shows the recipient as the send_pm_to text followed by the account name.
		mReceiveName.setText(getString(R.string.send_pm_to) + " " + mAccount.getName());
		hideLoadingControl();
	}
	
	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	View.OnClickListener onSubmitBtnClickListener = new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			hideSoftKeyboard();
			
			String encodedContent = "";
			try {
				// If encoding throws, content stays an empty string.
				encodedContent = URLEncoder.encode(mContentEdt.getText().toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			
			// Disabled before the blank check, and each branch posts a message whose handler
			// re-enables the button.
			disableCommentBtn();
			final String content = encodedContent;
			// Check the raw text: encoded whitespace would never trim to empty
			if (!mContentEdt.getText().toString().trim().equals("")) {
				showLoadingControl();
		        Thread dataInitializationThread = new Thread() {
		            public void run() {
		            	// Runs on the worker thread, so the result reaches the UI only through
		            	// mHandler.
		            	JsonMessage js = JsonMessage.sendPm(mAccount.getId(), content);
		            	if (js.isSuccess()) {
		            		mHandler.sendEmptyMessage(SEND_SUCCESS);
						} else {
							message = js.getErrorMessage();
		            		mHandler.sendEmptyMessage(SEND_FAIL);
						}
		            }
		        };
		        dataInitializationThread.start(); 
			} else {
				mHandler.sendEmptyMessage(SEND_EMPTY);
			}
		}
	};
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The button and progress bar are reset for every code before the outcome is handled.
			enableCommentBtn();
			hideLoadingControl();
			switch (msg.what) {
			case SEND_SUCCESS:
				// The field is cleared before the screen is closed, which happens only on success.
				mContentEdt.setText("");
				Toast.makeText(mContext, getString(R.string.send_success), Toast.LENGTH_SHORT).show();
				onBackPressed();
				break;
			case SEND_FAIL:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case SEND_EMPTY:
				Toast.makeText(mContext, getString(R.string.send_pm_empty), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Hides the keyboard using the content field's window token, then returns focus to that field.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(mContentEdt.getWindowToken(), 0);
	    mContentEdt.requestFocus();
	}
	
	private void disableCommentBtn() {
		if (btnSend != null) {
			btnSend.setEnabled(false);
		}
	}
	
	private void enableCommentBtn() {
		if (btnSend != null) {
			btnSend.setEnabled(true);
		}
	}
	
	private void showLoadingControl() {
		((ProgressBar) findViewById(R.id.pro_loading)).setVisibility(View.VISIBLE);
	}
	
	private void hideLoadingControl() {
		((ProgressBar) findViewById(R.id.pro_loading)).setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		hideSoftKeyboard();
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
		
	}
}
