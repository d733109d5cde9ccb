/*
 * Binds match comments to a list with two row layouts: one for the signed-in account's own
 * comments and one for everyone else's, which also shows an avatar. The row type comes from
 * comparing each comment's user id with the account held by DataStore, and ListView then recycles
 * rows only within the same type. The list passed in is kept by reference and changed in place by
 * the notify* methods, which append, prepend or replace items and then refresh.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.MatchComment;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.view.gui.RoundedImageView;

public class MatchCommentAdapter extends BaseAdapter {

	/**
	 * The values of these two constants are the view-type indices, so they must stay within
	 * 0..getViewTypeCount()-1.
	 */
	private static final int TYPE_MINE = 0;
	private static final int TYPE_OTHERS = 1;
	
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private List<MatchComment> mListObject = new ArrayList<MatchComment>();
	private DataStore mDataStore;
	
	/**
	 * Constructor
	 * @param _context
	 * @param objects
	 */
	public MatchCommentAdapter(Activity _context, List<MatchComment> objects) {
		mActivity = _context;
		mInflater = LayoutInflater.from(_context);
		mImageLoader = ImageLoader.getInstance(mActivity);
		if (objects != null) {
			mListObject = objects;
		}
		mDataStore = DataStore.getInstance();
	}

	
	public void notifyListObjectChanged() {
		notifyDataSetChanged();
	}
	
	
	/**
	 * Inserting at index size() appends, so the new comment appears last.
	 */
	public void notifyAddEnd(MatchComment comment) {
		if (comment != null) {
			mListObject.add(mListObject.size(), comment);
			notifyDataSetChanged();
		}
	}

	public void notifyAddFirst(MatchComment comment) {
		if (comment != null) {
			mListObject.add(0, comment);
			notifyDataSetChanged();
		}
	}

	/**
	 * The whole batch is inserted at the front in its own order, e.g. [C, D] plus [A, B] gives [A,
	 * B, C, D].
	 */
	public void notifyAddFirst(List<MatchComment> comments) {
		if (comments != null) {
			mListObject.addAll(0, comments);
			notifyDataSetChanged();
		}
	}

	
	/**
	 * A null list is ignored; type 1 empties the list first, and any other type appends after the
	 * existing items.
	 */
	public void notifyListObjectChanged(List<MatchComment> objectsChanged, int type) {
		if (objectsChanged != null) {
			// type 1 replaces the current items instead of appending
			if (type == 1) mListObject.clear();
			mListObject.addAll(objectsChanged);
			notifyDataSetChanged();
		}
	}
	
	
	@Override
	public int getItemViewType(int position) {
		// A comment counts as the user's own when its user id equals the signed-in account's id;
		// every other comment gets the others layout.
		return mListObject.get(position).getUser_id() == mDataStore.getAccount().getId() ? TYPE_MINE : TYPE_OTHERS;
	}
	
	
	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns, so that convertView
		// always comes from a row of the same layout.
		return 2;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final MatchComment matchComment = mListObject.get(position);
		
		ViewHolder holder;

		final int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			
			// Only the others layout has an avatar view, so holder.avatar stays null for
			// own-comment rows.
			switch (type) {
				case TYPE_OTHERS:
					convertView = mInflater.inflate(R.layout.view_listview_row_matchcomment, null);
					holder.avatar = (RoundedImageView)convertView.findViewById(R.id.img_matchcomment_avatar);
					break;
				case TYPE_MINE:
					convertView = mInflater.inflate(R.layout.view_listview_row_matchcomment_mine, null);
					break;
			}
			holder.datetime = (TextView)convertView.findViewById(R.id.txt_matchcomment_datetime);
			holder.comment = (TextView)convertView.findViewById(R.id.txt_match_comment);
			convertView.setTag(holder);
		}
		else holder = (ViewHolder)convertView.getTag();
		
		// The avatar is loaded only for others' rows, which matches the only layout where
		// holder.avatar was set.
		if (type == TYPE_OTHERS) {
			mImageLoader.setAllowRedirect(true);
			mImageLoader.DisplayImage(matchComment.getAvatar(), mActivity, holder.avatar, R.drawable.default_avatar);
		}
		
		// The raw date_time is turned into display text by StringHelper before it is shown.
		holder.datetime.setText(StringHelper.getHumanReadableDate(matchComment.getDate_time()));
		holder.comment.setText(matchComment.getComment());
		
		return convertView;
	}

	
	class ViewHolder {
		RoundedImageView avatar;
		TextView datetime;
		TextView comment;
	}
	
}
