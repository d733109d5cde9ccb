/*
 * Shows a borderless dialog screen with a transparent window background that reports a coin amount
 * as a row of digit images. onCreate reads the message and the amount string from the launching
 * intent's extras, puts the message in the top bar title, and hands the trimmed amount to
 * calculateAndShowCoins. That method first decides from the string length how many of the six
 * digit slots are visible, then calls calculateAtPosition for each character to set the matching
 * slot's image. The close button only finishes the screen; the top-up button opens
 * SMSRechargeActivity and then finishes this one.
 */
package vn.beldano.fungoal.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.beldano.fungoal.R;

public class NotificationMoneyActivity extends BaseActivity {
	public static final int TYPE_COINS = 0;
	public static final int TYPE_ALERT = 1;
	private TextView mTxtMessage, mTxtTitle;
	private Button mBtnClose, mBtnTopup;
	private ImageView no1;
	private ImageView no2;
	private ImageView no3;
	private ImageView no4;
	private ImageView no5;
	private ImageView no6;
	private Context mContext;

	/**
	 * Renders up to six digits left to right, one character per slot. For "120" the length is 3,
	 * so no2 and no3 stay visible and no4 to no6 are hidden; the slots then get the images for 1,
	 * 2 and 0. The first slot's visibility is never changed here, so it keeps whatever the layout
	 * gives it. Lengths of 0 or above 6 match no case and leave every slot's visibility as it was.
	 */
	private void calculateAndShowCoins(String deltaCoins) {
		switch (deltaCoins.length()) {
		case 1:
			no2.setVisibility(View.GONE);
			no3.setVisibility(View.GONE);
			no4.setVisibility(View.GONE);
			no5.setVisibility(View.GONE);
			no6.setVisibility(View.GONE);
			break;
		case 2:
			no2.setVisibility(View.VISIBLE);
			no3.setVisibility(View.GONE);
			no4.setVisibility(View.GONE);
			no5.setVisibility(View.GONE);
			no6.setVisibility(View.GONE);
			break;
		case 3:
			no2.setVisibility(View.VISIBLE);
			no3.setVisibility(View.VISIBLE);
			no4.setVisibility(View.GONE);
			no5.setVisibility(View.GONE);
			no6.setVisibility(View.GONE);
			break;
		case 4:
			no2.setVisibility(View.VISIBLE);
			no3.setVisibility(View.VISIBLE);
			no4.setVisibility(View.VISIBLE);
			no5.setVisibility(View.GONE);
			no6.setVisibility(View.GONE);
			break;
		case 5:
			no2.setVisibility(View.VISIBLE);
			no3.setVisibility(View.VISIBLE);
			no4.setVisibility(View.VISIBLE);
			no5.setVisibility(View.VISIBLE);
			no6.setVisibility(View.GONE);
			break;
		case 6:
			no2.setVisibility(View.VISIBLE);
			no3.setVisibility(View.VISIBLE);
			no4.setVisibility(View.VISIBLE);
			no5.setVisibility(View.VISIBLE);
			no6.setVisibility(View.VISIBLE);
			break;
		}

		// Each character is parsed on its own with Integer.valueOf, so the string must hold only
		// the digits 0 to 9; a sign, separator or inner space would throw NumberFormatException.
		for (int i = 0; i < deltaCoins.length(); i++) {
			String sub = deltaCoins.substring(i, (i + 1));
			calculateAtPosition(i, Integer.valueOf(sub));
		}
	}

	/**
	 * Maps the digit to its drawable and the position to its slot: positions 0 to 4 go to no1 to
	 * no5, and any other position falls into the else branch and lands on no6. For a
	 * seven-character string, positions 5 and 6 both write to no6, so the last digit wins. A
	 * number outside 0 to 9 matches no case and changes nothing.
	 */
	private void calculateAtPosition(int position, int number) {
		switch (number) {
		case 0:
			if (position == 0) {
				no1.setBackgroundResource(R.drawable.no0);
			} else if (position == 1) {
				no2.setBackgroundResource(R.drawable.no0);
			} else if (position == 2) {
				no3.setBackgroundResource(R.drawable.no0);
			} else if (position == 3) {
				no4.setBackgroundResource(R.drawable.no0);
			} else if (position == 4) {
				no5.setBackgroundResource(R.drawable.no0);
			} else {
				no6.setBackgroundResource(R.drawable.no0);
			}
			break;
		case 1:
			if (position == 0) {
				no1.setBackgroundResource(R.drawable.no1);
			} else if (position == 1) {
				no2.setBackgroundResource(R.drawable.no1);
			} else if (position == 2) {
				no3.setBackgroundResource(R.drawable.no1);
			} else if (position == 3) {
				no4.setBackgroundResource(R.drawable.no1);
			} else if (position == 4) {
				no5.setBackgroundResource(R.drawable.no1);
			} else {
				no6.setBackgroundResource(R.drawable.no1);
			}
			break;
		case 2:
			if (position == 0) {
				no1.setBackgroundResource(R.drawable.no2);
			} else if (position == 1) {
				no2.setBackgroundResource(R.drawable.no2);
			} else if (position == 2) {
				no3.setBackgroundResource(R.drawable.no2);
			} else if (position == 3) {
				no4.setBackgroundResource(R.drawable.no2);
			} else if (position == 4) {
				no5.setBackgroundResource(R.drawable.no2);
			} else {
				no6.setBackgroundResource(R.drawable.no2);
			}
			break;
		case 3:
			if (position == 0) {
				no1.setBackgroundResource(R.drawable.no3);
			} else if (position == 1) {
				no2.setBackgroundResource(R.drawable.no3);
			} else if (position == 2) {
				no3.setBackgroundResource(R.drawable.no3);
			} else if (position == 3) {
				no4.setBackgroundResource(R.drawable.no3);
			} else if (position == 4) {
				no5.setBackgroundResource(R.drawable.no3);
			} else {
				no6.setBackgroundResource(R.drawable.no3);
			}
			break;
		case 4:
			if (position == 0) {
				no1.setBackgroundResource(R.drawable.no4);
			} else if (position == 1) {
				no2.setBackgroundResource(R.drawable.no4);
			} else if (position == 2) {
				no3.setBackgroundResource(R.drawable.no4);
			} else if (position == 3) {
				no4.setBackgroundResource(R.drawable.no4);
			} else if (position == 4) {
				no5.setBackgroundResource(R.drawable.no4);
			} else {
				no6.setBackgroundResource(R.drawable.no4);
			}
			break;
		case 5:
			if (position == 0) {
				no1.setBackgroundResource(R.drawable.no5);
			} else if (position == 1) {
				no2.setBackgroundResource(R.drawable.no5);
			} else if (position == 2) {
				no3.setBackgroundResource(R.drawable.no5);
			} else if (position == 3) {
				no4.setBackgroundResource(R.drawable.no5);
			} else if (position == 4) {
				no5.setBackgroundResource(R.drawable.no5);
			} else {
				no6.setBackgroundResource(R.drawable.no5);
			}
			break;
		case 6:
			if (position == 0) {
				no1.setBackgroundResource(R.drawable.no6);
			} else if (position == 1) {
				no2.setBackgroundResource(R.drawable.no6);
			} else if (position == 2) {
				no3.setBackgroundResource(R.drawable.no6);
			} else if (position == 3) {
				no4.setBackgroundResource(R.drawable.no6);
			} else if (position == 4) {
				no5.setBackgroundResource(R.drawable.no6);
			} else {
				no6.setBackgroundResource(R.drawable.no6);
			}
			break;
		case 7:
			if (position == 0) {
				no1.setBackgroundResource(R.drawable.no7);
			} else if (position == 1) {
				no2.setBackgroundResource(R.drawable.no7);
			} else if (position == 2) {
				no3.setBackgroundResource(R.drawable.no7);
			} else if (position == 3) {
				no4.setBackgroundResource(R.drawable.no7);
			} else if (position == 4) {
				no5.setBackgroundResource(R.drawable.no7);
			} else {
				no6.setBackgroundResource(R.drawable.no7);
			}
			break;
		case 8:
			if (position == 0) {
				no1.setBackgroundResource(R.drawable.no8);
			} else if (position == 1) {
				no2.setBackgroundResource(R.drawable.no8);
			} else if (position == 2) {
				no3.setBackgroundResource(R.drawable.no8);
			} else if (position == 3) {
				no4.setBackgroundResource(R.drawable.no8);
			} else if (position == 4) {
				no5.setBackgroundResource(R.drawable.no8);
			} else {
				no6.setBackgroundResource(R.drawable.no8);
			}
			break;
		case 9:
			if (position == 0) {
				no1.setBackgroundResource(R.drawable.no9);
			} else if (position == 1) {
				no2.setBackgroundResource(R.drawable.no9);
			} else if (position == 2) {
				no3.setBackgroundResource(R.drawable.no9);
			} else if (position == 3) {
				no4.setBackgroundResource(R.drawable.no9);
			} else if (position == 4) {
				no5.setBackgroundResource(R.drawable.no9);
			} else {
				no6.setBackgroundResource(R.drawable.no9);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, otherwise Android throws. A
		// ColorDrawable of 0 is fully transparent, so whatever lies behind shows around the
		// layout's own shapes.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.layout_activity_notification_money);
		mContext = this;
		// These defaults apply only when the activity starts with no extras at all. When extras
		// are present, notify_extra must be set: getString returns null for a missing key, and the
		// trim below would then throw.
		String messageNotify = "";
		String deltaCoins = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			messageNotify = extras.getString("notify_message");
			extras.getString("notify_title");
			deltaCoins = extras.getString("notify_extra");
		}

		// init view
		no1 = (ImageView) findViewById(R.id.no1);
		no2 = (ImageView) findViewById(R.id.no2);
		no3 = (ImageView) findViewById(R.id.no3);
		no4 = (ImageView) findViewById(R.id.no4);
		no5 = (ImageView) findViewById(R.id.no5);
		no6 = (ImageView) findViewById(R.id.no6);

		mBtnClose = (Button) findViewById(R.id.btn_close);
		mBtnTopup = (Button) findViewById(R.id.btn_more_coins);

		mTxtMessage = (TextView) findViewById(R.id.txt_message);
		mTxtTitle = (TextView) findViewById(R.id.tv_topbar_title);

		mTxtTitle.setText(messageNotify);
		// The amount is trimmed so that surrounding whitespace does not count toward the length
		// that decides slot visibility.
		calculateAndShowCoins(deltaCoins.trim());

		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnTopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mContext holds the activity because inside the anonymous listener this refers to
				// the listener. Finishing afterwards takes this screen off the back stack, so
				// returning from the recharge screen does not land here again.
				Intent intent = new Intent(mContext, SMSRechargeActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
