/*
 * Runs a keyword search for accounts and shows the results page by page in a pull-to-refresh list.
 * A search-button press or a pull-down sets mWannaReload, so SearchLoadTask fetches page 1 and the
 * list is replaced. A pull-up clears it, so the task asks DataStore which page the current item
 * count has reached and fetches the following page to append. onPostExecute hands each result to
 * setAdapter, which builds the adapter on the first result, updates it after that, and shows a
 * no-network or no-data panel when nothing is listed. Listeners registered in onCreate are removed
 * in onDestroy, or all at once when onKilledBySystem restarts the app.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.adapter.TopFanAdapter;
import vn.beldano.fungoal.view.gui.PullToRefreshBase;
import vn.beldano.fungoal.view.gui.PullToRefreshView;

public class SearchActivity extends BaseActivity implements
		KilledErrorListener {
	
	/**
	 * Codes forwarded to the adapter by setAdapter: TYPE_LIST_ADDED for pull-up pages on an
	 * existing adapter, TYPE_LIST_REPLACED for everything else.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;
	
	/**
	 * Written on the UI thread before each load and read by SearchLoadTask; true means the next
	 * load starts from page 1 and replaces the list.
	 */
	private Boolean mWannaReload = false;
	private Context mContext;
	private PendingIntent pendingIntent;
	// Adapter
	private TopFanAdapter mTopFanAdapter;
	
	// UI
	private PullToRefreshView	mTopFanListView;
	private ListView 			mActualListView;
	private LinearLayout       	mRetryLayout;
	private Button 				mSearchBtn;
	private EditText			mSearchEdt;
	private ProgressBar 		mProgressBarSearch;
	/**
	 * Overwritten in doInBackground from the DataStore before the next page number is computed, so
	 * the starting value only matters until the first pull-up.
	 */
	private int mCurrentPage = 1;
	
	/**
	 * Holds the URL-encoded keyword; while it is empty, doInBackground skips the request and
	 * returns an empty list.
	 */
	private String mCurrKeyword = "";
	
	private DataStore		mDataStore;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered under the class name so onDestroy can remove exactly this entry with the same
		// key.
		DataStore.addKilledErrorListener(SearchActivity.class.getName(), this);
		// Prepared up front so onKilledBySystem can schedule RegisterActivity without building
		// anything while the app is going down.
		pendingIntent = PendingIntent.getActivity (getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)), Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext = this;
		mDataStore = DataStore.getInstanceEx(mContext);
		setContentView(R.layout.layout_activity_search);
		
		// Paired with the unregister calls in onDestroy and onKilledBySystem.
		NetworkUtility.registerNetworkNotification(this);
		
		// Must follow setContentView, because every findViewById in initComponentView looks inside
		// that layout.
		initComponentView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DataStore.removeKilledErrorListener(SearchActivity.class.getName());
		NetworkUtility.removeNetworkStatusListener(SearchActivity.class.getName());
		NetworkUtility.unregisterNetworkNotification(this);
	}
	
	/**
	 * This method is for register layout and find view by id
	 */
	private void initComponentView() {
		
		mTopFanListView 	= (PullToRefreshView) findViewById(R.id.listview_search);
		mRetryLayout  = (LinearLayout) findViewById(R.id.loading_retry);
		mSearchBtn		= (Button) findViewById(R.id.search_btn);
		mSearchEdt		= (EditText) findViewById(R.id.search_edt);
		mSearchBtn.setOnClickListener(onSearchBtnClickListener);
		mProgressBarSearch = (ProgressBar) findViewById(R.id.prg_search_btn);
		
		Button topBarBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		topBarBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		Button topBarRightBtn = (Button) findViewById(R.id.btn_topbar_share);
		topBarRightBtn.setVisibility(View.GONE);
		final Button btnRefresh = (Button) (findViewById(R.id.btn_topbar_refresh));
		btnRefresh.setVisibility(View.GONE);
		
		topBarBackBtn.setOnClickListener(onBackBtnClickListener);
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_search_screen));
		
		// Top Fans list
		mTopFanListView.setDisableScrollingWhileRefreshing(true);
		// Both directions start the same task; only mWannaReload differs, and it decides whether
		// page 1 replaces the list or the next page is appended.
		mTopFanListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {
						mTopFanListView.setLastUpdatedLabel(DateUtils
								.formatDateTime(getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));

						mWannaReload = true;
						hideRetryControl();
						new SearchLoadTask().execute();
					}

					@Override
					public void onPullUpToRefresh() {
						mTopFanListView.setLastUpdatedLabel(DateUtils
								.formatDateTime(getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));

						// Appending only happens once an adapter exists; before the first result,
						// doInBackground still requests page 1.
						mWannaReload = false;
						hideRetryControl();
						new SearchLoadTask().execute();
					}

				});
		// The retry panel stays hidden until setAdapter decides, from the first result, whether it
		// is needed.
		hideRetryControl();
	}
	
 	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
 		
 		
 		@Override
 		public void onClick(View v) {
 			onBackPressed();
 			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
 		}
 	};
 	
 	View.OnClickListener onSearchBtnClickListener = new View.OnClickListener() {
 		
 		
 		@Override
 		public void onClick(View v) {
 			hideSoftKeyboard();
 			// Only an exactly empty field is rejected; whitespace-only text is encoded and
 			// searched.
 			if (mSearchEdt.getText().toString().equals("")) {
 				Toast.makeText(mContext, mContext.getString(R.string.input_no_keyword), Toast.LENGTH_SHORT).show();
 			} else {
 				try {
 					// Encoded so the keyword can go straight into a request, e.g. "ha noi" becomes
 					// "ha+noi".
 					mCurrKeyword = URLEncoder.encode(mSearchEdt.getText().toString(), "utf-8");
 				} catch (UnsupportedEncodingException e) {
 					e.printStackTrace();
 					// With an empty keyword the task returns no rows, and setAdapter then shows
 					// the retry panel.
 					mCurrKeyword = "";
 				}
 				mWannaReload = true;
 				new SearchLoadTask().execute(TYPE_LIST_ADDED);
 			}
 		}
 	};
 	
 	AdapterView.OnItemClickListener onTopFanListViewItemClickListener = new AdapterView.OnItemClickListener() {

 		@Override
 		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The instanceof check makes taps on rows that do not hold an Account do nothing.
			Object obj = parent.getItemAtPosition(position);
			if(obj instanceof Account) {
				Account account = (Account) obj;
				Bundle bundle = new Bundle();
				// The tapped Account is handed to UserDetailActivity through the bundle that
				// Session fills.
				Session.putSharedObject(bundle, SearchActivity.this, account);
				mContext.startActivity(new Intent(mContext, UserDetailActivity.class).putExtras(bundle));
			}
 		}

 	};
 	
 	AdapterView.OnItemClickListener fucking = new AdapterView.OnItemClickListener() {

 		@Override
 		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 			Toast.makeText(mContext, "fucking", Toast.LENGTH_SHORT).show();
 		}

 	};
 	
 	/**
 	 * Loads one page of search results off the UI thread and passes it back to setAdapter.
 	 */
 	class SearchLoadTask extends AsyncTask<Integer, Integer, List<Account>> {
 		

		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			// The progress bar and the swapped button icon are both restored in onPostExecute.
 			mProgressBarSearch.setVisibility(View.VISIBLE);
			mSearchBtn.setBackgroundResource(R.drawable.ic_prg_search);
 		}

		@Override
		protected List<Account> doInBackground(Integer... params) {
			// Always returns a list, never null, so setAdapter can call isEmpty on it without a
			// check.
			List<Account> objs = new ArrayList<Account>();
			// With no connection or no keyword nothing is fetched, and the empty list leads to the
			// no-network or no-data panel.
			if (NetworkUtility.hasNetworkConnection() && !mCurrKeyword.equals("")) {
				try {
					JsonAccount js;
					
					// Example: if getCurrentPage reports page 2 for the adapter's current count,
					// page 3 is requested.
					if (mTopFanAdapter != null && !mWannaReload) {
						mCurrentPage = mDataStore.getCurrentPage(mTopFanAdapter
								.getCount());
						js = JsonAccount.loadSearchAccount(mCurrentPage + 1, mCurrKeyword, 2);
					} else {
						js = JsonAccount.loadSearchAccount(1, mCurrKeyword, 2);
					}
					
					// An unsuccessful response, or any exception caught below, leaves the list
					// empty rather than failing the task.
					if (js.isSuccess()) {
						objs.addAll(js.accounts);
					}
				} catch (Exception e) {
					
				}
		
			}
			return objs;
		}
		
		@Override
 		protected void onPostExecute(List<Account> result) {
 			super.onPostExecute(result);
 			// Called for button-started searches too, so the pull indicator is always reset.
 			mTopFanListView.onRefreshComplete();
 			mProgressBarSearch.setVisibility(View.GONE);
			mSearchBtn.setBackgroundResource(R.drawable.ic_btn_search);
			
			// Repeats the check from doInBackground so the way rows are merged matches the page
			// that was requested.
			if (mTopFanAdapter != null && !mWannaReload) {
				setAdapter(result, TYPE_LIST_ADDED);
			} else {
				setAdapter(result, TYPE_LIST_REPLACED);
			}
 		}
		

 	}
	
	/**
	 * Type 0 shows the no-network message and icon and type 1 the no-data ones; any other value
	 * only makes the panel visible.
	 */
	private void showRetryControl(int type) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msg = (TextView) mRetryLayout
					.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout
					.findViewById(R.id.retry_icon);
			if (type == 0) {
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			} else if (type == 1) {
				msg.setText(getString(R.string.no_data_message));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}
	
	private void hideRetryControl() {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.GONE);
		}
	}
	
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(mSearchEdt.getWindowToken(), 0);
	    // Focus goes back to the search field after the keyboard is closed.
	    mSearchEdt.requestFocus();
	}
	
	private void setAdapter(List<Account> objs, int type) {
		
		// Example: an empty page appended to an adapter holding 10 rows keeps the list and hides
		// the panel, while an empty replacing result shows the panel, worded by the current
		// connection state.
		if (objs.isEmpty() && (mTopFanAdapter == null || mTopFanAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)) {
			if (NetworkUtility.hasNetworkConnection()) {
				showRetryControl(1);
			} else {
				showRetryControl(0);
			}
		} else {
			hideRetryControl();
		}
		// Looked up on each call, so the field always points at the list inside the
		// pull-to-refresh view.
		mActualListView = mTopFanListView.getRefreshableView();
		
		if (mTopFanAdapter == null) {
			// The first result, even an empty one, creates the adapter and attaches it to the
			// list.
			mTopFanAdapter		= new TopFanAdapter(this, objs, -1);
			mActualListView.setAdapter(mTopFanAdapter);
		} else {
			// Later results update the existing adapter in place, with type choosing append or
			// replace.
			mTopFanAdapter.notifyListObjectChanged(objs, type);
		}
	}

	@Override
	public void onKilledBySystem() {
		// Drops every network and killed-error listener, sets an RTC alarm one second ahead to
		// open RegisterActivity, then ends the process.
		NetworkUtility.removeAllNetworkStatusListener();
		NetworkUtility.unregisterNetworkNotification(this);
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
		
	}
}
