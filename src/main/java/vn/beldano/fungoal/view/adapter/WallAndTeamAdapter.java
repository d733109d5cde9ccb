/*
 * Backs a list view with a mixed list of Team, MatchComment and Section objects, all drawn in one
 * shared row layout whose four sub-layouts are shown or hidden by each item's type. Callers
 * replace, append or insert items through the notify methods, each of which changes the shared
 * list and then triggers a redraw. getView inflates a row once, caches its child views in a
 * ViewHolder tag, and rebinds the row's visible parts whenever it is reused. The delete icon on a
 * comment row removes the item from the list at once and passes the comment id to
 * JsonAccount.removeCommentWall on a background thread.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.MatchComment;
import vn.beldano.fungoal.object.Section;
import vn.beldano.fungoal.object.Team;

public class WallAndTeamAdapter extends BaseAdapter {
	/**
	 * Holds the rows. The constructor stores the caller's list itself when one is given, so the
	 * notify methods and deletions then change that same caller-owned list.
	 */
	private List<Object> mListObject = new ArrayList<Object>();
	/**
	 * When true, the delete icon shows on every comment, not only on comments written by the
	 * signed-in account.
	 */
	private boolean able2Delete = false;
	private Activity mActivity;
	private Context mContext;
	private LayoutInflater mInflater;
	private DataStore mDataStore;
	private ImageLoader mImageLoader;

	public WallAndTeamAdapter(Activity _activity, List<Object> objects) {
		mContext = _activity;
		mActivity = _activity;
		mInflater = LayoutInflater.from(_activity);
		mDataStore = DataStore.getInstance();
		mImageLoader = ImageLoader.getInstance(_activity);

		// A null list keeps the empty ArrayList, so getCount returns 0 instead of failing.
		if (objects != null)
			mListObject = objects;
	}

	public void setAble2Delete(boolean value) {
		this.able2Delete = value;
	}

	/**
	 * Any type other than 1 appends to the end. A null list is ignored and no redraw happens.
	 */
	public void notifyListObjectChanged(List<Object> objectsChanged, int type) {

		if (objectsChanged != null) {
			// type 1 replaces the current content
			if (type == 1) {
				mListObject.clear();
			}
			mListObject.addAll(objectsChanged);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Inserts the new items before the current first row and keeps their order; for example, rows
	 * [A, B] plus [X, Y] give [X, Y, A, B].
	 */
	public void notifyListAddAllFirst(List<Object> objectsChanged) {

		if (objectsChanged != null) {
			mListObject.addAll(0, objectsChanged);
			notifyDataSetChanged();
		}
	}

	/**
	 * With type 1 the list is cleared first, so position must then be 0 or addAll throws
	 * IndexOutOfBoundsException. Otherwise position may range from 0 to the current size.
	 */
	public void notifyListObjectChangedAtPosition(List<Object> objectsChanged, int position, int type) {

		if (objectsChanged != null) {
			if (type == 1) {
				mListObject.clear();
			}
			mListObject.addAll(position, objectsChanged);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mListObject.size();
	}
	
	/**
	 * Counts only MatchComment rows, so headers, load-more rows and teams are left out; for
	 * example, [Section, comment, comment, Section] gives 2.
	 */
	public int getWallCount(){
		int result = 0;
		for(Object obj : mListObject) {
			if(obj instanceof MatchComment) {
				result ++;
			}
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// position must be below getCount, because the item is read before any view work.
		final Object obj = mListObject.get(position);

		ViewHolder holder;
		// setup view
		if (convertView == null) {
			// Inflated without a parent, so the root layout params from the XML are not applied.
			// This one layout serves every item type.
			convertView = mInflater.inflate(R.layout.view_listview_row_wall_and_team, null);
			holder = new ViewHolder();
			holder.layoutComment = (RelativeLayout) convertView.findViewById(R.id.layout_comment);
			holder.layoutTeam = (RelativeLayout) convertView.findViewById(R.id.layout_team);
			holder.layoutHeader = (RelativeLayout) convertView.findViewById(R.id.layout_header);
			holder.layoutLoadmore = (RelativeLayout) convertView.findViewById(R.id.layout_loadmore);

			holder.user_name = (TextView) convertView.findViewById(R.id.txt_matchcomment_username);
			// Captures the layout's default name colors once, so a reused row can restore them
			// when a comment has no custom color.
			holder.userNameColors = holder.user_name.getTextColors();
			holder.datetime = (TextView) convertView.findViewById(R.id.txt_matchcomment_datetime);
			holder.comment = (TextView) convertView.findViewById(R.id.txt_match_comment);
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_matchcomment_avatar);
			holder.delete = (ImageView) convertView.findViewById(R.id.img_delete);

			holder.logo = (ImageView) convertView.findViewById(R.id.team_logo);
			holder.teamName = (TextView) convertView.findViewById(R.id.team_name);
			holder.fanCount = (TextView) convertView.findViewById(R.id.label_fan);

			holder.iconLevel = (ImageView) convertView.findViewById(R.id.ic_level);
			holder.iconGroup1 = (ImageView) convertView.findViewById(R.id.ic_vip1);
			holder.iconGroup2 = (ImageView) convertView.findViewById(R.id.ic_vip2);
			holder.iconGroup3 = (ImageView) convertView.findViewById(R.id.ic_vip3);
			holder.iconGroup4 = (ImageView) convertView.findViewById(R.id.ic_vip4);
			holder.iconGroup5 = (ImageView) convertView.findViewById(R.id.ic_vip5);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each branch sets the visibility of all four sub-layouts, because a recycled row may
		// still show another type's section.
		if (obj instanceof Team) {
			Team team = (Team) obj;
			holder.layoutComment.setVisibility(View.GONE);
			holder.layoutHeader.setVisibility(View.GONE);
			holder.layoutLoadmore.setVisibility(View.GONE);
			holder.layoutTeam.setVisibility(View.VISIBLE);

			holder.teamName.setText(team.getName());
			holder.fanCount.setText("" + team.getFan_count());
			mImageLoader.DisplayImage(team.getLogo(), mActivity, holder.logo, R.drawable.ic_club_default);

		} else if (obj instanceof MatchComment) {
			// Declared final so the delete listener below can capture it.
			final MatchComment matchComment = (MatchComment) obj;
			holder.layoutComment.setVisibility(View.VISIBLE);
			holder.layoutLoadmore.setVisibility(View.GONE);
			holder.layoutHeader.setVisibility(View.GONE);
			holder.layoutTeam.setVisibility(View.GONE);

			holder.user_name.setText(matchComment.getUser_name());
			// Group 17 gets the orange bubble and every other group gets the white one.
			if(matchComment.group != 17) {
				holder.comment.setBackgroundResource(R.drawable.bg_comment_white);
			} else {
				holder.comment.setBackgroundResource(R.drawable.bg_comment_orange);
			}
			holder.datetime.setText(mDataStore.formatDate(matchComment.getDate_time()));
			holder.comment.setText(matchComment.getComment());

			mImageLoader.DisplayImage(matchComment.getAvatar(), mActivity, holder.avatar, R.drawable.default_avatar);
			
			mImageLoader.DisplayImage(matchComment.iconLevel, mActivity, holder.iconLevel, R.drawable.ic_football);
			// A null or empty color restores the cached default colors. Otherwise the string goes
			// to Color.parseColor, which throws IllegalArgumentException on a value it cannot
			// parse.
			if(matchComment.color != null && !matchComment.color.equals("")) {
				holder.user_name.setTextColor(Color.parseColor(matchComment.color));
			} else {
				holder.user_name.setTextColor(holder.userNameColors);
			}
			// Shows one group icon per entry, filling the slots in order and hiding the rest. With
			// more than five entries the default branch changes nothing, so the slots keep
			// whatever visibility the recycled row already had.
			switch (matchComment.iconsGroup.size()) {
			case 0:
				holder.iconGroup1.setVisibility(View.GONE);
				holder.iconGroup2.setVisibility(View.GONE);
				holder.iconGroup3.setVisibility(View.GONE);
				holder.iconGroup4.setVisibility(View.GONE);
				holder.iconGroup5.setVisibility(View.GONE);
				break;
			case 1:
				holder.iconGroup1.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);
				holder.iconGroup2.setVisibility(View.GONE);
				holder.iconGroup3.setVisibility(View.GONE);
				holder.iconGroup4.setVisibility(View.GONE);
				holder.iconGroup5.setVisibility(View.GONE);
				break;
			case 2:
				holder.iconGroup1.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);
				holder.iconGroup2.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(1), mActivity, holder.iconGroup2, -1);
				holder.iconGroup3.setVisibility(View.GONE);
				holder.iconGroup4.setVisibility(View.GONE);
				holder.iconGroup5.setVisibility(View.GONE);
				break;
			case 3:
				holder.iconGroup1.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);
				holder.iconGroup2.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(1), mActivity, holder.iconGroup2, -1);
				holder.iconGroup3.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(2), mActivity, holder.iconGroup3, -1);
				holder.iconGroup4.setVisibility(View.GONE);
				holder.iconGroup5.setVisibility(View.GONE);
				break;
			case 4:
				holder.iconGroup1.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);
				holder.iconGroup2.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(1), mActivity, holder.iconGroup2, -1);
				holder.iconGroup3.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(2), mActivity, holder.iconGroup3, -1);
				holder.iconGroup4.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(3), mActivity, holder.iconGroup4, -1);
				holder.iconGroup5.setVisibility(View.GONE);
				break;
			case 5:
				holder.iconGroup1.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);
				holder.iconGroup2.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(1), mActivity, holder.iconGroup2, -1);
				holder.iconGroup3.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(2), mActivity, holder.iconGroup3, -1);
				holder.iconGroup4.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(3), mActivity, holder.iconGroup4, -1);
				holder.iconGroup5.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(matchComment.iconsGroup.get(4), mActivity, holder.iconGroup5, -1);
				break;
			default:
				break;
			}

			Account me = mDataStore.getAccount();
			if (me.getId() == matchComment.getUser_id()) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				if (able2Delete)
					holder.delete.setVisibility(View.VISIBLE);
				else
					holder.delete.setVisibility(View.GONE);
			}
			// The listener is set again on every bind, so a recycled row deletes the item it
			// currently shows, captured through the final position and matchComment.
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new Thread() {
						@Override
						public void run() {
							JsonAccount.removeCommentWall(matchComment.getId());
						}
					}.start();
					// The row is removed at once, without waiting for the background call to
					// finish.
					mListObject.remove(position);
					notifyDataSetChanged();

				}
			});
		} else if (obj instanceof Section) {
			Section section = (Section) obj;
			// type 0 is a header, anything else is the load-more row
			if(section.type == 0) {
				holder.layoutComment.setVisibility(View.GONE);
				holder.layoutHeader.setVisibility(View.VISIBLE);
				holder.layoutLoadmore.setVisibility(View.GONE);
				holder.layoutTeam.setVisibility(View.GONE);
			} else {
				holder.layoutComment.setVisibility(View.GONE);
				holder.layoutHeader.setVisibility(View.GONE);
				holder.layoutLoadmore.setVisibility(View.VISIBLE);
				holder.layoutTeam.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		RelativeLayout layoutComment;
		RelativeLayout layoutTeam;
		RelativeLayout layoutHeader;
		RelativeLayout layoutLoadmore;
		TextView user_name, datetime, comment;
		ColorStateList userNameColors;
		TextView fanCount;
		TextView teamName;
		ImageView avatar, delete;
		ImageView logo;
		ImageView iconGroup1;
		ImageView iconGroup2;
		ImageView iconGroup3;
		ImageView iconGroup4;
		ImageView iconGroup5;
		ImageView iconLevel;
	}
}
