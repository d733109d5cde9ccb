/*
 * Collects a forum topic's title and content and posts them in the background, keeping the form
 * locked for the whole request. The send button checks the trimmed texts. CreateThreadTask then
 * sets isSending and disables every control, calls JsonMessage.createThread with the stored team
 * id, and unlocks the form before it either closes the screen or shows the server's error. Back
 * presses from the system and from the top bar both go through onBackPressed, which drops them
 * while isSending holds.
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonMessage;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.utils.StringHelper;

/**
 * Form for a new topic in a team's forum, opened by ForumActivity with the int extra "team_id".
 * The title and content are posted with topic.create; the screen closes once the server accepts
 * them.
 */
public class CreateThreadActivity extends BaseActivity implements KilledErrorListener {

	private Context mContext;
	/**
	 * The team whose forum receives the topic; it is read once in onCreate and used by every send.
	 */
	private int mTeamId;

	private EditText mTitleEdt, mContentEdt;
	private Button mBackBtn, mSendBtn;
	private ProgressBar mLoading;
	/**
	 * True from CreateThreadTask's onPreExecute to its onPostExecute, both on the main thread.
	 */
	private boolean isSending;

	private PendingIntent pendingIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_create_thread);
		DataStore.addKilledErrorListener(CreateThreadActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				PendingIntent.FLAG_IMMUTABLE);
		mContext = this;

		// Needs the starting intent to carry extras; a missing "team_id" key reads as 0.
		mTeamId = getIntent().getExtras().getInt("team_id");

		initComponentView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DataStore.removeKilledErrorListener(CreateThreadActivity.class.getName());
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the topic is being sent.
		if (!isSending) {
			dismissKeyboard();
			super.onBackPressed();
		}
	}

	private void initComponentView() {
		mTitleEdt = (EditText) findViewById(R.id.edt_thread_title);
		mContentEdt = (EditText) findViewById(R.id.edt_thread_content);
		mLoading = (ProgressBar) findViewById(R.id.pro_loading);
		mLoading.setVisibility(View.GONE);

		mBackBtn = (Button) findViewById(R.id.btn_topbar_menu);
		mBackBtn.setBackgroundResource(R.drawable.selector_button_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This goes through onBackPressed, so the isSending check also covers this button.
				onBackPressed();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_create_thread));

		// Here the refresh slot of the top bar is hidden and the share slot becomes the send
		// button.
		findViewById(R.id.btn_topbar_refresh).setVisibility(View.GONE);

		mSendBtn = (Button) findViewById(R.id.btn_topbar_share);
		mSendBtn.setVisibility(View.VISIBLE);
		mSendBtn.setBackgroundResource(R.drawable.selector_btn_ok);
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both texts are trimmed, so a title made only of spaces counts as blank and the
				// sent values carry no outer whitespace.
				String threadTitle = mTitleEdt.getText().toString().trim();
				String threadContent = mContentEdt.getText().toString().trim();
				// Nothing is sent while either field is blank.
				if (StringHelper.isBlank(threadTitle)) {
					Toast.makeText(mContext, getString(R.string.thread_title_empty), Toast.LENGTH_SHORT).show();
				} else if (StringHelper.isBlank(threadContent)) {
					Toast.makeText(mContext, getString(R.string.post_empty_message), Toast.LENGTH_SHORT).show();
				} else {
					// The trimmed texts arrive in doInBackground as params[0] and params[1].
					new CreateThreadTask().execute(threadTitle, threadContent);
				}
			}
		});
	}

	private void dismissKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any window token of this screen will do; the content field's token is used.
		imm.hideSoftInputFromWindow(mContentEdt.getWindowToken(), 0);
	}

	@Override
	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Schedules RegisterActivity one second ahead, without waking the device, before the
		// process exits.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

	/**
	 * Posts title and content as form fields (the form encodes them), not sticky.
	 */
	private class CreateThreadTask extends AsyncTask<String, Void, JsonMessage> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The form is locked so the same topic cannot be sent twice.
			isSending = true;
			mSendBtn.setEnabled(false);
			mBackBtn.setEnabled(false);
			mTitleEdt.setEnabled(false);
			mContentEdt.setEnabled(false);
			mLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected JsonMessage doInBackground(String... params) {
			// Runs on the worker thread; mTeamId was set in onCreate, before any task could start.
			return JsonMessage.createThread(params[0], params[1], 0, mTeamId);
		}

		@Override
		protected void onPostExecute(JsonMessage result) {
			super.onPostExecute(result);
			// The form is unlocked on every outcome, so a failed post can be edited and sent
			// again.
			isSending = false;
			mSendBtn.setEnabled(true);
			mBackBtn.setEnabled(true);
			mTitleEdt.setEnabled(true);
			mContentEdt.setEnabled(true);
			mLoading.setVisibility(View.GONE);
			// Success is judged only by isSuccess on the returned object.
			if (result.isSuccess()) {
				Toast.makeText(mContext, getString(R.string.post_success), Toast.LENGTH_SHORT).show();
				dismissKeyboard();
				// No result code is set before finish.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				String message = result.getErrorMessage();
				// A blank server message falls back to the generic failure text.
				if (StringHelper.isBlank(message)) {
					message = getString(R.string.post_fail);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
