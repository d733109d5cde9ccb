/*
 * Looks up each phone number for a list row on one background thread and labels the row's button
 * with the outcome. checkPhone tags the spinner and button with the number, removes older pending
 * requests for the same views, pushes the new one onto a shared Stack and wakes the worker, which
 * starts on first use. The worker takes the newest request, calls JsonAccount.checkPhone with the
 * number as given, and posts a BitmapDisplayer to the button's Activity only if both tags still
 * match. The displayer hides the spinner and sets the button text from isFriend.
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

import vn.beldano.fungoal.clientserver.JsonAccount;

public class CheckPhoneLoader {
    private static CheckPhoneLoader shareInstance;
    private final static String LOG_TAG = Const.LOG_PREF + CheckPhoneLoader.class.getSimpleName();
    PhoneOrEmailQueue phoneOrEmailQueue = new PhoneOrEmailQueue();
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    PhoneOrEmailLoader phoneOrEmailLoaderThread = new PhoneOrEmailLoader();
    private Context context;

    /**
     * Only the first call builds the instance; its Context is kept and later arguments are
     * ignored.
     */
    public static CheckPhoneLoader getInstance(Context context) {
        if (shareInstance == null) {
            shareInstance = new CheckPhoneLoader(context);
        }
        return shareInstance;
    }

    private CheckPhoneLoader(Context ctx) {
        phoneOrEmailLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        this.context = ctx;

    }

    /**
     * The tag also serves as the staleness check: when a reused row is tagged with a newer number,
     * the older number's result is discarded.
     */
    public void checkPhone(String url, Activity activity, ProgressBar spin, Button button) {
        spin.setTag(url);
        button.setTag(url);
        queuePhoneOrEmail(url, activity, spin, button);
    }

    private void queuePhoneOrEmail(String url, Activity activity, ProgressBar spin, Button button) {
        // These views might have been used for another request, so we clear
        // the queue of old tasks before starting.
        phoneOrEmailQueue.Clean(spin);
        phoneOrEmailQueue.Clean(button);
        // The request is pushed on top, so it is served before older ones still waiting.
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
     * After interruption the thread is TERMINATED and never NEW, so no later checkPhone call
     * starts a new worker.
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
                // Removing at j shifts the rest left, so j only grows after an entry is kept.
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
                        // Because wait sits in a loop, a wake-up with an empty stack goes back to
                        // waiting instead of falling through.
                        while (phoneOrEmailQueue.phoneOrEmailToLoad.size() == 0)
                            phoneOrEmailQueue.phoneOrEmailToLoad.wait();
                    }

                    // when we have requests to be processed
                    if (phoneOrEmailQueue.phoneOrEmailToLoad.size() != 0) {
                        PhoneOrEmailToLoad phoneOrEmailToLoad;

                        synchronized (phoneOrEmailQueue.phoneOrEmailToLoad) {
                            // This check is still needed: the lock is released between the wait
                            // block and this one, so Clean can empty the stack in between.
                            if (phoneOrEmailQueue.phoneOrEmailToLoad.isEmpty())
                                continue;
                            phoneOrEmailToLoad = phoneOrEmailQueue.phoneOrEmailToLoad.pop();
                        }

                        // The number is passed on as the same string, with no parsing step that
                        // could throw.
                        JsonAccount js = JsonAccount.checkPhone(phoneOrEmailToLoad.phoneOrEmail);
                        if (((String) phoneOrEmailToLoad.spinView.getTag()).equals(phoneOrEmailToLoad.phoneOrEmail)
                                && phoneOrEmailToLoad.buttonView.getTag().equals(phoneOrEmailToLoad.phoneOrEmail)) {
                            BitmapDisplayer bd = new BitmapDisplayer(js,
                                    phoneOrEmailToLoad.spinView, phoneOrEmailToLoad.buttonView);
                            // The button's Context must be an Activity; the result is applied on
                            // that Activity's UI thread.
                            Activity a = (Activity) phoneOrEmailToLoad.buttonView.getContext();
                            a.runOnUiThread(bd);
                        }
                    }

                    // This is checked once per pass, and interrupted() clears the flag while
                    // reading it.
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
         * isFriend 0 shows "Add", 1 shows "Added", and any other value shows "Invite"; a failed
         * call also shows "Invite". Only the text changes, and the background is left as it was.
         */
        public void run() {
            if (js.isSuccess()) {
                spin.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                if (js.isFriend == 0) {
                    button.setText("Add");
                } else if (js.isFriend == 1) {
                    button.setText("Added");
                } else
                    button.setText("Invite");
            } else {
                spin.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setText("Invite");
            }
        }
    }

    /**
     * Returns true only between the first checkPhone call and the end of the worker.
     */
    public boolean isAlive() {
        return phoneOrEmailLoaderThread.isAlive();
    }

    /**
     * Reads up to 1024 bytes at a time until read returns -1. It swallows any exception, which
     * leaves earlier writes in place, and closes neither stream.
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
