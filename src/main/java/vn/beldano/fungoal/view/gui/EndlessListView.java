/*
 * Extends ListView so that scrolling to the last row asks a listener for more rows while a footer
 * spinner is shown. The list registers itself as its own scroll listener and passes each event on
 * to any listener set by the caller. A load starts in onScroll only while the user is scrolling,
 * and at most one runs at a time. The caller must end each load with onLoadMoreComplete and stop
 * further loads with setEnded.
 */
package vn.beldano.fungoal.view.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.utils.ZLog;

/**
 * ListView with a load-more footer. It asks the OnLoadMoreListener for more rows when the end is
 * reached, until setEnded(true). EndlessSwipeListView is the same list on a swipe base.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = EndlessListView.class
			.getSimpleName();

	private LayoutInflater inflater;
	private RelativeLayout footerView;
	private ProgressBar progressBarLoading;
	/**
	 * True from onLoadMore until onLoadMoreComplete; while true, no new load starts and the footer
	 * is not hidden by a short list.
	 */
	private boolean isLoading = false;

	private AbsListView.OnScrollListener onScrollListener;
	private OnLoadMoreListener onLoadMoreListener;

	/**
	 * Last state from onScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE, so no load
	 * fires before the first touch scroll.
	 */
	private int currentScrollState;
	/**
	 * Once true, onScroll neither loads nor changes the footer, which keeps whatever visibility it
	 * had last.
	 */
	private boolean ended;

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The list is passed as the parent only to build matching layout params; attachToRoot is
		// false because addFooterView attaches the footer.
		footerView = (RelativeLayout) inflater.inflate(R.layout.listitem_load_more, this, false);

		progressBarLoading = (ProgressBar) footerView.findViewById(R.id.listitem_load_more_progressbar);

		// Added in the constructor, so the footer is in place before any setAdapter call; older
		// Android versions accept footers only before the adapter is set.
		addFooterView(footerView);
		setFooterDividersEnabled(false);

		// Registered through super because the override below only stores the caller's listener.
		// That listener is then fed from onScroll and onScrollStateChanged.
		super.setOnScrollListener(this);
	}
	
	/**
	 * Toggles only the spinner; the footer's own visibility is set separately through showViews.
	 */
	public void showProgressBar(boolean isShow){
		progressBarLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {

		super.setAdapter(adapter);

	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		// Stored, not registered, so the list itself stays the only listener the framework calls.
		this.onScrollListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The caller's listener always gets the event first, whether or not a load follows.
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

		if (onLoadMoreListener != null) {

			if(!ended){
				// whole list fits on screen: nothing more to load
				if (visibleItemCount == totalItemCount) {
					if (!isLoading) {
						showViews(false);
					}

					return;
				}

				// The footer counts in totalItemCount. For example, first 10 + visible 5 >= total
				// 15 means the last row is on screen.
				boolean loadMore =
						firstVisibleItem + visibleItemCount >= totalItemCount;

				// A non-idle scroll state is required, so onScroll calls made by layout alone
				// don't start a load. isLoading blocks repeat loads.
				if (!isLoading && loadMore
						&& currentScrollState != SCROLL_STATE_IDLE) {
					onLoadMore();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		this.currentScrollState = scrollState;

		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Public, so a caller can also start a load without a scroll, for example for the first page.
	 */
	public void onLoadMore() {
		ZLog.d(TAG, "onLoadMore");
		showViews(true);
		// isLoading is set before the listener runs, so a listener that calls onLoadMoreComplete
		// at once is not overwritten afterwards.
		isLoading = true;

		if (onLoadMoreListener != null) {
			onLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * Must be called after every load, or isLoading stays true and no further load fires.
	 */
	public void onLoadMoreComplete() {
		isLoading = false;
		showViews(false);
	}

	private void showViews(boolean show) {
		if (show){
			footerView.setVisibility(View.VISIBLE);
		}
		else{
			footerView.setVisibility(View.GONE);
		}	
	}

	public boolean isEnded() {
		return ended;
	}

	public void setEnded(boolean ended) {
		// Takes effect from the next onScroll; it does not hide the footer itself.
		this.ended = ended;
	}

	/**
	 * Told when the user has scrolled to the end and more rows are wanted.
	 */
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
