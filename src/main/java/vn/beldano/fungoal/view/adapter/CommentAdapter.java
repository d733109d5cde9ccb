/*
 * Lists Comment entries as rows with the user's name, the comment text, a readable date and a
 * rounded avatar. A single list, held by reference when the caller supplies one, is the data for
 * every method. Callers can insert a comment at the top or the bottom, or replace or extend the
 * whole list. Each change refreshes the view, and getView binds rows through cached ViewHolder
 * tags.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Comment;
import vn.beldano.fungoal.object.News;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.view.gui.RoundedImageView;

public class CommentAdapter extends BaseAdapter {
    private Activity mActivity;
    private LayoutInflater mInflater;
    private List<Comment> mListObject = new ArrayList<>();
    private ImageLoader mImageLoader;

    /**
     * The news argument is accepted but not stored. A null comments list leaves the initial empty
     * ArrayList in place.
     */
    public CommentAdapter(Activity _context,
                          List<Comment> comments, News news) {
        mImageLoader = ImageLoader.getInstance(_context);

        mInflater = LayoutInflater.from(_context);

        mActivity = _context;

        if (comments != null)
            mListObject = comments;
    }

    /**
     * Inserting at index 0 moves every existing comment down one position, so the newest comment
     * shows first. A null comment is ignored and causes no redraw.
     */
    public void notifyAddFirst(Comment comment) {
        if (comment != null) {
            mListObject.add(0, comment);

            notifyDataSetChanged();
        }
    }

    /**
     * Adding at index size() is the same as appending. A null comment is ignored, as in
     * notifyAddFirst.
     */
    public void notifyAddEnd(Comment comment) {
        if (comment != null) {
            mListObject.add(mListObject.size(), comment);

            notifyDataSetChanged();
        }
    }

    /**
     * Type 1 replaces the held comments, and any other type appends to them. A null list leaves
     * everything unchanged.
     */
    public void notifyListObjectChanged(List<Comment> objectsChanged,
                                        int type) {
        if (objectsChanged != null) {
            // type 1 replaces the current items instead of appending
            if (type == 1)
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
    public Comment getItem(int position) {
        return mListObject.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Row views are looked up only once, when a row is first inflated. Recycled rows bring
        // their holder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.view_listview_row_news_comment, null);

            holder = new ViewHolder();
            holder.user_name = (TextView) convertView
                    .findViewById(R.id.txt_comment_name);
            holder.contentComment = (TextView) convertView
                    .findViewById(R.id.txt_comment_content);
            holder.date = (TextView) convertView
                    .findViewById(R.id.txt_comment_date);
            holder.user_avatar = (RoundedImageView) convertView
                    .findViewById(R.id.img_comment_avatar);
            convertView.setTag(holder);
        } else  holder = (ViewHolder) convertView.getTag();

        Comment comment = mListObject.get(position);
        holder.user_name.setText(comment.getUser_name());
        holder.contentComment.setText(comment.getContent());
        // The raw date is turned into display text by StringHelper.getHumanReadableDate, and
        // default_avatar is passed as the fallback for the avatar load.
        holder.date.setText(StringHelper.getHumanReadableDate(comment.getDate()));
        mImageLoader.DisplayImage(comment.getUser_avatar(), mActivity,
                holder.user_avatar, R.drawable.default_avatar);

        return convertView;
    }

    class ViewHolder {
        TextView user_name, contentComment, date;
        RoundedImageView user_avatar;
    }
}
