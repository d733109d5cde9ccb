/*
 * Runs the app's entry screen. On creation it loads the remote app config in the background and
 * uses the result to pick what comes next: the main screen, the subscription screen, an upgrade or
 * offline notice, a retry prompt, or the phone/password login form. The config task tries a stored
 * account first, then a saved session token, then a 3G login. It reports the outcome as an error
 * code that onPostExecute maps to a screen. Logging in from the form runs a second task that ends
 * in the same screens. The isLoading flag is set by showLoading and cleared by showRetry and
 * showLogin, and it blocks the back key while a request is pending.
 */
package vn.beldano.fungoal.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonAuthService;
import vn.beldano.fungoal.clientserver.JsonBase;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.PrefHelper;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.utils.ZLog;
import vn.beldano.fungoal.view.holder.RootHolder;

public class RegisterActivity extends BaseActivity {

    /**
     * These views are bound in initComponentView, which must run before any show* method touches
     * them.
     */
    Button btnLogin;
    Button btnIForgot;
    Button btnRegister;
    Button btnRetry;
    ProgressBar prbLoading;
    TextView lblLoading;
    View viwInput;
    View viwLoading;
    EditText txtPhone;
    EditText txtPassword;

    /**
     * True while a task is in flight; onBackPressed ignores the back key in that state so the user
     * cannot leave mid-request.
     */
    boolean isLoading;
    boolean requireSubscribe = false;
    /**
     * Read from the "first_time" preference in loadData, where the default 1 means the preference
     * was never written; showLogin uses it to show the first-time notice once.
     */
    boolean isFirstTime = false;
    public static final String TAG = "RegisterActivity";

    @Override
    protected void onStart() {
        // Tracking is set up and the "Login" view reported before the default start runs.
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getTracker().trackView("Login");
        EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
        super.onStart();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.layout_activity_register);
        NetworkUtility.registerNetworkNotification(this);
        // DataStore is initialised and the views bound before loadData, because the config task
        // reads DataStore and showLoading writes to those views.
        DataStore.init(this, 0);
        initComponentView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onCreate.
        NetworkUtility.unregisterNetworkNotification(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        EasyTracker.getInstance().activityStop(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // While isLoading is true the back key does nothing.
        if (!isLoading) {
            super.onBackPressed();
        }
    }

    private void initComponentView() {
        btnLogin = (Button) findViewById(R.id.btn_register_login);
        btnIForgot = (Button) findViewById(R.id.btn_register_iforgot);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnRetry = (Button) findViewById(R.id.btn_register_retry);
        prbLoading = (ProgressBar) findViewById(R.id.pgb_register_loading);
        lblLoading = (TextView) findViewById(R.id.lbl_register_loading_text);
        viwInput = findViewById(R.id.viw_register_input);
        viwLoading = findViewById(R.id.viw_register_loading);
        txtPhone = (EditText) findViewById(R.id.txt_register_phone);
        txtPassword = (EditText) findViewById(R.id.txt_register_password);
        // set app version
        try {
            // If the package lookup throws, the exception is ignored and the version label keeps
            // whatever text the layout gives it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            TextView tvVersion = (TextView) findViewById(R.id.tv_version);
            tvVersion.setText(String.format(getString(R.string.x_app_version), pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Also the retry button's action, so each retry re-reads the first-time flag and starts a
     * fresh LoadAppConfigTask.
     */
    private void loadData() {
        // start load from wifi or 3g
        showLoading(getString(R.string.loading));
        // A missing preference yields 1, so a first launch counts as first time until showLogin
        // stores 0.
        isFirstTime = (PrefHelper.getInstance().getInt("first_time", 1) == 1);
        new LoadAppConfigTask().execute();
    }

    /**
     * Hides the form and shows the spinner with a message; sets isLoading so back presses are
     * ignored until a result screen replaces this one.
     */
    private void showLoading(String message) {
        lblLoading.setText(message);
        prbLoading.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.GONE);
        btnRegister.setVisibility(View.GONE);
        viwInput.setVisibility(View.INVISIBLE);
        viwLoading.setVisibility(View.VISIBLE);
        isLoading = true;
    }

    /**
     * Shared base for the error screens: it shows the message with a retry button and rebinds that
     * button to loadData on every call. A caller such as showForceUpgrade must therefore change
     * the text and listener after calling it.
     */
    private void showRetry(String message) {
        lblLoading.setText(message);
        prbLoading.setVisibility(View.GONE);
        btnRetry.setVisibility(View.VISIBLE);
        btnRegister.setVisibility(View.GONE);
        viwInput.setVisibility(View.INVISIBLE);
        viwLoading.setVisibility(View.VISIBLE);
        isLoading = false;
        btnRetry.setText(R.string.retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    /**
     * Reuses the retry layout but turns the button into an upgrade link to the "update_url" config
     * value, so the user cannot continue past this screen.
     */
    private void showForceUpgrade() {
        showRetry(DataStore.getInstance().getConfig("update_message"));
        btnRetry.setText(R.string.upgrade);
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(DataStore.getInstance().getConfig("update_url"))));
            }
        });
    }

    private void showOffline() {
        showRetry(DataStore.getInstance().getConfig("offline_message"));
        // The button is hidden after showRetry, so this screen offers only the "offline_message"
        // text and no way to retry.
        btnRetry.setVisibility(View.GONE);

    }

    /**
     * Shows the form and refills the phone field from the "PhoneNumber" preference, which
     * LoginTask saves on every attempt.
     */
    private void showLogin() {
        btnRegister.setVisibility(View.VISIBLE);
        viwInput.setVisibility(View.VISIBLE);
        viwLoading.setVisibility(View.GONE);
        String phone = PrefHelper.getInstance().getString(
                "PhoneNumber", "");
        txtPhone.setText(phone);
        isLoading = false;
        if (isFirstTime) {
            showConfirmDialog();
            isFirstTime = false;
            // Persisting 0 keeps the first-time notice from appearing on later launches, even if
            // this login attempt fails.
            PrefHelper.getInstance().saveInt("first_time", 0).commit();
        }
    }

    /**
     * Marks the session as logged in and opens RootHolder, optionally via an upgrade prompt.
     */
    private void goToMainView() {
        Const.LOGGED_IN = true;
        // An empty "min_betting_coins" config falls back to 50; for example "" gives 50 and "100"
        // gives 100.
        Const.MIN_BETTING_COINS = Integer.parseInt(DataStore
                .getInstance().getConfig("min_betting_coins").equals("") ? "50" : DataStore
                .getInstance().getConfig("min_betting_coins"));
        // An "update" value of 1 offers an optional upgrade in a dialog; any other value goes
        // straight to RootHolder.
        if (Integer.parseInt(DataStore.getInstance().getConfig("update")) == 1) {
            // show update confirm
            final Dialog mConfirmDialog = new Dialog(this);
            mConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mConfirmDialog.setContentView(R.layout.layout_dialog_confirm);

            TextView title = (TextView) mConfirmDialog.findViewById(R.id.confirm_dialog_title);
            TextView contentTxt = (TextView) mConfirmDialog.findViewById(R.id.confirm_dialog_content);
            Button btnConfirmCancel = (Button) mConfirmDialog.findViewById(R.id.confirm_dialog_cancel_btn);
            title.setVisibility(View.GONE);
            // Cancel skips the upgrade and continues to the main screen.
            btnConfirmCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
                        mConfirmDialog.dismiss();
                    }
                    Intent intent = new Intent(RegisterActivity.this, RootHolder.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
            Button btnConfirmOk = (Button) mConfirmDialog.findViewById(R.id.confirm_dialog_ok_btn);

            btnConfirmOk.setVisibility(View.VISIBLE);
            btnConfirmOk.setText(getString(R.string.upgrade));
            // Upgrade opens "update_url" in a viewer, then still opens RootHolder and finishes
            // this screen.
            btnConfirmOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (mConfirmDialog != null && mConfirmDialog.isShowing()) {

                        mConfirmDialog.dismiss();

                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DataStore.getInstance()
                            .getConfig("update_url"))));
                    Intent intent = new Intent(RegisterActivity.this, RootHolder.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });

            contentTxt.setText(DataStore.getInstance()
                    .getConfig("update_message"));
            mConfirmDialog.show();
        } else {
            // FLAG_ACTIVITY_CLEAR_TOP together with finish removes this screen from the back
            // stack.
            Intent intent = new Intent(RegisterActivity.this, RootHolder.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void goToSubscriptionView() {
        // The subscription path leaves LOGGED_IN false, unlike goToMainView.
        Const.LOGGED_IN = false;
        Intent intent = new Intent(RegisterActivity.this, SubscribeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * button click
     *
     * @param view
     */
    public void onButtonLoginClick(View view) {
        // Wired from the layout; the keyboard is hidden before LoginTask replaces the form with
        // the loading screen.
        dismissKeyboard();
        new LoginTask().execute();
    }

    /**
     * button click
     *
     * @param view
     */
    public void onButtonRegisterClick(View view) {
        // go register
        dismissKeyboard();
        // Register and forgot-password both open the server-configured URL inside ServicesActivity
        // with a screen title; this screen stays on the stack underneath.
        String url = DataStore.getInstance().getConfig("register_url");
        Intent intentService = new Intent(this, ServicesActivity.class);
        intentService.putExtra("url", url);
        intentService.putExtra("title", getString(R.string.register));
        startActivity(intentService);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * button click
     *
     * @param view
     */
    public void onButtonIForgotClick(View view) {
        dismissKeyboard();
        String url = DataStore.getInstance().getConfig("forgot_url");
        Intent intentService = new Intent(this, ServicesActivity.class);
        intentService.putExtra("url", url);
        intentService.putExtra("title", getString(R.string.forgot_password));
        startActivity(intentService);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * save and init account session
     *
     * @param account
     */
    private void saveSessionAccountInfo(Account account) {
        // set property fixed in session
        if (account != null) {
            // A null account is skipped. The stored UserId is what LoadAppConfigTask reads on the
            // next launch to find this account in DataStore.
            PrefHelper.getInstance().saveInt("UserId", account.getId())
                    .commit();
            // Updating an existing record instead of adding keeps a single stored entry per
            // account.
            if(DataStore.getInstance().isAccountExist(account)){
                DataStore.getInstance().updateAccount(account);
            }else{
                DataStore.getInstance().addAccount(account);
            }
        }
    }

    private void dismissKeyboard() {
        // Hides the soft keyboard using the phone field's window token, then moves focus to that
        // field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtPhone.getWindowToken(), 0);
        txtPhone.requestFocus();
    }

    /**
     * Kept as a field so the cancel listener can dismiss the dialog it belongs to.
     */
    Dialog confirmDialog;

    private void showConfirmDialog() {
        // show confirm box
        confirmDialog = new Dialog(this);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.layout_dialog_confirm);

        TextView title = (TextView) confirmDialog.findViewById(R.id.confirm_dialog_title);
        TextView contentTxt = (TextView) confirmDialog.findViewById(R.id.confirm_dialog_content);
        Button btnConfirmCancel = (Button) confirmDialog.findViewById(R.id.confirm_dialog_cancel_btn);
        title.setVisibility(View.GONE);
        btnConfirmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }
        });
        Button btnConfirmOk = (Button) confirmDialog.findViewById(R.id.confirm_dialog_ok_btn);
        // Only the cancel button is shown, so this notice can only be closed.
        btnConfirmOk.setVisibility(View.GONE);
        String message = DataStore.getInstance()
                .getConfig("first_time_wifi_message");
        // Falls back to the bundled first-time text when the server sends no
        // "first_time_wifi_message".
        if (StringHelper.isBlank(message)) {
            message = getString(R.string.login_first_time_alert);
        }
        contentTxt.setGravity(Gravity.LEFT);
        contentTxt.setText(message);
        confirmDialog.show();
    }

    // load app data
    private class LoadAppConfigTask extends AsyncTask<Void, Void, JsonBase> {
        /**
         * Decides the entry screen off the UI thread and encodes it in the result code: 0 main
         * screen, 401 login form, 501 subscription, 503 offline, 504 forced upgrade, and anything
         * else a retry prompt. For example, with no saved UserId, no token and a failed 3G login,
         * the code is 401.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected JsonBase doInBackground(Void... arg0) {
            JsonBase result = new JsonBase();
            // Starting at code 0 means the main screen is chosen unless a later step overwrites
            // the code.
            result.setError(0, null);
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            int networkStatus = 0;
            // Any connected network counts; networkStatus is only compared against 0.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                networkStatus = 3;
            }
            if (networkStatus == 0) {
                // Code -1002 matches no special case, so onPostExecute shows it as a plain retry
                // message.
                result.setError(-1002, getString(R.string.no_network_message));
            } else {
                // LOAD APP CONFIG
                JsonAccount appconfig = JsonAccount.loadAppConfig();
                if (appconfig.isSuccess() == true) {
                    ZLog.i(TAG, "get app config ok");
                    // The offline check runs before the update check, so offline wins when both
                    // are set.
                    if (Integer.parseInt(DataStore.getInstance().getConfig(
                            "offline")) > 0) {
                        // offline
                        result.setError(503, "");
                    } else {
                        // Only "update" values above 1 force the upgrade; a value of 1 is handled
                        // later as an optional prompt in goToMainView.
                        if (Integer.parseInt(DataStore.getInstance().getConfig(
                                "update")) > 1) {
                            // force update
                            result.setError(504, "");
                        } else {
                            // Load Account Info
                            int accId = PrefHelper.getInstance().getInt(
                                    "UserId");
                            String sessionToken = PrefHelper.getInstance()
                                    .getString("SessionToken");
                            Account acc = null;
                            // A UserId of 0 or less means no stored account, so the database
                            // lookup is skipped.
                            if (accId > 0) {
                                acc = DataStore.getInstance().getAccount(accId);
                            }
                            ZLog.i("acc id: " + accId);
                            if (acc == null) {
                                // Code 401 is set first so that every failed auto-login falls back
                                // to the login form unless a later branch overwrites it.
                                result.setError(401, "");
                                ZLog.i(TAG, "No acc exist");
                                boolean needAutoLogin = true;
                                // A saved token is tried first; success sets code 0 and skips the
                                // 3G attempt.
                                if (StringHelper.isBlank(sessionToken) == false) {
                                    // AUTO LOGIN WITH SESSION IDs
                                    ZLog.i(
                                            TAG,
                                            "start auto login with session");
                                    JsonAccount initSession = JsonAccount
                                            .initSession(sessionToken,
                                                    1);
                                    if (initSession.isSuccess()) {
                                        saveSessionAccountInfo(initSession.mAccount);
                                        needAutoLogin = false;
                                        result.setError(0,
                                                null);
                                    } else {
                                        // check code 501
                                        if (initSession.getErrorCode() == 501) {
                                            // Code 501 also skips the 3G attempt. Any other
                                            // failure leaves needAutoLogin true and code 401, so
                                            // the 3G login is tried next.
                                            needAutoLogin = false;
                                            result.setError(
                                                    initSession.getErrorCode(),
                                                    initSession
                                                            .getErrorMessage());
                                        }
                                    }
                                }

                                if (needAutoLogin) {
                                    ZLog.i(TAG, "start auto login 3g");
                                    // AUTO LOGIN WITH 3G NETWORK
                                    // start auto check 3g login
                                    JsonAuthService jsonAuth = JsonAuthService
                                            .loginUsing3G();
                                    // A successful 3G login only yields a token; the session still
                                    // has to be initialised with it.
                                    if (jsonAuth.isSuccess()) {
                                        // fetch json to get session token
                                        sessionToken = jsonAuth.getData().getToken();
                                        // start get info session and account
                                        JsonAccount initSession = JsonAccount
                                                .initSession(sessionToken,
                                                        1);
                                        if (initSession.isSuccess()) {
                                            saveSessionAccountInfo(initSession.mAccount);
                                            // The new token is stored only when session init
                                            // succeeds or returns 501, so later launches can retry
                                            // with it.
                                            PrefHelper.getInstance()
                                                    .saveString(
                                                            "SessionToken",
                                                            sessionToken)
                                                    .commit();
                                            Const.SHOW_WELCOME_POPUP = true;
                                            result.setError(0, "");
                                        } else {
                                            // check code 501
                                            if (initSession.getErrorCode() == 501) {
                                                // save session token
                                                PrefHelper
                                                        .getInstance()
                                                        .saveString(
                                                                "SessionToken",
                                                                sessionToken)
                                                        .commit();
                                                result.setError(
                                                        initSession.getErrorCode(),
                                                        initSession
                                                                .getErrorMessage());
                                            }
                                        }
                                    } else {
                                        // A failed 3G login ends at the login form.
                                        result.setError(401, "");
                                    }
                                }
                            } else {
                                // With a stored account the code stays 0 and no network login is
                                // attempted.
                                ZLog.i(TAG, "acc exist: " + acc.getName());
                            }
                        }
                    }
                } else {
                    // A config failure passes the server's code and message through, so
                    // onPostExecute branches on it like any other code.
                    result.setError(appconfig.getErrorCode(),
                            appconfig.getErrorMessage());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(JsonBase result) {
            // A null result is treated like success.
            if (result == null || result.getErrorCode() == 0) {
                // if no error occur
                goToMainView();
            } else {
                if (result.getErrorCode() == 401) {
                    // go to login
                    showLogin();
                } else if (result.getErrorCode() == 501) {
                    // go subscription
                    showRetry(result.getErrorMessage());
                    // The retry screen is shown only briefly, because goToSubscriptionView opens
                    // the next screen and finishes this one.
                    goToSubscriptionView();
                } else if (result.getErrorCode() == 504) {
                    showForceUpgrade();
                } else if (result.getErrorCode() == 503) {
                    showOffline();
                } else {
                    showRetry(result.getErrorMessage());
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Logs in with the phone and password from the form and ends in the same screens as the config
     * task.
     */
    private class LoginTask extends AsyncTask<Void, Void, JsonBase> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the form is hidden while the request
            // runs.
            showLoading(getString(R.string.loading_default));
            super.onPreExecute();
        }

        @Override
        protected JsonBase doInBackground(Void... params) {
            JsonBase result = new JsonBase();
            String phone = txtPhone.getText().toString().trim();
            String password = txtPassword.getText().toString();
            // A blank field never reaches the server: it returns 401 with a prompt that
            // onPostExecute shows as a toast before redisplaying the form.
            if (StringHelper.isBlank(phone)) {
                result.setError(401, getString(R.string.please_enter_your_phone_number));
            } else if (StringHelper.isBlank(password)) {
                result.setError(401, getString(R.string.please_enter_your_password));
            } else {
                // The phone number is saved whether or not the login succeeds, so showLogin
                // refills it after a failure.
                JsonAuthService jsonAuth = JsonAuthService.loginUsingWifi(
                        phone, password);
                // save username
                PrefHelper.getInstance().saveString("PhoneNumber", phone)
                        .commit();
                if (jsonAuth.isSuccess()) {
                    // fetch json to get session token
                    String sessionToken = jsonAuth.getData().getToken();
                    // start get info session and account
                    JsonAccount initSession = JsonAccount.initSession(
                            sessionToken, 2);
                    // On success the result keeps its initial state, which onPostExecute takes as
                    // success; the account and token are persisted for later launches.
                    if (initSession.isSuccess()) {
                        saveSessionAccountInfo(initSession.mAccount);
                        PrefHelper.getInstance()
                                .saveString("SessionToken", sessionToken)
                                .commit();
                        Const.SHOW_WELCOME_POPUP = true;
                    } else {
                        // check code 501
                        result.setError(initSession.getErrorCode(), initSession.getErrorMessage());
                        // Code 501 keeps the token so a later launch can resume after subscribing.
                        if (initSession.getErrorCode() == 501) {
                            // save session token
                            PrefHelper.getInstance().saveString("SessionToken",
                                    sessionToken).commit();
                        }
                    }
                } else {
                    // A failed login always maps to 401, using a generic message when the server
                    // sends none.
                    result.setError(401,
                            StringHelper.isBlank(jsonAuth.getErrorMessage()) ? getString(R.string.login_failed_please_try_again) : jsonAuth.getErrorMessage());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(JsonBase result) {
            // A null or successful result opens the main screen, which may still show the optional
            // upgrade prompt.
            if (result == null || result.isSuccess()) {
                // if no error occur
                goToMainView();
            } else {
                if (result.getErrorCode() == 501) {
                    showRetry(result.getErrorMessage());
                    // go subscription
                    goToSubscriptionView();
                } else {
                    // Every failure other than 501 is shown as a toast, falling back to a generic
                    // message, and the form is shown again.
                    Toast.makeText(RegisterActivity.this, StringHelper.isBlank(result.getErrorMessage()) ? getString(R.string.login_failed_please_try_again) : result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    showLogin();
                }

            }
            super.onPostExecute(result);
        }
    }
}
