/*
 * Shows a list of CategorieNews as list rows that each display only the item's name. The adapter
 * keeps the caller's list itself, and notifyListObjectChanged clears or extends that same list
 * before asking the attached view to redraw. getView reuses recycled rows through a ViewHolder
 * stored in each row's tag.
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
import vn.beldano.fungoal.object.CategorieNews;

public class CategorieAdapter extends BaseAdapter {
    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private List<CategorieNews> mCategorieNews = new ArrayList<>();
    private ImageLoader mImageLoader;
    private boolean needLogo = false;
    private int selectedRow;
    private boolean uploadingAvatar = false;
    private boolean inSpinner = false;
    private List<Object> mListObject = new ArrayList<>();

    /**
     * Stores the given list by reference without copying it, so later changes made through
     * notifyListObjectChanged also appear in the caller's list.
     */
    public CategorieAdapter(Activity _context, List<CategorieNews> objects) {
        mContext = _context;
        mActivity = _context;
        mCategorieNews = objects;
        mInflater = LayoutInflater.from(_context);

    }


    /**
     * A null objectsChanged changes nothing and triggers no redraw. With three items held, passing
     * two items with type 1 leaves two, and any other type leaves five.
     */
    public void notifyListObjectChanged(List<CategorieNews> objectsChanged,
                                        int type) {
        if (objectsChanged != null) {
            // type 1 replaces the current items instead of appending
            if (type == 1) {
                mCategorieNews.clear();
            }

            mCategorieNews.addAll(objectsChanged);

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mCategorieNews.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategorieNews.get(position);
    }

    /**
     * The id is just the row position, so it does not follow an item when the list is replaced or
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched for its TextView. A recycled row brings its
        // cached holder in its tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.view_listview_row_league, null);
            holder = new ViewHolder();
            holder.leagueTxt = (TextView) convertView
                    .findViewById(R.id.league_txt);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.leagueTxt.setText(mCategorieNews.get(position).getName());

        return convertView;
    }

    class ViewHolder {

        TextView leagueTxt;

    }
}
