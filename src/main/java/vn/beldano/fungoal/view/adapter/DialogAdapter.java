/*
 * Feeds a dialog list whose items are shown as titles when they are strings. Only MODE_MAIN_MENU
 * adds behaviour. Its first row shows a badge with the stored account's waiting-bet count, and
 * each row position is tied to a fixed navigation action. notifySelectedRowChanged stores a new
 * selectedRow and redraws the list.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.ClientServer;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.view.FeedbackActivity;
import vn.beldano.fungoal.view.ServicesActivity;
import vn.beldano.fungoal.view.TopFanActivity;
import vn.beldano.fungoal.view.holder.BettedHolder;

public class DialogAdapter extends BaseAdapter
{
	/**
	 * Only MODE_MAIN_MENU is tested in getView; other modes just set the title text.
	 */
	public static final int MODE_MAIN_MENU = 0;
	public static final int MODE_POPUP_MENU = 1;
	public static final int MODE_CHANGE_AVATAR = 2;
	public static final int MODE_CHARGING_CARD = 3;
	public static final int MODE_DOWNLOAD_CHOOSER = 4;

	
	/**
	 * A null list from the constructor keeps this empty default, so getCount returns 0.
	 */
	private List<Object> mListObject = new ArrayList<Object>();
	private LayoutInflater mInflater;
	private Context mContext;
	private Activity mActivity;
	private ImageLoader mImageLoader;
	private int mMode = 0;
	private int selectedRow;

	public DialogAdapter(Activity _context, List<Object> objects,int _mode,int _seledRow)
	{
		mContext = _context;
		mActivity = _context;
		selectedRow = _seledRow;
		mInflater = LayoutInflater.from(_context);
		mMode = _mode;
		mImageLoader = ImageLoader.getInstance(_context);
		if (objects != null)
		{
			mListObject = objects;
		}
	}

	public void notifySelectedRowChanged(int selectedRowId)
	{
		selectedRow = selectedRowId;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return mListObject.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Caches the row's child views in its tag so recycled rows skip lookups.
	 */
	class ViewHolder
	{
		TextView title;
		LinearLayout notiRegion;
		TextView notiTxt;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final int pos = position;
		Object obj = mListObject.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.view_listview_row_dialog, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.txt_dialog_title);
			holder.notiRegion = (LinearLayout) convertView.findViewById(R.id.right_noti_region);
			holder.notiTxt = (TextView) convertView.findViewById(R.id.right_noti_txt);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Non-String items leave the possibly recycled row exactly as it was.
		if (obj instanceof String)
		{
			String title_txt = (String) obj;
			holder.title.setText(title_txt);
			if (mMode == MODE_MAIN_MENU)
			{
				// the first row shows the number of waiting bets
				if (position == 0)
				{
					holder.notiRegion.setVisibility(View.VISIBLE);
					DataStore dataStore = DataStore.getInstance();
					Account account = dataStore.getAccount();
					// A count of 0 hides the badge, and any other count shows it as text, for
					// example 3 becomes "3". Every branch sets the visibility because a recycled
					// row may still show another row's badge.
					if (account.getBet_waiting() == 0)
					{
						holder.notiRegion.setVisibility(View.GONE);
					}
					else
					{

						holder.notiRegion.setVisibility(View.VISIBLE);
						holder.notiTxt.setText(account.getBet_waiting()+"");

					}
				}
				else
				{
					holder.notiRegion.setVisibility(View.GONE);
				}
				
				// The action is chosen by the fixed position pos, not by the title text. Positions
				// above 4 match no case but still get the transition below.
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Context context = v.getContext();
						Bundle bundle = new Bundle();
						switch (pos)
						{
						case 0:
						{
							// Sent through the app-local broadcast manager, so only receivers in
							// this process registered for EVENT_CLOSE_MENU react.
							LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("EVENT_CLOSE_MENU"));
						}
							break;
						case 1:
						{
							bundle.putInt("SelectedActivity", 0);
							// Started with FLAG_ACTIVITY_NEW_TASK and "SelectedActivity" set to 0
							// in the extras.
							context.startActivity(new Intent(context,BettedHolder.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle));
						}
							break;
						case 2:
						{
							// Opens the top-fan screen with "TopFanMode" set to 6.
							bundle.putInt("TopFanMode", 6);
							context.startActivity(new Intent(context,TopFanActivity.class).putExtras(bundle));
						}
							break;
						case 3:
						{
							context.startActivity(new Intent(context,FeedbackActivity.class));
						}
							break;
						case 4:
						{
							DataStore dataStore = DataStore.getInstance();
							String baseUrl = dataStore.getConfig("service_url");
							ClientServer cs = ClientServer.getInstance();
							// The service address is built by ClientServer from the stored
							// service_url config, then passed with the menu title as "url" and
							// "title".
							String url = cs.getUrlService(baseUrl);
							String title = mActivity.getString(R.string.menu_service);
							Intent intentService = new Intent(context,ServicesActivity.class);
							intentService.putExtra("url",url);
							intentService.putExtra("title",title);
							context.startActivity(intentService);
						}
							break;
						}
						// Runs after every click, including position 0, which starts no activity.
						mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});
			}
		}
		
		return convertView;
	}
}
