/*
 * Lists leagues by name, either as plain rows with an arrow or, when needCheckbox is set, as
 * checkable rows whose choices are collected in mSelectedObjs. The selection starts from every
 * league whose state is 1 and then follows the user's checkbox changes. Callers read it back as
 * League objects or as a list of ids.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.object.League;

public class LeagueAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<League> mLeagues = new ArrayList<League>();
	/**
	 * Holds the checked leagues. Membership is tested with contains and remove, so it depends on
	 * League equality.
	 */
	private List<League> mSelectedObjs = new ArrayList<League>();
	private boolean needCheckbox = false;

	public LeagueAdapter(Activity c, List<League> leagues, boolean needCheckbox) {

		if (leagues != null)
			mLeagues = leagues;
		mInflater = LayoutInflater.from(c);
		this.needCheckbox = needCheckbox;
		// Pre-selection happens only in checkbox mode; without checkboxes the selection stays
		// empty.
		if (needCheckbox) {
			for (League l : mLeagues) {
				if (l.getState() == 1) {
					mSelectedObjs.add(l);
				}
			}
		}
	}

	/**
	 * Type 1 clears the list before adding, other types append, and null input is ignored. The
	 * selection is not updated for leagues added here.
	 */
	public void notifyListObjectChanged(List<League> objectsChanged, int type) {
		if (objectsChanged != null) {
			if (type == 1) {
				mLeagues.clear();
			}
			mLeagues.addAll(objectsChanged);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mLeagues.size();
	}

	@Override
	public Object getItem(int position) {
		return mLeagues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<League> getSelectedFriends() {
		return mSelectedObjs;
	}

	/**
	 * Builds a new list of ids on each call, in selection order. With nothing selected it returns
	 * an empty list, never null.
	 */
	public List<Integer> getListSelectedId() {
		List<Integer> selectedIds = new ArrayList<Integer>();
		if (mSelectedObjs.size() > 0) {
			for (League friend : mSelectedObjs) {
				selectedIds.add(friend.getId());
			}
			return selectedIds;
		} else {
			return selectedIds;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			// This a new view we inflate the new layout
			convertView = mInflater.inflate(R.layout.view_listview_row_league,
					null);
			holder = new ViewHolder();
			holder.leagueTxt = (TextView) convertView
					.findViewById(R.id.league_txt);
			holder.leagueChk = (CheckBox) convertView
					.findViewById(R.id.cbx_league);
			holder.leagueArrow = (ImageView)convertView.findViewById(R.id.img_arrow);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		final League league = mLeagues.get(position);
		if (needCheckbox) {
			holder.leagueChk.setVisibility(View.VISIBLE);
			holder.leagueArrow.setVisibility(View.GONE);
		} else {
			holder.leagueChk.setVisibility(View.GONE);
			holder.leagueArrow.setVisibility(View.VISIBLE);
		}
		holder.leagueTxt.setText(mLeagues.get(position).getName());

		// The old listener is removed before setChecked. Otherwise, restoring the checked state of
		// a recycled row would fire the listener bound to its previous league and add or remove
		// the wrong item.
		holder.leagueChk.setOnCheckedChangeListener(null);

		if (mSelectedObjs.contains(league)) {
			holder.leagueChk.setChecked(true);
		} else {
			holder.leagueChk.setChecked(false);
		}

		// The listener captures this row's league, so checking the box adds it to the selection
		// and unchecking removes it.
		holder.leagueChk
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							mSelectedObjs.add(league);
						} else {
							mSelectedObjs.remove(league);
						}
					}
				});
		return convertView;
	}

	/**
	 * Holds the views of one row
	 */
	class ViewHolder {
		TextView leagueTxt;
		CheckBox leagueChk;
		ImageView leagueArrow;
	}
}
