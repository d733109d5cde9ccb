/*
 * Detects a vertical drag at an edge of the wrapped view and turns it into a refresh request.
 * Touches pass through onInterceptTouchEvent and onTouchEvent, which share the start point and
 * drag state: checkPullStart decides when a drag becomes a pull and in which direction,
 * isPastDistance compares its length with the threshold, and startRefresh shows the matching row
 * and calls the listener. mRefreshing then blocks new pulls until the caller invokes
 * onRefreshComplete. Subclasses supply the view and the two edge checks.
 */
package vn.beldano.fungoal.view.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical box holding a refreshable view between a header and a footer row. Dragging down while
 * the view is at its top, or up while it is at its end (Mode.BOTH, the default), by more than
 * PULL_DISTANCE_DP and letting go starts a refresh: the header (pull down) or footer (pull up)
 * shows a spinner and the last-updated label, and the OnRefreshListener2 is told. The refresh
 * lasts until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** How far, in dp, the user must drag before letting go starts a refresh. */
	private static final float PULL_DISTANCE_DP = 60f;

	/**
	 * Which pulls start a refresh: PULL_DOWN_TO_REFRESH only pulling down at the top, BOTH also
	 * pulling up at the end.
	 */
	public static enum Mode {
		PULL_DOWN_TO_REFRESH, BOTH
	}

	/**
	 * Told when the user asks for a refresh (pull down) or for more (pull up).
	 */
	public static interface OnRefreshListener2 {
		public void onPullDownToRefresh();

		public void onPullUpToRefresh();
	}

	private T mRefreshableView;
	private LinearLayout mHeader, mFooter;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderLabel, mFooterLabel;

	/**
	 * BOTH by default, so pulling up at the end also refreshes unless setMode narrows it.
	 */
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener2 mOnRefreshListener;
	private boolean mDisableScrollingWhileRefreshing = false;
	/**
	 * Set by startRefresh and cleared only by onRefreshComplete.
	 */
	private boolean mRefreshing = false;

	/**
	 * Distance in pixels a finger may move before the gesture counts as a drag, taken from the
	 * system setting.
	 */
	private int mTouchSlop;
	/**
	 * In pixels; for example at density 2, 60 dp becomes 120 px.
	 */
	private float mPullDistance;
	/**
	 * Y of the last ACTION_DOWN; each pull is measured from here.
	 */
	private float mInitialY;
	/**
	 * True once checkPullStart has chosen a direction; it is cleared on the next down, up or
	 * cancel.
	 */
	private boolean mBeingDragged = false;
	/**
	 * Valid only while mBeingDragged or mRefreshing; it picks the header (true) or the footer
	 * (false).
	 */
	private boolean mPullingDown;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;

		mHeader = new LinearLayout(context);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderLabel = new TextView(context);
		buildRow(mHeader, mHeaderProgress, mHeaderLabel);
		// Added before the refreshable view so the header sits above it and the footer below.
		addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the view all the height the two rows do not use.
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				0, 1f));

		mFooter = new LinearLayout(context);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterLabel = new TextView(context);
		buildRow(mFooter, mFooterProgress, mFooterLabel);
		addView(mFooter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void buildRow(LinearLayout row, ProgressBar progress, TextView label) {
		// 10 dp converted to pixels, for example 15 px at density 1.5; the cast drops the
		// fraction.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		row.setPadding(padding, padding, padding, padding);
		row.addView(progress);
		label.setPadding(padding, 0, 0, 0);
		row.addView(label);
		// Both rows start hidden; only a pull or a refresh shows them.
		row.setVisibility(View.GONE);
	}

	/**
	 * Makes the view that is pulled; attrs are this view's XML attributes.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so a pull down may start. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the refreshable view shows its end, so a pull up may start. */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2 listener) {
		mOnRefreshListener = listener;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * When true, touches are held back from the refreshable view while a refresh lasts.
	 */
	public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		mDisableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	/**
	 * Text shown in the header and footer rows, e.g. when the list was last updated.
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLabel.setText(label);
		mFooterLabel.setText(label);
	}

	/**
	 * Ends the refresh: the header and footer rows are hidden and new pulls are taken.
	 */
	public final void onRefreshComplete() {
		// The rows are hidden whichever direction started the refresh.
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true in both touch methods keeps every touch from the refreshable view during
		// a refresh, and the touches are then dropped.
		if (mRefreshing && mDisableScrollingWhileRefreshing) {
			return true;
		}
		// The mask removes the pointer index, so multi-touch actions compare correctly with the
		// plain constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The start point is stored in both methods, because a down the child handles is
				// seen only here, while a down on an empty spot reaches only onTouchEvent.
				mInitialY = event.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				checkPullStart(event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
		}
		// Returning true takes the rest of the gesture from the child, which then receives
		// ACTION_CANCEL, and later events go to onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing && mDisableScrollingWhileRefreshing) {
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = event.getY();
				mBeingDragged = false;
				// Claiming the down is what lets the following moves reach this view when no child
				// took the touch.
				return true;
			case MotionEvent.ACTION_MOVE:
				checkPullStart(event.getY());
				if (mBeingDragged) {
					// Past the distance, the row that will refresh shows the label only.
					boolean past = isPastDistance(event.getY());
					LinearLayout row = mPullingDown ? mHeader : mFooter;
					(mPullingDown ? mHeaderProgress : mFooterProgress).setVisibility(View.GONE);
					row.setVisibility(past ? View.VISIBLE : View.GONE);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					// Only a release counts; a cancel past the distance hides the rows without
					// refreshing.
					if (event.getAction() == MotionEvent.ACTION_UP && isPastDistance(event.getY())) {
						startRefresh();
					} else {
						mHeader.setVisibility(View.GONE);
						mFooter.setVisibility(View.GONE);
					}
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * A drag starts once the finger has moved past the touch slop towards a pull the mode allows
	 * and the refreshable view is at that edge. No new pull starts during a refresh.
	 */
	private void checkPullStart(float y) {
		// Once a direction is chosen it holds for the whole gesture, even if the finger turns
		// back.
		if (mBeingDragged || mRefreshing) {
			return;
		}
		float dy = y - mInitialY;
		// Positive dy means the finger moved down; for example with a slop of 16 px, a start at y
		// 100 and a move to y 120 give dy 20, which starts a pull down if the top row shows.
		if (dy > mTouchSlop && isReadyForPullDown()) {
			mBeingDragged = true;
			mPullingDown = true;
		} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullUp()) {
			mBeingDragged = true;
			mPullingDown = false;
		}
	}

	private boolean isPastDistance(float y) {
		float dy = y - mInitialY;
		// The sign is flipped for pull up; for example with 120 px needed, a start at y 300 and a
		// release at y 170 give -dy 130, which is past the distance.
		return mPullingDown ? dy >= mPullDistance : -dy >= mPullDistance;
	}

	private void startRefresh() {
		mRefreshing = true;
		if (mPullingDown) {
			// The other row is hidden, in case it still shows from the label-only stage.
			mFooter.setVisibility(View.GONE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeader.setVisibility(View.VISIBLE);
		} else {
			mHeader.setVisibility(View.GONE);
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooter.setVisibility(View.VISIBLE);
		}
		// Without a listener the rows still show the spinner and the refresh lasts until
		// onRefreshComplete.
		if (mOnRefreshListener != null) {
			if (mPullingDown) {
				mOnRefreshListener.onPullDownToRefresh();
			} else {
				mOnRefreshListener.onPullUpToRefresh();
			}
		}
	}
}
