/*
 * Asks for a nickname and a password, checks that neither is empty, then sends the password,
 * hashed with DataStore.standardMD5, and the nickname in an account-recovery request on a worker
 * thread. The worker posts SUCCESS or FAIL to mHandler on the UI thread; success opens
 * RegisterActivity with CLEAR_TOP and finishes this screen, and failure shows the server's error
 * message. It also registers a killed-error listener that schedules RegisterActivity to start a
 * second later and then ends the process. Analytics tracking starts in onStart and stops in
 * onStop.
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
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.utils.Const;

public class RecoverPasswordActivity extends BaseActivity implements KilledErrorListener {

    private EditText mNameEdt;
    private EditText mPasswordEdt;
    private Button mBackBtn;
    private Button mOkBtn;
    private DataStore mDataStore;

    private Context mContext;

    private ProgressBar mProgressBarLoad;
    /**
     * The worker thread writes this before it posts a message, so the FAIL branch of mHandler
     * finds it already set.
     */
    private String errorMessage;

    private static final int SUCCESS = 1;
    private static final int FAIL = 2;

    /**
     * Built in onCreate so that onKilledBySystem can hand it to AlarmManager.
     */
    private PendingIntent pendingIntent;

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getTracker().trackView("RecoverPasswordActivity");
        EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
    }

    @Override
    public void onStop() {
        EasyTracker.getInstance().activityStop(this);
        super.onStop();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registered under the class name so that onDestroy can remove the same key.
        DataStore.addKilledErrorListener(RecoverPasswordActivity.class.getName(), this);

        Intent i = new Intent(this, RegisterActivity.class);
        Intent mIntent = new Intent(i);
        pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, mIntent,
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setContentView(R.layout.layout_recover_password);

        mContext = this;
        mDataStore = DataStore.getInstanceEx(mContext);
        getIntent().getExtras();
        initComponentView();
    }

    private void initComponentView() {
        mProgressBarLoad = (ProgressBar) findViewById(R.id.prb_loading);
        mBackBtn = (Button) findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(onBackBtnClickListener);
        mOkBtn = (Button) findViewById(R.id.btn_ok);
        mPasswordEdt = (EditText) findViewById(R.id.edt_password);
        mNameEdt = (EditText) findViewById(R.id.edt_old_account);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            /*
             * (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                // track event here
                EasyTracker.getTracker().trackEvent("ButtonClick",
                        "ProtectAccount.RecoverAccount", "RecoverPasswordActivity", (long)0);
                // The password is checked before the name, so when both are empty only the
                // password toast appears; a duration of 0 is Toast.LENGTH_SHORT.
                if (mPasswordEdt.getText().toString().equals("")) {
                    Toast.makeText(mContext,
                            RecoverPasswordActivity.this.getString(R.string.password_empty), 0)
                            .show();
                } else if (mNameEdt.getText().toString().equals("")) {
                    Toast.makeText(mContext,
                            RecoverPasswordActivity.this.getString(R.string.nickname_empty), 0)
                            .show();

                } else {
                    showLoadingControl();
                    // The request runs off the UI thread, and its result comes back through
                    // mHandler, where the views are updated.
                    Thread dataInitializationThread = new Thread() {
                        @Override
                        public void run() {

                            JsonAccount js = JsonAccount.recoverAccount(mDataStore.standardMD5(mPasswordEdt
                                    .getText().toString()), mNameEdt.getText().toString());
                            // Stored before the message is sent, so the handler reads the message
                            // that belongs to this response.
                            errorMessage = js.getErrorMessage();
                            if(js.isSuccess()){
                                mHandler.sendEmptyMessage(SUCCESS);
                            }else {
                                mHandler.sendEmptyMessage(FAIL);
                            }

                        }
                    };
                    dataInitializationThread.start();

                }
            }
        });


    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the listener under the same key used in onCreate.
        DataStore.removeKilledErrorListener(RecoverPasswordActivity.class.getName());
    }

    View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    };

    private void showLoadingControl() {
        mProgressBarLoad.setVisibility(View.VISIBLE);
    }

    private void hideLoadingControl() {
        mProgressBarLoad.setVisibility(View.GONE);
    }

    @Override
    public void onKilledBySystem() {
        // Clears all listeners first, then sets an RTC alarm 1000 ms from now that fires
        // pendingIntent to start RegisterActivity, and only then ends the process; the alarm is
        // held by the system, so it still fires after the exit.
        DataStore.removeAllKilledErrorListener();
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        System.runFinalizersOnExit(true);
        System.exit(0);
    }
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress bar is hidden for either outcome; on success this screen is finished so
            // that back does not return to it.
            hideLoadingControl();
            switch (msg.what) {
                case SUCCESS:
                    startActivity(new Intent(mContext, RegisterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    RecoverPasswordActivity.this.finish();
                    break;
                case FAIL:
                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };
}
