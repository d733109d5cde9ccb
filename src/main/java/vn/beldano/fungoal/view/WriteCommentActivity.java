/*
 * Lets the user type a comment on the news item whose id comes in the launching intent's "news_id"
 * extra, and posts it on a background task. Pressing send starts SendCommentTask, which disables
 * the send, back and text controls and sets isSending first, URL-encodes the trimmed text off the
 * UI thread, and then turns the controls back on. On success the screen closes with RESULT_OK for
 * the caller; otherwise the task's error message is shown in a toast.
 */
package vn.beldano.fungoal.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonBase;
import vn.beldano.fungoal.clientserver.JsonComment;
import vn.beldano.fungoal.utils.StringHelper;

public class WriteCommentActivity extends BaseActivity {

	EditText edtContent;
	Button btnBack,
			btnSend;
	
	/**
	 * True from onPreExecute until onPostExecute, so the back key cannot leave the screen while a
	 * post is running.
	 */
	boolean isSending;
	
	int newsId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_comment);
		
		// The intent must carry extras, or getExtras() returns null and this line fails.
		newsId = getIntent().getExtras().getInt("news_id");
		
		initComponentView();
	}
	
	@Override
	public void onBackPressed() {
		if (!isSending) {
			dismissKeyboard();
			super.onBackPressed();
		}
	}
	
	private void initComponentView() {
		edtContent = (EditText) findViewById(R.id.edt_write_comment_content);
		
		btnBack = (Button) findViewById(R.id.btn_topbar_menu);
		btnBack.setBackgroundResource(R.drawable.selector_button_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				// Runs after onBackPressed, so the slide-out animation replaces the default one
				// when the screen is closing.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		btnSend = (Button) findViewById(R.id.btn_topbar_share);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SendCommentTask().execute(edtContent.getText().toString());
			}
		});
		btnSend.setVisibility(View.VISIBLE);
		
		findViewById(R.id.btn_topbar_refresh).setVisibility(View.GONE);
		
		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_activity_write_comment));
	}
	
	private void dismissKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
		// Keeps focus on the text field after the keyboard is hidden.
		edtContent.requestFocus();
	}
	
	/***********************************************************************
	 * define Task to upload comment
	 *
	 **********************************************************************/
	private class SendCommentTask extends AsyncTask<String, Void, JsonBase> {
		
		@Override
		protected void onPreExecute() {
			btnSend.setEnabled(false);
			edtContent.setEnabled(false);
			btnBack.setEnabled(false);
			isSending = true;
			super.onPreExecute();
		}

		@Override
		protected JsonBase doInBackground(String... params) {
			// Trimming makes text of only spaces count as empty, for example "   " becomes "".
			String content = params[0].trim();
			
			JsonBase js;
			String encodedString = "";
			
			try {
				// If encoding throws, encodedString stays "" and the text is then treated as
				// empty.
				encodedString = URLEncoder.encode(content, "utf-8");
			} catch (UnsupportedEncodingException e) { }
			
			// Empty text never reaches the server: a local JsonBase with error 400 and the
			// empty-post message is returned instead.
			if (!StringHelper.isBlank(encodedString))
				js = JsonComment.sendComment(newsId, encodedString);
			else {
				js = new JsonBase();
				js.setError(400, getString(R.string.post_empty_message));
			}
			
			return js;
		}

		@Override
		protected void onPostExecute(JsonBase result) {
			btnSend.setEnabled(true);
			edtContent.setEnabled(true);
			btnBack.setEnabled(true);
			isSending = false;
			// Only a successful result closes the screen; a failure leaves the text in place so
			// the user can retry.
			if (result.isSuccess()) {
				dismissKeyboard();
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else Toast.makeText(WriteCommentActivity.this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}
}
