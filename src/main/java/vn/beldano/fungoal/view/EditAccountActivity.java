/*
 * Loads the stored account into a form, lets the user change it, and writes the changes back only
 * after the server confirms them. onCreate fetches the account from DataStore, binds the views and
 * fills them. The save button checks the name and starts SaveAccountTask. The task snapshots the
 * form on the main thread, sends URL-encoded texts through JsonAccount.updateAccount and, on
 * success, copies the same plain values into the account and persists it. isSaving and the
 * disabled buttons keep the user on this screen until the request returns.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.utils.StringHelper;

/**
 * Edits the signed-in account's profile: name, status, gender, birthday, city and whether it gets
 * notifications. Saving sends them all (account.updateinfo) and, once the server accepts them,
 * stores them in the account kept by DataStore.
 */
public class EditAccountActivity extends BaseActivity implements KilledErrorListener {

	private Context mContext;
	private DataStore mDataStore;
	/**
	 * The stored account object; its fields are changed only in SaveAccountTask's success branch,
	 * which then persists it through mDataStore.
	 */
	private Account mAccount;

	private EditText mNameEdt, mStatusEdt, mBirthEdt, mCityEdt;
	private RadioButton mMaleRdb, mFemaleRdb;
	private CheckBox mNotificationChk;
	private Button mBackBtn, mSaveBtn;
	private ProgressBar mLoading;
	private boolean isSaving;

	private PendingIntent pendingIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_edit_account);
		DataStore.addKilledErrorListener(EditAccountActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				PendingIntent.FLAG_IMMUTABLE);
		mContext = this;
		// fillAccount reads the account without a null check, so a stored account must exist when
		// this screen opens.
		mDataStore = DataStore.getInstanceEx(mContext);
		mAccount = mDataStore.getAccount();

		initComponentView();
		// Must follow initComponentView, which binds the views that fillAccount writes into.
		fillAccount();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DataStore.removeKilledErrorListener(EditAccountActivity.class.getName());
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while saving, so the result still reaches this screen.
		if (!isSaving) {
			dismissKeyboard();
			super.onBackPressed();
		}
	}

	private void initComponentView() {
		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_edit_account));

		findViewById(R.id.btn_topbar_share).setVisibility(View.GONE);

		// The refresh slot of the top bar is reused as the save button, and the share slot is
		// hidden.
		mSaveBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		mSaveBtn.setVisibility(View.VISIBLE);
		mSaveBtn.setBackgroundResource(R.drawable.selector_btn_ok);
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank name is refused before anything is sent.
				if (StringHelper.isBlank(mNameEdt.getText().toString())) {
					Toast.makeText(mContext, getString(R.string.nickname_empty), Toast.LENGTH_SHORT).show();
					return;
				}
				new SaveAccountTask().execute();
			}
		});

		// These views are bound after the save listener is set; this works because the listener
		// reads them only when clicked.
		mNameEdt = (EditText) findViewById(R.id.edt_account_name);
		mStatusEdt = (EditText) findViewById(R.id.edt_account_status);
		mBirthEdt = (EditText) findViewById(R.id.edt_account_birth);
		mCityEdt = (EditText) findViewById(R.id.edt_account_city);
		mMaleRdb = (RadioButton) findViewById(R.id.rdb_account_male);
		mFemaleRdb = (RadioButton) findViewById(R.id.rdb_account_female);
		mNotificationChk = (CheckBox) findViewById(R.id.chk_account_notification);
		mLoading = (ProgressBar) findViewById(R.id.pro_loading);
		mLoading.setVisibility(View.GONE);
	}

	private void fillAccount() {
		mNameEdt.setText(mAccount.getName());
		mStatusEdt.setText(mAccount.getStatus());
		mBirthEdt.setText(mAccount.getBirth());
		mCityEdt.setText(mAccount.getAddress());
		// The server's gender is "male" or "female" (DataStore.getConfigGenderOnly reads it so).
		if ("male".equalsIgnoreCase(mAccount.getSex())) {
			mMaleRdb.setChecked(true);
		} else if ("female".equalsIgnoreCase(mAccount.getSex())) {
			mFemaleRdb.setChecked(true);
		}
		// Any value other than 1 leaves the box unchecked.
		mNotificationChk.setChecked(mAccount.getIsNotifySubscribed() == 1);
	}

	private String getSelectedSex() {
		if (mMaleRdb.isChecked()) {
			return "male";
		} else if (mFemaleRdb.isChecked()) {
			return "female";
		}
		// With neither radio checked, the stored value is sent back unchanged, so an unset or
		// unknown gender stays as it was.
		return mAccount.getSex();
	}

	private void dismissKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mNameEdt.getWindowToken(), 0);
	}

	/**
	 * Returns the empty string if UTF-8 is not supported. URLEncoder turns a space into "+", so
	 * "Ha Noi" becomes "Ha+Noi".
	 */
	private static String encode(String text) {
		String encoded = "";
		try {
			encoded = URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return encoded;
	}

	@Override
	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

	/**
	 * Sends every profile field, the texts URL-encoded as UTF-8. On success the stored account
	 * takes the new values and the screen closes.
	 */
	private class SaveAccountTask extends AsyncTask<Void, Void, JsonAccount> {
		/**
		 * A snapshot of the form, taken on the main thread in onPreExecute, so the background step
		 * never touches views and the success branch stores exactly what was sent.
		 */
		String name, status, sex, birth, city;
		boolean notification;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isSaving = true;
			mSaveBtn.setEnabled(false);
			mBackBtn.setEnabled(false);
			mLoading.setVisibility(View.VISIBLE);
			// Only the name is trimmed; status, birth and city are sent as typed.
			name = mNameEdt.getText().toString().trim();
			status = mStatusEdt.getText().toString();
			// sex is sent without encoding; it is "male", "female" or the stored value.
			sex = getSelectedSex();
			birth = mBirthEdt.getText().toString();
			city = mCityEdt.getText().toString();
			notification = mNotificationChk.isChecked();
		}

		@Override
		protected JsonAccount doInBackground(Void... params) {
			// The sixth argument is always the empty string from this screen.
			return JsonAccount.updateAccount(encode(name), encode(status), sex, encode(birth),
					encode(city), "", notification);
		}

		@Override
		protected void onPostExecute(JsonAccount result) {
			super.onPostExecute(result);
			isSaving = false;
			mSaveBtn.setEnabled(true);
			mBackBtn.setEnabled(true);
			mLoading.setVisibility(View.GONE);
			if (result.isSuccess()) {
				// The plain values go into the local account, not the encoded forms that were
				// sent.
				mAccount.setName(name);
				mAccount.setStatus(status);
				mAccount.setSex(sex);
				mAccount.setBirth(birth);
				mAccount.setAddress(city);
				// Stored back in the 1/0 form that fillAccount reads.
				mAccount.setIsNotifySubscribed(notification ? 1 : 0);
				// Persists the changed account through DataStore before the screen closes.
				mDataStore.updateAccount(mAccount);
				Toast.makeText(mContext, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
				dismissKeyboard();
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				// A blank server message falls back to the generic failure text.
				String message = result.getErrorMessage();
				if (StringHelper.isBlank(message)) {
					message = getString(R.string.update_fail);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
