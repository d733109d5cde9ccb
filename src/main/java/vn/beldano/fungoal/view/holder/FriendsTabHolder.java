/*
 * Shows a two-tab screen with a back button and title in the top bar, hosting
 * BettingFriendsActivity under tab_ban_zozo and BettingFacebookActivity under tab_danh_ba. Both
 * tabs receive the launching intent's extras, and addTab adds a BettingType value for matching
 * titles. onCreate also registers the screen with DataStore as a killed-error listener and
 * prepares a pending intent for RegisterActivity. onKilledBySystem uses that intent to schedule a
 * relaunch one second ahead before exiting the process.
 */
package vn.beldano.fungoal.view.holder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.view.BettingFacebookActivity;
import vn.beldano.fungoal.view.BettingFriendsActivity;
import vn.beldano.fungoal.view.RegisterActivity;

public class FriendsTabHolder extends TabActivity implements KilledErrorListener{
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private Button mBackBtn;
	private TextView txttitle;
	private Button reloadBtn1,reloadBtn2;
	private Button mCalendarBtn,mLiveBtn,mLeague_Btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_tabhost_friends);
		DataStore.addKilledErrorListener(FriendsTabHolder.class.getName(), this);
		
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)),
		        Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		
		txttitle = (TextView) findViewById(R.id.tv_topbar_title);
		txttitle.setText(getString(R.string.txt_moi_ban_choi));
		
		// The top bar's share, refresh and schedule buttons are hidden here, leaving only the back
		// button and the title.
		reloadBtn1 = (Button) findViewById(R.id.btn_topbar_share);
		reloadBtn1.setVisibility(View.GONE);
		reloadBtn2 = (Button) findViewById(R.id.btn_topbar_refresh);
		reloadBtn2.setVisibility(View.GONE);
		mCalendarBtn = (Button) findViewById(R.id.btn_topbar_schedule_schedule);
		mCalendarBtn.setVisibility(View.GONE);
		mLiveBtn = (Button) findViewById(R.id.btn_topbar_schedule_result);
		mLiveBtn.setVisibility(View.GONE);
		mLeague_Btn = (Button) findViewById(R.id.btn_topbar_schedule_league);
		mLeague_Btn.setVisibility(View.GONE);
		
		
		mBackBtn.setOnClickListener(onBackBtnClickListener);
		setupTabControls();
		
	}
	
	/**
	 * Assigned as a field initializer, so it exists before onCreate attaches it to the back
	 * button.
	 */
	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FriendsTabHolder.this.onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	private void setupTabControls() {
		mTabHost = getTabHost();
		mTabWidget = getTabWidget();
		Class<?> parFriendActivity = BettingFriendsActivity.class;
		// The same Bundle object goes to both addTab calls, so a key put into it for one tab stays
		// in it for the next.
		Bundle extras = getIntent().getExtras();
		addTab(R.string.tab_ban_zozo, R.drawable.selector_tab_banzozo, parFriendActivity, extras);
		parFriendActivity = BettingFacebookActivity.class;
		addTab(R.string.tab_danh_ba, R.drawable.selector_tab_danhba, parFriendActivity, extras);
	}

	private void addTab(int strId, int resId, Class<?> activityClass, Bundle extras) {
		
		TabHost.TabSpec tab = mTabHost.newTabSpec(getString(strId));
		
		View tabIndicator = getLayoutInflater().inflate(R.layout.view_tab_indicator_fr, mTabWidget, false);

		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.indicator_icon);
		icon.setBackgroundResource(resId);
		
		TextView name = (TextView) tabIndicator.findViewById(R.id.indicator_name);

		
		name.setText(getString(strId));
		
		// Of the two ids setupTabControls passes, only tab_danh_ba matches these checks, so the
		// second tab's intent gets BettingType 1 and the first gets none from here.
		if(strId == R.string.tab_facebook){
			extras.putInt("BettingType", 0);
		}
		if(strId == R.string.tab_danh_ba){
			extras.putInt("BettingType", 1);
		}

		// putExtras copies the bundle's current entries into the new intent, so later changes to
		// extras do not reach tabs already added.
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
		// Schedules RegisterActivity one second ahead by wall clock, then System.exit ends the
		// process so the alarm reopens the app fresh.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
}
