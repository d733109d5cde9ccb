package vn.beldano.fungoal.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonBetting;
import vn.beldano.fungoal.clientserver.JsonNotification;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Betting;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.ZLog;
import vn.beldano.fungoal.view.NotificationAlertActivity;
import vn.beldano.fungoal.view.NotificationMoneyActivity;
import vn.beldano.fungoal.view.PMBoxActivity;
import vn.beldano.fungoal.view.PredictedConfirmActivity;
import vn.beldano.fungoal.view.holder.PredictedTabHolder;

/**
 * onMessage parses and loads data, then posts a code to mHandler. The handler reads the shared m*
 * fields when it runs, so it sees the latest message's values.
 */
public class C2DMReceiver extends C2DMBaseReceiver {
	public C2DMReceiver() {
    	super("c2dm.sender@mail.example");
    }
	
    //READ FROM SERVER	
	private String mTitle;
	private String mMessage;
	private String mExtraStr;
	private Match mMatch;
	private Betting mBetting;
	private Context mContext;
	private int notifyCount = 0;
	private int notifyId = 0;
	
	private static final int ON_MESSAGE_COIN = 1;
	private static final int ON_MESSAGE_PM = 2;	
	private static final int ON_MESSAGE_MATCH = 3;
	private static final int ON_MESAGE_ALERT = 4;
	private static final int ON_MESSAGE_INVITE_BET = 5;
	private static final int ON_FIRE_NOTIFICATION_COUNT = 6;
	private static final int ON_MESSAGE_UPDATE = 7;
	private static final int ON_MESSAGE_MONEY = 69;
	private static final int ON_REGISTERED = 0;
	
	/**
	 * Static map, so listeners outlast this receiver and must be removed by whoever registered
	 * them.
	 */
	private static HashMap<String, NotificationListener> hmNetworkStatusListener = new HashMap<String, NotificationListener>();
	
	/**
	 * Returns false on a null key or value, or when the key exists. An existing listener is never
	 * replaced.
	 */
	public static boolean addNotificationListener(String key, NotificationListener value){
		boolean bRet = true;

		if (key == null || value == null) {
			bRet = false;
		} else {
			if (!hmNetworkStatusListener.containsKey(key)){
				hmNetworkStatusListener.put(key, value);
			} else {
				bRet = false;
			}
		}

		return bRet;
	}
	
	/**
	 * Returns false only for a null key. Removing an absent key still returns true.
	 */
	public static boolean removeNotificationListener(String key){
		boolean bRet = true;

		if ( key == null ) {
			bRet = false;
		} else {
			hmNetworkStatusListener.remove(key);
		}

		return bRet;
	}
	
	public static void removeAllNotificationListener(){
		hmNetworkStatusListener.clear();
	}
	
	/**
	 * HashMap order, so listeners are called in no fixed order. A listener adding or removing
	 * entries during the call makes the iterator throw ConcurrentModificationException.
	 */
	protected static void doFireNotification(int total){
		if(hmNetworkStatusListener.size() != 0){
			Map.Entry<String, NotificationListener> tmpEntry;
			
			Set<Map.Entry<String, NotificationListener>> set = hmNetworkStatusListener.entrySet();
			Iterator<Map.Entry<String, NotificationListener>> i = set.iterator();
		
			while(i.hasNext()){
				NotificationListener listener;
				tmpEntry = i.next();
				listener = tmpEntry.getValue();
				listener.onShowNotificationOnTitle(total);
			}
		}
	}
	
	/**
	 * Coin, alert, update and money check title and message here. The other types rely on
	 * createNotification returning early when either is null.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ON_REGISTERED:
					break;
				case ON_MESSAGE_COIN:
					if (mTitle != null && mMessage != null) {
						createNotification(ON_MESSAGE_COIN, notifyId);
					}
					break;
				case ON_MESSAGE_PM:
					createNotification(ON_MESSAGE_PM, notifyId);
					loadAccountInfoThenFireNotification();
					break;
				case ON_MESSAGE_MATCH:
					createNotification(ON_MESSAGE_MATCH, notifyId);
					break;
				case ON_MESAGE_ALERT:
					if (mTitle != null && mMessage != null) {
						createNotification(ON_MESAGE_ALERT, notifyId);
					}
					break;
				case ON_MESSAGE_INVITE_BET:
					createNotification(ON_MESSAGE_INVITE_BET, notifyId);
					loadAccountInfoThenFireNotification();
					break;
				case ON_FIRE_NOTIFICATION_COUNT:
					// Listeners are only ever told positive totals.
					if (notifyCount > 0)
						doFireNotification(notifyCount);
					
					break;
				case ON_MESSAGE_UPDATE:
					if (mTitle != null && mMessage != null) {
						createNotification(ON_MESSAGE_UPDATE, notifyId);
					}
					break;
				case ON_MESSAGE_MONEY:
					if (mTitle != null && mMessage != null && mExtraStr != null) {
						createNotification(ON_MESSAGE_MONEY, notifyId);
					}
					break;
			}
		}
	};

	@Override
	public void onRegistered(Context context, String registrationId) {
		ZLog.d("C2DMReceiver-onRegistered", registrationId);

		// If getInstanceEx gives null, the id is neither stored nor sent.
		DataStore dataStore = DataStore.getInstanceEx(context);
		if (dataStore != null) {
			dataStore.setConfig("RegistrationId", registrationId);
			JsonNotification.sendRegistrationId(registrationId);
		}
	}

	@Override
	public void onUnregistered(Context context) {
		ZLog.w("C2DMReceiver-onUnregistered", "got here!");
	}

	@Override
	public void onError(Context context, String errorId) {
		ZLog.w("C2DMReceiver-onError", errorId);
	}
	
	/**
	 * Runs on its own thread. Any failure is swallowed, so no count is fired.
	 */
	private void loadAccountInfoThenFireNotification(){
		Thread dataInitializationThread = new Thread() {
			public void run() {
				try {
					JsonAccount js = JsonAccount.loadInfo(0);
					if (js.isSuccess()) {
						if(js.accounts.size() > 0){
							Account me = js.accounts.get(0);
							DataStore dataStore = DataStore.getInstance();
							dataStore.updateAccount(me);
						
							// Example: 3 new messages and 2 waiting bets give 5.
							notifyCount = me.getNew_message() + me.getBet_waiting();
							mHandler.sendEmptyMessage(ON_FIRE_NOTIFICATION_COUNT);
						}
					}
				} catch (Exception e) {}
			}
		};
		dataInitializationThread.start();
	}

	/**
	 * notifyId is both the notification id and the PendingIntent request code, so a repeated id
	 * replaces the earlier notification.
	 */
	public void createNotification(int type, int notifyId) {
		if (mTitle == null || mMessage == null)
			return;

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.ic_notification, mTitle, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE; // rung

		Intent intent = null;

		if (type == ON_MESSAGE_MATCH) {
			notification.defaults |= Notification.DEFAULT_SOUND; // nhac
			Bundle bundle = new Bundle();
			Session.putSharedObject(bundle, this, mMatch);
			bundle.putInt("SelectedActivity", 1);
			intent = new Intent(mContext, PredictedTabHolder.class);
			intent.putExtras(bundle);
		} else if (type == ON_MESSAGE_PM) {
			notification.defaults |= Notification.DEFAULT_SOUND; // nhac
			intent = new Intent(mContext, PMBoxActivity.class);
		} else if (type == ON_MESSAGE_INVITE_BET) {
			notification.defaults |= Notification.DEFAULT_SOUND; // nhac
			Bundle bundle = new Bundle();
			Session.putSharedObject(bundle, this, mBetting);
			intent = new Intent(mContext, PredictedConfirmActivity.class).putExtras(bundle);
		}else if (type == ON_MESSAGE_COIN) {
			notification.defaults |= Notification.DEFAULT_SOUND; // nhac
			Bundle bundle = new Bundle();
			bundle.putInt("notify_type", 0);
			bundle.putString("notify_title", mTitle);
			bundle.putString("notify_message", mMessage);
			intent = new Intent(mContext, NotificationAlertActivity.class).putExtras(bundle);
		}else if (type == ON_MESAGE_ALERT) {
			notification.defaults |= Notification.DEFAULT_SOUND; // nhac
			Bundle bundle = new Bundle();
			bundle.putInt("notify_type", 1);
			bundle.putString("notify_title", mTitle);
			bundle.putString("notify_message", mMessage);
			intent = new Intent(mContext, NotificationAlertActivity.class).putExtras(bundle);
		}else if (type == ON_MESSAGE_UPDATE){
			notification.defaults |= Notification.DEFAULT_SOUND; // nhac 
			Bundle bundle = new Bundle();
			bundle.putInt("notify_type", 2);
			bundle.putString("notify_title", mTitle);
			bundle.putString("notify_message", mMessage);
			intent = new Intent(mContext, NotificationAlertActivity.class).putExtras(bundle);
		}else if(type == ON_MESSAGE_MONEY){
			try {
				AssetFileDescriptor afd = getAssets().openFd("Coins.mp3");
				MediaPlayer player = new MediaPlayer();
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				player.prepare();
				player.start();
			} catch (Exception e) {
			}
			Bundle bundle = new Bundle();
			bundle.putString("notify_title", mTitle);
			bundle.putString("notify_message", mMessage);
			bundle.putString("notify_extra", mExtraStr);
			intent = new Intent(mContext, NotificationMoneyActivity.class).putExtras(bundle);
		}else {
			notification.defaults |= Notification.DEFAULT_SOUND; // nhac
			intent = new Intent();
		}

		// Needed because the activity is started from a service context, not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With flags 0, an existing PendingIntent for the same id and activity is reused with its
		// old extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, notifyId, intent, 0);

		notification.setLatestEventInfo(this, mTitle, mMessage, contentIntent);
		notificationManager.notify(notifyId, notification);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		mContext = context;			
		
		// A missing or non-numeric notify_id becomes 0, so all such notifications share id 0.
		String temp = intent.getStringExtra("notify_id");
		try {
			notifyId = Integer.parseInt(temp);
		} catch (Exception e) {
			notifyId = 0;
		}
		
		// Any exception here drops the message without a notification.
		try {
			String notifyType = intent.getStringExtra("notify_type");
			String notifyData = intent.getStringExtra("notify_data");
			if (notifyData == null || notifyType == null)
				return;
			else {
				if (notifyType.equals("invite_bet")) {
					JsonNotification json = JsonNotification.loadNotificationInviteBet(notifyData);
					if (json.isSuccess()) {
						mTitle = json.title;
						mMessage = json.message;
						String gameId = json.extraStr;
						// For invite_bet, extraStr holds the game id. Only the first betting is
						// used.
						JsonBetting jsonBetting = JsonBetting.loadBettedDetail(gameId);
						if (jsonBetting.isSuccess()) {
							mBetting = jsonBetting.bettings.get(0);
							mHandler.sendEmptyMessage(ON_MESSAGE_INVITE_BET);
						}
					}
				}else if(notifyType.equals("money")){
					JsonNotification json = JsonNotification.getNotificationMoney(notifyData);
					if (json.isSuccess()) {
						mTitle = json.title;
						mMessage = json.message;	
						mExtraStr = json.extraStr;
						mHandler.sendEmptyMessage(ON_MESSAGE_MONEY);
					}
				}else {
					// Other types leave mExtraStr unchanged. An unrecognised type is parsed but
					// posts nothing.
					JsonNotification js = JsonNotification.loadNotificationDetailEx(notifyData);
					if (js.isSuccess()) {
						mTitle = js.title;
						mMessage = js.message;
						mMatch = js.match;

						if (notifyType.equals("coin_asia")) {// coin
							mHandler.sendEmptyMessage(ON_MESSAGE_COIN);
						} else if (notifyType.equals("match")) {// match
							mHandler.sendEmptyMessage(ON_MESSAGE_MATCH);
						} else if (notifyType.equals("pm")) {// pmbox
							mHandler.sendEmptyMessage(ON_MESSAGE_PM);
						} else if (notifyType.equals("alert")) {
							mHandler.sendEmptyMessage(ON_MESAGE_ALERT);
						} else if (notifyType.equals("update")) {
							mHandler.sendEmptyMessage(ON_MESSAGE_UPDATE);
						}
					}
				}
			}
		} catch (Exception e) {
			
		}
	}//end onMessage
	
}
