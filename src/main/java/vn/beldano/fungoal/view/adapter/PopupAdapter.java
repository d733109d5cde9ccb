/*
 * Shows a list of strings with one text row each, and reuses inflated rows through a holder stored
 * as the view's tag. The list passed in is kept by reference; a null list leaves an empty list, so
 * getCount returns 0.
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

public class PopupAdapter extends BaseAdapter {

	private List<String> mArray = new ArrayList<String>();

	private LayoutInflater mInflater;

	private Activity mActivity;

	private Context mContext;

	/**
	 * The context and activity fields are set from the same activity object.
	 */
	public PopupAdapter(Activity activity, List<String> array) {
		setmContext(activity);
		setmActivity(activity);
		if (array != null) {
			mArray = array;
		}
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mArray.size();
	}

	@Override
	public Object getItem(int pos) {
		return mArray.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_listview_row_popup,
					null);
			holder = new ViewHolder();
			holder.leagueTxt = (TextView) convertView
					.findViewById(R.id.league_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Calling toString on a String returns it unchanged, and a null element here throws a
		// NullPointerException.
		holder.leagueTxt.setText(mArray.get(position).toString());

		return convertView;
	}

	class ViewHolder {
		TextView leagueTxt;
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public Activity getmActivity() {
		return mActivity;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public Context getmContext() {
		return mContext;
	}
}
