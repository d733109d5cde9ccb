/*
 * Binds Comment objects to forum-detail rows. Each row shows the user name in the comment's own
 * color or the layout's default, the content on a white or orange bubble chosen by the comment's
 * group, a formatted time, an avatar, a level icon and up to five group icons. Rows are reused
 * through a ViewHolder kept in the view tag, and each bind sets these views again so a recycled
 * row does not keep the last comment's look. Comments can be added one at a time at either end or
 * in a batch at the front, and every change redraws the list.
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
import vn.beldano.fungoal.object.Comment;

public class ForumDetailAdapter extends BaseAdapter {

    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private DataStore mDataStore;
    /**
     * Replaced by the caller's list when one is given, so insertions made here also change the
     * caller's list.
     */
    private List<Comment> mListObject = new ArrayList<Comment>();

    public ForumDetailAdapter(Activity _activity, List<Comment> objects) {
        super();
        mContext = _activity;
        mActivity = _activity;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = ImageLoader.getInstance(mActivity);
        mDataStore = DataStore.getInstance();
        if (objects != null) {
            mListObject = objects;
        }
    }

    /**
     * Inserts one comment at index 0. A null comment is ignored and does not trigger a redraw.
     */
    public void notifyAddFirst(Comment comment) {
        if (comment != null) {
            mListObject.add(0, comment);
            notifyDataSetChanged();
        }
    }

    /**
     * Adding at index size() places the comment after the current last item. A null comment is
     * ignored.
     */
    public void notifyAddEnd(Comment comment) {
        if (comment != null) {
            mListObject.add(mListObject.size(), comment);
            notifyDataSetChanged();
        }
    }

    /**
     * The batch is inserted at the front and keeps its own order. With [a, b] and objectsChanged
     * [x, y], type 1 gives [x, y] and any other type gives [x, y, a, b]. A null batch is ignored.
     */
    public void notifyListObjectChanged(List<Comment> objectsChanged, int type) {
        if (objectsChanged != null) {
            if (type == 1) {
                mListObject.clear();
            }
            mListObject.addAll(0, objectsChanged);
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

    /**
     * The id is the position, so prepending shifts the id of every existing comment.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Object obj = mListObject.get(position);
        // All child lookups and the one-time settings below run only when a row is first inflated;
        // a recycled row gets them from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.view_listview_row_forum_detail, null);

            holder = new ViewHolder();
            holder.user_name = (TextView) convertView.findViewById(R.id.forum_detail_row_user_name);
            // The selected state is set once at inflation and is kept while the row is reused.
            holder.user_name.setSelected(true);
            // The layout's original text colors are captured here, before any comment color is
            // applied, so later binds can restore them on a recycled row.
            holder.userNameColors = holder.user_name.getTextColors();
            holder.post_content = (TextView) convertView.findViewById(R.id.forum_detail_row_post);
            holder.post_time = (TextView) convertView.findViewById(R.id.forum_detail_row_time);
            holder.user_avatar = (ImageView) convertView.findViewById(R.id.forum_detail_row_user_avatar);

            holder.iconLevel = (ImageView) convertView.findViewById(R.id.ic_level);
            holder.iconGroup1 = (ImageView) convertView.findViewById(R.id.ic_vip1);
            holder.iconGroup2 = (ImageView) convertView.findViewById(R.id.ic_vip2);
            holder.iconGroup3 = (ImageView) convertView.findViewById(R.id.ic_vip3);
            holder.iconGroup4 = (ImageView) convertView.findViewById(R.id.ic_vip4);
            holder.iconGroup5 = (ImageView) convertView.findViewById(R.id.ic_vip5);

            // storing the holder in the tag. This way we can access the tag and change the views we wish to.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (obj instanceof Comment) {
            Comment comment = (Comment) obj;
            holder.user_name.setText(comment.getUser_name());
            holder.post_content.setText(comment.getContent());
            // The date is formatted through the shared DataStore instance, and the avatar falls
            // back to default_avatar.
            holder.post_time.setText(mDataStore.formatDate(comment.getDate()));
            mImageLoader.DisplayImage(comment.getUser_avatar(), mActivity, holder.user_avatar, R.drawable.default_avatar);

            // Group 17 gets the orange bubble and every other group gets the white one. Both
            // branches set a background, so a reused row never keeps the previous one.
            if (comment.group != 17) {
                holder.post_content.setBackgroundResource(R.drawable.bg_comment_white);
            } else {
                holder.post_content.setBackgroundResource(R.drawable.bg_comment_orange);
            }

            // ImageLoader fills the level icon on every bind and uses ic_football as the
            // placeholder.
            mImageLoader.DisplayImage(comment.iconLevel, mActivity, holder.iconLevel, R.drawable.ic_football);

            // Only a non-empty color is applied; otherwise the layout's color is restored.
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            if (comment.color != null && !comment.color.equals("")) {
                holder.user_name.setTextColor(Color.parseColor(comment.color));
            } else {
                holder.user_name.setTextColor(holder.userNameColors);
            }

            // For n group icons, the first n of the five slots are shown and loaded and the rest
            // are set to GONE. For example, 3 icons fill slots 1 to 3 while slots 4 and 5 take no
            // space. These loads pass -1 as the placeholder. A size above 5 matches no case, so
            // the slots keep whatever visibility and images the reused row last had.
            switch (comment.iconsGroup.size()) {
                case 0:
                    holder.iconGroup1.setVisibility(View.GONE);
                    holder.iconGroup2.setVisibility(View.GONE);
                    holder.iconGroup3.setVisibility(View.GONE);
                    holder.iconGroup4.setVisibility(View.GONE);
                    holder.iconGroup5.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.iconGroup1.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);

                    holder.iconGroup2.setVisibility(View.GONE);
                    holder.iconGroup3.setVisibility(View.GONE);
                    holder.iconGroup4.setVisibility(View.GONE);
                    holder.iconGroup5.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.iconGroup1.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);
                    holder.iconGroup2.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(1), mActivity, holder.iconGroup2, -1);

                    holder.iconGroup3.setVisibility(View.GONE);
                    holder.iconGroup4.setVisibility(View.GONE);
                    holder.iconGroup5.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.iconGroup1.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);
                    holder.iconGroup2.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(1), mActivity, holder.iconGroup2, -1);
                    holder.iconGroup3.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(2), mActivity, holder.iconGroup3, -1);

                    holder.iconGroup4.setVisibility(View.GONE);
                    holder.iconGroup5.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.iconGroup1.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);
                    holder.iconGroup2.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(1), mActivity, holder.iconGroup2, -1);
                    holder.iconGroup3.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(2), mActivity, holder.iconGroup3, -1);
                    holder.iconGroup4.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(3), mActivity, holder.iconGroup4, -1);

                    holder.iconGroup5.setVisibility(View.GONE);
                    break;
                case 5:
                    holder.iconGroup1.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(0), mActivity, holder.iconGroup1, -1);
                    holder.iconGroup2.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(1), mActivity, holder.iconGroup2, -1);
                    holder.iconGroup3.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(2), mActivity, holder.iconGroup3, -1);
                    holder.iconGroup4.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(3), mActivity, holder.iconGroup4, -1);
                    holder.iconGroup5.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(comment.iconsGroup.get(4), mActivity, holder.iconGroup5, -1);
                    break;
            }
        }
        return convertView;
    }

    /**
     * Holds one row's child views together with the layout's original name colors, which are
     * captured once at inflation and used to restore rows that have no comment color.
     */
    class ViewHolder {
        TextView user_name;
        ColorStateList userNameColors;
        TextView post_content;
        TextView post_time;
        ImageView user_avatar;

        ImageView iconLevel;
        ImageView iconGroup1;
        ImageView iconGroup2;
        ImageView iconGroup3;
        ImageView iconGroup4;
        ImageView iconGroup5;
    }
}
