/*
 * Shows league standings, one row per Ranking, with the position number, team name, matches
 * played, goal difference and points. The first row is drawn in a highlight color and bold, and
 * every other row in black with the normal style. Callers replace or extend the data through
 * notifyListObjectChanged, and rows are recycled through a holder stored as the view's tag.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.object.Ranking;

public class RankingAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Ranking> mListObject = new ArrayList<Ranking>();

	Context context;

	public RankingAdapter(Activity _context, List<Ranking> objects) {
		mInflater = LayoutInflater.from(_context);
		this.context = _context;
		if (objects != null) {
			mListObject = objects;
		}
	}

	/**
	 * Key 1 replaces the whole list and any other key appends the batch after the current rows; a
	 * null batch changes nothing and causes no redraw.
	 */
	public void notifyListObjectChanged(List<Ranking> objectsChanged, int key) {
		if (objectsChanged != null) {
			if (key == 1) {
				mListObject.clear();
			}

			mListObject.addAll(objectsChanged);
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return mListObject.size();
	}

	public Ranking getItem(int index) {
		return mListObject.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Ranking obj = mListObject.get(index);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_listview_row_ranking,
					null);
			holder = new ViewHolder();
			holder.order = (TextView) convertView
					.findViewById(R.id.ranking_row_order);
			holder.team_name = (TextView) convertView
					.findViewById(R.id.ranking_row_team_name);
			holder.count_match = (TextView) convertView
					.findViewById(R.id.ranking_row_match_count);
			holder.count_performance = (TextView) convertView
					.findViewById(R.id.ranking_row_hs);
			holder.count_points = (TextView) convertView
					.findViewById(R.id.ranking_row_point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Color and style are worked out again on every bind, so a recycled view that last showed
		// the highlighted first row goes back to black, normal text.
		int color = context.getResources().getColor(R.color.app_text_color_black);
		// Passed to setTypeface as a style flag, where 0 is normal and 1 is bold in Android's
		// Typeface constants.
		int typeface = 0;
		if (index == 0) {
			color = context.getResources().getColor(R.color.hot_match_text_color);
			typeface = 1;
		}
		// The addition runs before the string join, so index 0 is shown as "1." and not "01.".
		holder.order.setText(index + 1 + ".");	
		holder.team_name.setText(obj.getTeam_name());		
		// Prepending "" turns the numeric value into its decimal text, since setText with an int
		// would look for a string resource.
		holder.count_match.setText("" + obj.getMatches());
		holder.count_performance.setText("" + obj.getGoalDifference());
		holder.count_points.setText("" + obj.getPoints());
		
		// set color
		holder.order.setTextColor(color);
		// Each of the five cells gets the same color so the whole row reads as one unit.
		holder.team_name.setTextColor(color);
		holder.count_match.setTextColor(color);
		holder.count_performance.setTextColor(color);
		holder.count_points.setTextColor(color);
		
		// set style
		holder.order.setTypeface(null, typeface);
		// A null typeface keeps the view's current font family and changes only its style.
		holder.team_name.setTypeface(null, typeface);
		holder.count_match.setTypeface(null, typeface);
		holder.count_performance.setTypeface(null, typeface);
		holder.count_points.setTypeface(null, typeface);
		
		return convertView;
	}

	class ViewHolder {
		TextView order;		
		TextView team_name;	
		TextView count_match;
		TextView count_performance;	
		TextView count_points;		    	
	}
}
