/*
 * Shows the page named by the "url" extra in a WebView, with the "title" extra in the top bar. A
 * Google Analytics view named "Services" is reported when the screen starts, and tracking stops
 * when it stops. Back steps through the WebView's history before leaving the screen.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.Utility;

public class ServicesActivity extends BaseActivity implements KilledErrorListener {
	private Context mContext;
	private PendingIntent pendingIntent;
	
	private Button mBackBtn;
	private Button mRightBtn;
	
	WebView webView;
	String url;
	String title;
	
	@Override
	public void onStart() {
	    super.onStart();
	    // The tracker is given this context before the view and referrer are sent through it.
	    EasyTracker.getInstance().setContext(this);
	    EasyTracker.getTracker().trackView("Services");
	    EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
	}

	@Override
	public void onStop() {
	  EasyTracker.getInstance().activityStop(this);
	  super.onStop();
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_service);
		DataStore.addKilledErrorListener(ServicesActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity (getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)), Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext = this;

		// Without extras, url and title stay null, and initComponentView uses them as they are.
		Bundle extras = (getIntent() != null) ? getIntent().getExtras() : null;
		if (extras != null) {
			url = extras.getString("url");
			title = extras.getString("title");
		}
		initComponentView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DataStore.removeKilledErrorListener(ServicesActivity.class.getName());
	}

	/**
	 * This method is for register layout and find view by id
	 */
	private void initComponentView() {

		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mRightBtn = (Button) findViewById(R.id.btn_topbar_share);
		mRightBtn.setVisibility(View.GONE);

		final Button btnRefresh = (Button) (findViewById(R.id.btn_topbar_refresh));
		btnRefresh.setVisibility(View.GONE);
		TextView mTitleTxt = (TextView) findViewById(R.id.tv_topbar_title);
		mTitleTxt.setText(title);
		
		mBackBtn.setOnClickListener(onBackBtnClickListener);
		webView = (WebView) findViewById(R.id.service_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		// JavaScript and zoom are switched on before the page loads.
		webSettings.setJavaScriptEnabled(true);
		// The web view client is set before loadUrl, so it also handles this first page.
		Utility.setWebViewClient(this, webView);
		webView.loadUrl(url);
	}
	 
	View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	@Override
	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
		
	}
	
	@Override
	public void onBackPressed() {
		// Example: after following two links, back returns twice inside the WebView, and only the
		// third press closes the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
