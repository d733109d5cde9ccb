/*
 * Shows one mini game inside a WebView. onCreate reads the game and a group flag from the intent
 * extras, then initComponentView sets up the top bar and starts a worker thread that posts the
 * WebView setup and page load back to the UI thread. The page URL carries the client session id,
 * the API key and the screen size in pixels. An account lookup runs on its own thread and reports
 * through mHandler, which opens the user detail screen on success. If the data store reports the
 * process was killed, onKilledBySystem schedules the register screen and exits.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.ClientServer;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.GameMini;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.Utility;

public class GameMiniDetailActivity extends BaseActivity implements
		KilledErrorListener {

	/**
	 * Starts as this activity but becomes the parent activity when hosted in a group; the WebView
	 * client setup and the progress dialog both receive it.
	 */
	private Context mContext;

	private TextView mTitle;
	private Button mBackBtn;
	private LinearLayout mLoadingFirst;
	private Button mRightBtn;
	private GameMini mGameMini;

	private WebView mWebViewContent;

	private PendingIntent pendingIntent;

	private ClientServer mClientServer;
	private Account mAccount;
	private ProgressDialog mProgressBar;

	/**
	 * Read from the "InGroupActivity" extra; stays false when the intent has no extras.
	 */
	boolean isInGroup = false;

	/**
	 * Message codes sent to mHandler; any message hides the loading panel, but only
	 * ACCOUNT_SUCCESS opens another screen.
	 */
	private static final int ACCOUNT_SUCCESS = 2;
	private static final int ACCOUNT_FAIL = 3;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Window window = getWindow();
		LayoutParams wmlp = window.getAttributes();
		wmlp.windowAnimations = R.style.fade;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_game_detail);
		DataStore.addKilledErrorListener(GameMiniDetailActivity.class.getName(),
				this);
		// Built up front so onKilledBySystem can hand it to AlarmManager without creating anything
		// while the process is going down.
		pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				PendingIntent.FLAG_IMMUTABLE);
		mContext = this;
		mAccount = new Account();

		// Get information passed to this activity
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// The game comes through Session; if it is null the title stays unchanged and no page
			// is loaded.
			mGameMini = (GameMini) Session.getSharedObject(b);
			isInGroup = b.getBoolean("InGroupActivity");
		}

		if (isInGroup) {
			mContext = getParent();
		}

		initComponentView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the kill listener under the same class-name key used to add it in onCreate.
		DataStore.removeKilledErrorListener(GameMiniDetailActivity.class.getName());
		NetworkUtility
				.removeNetworkStatusListener(GameMiniDetailActivity.class.getName());
		NetworkUtility.unregisterNetworkNotification(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Opens the SMS composer for the given number with the message prefilled through the
	 * "sms_body" extra, using request code 0.
	 */
	private void sendSMS(String phoneNumber, String message) {
		Uri uri = Uri.parse("smsto:" + phoneNumber);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", message);
		startActivityForResult(it, 0);
	}

	private void initComponentView() {
		mLoadingFirst = (LinearLayout) this.findViewById(R.id.loading_first_time);

		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mBackBtn.setOnClickListener(onBackBtnListener);

		mRightBtn = (Button) findViewById(R.id.btn_topbar_share);
		mRightBtn.setVisibility(View.GONE);

		mTitle = (TextView) findViewById(R.id.tv_topbar_title);
		if (mGameMini != null) {
			mTitle.setText(mGameMini.getName());
		}

		mClientServer = new ClientServer();
		mWebViewContent = (WebView) findViewById(R.id.txt_game_detail_webview);
		Utility.setWebViewClient(mContext, mWebViewContent);

		Button reloadBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		reloadBtn.setVisibility(View.GONE);

		// The panel is hidden in the worker's finally block, so it goes away even when mGameMini
		// is null or an exception is thrown.
		showLoadingControl();
		// The worker does no loading itself; WebView calls must run on the UI thread, so both the
		// setup and the hide step are posted there in that order, and the panel hides once loadUrl
		// has been called, not when the page finishes.
		Thread dataInitializationThread = new Thread(new Runnable() {
			public void run() {
				try {
					if (mGameMini != null) {
						runOnUiThread(new Runnable() {
							public void run() {
								// Show game detail content
								mWebViewContent.setPadding(0, 0, 0, 0);
								mWebViewContent.setInitialScale(getScale());
								mWebViewContent.getSettings().setJavaScriptEnabled(true);
								mWebViewContent.getSettings().setLoadWithOverviewMode(
										true);
								mWebViewContent.getSettings().setUseWideViewPort(false);
								mWebViewContent
										.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
								mWebViewContent.setScrollbarFadingEnabled(false);
								mWebViewContent.getSettings().setBuiltInZoomControls(
										false);
								mWebViewContent.getSettings().setSupportZoom(false);

								// The link is followed directly by "?"; on a 720x1280 screen this
								// appends "?session_id=<id>&apikey=<key>&w=720&h=1280".
								mWebViewContent.loadUrl(mGameMini.getLink() + "?session_id="
										+ mClientServer.getSessionId() + "&apikey="
										+ Const.API_KEY + "&w=" + getPopupWidth() + "&h="
										+ getPopupHeight());
							}
						});
					}
				} catch (Exception e) {
					// showToast posts to the UI thread, so it can be called from this worker.
					showToast(e.getMessage());
				} finally {
					runOnUiThread(new Runnable() {
						public void run() {
							hideLoadingControl();
						}
					});
				}

			}
		});

		dataInitializationThread.start();
	}

	// Initial web view scale in percent, relative to a 640px wide page
	private int getScale() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int width = display.getWidth();
		// For a 720px wide display, 720 / 640 = 1.125, times 100 gives 112.5, and intValue
		// truncates it to 112.
		Double val = new Double(width) / new Double(640);
		val = val * 100d;
		return val.intValue();
	}

	private int getPopupWidth() {
		// Returns the full display width in pixels from DisplayMetrics, which the page receives as
		// its "w" parameter.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		return width;
	}

	private int getPopupHeight() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		return height;
	}

	/**
	 * Builds a send intent with one recipient, body, subject and the cc as a single string, typed
	 * "plain/text"; the caller must start it.
	 */
	public static Intent newEmailIntent(Context context, String address,
			String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, cc);
		intent.setType("plain/text");
		return intent;
	}

	/**
	 * Does the same as the hardware back key: leaves the screen, then plays the slide-right
	 * animation.
	 */
	View.OnClickListener onBackBtnListener = new View.OnClickListener() {

		public void onClick(View v) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	private void showLoadingControl() {
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl() {
		mLoadingFirst.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The super result is ignored; back is always consumed here and every other key reports
		// false.
		super.onKeyDown(keyCode, event);
		boolean bReturn;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			bReturn = true;
		} else {
			bReturn = false;
		}
		return bReturn;
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; on success it passes mAccount through a Session bundle to UserDetailActivity.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideLoadingControl();
			switch (msg.what) {
				case ACCOUNT_SUCCESS: {
					Bundle bundle = new Bundle();
					Session.putSharedObject(bundle, GameMiniDetailActivity.this, mAccount);
					Intent i = new Intent(GameMiniDetailActivity.this, UserDetailActivity.class);
					i.putExtras(bundle);
					startActivity(i);
					break;
				}
			}
		}
	};

	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(GameMiniDetailActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();

		// Relaunch the register screen a second after the process exits
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

	/**
	 * Shows an indeterminate progress dialog on mContext, then loads the account on a worker
	 * thread; mAccount is assigned before the message is sent, so the handler reads the new value.
	 */
	private void getAccountInfo(final int userID) {
		mProgressBar = ProgressDialog.show(mContext, "", getString(R.string.loading_default), true);
		Thread getAccountInfoThread = new Thread(new Runnable() {

			@Override
			public void run() {
				JsonAccount js = JsonAccount.loadInfo(userID);
				// A failed call or an empty account list both send ACCOUNT_FAIL; on success only
				// the first account is kept.
				if (js.isSuccess() && js.accounts.size() > 0) {
					mAccount = js.accounts.get(0);
					mHandler.sendEmptyMessage(ACCOUNT_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(ACCOUNT_FAIL);
				}

				// The dialog is dismissed after the message is queued, and only if it is still
				// showing.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mProgressBar != null && mProgressBar.isShowing()) {
							mProgressBar.dismiss();
						}
					}
				});
			}
		});
		getAccountInfoThread.start();
	}

}
