/*
 * Shows a top-bar screen with four tabs, each running BettedActivity with a different BettedType
 * extra, and opens on the tab index given by the launching intent's SelectedActivity extra.
 * onCreate registers the screen with DataStore as a killed-error listener and builds a pending
 * intent for RegisterActivity. onKilledBySystem later uses that intent to schedule a relaunch
 * before ending the process. The refresh button calls updateTabs on the current tab's
 * BettedActivity, and the back button and back key both go back with a slide-right animation.
 */
package vn.beldano.fungoal.view.holder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.view.BettedActivity;
import vn.beldano.fungoal.view.RegisterActivity;

public class BettedHolder extends TabActivity implements KilledErrorListener{

	private TabHost mTabHost;
	private TabWidget mTabWidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tabhost_betting_manager);
		DataStore.addKilledErrorListener(BettedHolder.class.getName(), this);
		
		// Built here, before any failure, so onKilledBySystem can hand it to the alarm service to
		// reopen RegisterActivity.
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)),
		        Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		TextView txttitle = (TextView) findViewById(R.id.tv_topbar_title);
		txttitle.setText(getString(R.string.title_betted_screen));
		
		Button btnBack = (Button) findViewById(R.id.btn_topbar_menu);
		btnBack.setBackgroundResource(R.drawable.selector_button_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BettedHolder.this.onBackPressed();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		Button btnRefresh = (Button) findViewById(R.id.btn_topbar_refresh);
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab tag is the tab's title text set in addTab, and the tab host uses it as
				// the embedded activity's id, so this lookup returns the current tab's activity;
				// the cast holds because every tab hosts BettedActivity.
				String tabTag = mTabHost.getCurrentTabTag();
				BettedActivity activity = ((BettedActivity) getLocalActivityManager().getActivity(tabTag));
				activity.updateTabs();
			}
		});
		setupTabControls();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		boolean bReturn = false;
		// Only the back key is reported as handled; every other key returns false whatever the
		// superclass returned.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				BettedHolder.this.onBackPressed();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				bReturn = true;
				break;
			default:
				break;
		}
		return bReturn;
	}
	private void setupTabControls() {

		mTabHost = getTabHost();
		mTabWidget = getTabWidget();
		
		// The launching intent must carry extras or this throws; a missing SelectedActivity key
		// reads as 0, the first tab.
		int index = getIntent().getExtras().getInt("SelectedActivity");
		// The order of these calls fixes the tab indexes 0 to 3 that setCurrentTab selects from
		// below.
		addTab(R.string.tab_play_with_zozo,BettedActivity.class);
		addTab(R.string.tab_play_with_friends,BettedActivity.class);
		addTab(R.string.tab_play_waiting,BettedActivity.class);
		addTab(R.string.tab_play_sended,BettedActivity.class);
		
		mTabHost.setCurrentTab(index);
	}

	private void addTab(int strId, Class<?> activityClass) {

		TabHost.TabSpec tab = mTabHost.newTabSpec(getString(strId));

		View tabIndicator = getLayoutInflater().inflate(R.layout.view_top_tab_indicator, mTabWidget, false);

		TextView name = (TextView) tabIndicator.findViewById(R.id.indicator_name);

		Intent intent = new Intent(this, activityClass);
		// Maps the title resource to BettedType 0 to 2, and any other id, such as tab_play_sended,
		// to 3.
		if (strId == R.string.tab_play_with_zozo){
			intent.putExtra("BettedType", 0);
		}else if (strId == R.string.tab_play_with_friends){
			intent.putExtra("BettedType", 1);
		}else if (strId == R.string.tab_play_waiting){
			intent.putExtra("BettedType", 2);
		}else {
			intent.putExtra("BettedType", 3);
		}

		name.setText(getString(strId));

		tab.setIndicator(tabIndicator).setContent(intent);

		mTabHost.addTab(tab);
	}
	private PendingIntent pendingIntent;
	public void onApiAuthenticationInValid(String message) {
	}
	public void onIdentificationInvalid(String message) {
	}
	/**
	 * called when system killed the activity
	 */
	@Override
	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC fires one second from now by wall clock without waking the device; System.exit then
		// ends the process, so the alarm starts RegisterActivity in a fresh one.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
}
