/*
 * Checks phone numbers, emails or user ids against the server off the UI thread, then updates a
 * spinner and a button for each entry. DisplayButton tags both views with the entry and pushes a
 * PhoneOrEmailToLoad onto the stack in phoneOrEmailQueue. One worker thread pops the newest entry
 * and runs the JsonAccount call chosen by mType. If both views still carry that entry's tag, it
 * posts a BitmapDisplayer to the button's activity. The stack is shared by callers and the worker,
 * and its locked sections and its wait/notify all use the stack itself as the monitor.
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

public class IsMemberLoader {

    private static final String LOG_TAG = "zozo" + IsMemberLoader.class.getSimpleName();
    
    /**
     * Singleton: the Context and type from the first getInstance call are kept, so a later call
     * that passes another type still gets the first instance's behaviour.
     */
    private static IsMemberLoader shareInstance;
    PhoneOrEmailQueue phoneOrEmailQueue = new PhoneOrEmailQueue();

    private Context context;
    private int mType;
    
    public static IsMemberLoader getInstance(Context context, int type) {
    	if (shareInstance == null) {
    		shareInstance = new IsMemberLoader(context, type);
    	}
    	return shareInstance;
    }
    Handler mHandler = new Handler() {          
        public void handleMessage(Message msg) { 
           
        }
    };  

    /**
     * mType picks the server call made by the worker. With TYPE_ADD_FRIEND the entry must be a
     * decimal user id, because it goes through Integer.parseInt.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_ADD_FRIEND = 2;
    
    private IsMemberLoader(Context ctx, int type){
    	// phoneOrEmailLoaderThread is set by a field initializer, and those run before the
    	// constructor body, so the thread already exists here even though it is declared further
    	// down.
    	phoneOrEmailLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
        
      context = ctx;
      mType = type;
    }

    public void DisplayButton(String phoneOrEmail, Activity activity, 
    		ProgressBar spin, Button button){
       
    	// The tags mark which entry each view currently shows. The worker compares them before
    	// updating, so a view that has been rebound to another entry ignores the older result.
    	spin.setTag(phoneOrEmail); 
    	button.setTag(phoneOrEmail); 
        queuePhoneOrEmail(phoneOrEmail, activity,  spin , button);
    }

    /**
     * Dropping pending work for these views first keeps at most one queued entry per spinner or
     * button. The start check passes only while the thread is NEW, so once stopThread has ended
     * it, the thread is not started again.
     */
    private void queuePhoneOrEmail(String phoneOrEmail, Activity activity, 
    		ProgressBar spin, Button button) {
        //These views might have been queued for another entry, so we clear 
        //the queue of old tasks before starting.
    	phoneOrEmailQueue.Clean(spin);
    	phoneOrEmailQueue.Clean(button);
    	PhoneOrEmailToLoad p=new PhoneOrEmailToLoad(phoneOrEmail, spin,  button);
        synchronized(phoneOrEmailQueue.phoneOrEmailToLoad){
        	phoneOrEmailQueue.phoneOrEmailToLoad.push(p);
            phoneOrEmailQueue.phoneOrEmailToLoad.notifyAll();
        }
        
        //start thread if it's not started yet
        if(phoneOrEmailLoaderThread.getState()==Thread.State.NEW)
        	phoneOrEmailLoaderThread.start();
    }
    
    
    
    PhoneOrEmailLoader phoneOrEmailLoaderThread = new PhoneOrEmailLoader();

    //a phone number, email or user id waiting to be checked, with its views
    private class PhoneOrEmailToLoad{
        public String phoneOrEmail;
        public ProgressBar spinView; 
        public Button buttonView; 


        public PhoneOrEmailToLoad(String u, ProgressBar s, Button b) {
        	phoneOrEmail=u; 
        	spinView=s;
        	buttonView=b;
        }
    }
    
    public void stopThread()
    {
    	phoneOrEmailLoaderThread.interrupt();
    }
    public void clearCache() {
    }
    public boolean isAlive()
    {
    	return phoneOrEmailLoaderThread.isAlive();
    }

    class PhoneOrEmailQueue
    {
        private Stack<PhoneOrEmailToLoad> phoneOrEmailToLoad=new Stack<PhoneOrEmailToLoad>();
        
        public void Clean(ProgressBar spin)
        {
             synchronized(phoneOrEmailToLoad){
             // j advances only when nothing was removed, because remove shifts later items down.
             // With [A(s1), B(s1), C(s2)], Clean(s1) removes A at 0, then B at 0, keeps C and
             // stops at j=1. Matching is by view reference.
             for(int j=0 ;j <phoneOrEmailToLoad.size();){
                 if(phoneOrEmailToLoad.get(j).spinView==spin)
                	 phoneOrEmailToLoad.remove(j);
                 else ++j;
             }
             }
        }
        public void Clean(Button button)
        {
             synchronized(phoneOrEmailToLoad){
             for(int j=0 ;j <phoneOrEmailToLoad.size();){
                 if(phoneOrEmailToLoad.get(j).buttonView==button)
                	 phoneOrEmailToLoad.remove(j);
                 else ++j;
             }
             }
        }
    }
    
    class PhoneOrEmailLoader extends Thread {
    	@Override
    	public void run() {
            try {
                while(true)
                {
                    //thread waits until there are any entries to check in the queue
                    synchronized(phoneOrEmailQueue.phoneOrEmailToLoad){
                        if(phoneOrEmailQueue.phoneOrEmailToLoad.size()==0)
                        	phoneOrEmailQueue.phoneOrEmailToLoad.wait();
                        }
                    // This size read is unlocked, so the locked isEmpty check below repeats it. A
                    // Clean between the two can empty the stack, and continue then loops back to
                    // waiting.
                    if(phoneOrEmailQueue.phoneOrEmailToLoad.size()!=0)
                    {
                        PhoneOrEmailToLoad phoneOrEmailToLoad;
                        synchronized(phoneOrEmailQueue.phoneOrEmailToLoad){
                            if(phoneOrEmailQueue.phoneOrEmailToLoad.isEmpty())
                                continue;
                            phoneOrEmailToLoad=phoneOrEmailQueue.phoneOrEmailToLoad.pop();
                        }

                        JsonAccount js;
                        if (mType == TYPE_EMAIL) {
                        	js = JsonAccount.checkEmail(phoneOrEmailToLoad.phoneOrEmail);
						} else if (mType == TYPE_PHONE) {
							js = JsonAccount.checkPhone(phoneOrEmailToLoad.phoneOrEmail);
						} else {
							// A non-numeric entry throws NumberFormatException here. The catch
							// below does not handle it, so the worker thread ends.
							js = JsonAccount.addFriend(Integer.parseInt(phoneOrEmailToLoad.phoneOrEmail));
						}
                        
                        if (((String)phoneOrEmailToLoad.spinView.getTag()).equals(phoneOrEmailToLoad.phoneOrEmail) 
                        	&& phoneOrEmailToLoad.buttonView.getTag().equals(phoneOrEmailToLoad.phoneOrEmail)) {
                            BitmapDisplayer bd=new BitmapDisplayer(js, phoneOrEmailToLoad.spinView, phoneOrEmailToLoad.buttonView);
                            // The button must have an Activity as its context, or this cast fails.
                            Activity a=(Activity)phoneOrEmailToLoad.buttonView.getContext();
                            a.runOnUiThread(bd);
                        }
                    }
                    // interrupted() also clears the flag. An interrupt during wait() instead
                    // arrives as InterruptedException and ends the loop through the catch.
                    if(Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
                    Log.e(LOG_TAG, "What? ~~~> " + e.getMessage());
            }
        }
    }

    //Used to update the views with the result in the UI thread
    class BitmapDisplayer implements Runnable
    {
        JsonAccount js;
        ProgressBar spin;
        Button button;
        
        public BitmapDisplayer(JsonAccount j, ProgressBar p, Button btn){
            js=j;
            spin = p;
            button = btn;
        }
        
    	public void run()
        {
            // The entry string on the button is replaced by the result object. On success with
            // TYPE_ADD_FRIEND both views hide. For lookups, isFriend 0 shows "Add", 1 shows
            // "Added" and any other value shows "Invite"; a failed lookup also shows "Invite".
            button.setTag(js);
        	if (js.isSuccess()) {
        		if (mType == TYPE_ADD_FRIEND) {
        			spin.setVisibility(View.GONE);
                	button.setVisibility(View.GONE);
				} else {
					spin.setVisibility(View.GONE);
	            	button.setVisibility(View.VISIBLE);
	            	if (js.isFriend == 0) {
	            		button.setText("Add");
					} else if (js.isFriend == 1) {
						button.setText("Added");
					} else {
						button.setText("Invite");
					}
				}
            	
            	
			} else {
				if (mType == TYPE_ADD_FRIEND) {
					spin.setVisibility(View.GONE);
	                button.setVisibility(View.VISIBLE);
				} else {
					spin.setVisibility(View.GONE);
	                button.setVisibility(View.VISIBLE);
	                button.setText("Invite");
				}
            }
        }
    }

    public static void copyStream(InputStream is, OutputStream os)
    {
        try
        {
            // Copies in 1024-byte chunks until read returns -1. Any exception ends the copy
            // silently, keeping whatever was written so far, and neither stream is closed here.
            byte[] bytes=new byte[1024];
           
            while(true)
            {
                int count=is.read(bytes, 0, 1024);
                if(count==-1)
                        break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }
    
}
