/*
 * Supplies list rows from a Betting list for a detail view, inflating a two-text layout per row
 * and reusing it through a cached holder. getView looks up the two text views but assigns them no
 * text, so each row shows what the layout itself defines.
 */
package vn.beldano.fungoal.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.object.Betting;

public class BettedDetailAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Betting> mListObject = new ArrayList<Betting>();

	public BettedDetailAdapter(Context _context, List<Betting> objects) {
		this.mContext = _context;
		mInflater = LayoutInflater.from(_context);

		if (objects != null) {
			mListObject = objects;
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

	/**
	 * A new row is inflated only when no recycled view is passed; the holder stored in its tag
	 * saves the lookups on reuse.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		mListObject.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.view_listview_row_betted_detail, null);
			holder = new ViewHolder();
			holder.firstText = (TextView) convertView
					.findViewById(R.id.betted_title);
			holder.secondText = (TextView) convertView
					.findViewById(R.id.betted_coins);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	class ViewHolder {
		TextView secondText, firstText;
	}

}
