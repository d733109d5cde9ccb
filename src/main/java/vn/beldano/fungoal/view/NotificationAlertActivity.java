/*
 * Shows a transparent, title-less dialog whose title, message and kind come from the launching
 * intent's extras. The kind decides which extra button is visible next to the close button, and
 * each button finishes the dialog after its action. With no extras at all the dialog is a plain
 * alert with empty texts.
 */
package vn.beldano.fungoal.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.database.DataStore;

/**
 * Dialog screen with a title, a message and a close button. The extra "notify_type" adds one more
 * button: 0 (not enough coins) opens the SMS top-up, 2 (a new version) opens the config's
 * update_url. Type 1 is a plain alert.
 */
public class NotificationAlertActivity extends BaseActivity {
	public static final int TYPE_COINS = 0;
	public static final int TYPE_ALERT = 1;
	public static final int TYPE_UPDATE = 2;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Color 0 is fully transparent, so the screen behind shows around the dialog layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.layout_activity_notification_alert);
		mContext = this;

		// Defaults used only when the intent carries no extras bundle.
		int type = TYPE_ALERT;
		String title = "";
		String message = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 for a missing key, so a bundle without "notify_type" gives
			// TYPE_COINS, not TYPE_ALERT.
			type = extras.getInt("notify_type");
			title = extras.getString("notify_title");
			message = extras.getString("notify_message");
		}

		TextView txtTitle = (TextView) findViewById(R.id.tv_topbar_title);
		TextView txtMessage = (TextView) findViewById(R.id.txt_message);
		txtTitle.setText(title);
		txtMessage.setText(message);

		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnTopup = (Button) findViewById(R.id.btn_more_coins);
		Button btnUpdate = (Button) findViewById(R.id.btn_update);
		// GONE rather than INVISIBLE, so a hidden button takes no room in the layout; TYPE_ALERT
		// and any unknown value hide both buttons.
		btnTopup.setVisibility(type == TYPE_COINS ? View.VISIBLE : View.GONE);
		btnUpdate.setVisibility(type == TYPE_UPDATE ? View.VISIBLE : View.GONE);

		btnTopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes as it opens the top-up screen, so Back does not return to the alert.
				startActivity(new Intent(mContext, SMSRechargeActivity.class));
				finish();
			}
		});

		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is read from DataStore when the button is tapped, not when the dialog
				// opens, so it uses the config value current at that moment.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DataStore.getInstance()
						.getConfig("update_url"))));
				// The dialog closes after handing the link to whatever app handles ACTION_VIEW.
				finish();
			}
		});
	}
}
