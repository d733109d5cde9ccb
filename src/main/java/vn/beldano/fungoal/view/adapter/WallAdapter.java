/*
 * Shows match wall comments, each with the author's name, a readable date, the text, an avatar and
 * a delete button. The list can be replaced, appended to, prepended to or spliced at a position,
 * and each change is followed by a redraw. Delete sends the server removal on a background thread
 * and drops the comment from the local list at once, without waiting for a result. Avatar taps
 * open UserDetailActivity through plain Intent extras, except on comments by the signed-in account
 * or by currentUserId.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.MatchComment;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.view.UserDetailActivity;
import vn.beldano.fungoal.view.gui.RoundedImageView;

public class WallAdapter extends BaseAdapter {
	private List<MatchComment> mListObject = new ArrayList<MatchComment>();
	private Activity mActivity;
	private LayoutInflater mInflater;
	private DataStore mDataStore;
	private ImageLoader mImageLoader;
	
	/**
	 * A second user id, checked alongside the signed-in account's id; comments by this user get no
	 * profile link.
	 */
	int currentUserId;

	// Constructor
	public WallAdapter(Activity _activity, List<MatchComment> objects, int currentUserId) {
		this.mActivity = _activity;
		this.mInflater = LayoutInflater.from(_activity);
		this.mDataStore = DataStore.getInstance();
		this.mImageLoader = ImageLoader.getInstance(_activity);
		
		// A null list keeps the empty ArrayList; otherwise the caller's list object itself is kept
		// and changed by the notify methods.
		if (objects != null)
			this.mListObject = objects;
		
		this.currentUserId = currentUserId;
	}

	/**
	 * Type 1 replaces the contents and any other value appends; null input is ignored.
	 */
	public void notifyListObjectChanged(List<MatchComment> objectsChanged, int type) {
		if (objectsChanged != null) {
			if(type == 1)
				mListObject.clear();
			mListObject.addAll(objectsChanged);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Inserts the batch ahead of the existing rows, keeping its order: rows [C, D] plus [A, B]
	 * become [A, B, C, D].
	 */
	public void notifyListAddAllFirst(List<MatchComment> objectsChanged)
	{
		if(objectsChanged != null)
		{
			mListObject.addAll(0, objectsChanged);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * With type 1 the list is emptied first, so position must then be 0. Otherwise it must lie
	 * between 0 and the current size, or addAll throws IndexOutOfBoundsException.
	 */
	public void notifyListObjectChangedAtPosition(List<MatchComment> objectsChanged, int position, int type)
	{
		if (objectsChanged != null) {
			if (type == 1)
				mListObject.clear();
			mListObject.addAll(position, objectsChanged);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public MatchComment getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_listview_row_wall, null);
			holder = new ViewHolder();
			holder.user_name = (TextView) convertView.findViewById(R.id.tv_wall_name);
			holder.date = (TextView) convertView.findViewById(R.id.tv_wall_date);
			holder.contentComment = (TextView) convertView.findViewById(R.id.tv_wall_content);
			holder.user_avatar = (RoundedImageView) convertView.findViewById(R.id.img_wall_avatar);
			holder.btnDelete = (Button) convertView.findViewById(R.id.btn_wall_delete);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final MatchComment matchComment = mListObject.get(position);
		holder.user_name.setText(matchComment.getUser_name());
		// The raw date_time goes through StringHelper.getHumanReadableDate before display.
		holder.date.setText(StringHelper.getHumanReadableDate(matchComment.getDate_time()));
		holder.contentComment.setText(matchComment.getComment());

		this.mImageLoader.DisplayImage(matchComment.getAvatar(), this.mActivity, holder.user_avatar, R.drawable.default_avatar);
		
		// A non-empty color must be a string Color.parseColor accepts, such as "#FF0000", or it
		// throws IllegalArgumentException. Null or empty falls back to black, which also resets a
		// color left on a recycled row.
		if(matchComment.color != null && !matchComment.color.equals(""))
			holder.user_name.setTextColor(Color.parseColor(matchComment.color));
		else holder.user_name.setTextColor(this.mActivity.getResources().getColor(R.color.app_text_color_black));

		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network call runs off the UI thread and its result is not checked, so the
				// row disappears locally even if the server removal fails.
				new Thread() {
					@Override
					public void run() {
						JsonAccount.removeCommentWall(matchComment.getId());
					}
				}.start();
				
				// Removes the bound comment itself, so stale positions and repeated taps cannot
				// remove another row.
				mListObject.remove(matchComment);
				notifyDataSetChanged();
			}
		});
		
		// The avatar is not clickable on the signed-in account's own comments or on
		// currentUserId's. The click handler below repeats this check and also ignores ids below
		// 1, such as 0.
		holder.user_avatar.setClickable(!(matchComment.getUser_id() == mDataStore.getAccount().getId()
				|| matchComment.getUser_id() == currentUserId));
		
		holder.user_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (matchComment.getUser_id() >= 1
						&& matchComment.getUser_id() != mDataStore
								.getAccount().getId()
						&& matchComment.getUser_id() != currentUserId) {
					// Unlike the top-fan list, this passes the profile as separate user_id,
					// user_name and user_avatar extras.
					Intent intent = new Intent(mActivity,
							UserDetailActivity.class);
					intent.putExtra("user_id", matchComment.getUser_id());
					intent.putExtra("user_name",
							matchComment.getUser_name());
					intent.putExtra("user_avatar",
							matchComment.getAvatar());
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds a row's child views, stored as the row tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView user_name;
		RoundedImageView user_avatar;
		Button btnDelete;
		TextView contentComment;
		TextView date;
	}
}
