/*
 * Feeds a list view with chat messages and picks one of two row layouts per message by comparing
 * its sender id with the logged-in account's id, which is read once in the constructor. Callers
 * add messages at either end or merge a batch through the notify methods, and each of these
 * triggers a redraw. Turning on delete mode shows a delete button on every row. Pressing it moves
 * that message from the shown list into a separate deleted list, which callers read back with
 * getListDeleted. The list passed in is kept by reference, so changes here and in the caller's
 * list affect each other.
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
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Message;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.utils.ZLog;
import vn.beldano.fungoal.view.gui.RoundedImageView;

public class PMBoxDetailAdapter extends BaseAdapter  {

	private LayoutInflater mInflater;
	private Context mContext;
	private Activity mActivity;
	private ImageLoader mImageLoader;
	/**
	 * Account id captured once at construction; rows are classified against this value even if the
	 * stored account changes later.
	 */
	private int mCurrentId;
	private List<Message> mListObject = new ArrayList<Message>();
	
	private static final int TYPE_MINE = 0;
	private static final int TYPE_OTHERS = 1;
	
	private DataStore mDataStore;
	
	private List<Message> mListDeleted = new ArrayList<Message>();
	
	private boolean mInDeleteMode = false;
	
	public PMBoxDetailAdapter(Activity _activity, List<Message> objects)
	{
		mContext = _activity;
		mActivity = _activity;
		mInflater = LayoutInflater.from(_activity);
		mImageLoader = ImageLoader.getInstance(_activity);
		mDataStore = DataStore.getInstance();
		// getId is called directly on the stored account, so a null account makes construction
		// fail with a NullPointerException.
		mCurrentId = mDataStore.getAccount().getId();
		ZLog.i("currentid: " + mCurrentId);
		
		mDataStore = DataStore.getInstance();
		
		if (objects != null)
		{
			mListObject = objects;
		}
		
		if (mListDeleted == null)
		{
			mListDeleted = new ArrayList<Message>();
		}
		else
		{
			mListDeleted.clear();
		}
	}
	
	public void notifyAddFirst(Message item)
	{
		if (item != null)
		{
			// Inserting at index 0 shifts every existing position down by one, so the new message
			// becomes the first row.
			mListObject.add(0, item);
			notifyDataSetChanged();		
		}
	}
	
	public void notifyAddEnd(Message item)
	{
		if (item != null)
		{
			mListObject.add(item);
			notifyDataSetChanged();
		}
	}
	
	public void notifyListObjectChanged(boolean inDeleteMode)
	{
		mInDeleteMode = inDeleteMode;
		
		notifyDataSetChanged();
	}
	
	/**
	 * With key 1 the current messages are dropped first; with any other key the batch is put in
	 * front of them, e.g. existing [C, D] plus batch [A, B] gives [A, B, C, D]. A null batch
	 * changes nothing and causes no redraw.
	 */
	public void notifyListObjectChanged(List<Message> objectsChanged, int key)
	{
		if (objectsChanged != null)
		{
			if (key == 1)
			{
				mListObject.clear();
			}
			
			mListObject.addAll(0, objectsChanged);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// The value must stay within 0..getViewTypeCount()-1, which is why only these two
		// constants are returned.
		return mListObject.get(position).getSenderId() == mCurrentId ? TYPE_MINE: TYPE_OTHERS;
	}

	@Override
	public int getViewTypeCount() {
		// two types
		return 2;
	}
	
	public int getCount() {	
		return mListObject.size();
	}
	
	public List<Message> getListDeleted()
	{
		return mListDeleted;
	}
	
	public Message getItem(int index) {
		return mListObject.get(index);
	}
	
	public long getItemId(int index) {
		return index;
	}
	
	/**
	 * The list view hands back a recycled row only for the same view type, so the holder's fields
	 * match the layout; avatar stays null in TYPE_MINE holders.
	 */
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;		
		
		final Message message = mListObject.get(index);
		final int type = getItemViewType(index);		
		
		if (convertView == null) {					
			holder = new ViewHolder();
			switch (type) {
			case TYPE_MINE:
				convertView = mInflater.inflate(R.layout.view_listview_row_matchcomment_mine, null);					
				break;
			case TYPE_OTHERS:
				convertView = mInflater.inflate(R.layout.view_listview_row_matchcomment, null);	
				holder.avatar = (RoundedImageView)convertView.findViewById(R.id.img_matchcomment_avatar);
				break;
			}
			holder.datetime = (TextView)convertView.findViewById(R.id.txt_matchcomment_datetime);
			holder.comment = (TextView)convertView.findViewById(R.id.txt_match_comment);			
			holder.btnDelete = (Button)convertView.findViewById(R.id.btn_matchcomment_delete);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();						
		}
		
		holder.datetime.setText(StringHelper.getHumanReadableDate(message.getDate()));		
		holder.comment.setText(message.getContent());
		if (type == TYPE_OTHERS)
		{
			// Only other people's rows have an avatar view, so the image load is limited to
			// TYPE_OTHERS.
			mImageLoader.setAllowRedirect(true);
			mImageLoader.DisplayImage(message.getSenderAvatar(), mActivity, holder.avatar, R.drawable.default_avatar);
		}
		
		// Visibility is set on every bind because a recycled row keeps whatever state its previous
		// message left.
		holder.btnDelete.setVisibility(mInDeleteMode ? View.VISIBLE : View.GONE);
		
		// A new listener is attached on each bind so that it captures this row's message and not
		// the message the recycled view showed before.
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// remove(Object) drops the first element equal to this message, and the following
				// redraw shifts later rows up by one.
				mListObject.remove(message);
				mListDeleted.add(message);
				
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
		
	class ViewHolder { 
		RoundedImageView avatar;		
    	TextView datetime;    	
    	TextView comment;    	
    	Button btnDelete;    	   	
    }
}
