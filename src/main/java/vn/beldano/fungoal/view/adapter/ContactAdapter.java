/*
 * Feeds a list view with contact rows, each showing a name, the phone-or-email text, an avatar,
 * and either an invite checkbox or an action button. The constructor's mode decides two things:
 * where avatars come from (a phone-based loader in MODE_CONTACT, an image-address loader
 * otherwise) and whether rows carry checkboxes (MODE_FB_INVITE). Ticked rows collect in
 * mSelectedObjs, which getSelectedFriends and getListSelectedId read. The button's visible label,
 * set from getIsFriend or by the background phone check, decides what a click does: open the
 * add-friend screen, fetch and open a profile, or start an SMS invite. Row clicks repeat these
 * actions depending on the mode.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.utils.CheckPhoneLoader;
import vn.beldano.fungoal.utils.ContactAvatarLoader;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.AddFriendActivity;
import vn.beldano.fungoal.view.UserDetailActivity;

public class ContactAdapter extends BaseAdapter
{
	/**
	 * Only MODE_CONTACT and MODE_FB_INVITE are tested directly, so any other value, such as
	 * MODE_FB_MEMBER, takes the default branches in getView.
	 */
	public static final int MODE_FB_INVITE = 0;
	public static final int MODE_FB_MEMBER = 1;
	public static final int MODE_CONTACT = 2;
	private List<ContactList> mListObject = new ArrayList<ContactList>();
	/**
	 * Accounts ticked in MODE_FB_INVITE. The checkbox listener in getView adds and removes them,
	 * matching by ContactList equality.
	 */
	private List<ContactList> mSelectedObjs = new ArrayList<ContactList>();
	private LayoutInflater mInflater;
	private ImageLoader mImageFacebookLoader;
	private ContactAvatarLoader mImageContactLoader;
	private Context mContext;
	private Activity mActivity;
	private int mMode;
	private CheckPhoneLoader mPhoneLoader;
	/**
	 * Created on the constructing thread, the UI thread when built from an activity, so background
	 * profile fetches can post activity starts back to it.
	 */
	private Handler mHandler;
	/**
	 * When true, every bind hides the row's button and starts a phone check. No code in this class
	 * resets it to false.
	 */
	private boolean needLoadingBtnInBg = false;

	public ContactAdapter(Activity _activity, List<ContactList> objects, int mode)
	{
		mContext = _activity;
		mActivity = _activity;
		mMode = mode;
		mHandler = new Handler();
		needLoadingBtnInBg = false;
		mInflater = LayoutInflater.from(_activity);
		mImageContactLoader = ContactAvatarLoader.getInstance(_activity);
		mImageFacebookLoader = ImageLoader.getInstance(_activity);
		mPhoneLoader = CheckPhoneLoader.getInstance(mContext);
		// A null list keeps the empty default, so getCount returns 0 instead of failing.
		if (objects != null)
		{
			mListObject = objects;
		}
	}
	/**
	 * Puts every later bind into the background-check state and redraws, so visible rows start
	 * their checks at once.
	 */
	public void nofifyNeedLoadingBtn()
	{
		needLoadingBtnInBg = true;
		notifyDataSetChanged();
	}
	public void setData(List<ContactList> objs)
	{
		// Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		// redraw.
		mListObject = objs;
	}

	public List<ContactList> getSelectedFriends()
	{
		// Returns the live list, so the caller sees later ticks and unticks.
		return mSelectedObjs;
	}

	/**
	 * Joins selected ids with commas and cuts the trailing one. For example, ids 5 and 9 build
	 * "5,9," and return "5,9"; no selection returns an empty string.
	 */
	public String getListSelectedId()
	{
		String ids = "";
		if (mSelectedObjs.size() > 0)
		{
			for (ContactList friend : mSelectedObjs)
			{
				ids += friend.getId() + ",";
			}
		}
		if (!ids.equals(""))
		{
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	/**
	 * A type of 1 replaces the contents, and any other type appends. A null argument is ignored
	 * without a redraw. Because the constructor keeps the caller's list object, clearing and
	 * adding here also changes that list.
	 */
	public void notifyListObjectChanged(List<ContactList> objectsChanged, int type)
	{
		if (objectsChanged != null)
		{
			if (type == 1)
			{
				mListObject.clear();
			}
			mListObject.addAll(objectsChanged);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		return mListObject.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the position as the id, so ids shift when items are inserted or removed.
		return position;
	}

	/**
	 * Cached in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder
	{
		ImageView avatar;
		TextView name;
		TextView subTxt;
		Button rightBtn;
		ProgressBar rightPro;
		CheckBox checkox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Object obj = mListObject.get(position);
		final ViewHolder holder;
		// Recycled rows keep the previous item's visibility, checkbox state and listeners, so each
		// bind below sets all of them again.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.view_listview_row_contact, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.name.setSelected(true);
			holder.subTxt = (TextView) convertView.findViewById(R.id.txt_sub);
			holder.rightBtn = (Button) convertView.findViewById(R.id.btn_add);
			holder.rightPro = (ProgressBar) convertView.findViewById(R.id.pro_right);
			holder.checkox = (CheckBox) convertView.findViewById(R.id.chk_invite);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if ((obj instanceof ContactList))
		{
			final ContactList account = (ContactList) obj;
			holder.rightBtn.setVisibility(View.VISIBLE);
			holder.rightPro.setVisibility(View.GONE);
			holder.name.setText(account.getName());
			holder.subTxt.setText(account.getPhoneOrEmail());
			String phone = account.getPhoneOrEmail();
			// only the first of several comma-separated numbers is used
			if(phone.contains(","))
			{
				phone = phone.substring(0,phone.indexOf(","));
			}
			// Captured by the click listeners as the SMS recipient; the subtitle above still shows
			// the full unsplit string.
			final String mainPone = phone;
			// Both loaders fall back to default_avatar; the other modes treat account.getAvatar()
			// as the image source.
			if(mMode == MODE_CONTACT)
			{
				mImageContactLoader.DisplayImage(phone,mActivity, holder.avatar,R.drawable.default_avatar);
			}
			else
			{
				mImageFacebookLoader.DisplayImage(account.getAvatar(),mActivity, holder.avatar,R.drawable.default_avatar);
			}
			if (mMode == MODE_FB_INVITE)
			{
				holder.checkox.setVisibility(View.VISIBLE);
				holder.rightPro.setVisibility(View.GONE);
				holder.rightBtn.setVisibility(View.GONE);
				// Cleared before setChecked, so restoring a recycled row's state does not add or
				// remove the previous item's account in mSelectedObjs.
				holder.checkox.setOnCheckedChangeListener(null);
				if(mSelectedObjs.contains(account))
				{
					holder.checkox.setChecked(true);
				}
				else
				{
					holder.checkox.setChecked(false);
				}
				holder.checkox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked)
						{
							mSelectedObjs.add(account);
						}
						else
						{
							mSelectedObjs.remove(account);
						}
					}
				});
			}
			else
			{
				holder.checkox.setVisibility(View.GONE);
				holder.rightPro.setVisibility(View.GONE);
				holder.rightBtn.setVisibility(View.VISIBLE);
			}

			// A value of 0 shows the add label, even in MODE_FB_INVITE, where the button was just
			// hidden. A value of 1 hides the button. Any other value shows the invite label and
			// keeps the visibility set above.
			if (account.getIsFriend() == 0)
			{
				holder.rightBtn.setVisibility(View.VISIBLE);
				holder.rightBtn.setText(mContext.getString(R.string.btn_add_friend));
			}
			else if (account.getIsFriend() == 1)
			{
				holder.rightBtn.setVisibility(View.GONE);
				// The label is set even while hidden because both click handlers branch on the
				// label text, not on the friend flag.
				holder.rightBtn.setText(mContext.getString(R.string.btn_is_friend));
			}
			else
			{
				holder.rightBtn.setText(mContext.getString(R.string.btn_invite_friend));
			}
			if(needLoadingBtnInBg)
			{
				holder.rightBtn.setVisibility(View.GONE);
				holder.rightPro.setVisibility(View.VISIBLE);
				// Passes the full phone-or-email string, plus the row's progress bar and button,
				// which were just swapped to show the progress bar.
				mPhoneLoader.checkPhone(account.getPhoneOrEmail(),mActivity,holder.rightPro,holder.rightBtn);
			}
			ViewHolder holder1 = holder;
			// the button's current label decides the action
			holder.rightBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Compares against localized string resources, so any label the phone checker
					// writes into the button also steers this choice.
					if(holder1.rightBtn.getText().toString().equals(mContext.getString(R.string.btn_add_friend)))
					{
						Intent addIntent = new Intent(mContext, AddFriendActivity.class);
						Bundle bundle = new Bundle();
						Session.putSharedObject(bundle, ContactAdapter.this, account);
						// AddFriendActivity receives the account through Session's shared bundle
						// and the adapter mode under "FriendMode".
						bundle.putInt("FriendMode", mMode);
						mContext.startActivity(addIntent.putExtras(bundle));
					}
					else if(holder1.rightBtn.getText().toString().equals(mContext.getString(R.string.btn_is_friend)))
					{
						// loadInfo runs off the UI thread. Only a successful result with at least
						// one account posts the profile start through mHandler; a failure or an
						// empty result does nothing visible.
						Thread dataInitializationThread = new Thread() {
			                public void run() {
			                    final JsonAccount js = JsonAccount.loadInfo(account.getZozoId());
			                    if (js.isSuccess() && js.accounts.size() > 0) {
			                        mHandler.post(new Runnable() {
			                            @Override
			                            public void run() {
			            					Bundle bundle = new Bundle();
			            					// Hands on the first fetched account, as the row click below does.
			            					Session.putSharedObject(bundle, ContactAdapter.this, js.accounts.get(0));
			                            	mContext.startActivity(new Intent(mContext,UserDetailActivity.class).putExtras(bundle));
			            					// Called right after startActivity, which the slide
			            					// transition override requires.
			            					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			                            }});
			                    }
			                }
			            };
			            dataInitializationThread.start();
					}
					else if(holder1.rightBtn.getText().toString().equals(mContext.getString(R.string.btn_invite_friend)))
					{
						// An smsto: URI opens a messaging app addressed to the first number only.
						Uri uri = Uri.parse("smsto:" + mainPone);
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);

						DataStore dataStore = DataStore.getInstance();
						// Uses the msg_invite_sms config as the message body unless it is an empty
						// string, in which case the bundled invitation text is used.
						it.putExtra("sms_body",dataStore.getConfig("msg_invite_sms").equals("")?mContext.getString(R.string.txt_sms_zozo_invitation):dataStore.getConfig("msg_invite_sms"));
						mContext.startActivity(it);
					}
				}
			});
			// In invite mode the row toggles its checkbox. In contact mode it sends an SMS invite
			// unless the label marks a friend. Other modes repeat the button's action, chosen by
			// its label.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mMode  == MODE_FB_INVITE)
					{
						// the checkbox listener keeps mSelectedObjs in sync
						if(holder1.checkox.isChecked())
						{
							holder1.checkox.setChecked(false);
						}
						else
						{
							holder1.checkox.setChecked(true);
						}
					}
					else if(mMode == MODE_CONTACT)
					{
						// In contact mode a row already labelled as a friend does nothing on
						// click.
						if(holder1.rightBtn.getText().toString().equals(mContext.getString(R.string.btn_is_friend)))
						{
							
						}
						else
						{
							Uri uri = Uri.parse("smsto:" + mainPone);
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);
	
							DataStore dataStore = DataStore.getInstance();
							it.putExtra("sms_body",dataStore.getConfig("msg_invite_sms").equals("")?mContext.getString(R.string.txt_sms_zozo_invitation):dataStore.getConfig("msg_invite_sms"));
							mContext.startActivity(it);
						}
					}
					else if(holder1.rightBtn.getText().toString().equals(mContext.getString(R.string.btn_add_friend)))
					{
						Intent addIntent = new Intent(mContext, AddFriendActivity.class);
						Bundle bundle = new Bundle();
						Session.putSharedObject(bundle, ContactAdapter.this, account);
						bundle.putInt("FriendMode", mMode);
						mContext.startActivity(addIntent.putExtras(bundle));
					}
					else if(holder1.rightBtn.getText().toString().equals(mContext.getString(R.string.btn_is_friend)))
					{
						// Same background fetch as the button handler: the profile opens only if
						// at least one account comes back.
						Thread dataInitializationThread = new Thread() {
			                public void run() {
			                    final JsonAccount js = JsonAccount.loadInfo(account.getZozoId());
			                    if (js.isSuccess() && js.accounts.size() > 0) {
			                        mHandler.post(new Runnable() {
			                            @Override
			                            public void run() {
			            					Bundle bundle = new Bundle();
			            					Session.putSharedObject(bundle, ContactAdapter.this, js.accounts.get(0));
			                            	mContext.startActivity(new Intent(mContext,UserDetailActivity.class).putExtras(bundle));
			            					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			                            }});
			                    }
			                }
			            };
			            dataInitializationThread.start();
					}
					else if(holder1.rightBtn.getText().toString().equals(mContext.getString(R.string.btn_invite_friend)))
					{
						Uri uri = Uri.parse("smsto:" + mainPone);
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
	
						DataStore dataStore = DataStore.getInstance();
						// Same body choice as the button's invite: the configured text, or the
						// bundled default when it is empty.
						it.putExtra("sms_body",dataStore.getConfig("msg_invite_sms").equals("")?mContext.getString(R.string.txt_sms_zozo_invitation):dataStore.getConfig("msg_invite_sms"));
						mContext.startActivity(it);
					}
				}
			});

		}
		// Non-ContactList items return the row without rebinding it.
		return convertView;
	}
}
