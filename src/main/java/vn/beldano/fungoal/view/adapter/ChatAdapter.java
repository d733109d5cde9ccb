/*
 * Shows MatchComment entries as chat rows with a text bubble, date, user name, avatar, level icon
 * and up to five group icons. Comments are held in one list that starts empty and can be replaced
 * by the caller's list. notifyListObjectChanged clears or extends that list and then redraws.
 * getView caches each row's views in a ViewHolder tag. Because rows are recycled, every binding
 * step sets each visual property on every pass, including background, name colour and icon
 * visibility, so nothing shown for an earlier comment carries over.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.MatchComment;
import vn.beldano.fungoal.object.Team;

public class ChatAdapter extends BaseAdapter {
    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private List<MatchComment> mListObject = new ArrayList<>();
    private ImageLoader mImageLoader;
    private DataStore mDataStore;
    private Team mTeam;

    /**
     * A null list keeps the empty ArrayList that the field starts with, so getCount returns zero
     * instead of failing. A non-null list is kept by reference, and later clear and addAll calls
     * change the caller's list too.
     */
    public ChatAdapter(Activity _context, List<MatchComment> objects) {
        mContext = _context;
        mActivity = _context;

        mInflater = LayoutInflater.from(_context);
        mImageLoader = ImageLoader.getInstance(mActivity);
        mDataStore = DataStore.getInstance();

        if (objects != null) {
            mListObject = objects;
        }
    }

    public void onDestroy() {
    }

    /**
     * Redraws without touching the list, for callers that changed the shared list directly.
     */
    public void notifyListObjectChanged() {
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and triggers no redraw. Type 1 empties the list before adding,
     * and any other type appends. For example, four held comments plus three new ones give three
     * with type 1 and seven otherwise.
     */
    public void notifyListObjectChanged(List<MatchComment> objectsChanged,
                                        int type) {
        if (objectsChanged != null) {
            // type 1 replaces the current items instead of appending
            if (type == 1) {
                mListObject.clear();
            }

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
        // Positions double as ids, so an id does not stay with a comment after the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Object obj = mListObject.get(position);

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_listview_row_chat,
                    null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.txt_news_title);
            holder.datetime = (TextView) convertView
                    .findViewById(R.id.txt_news_date);
            holder.username = (TextView) convertView
                    .findViewById(R.id.txt_username);
            // Captured right after inflation, before any code changes the colour, so it holds the
            // layout's own name colours for restoring on later rebinds.
            holder.usernameColors = holder.username.getTextColors();
            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.img_matchcomment_avatar);
            holder.iconLevel = (ImageView) convertView
                    .findViewById(R.id.ic_level);
            holder.iconGroup1 = (ImageView) convertView
                    .findViewById(R.id.ic_vip1);
            holder.iconGroup2 = (ImageView) convertView
                    .findViewById(R.id.ic_vip2);
            holder.iconGroup3 = (ImageView) convertView
                    .findViewById(R.id.ic_vip3);
            holder.iconGroup4 = (ImageView) convertView
                    .findViewById(R.id.ic_vip4);
            holder.iconGroup5 = (ImageView) convertView
                    .findViewById(R.id.ic_vip5);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The list holds only MatchComment, so this check fails only for a null entry, and then no
        // binding happens at all.
        if (obj instanceof MatchComment) {
            final MatchComment matchComment = (MatchComment) obj;
            holder.title.setText(matchComment.getComment());
            holder.datetime.setText(matchComment.getDate_time());
            holder.username.setText(matchComment.getUser_name());

            // Group 17 gets the orange bubble and every other group gets the white one. Both
            // branches set a background, so a recycled row never keeps the previous comment's
            // bubble.
            if (matchComment.group != 17) {
                holder.title.setBackgroundResource(R.drawable.bg_comment_white);
            } else {
                holder.title.setBackgroundResource(R.drawable.bg_comment_orange);
            }

            // The avatar is loaded through a loader from ImageLoader.getInstance with redirects
            // allowed, and default_avatar is passed as the fallback image. The level icon below
            // goes through the cached mImageLoader with -1 in that argument.
            ImageLoader imageLoader = ImageLoader.getInstance(mContext);
            imageLoader.setAllowRedirect(true);
            imageLoader.DisplayImage(
                    matchComment.getAvatar(), mActivity, holder.avatar,
                    R.drawable.default_avatar);
            mImageLoader.DisplayImage(
                    matchComment.iconLevel, mActivity, holder.iconLevel, -1);


            // A non-empty colour string is parsed with Color.parseColor, for example "#FF8800". A
            // null or empty string restores the colours captured at inflation, which undoes a
            // custom colour left on a recycled row.
            if (matchComment.color != null && !matchComment.color.equals("")) {
                holder.username.setTextColor(Color.parseColor(matchComment.color));
            } else {
                holder.username.setTextColor(holder.usernameColors);
            }

            // For n group icons, the first n icon views become visible and icon i loads into view
            // i, while the remaining views are set to GONE. For example, two icons show views one
            // and two and hide views three to five. Hiding explicitly matters because the recycled
            // row may have shown more icons.
            switch (matchComment.iconsGroup.size()){
                case 0:
                    holder.iconGroup1.setVisibility(View.GONE);
                    holder.iconGroup2.setVisibility(View.GONE);
                    holder.iconGroup3.setVisibility(View.GONE);
                    holder.iconGroup4.setVisibility(View.GONE);
                    holder.iconGroup5.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.iconGroup1.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);

                    holder.iconGroup2.setVisibility(View.GONE);
                    holder.iconGroup3.setVisibility(View.GONE);
                    holder.iconGroup4.setVisibility(View.GONE);
                    holder.iconGroup5.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.iconGroup1.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);

                    holder.iconGroup2.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(1), mActivity, holder.iconGroup2, -1);

                    holder.iconGroup3.setVisibility(View.GONE);
                    holder.iconGroup4.setVisibility(View.GONE);
                    holder.iconGroup5.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.iconGroup1.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);

                    holder.iconGroup2.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(1), mActivity, holder.iconGroup2, -1);

                    holder.iconGroup3.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(2), mActivity, holder.iconGroup3, -1);

                    holder.iconGroup4.setVisibility(View.GONE);
                    holder.iconGroup5.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.iconGroup1.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);

                    holder.iconGroup2.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(1), mActivity, holder.iconGroup2, -1);

                    holder.iconGroup3.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(2), mActivity, holder.iconGroup3, -1);

                    holder.iconGroup4.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(3), mActivity, holder.iconGroup4, -1);

                    holder.iconGroup5.setVisibility(View.GONE);
                    break;
                case 5:
                    holder.iconGroup1.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);

                    holder.iconGroup2.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(1), mActivity, holder.iconGroup2, -1);

                    holder.iconGroup3.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(2), mActivity, holder.iconGroup3, -1);

                    holder.iconGroup4.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(3), mActivity, holder.iconGroup4, -1);

                    holder.iconGroup5.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(
                            matchComment.iconsGroup.get(4), mActivity, holder.iconGroup5, -1);
                    break;
            }


        }

        return convertView;
    }

    /**
     * Holds every view that getView rebinds, plus the layout's original name colours, so that a
     * recycled row needs no lookups.
     */
    class ViewHolder {
        TextView title;
        TextView username;
        ColorStateList usernameColors;
        TextView datetime;
        ImageView avatar;
        ImageView iconLevel;
        ImageView iconGroup1;
        ImageView iconGroup2;
        ImageView iconGroup3;
        ImageView iconGroup4;
        ImageView iconGroup5;
    }

}
