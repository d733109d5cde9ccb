/*
 * Hosts the app's four-tab main screen and handles session-wide events for the whole app. onCreate
 * registers for push messages, sets itself as the JSON error listener and the killed-by-system
 * listener, turns on network notifications, plays a short sound, builds the tabs and listens for a
 * local "EVENT_LOGOUT" broadcast; onDestroy undoes these registrations. A server session timeout,
 * a missing subscription and the logout broadcast all lead to logout(), which ends the session
 * once and opens the registration screen. When the data store reports the process was killed, the
 * screen schedules the registration screen one second ahead and exits the process.
 */
package vn.beldano.fungoal.view.holder;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonBase;
import vn.beldano.fungoal.clientserver.OverallErrorListener;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.PrefHelper;
import vn.beldano.fungoal.utils.ZLog;
import vn.beldano.fungoal.view.EditAccountActivity;
import vn.beldano.fungoal.view.GameMiniActivity;
import vn.beldano.fungoal.view.LeagueActivity;
import vn.beldano.fungoal.view.LeagueRankingActivity;
import vn.beldano.fungoal.view.LiveActivity;
import vn.beldano.fungoal.view.NewsActivity;
import vn.beldano.fungoal.view.RegisterActivity;
import vn.beldano.fungoal.view.UpcomingActivity;

public class RootHolder extends TabActivity implements
		OverallErrorListener, KilledErrorListener {

	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private Context mContext;

	/**
	 * Each flag stays true until its tab is first selected, so setSelectingOnTab(true) is only
	 * sent when the user returns to a tab already shown once.
	 */
	private boolean isFirstTimeUpcomingTab = true;
	private boolean isFirstTimeNewsTab = true;
	private boolean isFirstTimeBXBTab = true;
	private boolean isFirstTimeGames = true;

	/**
	 * Kept as a field so the button handlers in showConfirmDialog can dismiss it.
	 */
	Dialog mConfirmDialog;

	private DataStore mDataStore;

	@Override
	public void onStart() {
		super.onStart();
		// check for new app config after 5 mins (300 secs)
		long now = System.currentTimeMillis() / 1000;
		// Both sides are in seconds: with now 1000 and a last update at 650, 350 > 300 and the
		// config is reloaded.
		if (now - JsonAccount.lastAppConfigUpdate > 300) {
			// Loaded on a plain thread so the request does not run on the main thread; the result
			// is not awaited.
			new Thread() {
				@Override
				public void run() {
					JsonAccount.loadAppConfig();
				}
			}.start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tabhost_root);
		mContext = this;
		ZLog.i("Register C2DMessaging: " + Const.C2DM_ID);
		C2DMessaging.register(this, Const.C2DM_ID);
		// Set again in onResume each time the activity returns to the foreground.
		JsonBase.setOveralErrorListener(this);
		NetworkUtility.registerNetworkNotification(this);
		DataStore.addKilledErrorListener(RootHolder.class.getName(),
				this);
		// Built here because onKilledBySystem needs a ready intent for RegisterActivity when it
		// schedules the restart.
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				PendingIntent.FLAG_IMMUTABLE);
		
		// getInstanceEx(this) is called before the later DataStore.getInstance() calls in this
		// class use the store.
		mDataStore = DataStore.getInstanceEx(this);
		mDataStore.initAdsKeys();
		
		try {
			// Plays the sound once per creation; any failure is caught and ignored, so startup
			// goes on without it.
			AssetFileDescriptor afd = getAssets().openFd("success.wav");
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			player.prepare();
			player.start();
		} catch (Exception e) {
		}
		setupTabControls();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				logoutReceiver, new IntentFilter("EVENT_LOGOUT"));
		// The static flag is cleared before the dialog opens, so the popup shows only once even if
		// this activity is created again.
		if (Const.SHOW_WELCOME_POPUP) {
			Const.SHOW_WELCOME_POPUP = false;
			// Type 1 means the name still equals "user" plus the id, ignoring case: id 42 with
			// name "User42" gives 1, and any other name gives 0.
			showConfirmDialog(DataStore.getInstance().getAccount().getName()
					.equalsIgnoreCase(
							"user" + DataStore.getInstance().getAccount().getId()) ? 1 : 0);
		}
	}

	/**
	 * Type 0 shows only the cancel button and the welcome text; any other type also shows an OK
	 * button that opens EditAccountActivity. Both messages are formatted with the account's phone.
	 */
	private void showConfirmDialog(final int type) {
		mConfirmDialog = new Dialog(mContext);
		mConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mConfirmDialog.setContentView(R.layout.layout_dialog_confirm);

		TextView title = (TextView) mConfirmDialog
				.findViewById(R.id.confirm_dialog_title);

		TextView contentTxt = (TextView) mConfirmDialog
				.findViewById(R.id.confirm_dialog_content);

		Button btnConfirmCancel = (Button) mConfirmDialog
				.findViewById(R.id.confirm_dialog_cancel_btn);
		title.setVisibility(View.GONE);
		btnConfirmCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
					mConfirmDialog.dismiss();
				}
			}
		});

		Button btnConfirmOk = (Button) mConfirmDialog
				.findViewById(R.id.confirm_dialog_ok_btn);
		if (type == 0) {
			// welcome new user
			btnConfirmOk.setVisibility(View.GONE);
			contentTxt.setText(String.format(
					getString(R.string.msg_welcome), DataStore.getInstance()
							.getAccount().getPhone()));
		} else {
			// account still has the default name: suggest changing it
			btnConfirmOk.setVisibility(View.VISIBLE);
			btnConfirmOk.setText(getString(R.string.change_name));
			btnConfirmOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
						mConfirmDialog.dismiss();
					}
					Intent i = new Intent(mContext, EditAccountActivity.class);
					startActivity(i);
				}
			});
			contentTxt.setText(String.format(
					getString(R.string.msg_welcome_with_suggestion),
					DataStore.getInstance().getAccount().getPhone()));
		}
		mConfirmDialog.show();
	}

	// Receive logout event message
	BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// clear session token and user id
			PrefHelper.getInstance().saveString("SessionToken", "").saveInt("UserId", 0)
					.commit();
			// logout() zeroes UserId again and finishes this activity even when no one was logged
			// in.
			RootHolder.this.logout();
		}
	};

	@Override
	public void onDestroy() {
		// Undoes the onCreate registrations; every network status listener and every killed-error
		// listener is removed, not only this activity's.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				logoutReceiver);
		JsonBase.clearOveralErrorListener();
		NetworkUtility.removeAllNetworkStatusListener();
		NetworkUtility.unregisterNetworkNotification(this);
		DataStore.removeAllKilledErrorListener();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		JsonBase.setOveralErrorListener(this);
		
	}

	private void setupTabControls() {
		mTabHost = getTabHost();
		mTabWidget = getTabWidget();
		addTab(R.string.tab_upcoming_text, R.drawable.selector_tab_upcoming,
				UpcomingTabHolder.class);
		addTab(R.string.tab_news_text, R.drawable.selector_tab_news,
				NewsTabHolder.class);
		addTab(R.string.tab_personal_text, R.drawable.selector_tab_personal,
				GameMiniTabHolder.class);
		addTab(R.string.tab_top_text, R.drawable.selector_tab_ranking,
				TopTabHolder.class);

		// on tab changed
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The switch uses the index, not tabId; indices follow the addTab order in
				// setupTabControls: 0 upcoming, 1 news, 2 game mini, 3 top.
				int currentIndex = getTabHost().getCurrentTab();
				switch (currentIndex) {
				case 0:
					if (!isFirstTimeUpcomingTab) {
						// Returning to the upcoming tab notifies three activity classes, not one.
						UpcomingActivity.setSelectingOnTab(true);
						LiveActivity.setSelectingOnTab(true);
						LeagueActivity.setSelectingOnTab(true);
					}
					isFirstTimeUpcomingTab = false;
					break;
				case 1:
					if (!isFirstTimeNewsTab) {
						NewsActivity.setSelectingOnTab(true);
					}
					isFirstTimeNewsTab = false;
					break;
				
				case 2:
					if (!isFirstTimeGames) {
						GameMiniActivity.setSelectingOnTab(true);
					}
					isFirstTimeGames = false;
					break;
				case 3:
					if (!isFirstTimeBXBTab) {
						LeagueRankingActivity.setSelectingOnTab(true);
					}
					isFirstTimeBXBTab = false;
					break;
				}

			}
		});
	}

	/**
	 * The tab tag is the label text. The inflated indicator carries the icon and label, and the
	 * content intent launches activityClass inside the tab.
	 */
	private void addTab(int strId, int resId, Class<?> activityClass) {
		TabHost.TabSpec tab = mTabHost.newTabSpec(getString(strId));
		View tabIndicator = getLayoutInflater().inflate(
				R.layout.view_tab_indicator, mTabWidget, // tabWidget
				// parent must be passed in order
				// to match height/width in your
				// xml with the ones from
				// android:layout_height/width
				// (In code they're ignored)
				false); // You must pass this parameter as false, unless you're
						// going to manually add the tab View to the tabWidget
		ImageView icon = (ImageView) tabIndicator
				.findViewById(R.id.indicator_icon);
		TextView txt = (TextView) tabIndicator.findViewById(R.id.indicator_name);
		icon.setImageResource(resId);
		txt.setText(strId);
		tab.setIndicator(tabIndicator).setContent(
				new Intent(this, activityClass));
		mTabHost.addTab(tab);
	}

	/**
	 * Reuses the confirm dialog layout with a visible title; both buttons only dismiss it.
	 */
	private void showNotificationDialog(final String titleText, String msg) {
		final Dialog notificationDialog = new Dialog(this);
		notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notificationDialog.setContentView(R.layout.layout_dialog_confirm);

		TextView title = (TextView) notificationDialog
				.findViewById(R.id.confirm_dialog_title);
		TextView contentTxt = (TextView) notificationDialog
				.findViewById(R.id.confirm_dialog_content);
		contentTxt.setText(msg);
		title.setText(titleText);
		Button btnConfirmOk = (Button) notificationDialog
				.findViewById(R.id.confirm_dialog_ok_btn);
		Button btnConfirmCancel = (Button) notificationDialog
				.findViewById(R.id.confirm_dialog_cancel_btn);
		btnConfirmCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notificationDialog.dismiss();
			}
		});
		btnConfirmOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notificationDialog.dismiss();
			}
		});
		notificationDialog.show();
	}

	/**
	 * Invalid API authentication and invalid identification below cause no action here.
	 */
	@Override
	public void onApiAuthenticationInValid(String message) {
	}

	/**
	 * Both a session timeout and a missing subscription end the session the same way.
	 */
	@Override
	public void onServerSessionTimeout(String message) {
		ZLog.e("Session time out");
		logout();
	}

	@Override
	public void onIdentificationInvalid(String message) {
	}

	@Override
	public void onNotSubscribe(String message) {
		ZLog.e("No subscription");
		logout();
	}

	/**
	 * LOGGED_IN is cleared first, so when a timeout and the logout broadcast both arrive, the
	 * server logout and the registration screen run only once.
	 */
	private void logout() {
		ZLog.i("logout called");
		if (Const.LOGGED_IN) {
			Const.LOGGED_IN = false;
			// The server logout runs in the background; the local UserId and the screen change do
			// not wait for it.
			new LogoutTask().execute();
			PrefHelper.getInstance().saveInt("UserId", 0).commit();
			Intent regIntent = new Intent(mContext, RegisterActivity.class);
			// The "logout" extra set to 1 marks that RegisterActivity was opened by a logout.
			regIntent.putExtra("logout", 1);
			mContext.startActivity(regIntent);
		}
		finish();
	}

	/**
	 * Runs JsonAccount.logout off the main thread; nothing is returned or reported.
	 */
	private class LogoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... paramss) {
			JsonAccount.logout();
			return null;
		}
	}

	/**
	 * Push test and notification callbacks currently do nothing.
	 */
	public void onTestNotification(String message) {
		
	}

	public void onShowNotification(String title, String message) {
		
	}

	private PendingIntent pendingIntent;

	/**
	 * Same cleanup as onDestroy, except the logout receiver stays registered, since the process
	 * ends here anyway.
	 */
	@Override
	public void onKilledBySystem() {
		JsonBase.clearOveralErrorListener();
		NetworkUtility.removeAllNetworkStatusListener();
		NetworkUtility.unregisterNetworkNotification(this);
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time, so pendingIntent opens RegisterActivity about one second after
		// the process exits below.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				pendingIntent);
		System.runFinalizersOnExit(true);
		// Exit status 0 ends the process at once, with no further lifecycle callbacks.
		System.exit(0);
	}
}
