/*
 * Builds a contact screen whose rows come from the server's answer about the phone's own address
 * book. onCreate binds the views and starts ContactNetLoadTask. The task's background step reads
 * every contact through the ContactsContract provider, serializes them with getContactsJson and
 * posts them through JsonFriend. Its main-thread step then hides the spinner, shows the retry
 * panel when nothing came back and installs a new ContactAdapter. The refresh button repeats the
 * whole load, and onKilledBySystem schedules RegisterActivity one second ahead before ending the
 * process.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonFriend;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.view.adapter.ContactAdapter;

/**
 * The phone's contacts with their member state, opened from InviteFriendActivity. The contacts
 * are sent to the server (account.contactfriends), which answers for each whether it is a member
 * and a friend, with its member id. ContactAdapter in MODE_CONTACT then offers "add friend" for
 * members (AddFriendActivity, FriendMode 2) and an SMS invitation for the others.
 */
public class ContactActivity extends BaseActivity implements KilledErrorListener {

	private Context mContext;
	private ListView mListView;
	private LinearLayout mLoadingFirst;
	private LinearLayout mRetryLayout;
	private ContactAdapter mAdapter;

	/**
	 * Built once in onCreate and pointed at RegisterActivity; onKilledBySystem hands it to the
	 * alarm so the app reopens at that screen after the process exits.
	 */
	private PendingIntent pendingIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_contact);
		// The key is the class name, so each screen class holds at most one slot, and onDestroy
		// removes it by the same key.
		DataStore.addKilledErrorListener(ContactActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				PendingIntent.FLAG_IMMUTABLE);
		mContext = this;

		// Views must be bound before the task starts, because execute runs onPreExecute at once on
		// this thread, and onPreExecute touches mRetryLayout and mLoadingFirst.
		initComponentView();
		new ContactNetLoadTask().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DataStore.removeKilledErrorListener(ContactActivity.class.getName());
	}

	private void initComponentView() {
		mListView = (ListView) findViewById(R.id.listview_contact);
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry);
		hideRetryControl();

		Button backBtn = (Button) findViewById(R.id.btn_topbar_menu);
		backBtn.setBackgroundResource(R.drawable.selector_button_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				// Applied right after onBackPressed so the closing screen slides out to the right,
				// as on the other screens here.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.tab_danh_ba));

		findViewById(R.id.btn_topbar_share).setVisibility(View.GONE);

		// Reload, e.g. after adding a friend, so the member states are asked again.
		Button reloadBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		reloadBtn.setVisibility(View.VISIBLE);
		reloadBtn.setBackgroundResource(R.drawable.selector_btn_refresh);
		reloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new task; the last one to finish decides which adapter the
				// list shows.
				new ContactNetLoadTask().execute();
			}
		});
	}

	/**
	 * Reads the phone's contacts as the payload {"data":[{"name":...,"phone":"n1,n2"},...]}, a
	 * contact's numbers joined with commas, the same way BettingFacebookActivity sends them.
	 */
	private String getContactsJson() {
		JSONArray jArray = new JSONArray();
		ContentResolver contentResolver = getContentResolver();
		// Sorted by display name with the device locale's collation, so the payload is in the
		// alphabetical order the user sees.
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		Cursor cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
				sortOrder);
		if (cur != null) {
			while (cur.moveToNext()) {
				// The contact id keys the second query, which collects this contact's numbers.
				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String phone = "";
				// HAS_PHONE_NUMBER is read as a string and parsed; a contact without numbers keeps
				// an empty phone but is still sent.
				if (Integer.parseInt(cur.getString(
						cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					Cursor pCur = contentResolver.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
							new String[] { id }, null);
					while (pCur.moveToNext()) {
						String number = pCur.getString(pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						// phone starts empty, so the first number stands alone and later ones are
						// appended after a comma; for example, 0901 then 0902 gives "0901,0902".
						phone = phone.equals("") ? number : phone + "," + number;
					}
					// Each phone cursor is closed inside the loop, so at most one is open besides
					// the outer cursor.
					pCur.close();
				}
				// If building this entry throws, only this contact is skipped and the loop goes
				// on.
				try {
					JSONObject js = new JSONObject();
					js.put("name", name);
					js.put("phone", phone);
					jArray.put(js);
				} catch (JSONException je) {
				}
			}
			cur.close();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("data", jArray);
		} catch (JSONException je) {
		}
		// With no cursor or no contacts the result is {"data":[]}.
		return json.toString();
	}

	/**
	 * type 0: no network; type 1: nobody in the contacts.
	 */
	private void showRetryControl(int type) {
		mRetryLayout.setVisibility(View.VISIBLE);
		TextView msg = (TextView) mRetryLayout.findViewById(R.id.retry_message);
		ImageView icon = (ImageView) mRetryLayout.findViewById(R.id.retry_icon);
		// Any type other than 0 shows the empty-contacts message and icon.
		if (type == 0) {
			msg.setText(getString(R.string.no_network_message));
			icon.setBackgroundResource(R.drawable.ic_no_network);
		} else {
			msg.setText(getString(R.string.no_one_in_contact_using_zozo));
			icon.setBackgroundResource(R.drawable.ic_no_data);
		}
	}

	private void hideRetryControl() {
		mRetryLayout.setVisibility(View.GONE);
	}

	@Override
	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC fires at wall-clock time without waking the device; one second later pendingIntent
		// opens RegisterActivity in a new process.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

	/**
	 * Reads the contacts and asks the server for their member state. The rows come back with
	 * is_friend (-1 not a member, 0 member, 1 friend) and the member id.
	 */
	class ContactNetLoadTask extends AsyncTask<Void, Void, List<ContactList>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The panel from an earlier empty result is hidden while the new load runs.
			hideRetryControl();
			mLoadingFirst.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<ContactList> doInBackground(Void... params) {
			// Starts as an empty list, so every failure path (no network, rejected request) yields
			// an empty list rather than null, which onPostExecute relies on when it calls size().
			List<ContactList> objs = new ArrayList<ContactList>();
			if (NetworkUtility.hasNetworkConnection()) {
				// getContactsJson queries the contacts provider here, on the worker thread.
				JsonFriend js = JsonFriend.getMemberViaContact(getContactsJson());
				if (js.isSuccess()) {
					objs = js.contactList;
				}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<ContactList> result) {
			super.onPostExecute(result);
			mLoadingFirst.setVisibility(View.GONE);
			// An empty list means either a failure or no rows, so the network is checked again to
			// tell them apart: offline gives type 0, online gives type 1.
			if (result.size() == 0) {
				showRetryControl(NetworkUtility.hasNetworkConnection() ? 1 : 0);
			}
			// A new adapter is set even when the list is empty, which clears rows left from a
			// previous load.
			mAdapter = new ContactAdapter(ContactActivity.this, result, ContactAdapter.MODE_CONTACT);
			mListView.setAdapter(mAdapter);
		}
	}
}
