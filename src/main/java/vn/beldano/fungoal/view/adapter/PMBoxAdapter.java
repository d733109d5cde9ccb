/*
 * Shows private-message threads with sender name, unread count, last message, date and avatar, and
 * supports a delete mode. In delete mode each row has a delete button that moves its thread out of
 * the visible list into a separate deleted list. Callers read that deleted list through
 * getListDeleted. notifyListObjectChanged(boolean) turns delete mode on or off, and the other
 * notify* methods insert threads at the front or end and refresh. The thread list passed in is
 * kept and changed in place.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.MessageThread;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.view.gui.RoundedImageView;

public class PMBoxAdapter extends BaseAdapter {

	private Context mContext;
	private Activity mActivity;
	private List<MessageThread> mListObject = new ArrayList<MessageThread>();
	/**
	 * Threads removed by the delete buttons collect here until a caller reads them through
	 * getListDeleted; this adapter never empties the list again.
	 */
	private List<MessageThread> mListDeleted = new ArrayList<MessageThread>();
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;	
	/**
	 * Read by getView on each bind to decide whether delete buttons are shown; it is changed only
	 * through notifyListObjectChanged(boolean).
	 */
	private boolean mInDeleteMode = false;
	
	
	/**
	 * Constructor
	 * @param _activity
	 * @param objects
	 */
	public PMBoxAdapter(Activity _activity, List<MessageThread> objects) {
		mContext = _activity;
		mActivity = _activity;
		mInflater = LayoutInflater.from(_activity);
		mImageLoader = ImageLoader.getInstance(_activity);
		if (objects != null) {
			mListObject = objects;
		}
		
		if (mListDeleted == null) mListDeleted = new ArrayList<MessageThread>();
		else mListDeleted.clear();
	}
	

	/**
	 * Only the first thread whose sender id matches has its unread count set to 0, and the loop
	 * then stops; the view is refreshed even when nothing matched.
	 */
	public void resetUnreadMessage(int senderId) {
		for (Object obj : mListObject) {
			if (!(obj instanceof MessageThread)) continue;
			MessageThread msgThread = (MessageThread)obj;
			if (((MessageThread)obj).getSenderId() == senderId){
				msgThread.setUnreadCount(0);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	
	public void notifyAddFirst(MessageThread message) {
		if ((message != null) && (message instanceof MessageThread)) {
			mListObject.add(0, message);
			notifyDataSetChanged();
		}
	}
	
	
	public void notifyAddEnd(MessageThread message) {
		if ((message != null) && (message instanceof MessageThread)) {
			mListObject.add(message);
			notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Changes only the delete-mode flag; the redraw then shows or hides the delete button on every
	 * visible row.
	 */
	public void notifyListObjectChanged(boolean inDeleteMode) {
		mInDeleteMode = inDeleteMode;
		
		notifyDataSetChanged();
	}
	
	
	
	/**
	 * New threads go in front of the existing ones, e.g. [C] plus [A, B] gives [A, B, C]; type 1
	 * clears first, and a null list is ignored.
	 */
	public void notifyListObjectChanged(List<MessageThread> objectsChanged, int type) {
		if (objectsChanged != null) {
			// type 1 replaces the current items instead of prepending
			if (type == 1) mListObject.clear();
			mListObject.addAll(0, objectsChanged);
			notifyDataSetChanged();
		}
	}
	
	
	@Override
	public int getCount() {
		return mListObject.size();
	}

	
	/**
	 * Returns the live deleted list, so later deletions also show up in a reference the caller
	 * already holds.
	 */
	public List<MessageThread> getListDeleted() {
		return mListDeleted;
	}
	
	
	@Override
	public MessageThread getItem(int position) {
		return mListObject.get(position);
	}
	

	/**
	 * Returns the backing list itself, which already excludes threads removed in delete mode.
	 */
	public List<MessageThread> getItems() {
		return mListObject;
	}
	
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageThread thread = mListObject.get(position);
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_listview_row_pm_box, null);
			
			holder = new ViewHolder();
			holder.user_name = (TextView)convertView.findViewById(R.id.tv_pm_box_name);
			holder.date = (TextView)convertView.findViewById(R.id.tv_pm_box_date);
			holder.contentComment = (TextView)convertView.findViewById(R.id.tv_pm_box_content);
			holder.user_avatar = (RoundedImageView)convertView.findViewById(R.id.img_pm_box_avatar);
			holder.btnDelete = (Button)convertView.findViewById(R.id.btn_pm_box_delete);
			
			convertView.setTag(holder);
		}
		else holder = (ViewHolder)convertView.getTag();
		
		// The color starts as black and becomes the highlight color only for unread threads, so a
		// recycled row never keeps the previous thread's highlight.
		int textColor = mActivity.getResources().getColor(R.color.app_text_color_black);
		// With unread messages the name gets a count suffix, e.g. a sender with 3 unread shows as
		// "Name (3)" in the highlight color.
		if (thread.getUnreadCount() > 0) {
			holder.user_name.setText(new StringBuilder(String.valueOf(thread.getSenderName()))
				.append(" (").append(thread.getUnreadCount()).append(")").toString());
			textColor = mActivity.getResources().getColor(R.color.hot_match_text_color);
		} else {
			holder.user_name.setText(thread.getSenderName());
		}
		holder.user_name.setTextColor(textColor);
		// The message text follows the same color as the name, so unread threads stand out on both
		// lines.
		holder.contentComment.setTextColor(textColor);
		holder.date.setText(StringHelper.getHumanReadableDate(thread.getLastDate()));
		holder.contentComment.setText(thread.getLastMessage());
		
		mImageLoader.DisplayImage(thread.getAvatar(), mActivity, holder.user_avatar, R.drawable.default_avatar);

		if (mInDeleteMode) {
			holder.btnDelete.setVisibility(View.VISIBLE);
			// A fresh listener captures the thread bound to this row; removing it from mListObject
			// and adding it to mListDeleted keeps each thread in exactly one of the two lists.
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListObject.remove(thread);
					mListDeleted.add(thread);
					notifyDataSetChanged();
				}
			});
		} else {
			// Outside delete mode the button is only hidden, and the last listener stays attached
			// but cannot be tapped.
			holder.btnDelete.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	
	/**
	 * Class to hold views of row item in listview
	 */
	class ViewHolder {
		TextView user_name;
		TextView date;
		TextView contentComment;
		RoundedImageView user_avatar;
		Button btnDelete;
	}
	
}
