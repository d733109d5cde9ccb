/*
 * Shows the rules, help or intro text, or a subscription page with a subscribe/unsubscribe button,
 * as HTML in a WebView. onCreate sets up the views, shows a loading overlay and starts a worker
 * thread. For the subscription type that thread has checkRegister run on the UI thread, which
 * reads the cached text and status from DataStore; for the other types it fetches the text from
 * the server into mMessage. It then posts UPDATE_UI to mHandler, which renders the page. A button
 * click runs the subscribe or unsubscribe call on another thread, writes the new "Subscribed"
 * config and posts the result back to mHandler. If the process is killed, onKilledBySystem
 * schedules RegisterActivity to relaunch and exits.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;

public class AboutActivity extends BaseActivity implements KilledErrorListener {
	/**
	 * Message codes that the worker threads send to mHandler; each one selects one branch of
	 * handleMessage.
	 */
	private static final int UPDATE_UI = 0;
	private static final int UNSUBCRIBE_SUCCESS = 1;
	private static final int UNSUBCRIBE_FAIL = 2;
	private static final int SUBCRIBE_SUCCESS = 3;
	private static final int SUBCRIBE_FAIL = 4;
	private Context mContext;
    private WebView  mContentWv; 
    /**
     * Page selector taken from the "AboutType" extra: 0 rules, 1 help, 3 intro, and 2 for the
     * subscription page. It stays 0, the rules page, when the extra is absent.
     */
    private int mAboutType;
    /**
     * Status last parsed by checkRegister: the click handler unsubscribes when it is 1 and
     * subscribes otherwise. It stays 0 unless checkRegister has run.
     */
    private int mSubscribeStatus;
	private TextView  mTitle;
	private Button mRightBtn;
	private Button mBackBtn;
	private Button mUnsubcribeBtn;
	/**
	 * HTML body fragment rendered by updateView. It starts empty, so a failed server load still
	 * renders a page, just a blank one.
	 */
	private String mMessage= "";
    private LinearLayout mLoadingFirst;
	private ProgressBar mProgressBarLoad;
	/**
	 * Built in onCreate so that onKilledBySystem can hand it to AlarmManager without creating
	 * anything more.
	 */
	private PendingIntent pendingIntent;
	private DataStore mDataStore;
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered under the class name; onDestroy removes the same key.
		DataStore.addKilledErrorListener(AboutActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)), PendingIntent.FLAG_IMMUTABLE);
		setContentView(R.layout.layout_activity_about);
		mContext = this;
		// Must be set before the worker thread starts, because checkRegister, which it posts, reads it.
		mDataStore = DataStore.getInstanceEx(mContext);
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
		{
			mAboutType = extras.getInt("AboutType");
		}	
		
		// Must run before the worker thread starts, because checkRegister sets mUnsubcribeBtn's
		// label and mHandler hides mProgressBarLoad.
		initComponentView();
		
		showLoadingControl();
		
		Thread dataInitializationThread = new Thread()
		{
			@Override
			public void run()
			{
				// about type 2 shows the subscription page
				if(mAboutType==2)
				{
					// The button label may change only on the UI thread. The post goes ahead of UPDATE_UI.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							checkRegister();
						}
					});
				}
				else
				{
					// Blocking server call on the worker thread. On failure mMessage stays empty.
					JsonAccount js = JsonAccount.loadAboutMessage(mAboutType);
					if(js.isSuccess())
					{
						mMessage = js.message;
					}
				}
				// Sent from both branches, so the loading overlay is always hidden once loading
				// ends.
				mHandler.sendEmptyMessage(UPDATE_UI);
			}
		};
		dataInitializationThread.start();
	}
	

	/*Handler for handler message from server*/
	Handler mHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
        {
			// Every message ends either the initial load or a button action, so both progress
			// indicators are hidden before the switch.
			hideLoadingControl();
			mProgressBarLoad.setVisibility(View.GONE);
			switch (msg.what)
            {
				case UPDATE_UI:
					updateView();
					break;
				case UNSUBCRIBE_SUCCESS:
					// Update UI
					Toast.makeText(mContext, getString(R.string.unsubcribe_success), Toast.LENGTH_SHORT).show();
					// Re-reads the "Subscribed" value that the worker just stored, which flips
					// mSubscribeStatus, the button label and mMessage before updateView redraws
					// the page.
					checkRegister();
					updateView();
					break;
				case UNSUBCRIBE_FAIL:
					// Update UI
					Toast.makeText(mContext, getString(R.string.unsubcribe_fail), Toast.LENGTH_SHORT).show();
					// Config and label are left unchanged, so a second click retries the same
					// action.
					break;
				case SUBCRIBE_SUCCESS:
					// Update UI
					Toast.makeText(mContext, getString(R.string.subscribe_success), Toast.LENGTH_SHORT).show();
					checkRegister();
					updateView();
					break;
				case SUBCRIBE_FAIL:
					// Update UI
					Toast.makeText(mContext, getString(R.string.subscribe_fail), Toast.LENGTH_SHORT).show();
					break;
			}
		}
    };
            
	/* find view and handle event*/
    private void initComponentView()
    {
    	 mProgressBarLoad = (ProgressBar) findViewById(R.id.progressBar_load);

    	 mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
    	 mBackBtn.setBackgroundResource(R.drawable.selector_button_back);

    	 mUnsubcribeBtn = (Button) findViewById(R.id.btn_about_unsubcribe);

    	 
    	 mContentWv  = (WebView) findViewById(R.id.about_webview);
		 	 
    	 mTitle = (TextView) findViewById(R.id.tv_topbar_title);
    	 
    	 mRightBtn = (Button) findViewById(R.id.btn_topbar_share);
    	 mRightBtn.setVisibility(View.GONE);
    	 
    	 mBackBtn.setOnClickListener(onBackBtnClickListener);
    	 mUnsubcribeBtn.setOnClickListener(onUnsubcribeListener);
    	 
    	 Button reloadBtn = (Button) findViewById(R.id.btn_topbar_refresh);
    	 reloadBtn.setVisibility(View.GONE);
    	 
    	 // Kept hidden until updateView shows it for the subscription type.
    	 hideUnsubcribeBtn();
    }
    
    private void checkRegister()
    {
    	// The config holds "0" or "1" as text, written by the click handler. "0" selects the
    	// subscribe message and label, and any other number selects the unsubscribe ones.
    	mSubscribeStatus = Integer.parseInt(mDataStore.getConfig("Subscribed"));
    	if(mSubscribeStatus==0)
    	{
    		String str = mDataStore.getConfig("msg_subscribe");
			mMessage = str;
			mUnsubcribeBtn.setText(getString(R.string.txt_subscribe));
    	}
    	else
    	{
    		String str = mDataStore.getConfig("msg_unsubscribe");
			mMessage = str;
			mUnsubcribeBtn.setText(getString(R.string.txt_unsubscribe));
    	}
    }
    
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
    	super.onSaveInstanceState(savedInstanceState);
    }   

    public void onRestoreInstanceState(final Bundle savedInstanceState)
	{
    	super.onRestoreInstanceState(savedInstanceState);
	}
    
    public void onDestroy()
    {       
    	   super.onDestroy();
    	   DataStore.removeKilledErrorListener(AboutActivity.class.getName());
    }
    // Set value for about screen
    private void updateView() 
    {
    	// about types: 0 rule, 1 help, 3 intro, otherwise subscription
    	if(mAboutType==1)
    	{
			mTitle.setText(getString(R.string.menu_help));
			hideUnsubcribeBtn();
    	 }
    	else if(mAboutType==0)
    	{
    		mTitle.setText(getString(R.string.menu_rule));
			hideUnsubcribeBtn();
        }
    	else if(mAboutType==3)
    	{
    		mTitle.setText(getString(R.string.menu_intro));
			hideUnsubcribeBtn();
        }
    	else
    	{
    		// Reached for every type other than 0, 1 and 3, so type 2 lands here.
    		mTitle.setText(getString(R.string.menu_unsubcribe));
    		showUnsubcribeBtn();
    	}
    	
    	// mMessage is inserted as raw markup, so tags from the server or config are rendered. For
    	// example, "<b>Hi</b>" shows a bold "Hi".
    	String html = "<!DOCTYPE html><html><body style='text-align:justify'>"+mMessage+"</body></html>";
    	mContentWv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
    
    
    /* show loading orientation control*/
   private void showLoadingControl()
	{
	   // The overlay is looked up again on each call, so show and hide never depend on an earlier
	   // lookup.
	   mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(LinearLayout.VISIBLE);
	}

	/* Hide loading orientation control*/
	private void hideLoadingControl()
	{
		 mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(LinearLayout.GONE);
	}
    
    private void hideUnsubcribeBtn()
    {
		// The null check keeps the helper usable before initComponentView has assigned the button.
		if (mUnsubcribeBtn != null)
        {
			mUnsubcribeBtn.setVisibility(View.GONE);
		}
	}
    
    private void showUnsubcribeBtn()
    {
		if (mUnsubcribeBtn != null)
        {
			mUnsubcribeBtn.setVisibility(View.VISIBLE);
		}
	}
    
    /*Listener for back button*/    
	View.OnClickListener onBackBtnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
    View.OnClickListener onUnsubcribeListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			// Small spinner shown during the request; mHandler hides it when the result arrives.
			mProgressBarLoad.setVisibility(View.VISIBLE);
			Thread dataInitializationThread = new Thread()
			{
				@Override
				public void run()
				{
					// The decision uses the status from the last checkRegister, so a click right
					// after a success does the opposite action.
					if(mSubscribeStatus==1)
					{
						JsonAccount js = JsonAccount.unsubscribe();
						if(js.isSuccess())
						{
							//show toast UI
							mDataStore.setConfig("Subscribed", ""+0);
							mHandler.sendEmptyMessage(UNSUBCRIBE_SUCCESS);
						}
						else
						{
							mHandler.sendEmptyMessage(UNSUBCRIBE_FAIL);					
						}
					}
					else
					{
						JsonAccount js = JsonAccount.subscribe();
						if(js.isSuccess())
						{
							mDataStore.setConfig("Subscribed", ""+1);
							mHandler.sendEmptyMessage(SUBCRIBE_SUCCESS);
						}
						else
						{
							mHandler.sendEmptyMessage(SUBCRIBE_FAIL);					
						}
					}
				}
			};
			dataInitializationThread.start();			 
		}
	};
	//******************add for open activity again when be destroyed*******************************
	@Override
	public void onKilledBySystem() 
	{
		DataStore.removeAllKilledErrorListener();
		// An RTC alarm one second from now fires pendingIntent and reopens RegisterActivity after
		// this process has exited.
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

}
