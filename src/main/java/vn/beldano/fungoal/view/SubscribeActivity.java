/*
 * Lets the user buy a subscription package, sending package id 1 or 7 with the stored session
 * token in a background task. While the request runs, a loading panel is shown and the isLoading
 * flag makes further button taps do nothing. On success the screen opens RegisterActivity with
 * CLEAR_TOP and finishes itself; on failure it shows the server's error message in a toast. The
 * activity registers itself with DataStore as a killed-error listener until it is destroyed. When
 * it is told the process was killed, it schedules RegisterActivity to open one second later and
 * exits.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonBase;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.utils.PrefHelper;
import vn.beldano.fungoal.utils.StringHelper;

public class SubscribeActivity extends BaseActivity implements KilledErrorListener {
	private LinearLayout	mLoadingFirst;
	private PendingIntent pendingIntent;
	/**
	 * Set true in onPreExecute and false in onPostExecute, both on the UI thread, so subscribe
	 * reads a current value.
	 */
	boolean	isLoading = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Keyed by class name; onDestroy removes the same key.
		DataStore.addKilledErrorListener(SubscribeActivity.class.getName(), this);
		// Built here so that onKilledBySystem only has to hand it to AlarmManager.
		pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)), Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		setContentView(R.layout.layout_activity_subscribe);

		initComponentView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DataStore.removeKilledErrorListener(SubscribeActivity.class.getName());
	}
	
	/**
	 * Package id 1 is sent to the server as is.
	 */
	public void onButtonSub1Click(View view) {
		subscribe(1);
	}
	
	public void onButtonSub7Click(View view) {
		subscribe(7);
	}
	
	/**
	 * Khởi tạo tất cả các thành phần của view
	 */

	private void initComponentView() {
		findViewById(R.id.btn_topbar_refresh).setVisibility(View.GONE);
		findViewById(R.id.btn_topbar_share).setVisibility(View.GONE);
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		TextView tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
		tvTitle.setText(getString(R.string.title_activity_subscribe));
	}

	/**
	 * Hien thi layout loading first time
	 */

	private void showLoadingControl() {
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	/**
	 * An layout loading first time
	 */

	private void hideLoadingControl() {
		mLoadingFirst.setVisibility(View.GONE);
	}
	
	/**
	 * A tap while a request is running is dropped, not queued.
	 */
	private void subscribe(int packageId) {
		if (!isLoading) {
			new SubscribeTask().execute(packageId);
		}
	}
	
	private class SubscribeTask extends AsyncTask<Integer, Void, JsonBase> {
		
		@Override
		protected void onPreExecute() {
			isLoading = true;
			showLoadingControl();
			super.onPreExecute();
		}
		
		@Override
		protected JsonBase doInBackground(Integer... params) {
			
			String token = PrefHelper.getInstance().getString("SessionToken");
			
			JsonAccount result = JsonAccount.subscribe(params[0], token);
			
			return result;
		}
		
		@Override
		protected void onPostExecute(JsonBase result) {
			isLoading = false;
			hideLoadingControl();
			// result is the JsonAccount returned by doInBackground.
			if (result.isSuccess()) {
				// CLEAR_TOP finishes any activities above an existing RegisterActivity, and
				// finish() then removes this screen as well.
				Intent intent = new Intent(SubscribeActivity.this, RegisterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SubscribeActivity.this.startActivity(intent);
				finish();
			} else {
				// Falls back to a fixed text when the server gives a blank message.
				Toast.makeText(SubscribeActivity.this, StringHelper.isBlank(result.getErrorMessage()) ? "Error!!!" : result.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onKilledBySystem() {
		// Clears every registered listener, not only this one.
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		// The RTC alarm fires pendingIntent one second from now, after System.exit has ended the
		// process, and reopens RegisterActivity.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
}
