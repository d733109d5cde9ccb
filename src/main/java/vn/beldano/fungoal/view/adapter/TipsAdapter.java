/*
 * Shows tips as rows with a title, a readable date and a thumbnail image, using the news row
 * layout. The list passed in is kept by reference and is replaced or extended through
 * notifyListObjectChanged, and inflated rows are reused through a holder stored as the view's tag.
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
import vn.beldano.fungoal.object.Tips;
import vn.beldano.fungoal.utils.StringHelper;

public class TipsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity mActivity;
	private ImageLoader mImageLoader;

	private List<Tips> mListObject = new ArrayList<Tips>();

	public TipsAdapter(Activity _context, List<Tips> objects) {
		this.mActivity = _context;
		mInflater = LayoutInflater.from(_context);
		mImageLoader = ImageLoader.getInstance(mActivity);

		if (objects != null) {
			mListObject = objects;
		}
	}

	/**
	 * Key 1 clears the current tips before the batch is appended; any other key only appends. A
	 * null batch leaves everything unchanged and does not redraw.
	 */
	public void notifyListObjectChanged(List<Tips> objectsChanged,
			int key) {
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
			// This reuses the news row layout, so the holder's ids are the news view ids.
			convertView = mInflater.inflate(R.layout.view_listview_row_news,
					null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.txt_news_title);
			holder.datetime = (TextView) convertView
					.findViewById(R.id.txt_news_date);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.img_news_thumbnail);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (obj instanceof Tips) {
			Tips news = (Tips) obj;

			holder.title.setText(news.title);
			// The raw date field is turned into display text by StringHelper before it is shown.
			holder.datetime.setText(StringHelper
					.getHumanReadableDate(news.date));

			// The thumbnail is requested on every bind with a default drawable, so a recycled row
			// does not keep the previous tip's image.
			mImageLoader.DisplayImage(news.image, mActivity,
					holder.thumbnail,
					R.drawable.ic_news_default);
		}

		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView datetime;
		ImageView thumbnail;
	}
}
