/*
 * Shows GameMini items as rows with a name and a thumbnail, reusing row views through a ViewHolder
 * kept in each view's tag. notifyListObjectChanged can replace or extend the list and then asks
 * the list view to redraw. Tapping the first row opens PickMatchActivity with Is11Game set.
 * Tapping any other row stores its GameMini through Session, keyed by this adapter, and opens
 * GameMiniDetailActivity.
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
import vn.beldano.fungoal.object.GameMini;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.view.GameMiniDetailActivity;
import vn.beldano.fungoal.view.PickMatchActivity;

public class GameMiniAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Starts empty so that a null list given to the constructor still yields zero rows. A non-null
	 * list is kept as the same object, not copied.
	 */
	private List<GameMini> mListObject = new ArrayList<GameMini>();
	private ImageLoader mImageLoader;
	private Activity mActivity;
	private DataStore mDataStore;
	private Context mContext;

	public GameMiniAdapter(Activity _context, List<GameMini> objects) {

		this.mContext = _context;
		this.mActivity = _context;
		this.mInflater = LayoutInflater.from(_context);
		this.mImageLoader = ImageLoader.getInstance(mActivity);
		this.mDataStore = DataStore.getInstance();
		if (objects != null) {
			mListObject = objects;
		}
	}

	/**
	 * A type of 1 replaces the current rows with the given ones, and any other type appends them.
	 * A null list is ignored and no redraw is requested.
	 */
	public void notifyListObjectChanged(List<GameMini> objectsChanged, int type) {
		if (objectsChanged != null) {
			if (type == 1) {
				mListObject.clear();
			}
			mListObject.addAll(objectsChanged);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return this.mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Object obj = mListObject.get(position);
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			// This a new view we inflate the new layout
			convertView = mInflater.inflate(R.layout.view_listview_row_game,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.txt_game_name);
			holder.image = (ImageView) convertView
					.findViewById(R.id.img_game_thumbnail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (obj instanceof GameMini) {
			final GameMini gameMini = (GameMini) obj;

			// Fill data
			holder.name.setText(gameMini.getName());
			mImageLoader.DisplayImage(gameMini.getImage(), this.mActivity,
					holder.image, R.drawable.ic_news_default);

			// The listener is set again on every bind, so a recycled row opens the item now at
			// this position rather than the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first row is treated specially: it does not pass its GameMini on, and
					// instead opens match picking with Is11Game set to true.
					if (position == 0) {
						Bundle b = new Bundle();
						b.putBoolean("Is11Game", true);
						mActivity.startActivity(new Intent(mContext, PickMatchActivity.class).putExtras(b));
						mActivity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						Bundle bundle = new Bundle();
						// The item is registered with Session under this adapter, and the bundle
						// carries it to the detail screen.
						Session.putSharedObject(bundle, GameMiniAdapter.this,
								gameMini);
						mActivity.startActivity(new Intent(mActivity,
								GameMiniDetailActivity.class).putExtras(bundle));
						mActivity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Holds the views of one row
	 */
	class ViewHolder {
		TextView name, link;
		ImageView image;
	}
}
