/*
 * Screen that loads the league list from the server, shows it with checkboxes and sends the
 * checked league ids back. onCreate registers listeners, builds the views and starts
 * LeagueLoadTask, whose result goes through setAdapter to either create the adapter or update it
 * and to show or hide the retry panel. The OK button posts the selected ids on a plain thread and
 * reports back through mHandler with code 0 or 1, sharing errorMessage with the handler.
 * onKilledBySystem uses the pendingIntent built in onCreate to schedule a restart before exiting.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonLeague;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.League;
import vn.beldano.fungoal.view.adapter.LeagueAdapter;
import vn.beldano.fungoal.view.holder.UpcomingTabHolder;

public class LeagueSettingActivity extends BaseActivity implements NetworkStatusListener,
		KilledErrorListener {

	/**
	 * Passed to setAdapter and on to the adapter's notifyListObjectChanged; REPLACED is chosen
	 * when no adapter exists yet or mForceLoading is set.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;
	private ListView mLeagueListView;
	private Button mBtnSend;
	private LinearLayout mLoadingFirst;
	private LinearLayout mRetryLayout;
	/**
	 * When true, a load shows the full-screen spinner and its result replaces the list instead of
	 * being added.
	 */
	private boolean mForceLoading = false;
	/**
	 * Written by the send thread just before it posts message 1, then read by mHandler on the UI
	 * thread.
	 */
	private String errorMessage = "";
	private PendingIntent pendingIntent;
	private LayoutInflater inflater;

	private LeagueAdapter mLeagueAdapter;

	/**
	 * Created on the UI thread, so messages posted from the send thread are handled there; both
	 * outcomes first hide the spinner shown when sending began.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoadingControl();
			switch (msg.what) {
			case 0: // success
				Toast.makeText(LeagueSettingActivity.this, getString(R.string.update_league_setting_success), Toast.LENGTH_SHORT).show();
				// On success the screen closes itself.
				onBackPressed();
				break;

			case 1: // error handle
				Toast.makeText(LeagueSettingActivity.this, errorMessage,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.layout_activity_league_setting);
		DataStore.addKilledErrorListener(LeagueSettingActivity.class.getName(), this);
		// Targets RegisterActivity; built here so onKilledBySystem can schedule it without further
		// setup.
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		NetworkUtility.registerNetworkNotification(LeagueSettingActivity.this);
		NetworkUtility.addNetworkStatusListener(LeagueSettingActivity.class.getName(), this);
		initComponentView();
		// The argument is not read by doInBackground.
		new LeagueLoadTask().execute(0);
	}

	private void initComponentView() {
		Button btnLeft = (Button) findViewById(R.id.btn_topbar_menu);
		btnLeft.setBackgroundResource(R.drawable.selector_button_back);
		btnLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LeagueSettingActivity.this.onBackPressed();
				// Called after onBackPressed so the closing uses the slide-right animation.
				LeagueSettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_league_setting));

		mBtnSend = (Button) findViewById(R.id.btn_topbar_refresh);
		mBtnSend.setVisibility(View.VISIBLE);
		mBtnSend.setBackgroundResource(R.drawable.selector_btn_ok);
		mBtnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter exists only after the first load finishes, so a tap before that does
				// nothing.
				if (mLeagueAdapter == null) {
					return;
				}
				final List<Integer> leagueIds = mLeagueAdapter
						.getListSelectedId();
				// An empty selection only shows a toast; no request is made.
				if (leagueIds.size() > 0) {
					showLoadingControl();
					// The request runs off the UI thread; it touches no views and reports only
					// through mHandler.
					Thread dataInitializationThread = new Thread() {
						@Override
						public void run() {
							JsonLeague js = JsonLeague.addLeagueConfig(leagueIds);
							if (js.isSuccess()) {
								mHandler.sendEmptyMessage(0);
							} else {
								errorMessage = js.getErrorMessage();
								mHandler.sendEmptyMessage(1);
							}
						}
					};
					dataInitializationThread.start();
				} else {
					Toast.makeText(LeagueSettingActivity.this, getString(R.string.no_league_selected),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mLeagueListView = (ListView) findViewById(R.id.listview_league);
		// Makes the whole row a tap target by toggling the checkbox inside it.
		mLeagueListView.setOnItemClickListener(onItemClickListener);

		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);
		// The retry panel stays hidden until a load result decides whether it is needed.
		hideRetryControl();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			CheckBox ckb = (CheckBox) view.findViewById(R.id.cbx_league);
			ckb.toggle();

		}
	};

	OnClickListener onCalendarBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View paramView) {
			// Assumes this activity is hosted inside an UpcomingTabHolder; any other parent fails
			// the cast.
			UpcomingTabHolder upcomingTabHolder = (UpcomingTabHolder) LeagueSettingActivity.this.getParent();
			upcomingTabHolder.startChildActivity(UpcomingActivity.class.getName(), new Intent(getParent(), UpcomingActivity.class));
		}
	};
	OnClickListener onLiveBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View paramView) {
			UpcomingTabHolder upcomingTabHolder = (UpcomingTabHolder) LeagueSettingActivity.this.getParent();
			upcomingTabHolder.startChildActivity(LiveActivity.class.getName(), new Intent(getParent(), LiveActivity.class));
		}
	};
	OnClickListener onLeague_BtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View paramView) {
		}
	};

	private void showLoadingControl() {
		// The view is looked up again on every call rather than cached once.
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.GONE);

	}

	OnClickListener onReloadBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	private void setAdapter(List<League> objs, int type) {
		// The panel appears only for an empty result when the list has nothing to keep: e.g. first
		// load with 0 leagues (adapter null) shows it, while 0 leagues added to an adapter holding
		// 5 rows with TYPE_LIST_ADDED hides it.
		if (objs.size() == 0
				&& (mLeagueAdapter == null || mForceLoading || mLeagueAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)) {
			// With a connection an empty result means the server had no leagues (type 1); without
			// one it means no network (type 0).
			if (NetworkUtility.hasNetworkConnection()) {
				showRetryControl(1);
			} else {
				showRetryControl(0);
			}
		} else {
			hideRetryControl();
		}

		if (mLeagueAdapter == null) {
			// Created even for an empty list, so later loads update this adapter instead of
			// building another.
			mLeagueAdapter = new LeagueAdapter(this, objs, true);
			mLeagueListView.setAdapter(mLeagueAdapter);
		} else {
			mLeagueAdapter.notifyListObjectChanged(objs, type);
		}
	}

	private void hideRetryControl() {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}

	private void showRetryControl(int type) {
		// Guards calls made before initComponentView has found the layout.
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msg = (TextView) mRetryLayout.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout.findViewById(R.id.retry_icon);
			// Any type other than 0 or 1 shows the panel with its text and icon left unchanged.
			if (type == 0) { // no network
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			} else if (type == 1) { // empty
				msg.setText(getString(R.string.league_empty_hihi));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}
	
	@Override
	public void onNetworkUnavailable() {
	}

	@Override
	public void onNetworkAvailable() {
	}

	@Override
	public void onNetworkChange() {
	}

	@Override
	public void onKilledBySystem() {
		// Listeners are cleared before the process is ended below.
		DataStore.removeAllKilledErrorListener();
		// Schedule a restart through the register screen, then exit the process.
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC fires one second from now without waking the device, opening RegisterActivity with
		// FLAG_ACTIVITY_CLEAR_TOP.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}	
	
	@Override
	protected void onDestroy() {
		// Undoes the network registration made in onCreate, under the same class-name key.
		NetworkUtility.removeNetworkStatusListener(LeagueSettingActivity.class.getName());
		NetworkUtility.unregisterNetworkNotification(LeagueSettingActivity.this);
		super.onDestroy();
	}
	
	class LeagueLoadTask extends AsyncTask<Integer, Integer, List<League>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner covers only the first load or a forced one; a refresh over an existing
			// list shows none.
			if (mLeagueAdapter == null || mForceLoading) {
				showLoadingControl();
			}
			hideRetryControl();
		}

		@Override
		protected List<League> doInBackground(Integer... params) {
			List<League> objs = new ArrayList<League>();
			// With no connection the list stays empty, which setAdapter turns into the no-network
			// panel when nothing is shown.
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					JsonLeague jsSelected = JsonLeague.loadListOfLeagueSetting(0);
					// A failed response, an empty one or any exception all yield an empty list, so
					// errors show as the empty panel.
					if (jsSelected.isSuccess() && jsSelected.leagues.size() > 0) {
						objs.addAll(jsSelected.leagues);
					}
				} catch (Exception e) {
				}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<League> result) {
			super.onPostExecute(result);
			hideLoadingControl();

			// The first load, or a forced one, replaces the list; later loads add to it.
			if (mLeagueAdapter == null || mForceLoading) {
				setAdapter(result, TYPE_LIST_REPLACED);
			} else {
				setAdapter(result, TYPE_LIST_ADDED);
			}
		}
	}

}
