/*
 * Binds a list of Account rows to a ListView in one of three modes, chosen by the type passed to
 * the constructor: a level ranking (1), a coin ranking (0), or, for any other value, a friend list
 * with an add/remove button. getView reuses recycled rows through ViewHolder and gives the
 * first-ranked row its own styling. Friend-button taps go to AddFriendLoader or
 * RemoveFriendLoader, together with the row's progress bar and button. notifyListObjectChanged
 * replaces or extends the list, and notifyFriendStatusUpdated patches one account's friend flag.
 * Tapping any row except the signed-in user's own opens UserDetailActivity.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.utils.AddFriendLoader;
import vn.beldano.fungoal.utils.RemoveFriendLoader;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.UserDetailActivity;
import vn.beldano.fungoal.view.gui.RoundedImageView;

public class TopFanAdapter extends BaseAdapter {

	/**
	 * When a list is given, the caller's list object itself replaces this one, so later clear and
	 * addAll calls change that same list.
	 */
	private List<Account> mListObject = new ArrayList<Account>();
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	
	private AddFriendLoader mAddFriendLoader;
	private RemoveFriendLoader mRemoveFriendLoader;
	/**
	 * Display mode fixed at construction: 1 is the level ranking, 0 the coin ranking, anything
	 * else the friend buttons.
	 */
	private int type;

	// Constructor
	public TopFanAdapter(Activity _activity, List<Account> objects, int type) {
		this.mContext = _activity;
		this.mActivity = _activity;
		this.mInflater = LayoutInflater.from(_activity);
		this.mImageLoader = ImageLoader.getInstance(_activity);
		
		this.mAddFriendLoader = AddFriendLoader.getInstance(this.mContext);
		this.mAddFriendLoader.setAdater(this);
		
		this.mRemoveFriendLoader = RemoveFriendLoader.getInstance(this.mContext);
		this.mRemoveFriendLoader.setAdater(this);
		
		this.type = type;
		// A null list keeps the empty ArrayList, so getCount returns 0 instead of failing.
		if (objects != null)
			this.mListObject = objects;
	}

	/**
	 * Sets the flag only on the first account whose id matches, then stops; later duplicates keep
	 * their old value, and an unknown id changes nothing.
	 */
	public void notifyFriendStatusUpdated(int friendId, int value) {
		for (Account obj : mListObject) {
			if (obj.getId() == friendId) {
				obj.setIsFriend(value);
				break;
			}
		}
	}
	
	/**
	 * This type argument is separate from the mode field: 1 empties the list first (replace), any
	 * other value appends. For example, with 20 rows loaded, a batch of 10 leaves 10 rows with
	 * type 1 and 30 otherwise. Null input is ignored and nothing is redrawn.
	 */
	public void notifyListObjectChanged(List<Account> objectsChanged, int type) {
		if (objectsChanged != null) {
			if(type == 1)
				mListObject.clear();
			mListObject.addAll(objectsChanged);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Account getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so after the list is replaced or reordered an id no longer
		// refers to the same account.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_listview_row_topfan, null);
			holder = new ViewHolder();
			holder.imgAvatar = (RoundedImageView) convertView.findViewById(R.id.topfan_user_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.topfan_user_name);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.topfan_user_info);
			// Set once per inflated row; a TextView only runs a marquee ellipsis while it is
			// selected.
			holder.tvName.setSelected(true);
			holder.btnAddFriend = (Button) convertView.findViewById(R.id.topfan_arrow);
			holder.pgbAddFriendLoading = (ProgressBar) convertView.findViewById(R.id.pgb_topfan_loading);
			holder.imgCup = (ImageView) convertView.findViewById(R.id.img_topfan_cup);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final Account account = getItem(position);
		holder.tvName.setText(account.getName());
		// A recycled row may still show the first-place cup, so it is hidden on every bind and
		// shown again only for rank 1.
		holder.imgCup.setVisibility(View.GONE);
		
		this.mImageLoader.DisplayImage(account.getAvatar(), this.mActivity, holder.imgAvatar,
				R.drawable.default_avatar);

		// Ranked by level
		if(type == 1)
		{
			holder.tvInfo.setVisibility(View.VISIBLE);
			holder.btnAddFriend.setVisibility(View.GONE);
			
			// Set name
			holder.tvName.setText(account.level_rank + ". " + account.getName());
			
			holder.tvInfo.setText(String.format(mContext.getString(R.string.x_level), account.level));
			// Rank 1 gets white text, the highlight background and the cup. Every other rank
			// resets both text colors and the background, which a recycled first-place row would
			// otherwise keep.
			if(account.level_rank == 1)
			{
				holder.tvName.setTextColor(this.mContext.getResources().getColor(R.color.app_text_color_white));
				holder.tvInfo.setTextColor(this.mContext.getResources().getColor(R.color.app_text_color_white));
				convertView.setBackgroundColor(this.mContext.getResources().getColor(R.color.topuser_first_item_bg));
				holder.imgCup.setVisibility(View.VISIBLE);
			}
			else 
			{
				holder.tvName.setTextColor(this.mContext.getResources().getColorStateList(R.color.listview_row_text));
				holder.tvInfo.setTextColor(this.mContext.getResources().getColor(R.color.app_text_color_grey));
				convertView.setBackgroundColor(this.mContext.getResources().getColor(R.color.app_content_bg));
			}
		}
		else if (type == 0) {
			holder.tvInfo.setVisibility(View.VISIBLE);
			holder.btnAddFriend.setVisibility(View.GONE);
			
			// Set name
			holder.tvName.setText(account.getRank() + ". " + account.getName());
			
			holder.tvInfo.setText(String.format(mContext.getString(R.string.x_coins), account.getDeposit()));
			// The rank is parsed from text here, so a value that is not an integer string throws
			// NumberFormatException; "1" gets the same first-place styling as the level mode.
			if(Integer.parseInt(account.getRank()) == 1)
			{
				holder.tvName.setTextColor(this.mContext.getResources().getColor(R.color.app_text_color_white));
				holder.tvInfo.setTextColor(this.mContext.getResources().getColor(R.color.app_text_color_white));
				convertView.setBackgroundColor(this.mContext.getResources().getColor(R.color.topuser_first_item_bg));
				holder.imgCup.setVisibility(View.VISIBLE);
			}
			else 
			{
				holder.tvName.setTextColor(this.mContext.getResources().getColorStateList(R.color.listview_row_text));
				holder.tvInfo.setTextColor(this.mContext.getResources().getColor(R.color.app_text_color_grey));
				convertView.setBackgroundColor(this.mContext.getResources().getColor(R.color.app_content_bg));
			}
		}else {
			// Friend mode hides the info line and shows the button, then hides the button again on
			// the signed-in user's own row.
			holder.tvInfo.setVisibility(View.GONE);
			holder.btnAddFriend.setVisibility(View.VISIBLE);
			
			DataStore dataStore = DataStore.getInstance();
			Account me = dataStore.getAccount();
			if(me.getId() == account.getId()) {
				holder.btnAddFriend.setVisibility(View.GONE);
			}
			else if(account.getIsFriend() == 1)
			{
				// Only an isFriend of exactly 1 shows the grey remove label; any other value shows
				// the add label.
				holder.btnAddFriend.setText(mContext.getString(R.string.remove_friend));
				holder.btnAddFriend.setBackgroundResource(R.drawable.selector_button_primary_grey);
			} else {
				holder.btnAddFriend.setText(mContext.getString(R.string.add_friend));
				holder.btnAddFriend.setBackgroundResource(R.drawable.selector_button_primary);
			}
			
			// The holder is copied to a final local so the anonymous listener can capture it.
			final ViewHolder finalHolder = holder;
			
			// A new listener is set on every bind so that it acts on the account now shown in this
			// possibly recycled row.
			holder.btnAddFriend.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					DataStore dataStore = DataStore.getInstance();
					Account me = dataStore.getAccount();
					if(me.getId() != account.getId()) {
						// The progress bar takes the button's place before the request. Both views
						// go to the loader with the id as a string, so id 42 is sent as "42".
						finalHolder.pgbAddFriendLoading.setVisibility(View.VISIBLE);
						finalHolder.btnAddFriend.setVisibility(View.GONE);
						// An isFriend of 0 sends an add request; any other value sends a remove.
						if(account.getIsFriend() == 0)
							mAddFriendLoader.add(account.getId() + "", mActivity, finalHolder.pgbAddFriendLoading, finalHolder.btnAddFriend);
						else
							mRemoveFriendLoader.remove(account.getId() + "", mActivity, finalHolder.pgbAddFriendLoading, finalHolder.btnAddFriend);
					}
				}
			});
		}
		
		// Tapping the signed-in user's own row does nothing. Any other row puts its account into
		// the bundle through Session.putSharedObject and opens UserDetailActivity with a left push
		// animation.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataStore dataStore = DataStore.getInstance();
				Account me = dataStore.getAccount();
				if(me.getId() != account.getId()) {
			    	Bundle bundle = new Bundle();
			    	Session.putSharedObject(bundle, TopFanAdapter.this, account);
			    	
			    	mContext.startActivity(new Intent(mContext, UserDetailActivity.class).putExtras(bundle));
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Holds a row's child views, stored as the row tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		RoundedImageView imgAvatar;
		TextView tvName;
		TextView tvInfo;
		Button btnAddFriend;
		ProgressBar pgbAddFriendLoading;
		ImageView imgCup;
	}

}
