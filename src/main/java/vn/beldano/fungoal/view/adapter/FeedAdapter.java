/*
 * Binds a list of feed items to rows that show a name, a human-readable date, a second line of
 * text and a rounded avatar, and opens a detail screen when a row is tapped. A tap shows a
 * cancellable progress dialog and starts a worker thread. That thread first calls
 * JsonFeed.readFeed with the feed's feedId, then loads the detail object selected by feed.type.
 * Each result is posted back to the UI thread, which dismisses the dialog and, on success, puts
 * the object into a Bundle through Session and starts the matching activity. The item list is
 * shared with the caller and is changed here only through notifyListObjectChanged.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonFeed;
import vn.beldano.fungoal.clientserver.JsonMatch;
import vn.beldano.fungoal.clientserver.JsonMessage;
import vn.beldano.fungoal.clientserver.JsonNews;
import vn.beldano.fungoal.clientserver.JsonPost;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Feed;
import vn.beldano.fungoal.object.MessageThread;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.view.ForumDetailActivity;
import vn.beldano.fungoal.view.LiveDetailActivity;
import vn.beldano.fungoal.view.NewsDetailActivity;
import vn.beldano.fungoal.view.PMDetailActivity;
import vn.beldano.fungoal.view.UserDetailActivity;
import vn.beldano.fungoal.view.gui.RoundedImageView;
import vn.beldano.fungoal.view.holder.BettedHolder;
import vn.beldano.fungoal.view.holder.PredictedTabHolder;

/**
 * Items are held as plain Objects, and getView binds only those that are Feed instances.
 */
public class FeedAdapter extends BaseAdapter {

    /**
     * mContext and mActivity hold the same Activity. mContext is used for inflation, dialogs and
     * most launches; mActivity is used for runOnUiThread, the image loader and the match launches.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty list and is replaced by the caller's list when one is given. Both then
     * refer to the same instance, so edits made here also appear in the caller's list.
     */
    private List<Object> mListObject = new ArrayList<Object>();
    private ImageLoader mImageLoader;
    private DataStore mDataStore;
    private Activity mActivity;

    /**
     * A null list keeps the empty default, so getCount returns 0 instead of failing.
     */
    public FeedAdapter(Activity _context, List<Object> objects) {
        super();
        mContext = _context;
        mActivity = _context;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = ImageLoader.getInstance(mActivity);
        mDataStore = DataStore.getInstance();
        if (objects != null) {
            mListObject = objects;
        }
    }

    /**
     * Only redraws the rows. Use it after the shared list has been edited from outside the
     * adapter.
     */
    public void notifyListObjectChanged() {
        notifyDataSetChanged();
    }

    /**
     * A type of 1 replaces the contents and any other value appends. For example, with items [a,
     * b] and objectsChanged [c], type 1 leaves [c] and type 0 leaves [a, b, c]. A null list is
     * ignored and triggers no redraw.
     */
    public void notifyListObjectChanged(List<Object> objectsChanged, int type) {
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
     * The id is the position itself, so an item's id changes when items before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView carries its ViewHolder in the tag, so the four findViewById lookups
     * run only once for each inflated row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Object obj = mListObject.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.view_listview_row_feed, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.txt_username);
            holder.datetime = (TextView) convertView.findViewById(R.id.txt_date);
            holder.subTitle = (TextView) convertView.findViewById(R.id.txt_last_msg);
            holder.thumbnail = (RoundedImageView) convertView.findViewById(R.id.img_avatar);
            // storing the holder in the tag. This way we can access the tag and change the views we wish to.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items that are not Feed instances are returned without binding, so a recycled row keeps
        // the text and click listener it had for its previous item.
        if (obj instanceof Feed) {
            final Feed feed = (Feed) obj;
            holder.title.setText(feed.firstText);
            holder.datetime.setText(StringHelper.getHumanReadableDate(feed.date));
            holder.subTitle.setText(feed.secondText);
            // ImageLoader fills the avatar and shows default_avatar as the placeholder.
            mImageLoader.DisplayImage(feed.image, mActivity, holder.thumbnail, R.drawable.default_avatar);

            // A new listener is set on every bind so that a recycled row always opens the feed it
            // currently shows. feed is final so that both the listener and the worker thread can
            // capture it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because the dialog is cancelable, the user can close it with back. The
                    // isShowing checks later skip dismissing a dialog that is already closed.
                    final ProgressDialog mProgressBar = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading_default), true);
                    mProgressBar.setCancelable(true);
                    // The network calls run on this worker thread. Every branch except type 6
                    // posts its dialog dismissal and activity launch through runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            // This runs before any detail load, for every type including 6, and
                            // whether or not the later load succeeds.
                            JsonFeed.readFeed(feed.feedId);
                            // Types 1 to 5 each load one object by feed.id and open its screen
                            // only when the load reports success; a failed load only closes the
                            // dialog, with no message. A type outside 1 to 6 matches no case, so
                            // nothing opens and the dialog stays up until the user cancels it.
                            switch (feed.type) {
                                // Builds a MessageThread from feed.id and the sender fields of the
                                // first loaded message, so a successful response must contain at
                                // least one message.
                                case 1:
                                    //message
                                    final JsonMessage jsMessage = JsonMessage.loadMessageInThread(feed.id, 1);
                                    if (jsMessage.isSuccess()) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgressBar != null && mProgressBar.isShowing()) {
                                                    mProgressBar.dismiss();
                                                }

                                                Bundle bundle = new Bundle();
                                                MessageThread thread = new MessageThread();
                                                thread.setThreadId(feed.id);
                                                thread.setSenderName(jsMessage.messages.get(0).getSenderName());
                                                thread.setIsSystem(jsMessage.messages.get(0).getIsSystem());
                                                thread.setSenderId(jsMessage.messages.get(0).getSenderId());
                                                // The thread is stored in the bundle through Session
                                                // with this adapter as the second argument, while
                                                // the other branches pass mContext there.
                                                // PMDetailActivity then receives the bundle as its
                                                // extras.
                                                Session.putSharedObject(bundle, FeedAdapter.this, thread);
                                                mContext.startActivity(new Intent(mContext, PMDetailActivity.class).putExtras(bundle));
                                            }
                                        });
                                    } else {
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgressBar != null && mProgressBar.isShowing()) {
                                                    mProgressBar.dismiss();
                                                }
                                            }
                                        });
                                    }
                                    break;
                                case 2:
                                    // Unlike the other branches, success here also needs a
                                    // non-empty news list, because get(0) is read on the UI
                                    // thread.
                                    final JsonNews js = JsonNews.loadNewsDetail(feed.id);
                                    if (js.isSuccess() && js.news.size() > 0) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgressBar != null && mProgressBar.isShowing()) {
                                                    mProgressBar.dismiss();
                                                }

                                                Bundle bundle = new Bundle();
                                                Session.putSharedObject(bundle, mContext, js.news.get(0));
                                                Intent i = new Intent(mContext, NewsDetailActivity.class);
                                                i.putExtras(bundle);
                                                mContext.startActivity(i);
                                            }
                                        });
                                    } else {
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgressBar != null && mProgressBar.isShowing()) {
                                                    mProgressBar.dismiss();
                                                }
                                            }
                                        });
                                    }
                                    break;
                                case 3:
                                    // The first account in the response is passed to
                                    // UserDetailActivity.
                                    final JsonAccount jsAccount = JsonAccount.loadInfo(feed.id);
                                    if (jsAccount.isSuccess()) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgressBar != null && mProgressBar.isShowing()) {
                                                    mProgressBar.dismiss();
                                                }

                                                Bundle bundle = new Bundle();
                                                Session.putSharedObject(bundle, mContext, jsAccount.accounts.get(0));
                                                mContext.startActivity(new Intent(mContext, UserDetailActivity.class).putExtras(bundle));
                                            }
                                        });
                                    } else {
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgressBar != null && mProgressBar.isShowing()) {
                                                    mProgressBar.dismiss();
                                                }
                                            }
                                        });
                                    }
                                    break;
                                case 4:
                                    // The loaded match is passed on unchanged, and its timeout
                                    // decides which screen opens.
                                    final JsonMatch jsMatch = JsonMatch.loadMatchDetail(feed.id);
                                    if (jsMatch.isSuccess()) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgressBar != null && mProgressBar.isShowing()) {
                                                    mProgressBar.dismiss();
                                                }

                                                Bundle bundle = new Bundle();
                                                Session.putSharedObject(bundle, mContext, jsMatch.match);

                                                // A timeout of 0 opens PredictedTabHolder in a new
                                                // task, and any other value opens
                                                // LiveDetailActivity. For example, a timeout of 0
                                                // takes the first branch and a timeout of 5 takes
                                                // the second.
                                                if (jsMatch.match.getMatch_timeout() == 0) {
                                                    mActivity.startActivity(new Intent(mActivity, PredictedTabHolder.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle));
                                                } else {
                                                    mActivity.startActivity(new Intent(mActivity, LiveDetailActivity.class).putExtras(bundle));
                                                }
                                            }
                                        });
                                    } else {
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgressBar != null && mProgressBar.isShowing()) {
                                                    mProgressBar.dismiss();
                                                }
                                            }
                                        });
                                    }
                                    break;
                                case 5:
                                    // The first post of the loaded topic detail opens
                                    // ForumDetailActivity, launched with FLAG_ACTIVITY_NEW_TASK.
                                    final JsonPost jsTeam = JsonPost.loadListTopicDetail(feed.id);
                                    if (jsTeam.isSuccess()) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgressBar != null && mProgressBar.isShowing()) {
                                                    mProgressBar.dismiss();
                                                }

                                                Bundle bundle = new Bundle();
                                                Session.putSharedObject(bundle, mContext, jsTeam.posts.get(0));
                                                mContext.startActivity(new Intent(mContext, ForumDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle));
                                            }
                                        });
                                    } else {
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgressBar != null && mProgressBar.isShowing()) {
                                                    mProgressBar.dismiss();
                                                }
                                            }
                                        });
                                    }
                                    break;
                                // This type makes no network load. The dialog is closed directly
                                // and BettedHolder is opened in a new task with SelectedActivity
                                // set to 2 in its extras.
                                case 6:
                                    if (mProgressBar != null && mProgressBar.isShowing()) {
                                        mProgressBar.dismiss();
                                    }

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("SelectedActivity", 2);
                                    mContext.startActivity(new Intent(mContext, BettedHolder.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle));
                                    break;
                            }
                        }
                    }.start();
                }
            });
        }

        return convertView;
    }

    /**
     * Holds the four child views of one inflated row so that rebinding skips repeated lookups.
     */
    class ViewHolder {
        TextView title;
        TextView datetime;
        TextView subTitle;
        RoundedImageView thumbnail;
    }
}
