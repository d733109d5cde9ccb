/*
 * Presents an article in the header of a ListView whose rows are its comments, with a footer
 * button for further pages. onCreate takes the item from Session, builds the header, footer and
 * CommentAdapter, and draws the item. It then starts up to two tasks: NewsDetailTask when the
 * content is blank, and CommentLoadTask for page 1. CommentLoadTask stores the server's total in
 * mTotalComments, which showCommentHeader compares with the adapter count. LikeTask flips mLiked,
 * while mLiking keeps a second like request from starting.
 */
package vn.beldano.fungoal.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.clientserver.JsonComment;
import vn.beldano.fungoal.clientserver.JsonNews;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Comment;
import vn.beldano.fungoal.object.News;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.view.adapter.CommentAdapter;

/**
 * Shows one news item handed over through Session: title, date, the article in a WebView, its like
 * count and its comments. An item handed over without content is loaded again from the server.
 */
public class NewsDetailActivity extends BaseActivity implements KilledErrorListener {
	/**
	 * Passed as the task's only parameter and forwarded unchanged to
	 * CommentAdapter.notifyListObjectChanged.
	 */
	public static final int TYPE_LIST_ADDED = 0;
	public static final int TYPE_LIST_REPLACED = 1;

	/**
	 * The request code that onActivityResult matches to recognize a returning
	 * WriteCommentActivity.
	 */
	private static final int REQUEST_WRITE_COMMENT = 1;

	private Context mContext;
	private News mNews;

	private LinearLayout mLoadingFirst;
	private ListView mListView;
	private Button mLikeBtn;
	private Button mMoreBtn;
	private ProgressBar mMoreLoading;
	private TextView mTitleTxt, mDateTxt, mLikeCountTxt, mCommentHeaderTxt;
	private ProgressBar mCommentLoading;
	private WebView mContentWebView;

	private CommentAdapter mCommentAdapter;
	/**
	 * The server's total for this item, set by the last successful comment load; it drives both
	 * the header text and the footer button.
	 */
	private int mTotalComments = 0;
	// The like state is known only for likes made on this screen.
	private boolean mLiked = false;
	/**
	 * True while a LikeTask runs; taps on the like button are ignored meanwhile.
	 */
	private boolean mLiking = false;

	private PendingIntent pendingIntent;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// This must come before setContentView, because Android rejects window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_news_detail);
		DataStore.addKilledErrorListener(NewsDetailActivity.class.getName(), this);
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(new Intent(this, RegisterActivity.class)),
				PendingIntent.FLAG_IMMUTABLE);
		mContext = this;

		// The intent's extras select the object held by Session; it must be present, because
		// showNews and the adapter use it at once.
		mNews = (News) Session.getSharedObject(getIntent().getExtras());

		initComponentView();
		// Draws whatever the handed item already has, so title and counts appear before any
		// request returns.
		showNews();

		// Items from the match news list may come without content; they are fetched by id.
		if (StringHelper.isBlank(mNews.getContent())) {
			new NewsDetailTask().execute();
		}
		// The first comment page loads whether or not the detail is fetched.
		new CommentLoadTask().execute(TYPE_LIST_REPLACED);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DataStore.removeKilledErrorListener(NewsDetailActivity.class.getName());
	}

	private void initComponentView() {
		mLoadingFirst = (LinearLayout) findViewById(R.id.loading_first_time);
		// Shown only while NewsDetailTask runs.
		mLoadingFirst.setVisibility(View.GONE);

		Button backBtn = (Button) findViewById(R.id.btn_topbar_menu);
		backBtn.setBackgroundResource(R.drawable.selector_button_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		TextView title = (TextView) findViewById(R.id.tv_topbar_title);
		title.setText(getString(R.string.title_news_detail_screen));

		// Top bar right: write a comment.
		Button writeBtn = (Button) findViewById(R.id.btn_topbar_share);
		writeBtn.setVisibility(View.VISIBLE);
		writeBtn.setBackgroundResource(R.drawable.selector_btn_edit);
		writeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WriteCommentActivity.class);
				// WriteCommentActivity receives the item's id as "news_id".
				intent.putExtra("news_id", mNews.getId());
				startActivityForResult(intent, REQUEST_WRITE_COMMENT);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// Top bar right: like, or unlike after a like.
		mLikeBtn = (Button) findViewById(R.id.btn_topbar_refresh);
		mLikeBtn.setVisibility(View.VISIBLE);
		mLikeBtn.setBackgroundResource(R.drawable.selector_button_like);
		mLikeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while a request is in flight are dropped, so only one request at a time can
				// move the count.
				if (!mLiking) {
					new LikeTask().execute();
				}
			}
		});

		mListView = (ListView) findViewById(R.id.listview_news_detail);

		// The article sits in the list header, above the comments. Its views are looked up in the
		// header itself, which is not attached until the list lays out.
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.layout_activity_news_detail_header, null);
		mTitleTxt = (TextView) header.findViewById(R.id.txt_news_detail_title);
		mDateTxt = (TextView) header.findViewById(R.id.txt_news_detail_date);
		mLikeCountTxt = (TextView) header.findViewById(R.id.txt_news_like_count);
		mCommentHeaderTxt = (TextView) header.findViewById(R.id.txt_comment_header);
		mCommentLoading = (ProgressBar) header.findViewById(R.id.progressBar_comment);
		mContentWebView = (WebView) header.findViewById(R.id.txt_news_detail_webview);
		// Added with no data and as not selectable, so taps on the article are not list item
		// clicks.
		mListView.addHeaderView(header, null, false);

		// "More comments" sits under the last comment and shows while the server has more.
		View footer = inflater.inflate(R.layout.layout_activity_news_detail_footer, null);
		mMoreBtn = (Button) footer.findViewById(R.id.btn_comment_view_more);
		mMoreLoading = (ProgressBar) footer.findViewById(R.id.progressBar_more_comment);
		mMoreBtn.setVisibility(View.GONE);
		mMoreLoading.setVisibility(View.GONE);
		mMoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CommentLoadTask().execute(TYPE_LIST_ADDED);
			}
		});
		// Header and footer are added before setAdapter, which older platform versions require.
		mListView.addFooterView(footer, null, false);

		// Starts empty for CommentLoadTask to fill; the adapter keeps the item it is given here.
		mCommentAdapter = new CommentAdapter(this, new ArrayList<Comment>(), mNews);
		mListView.setAdapter(mCommentAdapter);
	}

	private void showNews() {
		mTitleTxt.setText(mNews.getTitle());
		mDateTxt.setText(StringHelper.getHumanReadableDate(mNews.getDate()));
		mLikeCountTxt.setText(String.valueOf(mNews.getLike_count()));
		// A null content becomes an empty body, so the page holds only the HTML header and footer.
		String content = mNews.getContent() == null ? "" : mNews.getContent();
		String html = Const.HTML_HEADER + content + Const.HTML_FOOTER;
		// Loaded as UTF-8 HTML with neither a base URL nor a history URL.
		mContentWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	private void showCommentHeader() {
		// With comments shown, x_comments is formatted with mTotalComments, e.g. "25 comments".
		// Otherwise the network state picks the empty or the offline text. For the footer button,
		// 10 shown of 25 keeps it visible and 25 of 25 hides it.
		if (mCommentAdapter.getCount() > 0) {
			mCommentHeaderTxt.setText(String.format(getString(R.string.x_comments), mTotalComments));
		} else if (NetworkUtility.hasNetworkConnection()) {
			mCommentHeaderTxt.setText(getString(R.string.match_comments_empty));
		} else {
			mCommentHeaderTxt.setText(getString(R.string.no_network_message));
		}
		// More pages while fewer comments are shown than the server counts.
		mMoreBtn.setVisibility(mCommentAdapter.getCount() < mTotalComments ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A comment was posted: the first page is loaded again so it shows.
		if (requestCode == REQUEST_WRITE_COMMENT && resultCode == RESULT_OK) {
			new CommentLoadTask().execute(TYPE_LIST_REPLACED);
		}
	}

	@Override
	public void onKilledBySystem() {
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Schedules RegisterActivity one second ahead, without waking the device, before the
		// process exits.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

	/**
	 * Loads the whole item (news.detail) when the one handed over has no content.
	 */
	class NewsDetailTask extends AsyncTask<Void, Void, News> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingFirst.setVisibility(View.VISIBLE);
		}

		@Override
		protected News doInBackground(Void... params) {
			if (NetworkUtility.hasNetworkConnection()) {
				// Only the first item of the answer is used; an empty answer counts as a failure.
				JsonNews js = JsonNews.loadNewsDetail(mNews.getId());
				if (js.isSuccess() && js.news.size() > 0) {
					return js.news.get(0);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(News result) {
			super.onPostExecute(result);
			mLoadingFirst.setVisibility(View.GONE);
			// On failure the item handed over stays on screen.
			if (result != null) {
				// Later likes and comment loads use the fetched item's id, while the adapter still
				// holds the item it was created with.
				mNews = result;
				showNews();
			}
		}
	}

	/**
	 * Replaced: page 1 takes the place of the list. Added: the next page goes after it.
	 */
	class CommentLoadTask extends AsyncTask<Integer, Void, List<Comment>> {
		int type;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The footer button stays disabled while any comment load runs, so one tap cannot
			// queue the same page twice.
			mMoreBtn.setEnabled(false);
			mCommentLoading.setVisibility(View.VISIBLE);
			mMoreLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Comment> doInBackground(Integer... params) {
			// Kept in a field because onPostExecute receives only the list.
			type = params[0];
			int page = 1;
			if (type == TYPE_LIST_ADDED) {
				// For an added page, the request is for one more than DataStore.getCurrentPageEx
				// returns for the count shown; a replaced load always asks for page 1.
				page = DataStore.getInstance().getCurrentPageEx(mCommentAdapter.getCount()) + 1;
			}
			if (NetworkUtility.hasNetworkConnection()) {
				JsonComment js = JsonComment.loadListOfComment(page, mNews.getId());
				if (js.isSuccess()) {
					// Written on the worker thread; AsyncTask makes it visible to onPostExecute,
					// where showCommentHeader reads it.
					mTotalComments = js.totalFound;
					return js.comments;
				}
			}
			// null marks a failure and is kept apart from an empty page, which is still passed to
			// the adapter.
			return null;
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			super.onPostExecute(result);
			mMoreBtn.setEnabled(true);
			mCommentLoading.setVisibility(View.GONE);
			mMoreLoading.setVisibility(View.GONE);
			if (result != null) {
				mCommentAdapter.notifyListObjectChanged(result, type);
			} else if (type == TYPE_LIST_ADDED) {
				Toast.makeText(mContext, getString(R.string.cannot_get_data), Toast.LENGTH_SHORT).show();
			}
			// Runs on every outcome, so the header and the footer button match the list as it now
			// stands.
			showCommentHeader();
		}
	}

	/**
	 * Likes the item, or unlikes it when it was liked here, and moves the like count by one.
	 */
	class LikeTask extends AsyncTask<Void, Void, JsonNews> {
		boolean like;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLiking = true;
			// The direction is fixed before the request: an item not yet liked on this screen gets
			// a like.
			like = !mLiked;
		}

		@Override
		protected JsonNews doInBackground(Void... params) {
			if (like) {
				return JsonNews.likeNews(mNews.getId());
			}
			return JsonNews.unlikeNews(mNews.getId());
		}

		@Override
		protected void onPostExecute(JsonNews result) {
			super.onPostExecute(result);
			mLiking = false;
			if (result.isSuccess()) {
				// mLiked and the count change only on success; for example, 7 likes becomes 8
				// after a like and goes back to 7 after the unlike.
				mLiked = like;
				mNews.setLike_count(mNews.getLike_count() + (like ? 1 : -1));
				mLikeCountTxt.setText(String.valueOf(mNews.getLike_count()));
				// After a like the button shows the unlike look, and after an unlike it shows the
				// like look.
				mLikeBtn.setBackgroundResource(like ? R.drawable.selector_button_unlike
						: R.drawable.selector_button_like);
				Toast.makeText(mContext, getString(like ? R.string.like_news_success
						: R.string.unlike_news_success), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, getString(like ? R.string.like_fail : R.string.unlike_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
