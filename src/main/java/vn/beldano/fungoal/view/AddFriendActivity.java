/*
 * Shows a friend candidate from Facebook or phone contacts, loads that person's app account and
 * lets the user add them as a friend. handleIntent reads the candidate and the mode from the
 * intent, and updateFriendRegion fills the candidate section. LoadZozoAccountAsyncTask fetches the
 * account by id in the background and then fills the avatar, name and coin line. The add button's
 * current label decides what a click does. After mHandler receives a successful add, it relabels
 * the button, so the next click opens SendPMActivity with the loaded account.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.utils.Session;

public class AddFriendActivity extends BaseActivity implements
		KilledErrorListener {
	/**
	 * Result codes that the add-friend thread posts to mHandler.
	 */
	private static final int ADD_FRIEND_SUCCESS = 0;
	private static final int ADD_FRIEND_FAIL = 1;

	private Button mAddBtn;
	private Account mAccount;
	private ContactList mFriend;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Taken from the "FriendMode" extra; 2 means a phone contact. The value is 0 when the extra is
	 * missing, which shows as Facebook.
	 */
	private int mMode;
	/**
	 * Assigned at the end of onCreate. onPostExecute runs on the main thread only after onCreate
	 * returns, so these are set before it uses them.
	 */
	TextView tvUsername;
	TextView tvUsercoins;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_add_friend);
		Button btnBack = (Button) findViewById(R.id.btn_topbar_menu);
		btnBack.setBackgroundResource(R.drawable.selector_button_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		Button btnRight = (Button) findViewById(R.id.btn_topbar_share);
		Button btnPreRight = (Button) findViewById(R.id.btn_topbar_refresh);
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_add_friend));
		btnRight.setVisibility(View.GONE);
		btnPreRight.setVisibility(View.GONE);

		mAddBtn = (Button) findViewById(R.id.btn_add);
		mAddBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label acts as the state. It starts as the add-friend text, and mHandler
				// replaces it with the send-PM text once an add succeeds.
				if (mAddBtn.getText().toString().equals(mContext.getString(R.string.btn_add_friend))) {
					showSmallLoading();
					Thread dataInitializationThread = new Thread() {
						@Override
						public void run() {
							JsonAccount info = JsonAccount
									.addFriend(mFriend.getZozoId());
							if (info.isSuccess()) {
								mHandler.sendEmptyMessage(ADD_FRIEND_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(ADD_FRIEND_FAIL);
							}
						}
					};
					dataInitializationThread.start();
				} else {
					Bundle bundle = new Bundle();
					// Passes the account loaded by the async task to the PM screen through
					// Session's shared-object bundle.
					Session.putSharedObject(bundle, AddFriendActivity.this,
							mAccount);

					mContext.startActivity(new Intent(mContext,
							SendPMActivity.class).putExtras(bundle));
				}
			}
		});
		// Assigned after the listener is created but before any click can run, since clicks are
		// handled only after onCreate returns.
		mContext = this;
		mActivity = this;
		handleIntent();
		// Stays visible until onPostExecute hides it.
		showSmallLoading();
		new LoadZozoAccountAsyncTask().execute();
		updateFriendRegion();
		tvUsername = (TextView) findViewById(R.id.user_name);
		// Left blank until the account loads, and blank for good if the load fails.
		tvUsername.setText("");
		tvUsercoins = (TextView) findViewById(R.id.user_point);
		tvUsercoins.setText("");
	}

	private void handleIntent() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mFriend = (ContactList) Session.getSharedObject(extras);
			mMode = extras.getInt("FriendMode");
		}
	}
	
	public class LoadZozoAccountAsyncTask extends
			AsyncTask<String, Integer, Account> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		public Account doInBackground(String... user) {

			JsonAccount info = JsonAccount.loadInfo(mFriend.getZozoId());
			// Only the first returned account is used. A failed or empty result leaves mAccount as
			// it was, null at first.
			if (info.isSuccess() && info.accounts.size() > 0) {
				mAccount = info.accounts.get(0);
			}
			// onPostExecute reads the mAccount field rather than this returned value.
			return mAccount;
		}

		@Override
		public void onPostExecute(Account result) {
			super.onPostExecute(result);
			hideSmallLoading();
			// With no account, only the spinner is hidden and the name and coin fields stay blank.
			if (mAccount == null) {
				return;
			}

			ImageView avatar = (ImageView)findViewById(R.id.user_avatar);
			ImageLoader imageLoader = ImageLoader.getInstance(mContext);
			imageLoader.DisplayImage(mAccount.getAvatar(), mActivity, avatar,R.drawable.default_avatar);
			
			tvUsername.setText(mAccount.getName());
			// The account's deposit is formatted into the menu_account_text string to make the
			// coin line.
			tvUsercoins.setText(String.format(mContext.getString(R.string.menu_account_text), mAccount.getDeposit()));
			
		}

		@Override
		public void onCancelled() {
			super.onCancelled();

		}
	}

	private void showSmallLoading() {
		// Looked up on each call and null-checked, so a layout without this bar is tolerated.
		ProgressBar loading = (ProgressBar) findViewById(R.id.progress_bar);
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
	}
	private void hideSmallLoading() {
		ProgressBar loading = (ProgressBar) findViewById(R.id.progress_bar);
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}

	
	private void updateFriendRegion() {
		TextView label = (TextView) findViewById(R.id.mode_txt);
		ImageView fAvatar = (ImageView) findViewById(R.id.fb_avatar);
		TextView fName = (TextView) findViewById(R.id.f_name);
		TextView fSubTxt = (TextView) findViewById(R.id.f_subtext);

		// mode 2 is a phone contact, anything else a Facebook friend
		if (mMode == 2) {
			label.setText("Contact");
		} else {
			label.setText("Facebook");
		}
		ImageLoader imageLoader = ImageLoader.getInstance(mContext);
		imageLoader.DisplayImage(mFriend.getAvatar(), mActivity, fAvatar, R.drawable.default_avatar);
		fName.setText(mFriend.getName());
		fSubTxt.setText(mFriend.getPhoneOrEmail());
	}

	@Override
	public void onKilledBySystem() {
		
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Success swaps the label so the next click sends a PM. On failure the label stays, so
			// the user can retry the add.
			hideSmallLoading();
			if (msg.what == ADD_FRIEND_SUCCESS) {
				mAddBtn.setText(mContext.getString(R.string.btn_send_pm));
			} else {
				Toast.makeText(mContext, "Cannot add friend", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
