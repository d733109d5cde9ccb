/*
 * Shows a web leaderboard page beside a slide-out main menu, inside a tab holder. onCreate puts
 * the menu and the page content in a horizontal scroll container, wires the top-bar buttons, and
 * loads a configured URL with the session id into a WebView with JavaScript on. The WebView client
 * catches every navigation: mailto links open an email composer, "zozo:" links become alerts, SMS
 * drafts or new screens, and all other links load in place. Worker threads fetch account data and
 * post result codes to mHandler, which handles them on the main thread.
 */
package vn.beldano.fungoal.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONException;
import org.json.JSONObject;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.gui.MainMenu;
import vn.beldano.fungoal.view.gui.MyHorizontalScrollView;
import vn.beldano.fungoal.view.holder.TopTabHolder;

public class TopWithMenuActivity extends BaseActivity {

	private TopTabHolder mTopTabHolder;
	/**
	 * Static, like scrollView below, so each onCreate replaces the views that every instance of
	 * this class shares.
	 */
	private static View menu;
	/**
	 * Shared by all instances and flipped by ClickListenerForScrolling; false means the container
	 * is scrolled to the content with the menu off screen.
	 */
	static boolean menuOut = false;
	private static MyHorizontalScrollView scrollView;
	private View app;
	private WebView contentNewsDetail;
	ProgressBar spin;
	private Context mContext;
	LayoutInflater inflater;
	private DataStore mDataStore;
	/**
	 * True from onCreate until the menu is first opened; that first opening fills the menu from
	 * the stored account without a network fetch.
	 */
	private boolean menuShowFirstTime;
	private ProgressDialog mProgressBar;
	private Account mAccount;
	/**
	 * Result codes that worker threads post to mHandler; a code with no case in handleMessage is
	 * dropped.
	 */
	private static final int ACCOUNT_SUCCESS = 2;
	private static final int ACCOUNT_FAIL = 3;
	private static final int GET_DATA_FAIL = 4;
	private static final int UPDATE_ACCOUNT_SUCCESS = 5;
	private static final int UPDATE_ACCOUNT_FAIL = 6;
	
	/**
	 * The Handler is built while the activity is constructed, so handleMessage runs on the main
	 * thread and may touch views that worker threads must not.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case ACCOUNT_SUCCESS:
				Bundle bundle = new Bundle();
				// mAccount was set by the getAccountInfo thread before it sent ACCOUNT_SUCCESS, so
				// here it holds the fetched profile handed on to UserDetailActivity.
				Session.putSharedObject(bundle, TopWithMenuActivity.this, mAccount);
				Intent i = new Intent(TopWithMenuActivity.this, UserDetailActivity.class);
				i.putExtras(bundle);
				startActivity(i);
				break;
			case GET_DATA_FAIL:
				Toast.makeText(mContext, getString(R.string.cannot_get_data), Toast.LENGTH_SHORT).show();
				break;

			// Success and failure both redraw from DataStore; after a failed fetch the menu shows
			// whatever account was stored before.
			case UPDATE_ACCOUNT_SUCCESS: {
				updateAccountInfoView();
				break;
			}
			case UPDATE_ACCOUNT_FAIL: {
				updateAccountInfoView();
				break;
			}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The waiting-bet count can change while another screen is in front, so the badge is
		// redrawn on every resume.
		showHideNotificationOnTitleBar();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("TabTop.TopOther");
		EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
	}

	@Override
	public void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	/**
	 * Shows the account's waiting-bet count in the title-bar badge, for example 3 becomes visible
	 * text "3", and hides the badge when the count is 0; nothing happens if the layout has no
	 * badge view.
	 */
	private void showHideNotificationOnTitleBar() {

		Account account = mDataStore.getAccount();

		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);

		// getAccount must return a non-null account here, or this line throws.
		int total = account.getBet_waiting();
		if (total == 0 && txtNoti != null)
			txtNoti.setVisibility(View.GONE);
		else if (txtNoti != null) {
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText(total + "");
		}

	}
	
	/**
	 * Runs each time the menu opens. The first opening only posts UPDATE_ACCOUNT_SUCCESS; later
	 * ones reload the account on a new thread, save the first result to DataStore, then post.
	 */
	private void updateAccountInfoBg() {
		if (menuShowFirstTime) {

			menuShowFirstTime = false;
			mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
		} else {
			Thread dataInitializationThread = new Thread() {
				@Override
				public void run() {

					JsonAccount js = JsonAccount.loadInfo();

					// Success needs at least one account in the reply, and only the first one is
					// kept.
					if (js.isSuccess() && js.accounts.size() > 0) {
						mDataStore.updateAccount(js.accounts.get(0));
						mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
					} else
						mHandler.sendEmptyMessage(UPDATE_ACCOUNT_FAIL);
				}
			};
			dataInitializationThread.start();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = this;
		mDataStore = DataStore.getInstanceEx(mContext);
		inflater = LayoutInflater.from(this);
		menuShowFirstTime = true;
		// The parent must be a TopTabHolder or this cast throws; the holder starts the other
		// leaderboard screens inside the same tab.
		mTopTabHolder = (TopTabHolder) getParent();
		
		scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.frame_layout_game, null);
		setContentView(scrollView);
		menu = inflater.inflate(R.layout.view_main_menu, null);
		
		app = inflater.inflate(R.layout.layout_activity_topfan_webview, null);
		
		final Button mMainMemuBtn = (Button) app.findViewById(R.id.btn_topbar_menu);

		mMainMemuBtn.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));
		// Menu first, content second: index 1 makes the first scroll position show the content
		// with the menu off to the left, which matches menuOut starting false.
		final View[] children = new View[] { menu, app };
		int scrollToViewIdx = 1;
		scrollView.initViews(children, scrollToViewIdx, new TipsActivity.SizeCallbackForMenu(mMainMemuBtn));
		
		final Button masterBtn = (Button) app.findViewById(R.id.btn_topbar_highscore_level);
		final Button bossBtn = (Button) app.findViewById(R.id.btn_topbar_highscore_richest);
		final Button othersBtn = (Button) app.findViewById(R.id.btn_topbar_highscore_others);
		// This screen is the "others" board, so that button is marked selected, and it gets no
		// click listener.
		othersBtn.setSelected(true);
		
		final View logo = app.findViewById(R.id.img_topbar_schedule_logo);
		logo.setVisibility(View.VISIBLE);
		
		Button btnReload = (Button) app.findViewById(R.id.btn_topbar_refresh);
		btnReload.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				loadWeb();				
			}
		});
		
		bossBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The richest button sends TopFanMode 0 and the level button sends 1; the friends
				// view below sends 2.
				b.putInt("TopFanMode", 0);
				mTopTabHolder.startChildActivity(TopFanWithMenuActivity.class.getName(), 
						new Intent(TopWithMenuActivity.this.getParent(), TopFanWithMenuActivity.class).putExtras(b));
			}
		});	
		
		masterBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("TopFanMode", 1);
				mTopTabHolder.startChildActivity(TopFanWithMenuActivity.class.getName(), 
						new Intent(TopWithMenuActivity.this.getParent(), TopFanWithMenuActivity.class).putExtras(b));
			}
		});	
		contentNewsDetail = (WebView) app.findViewById(R.id.topfan_webview);
		
		WebSettings webSettings = contentNewsDetail.getSettings();
		webSettings.setJavaScriptEnabled(true);
		

		contentNewsDetail.setWebViewClient(new WebViewClient() {
			
			public void onPageFinished(WebView view, String url) {
			}
			
			// It always returns true, so the WebView never loads a URL by itself, and the last
			// branch has to call loadUrl.
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
			    if(url.startsWith("mailto:")) {   
			        MailTo mt = MailTo.parse(url);  
			        Intent i = newEmailIntent(mContext, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());  
			        startActivity(i);  
			        view.reload();
			    }
			    else if(url.startsWith("zozo:")){
			    	// flag is the text from index 15 up to the last "/#"; if "/#" is missing (sep
			    	// is -1) or starts before index 15, flag is empty and the error Toast is
			    	// shown.
			    	int sep = url.lastIndexOf("/#");
			    	String flag = sep >= 15 ? url.substring(15, sep) : "";
			    	if(flag.equals("alert")) {
			    		// The payload is everything after the first '#'. Only %22 and %20 are
			    		// turned back into a quote and a space before JSON parsing, so other
			    		// percent escapes stay as they are.
			    		String data = url.trim().substring(url.indexOf("#") + 1).replace("%22", "\"").replace("%20", " ");
			    		
			    		JSONObject jsonObj;
			    		String title = "", message = "";
					
						try {
							jsonObj = new JSONObject(data);
							title = jsonObj.getString("title");
							message = jsonObj.getString("mess");
						} catch (JSONException e) {
							title = "";
						}
			    		
			    		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
			    		  alertDialog.setTitle(title);
			    		  alertDialog.setMessage(message);
			    		  alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			    		      public void onClick(DialogInterface dialog, int which) {

			    		      }
			    		   });
			    		   alertDialog.show();
			    	}
			    	else if(flag.equals("sms")) {
			    		String data = url.trim().substring(url.indexOf("#") + 1).replace("%22", "\"").replace("%20", " ");
			    		
			    		JSONObject jsonObj;
			    		String message = "", phoneNumber = "";;
					
						try {
							jsonObj = new JSONObject(data);
							phoneNumber = jsonObj.getString("number");
							message = jsonObj.getString("mess");
						} catch (JSONException e) {
							// A bad payload still opens the SMS composer, with an empty number.
							phoneNumber = "";
						}
			    		
			    		sendSMS(phoneNumber, message);
			    	}
			    	else if(flag.equals("pushview")) {
			    		String data = url.trim().substring(url.indexOf("#") + 1).replace("%22", "\"").replace("%20", " ");
			    		JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(data);
				    		String views = jsonObj.getString("view");
				    		
				    		if(views.equals("ProfileViewController")) {
				    			JSONObject aData = jsonObj.getJSONObject("pars");
			    			
				    			int userID = 0;
				    			try {
				    				// userid arrives as a string; if it can't be parsed, userID
				    				// stays 0 and the lookup still runs with 0.
				    				userID = Integer.parseInt(aData.getString("userid"));
								} catch (Exception e) {
									
								}
				    			getAccountInfo(userID);
				    			
				    		}
				    		
				    		else if(views.equals("NewsViewController")) {
				    			Intent i = new Intent(TopWithMenuActivity.this, NewsActivity.class);
				    			startActivity(i);
				    			
				    		}
				    		else if(views.equals("TopUpViewController")) {
				    			Intent i = new Intent(TopWithMenuActivity.this, SMSRechargeActivity.class);
				    			startActivity(i);
				    		}
				    		else if(views.equals("PMViewController")) {
				    			Intent i = new Intent(TopWithMenuActivity.this, PMBoxActivity.class);
				    			startActivity(i);
				    		}
				    		else if(views.equals("FriendsViewController")) {
				    			Bundle bundle = new Bundle();
				    			bundle.putInt("TopFanMode", 2);
				    			
				    			// Friends opens TopFanActivity directly instead of going through
				    			// the tab holder, with mode 2.
				    			startActivity(new Intent(mContext, TopFanActivity.class).putExtras(bundle));
				    		}
				    		else if(views.equals("InviteFriendsViewController")) {
				    			Intent i = new Intent(TopWithMenuActivity.this, InviteFriendActivity.class);
				    			startActivity(i);
				    		}
				    		else if(views.equals("WebContentViewController")) {
				    			JSONObject aData = jsonObj.getJSONObject("pars");
			    			
				    			String url_v = aData.getString("url");
				    			// The nested URL loads in this same WebView, so the back key can
				    			// return from it.
				    			view.loadUrl(url_v);
				    		}
				    		
						} catch (JSONException e) {
							
						}
			    		
			    	}
			    	else Toast.makeText(mContext, "Erro!", Toast.LENGTH_LONG).show();
			    }
			    else {
			        view.loadUrl(url);
			    }

			    return true;
			}
		});
		
		loadWeb();
		
		
	}
	
	/**
	 * Loads the "high_score" config URL with session_id added: a base "x/top" becomes
	 * "x/top?session_id=S", and "x/top?a=1" becomes "x/top?a=1&session_id=S". Any exception, such
	 * as a missing config, is swallowed and the page is left as it was.
	 */
	private void loadWeb() {

		try {
			DataStore dataStore = DataStore.getInstance();
			String rootUrl = dataStore.getConfig("high_score");
			
			contentNewsDetail.loadUrl(rootUrl + (rootUrl.contains("?") ? "&" : "?") + "session_id=" + dataStore.getConfig("SessionId"));
			
		} catch (Exception e) {
		}
	}
	
	private void updateAccountInfoView() {

		Account account = mDataStore.getAccount();

		// Fills the menu with the account first, then updates the badge the same way as
		// showHideNotificationOnTitleBar.
		MainMenu.init(this, menu, account);
		/**
		 * Show number of waiting bets
		 */
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);

		int total = account.getBet_waiting();
		if (total == 0 && txtNoti != null)
			txtNoti.setVisibility(View.GONE);
		else if (txtNoti != null) {
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText(total + "");
		}
	}
	
	/**
	 * Opens or closes the menu by scrolling the shared container, using menuOut as the current
	 * state.
	 */
	private class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;

		View menu;

		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		public void onClick(View v) {
			// The measured width is only valid after layout; scrolling to it moves the menu fully
			// off screen.
			int menuWidth = menu.getMeasuredWidth();

			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);

			if (!menuOut) {
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
				
				// Account data is refreshed only when the menu opens, not when it closes.
				updateAccountInfoBg();
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
				
			}
			// The flag flips as soon as the scroll starts, so it reflects the requested state even
			// while the animation is still running.
			menuOut = !menuOut;
		}
	}
	
	/**
	 * Shows a blocking progress dialog, loads the account for userID on a worker thread and posts
	 * the outcome to mHandler. It then dismisses the dialog on the UI thread whether or not the
	 * load succeeded.
	 */
	private void getAccountInfo(final int userID) {

		mProgressBar = ProgressDialog.show(mContext, "", getString(R.string.loading_default), true);

		new Thread(new Runnable() {

			public void run() {
				JsonAccount js = JsonAccount.loadInfo(userID);

				if (js.isSuccess() && js.accounts.size() > 0) {
					// Assigned before the message is sent so that the handler reads the new
					// account.
					mAccount = js.accounts.get(0);
					
					mHandler.sendEmptyMessage(ACCOUNT_SUCCESS);
				} else
					mHandler.sendEmptyMessage(ACCOUNT_FAIL);

				runOnUiThread(new Runnable() {

					public void run() {
						if (mProgressBar != null && mProgressBar.isShowing())
							mProgressBar.dismiss();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Opens the SMS app with the recipient taken from the smsto URI and the body set in the
	 * "sms_body" extra.
	 */
	private void sendSMS(String phoneNumber, String message)
	{		
		Uri uri = Uri.parse("smsto:" + phoneNumber);		
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);		
		it.putExtra("sms_body", message);		
		startActivityForResult(it, 0);
	}
	
	/**
	 * Builds an ACTION_SEND email intent; the address goes in a one-element array, but the cc goes
	 * in as a single string.
	 */
	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {      
	    Intent intent = new Intent(Intent.ACTION_SEND);      
	    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {address});      
	    intent.putExtra(Intent.EXTRA_TEXT, body);      
	    intent.putExtra(Intent.EXTRA_SUBJECT, subject);      
	    intent.putExtra(Intent.EXTRA_CC, cc);      
	    intent.setType("plain/text");      
	    return intent;   
	}
	
	@Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history, including pages opened by
        // WebContentViewController; only when there is no history left does the default back
        // handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && contentNewsDetail.canGoBack()) {
        	contentNewsDetail.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
