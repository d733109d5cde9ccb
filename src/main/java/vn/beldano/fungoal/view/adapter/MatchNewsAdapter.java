/*
 * Lists news items tied to a match, showing each item's title, a date formatted by DataStore and a
 * thumbnail loaded by the shared ImageLoader. Tapping a row copies the item's fields into a new
 * News object. That object is put into a Bundle through Session.putSharedObject and
 * NewsDetailActivity is started with it. The constructor keeps the given list by reference, and
 * notifyListObjectChanged only asks the view to redraw after the caller has changed that list.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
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
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.MatchNews;
import vn.beldano.fungoal.object.News;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.NewsDetailActivity;

public class MatchNewsAdapter extends BaseAdapter {

	private Context mContext;
	private Activity mActivity;
	private List<MatchNews> mListObject = new ArrayList<MatchNews>();
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DataStore mDataStore;
	
	/**
	 * Constructor
	 * @param _context
	 * @param objects
	 */
	public MatchNewsAdapter(Activity _context, List<MatchNews> objects) {
		mContext = _context;
		mActivity = _context;
		mInflater = LayoutInflater.from(_context);
		mImageLoader = ImageLoader.getInstance(mActivity);
		mDataStore = DataStore.getInstance();
		if (objects != null) {
			// A null list leaves the empty default, so the adapter shows no rows instead of
			// failing.
			mListObject = objects;
		}
	}
	
	
	public void notifyListObjectChanged() {
		notifyDataSetChanged();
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
		// Views are looked up only when a row is first inflated; recycled rows reuse the
		// ViewHolder kept in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_listview_row_news, null);
			
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.txt_news_title);
			holder.datetime = (TextView)convertView.findViewById(R.id.txt_news_date);
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.img_news_thumbnail);
			
			convertView.setTag(holder);
		}
		else holder = (ViewHolder)convertView.getTag();

		if (obj instanceof MatchNews) {
			final MatchNews matchnews = (MatchNews)obj;
			
			// load news items
			holder.title.setText(matchnews.getTitle());
			// Unlike NewsAdapter, the date here is formatted by DataStore.formatDate instead of
			// StringHelper.
			holder.datetime.setText(mDataStore.formatDate(matchnews.getDate_time()));
			
			mImageLoader.DisplayImage(matchnews.getImg_news(), mActivity, holder.thumbnail, R.drawable.ic_news_default);
			
			// The click listener is attached again on every bind so that a recycled row opens the
			// item now shown, not the one it first held.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Only id, date, title, content and intro are copied into the News object; the
					// thumbnail is not passed on.
					News mNews = new News();
					mNews.setId(matchnews.getId());
					mNews.setDate(matchnews.getDate_time());
					mNews.setTitle(matchnews.getTitle());
					mNews.setContent(matchnews.getContent());
					mNews.setIntro(matchnews.getIntro());
					// The News object is handed to the detail screen through Session, keyed with
					// this adapter, and travels in the intent extras rather than as a parcel.
					Session.putSharedObject(bundle, MatchNewsAdapter.this, mNews);
					Intent i = new Intent(mActivity, NewsDetailActivity.class);
					i.putExtras(bundle);
					mActivity.startActivity(i);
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
