/*
 * Holds the shared Facebook objects as public static fields and installs a WebViewClient whose
 * shouldOverrideUrlLoading takes over every link a page opens. mailto: links start an email; zozo:
 * links are split into a flag and a JSON payload, which pick an alert, an SMS draft or a screen to
 * open; any other URL loads in the same WebView. Opening a user profile goes through openAccount,
 * which fetches the account off the main thread and passes it on through Session.
 */
package vn.beldano.fungoal.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import org.json.JSONException;
import org.json.JSONObject;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.view.InviteFriendActivity;
import vn.beldano.fungoal.view.NewsActivity;
import vn.beldano.fungoal.view.PMBoxActivity;
import vn.beldano.fungoal.view.SMSRechargeActivity;
import vn.beldano.fungoal.view.TopFanActivity;
import vn.beldano.fungoal.view.TopfanWebviewActivity;
import vn.beldano.fungoal.view.UserDetailActivity;

/**
 * Shared Facebook client and Graph runner, set by the screens that sign in, and the web page client
 * the web screens install.
 */
public class Utility {

	/**
	 * Both default to null, so code that reads them before a sign-in screen sets them gets null.
	 */
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;

	/**
	 * Installs a client that keeps page navigation in the WebView and handles the page's own
	 * links the way the Top web screens do: mailto: opens an email, and zozo: links show an alert,
	 * prefill an SMS or open a screen. Dialogs and screens use context; when it is null (a screen
	 * started outside a tab group) the WebView's own context is used.
	 */
	public static void setWebViewClient(final Context context, WebView webView) {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Context ctx = context != null ? context : view.getContext();
				if (url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					ctx.startActivity(TopfanWebviewActivity.newEmailIntent(ctx, mt.getTo(),
							mt.getSubject(), mt.getBody(), mt.getCc()));
					view.reload();
				} else if (url.startsWith("zozo:")) {
					// The flag runs from a fixed offset up to the last "/#", and the data is
					// everything after the first "#". A zozo: URL must contain "/#" after that
					// offset; otherwise lastIndexOf returns -1 and substring throws.
					String flag = url.substring(15, url.lastIndexOf("/#"));
					// Only %22 and %20 are decoded: %22 becomes a real quote so the JSON parses,
					// and each %20 is removed rather than turned into a space.
					String data = url.trim().substring(url.indexOf("#") + 1).replace("%22", "\"")
							.replace("%20", "");
					if (flag.equals("alert")) {
						String title = "", message = "";
						// Any failure leaves both title and message empty, because the catch also
						// clears a title that was already read; the empty alert is still shown.
						try {
							JSONObject jsonObj = new JSONObject(data);
							title = jsonObj.getString("title");
							message = jsonObj.getString("mess");
						} catch (JSONException e) {
							title = "";
						}
						AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
						alertDialog.setTitle(title);
						alertDialog.setMessage(message);
						// The OK button only closes the dialog; its listener does nothing.
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alertDialog.show();
					} else if (flag.equals("sms")) {
						String message = "", phoneNumber = "";
						// On any JSON failure both the number and the message are "", because the
						// catch also clears a number already read, and the SMS screen still opens
						// with no recipient.
						try {
							JSONObject jsonObj = new JSONObject(data);
							phoneNumber = jsonObj.getString("number");
							message = jsonObj.getString("mess");
						} catch (JSONException e) {
							phoneNumber = "";
						}
						// ACTION_SENDTO with an smsto: URI opens an SMS app addressed to the
						// number, and the sms_body extra prefills the text.
						Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
						it.putExtra("sms_body", message);
						ctx.startActivity(it);
					} else if (flag.equals("pushview")) {
						try {
							JSONObject jsonObj = new JSONObject(data);
							String views = jsonObj.getString("view");
							if (views.equals("ProfileViewController")) {
								int userID = 0;
								try {
									// A missing or non-numeric userid leaves userID at 0, and
									// openAccount is still called with it.
									userID = Integer.parseInt(jsonObj.getJSONObject("pars")
											.getString("userid"));
								} catch (Exception e) {
								}
								openAccount(ctx, userID);
							} else if (views.equals("NewsViewController")) {
								ctx.startActivity(new Intent(ctx, NewsActivity.class));
							} else if (views.equals("TopUpViewController")) {
								ctx.startActivity(new Intent(ctx, SMSRechargeActivity.class));
							} else if (views.equals("PMViewController")) {
								ctx.startActivity(new Intent(ctx, PMBoxActivity.class));
							} else if (views.equals("FriendsViewController")) {
								Bundle bundle = new Bundle();
								bundle.putInt("TopFanMode", 2);
								ctx.startActivity(new Intent(ctx, TopFanActivity.class).putExtras(bundle));
							} else if (views.equals("InviteFriendsViewController")) {
								ctx.startActivity(new Intent(ctx, InviteFriendActivity.class));
							} else if (views.equals("WebContentViewController")) {
								// Loads pars.url in this same WebView; a missing key throws
								// JSONException and nothing happens.
								view.loadUrl(jsonObj.getJSONObject("pars").getString("url"));
							}
						} catch (JSONException e) {
						}
					} else {
						// Any other zozo: flag only shows this toast.
						Toast.makeText(ctx, "Erro!", Toast.LENGTH_LONG).show();
					}
				} else {
					view.loadUrl(url);
				}
				// Always true, so the WebView never navigates on its own; every link goes through
				// the branches above.
				return true;
			}
		});
	}

	/**
	 * Loads the account on a worker thread, then opens its profile; nothing opens when the load
	 * fails.
	 */
	private static void openAccount(final Context ctx, final int userID) {
		// The dialog attaches to ctx, so ctx must be an Activity context for it to show in a
		// window.
		final ProgressDialog progress = ProgressDialog.show(ctx, "",
				ctx.getString(R.string.loading_default), true);
		// Bound to the main looper, so the posted Runnable runs on the UI thread wherever
		// openAccount was called from.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				// loadInfo runs on this worker thread; a successful result that holds no accounts
				// is treated the same as a failure.
				JsonAccount js = JsonAccount.loadInfo(userID);
				final Account account = (js.isSuccess() && js.accounts.size() > 0) ? js.accounts
						.get(0) : null;
				handler.post(new Runnable() {
					public void run() {
						// The dialog is closed before anything else, whether or not an account was
						// found.
						if (progress.isShowing()) {
							progress.dismiss();
						}
						if (account != null) {
							Bundle bundle = new Bundle();
							// ctx is the owner, so the key includes its identity hash; the account
							// then stays in Session's map for the life of the process.
							Session.putSharedObject(bundle, ctx, account);
							ctx.startActivity(new Intent(ctx, UserDetailActivity.class)
									.putExtras(bundle));
						}
					}
				});
			}
		}).start();
	}
}
