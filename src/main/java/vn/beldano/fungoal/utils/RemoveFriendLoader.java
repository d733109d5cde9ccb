/*
 * Sends friend-removal requests off the UI thread and updates a spinner and a button for each
 * friend with the outcome. remove tags both views with the friend id and pushes it onto the stack
 * in phoneOrEmailQueue. One worker thread pops the newest entry and calls
 * JsonAccount.removeFriend; if both views still carry that id, it posts a BitmapDisplayer to the
 * button's activity. On success the displayer also reports the change to the TopFanAdapter given
 * through setAdater, so that adapter must be set before results arrive.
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

public class RemoveFriendLoader {

    private static final String LOG_TAG = "zozo" + RemoveFriendLoader.class.getSimpleName();
    
    /**
     * Singleton: the Context from the first getInstance call is kept, and it later supplies the
     * button strings in BitmapDisplayer.
     */
    private static RemoveFriendLoader shareInstance;
    
    PhoneOrEmailQueue phoneOrEmailQueue = new PhoneOrEmailQueue();

    private Context context;
    private TopFanAdapter mAdapter;
    
    public static RemoveFriendLoader getInstance(Context context) {
    	if (shareInstance == null) {
    		shareInstance = new RemoveFriendLoader(context);
    	}
    	return shareInstance;
    }

    Handler mHandler = new Handler() {          
        public void handleMessage(Message msg) { 
           
        }
    };  
    
    private RemoveFriendLoader(Context ctx){
    	// The thread field is initialized before this body runs, and it runs one step below normal
    	// priority.
    	phoneOrEmailLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
             
       
      context = ctx;

    }
    /**
     * The adapter is read on the UI thread only after a successful removal. A later call replaces
     * it for all pending results.
     */
    public void setAdater(TopFanAdapter adapter) {
    	mAdapter = adapter;
    }
    
    public void remove(String phoneOrEmail, Activity activity, 
    		ProgressBar spin, Button button){
       
    	// The tags mark which friend id each view shows. The worker skips results for views that
    	// have since been rebound to another id.
    	spin.setTag(phoneOrEmail); 
    	button.setTag(phoneOrEmail); 
        queuePhoneOrEmail(phoneOrEmail, activity,  spin , button);
    }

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

    //a friend id waiting to be removed, with its views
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
             // j advances only when nothing was removed, since remove shifts later items down.
             // Matching is by view reference, not by id.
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
                    //thread waits until there are any entries to process in the queue
                    synchronized(phoneOrEmailQueue.phoneOrEmailToLoad){
                        if(phoneOrEmailQueue.phoneOrEmailToLoad.size()==0)
                        	phoneOrEmailQueue.phoneOrEmailToLoad.wait();
                    }
                    // This size read is unlocked. The locked isEmpty check repeats it because a
                    // Clean in between can empty the stack.
                    if(phoneOrEmailQueue.phoneOrEmailToLoad.size()!=0)
                    {
                        PhoneOrEmailToLoad phoneOrEmailToLoad;
                        synchronized(phoneOrEmailQueue.phoneOrEmailToLoad){
                            if(phoneOrEmailQueue.phoneOrEmailToLoad.isEmpty())
                                continue;
                            phoneOrEmailToLoad=phoneOrEmailQueue.phoneOrEmailToLoad.pop();
                        }

						// The id must be a decimal integer. A NumberFormatException is not caught
						// by the handler below, so the worker thread would end.
						JsonAccount js = JsonAccount.removeFriend(Integer.parseInt(phoneOrEmailToLoad.phoneOrEmail));
                        
                        if (((String)phoneOrEmailToLoad.spinView.getTag()).equals(phoneOrEmailToLoad.phoneOrEmail) 
                        	&& phoneOrEmailToLoad.buttonView.getTag().equals(phoneOrEmailToLoad.phoneOrEmail)) {
                            BitmapDisplayer bd=new BitmapDisplayer(js, phoneOrEmailToLoad.spinView, phoneOrEmailToLoad.buttonView);
                            // Requires the button to have an Activity context so that
                            // runOnUiThread can be reached.
                            Activity a=(Activity)phoneOrEmailToLoad.buttonView.getContext();
                            a.runOnUiThread(bd);
                        }
                    }
                    // Interrupts that arrive during wait() reach the catch instead; this check
                    // handles ones that arrive while a request runs.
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
        	if (js.isSuccess()) {
				spin.setVisibility(View.GONE);
            	button.setVisibility(View.VISIBLE);
            	// The button tag is still the id string set in remove. So a tag "42" reports
            	// friend 42 to the adapter with status 0, and then the button switches to the
            	// add-friend label and the primary style.
            	mAdapter.notifyFriendStatusUpdated(Integer.parseInt((String)button.getTag()), 0);
            	button.setBackgroundResource(R.drawable.selector_button_primary);
            	button.setText(context.getString(R.string.add_friend));
			} else {
				spin.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                // On failure the button keeps offering removal, with the grey style.
                button.setText(context.getString(R.string.remove_friend));
                button.setBackgroundResource(R.drawable.selector_button_primary_grey);
            }
        }
    }

    public static void copyStream(InputStream is, OutputStream os)
    {
        try
        {
            // Same chunked copy as in IsMemberLoader: 1024 bytes per read until -1. An exception
            // ends the copy silently, and both streams are left open.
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
