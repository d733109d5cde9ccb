/*
 * Shows a single section header row whose title comes from the header's first key and whose logo
 * is loaded from its logo URL. The complex flag only chooses which of two header layouts is
 * inflated, and both are read through the same title, date and logo view ids.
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

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.HeaderSection;

public class HeaderAdapter extends BaseAdapter {
	private HeaderSection mHeader;
	private boolean isComplex;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private Activity mActivity;
	private Context mContext;

	public HeaderAdapter(Activity _context, HeaderSection header,
			boolean complex) {
		mContext = _context;
		mActivity = _context;
		this.mInflater = LayoutInflater.from(_context);
		mImageLoader = ImageLoader.getInstance(_context);
		mHeader = header;
		isComplex = complex;
	}

	@Override
	public int getCount() {
		// There is always exactly one row, so getItem has nothing to return and gives null.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The layout is chosen only when a view is inflated, so a recycled view keeps whichever
		// layout it was created with.
		if (convertView == null) {

			// This a new view we inflate the new layout
			if (isComplex) {
				convertView = mInflater.inflate(
						R.layout.view_listview_section_header_ex, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.view_listview_section_header, null);
			}
			holder = new ViewHolder();
			holder.leagueName = (TextView) convertView
					.findViewById(R.id.txt_header_title);
			holder.date = (TextView) convertView
					.findViewById(R.id.txt_header_date);
			holder.leagueLogo = (ImageView) convertView
					.findViewById(R.id.img_header_left);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// An empty first key hides the title. Otherwise the title is made visible again, because a
		// recycled view may have been hidden on an earlier bind.
		if(mHeader.getFirstKey().equals("")){
			holder.leagueName.setVisibility(View.GONE);
		}else{
			holder.leagueName.setVisibility(View.VISIBLE);
			holder.leagueName.setText(mHeader.getFirstKey());
		}
		
		if (mHeader.getFirstKey().equals("")
				|| mHeader.getFirstKey().equalsIgnoreCase("null")) {
			holder.date.setVisibility(View.GONE);
		} else {
			holder.date.setVisibility(View.GONE);
		}
		// The default league drawable is handed to the image loader together with the logo URL and
		// the target view.
		mImageLoader.DisplayImage(mHeader.getLogoUrl(), this.mActivity,
				holder.leagueLogo, R.drawable.ic_league_default);
		return convertView;
	}

	/**
	 * Holds the views of the header
	 */
	class ViewHolder {
		TextView leagueName;
		TextView date;
		ImageView leagueLogo;
	}
}
