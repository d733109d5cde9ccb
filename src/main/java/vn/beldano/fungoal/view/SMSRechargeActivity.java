/*
 * Shows the SMS top-up options stored in DataStore as a list, with a back button in the top bar.
 * The activity registers as a DataStore killed-error listener. When notified, it clears the static
 * listener registries and schedules a relaunch of RegisterActivity one second later through
 * AlarmManager. It then exits the process.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonBase;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.view.adapter.TopupAdapter;

public class SMSRechargeActivity extends BaseActivity implements
        KilledErrorListener {

    private ListView mListView;
    private Context mContext;
    private TopupAdapter mAdapter;
    private DataStore mDataStore;
    /**
     * Built in onCreate so that onKilledBySystem already has the relaunch intent when it fires.
     */
    private PendingIntent pendingIntent;

    private static final int CODE_SEND_SMS = 0;
    private static final int UPDATE_COINS_SUCCESS = 0;
    private static final int SEND_SMS_MAYBE_SUCCESSED = 100;

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getTracker().trackView("TopupActivity");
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

        setContentView(R.layout.activity_sms_recharge);

        // Registered under the class name so DataStore can call onKilledBySystem on this instance.
        DataStore.addKilledErrorListener(SMSRechargeActivity.class.getName(),
                this);

        // The PendingIntent targets RegisterActivity, so a relaunch starts from the entry screen.
        pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
                new Intent(new Intent(this, RegisterActivity.class)),
                67108864);

        mContext = getApplicationContext();

        mDataStore = DataStore.getInstance();

        initComponentView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /************************************************************************************
     * GUI
     ************************************************************************************/

    private void initComponentView() {

        Button mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
        mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
        mBackBtn.setOnClickListener(onBackBtnListener);

        Button mRightBtn = (Button) findViewById(R.id.btn_topbar_share);
        Button preRight = (Button) findViewById(R.id.btn_topbar_refresh);
        preRight.setVisibility(View.GONE);
        // The share and refresh buttons in the shared top bar are hidden; only back and the title
        // remain.
        mRightBtn.setVisibility(View.GONE);

        TextView mTitle = (TextView) findViewById(R.id.tv_topbar_title);

        mTitle.setText(getString(R.string.title_sms));

        mListView = (ListView) findViewById(R.id.listview_topup);
        DataStore dataStore = DataStore.getInstance();

        // The adapter gets the top-up list once, when the view is built.
        mAdapter = new TopupAdapter(this, dataStore.getAllTopup());

        mListView.setAdapter(mAdapter);
    }

    View.OnClickListener onBackBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Back, followed by a slide-right transition.
            SMSRechargeActivity.this.onBackPressed();
            SMSRechargeActivity.this.overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_right_out);
        }
    };

    @Override
    public void onKilledBySystem() {
        // Clears the static listener registries before exiting.
        JsonBase.clearOveralErrorListener();
        NetworkUtility.removeAllNetworkStatusListener();
        DataStore.removeAllKilledErrorListener();
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // relaunch the app one second after exiting
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                pendingIntent);
        System.runFinalizersOnExit(true);
        // Ends the process; the alarm set above then reopens the app at RegisterActivity.
        System.exit(0);
    }
}
