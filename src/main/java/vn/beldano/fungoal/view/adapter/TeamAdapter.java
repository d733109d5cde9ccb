/*
 * Shows teams with their logo, name and fan count, and can number the rows and switch into a
 * delete mode. In delete mode the row's arrow icon becomes a delete button that moves the team
 * from the shown list into a separate deleted list, which callers read back with getListDeleted.
 * Outside delete mode the arrow is only a picture and does nothing when tapped. The list passed in
 * is kept by reference, and notifyListObjectChanged either replaces it or appends to it.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Team;

public class TeamAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private Activity mActivity;
	private ImageLoader mImageLoader;

	private List<Team> mListObject = new ArrayList<Team>();
	private List<Team> mListDeleted = new ArrayList<Team>();

	private boolean mInDeleteMode = false;

	/**
	 * When true, each row shows its 1-based position; it is off by default and is changed only
	 * through setNeedCount.
	 */
	private boolean needCount = false;

	public TeamAdapter(Activity _activity, List<Team> objects) {
		mContext = _activity;
		mActivity = _activity;
		mInflater = LayoutInflater.from(_activity);
		needCount = false;
		mImageLoader = ImageLoader.getInstance(_activity);

		if (objects != null) {
			mListObject = objects;
		}

		if (mListDeleted == null) {
			mListDeleted = new ArrayList<Team>();
		} else {
			mListDeleted.clear();
		}
	}

	public void setNeedCount(boolean val) {
		this.needCount = val;
	}

	/**
	 * Key 1 replaces the whole list and any other key appends; a null batch changes nothing and
	 * causes no redraw.
	 */
	public void notifyListObjectChanged(List<Team> objectsChanged, int key) {
		
		if (objectsChanged != null) {
			if (key == 1) {
				mListObject.clear();
			}  
			mListObject.addAll(objectsChanged);
			notifyDataSetChanged();
		}
	}	

	/**
	 * Only switches the mode and redraws; rows pick up the new state in getView.
	 */
	public void notifyListObjectChanged(boolean inDeleteMode) {
		mInDeleteMode = inDeleteMode;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mListObject.size();
	}
	
	public List<Team> getListDeleted() {
		return this.mListDeleted;
	}

	public Object getItem(int index) {
		return mListObject.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Object obj = mListObject.get(index);

		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.view_listview_row_team, null);
			holder = new ViewHolder();

			holder.logo = (ImageView) convertView.findViewById(R.id.team_logo);
			holder.teamName = (TextView) convertView
					.findViewById(R.id.team_name);
			holder.fanCount = (TextView) convertView
					.findViewById(R.id.label_fan);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.team_arrow);
			holder.count = (TextView) convertView.findViewById(R.id.txt_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (obj instanceof Team) {
			final Team team = (Team) obj;
			
			// show the count number                    
            if (needCount) {
                holder.count.setVisibility(View.VISIBLE);
                // The index is zero-based, so the first row is shown as "1".
                holder.count.setText("" + (index + 1));
            } else {
                holder.count.setVisibility(View.GONE);
            }

			holder.teamName.setText(team.getName());
			holder.fanCount.setText("" + team.getFan_count());
			// This branch and the else branch both set the arrow's background and click handling
			// on every bind, so a recycled row never keeps a listener from an earlier mode.
			if (mInDeleteMode) {
				holder.arrow.setBackgroundResource(R.drawable.selector_button_delete);

				holder.arrow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The team is removed by equality from the shown list and stored in the
						// deleted list, and the redraw then shifts the later rows up by one.
						mListObject.remove(obj);
						mListDeleted.add(team);

						notifyDataSetChanged();
					}
				});
			} else {
				holder.arrow.setBackgroundResource(R.drawable.ic_arrow_grey);
				// setOnClickListener makes a view clickable, so clickable is turned off after the
				// listener is cleared.
				holder.arrow.setOnClickListener(null);
				holder.arrow.setClickable(false);
			}

			// The logo is requested on every bind with a placeholder drawable, so a recycled row
			// does not keep showing the previous team's logo.
			mImageLoader.DisplayImage(team.getLogo(), mActivity, holder.logo,
					R.drawable.ic_club_default);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView logo;
		TextView teamName;
		TextView fanCount;
		ImageView arrow;
		TextView count;
	}
}
