/*
 * Lists News items with title, a human-readable date and a thumbnail, and opens NewsDetailActivity
 * for the tapped item. The list from the constructor is kept by reference. It is either changed by
 * the caller and redrawn with the no-argument notifyListObjectChanged, or appended to or replaced
 * through the two-argument overload. Rows are recycled through a ViewHolder, and the News object
 * itself is passed to the detail screen through Session.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import vn.beldano.fungoal.object.News;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.view.NewsDetailActivity;

public class NewsAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<News> mListObject = new ArrayList<News>();
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	
	/**
	 * Constructor
	 * @param _context
	 * @param objects
	 */
	public NewsAdapter(Activity _context, List<News> objects) {
		mActivity = _context;
		mInflater = LayoutInflater.from(_context);
		mImageLoader = ImageLoader.getInstance(mActivity);
		if (objects != null) {
			mListObject = objects;
		}
	}
	
	
	public void notifyListObjectChanged() {
		notifyDataSetChanged();
	}
	
	
	
	/**
	 * A null list is ignored; type 1 empties the list first, and any other type appends, e.g. 10
	 * items plus 10 more gives 20.
	 */
	public void notifyListObjectChanged(List<News> objectsChanged, int type) {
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_listview_row_news, null);
			
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.txt_news_title);
			holder.datetime = (TextView)convertView.findViewById(R.id.txt_news_date);
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.img_news_thumbnail);
			
			convertView.setTag(holder);
		}
		else holder = (ViewHolder)convertView.getTag();
		
		// Rows whose object is not a News keep whatever text and listener the recycled view
		// already had.
		if (obj instanceof News) {
			final News news = (News)obj;
			
			// load news items
			holder.title.setText(news.getTitle());
			holder.datetime.setText(StringHelper.getHumanReadableDate(news.getDate()));
			mImageLoader.DisplayImage(news.getThumbnail(), mActivity, holder.thumbnail, R.drawable.ic_news_default);
			
			// The listener is set again on every bind so that the captured news matches the row's
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The tapped News is put into the bundle through Session, keyed with this
					// adapter, and then sent as intent extras.
					Session.putSharedObject(bundle, NewsAdapter.this, news);
					Intent intent = new Intent(mActivity, NewsDetailActivity.class);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}
	
	
	class ViewHolder {
		TextView title;
		TextView datetime;
		ImageView thumbnail;
	}
	
}
