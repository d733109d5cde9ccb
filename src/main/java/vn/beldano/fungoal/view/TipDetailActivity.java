/*
 * Shows one tip's HTML content in a WebView. onCreate reads the TipId and TipTitle extras, sets up
 * the top bar with a back button and a loading panel, and then starts NewsDetailTask. The task
 * fetches the tip only when a network connection is present. Missing network, a failed response or
 * an exception all turn into an empty string, which is loaded after the loading panel is hidden.
 * The screen registers with DataStore as a killed-error listener. On that callback it schedules
 * RegisterActivity to open one second later and exits the process. onDestroy unregisters network
 * notifications.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonTips;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;

public class TipDetailActivity extends BaseActivity implements KilledErrorListener {
	
	private Button mBackBtn;

	private LinearLayout mLoadingFirst;
	private LinearLayout mRetryLayout;
	
	/**
	 * Read from the extras in onCreate and sent to JsonTips.loadTipDetail by the background task.
	 */
	private int tipId;
	private String mTitle;
	
	private PendingIntent pendingIntent;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tip_detail);
		
		DataStore.addKilledErrorListener(TipDetailActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)), Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
		// Requires the starting intent to carry extras. getInt yields 0 if TipId is absent.
		Bundle b = getIntent().getExtras();
		tipId = b.getInt("TipId");
		mTitle = b.getString("TipTitle");
	    initComponentView();
	    // Started after initComponentView so that mLoadingFirst is already set when onPreExecute
	    // shows it.
	    new NewsDetailTask().execute();
	}
	
	@Override
	  public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	  }

	  @Override
	  public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	  }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkUtility.unregisterNetworkNotification(this);
	}
	
	private void initComponentView() {
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);
		
		// Shown at once, before the task starts; onPreExecute shows it again.
		showLoadingControl();	

		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_news_detail_screen));
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mBackBtn.setOnClickListener(onBackBtnClickListener);
		
		// The right-hand top bar buttons are hidden, leaving only the back button and the title.
		View mVwRightButton = (View) findViewById(R.id.vw_topbar_right_buttons);
		mVwRightButton.setVisibility(View.GONE);
		hideRetryControl();
	}
	
	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TipDetailActivity.this.onBackPressed();
			// Plays the slide-right transition for leaving this screen.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	private void LoadNewDetail(String content) {

	    WebView contentNewsDetail = (WebView)findViewById(R.id.txt_news_detail_webview);
	    
	    String html = content;
	    // No base URL is given, so the content is read as UTF-8 HTML. An empty result shows a
	    // blank page.
	    contentNewsDetail.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}
	
	/**
	 * Hien thi layout loading first time
	 */

	private void showLoadingControl() {
		mLoadingFirst.setVisibility(View.VISIBLE);

	}

	/**
	 * An layout loading first time
	 */

	private void hideLoadingControl() {
		mLoadingFirst.setVisibility(View.GONE);

	}
	
	/**
	 * An layout retry
	 */

	private void hideRetryControl() {
		// The null check keeps this from throwing if the layout has no loading_retry view.
		if (mRetryLayout != null)
			mRetryLayout.setVisibility(View.GONE);
	}

	/**
	 * Hien thi layout retry
	 */

	private void showRetryControl(int type) {
		if (mRetryLayout != null) {
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msg = (TextView) mRetryLayout.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout.findViewById(R.id.retry_icon);

			// Type 0 means no network and type 1 means no data. Any other value shows the panel
			// and leaves its text and icon unchanged.
			if (type == 0) { 
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			}
			else if (type == 1) { 
				String str = getString(R.string.match_comments_empty);
				msg.setText(str);
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}
	
	@Override
	public void onKilledBySystem() {
		// Clears every registered listener, then schedules an RTC alarm one second ahead that
		// reopens RegisterActivity after the process exits.
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
	
	class NewsDetailTask extends AsyncTask<Integer, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingControl();
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			// Stays empty unless a request succeeds, so onPostExecute always gets a non-null
			// string.
			String tipDetail = "";
			
			if (NetworkUtility.hasNetworkConnection()) {
				try {
					JsonTips js = JsonTips.loadTipDetail(tipId);
					if (js.isSuccess()) {
						tipDetail = js.tipDetail;
					}
					
				} catch (Exception e) {
				}
			}
			
			return tipDetail;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoadingControl();
			
			// Runs on the UI thread after the loading panel is hidden, and renders whatever string
			// came back, even an empty one.
			LoadNewDetail(result);
		}
	}
}
