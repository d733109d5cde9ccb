/*
 * Shows a web page in a WebView and turns the links it opens into native actions. The page address
 * is the stored "high_score" config value with the stored session id added to it. The
 * WebViewClient sends mailto: links to an email intent. Custom "zozo:" links carry a command word
 * and a JSON payload after "#", and open an alert, an SMS composer or another screen. All other
 * links load back into the same WebView. A profile request fetches the account on a worker thread,
 * stores it in mAccount and posts ACCOUNT_SUCCESS to mHandler, which opens the user detail screen.
 */
package vn.beldano.fungoal.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.utils.Session;

/**
 * Activity them khi hien thi noi dung top
 */
public class TopfanWebviewActivity extends BaseActivity {

    /** The content news detail. */
    private WebView contentNewsDetail;

    /**
     * Written by the worker thread in getAccountInfo before it posts ACCOUNT_SUCCESS, then read by
     * mHandler on the main thread.
     */
    private Account mAccount;

    /**
     * Created on the main thread in getAccountInfo and dismissed from the worker through
     * runOnUiThread.
     */
    private ProgressDialog mProgressBar;

    /**
     * Set to this in onCreate so the inner listeners have a context for dialogs, toasts and
     * intents.
     */
    private Context mContext;

    /**
     * Handler
     */
    Handler mHandler = new Handler() {

        // Only ACCOUNT_SUCCESS does anything: it puts mAccount into a bundle through Session and
        // opens UserDetailActivity with it. Any other code, including ACCOUNT_FAIL, falls to
        // default, so a failed lookup only closes the progress dialog.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACCOUNT_SUCCESS:
                    Bundle bundle = new Bundle();
                    Session.putSharedObject(bundle, TopfanWebviewActivity.this, mAccount);
                    Intent i = new Intent(TopfanWebviewActivity.this, UserDetailActivity.class);
                    i.putExtras(bundle);
                    startActivity(i);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Get account by account id
     * @param userID
     */
    private void getAccountInfo(final int userID) {
        // Shown before the thread starts, with an empty title and an indeterminate spinner.
        mProgressBar = ProgressDialog.show(mContext, "", getString(R.string.loading_default),
                true);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                JsonAccount js = JsonAccount.loadInfo(userID);
                // A successful reply with an empty account list is treated as failure, and only
                // the first account is used.
                if (js.isSuccess() && js.accounts.size() > 0) {
                    mAccount = js.accounts.get(0);
                    mHandler.sendEmptyMessage(ACCOUNT_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(ACCOUNT_FAIL);
                }
                // Runs after either message is posted, so the dialog closes on success and on
                // failure alike. The isShowing check covers a dialog that has already gone.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mProgressBar != null && mProgressBar.isShowing()) {
                            mProgressBar.dismiss();
                        }
                    }
                });
            }
        });
        t.start();
    }

    /** {@inheritDoc} */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must come before setContentView, or the window feature cannot be requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_activity_topfan_webview);
        mContext = this;
        // top bar
        Button btnTM = (Button) findViewById(R.id.btn_topbar_menu);
        btnTM.setBackgroundResource(R.drawable.selector_button_back);
        btnTM.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The top-left button acts as back: it steps back through web history first and
                // leaves the screen only when there is none.
                if (contentNewsDetail.canGoBack()) {
                    contentNewsDetail.goBack();
                } else {
                    onBackPressed();
                }
            }
        });

        TextView title = (TextView) findViewById(R.id.tv_topbar_title);
        title.setText(getString(R.string.title_top_user_screen));

        // preload right
        Button btnPR = (Button) findViewById(R.id.btn_topbar_refresh);
        btnPR.setVisibility(View.GONE);

        // right
        Button btnR = (Button) findViewById(R.id.btn_topbar_share);
        btnR.setVisibility(View.GONE);

        contentNewsDetail = (WebView) findViewById(R.id.topfan_webview);
        WebSettings webSettings = contentNewsDetail.getSettings();
        webSettings.setJavaScriptEnabled(true);

        contentNewsDetail.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The mailto: address, subject, body and cc go into an email send intent, and the
                // page is then reloaded.
                if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = newEmailIntent(mContext, mt.getTo(), mt.getSubject(), mt.getBody(),
                            mt.getCc());
                    startActivity(i);
                    view.reload();

                } else if (url.startsWith("zozo:")) {
                    // alert("title","mess")
                    String flag = url.substring(15, url.lastIndexOf("/#"));
                    // The command word is cut from a fixed start position up to the last "/#", so
                    // these urls must contain "/#" after that position.
                    if (flag.equals("alert")) {
                        url = url.trim();
                        // The payload after the first "#" has %22 turned into quotes and %20
                        // removed, not turned into spaces. For example,
                        // #{%22title%22:%22Hi%20there%22} becomes {"title":"Hithere"}.
                        String json = url.substring(url.indexOf("#") + 1);
                        json = json.replace("%22", "\"");
                        json = json.replace("%20", "");
                        JSONObject jsonObj;
                        String jsonTitle = "";
                        String jsonMess = "";
                        try {
                            jsonObj = new JSONObject(json);
                            jsonTitle = jsonObj.getString("title");
                            jsonMess = jsonObj.getString("mess");
                        } catch (JSONException e1) {
                            jsonTitle = "";
                        }
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle(jsonTitle);
                        alertDialog.setMessage(jsonMess);
                        // The OK button only closes the dialog.
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    } else if (flag.equals("sms")) {
                        // sms("number","mess")
                        url = url.trim();
                        String json = url.substring(url.indexOf("#") + 1);
                        json = json.replace("%22", "\"");
                        json = json.replace("%20", "");
                        JSONObject jsonObj;
                        String jsonNumber = "";
                        String jsonMess = "";
                        try {
                            jsonObj = new JSONObject(json);
                            jsonNumber = jsonObj.getString("number");
                            jsonMess = jsonObj.getString("mess");
                        } catch (JSONException e1) {
                            // On a parse failure the number is cleared, and the SMS composer still
                            // opens with whatever message was read.
                            jsonNumber = "";
                        }
                        sendSMS(jsonNumber, jsonMess);
                    } else if (flag.equals("pushview")) {
                        url = url.trim();
                        String json = url.substring(url.indexOf("#") + 1);
                        json = json.replace("%22", "\"");
                        json = json.replace("%20", "");
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(json);
                            String views = jsonObj.getString("view");
                            // "view" picks which native screen opens. A name not listed here does
                            // nothing.
                            if (views.equals("ProfileViewController")) {
                                JSONObject aData = jsonObj.getJSONObject("pars");
                                int userID = 0;
                                try {
                                    // The userid arrives as a string. A missing or non-numeric
                                    // value leaves 0, which is still passed to getAccountInfo.
                                    userID = Integer.parseInt(aData.getString("userid"));
                                } catch (Exception e) {

                                }
                                getAccountInfo(userID);

                            } else if (views.equals("NewsViewController")) {
                                Intent i = new Intent(TopfanWebviewActivity.this,
                                        NewsActivity.class);
                                startActivity(i);
                            } else if (views.equals("TopUpViewController")) {
                                Intent i = new Intent(TopfanWebviewActivity.this,
                                        SMSRechargeActivity.class);
                                startActivity(i);
                            } else if (views.equals("PMViewController")) {
                                Intent i = new Intent(TopfanWebviewActivity.this, PMBoxActivity.class);
                                startActivity(i);
                            } else if (views.equals("FriendsViewController")) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("TopFanMode", 2);
                                startActivity(new Intent(mContext, TopFanActivity.class)
                                        .putExtras(bundle));
                            } else if (views.equals("InviteFriendsViewController")) {
                                Intent i = new Intent(TopfanWebviewActivity.this,
                                        InviteFriendActivity.class);
                                startActivity(i);
                            } else if (views.equals("WebContentViewController")) {
                                JSONObject aData = jsonObj.getJSONObject("pars");
                                String url_v = aData.getString("url");
                                // The target url loads straight into this WebView.
                                view.loadUrl(url_v);
                            }
                        } catch (JSONException e1) {

                        }

                    } else {
                        // An unknown zozo command only shows a toast.
                        Toast.makeText(mContext, "Erro!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Ordinary links load in this same WebView, so browsing stays inside the
                    // screen.
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from loading the url itself; each branch above
                // has already handled it.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

        });

        // Any failure while reading the config is swallowed, and the WebView stays blank.
        try {
            DataStore dataStore = DataStore.getInstance();
            String rootUrl = dataStore.getConfig("high_score");
            rootUrl = rootUrl
                    + (rootUrl.contains("?") ? "&" : "?")
                    + "session_id="
                    + dataStore.getConfig("SessionId");
            contentNewsDetail.loadUrl(rootUrl);
        } catch (Exception e) {
        }

    }

    private void sendSMS(String jsonNumber, String jsonMess) {
        // Opens the SMS app with the number and body filled in; the user still has to send the
        // message.
        Uri uri = Uri.parse("smsto:" + jsonNumber);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", jsonMess);
        startActivityForResult(it, 0);

    }

    /**
     * Create intent for email
     * @param context
     * @param address
     * @param subject
     * @param body
     * @param cc
     * @return
     */
    public static Intent newEmailIntent(Context context, String address, String subject,
            String body, String cc) {
        // EXTRA_EMAIL takes an array, so the single address is wrapped in one. Cc is passed as a
        // plain string.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
            address
        });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("plain/text");
        return intent;
    }

    /**
     * Call back when keydown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is used up only while the WebView has history to go back to; otherwise it
        // is handled as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && contentNewsDetail.canGoBack()) {
            contentNewsDetail.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Message codes posted by getAccountInfo and read by mHandler.
     */
    private static final int ACCOUNT_SUCCESS = 2;

    private static final int ACCOUNT_FAIL = 3;
}
