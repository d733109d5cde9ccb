/*
 * Runs the invite-friends screen, with three tappable regions above a pull-to-refresh member list.
 * The Facebook region opens the friends list, asking for Facebook authorization first when there
 * is no valid session. The contact region opens the contacts screen, and the SMS region opens the
 * messaging app with an invitation text. TopFanLoadTask fetches members on a background thread,
 * and the mode, mWannaReload and the adapter's item count decide which request and page it asks
 * for. When DataStore reports the process was killed, the screen schedules RegisterActivity
 * through an alarm and exits.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.utils.BaseRequestListener;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.SessionEvents;
import vn.beldano.fungoal.utils.SessionEvents.AuthListener;
import vn.beldano.fungoal.utils.SessionEvents.LogoutListener;
import vn.beldano.fungoal.utils.SessionStore;
import vn.beldano.fungoal.utils.Utility;
import vn.beldano.fungoal.view.adapter.TopFanAdapter;
import vn.beldano.fungoal.view.gui.PullToRefreshBase;
import vn.beldano.fungoal.view.gui.PullToRefreshView;

public class InviteFriendActivity extends BaseActivity implements
		KilledErrorListener {
	private Activity mActivity;
	private Context mContext;
	private Facebook mFb;
	/**
	 * Scopes passed to authorize when the Facebook region is tapped without a valid session.
	 */
	private String[] permissions = { "offline_access", "publish_stream",
			"user_photos", "publish_checkins", "photo_upload",
			"user_location", "user_birthday" };
	/**
	 * Added to SessionEvents each time authorization starts; on success it saves the session and
	 * opens the friends list.
	 */
	private SessionListener mSessionListener = new SessionListener();
	/**
	 * Static so that only the first onCreate in the process creates and registers it with
	 * SessionEvents; later instances of this screen find it non-null and skip registration.
	 */
	private static FbAPIsAuthListener sFbAuthListener;

	private Button mBtnSearch;
	private EditText mEdtSearch;
	private PendingIntent pendingIntent;

	private String graph_or_fql;

	private PullToRefreshView mTopFanListView;
	ListView actualListView;
	private TopFanAdapter mTopFanAdapter;
	/**
	 * True means the next load starts at page 1 and setAdapter gets type 1; false means the load
	 * asks for the page after the one derived from the adapter's current count.
	 */
	private Boolean mWannaReload = true;
	/**
	 * Only assigned on follow-up loads, from DataStore.getCurrentPage with the adapter's item
	 * count.
	 */
	private int mCurrentPage = 1;
	/**
	 * Selects between the highlighted-member request and the search request, and also which label
	 * setAdapter shows.
	 */
	private int mode = MODE_NORMAL;

	static final int PICK_EXISTING_PHOTO_RESULT_CODE = 1;
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;

	static final int MODE_SEARCH = 0;
	static final int MODE_NORMAL = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_invite_friends);

		this.mActivity = this;
		this.mContext = this;

		// Registered under this class's name so that onKilledBySystem is called when DataStore
		// reports the process was killed.
		DataStore.addKilledErrorListener(InviteFriendActivity.class.getName(),
				this);
		// Prepared here so onKilledBySystem only has to hand it to AlarmManager; it opens
		// RegisterActivity.
		this.pendingIntent = PendingIntent.getActivity(this.getBaseContext(),
				0, new Intent(new Intent(this, RegisterActivity.class)),
				Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Each onCreate replaces the shared client and runner in Utility, then restores any saved
		// session into the new client, so later isSessionValid checks see a stored token.
		Utility.mFacebook = new Facebook(Const.FACEBOOK_APP_ID);
		Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
		mFb = Utility.mFacebook;
		SessionStore.restore(Utility.mFacebook, this);
		if (sFbAuthListener == null) {
			sFbAuthListener = new FbAPIsAuthListener();
			SessionEvents.addAuthListener(sFbAuthListener);
		}

		initComponentView();

		// First load: adapter is null, mode is normal and mWannaReload is true, so page 1 of
		// highlighted members is requested.
		new TopFanLoadTask().execute();
	}

	/**
	 * Hide Soft key board
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdtSearch.getWindowToken(), 0);
		mEdtSearch.requestFocus();
	}

	/**
	 * Initial component view
	 */
	private void initComponentView() {
		View header = LayoutInflater.from(this).inflate(
				R.layout.view_header_invite_friend, null);
		mTopFanListView = (PullToRefreshView) this
				.findViewById(R.id.listview_highlight);
		actualListView = mTopFanListView.getRefreshableView();
		// Added before any adapter is set, because setAdapter only runs after the first load
		// finishes; false makes the header non-selectable.
		actualListView.addHeaderView(header, null, false);

		final Button backBtn = (Button) this.findViewById(R.id.btn_topbar_menu);
		final Button rightBtn = (Button) this
				.findViewById(R.id.btn_topbar_share);

		final TextView title = (TextView) this
				.findViewById(R.id.tv_topbar_title);
		title.setText(this.getString(R.string.title_friend_invite));
		final Button preRightBtn = (Button) this
				.findViewById(R.id.btn_topbar_refresh);
		backBtn.setBackgroundResource(R.drawable.selector_button_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InviteFriendActivity.this.onBackPressed();
				InviteFriendActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		rightBtn.setVisibility(View.GONE);
		preRightBtn.setVisibility(View.GONE);

		final LinearLayout facebookLayout = (LinearLayout) this
				.findViewById(R.id.region_facebook);
		final LinearLayout contactLayout = (LinearLayout) this
				.findViewById(R.id.region_contact);
		final LinearLayout smsLayout = (LinearLayout) this
				.findViewById(R.id.region_sms);

		facebookLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A negative request code makes the Facebook SDK log in through its own dialog
				// instead of single sign-on. LoginDialogListener reports the outcome to
				// SessionEvents, which reaches mSessionListener.
				if (!Utility.mFacebook.isSessionValid()) {
					SessionEvents.addAuthListener(mSessionListener);
					mFb.authorize(mActivity, permissions, -1,
							new LoginDialogListener());
				} else {
					// navigate to facebook screen
					Intent myIntent = new Intent(getApplicationContext(),
							FriendsListActivity.class);
					startActivity(myIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
		contactLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContactActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		smsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:"));
				DataStore dataStore = DataStore.getInstance();
				// Uses the msg_invite_sms config value when it is non-empty; an empty value falls
				// back to the bundled invitation string.
				sendIntent
						.putExtra(
								"sms_body",
								dataStore.getConfig("msg_invite_sms").equals(
										"") ? InviteFriendActivity.this
										.getString(R.string.txt_sms_zozo_invitation)
										: dataStore.getConfig("msg_invite_sms"));
				mContext.startActivity(sendIntent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// search clicked
		mEdtSearch = (EditText) this.findViewById(R.id.search_edt);
		mBtnSearch = (Button) this.findViewById(R.id.search_btn);
		mBtnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty search text only shows the hint toast; no request is made and mode stays
				// unchanged.
				if (mEdtSearch.getText().toString().equals("")) {
					Toast.makeText(mContext,
							mContext.getString(R.string.hint_search),
							Toast.LENGTH_SHORT).show();
				} else {
					hideSoftKeyboard();
					// Search always restarts at page 1 of results, replacing whatever list was
					// shown.
					mode = MODE_SEARCH;
					mWannaReload = true;
					new TopFanLoadTask().execute();
				}
			}
		});

		// pull to refresh
		this.mTopFanListView.setDisableScrollingWhileRefreshing(true);
		this.mTopFanListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {
						mTopFanListView.setLastUpdatedLabel(DateUtils
								.formatDateTime(getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));
						// Pulling down leaves search mode and reloads page 1 of highlighted
						// members.
						mode = MODE_NORMAL;
						mWannaReload = true;
						new TopFanLoadTask().execute();
					}

					@Override
					public void onPullUpToRefresh() {
						// Another page is fetched only while fewer than 80 items are loaded; for
						// example, with 80 items no request is made and only the refresh indicator
						// is closed. The mode is kept, so in search mode this continues the search
						// results.
						if (mTopFanAdapter != null
								&& mTopFanAdapter.getCount() < 80) {
							mTopFanListView.setLastUpdatedLabel(DateUtils
									.formatDateTime(getApplicationContext(),
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL));
							mWannaReload = false;
							new TopFanLoadTask().execute();
						} else {
							mTopFanListView.onRefreshComplete();
						}
					}

				});

	}

	/**
	 * Forwards the login dialog outcome to SessionEvents; a cancel is reported as a login error
	 * with a fixed message.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * Opens the friends list with the raw API response and graph_or_fql as extras.
	 */
	public class FriendsRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(final String response, final Object state) {
			Intent myIntent = new Intent(getApplicationContext(),
					FriendsListActivity.class);
			myIntent.putExtra("API_RESPONSE", response);
			myIntent.putExtra("METHOD", graph_or_fql);
			startActivity(myIntent);
		}

		public void onFacebookError(FacebookError error) {
			Toast.makeText(getApplicationContext(),
					"Facebook Error: " + error.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Returns an empty string instead of throwing when the key is missing or not readable as a
	 * string.
	 */
	protected String getJsonString(JSONObject json, String key) {
		String result = "";
		try {
			result = json.getString(key);
		} catch (Throwable th) {

		}
		return result;
	}

	/**
	 * Request data of user on Facebook
	 */
	public void requestUserData() {
		Bundle params = new Bundle();
		params.putString("fields", "name, gender, birthday, location, quotes");
		// Runs asynchronously; UserRequestListener receives the response.
		Utility.mAsyncRunner.request("me", params, new UserRequestListener());
	}

	/**
	 * Copies the profile fields into DataStore config entries. A missing field becomes an empty
	 * string, and a missing location object leaves the location empty. If the response is not
	 * valid JSON, the stack trace is printed and nothing is stored.
	 */
	public class UserRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);

				final String name = getJsonString(jsonObject, "name");
				final String birthday = getJsonString(jsonObject, "birthday");
				final String gender = getJsonString(jsonObject, "gender");
				String quotes = getJsonString(jsonObject, "quotes");
				String location = "";
				try {
					JSONObject locationObj = jsonObject
							.getJSONObject("location");
					location = getJsonString(locationObj, "name");
				} catch (Exception ex) {
				}
				DataStore dataStore = DataStore.getInstance();
				dataStore.setConfig("UserName", name);
				dataStore.setConfig("UserBirthday", birthday);
				dataStore.setConfig("UserGender", gender);
				dataStore.setConfig("UserLocation", location);
				dataStore.setConfig("UserQuotes", quotes);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registered once through sFbAuthListener; every successful login triggers a profile fetch
	 * into DataStore.
	 */
	public class FbAPIsAuthListener implements AuthListener {
		@Override
		public void onAuthSucceed() {
			requestUserData();
		}

		@Override
		public void onAuthFail(String error) {
		}
	}

	public class FbAPIsLogoutListener implements LogoutListener {
		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
		}
	}

	private class SessionListener implements AuthListener, LogoutListener {

		@Override
		public void onAuthSucceed() {
			// Persisted before navigating, so a later onCreate can restore the session through
			// SessionStore.restore.
			SessionStore.save(Utility.mFacebook, mContext);

			Intent myIntent = new Intent(getApplicationContext(),
					FriendsListActivity.class);
			startActivity(myIntent);

			overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);

		}

		@Override
		public void onAuthFail(String error) {
		}

		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
			// Removes the stored session so the next onCreate restores nothing.
			SessionStore.clear(mContext);
		}
	}

	/**
	 * Show small loading box
	 */
	private void showSmallLoading() {
		ProgressBar loading = (ProgressBar) this.findViewById(R.id.small_loading);
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hide small loading box
	 */
	private void hideSmallLoading() {
		ProgressBar loading = (ProgressBar) this.findViewById(R.id.small_loading);
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Set adapter for listview
	 */
	private void setAdapter(List<Account> accounts, int type) {
		// The label reflects the mode at the time the load finishes, not when it started.
		TextView txtLabel = (TextView) this.findViewById(R.id.txt_member);
		if (txtLabel != null) {
			if (mode == MODE_SEARCH) {
				txtLabel.setText(this.getString(R.string.txt_search_result));
			} else {
				txtLabel.setText(this.getString(R.string.txt_highlight_member));
			}
		}
		// The first call creates the adapter and attaches it to the list; later calls pass the
		// list and type to notifyListObjectChanged, with type 1 for a fresh load and 0 for a
		// follow-up page.
		if (this.mTopFanAdapter == null) {
			mTopFanAdapter = new TopFanAdapter(this, accounts, -1);

			actualListView.setAdapter(mTopFanAdapter);

		} else {
			mTopFanAdapter.notifyListObjectChanged(accounts, type);
		}
	}

	class TopFanLoadTask extends AsyncTask<Integer, Integer, List<Account>> {
		private DataStore mDataStore = DataStore.getInstance();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showSmallLoading();
		}

		@Override
		protected List<Account> doInBackground(Integer... params) {
			// Stays empty when there is no network, when the response is unsuccessful, or when any
			// exception occurs. onPostExecute still passes it to setAdapter.
			List<Account> tmpPosition = new ArrayList<Account>();
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					JsonAccount js;
					String encodedContent = "";
					try {
						// The search text is read on the background thread and URL-encoded as
						// UTF-8; in normal mode the encoded text is computed but not used.
						encodedContent = URLEncoder.encode(mEdtSearch.getText()
								.toString(), "utf-8");
					} catch (UnsupportedEncodingException e) {
					}

					// A fresh request asks for page 1: type 3 for highlighted members, or the
					// encoded search text with 2 for search.
					if (mTopFanAdapter == null || mWannaReload == true) {
						// new requesting
						if (mode == MODE_NORMAL) {
							js = JsonAccount.loadListUserWithType(1, 3);
						} else {
							js = JsonAccount.loadSearchAccount(1,
									encodedContent, 2);

						}
					} else {
						// Whatever page getCurrentPage derives from the current count, the request
						// asks for the page after it.
						mCurrentPage = mDataStore.getCurrentPage(mTopFanAdapter
								.getCount());
						if (mode == MODE_NORMAL) {
							js = JsonAccount.loadListUserWithType(
									mCurrentPage + 1, 3);
						} else {
							js = JsonAccount.loadSearchAccount(
									mCurrentPage + 1, encodedContent, 2);
						}
					}
					if (js.isSuccess()) {
						tmpPosition.addAll(js.accounts);
					}
				} catch (Exception e) {
				}
			}
			return tmpPosition;
		}

		@Override
		protected void onPostExecute(List<Account> result) {
			super.onPostExecute(result);
			hideSmallLoading();

			// Closes the pull-to-refresh indicator after every load, including failed or empty
			// ones.
			mTopFanListView.onRefreshComplete();

			// Repeats the doInBackground condition to pick the setAdapter type: 1 for a fresh list
			// and 0 for a follow-up page.
			if (mTopFanAdapter == null || mWannaReload == true) {
				setAdapter(result, 1);
			} else {
				setAdapter(result, 0);
			}
		}

	}

	@Override
	public void onKilledBySystem() {
		// Unregisters every killed-error listener, schedules RegisterActivity one second later on
		// the wall clock, then ends the process.
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
}
