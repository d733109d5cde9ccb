/*
 * Shows an upgrade screen. On start, a background task loads an HTML message from the server and
 * renders it in a transparent WebView. The upgrade button calls the server on a worker thread. On
 * success, the stored account's group becomes 3 and the screen closes. On failure, an SMS composer
 * opens, filled from the special config values and the account id. The activity registers as a
 * killed-error listener; when called, it clears the global listeners, schedules RegisterActivity
 * one second later and exits the process.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonBase;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.utils.Utility;

public class UpgradeActivity extends BaseActivity implements KilledErrorListener {

    private Button mBtnUpgrade;

    private Context mContext;
    
    private WebView mWvContent;
    
     /**
      * Built in onCreate so onKilledBySystem can hand it to AlarmManager. It opens
      * RegisterActivity and is immutable.
      */
     private PendingIntent pendingIntent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upgrade);
        // Registered under this class name in DataStore's listener set.
        DataStore.addKilledErrorListener(UpgradeActivity.class.getName(), this);
        
        pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)),  PendingIntent.FLAG_IMMUTABLE); 
        
        
        mContext = this;
        initView();
        // Must run after initView, since the task uses mWvContent and the loading spinner.
        new ContentLoadTask().execute(0);
    }

    
    protected void initView() {

        mBtnUpgrade = (Button) findViewById(R.id.btn_upgrade);
        mWvContent = (WebView) findViewById(R.id.webview_content);
        // A fully transparent background lets the layout show behind the HTML.
        mWvContent.setBackgroundColor(0x00000000);
        Button btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        mBtnUpgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoadingControl();
                // Disabled to block repeat requests; neither result branch below enables it again.
                mBtnUpgrade.setEnabled(false);
                Thread dataInitializationThread = new Thread() {
                    @Override
                    public void run() {
                        JsonAccount js = JsonAccount.upgrade();

                        if (js.isSuccess()) {
                            DataStore dataStore = DataStore.getInstance();
                            Account me = dataStore.getAccount();
                            // Group 3 is set on the local account and saved through updateAccount.
                            me.group = 3;
                            dataStore.updateAccount(me);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    hideLoadingControl();
                                    Toast.makeText(mContext,
                                            getString(R.string.upgrade_success),
                                            Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingControl();
                                    DataStore dataStore = DataStore.getInstance();

                                    // Every "x" in the SmsTo config value is replaced by "7"
                                    // before it is used as the recipient.
                                    String smsto = dataStore.getConfigSpecial("SmsTo").replaceAll(
                                            "x", "7");
                                    Uri uri = Uri.parse("smsto:" + smsto);
                                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                                    // The body is Subscribe_code followed by " id" and the account
                                    // id; for example, code "ABC" and id 42 give "ABC id42".
                                    it.putExtra("sms_body",
                                            dataStore.getConfigSpecial("Subscribe_code") + " id"
                                                    + dataStore.getAccount().getId());
                                    startActivity(it);
                                }
                            });
                        }
                    }
                };
                dataInitializationThread.start();
            }
        });
    }

    /**
     * Show loading
     */
    private void showLoadingControl() {
        ProgressBar small_loading = (ProgressBar) findViewById(R.id.small_loading);
        small_loading.setVisibility(View.VISIBLE);
    }

    /**
     * Hide loadingcontrol
     */
    private void hideLoadingControl() {
        ProgressBar small_loading = (ProgressBar) findViewById(R.id.small_loading);
        small_loading.setVisibility(View.GONE);
    }


    /**
     * Set content to webview
     */
    private void setContentView(String content) {
        // The client is set again on every load.
        Utility.setWebViewClient(this, mWvContent);
        // A null result becomes an empty page.
        if (content == null) {
            content = "";
        }
        mWvContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    /**
     * get about message
     */
    class ContentLoadTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingControl();
        }

        @Override
        protected String doInBackground(Integer... params) {
            String result = "";
            // With no network, the result stays "" and the page is blank.
            if (NetworkUtility.hasNetworkConnection()) {
                try {
                    JsonAccount js = JsonAccount.loadAboutMessage(14);
                    // Any exception from the request leaves result as "".
                    result = js.message;
                } catch (Exception e) {
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideLoadingControl();
            setContentView(result);
        }
    }


	@Override
	public void onKilledBySystem() {
		// Removes all global listeners before restarting, so none outlive the process.
		JsonBase.clearOveralErrorListener();
		NetworkUtility.removeAllNetworkStatusListener();
		DataStore.removeAllKilledErrorListener();
		
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
		// Fires pendingIntent one second from now on wall-clock time, which reopens
		// RegisterActivity after the process exits below.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent); 
		System.runFinalizersOnExit(true);
		System.exit(0); 
	}
}
