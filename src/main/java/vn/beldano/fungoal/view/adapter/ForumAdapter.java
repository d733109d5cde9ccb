/*
 * Binds a list of Post objects to forum rows, each showing the post's date without seconds, its
 * name, its comment count and its like count. Row views are reused through a ViewHolder kept in
 * the view tag. The list is shared with the caller and changed through notifyListObjectChanged;
 * these rows have no click handling of their own.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Post;

public class ForumAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Replaced by the caller's list when one is given, so the adapter and the caller share one
     * instance.
     */
    private List<Post> mListObject = new ArrayList<Post>();
    private ImageLoader mImageLoader;
    private Activity mActivity;

    public ForumAdapter(Activity _activity, List<Post> objects) {
        super();
        mContext = _activity;
        mActivity = _activity;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = ImageLoader.getInstance(_activity);
        if (objects != null) {
            mListObject = objects;
        }
    }

    /**
     * A type of 1 clears the list before adding and any other value appends. A null list leaves
     * everything unchanged and does not redraw.
     */
    public void notifyListObjectChanged(List<Post> objectsChanged, int type) {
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
        return mListObject.size();
    }

    @Override
    public Object getItem(int position) {
        return mListObject.get(position);
    }

    /**
     * The id is the position, so it does not stay with a post when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Object obj = mListObject.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.view_listview_row_forum, null);

            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.forum_row_post_date);
            holder.title = (TextView) convertView.findViewById(R.id.forum_row_post_title);
            holder.commentCount = (TextView) convertView.findViewById(R.id.forum_row_comment_count);
            holder.likeCount = (TextView) convertView.findViewById(R.id.forum_row_like_count);

            // storing the holder in the tag. This way we can access the tag and change the views we wish to.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All four text views are set on every bind, so a recycled row shows none of its previous
        // post.
        if (obj instanceof Post) {
            Post post = (Post) obj;
            holder.date.setText(post.getDateWithoutSecond());
            holder.title.setText(post.getName());
            // The counts are turned into Strings first, because setText with an int argument would
            // treat it as a string resource id.
            holder.commentCount.setText(post.getComment_count() + "");
            holder.likeCount.setText(post.getLike_count() + "");
        }
        return convertView;
    }

    class ViewHolder {
        TextView date;
        TextView title;
        TextView commentCount;
        TextView likeCount;
    }
}
