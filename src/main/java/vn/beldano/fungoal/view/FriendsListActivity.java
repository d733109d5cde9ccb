/*
 * Shows the user's Facebook friends of one kind, either members or non-members, chosen by an int
 * extra in the starting intent. On each resume the friends stored in the local database are loaded
 * and shown first, and that load then starts a network fetch through JsonFriend. A non-empty fetch
 * result replaces the list and, once the type's cache time check passes, replaces the stored rows.
 * A search header filters the loaded list by name. The top-right button opens the non-member
 * screen in member mode, and otherwise sends a Facebook app request to the selected friends.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonFriend;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.DatabaseManager;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.utils.BaseDialogListener;
import vn.beldano.fungoal.utils.Utility;
import vn.beldano.fungoal.view.adapter.ContactAdapter;

public class FriendsListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    protected ListView friendsList;
    /**
     * Holds one of the TYPE values from the intent; it picks the stored rows, the server query,
     * the title, the button image and the cache timestamp key.
     */
    private int friendType;
    private Button mBtnInvite;
    protected String graph_or_fql = "graph";
    /**
     * Any value other than TYPE_NOT_MEMBER gets the member title and button image in
     * updateRightBtn, while any value other than TYPE_MEMBER makes the button send invitations.
     */
    public final static int TYPE_NOT_MEMBER = 0;
    public final static int TYPE_MEMBER = 1;
    public final static int TYPE_ALL = 2;
    public final static String FRIEND_TYPE = "FriendType";
    /**
     * The full, unfiltered list last loaded; search copies matches into the adapter and leaves
     * this list alone, so clearing the search box can restore it.
     */
    private List<ContactList> mObjs;
    private ContactAdapter mAdapter;
    private Activity mActivity;
    private Handler mHandler;
    private EditText mEdtSearch;

    private boolean mScrollable = true;
    /**
     * Set while a scroll-started fetch runs so a second one is not started;
     * FacebookFriendLoadTask.onPostExecute clears it.
     */
    private boolean mLoadingMore = false;
    private boolean mWannaReload = false;
    private DataStore dataStore;
    private boolean needLoading = false;

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the first start after onCreate. It shows the stored
        // friends first; the fetch it then starts shows the loading bar until it ends.
        new CachedFriendFacebookLoadTask().execute(new Integer[] { 0 });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_friend_fb);
        // Get type
        handleIntent();
        mHandler = new Handler();
        mActivity = this;
        dataStore = DataStore.getInstance();

        friendsList = (ListView) findViewById(R.id.friends_list);
        View search = LayoutInflater.from(this).inflate(R.layout.view_shared_search, null);
        // The header is not selectable; it is added before any adapter is set, since both tasks
        // set adapters only later.
        friendsList.addHeaderView(search, null, false);
        mEdtSearch = (EditText) findViewById(R.id.search_edt);
        mBtnInvite = (Button) findViewById(R.id.btn_topbar_refresh);
        mBtnInvite.setVisibility(View.VISIBLE);
        // Needs friendType from handleIntent above and mBtnInvite from the line before.
        updateRightBtn();

        Button btnBack = (Button) findViewById(R.id.btn_topbar_menu);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        mBtnInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In member mode the button does not invite; it opens a new copy of this screen in
                // non-member mode, and any exception from starting it is dropped.
                if (friendType == TYPE_MEMBER) {
                    try {
                        Intent i = new Intent(getBaseContext(), FriendsListActivity.class);
                        i.putExtra(FriendsListActivity.FRIEND_TYPE, FriendsListActivity.TYPE_NOT_MEMBER);
                        startActivity(i);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } catch (Exception e) {
                    }

                } else {
                    // The adapter is null until the first stored-friends load finishes, so there
                    // is nothing selected yet.
                    if (mAdapter == null) return;

                    String ids = mAdapter.getListSelectedId();
                    // An empty id string means no friend is selected, and no dialog is shown.
                    if (!ids.equals("")) {
                        Bundle params = new Bundle();
                        // Uses the configured invitation text when it is non-empty, else the
                        // bundled string.
                        params.putString("message", dataStore.getConfig("msg_invite_sms")
                            .equals("") ? getString(R.string.txt_sms_zozo_invitation) : dataStore.getConfig("msg_invite_sms"));
                        params.putString("to", ids);
                        // Opens the SDK's "apprequests" dialog; the outcome is reported by
                        // AppRequestsListener as a toast.
                        Utility.mFacebook.dialog(FriendsListActivity.this, "apprequests", params, new AppRequestsListener());
                    }
                }
            }
        });

        mEdtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-insensitive substring test on trimmed text; for example
                // typing " AN " gives "an", which matches both "Lan" and "Anh Tu".
                String _keyword = mEdtSearch.getText().toString().trim().toLowerCase();
                // Before the first load mObjs is null and typing does nothing; mObjs and mAdapter
                // are set together in each onPostExecute, so the adapter exists whenever mObjs
                // does.
                if (!_keyword.equals("") && mObjs != null) {
                    List<ContactList> objs = new ArrayList<ContactList>();
                    for (ContactList obj : mObjs) {
                        ContactList friend = (ContactList) obj;
                        if (friend.getName().trim().toLowerCase().contains(_keyword)) {
                            objs.add(obj);
                        }
                    }
                    mAdapter.setData(objs);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty or blank keyword restores the full list.
                    if (mObjs != null) {
                        mAdapter.setData(mObjs);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Stays hidden until FacebookFriendLoadTask.onPreExecute shows it.
        hideLoadingControl();
    }

    private void updateRightBtn() {
        TextView title = (TextView) findViewById(R.id.tv_topbar_title);
        title.setSelected(true);
        if (friendType == TYPE_NOT_MEMBER) {
            mBtnInvite.setBackgroundResource(R.drawable.selector_btn_ok);
            title.setText(getString(R.string.title_invite_friend_via_fb));
        } else {
            mBtnInvite.setBackgroundResource(R.drawable.selector_btn_addfriend);
            title.setText(getString(R.string.title_used_zozo));
        }
    }

    /**
     * With no extras the screen shows members; with extras but no FRIEND_TYPE key, Bundle.getInt
     * gives 0, which is TYPE_NOT_MEMBER.
     */
    private void handleIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            friendType = TYPE_MEMBER;
        } else {
            friendType = extras.getInt(FRIEND_TYPE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

    /**
     * Posts to the main thread through mHandler, so it may be called from a background thread, but
     * only after onCreate has created the handler.
     */
    public void showToast(final String msg) {
        mHandler.post(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(FriendsListActivity.this, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    private void showLoadingControl() {
        ((LinearLayout) findViewById(R.id.loading_first_time)).setVisibility(View.VISIBLE);
    }

    private void hideLoadingControl() {
        ((LinearLayout) findViewById(R.id.loading_first_time)).setVisibility(View.GONE);
    }

    /**
     * Reports the app request dialog's outcome with a short toast on the application context.
     */
    public class AppRequestsListener extends BaseDialogListener {
        @Override
        public void onComplete(Bundle values) {
            Toast toast = Toast.makeText(getApplicationContext(), "App request sent", Toast.LENGTH_SHORT);
            toast.show();
        }

        @Override
        public void onFacebookError(FacebookError error) {
            Toast.makeText(getApplicationContext(), "Facebook Error: " + error.getMessage(), Toast
                .LENGTH_SHORT).show();
        }

        public void onCancel() {
            Toast toast = Toast.makeText(getApplicationContext(), "App request cancelled", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Reads the stored friends of friendType off the main thread, then shows them and starts the
     * network fetch.
     */
    class CachedFriendFacebookLoadTask
            extends AsyncTask<Integer, Integer, List<ContactList>> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected List<ContactList> doInBackground(Integer... params) {
            List<ContactList> result = new ArrayList<ContactList>();

            DatabaseManager dbManager = DatabaseManager.getWritableInstance(mActivity);
            result = dbManager.getListFriendFacebook(friendType);

            return result;
        }

        protected void onPostExecute(List<ContactList> result) {
            super.onPostExecute(result);
            mObjs = result;
            // needLoading is true when nothing is stored for this type.
            if (result.size() > 0) {
                needLoading = false;
            } else {
                needLoading = true;
            }
            // Get adapter
            mAdapter = new ContactAdapter(mActivity, result, friendType);
            friendsList.setAdapter(mAdapter);

            // The fetch starts only after this adapter is set, so an empty fetch result keeps the
            // stored list on screen.
            new FacebookFriendLoadTask().execute(new Integer[] { 0 });
        }
    }

    class FacebookFriendLoadTask
            extends AsyncTask<Integer, Integer, List<ContactList>> {

        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingControl();
        }

        /**
         * Any failure leaves the result empty or as far as it got, and the outer catch drops the
         * exception.
         */
        protected List<ContactList> doInBackground(Integer... params) {
            List<ContactList> result = new ArrayList<ContactList>();

            // With no network or no access token the task returns an empty list, and onPostExecute
            // then keeps the list already shown.
            if (!NetworkUtility.hasNetworkConnection()) {
                return result;
            }
            try {

                final Facebook fb = Utility.mFacebook;
                // User id
                String fbId = "";
                try {
                    // fbId stays empty if reading the stored id throws.
                    fbId = dataStore.getConfigSpecial("FacebookId");
                } catch (Exception e2) {
                }
                // A null token makes equals throw; the outer catch then returns the same empty
                // list.
                if (fb == null || fb.getAccessToken().equals("")) {
                    return result;
                }
                if (mAdapter == null || mWannaReload) {
                    // The list is replaced only when the response reports success; otherwise it
                    // stays empty.
                    JsonFriend js = JsonFriend.getMemberViaFacebook(fbId, fb.getAccessToken(), friendType);
                    if (js.isSuccess()) {
                        result = js.contactList;
                    }
                } else {
                    JsonFriend js = JsonFriend.getMemberViaFacebook(fbId, fb.getAccessToken(), friendType);
                    if (js.isSuccess()) {
                        result = js.contactList;
                    }
                }
                // Only a non-empty fetch touches the cache, so an empty response leaves the stored
                // rows as they are.
                if (result.size() > 0) {
                    DataStore dataStore = DataStore.getInstance();
                    boolean needUpdate = false;
                    if (friendType == TYPE_MEMBER) {
                        // Member and non-member lists use separate timestamp keys, so each type's
                        // cache is checked and renewed on its own.
                        needUpdate = dataStore.checkCachedDataExpire("LastUpdate_friendFacebook_member", 5);
                    } else {
                        needUpdate = dataStore.checkCachedDataExpire("LastUpdate_friendFacebook_not_member", 5);
                    }
                    if (needUpdate) {
                        if (friendType == TYPE_MEMBER) {
                            // The new timestamp is stored before the rows are replaced.
                            dataStore.setConfig("LastUpdate_friendFacebook_member", dataStore.getCurrentTimeStamp());
                        } else {
                            dataStore.setConfig("LastUpdate_friendFacebook_not_member", dataStore.getCurrentTimeStamp());
                        }
                        // Save to database
                        DatabaseManager dbManager = DatabaseManager.getWritableInstance(mActivity);
                        // The rows stored for this type are removed before the fetched list is
                        // added.
                        dbManager.removeFriendFacebook(friendType);
                        dbManager.addAllFriendFacebook(result);
                    }
                }
            } catch (Exception e) {
            }

            // If the caching step throws, the fetched list is still returned and shown.
            return result;
        }

        protected void onPostExecute(List<ContactList> result) {
            super.onPostExecute(result);
            // Loading state is cleared whatever the result.
            hideLoadingControl();
            mLoadingMore = false;
            // An empty result keeps the current list when an adapter exists; with no adapter it
            // still installs an empty one.
            if (result.isEmpty() && mAdapter != null) {
                return;
            }
            mObjs = result;
            // Get adapter
            mAdapter = new ContactAdapter(mActivity, result, friendType);
            friendsList.setAdapter(mAdapter);

        }
    }

    /**
     * When scrolling stops with the last item in view and no fetch is running, starts another full
     * fetch.
     */
    AbsListView.OnScrollListener onListScrollListener = new AbsListView.OnScrollListener() {
        boolean endListReacher = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // endListReacher comes from the latest onScroll call.
            if (scrollState == SCROLL_STATE_IDLE && endListReacher && mScrollable && !mLoadingMore) {
                mWannaReload = false;
                mLoadingMore = true;
                new FacebookFriendLoadTask().execute(new Integer[] { 0 });
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // For example, first visible 10 plus 5 visible equals a total of 15, so the end is
            // reached; the total counts the search header too.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                endListReacher = true;
            } else {
                endListReacher = false;
            }
        }
    };
}
