/*
 * Binds a match's live event reports to list rows, showing each report's time and text plus an
 * icon chosen by its event type. The list handed to the constructor is kept and mutated in place
 * rather than copied. notifyListObjectChanged either appends to it or replaces it, then refreshes
 * the view. getView reuses recycled rows through a ViewHolder stored as the row's tag, so every
 * visual property it sets must be set again on each bind.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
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
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.object.MatchReport;

public class LiveDetailAdapter extends BaseAdapter {

	
	private Activity mActivity;
	private Match mMatch;
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list, so getCount returns 0 when the constructor receives null.
	 */
	private List<MatchReport> mListObject = new ArrayList<MatchReport>();
	private ImageLoader mImageLoader;
	
	/**
	 * Constructor
	 * @param _context
	 * @param objects: ArrayList of MatchReport object
	 * @param match
	 */
	public LiveDetailAdapter(Activity _context, List<MatchReport> objects, Match match) {
		mActivity = _context;
		mInflater = LayoutInflater.from(_context);
		mImageLoader = ImageLoader.getInstance(_context);
		this.mMatch = match;
		// A non-null list is stored by reference, so later clear/addAll calls here also change the
		// caller's list.
		if (objects != null) {
			mListObject = objects;
		}
	}
	
	/**
	 * A null list is ignored and triggers no refresh; any type other than 1 appends, e.g. 3 items
	 * plus 2 new gives 5 rows.
	 */
	public void notifyListObjectChanged(List<MatchReport> objectsChanged, int type) {
		if (objectsChanged != null) {
			// type 1 replaces the current items instead of appending
			if (type == 1) mListObject.clear();
			mListObject.addAll(objectsChanged);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = mListObject.get(position);
		ViewHolder holder;
		
		// Rows are inflated and their views looked up only once; recycled rows take the holder
		// from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_listview_row_live_detail, null);
			holder = new ViewHolder();
			holder.time = (TextView)convertView.findViewById(R.id.txt_live_detail_time);
			holder.event = (TextView)convertView.findViewById(R.id.txt_live_detail_event);
			holder.txtGoals = (TextView)convertView.findViewById(R.id.txt_goals);
			holder.imgEvent = (ImageView)convertView.findViewById(R.id.img_event);
			convertView.setTag(holder);
		} else holder = (ViewHolder)convertView.getTag();
		
		if (obj instanceof MatchReport) {
			MatchReport matchReport = (MatchReport)obj;
			holder.time.setText(matchReport.getTime());
			// The time color is reset to black on every bind because a recycled row may still
			// carry the primary color set for event type 1.
			holder.time.setTextColor(mActivity.getResources().getColor(R.color.app_text_color_black));
			holder.event.setText(matchReport.getContent());
			// Event types 3 and 4 show only an icon; the goals text is hidden so a reused goal row
			// does not keep its old value.
			if (matchReport.getEventType() == 3) {
				holder.imgEvent.setVisibility(View.VISIBLE);
				holder.imgEvent.setImageResource(R.drawable.ic_match_03);
				holder.txtGoals.setVisibility(View.GONE);
			} else if (matchReport.getEventType() == 4) {
				holder.imgEvent.setVisibility(View.VISIBLE);
				holder.imgEvent.setImageResource(R.drawable.ic_match_02);
				holder.txtGoals.setVisibility(View.GONE);
			} else if (matchReport.getEventType() == 1) {
				holder.imgEvent.setVisibility(View.VISIBLE);
				holder.imgEvent.setImageResource(R.drawable.ic_match_01);
				holder.txtGoals.setVisibility(View.VISIBLE);
				holder.txtGoals.setText(matchReport.getEventValue());
				holder.time.setTextColor(mActivity.getResources().getColor(R.color.app_primary_color));
			} else {
				holder.imgEvent.setVisibility(View.GONE);
				holder.txtGoals.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView time;
		TextView event;
		TextView txtGoals;
		ImageView imgEvent;
	}

}
