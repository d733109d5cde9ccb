/*
 * Shows a five-tab screen hosting the upcoming detail, live detail, history, member and match
 * comment activities. Each tab starts with a copy of the launching intent's extras, and the screen
 * opens on the index in its SelectedActivity extra. onCreate registers the screen with DataStore
 * as a killed-error listener and prepares a pending intent for RegisterActivity. onKilledBySystem
 * hands that intent to the alarm service before exiting the process.
 */
package vn.beldano.fungoal.view.holder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.view.HistoryActivity;
import vn.beldano.fungoal.view.LiveDetailActivity;
import vn.beldano.fungoal.view.MatchCommentActivity;
import vn.beldano.fungoal.view.MemberActivity;
import vn.beldano.fungoal.view.RegisterActivity;
import vn.beldano.fungoal.view.UpcomingDetailActivity;

public class PredictedTabHolder extends TabActivity implements KilledErrorListener{
	private TabHost mTabHost;
	private TabWidget mTabWidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tabhost_predicted);
		DataStore.addKilledErrorListener(PredictedTabHolder.class.getName(), this);
		
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)),
		        Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		setupTabControls();
	}
	private void setupTabControls() {

		mTabHost = getTabHost();
		mTabWidget = getTabWidget();
		Class<?> cls = UpcomingDetailActivity.class;
		// Extras must be present or the next line throws; an absent SelectedActivity key gives
		// index 0. Valid indexes are 0 to 4, in the order of the addTab calls below.
		Bundle extras = getIntent().getExtras();
		int index = extras.getInt("SelectedActivity");
		addTab(R.string.tab_tran_dau, R.drawable.selector_tab_trandau, cls, extras);
		cls = LiveDetailActivity.class;
		addTab(R.string.tab_live_text, R.drawable.selector_tab_tuongthuat, cls, extras);
		cls = HistoryActivity.class;
		addTab(R.string.tab_history_text, R.drawable.selector_tab_vs, cls, extras);
		cls = MemberActivity.class;
		addTab(R.string.tab_member_text, R.drawable.selector_tab_players, cls, extras);
		cls = MatchCommentActivity.class;
		addTab(R.string.tab_thao_luat, R.drawable.selector_tab_thaoluan, cls, extras);

		mTabHost.setCurrentTab(index);
	}

	private void addTab(int strId, int resId, Class<?> activityClass, Bundle extras) {

		TabHost.TabSpec tab = mTabHost.newTabSpec(getString(strId));

		View tabIndicator = getLayoutInflater().inflate(R.layout.view_tab_indicator, mTabWidget, false);

		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.indicator_icon);
		icon.setImageResource(resId);

		TextView name = (TextView) tabIndicator.findViewById(R.id.indicator_name);

		name.setText(getString(strId));

		// Each tab's intent gets its own copy of the shared extras, so every hosted activity sees
		// the same keys, including SelectedActivity.
		tab.setIndicator(tabIndicator).setContent(new Intent(this, activityClass).putExtras(extras));

		mTabHost.addTab(tab);
	}
	private PendingIntent pendingIntent;
	/**
	 * called when system killed the activity
	 */
	@Override
	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Fires RegisterActivity one second later by wall clock; System.exit follows, so the
		// restart happens in a new process.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
}
