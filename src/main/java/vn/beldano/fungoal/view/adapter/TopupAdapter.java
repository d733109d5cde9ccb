/*
 * Lists top-up options as single text rows, each showing a Topup's message. Tapping a row logs an
 * analytics event through EasyTracker, whose context the constructor sets, then opens an SMS
 * composer addressed to the option's shortcode with its command as the body. The lifecycle hooks
 * are empty except onResume, which redraws the list.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.object.Topup;

public class TopupAdapter extends BaseAdapter {

	private List<Topup> mListObject = new ArrayList<Topup>();
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater mInflater;

	// Constructor
	public TopupAdapter(Activity _context, List<Topup> objects) {
		EasyTracker.getInstance().setContext(_context);
		this.mActivity = _context;
		this.mContext = _context;
		this.mInflater = LayoutInflater.from(_context);

		// A null list leaves the adapter empty; otherwise the caller's list object is kept and
		// later edited by notifyListObjectChanged.
		if (objects != null)
			this.mListObject = objects;
	}

	/**
	 * Redraws the rows from the list as it stands, without adding or removing anything.
	 */
	public void notifyListObjectChanged() {
		
			notifyDataSetChanged();
		
	}

	public void onDestroy() {
	}

	public void onResume() {
		notifyDataSetChanged();
	}

	public void onPause() {
	}

	public void onStop() {
	}

	/**
	 * Type 1 replaces the contents and any other value appends; null input leaves both the list
	 * and the view untouched.
	 */
	public void notifyListObjectChanged(List<Topup> objectsChanged, int type) {
		if (objectsChanged != null) {
			if(type == 1)
				mListObject.clear();
			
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
		ViewHolder holder;
		// A null entry fails the instanceof test below, so its row keeps whatever text and
		// listener it had before.
		Object obj = mListObject.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_listview_row_topup, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.txt_sms);
			holder.row = (RelativeLayout) convertView.findViewById(R.id.layout_row);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (obj instanceof Topup) {
			final Topup category = (Topup) obj;
			holder.name.setText(category.message);
			holder.row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The action is "TopUp." plus the deposit, so a deposit of 10000 gives
					// "TopUp.10000", logged with a value of 0.
					EasyTracker.getTracker().trackEvent(
							"RowClick",
							"TopUp." + category.deposit,
							"TopupActivity", 0l);

					// Open the SMS app with the top-up command prefilled
					Uri uri = Uri.parse("smsto:"+ category.shortcode);
					// ACTION_SENDTO limits handlers to apps that accept the smsto: scheme;
					// startActivity throws ActivityNotFoundException if no such app is installed.
					Intent it = new  Intent(Intent.ACTION_SENDTO, uri);
					String command = category.command;
					it.putExtra("sms_body", command);
					mContext.startActivity(it);
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		TextView name;
		RelativeLayout row;
	}
}
