/*
 * Sends add-friend requests for list rows from one background thread and shows each result on that
 * row's spinner and button. add tags both views with the id string, drops older pending requests
 * bound to the same views, pushes the new request onto a shared Stack and wakes the worker, which
 * is started on first use. The worker pops the newest request, calls JsonAccount.addFriend, and
 * posts a BitmapDisplayer to the button's Activity only if both views still carry that id as their
 * tag. The displayer restores the button and, on success, reports to the adapter given through
 * setAdater.
 */
package vn.beldano.fungoal.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.view.adapter.TopFanAdapter;

public class AddFriendLoader {
    private static AddFriendLoader shareInstance;
    private final static String LOG_TAG = Const.LOG_PREF + AddFriendLoader.class.getSimpleName();
    PhoneOrEmailQueue phoneOrEmailQueue = new PhoneOrEmailQueue();
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    PhoneOrEmailLoader phoneOrEmailLoaderThread = new PhoneOrEmailLoader();
    private TopFanAdapter mAdapter;
    private Context context;

    /**
     * Only the first call builds the instance; later calls return it and ignore their Context, so
     * the first caller's Context is the one kept.
     */
    public static AddFriendLoader getInstance(Context context) {
        if (shareInstance == null) {
            shareInstance = new AddFriendLoader(context);
        }
        return shareInstance;
    }

    private AddFriendLoader(Context ctx) {
        // The worker runs one step below normal thread priority.
        phoneOrEmailLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        this.context = ctx;

    }

    /**
     * BitmapDisplayer calls this adapter on every successful result, so it must be set before the
     * first success reaches the UI thread.
     */
    public void setAdater(TopFanAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    /**
     * The tag is the reuse check: if a recycled row is re-added with id "34" while "12" is in
     * flight, both tags become "34" and the finished "12" result is dropped.
     */
    public void add(String url, Activity activity, ProgressBar spin, Button button) {
        spin.setTag(url);
        button.setTag(url);
        queuePhoneOrEmail(url, activity, spin, button);
    }

    private void queuePhoneOrEmail(String url, Activity activity, ProgressBar spin, Button button) {
        // These views might have been used for another request, so we clear
        // the queue of old tasks before starting.
        phoneOrEmailQueue.Clean(spin);
        phoneOrEmailQueue.Clean(button);
        // Because this is a Stack, the most recently added request is handled first.
        PhoneOrEmailToLoad p = new PhoneOrEmailToLoad(url, spin, button);
        synchronized (phoneOrEmailQueue.phoneOrEmailToLoad) {
            phoneOrEmailQueue.phoneOrEmailToLoad.push(p);
            phoneOrEmailQueue.phoneOrEmailToLoad.notifyAll();
        }

        // start thread if it's not started yet
        if (phoneOrEmailLoaderThread.getState() == Thread.State.NEW)
            phoneOrEmailLoaderThread.start();
    }

    /**
     * Interrupting ends the worker for good: a TERMINATED thread is never NEW again, so
     * queuePhoneOrEmail will not restart it and later requests stay queued.
     */
    public void stopThread() {
        phoneOrEmailLoaderThread.interrupt();
    }

    public void clearCache() {
    }

    // stores list of requests to process
    class PhoneOrEmailQueue {
        private Stack<PhoneOrEmailToLoad> phoneOrEmailToLoad = new Stack<PhoneOrEmailToLoad>();

        // removes all queued requests for this view
        public void Clean(ProgressBar spin) {
            synchronized (phoneOrEmailToLoad) {
                // j advances only when nothing was removed, because remove shifts the next element
                // into slot j; for [A, A, B] with A matching, slot 0 is removed twice and B is
                // kept.
                for (int j = 0; j < phoneOrEmailToLoad.size(); ) {
                    if (phoneOrEmailToLoad.get(j).spinView == spin)
                        phoneOrEmailToLoad.remove(j);
                    else
                        ++j;
                }
            }
        }

        public void Clean(Button button) {
            synchronized (phoneOrEmailToLoad) {
                for (int j = 0; j < phoneOrEmailToLoad.size(); ) {
                    if (phoneOrEmailToLoad.get(j).buttonView == button)
                        phoneOrEmailToLoad.remove(j);
                    else
                        ++j;
                }
            }
        }
    }

    private class PhoneOrEmailToLoad {
        public String phoneOrEmail;
        public ProgressBar spinView;
        public Button buttonView;

        public PhoneOrEmailToLoad(String u, ProgressBar i, Button btn) {
            phoneOrEmail = u;
            spinView = i;
            buttonView = btn;
        }
    }

    class PhoneOrEmailLoader extends Thread {
        public void run() {
            try {
                while (true) {
                    // thread waits until there are requests in the
                    // queue to be processed
                    synchronized (phoneOrEmailQueue.phoneOrEmailToLoad) {
                        // This is a single wait, so the size and isEmpty checks below must cover a
                        // wake-up that finds the stack already emptied by Clean.
                        if (phoneOrEmailQueue.phoneOrEmailToLoad.size() == 0)
                            phoneOrEmailQueue.phoneOrEmailToLoad.wait();
                    }

                    // when we have requests to be processed
                    if (phoneOrEmailQueue.phoneOrEmailToLoad.size() != 0) {
                        PhoneOrEmailToLoad phoneOrEmailToLoad;

                        synchronized (phoneOrEmailQueue.phoneOrEmailToLoad) {
                            if (phoneOrEmailQueue.phoneOrEmailToLoad.isEmpty())
                                continue;
                            phoneOrEmailToLoad = phoneOrEmailQueue.phoneOrEmailToLoad.pop();
                        }

                        // The id must be a decimal integer string; run does not catch the
                        // NumberFormatException that Integer.parseInt throws otherwise, so such an
                        // id ends the worker thread.
                        JsonAccount js = JsonAccount.addFriend(Integer.parseInt(phoneOrEmailToLoad.phoneOrEmail));
                        if (((String) phoneOrEmailToLoad.spinView.getTag()).equals(phoneOrEmailToLoad.phoneOrEmail)
                                && phoneOrEmailToLoad.buttonView.getTag().equals(phoneOrEmailToLoad.phoneOrEmail)) {
                            BitmapDisplayer bd = new BitmapDisplayer(js,
                                    phoneOrEmailToLoad.spinView, phoneOrEmailToLoad.buttonView);
                            // The button's Context must be an Activity for this cast to succeed.
                            Activity a = (Activity) phoneOrEmailToLoad.buttonView.getContext();
                            a.runOnUiThread(bd);
                        }
                    }

                    // This is checked after each request, and interrupted() also clears the flag.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
                Log.e(LOG_TAG, "What? ~~~> " + e.getMessage());
            }
        }
    }

    // Used to update the views in the UI thread
    class BitmapDisplayer implements Runnable {
        JsonAccount js;
        ProgressBar spin;
        Button button;

        public BitmapDisplayer(JsonAccount js, ProgressBar spin, Button button) {
            this.js = js;
            this.spin = spin;
            this.button = button;
        }

        /**
         * Runs on the UI thread. Both branches hide the spinner and show the button, and differ
         * only in text, background and the adapter call.
         */
        public void run() {
            if (js.isSuccess()) {
                spin.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setText(context.getString(R.string.remove_friend));
                button.setBackgroundResource(R.drawable.selector_button_primary_grey);
                // The friend id is read back from the button's tag, which the worker compared with
                // the request id before posting.
                mAdapter.notifyFriendStatusUpdated(Integer.parseInt((String) button.getTag()), 1);
            } else {
                spin.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setBackgroundResource(R.drawable.selector_button_primary);
                button.setText(context.getString(R.string.add_friend));
            }
        }
    }

    /**
     * Returns false before the first add and after the worker has ended.
     */
    public boolean isAlive() {
        return phoneOrEmailLoaderThread.isAlive();
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1. Any exception stops the copy
     * silently and leaves whatever was already written, and neither stream is closed.
     */
    public static void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] bytesIn = new byte[1024];
            int read = 0;

            while ((read = is.read(bytesIn, 0, bytesIn.length)) != -1) {
                os.write(bytesIn, 0, read);
            }

        } catch (Exception ex) {

        }
    }
}
