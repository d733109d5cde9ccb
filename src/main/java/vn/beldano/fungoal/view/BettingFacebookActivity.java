/*
 * Shows a checkable list of people to invite to a match. The list comes from Facebook friends or
 * from phone contacts the server recognises, chosen by the "BettingType" int in the launching
 * intent. For contacts, onCreate first makes sure the stored account has a phone number, fetching
 * account info on a worker thread if not, and then starts ContactNetLoadTask. For Facebook, it
 * restores a saved session and, if the session is valid, starts a database load and then a network
 * load. Each loader runs on the UI thread when it finishes, replaces mObjs and rebuilds the
 * adapter, and the search box filters mObjs by name. Pressing send forwards the checked entries
 * and the match from the extras to PredictedFriendsActivity. When the account or session is
 * missing, a "not linked" panel offers a Facebook login or SMS phone validation instead.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonFriend;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.DatabaseManager;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.utils.BaseRequestListener;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.SessionEvents;
import vn.beldano.fungoal.utils.SessionStore;
import vn.beldano.fungoal.utils.Utility;
import vn.beldano.fungoal.view.adapter.BettingFacebookOrContactAdapter;
import vn.beldano.fungoal.view.gui.SelectedFriendsListener;

/**
 * Activity hiển thị danh sách bạn chơi lấy từ account facebook hoặc danh bạ
 */
public class BettingFacebookActivity extends BaseActivity implements SelectedFriendsListener,KilledErrorListener,NetworkStatusListener{
	
	private Activity mActivity;
	private Context mContext;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final int TYPE_FACEBOOK = 0;
	public static final int TYPE_CONTACT = 1;
	
	
	/**
	 * Registered with SessionEvents only when the connect button starts a Facebook login. On
	 * success it saves the session and reloads friends from the network.
	 */
	private SessionListener mSessionListener = new SessionListener();
	/**
	 * Static, so one instance serves every activity instance. It is created and added to
	 * SessionEvents only the first time any instance takes the Facebook branch, so later instances
	 * do not register it again.
	 */
	private static FbAPIsAuthListener sFbAuthListener;
	private Facebook mFb;
	private ListView mListView;
	private EditText mEdtSearch;
	
	/**
	 * Holds TYPE_FACEBOOK or TYPE_CONTACT. It decides which loaders run, which not-linked message
	 * appears, and which "predicted" value is passed on.
	 */
	private int mType;
	private Button mSendBtn;
	private Bundle mBundle;
	
	/**
	 * Full unfiltered list from the latest loader. Search builds new lists from it and never edits
	 * it, so clearing the search box restores every entry.
	 */
	private List<ContactList> mObjs = new ArrayList<ContactList>();
	/**
	 * Created during construction on the main thread, so runnables posted from the worker thread
	 * in onCreate run on the UI thread, where views may be touched.
	 */
	private Handler mHandler = new Handler();
	
	private BettingFacebookOrContactAdapter mAdapter;
	private LinearLayout mLoadingFirst;
	private PendingIntent pendingIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_activity_betting_fb_or_contact);
		mActivity = this;
		mContext = this;
		
		// Registers for network notifications under this class name as the key. The three network
		// callbacks at the end of the class do nothing.
		NetworkUtility.registerNetworkNotification(this);
		NetworkUtility.addNetworkStatusListener(BettingFacebookActivity.class.getName(), this);
		
		DataStore.addKilledErrorListener(BettingFacebookActivity.class.getName(), this);
		
		final Intent intent = new Intent(this,RegisterActivity.class);
		// PendingIntent that reopens RegisterActivity. It is kept for onKilledBySystem, which
		// schedules it with AlarmManager before the process exits.
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(intent), Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// The adapter keeps its listener through a static setter. It is set here and again in
		// onResume, so the instance shown most recently receives the selection counts.
		BettingFacebookOrContactAdapter.setSelectedFriendsListener(this);
		
		mBundle = mActivity.getIntent().getExtras();
		
		mListView = (ListView) findViewById(R.id.betting_listview);
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.view_shared_search,null);
		// The search bar is added as a list header with isSelectable false, so it scrolls with the
		// list and cannot be clicked as an item.
		mListView.addHeaderView(header,null,false);
		
		mEdtSearch = (EditText) findViewById(R.id.search_edt);
		
		mSendBtn = (Button) findViewById(R.id.btn_request_play);
		mSendBtn.setOnClickListener(onSendBtnClickListener);
		
        hideRetryControl();
        
		// Requires the launching intent to carry extras. If "BettingType" is absent, getInt
		// returns 0, which is TYPE_FACEBOOK.
		mType = mBundle.getInt("BettingType");
		if (mType == TYPE_CONTACT) {
			DataStore dataStore = DataStore.getInstance();
			Account objAccount = dataStore.getAccount();
			// An account counts as unlinked when it is missing or its phone is empty. In that case
			// account info is refreshed from the server before deciding what to show.
			if (objAccount == null || objAccount.getPhone().equals("")){
				hideNotLinkedRegion();
				showLoadingControl();
				// JsonAccount.loadInfo is a network call, so it runs off the main thread. Each
				// outcome is posted back through mHandler.
				Thread dataInitializationThread = new Thread() {
					@Override
					public void run() {
						JsonAccount js = JsonAccount.loadInfo();
						// Only the first returned account is stored, and only when the request
						// succeeded and returned at least one account.
						if (js.isSuccess() && js.accounts.size() > 0) {
							DataStore dataStore = DataStore.getInstance();
							dataStore.updateAccount(js.accounts.get(0));
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									hideLoadingControl();
									// Reads the account again after the update. If the phone is
									// still null or empty, the not-linked panel lets the user
									// validate it by SMS.
									if (dataStore.getAccount().getPhone() != null && !dataStore.getAccount().getPhone().equals("")){
										hideNotLinkedRegion();
										new ContactNetLoadTask().execute();	
									}
									else {
										showNotLinkedRegion(mType);
									}
								}});
						} 
						else {
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									hideLoadingControl();
									// Passes 0 when there is no network and 2 otherwise.
									// showRetryControl only sets text and an icon for 0 and 1, so
									// with 2 the panel becomes visible with whatever message and
									// icon it already holds.
									showRetryControl(NetworkUtility.hasNetworkConnection() ? 2 : 0);
								}});
						}
					}
				};
				dataInitializationThread.start();
			}
			else {
				hideNotLinkedRegion();
				new ContactNetLoadTask().execute();	
			}
		}
		else {
			// Stores the new Facebook client and async runner in Utility's static fields so other
			// code using them sees this instance. SessionStore.restore then loads the saved
			// session into it.
			Utility.mFacebook = new Facebook(APP_ID);
	        Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
	        mFb = Utility.mFacebook;
	        SessionStore.restore(Utility.mFacebook, this);
	        if (sFbAuthListener == null) {
	        	sFbAuthListener = new FbAPIsAuthListener();
	        	SessionEvents.addAuthListener(sFbAuthListener);
	        }
	        // Without a valid session only the connect panel shows. Its button, wired in
	        // showNotLinkedRegion, starts the login.
	        if (!Utility.mFacebook.isSessionValid()) {	        	
	        	showNotLinkedRegion(mType);
	        }
	        else {
				hideNotLinkedRegion();
				// The cached list from the database appears first and the network task replaces it
				// later. Both set the adapter, so whichever finishes last decides what is shown.
				new CachedFriendFacebookLoadTask().execute();
				new FacebookFriendLoadTask().execute();	
	        }
		}

        mEdtSearch.addTextChangedListener(new TextWatcher(){
        	
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Matching is a case-insensitive substring test on the trimmed name. For example,
            	// "an" matches both "Tran Van An" and "Lan".
            	String keyword = mEdtSearch.getText().toString().trim().toLowerCase();
            	if (keyword.equals("")){
            		if (mObjs!=null && mAdapter != null){
	            		// An empty keyword, including one made only of spaces, puts back the full
	            		// list.
	            		mAdapter.setData(mObjs);                		                		            		
	            		mAdapter.notifyDataSetChanged();
            		}
            	}
            	else {
            		if (mObjs!=null && mAdapter != null){
	            		List<ContactList> objs = new ArrayList<ContactList>();
	            		for(ContactList fl : mObjs){
	            			if (fl.getName().trim().toLowerCase().contains(keyword)){
	            				objs.add(fl);
	            			}
	            		}
	            		

	            		mAdapter.setData(objs);                		                		
	            		mAdapter.notifyDataSetChanged();
            		}
            	}
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void afterTextChanged(Editable s) {}    
    });
	}

	/**
	 * Type 0 means no network and type 1 means no contacts matched. Any other value only makes the
	 * panel visible without changing its message or icon.
	 */
	private void showRetryControl(int type) {
		LinearLayout mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry); 
		if (mRetryLayout!=null){
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msg = (TextView) mRetryLayout.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout.findViewById(R.id.retry_icon);
			if (type == 0){
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			}
			else if (type == 1){
				msg.setText(getString(R.string.no_one_in_contact_using_zozo));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}
	private void hideRetryControl() {
		LinearLayout mRetryLayout = (LinearLayout) findViewById(R.id.loading_retry); 
		if (mRetryLayout!=null){
			mRetryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the Graph API for the listed fields of "me". The reply arrives asynchronously in
	 * UserRequestListener, which stores the fields in DataStore config.
	 */
	public void requestUserData() {
	    Bundle params = new Bundle();
	    params.putString("fields", "name, gender, birthday, location, quotes");
	    Utility.mAsyncRunner.request("me", params, new UserRequestListener());
	  }

	/**
	 * Returns "" when the field is missing or any error occurs, so one absent field does not stop
	 * the others from being saved.
	 */
	protected String getJsonString(JSONObject jsonObject, String field) {
		String value = "";
		try {
			value = jsonObject.getString(field);
		}
		catch (Throwable ex) {}
		return value;
	}

	public class UserRequestListener extends BaseRequestListener {

	    /**
	     * Location is a nested object, and its "name" is used. If it is missing, location stays
	     * "". Only a reply that cannot be parsed as JSON skips saving entirely.
	     */
	    public void onComplete(final String response, final Object state) {
	      JSONObject jsonObject;
	      try {
	        jsonObject = new JSONObject(response);
	        final String name = getJsonString(jsonObject,"name");
            String birthday = getJsonString(jsonObject,"birthday");
	        String gender = getJsonString(jsonObject,"gender");
	        String quotes = getJsonString(jsonObject,"quotes");
	        String location = "";
	        try {
	        		JSONObject locationObject = jsonObject.getJSONObject("location");
	        		location = getJsonString(locationObject,"name"); 
	        }
	        catch(Exception ex) {};
	        DataStore dataStore = DataStore.getInstance();
	        // Each field goes into a separate config key. A missing field is saved as "",
	        // overwriting any earlier value.
	        dataStore.setConfig("UserName", name);
	        dataStore.setConfig("UserBirthday", birthday);
	        dataStore.setConfig("UserGender", gender);
	        dataStore.setConfig("UserLocation", location);
	        dataStore.setConfig("UserQuotes", quotes);
	      } catch (JSONException e) {
	    	  e.printStackTrace();
	      }
	    }

	  };

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Takes back the adapter's static listener when returning to this screen, in case another
		// instance replaced it.
		BettingFacebookOrContactAdapter.setSelectedFriendsListener(this);
	}

	View.OnClickListener onSendBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Pressing send does nothing until some loader has created an adapter.
        	if (mAdapter!=null){
                ArrayList<ContactList> mListObjectChecked = mAdapter.getListObjectChecked();
        		if(!mListObjectChecked.isEmpty()){
        			Match obj = new Match();
        			// The match comes from Session's shared object looked up with the extras.
        			// Without extras, an empty Match is sent instead.
        			if (mBundle !=null){
        				obj = (Match)Session.getSharedObject(mBundle);
        			}
                    
                    Bundle b = new Bundle();
                    b.putSerializable("objMatch", obj);
                    b.putParcelableArrayList("objListAccount", mListObjectChecked);
                    // "predicted" is 3 for Facebook and 2 for contacts. Any other mType leaves the
                    // key unset.
                    if (mType == TYPE_FACEBOOK) {
                    	b.putInt("predicted",3);
                    }
                    else if (mType == TYPE_CONTACT) {
                    	b.putInt("predicted",2);
                    }
                    mContext.startActivity(new Intent(mContext,PredictedFriendsActivity.class).putExtras(b));
        		}
        		else { 
        			// With nothing checked, only a toast appears and the screen stays open.
        			Toast.makeText(mContext,getString(R.string.txt_chon_ban_choi), Toast.LENGTH_SHORT).show();
        		}
        	}
        }
	};
	
	/**
	 * Hides the list and the bottom bar so only the panel shows. The message, icon and button look
	 * depend on the type, and any type other than TYPE_FACEBOOK gets the phone-validation look.
	 */
	private void showNotLinkedRegion(int type) {
		LinearLayout notLinkedRegion = (LinearLayout) findViewById(R.id.not_linked_region);
		if (notLinkedRegion!=null){
			notLinkedRegion.setVisibility(View.VISIBLE);
			TextView msg = (TextView) notLinkedRegion.findViewById(R.id.txt_msg);
	        ImageView icon = (ImageView) notLinkedRegion.findViewById(R.id.img_alert);
	        Button sendBtn = (Button) findViewById(R.id.btn_connect);
			if (type == TYPE_FACEBOOK){
				msg.setText(getString(R.string.txt_facebook_not_connected));
				icon.setBackgroundResource(R.drawable.ic_fb_disconnected);
				sendBtn.setText("");
				sendBtn.setBackgroundResource(R.drawable.selector_button_connect_fb);
			}
			else {
				msg.setText(getString(R.string.txt_phone_not_validated));
				icon.setBackgroundResource(R.drawable.ic_contact_ex);
				sendBtn.setText(R.string.btn_validate_phone);
				sendBtn.setBackgroundResource(R.drawable.selector_button_connect_phone);
			}
			sendBtn.setOnClickListener(onConnectBtnClickListener);
		}
		// The list and bottom bar are hidden even when the panel itself is not found.
		if (mListView!= null) mListView.setVisibility(View.GONE);
		LinearLayout botomRegion = (LinearLayout) findViewById(R.id.layout_bottom);
		if (botomRegion!= null) botomRegion.setVisibility(View.GONE);
	}
	/**
	 * Reverses showNotLinkedRegion: hides the panel and shows the list and bottom bar again.
	 */
	private void hideNotLinkedRegion() {
		LinearLayout notLinkedRegion = (LinearLayout) findViewById(R.id.not_linked_region);
		if (notLinkedRegion!=null){
			notLinkedRegion.setVisibility(View.GONE);
		}
		LinearLayout botomRegion = (LinearLayout) findViewById(R.id.layout_bottom);
		if (mListView!= null) mListView.setVisibility(View.VISIBLE);
		if (botomRegion!= null) botomRegion.setVisibility(View.VISIBLE);
	}
    View.OnClickListener onConnectBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mType == TYPE_FACEBOOK){
                SessionEvents.addAuthListener(mSessionListener);
                // Requests these permissions. FORCE_DIALOG_AUTH makes the SDK use its web login
                // dialog, and the outcome arrives in LoginDialogListener.
                String[] permissions = new String[] { "offline_access","publish_stream","user_photos","publish_checkins","photo_upload","user_location","user_birthday" };		
        		mFb.authorize(mActivity,permissions,Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());	        		
        	}
        	else {
        		DataStore dataStore = DataStore.getInstance();
        		// Both config values must be non-empty. If either is "", pressing the button does
        		// nothing.
        		String smsTo = dataStore.getConfig("SmsTo");
        		String smsBody = dataStore.getConfig("UpdateCoins");
        		if (smsTo.equals("") || smsBody.equals("")){
        			
        		}
        		else {
        			// Every "x" in the number becomes "0", and " id" plus the account id is
        			// appended to the body. For example, body "ABC" with id 42 becomes "ABC id42".
        			smsTo = smsTo.replace("x", "0");
        			smsBody += " id" + dataStore.getAccount().getId();
        			sendSMS(smsTo,smsBody);
        		}
        	}
		}
	};
	/**
	 * The Callback for notifying the application when authorization succeeds or
	 * fails.
	 */

	public class FbAPIsAuthListener implements SessionEvents.AuthListener {

	   /**
	    * After any successful login, the user's profile is fetched and stored.
	    */
	   public void onAuthSucceed() {
		  requestUserData();
	   }

	   public void onAuthFail(String error) {
	   }
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 0 is the one sendSMS uses. Returning from the messaging app in contact mode
		// reloads the matched contact list; the argument 0 is not read by the task.
		if (requestCode == 0){
            if (mType == TYPE_CONTACT){
            	new ContactNetLoadTask().execute(0);
            }
		}
	}
	final static int CODE_SEND_SMS = 0;


	/**
	 * Opens a messaging app on an smsto: URI with the body prefilled. The user sends the message
	 * there, and control comes back through onActivityResult with CODE_SEND_SMS.
	 */
	private void sendSMS(String smsTo, String smsBody) {
         Uri smsUri = Uri.parse("smsto:" + smsTo);
         Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
         sendIntent.putExtra("sms_body", smsBody);
        startActivityForResult(sendIntent, CODE_SEND_SMS);
		}
	
	final static int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	
	
	/*
	 * The Callback for notifying the application when log in completes
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
	   /**
	    * Login results are broadcast through SessionEvents, which passes them to whatever auth
	    * listeners are registered, such as mSessionListener and sFbAuthListener.
	    */
	   public void onComplete(Bundle values) {
		  SessionEvents.onLoginSuccess();
	   }

	   public void onFacebookError(FacebookError error) {
		  SessionEvents.onLoginError(error.getMessage());
	   }

	   public void onError(DialogError error) {
		  SessionEvents.onLoginError(error.getMessage());
	   }

	   public void onCancel() {
		  // A cancelled login is reported as a login error with a fixed message.
		  SessionEvents.onLoginError("Action Canceled");
	   }
	}

	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

	    public void onAuthSucceed() {	    	

		 // Saves the token so that SessionStore.restore in a later onCreate finds a valid session.
		 SessionStore.save(Utility.mFacebook, mContext);
		 
		 new FacebookFriendLoadTask().execute();
		}

	    public void onAuthFail(String error) {
		}

	    public void onLogoutBegin() {
		}

	    public void onLogoutFinish() {
		 	// Clears the stored session so the next launch shows the connect panel.
		 	SessionStore.clear(mContext);
		}
	   }

	private void showLoadingControl() {
		// The view is looked up again on each call, and mLoadingFirst always holds the last one
		// found.
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.VISIBLE);
	}
	private void hideLoadingControl() {
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		mLoadingFirst.setVisibility(View.GONE);
	}
	/**
	 * Side output of getContacts that ContactNetLoadTask reads right after calling it. Its form is
	 * {"data":[{"name":..., "phone":...}, ...]}, or "" if building it fails.
	 */
	private String contactJson;
	/**
	 * Runs on a background thread. It makes one contacts query, plus one phone query for each
	 * contact that has a number.
	 */
	private List<ContactList> getContacts(){
		contactJson = "";
		JSONObject json = new JSONObject();
		JSONArray jArray = new JSONArray();
		
		List<ContactList> contactList = new ArrayList<ContactList>();
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
	    ContentResolver contentResolver = getContentResolver();
	    String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
	    Cursor cur = contentResolver.query(uri, null, null, null,sortOrder);
	    
	    // With no contacts the list stays empty, but contactJson still becomes {"data":[]}.
	    if(cur.getCount() > 0) {
	    	String phone = "";
	        while (cur.moveToNext()) {
	        	ContactList contact = new ContactList();
	            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
	            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	            String avatar = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
	                        
	            // Reset for each contact. Several numbers are joined with commas, so two numbers
	            // become "0901,0902".
	            phone = "";
	            // HAS_PHONE_NUMBER is read as a string and parsed, and only positive values
	            // trigger the phone query. Contacts without numbers are still added, with an empty
	            // phone.
	            if (Integer.parseInt(cur.getString(
	                                    cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
	                
	            	Cursor pCur = contentResolver.query(
	                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
	                                null, 
	                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", 
	                                new String[]{id},null);
	                while (pCur.moveToNext()) 
	                {                
	                		if (!phone.equals("")){
	                			phone += "," + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                		}
	                		else {
	                			phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));;
	                		}
	                }
	                pCur.close();
	            } 
	            
	            contact.setId(id);
	            contact.setName(name);
	            contact.setPhoneOrEmail(phone);
	            contact.setAvatar(avatar);
	            // Every local contact is marked with isFriend 1.
	            contact.setIsFriend(1);
	            contactList.add(contact);
	            try{
	            		JSONObject js = new JSONObject();
	            		js.put("name", name);
	            		js.put("phone", phone);
	            		jArray.put(js);
	            }
	            catch(JSONException je){}

	        }
	    }
	    cur.close();
	    // If the final JSON step fails, contactJson becomes "".
	    try{
	    	json.put("data", jArray);
	    	contactJson = json.toString();
	    }
	    catch(JSONException je){contactJson = "";}

		return contactList;
	}
	class ContactLoadTask extends AsyncTask<Integer, Integer, List<ContactList>> {	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingControl();
		}
		
		@Override
		protected List<ContactList> doInBackground(Integer... params) {
			List<ContactList> objs = new ArrayList<ContactList>();

			objs = getContacts();
			return objs;
		}

		@Override
		protected void onPostExecute(List<ContactList> result) {
			super.onPostExecute(result);

			mObjs = result;
			
			hideNotLinkedRegion();
	        mAdapter = new BettingFacebookOrContactAdapter(mActivity, result,mType);
	        mListView.setAdapter(mAdapter);
			
			hideLoadingControl();
			
			new ContactNetLoadTask().execute();

		}
		
	}
	
	/**
	 * AsyncTask load Friend facebook nếu đã login successful
	 */
	class FacebookFriendLoadTask extends AsyncTask<Integer, Integer, List<ContactList>> {	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			hideNotLinkedRegion();
		}
		
		@Override
		protected List<ContactList> doInBackground(Integer... params) {
			List<ContactList> objs = new ArrayList<ContactList>();
			// With no network, or on any exception, the task returns what it has gathered so far,
			// which may be an empty list.
			if (NetworkUtility.hasNetworkConnection()){
				try {
					// Runs only when a client exists and its access token is non-empty.
					if (mFb != null && !mFb.getAccessToken().equals("")){
				        JsonFriend js = JsonFriend.getMemberViaFacebook("", mFb.getAccessToken(), 2);
						if (js.isSuccess()){
							objs = js.contactList;					
						}		
						if (objs.size() > 0){
	               			DataStore dataStore = DataStore.getInstance();
	               			// The database copy is rewritten only when checkCachedDataExpire
	               			// reports the key as expired. The timestamp is saved first, then rows
	               			// of group 2 are deleted and the new list is inserted.
	               			boolean isTimeToUpdate = dataStore.checkCachedDataExpire("LastUpdate_friendFacebook_member", 5);
	            			if (isTimeToUpdate){
		                  		dataStore.setConfig("LastUpdate_friendFacebook_member", dataStore.getCurrentTimeStamp());
		               			
		               			DatabaseManager dbManager = DatabaseManager.getWritableInstance(mActivity);
		               			dbManager.removeFriendFacebook(2);
		               			dbManager.addAllFriendFacebook(objs);
	            			}
	            		}
					}
				}
	            catch (Exception e) { }
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<ContactList> result) {
			super.onPostExecute(result);
			
			hideLoadingControl();
			// mObjs is replaced only if it is empty or smaller than the new result, so a shorter
			// network answer does not shrink what search filters. For example, with 40 cached
			// friends and an empty offline result, search still filters those 40 while the list
			// shows none.
			if (mObjs.size() == 0 || mObjs.size() < result.size()){
				mObjs = result;			
			}
	        // The adapter always shows the new result, even when mObjs kept the cached list.
	        mAdapter = new BettingFacebookOrContactAdapter(mActivity, result,mType);
	        mListView.setAdapter(mAdapter);				
		}
	}
	
	/**
	 * AsyncTask load Friend facebook từ DB
	 *
	 */
	class CachedFriendFacebookLoadTask extends AsyncTask<Integer, Integer, List<ContactList>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected List<ContactList> doInBackground(Integer... params) {
			List<ContactList> result = new ArrayList<ContactList>();
			
			DatabaseManager dbManager = DatabaseManager.getWritableInstance(mActivity);
			// Reads group 2, the same group FacebookFriendLoadTask writes.
			result = dbManager.getListFriendFacebook(2);
		
			return result;
		}

		@Override
		protected void onPostExecute(List<ContactList> result) {
			super.onPostExecute(result);
			
			mObjs = result;
	        mAdapter = new BettingFacebookOrContactAdapter(mActivity, result,mType);
	        mListView.setAdapter(mAdapter);				
		}
	}

	class ContactNetLoadTask extends AsyncTask<Integer, Integer, List<ContactList>> {	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			hideNotLinkedRegion();
			showLoadingControl();
		}
		
		@Override
		protected List<ContactList> doInBackground(Integer... params) {
			List<ContactList> objs = new ArrayList<ContactList>();

			// Called for its side effect on contactJson; its returned list is not used. The
			// server's reply gives the contacts that are returned as members.
			getContacts();
	        JsonFriend js = JsonFriend.getMemberViaContact(contactJson);
			if (js.isSuccess()){
				objs = js.contactList;				
			}

			return objs;
		}

		@Override
		protected void onPostExecute(List<ContactList> result) {
			super.onPostExecute(result);
			
			mObjs = result;
			
			hideLoadingControl();
			
			
			//show Retry when zero network
			if (result.size() == 0 && (mAdapter == null || mAdapter.getCount() == 0)){
				if (NetworkUtility.hasNetworkConnection()){
		        	showRetryControl(1);
		        }
		        else {
		        	showRetryControl(0);
		        }
			}
			else {
				hideRetryControl();
			}
	        mAdapter = new BettingFacebookOrContactAdapter(mActivity, result,mType);
	        mListView.setAdapter(mAdapter);
		}
		
	}

	@Override
	public void onSelectedFriendsChanged(int total) {

		if (mSendBtn!=null){
			// Shows the checked count after the label, for example "(3)".
			mSendBtn.setText(getString(R.string.txt_moi_choi) + " ("+total+")");
		}
	}

	@Override
	public void onKilledBySystem() {
			// Removes all killed-error listeners and schedules the RegisterActivity intent for
			// 1000 ms later on the wall clock. It then ends the process, so the app restarts on
			// that screen.
			DataStore.removeAllKilledErrorListener();
			AlarmManager mgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		    System.runFinalizersOnExit(true);
		    System.exit(0);
	}

	@Override
	public void onNetworkUnavailable() {
	}

	@Override
	public void onNetworkAvailable() {
	}

	@Override
	public void onNetworkChange() {
	}

}
