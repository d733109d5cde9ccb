/*
 * Lays out a row of views that the screen sizes itself, for a menu that slides in and out.
 * initViews adds the views hidden, waits for the first layout to learn this view's size, asks a
 * SizeCallback for each child's size and then triggers one more layout in which onLayout jumps to
 * the chosen child. Touches are ignored, so only code can move the row.
 */
package vn.beldano.fungoal.view.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Slide-out menu container. initViews puts the views side by side in one row (the layout's own
 * LinearLayout child if it has one), sizes them once the first layout is done, and scrolls to one
 * of them. The user cannot drag it: the screens open and close the menu with smoothScrollTo.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Child to jump to on the next onLayout; null when no jump is pending.
	 */
	private View scrollToView;

	public MyHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * The children are added at once, hidden, so their ids can be found straight away. After the
	 * first layout, sizeCallback.onGlobalLayout() runs, then getViewSize(i, width, height, dims)
	 * gives each child's size (dims[0] width, dims[1] height) from this view's size; the children
	 * are shown and the view scrolls to children[scrollToViewIdx].
	 */
	public void initViews(final View[] children, int scrollToViewIdx, final SizeCallback sizeCallback) {
		final ViewGroup parent;
		// A LinearLayout already given in the layout file is reused as the row; otherwise an empty
		// one is made.
		if (getChildCount() > 0) {
			parent = (ViewGroup) getChildAt(0);
		} else {
			parent = new LinearLayout(getContext());
			addView(parent);
		}
		if (parent instanceof LinearLayout) {
			((LinearLayout) parent).setOrientation(LinearLayout.HORIZONTAL);
		}

		for (View child : children) {
			// Hidden until the callback has sized them, so they don't show at their default sizes
			// first.
			child.setVisibility(View.INVISIBLE);
			parent.addView(child);
		}
		// Read before any listener is registered, so a bad index throws here and nothing is left
		// waiting on the layout.
		final View target = children[scrollToViewIdx];

		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed first so the sizing runs once; later layouts would otherwise resize the
				// children and jump back each time.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				sizeCallback.onGlobalLayout();

				int w = getMeasuredWidth();
				int h = getMeasuredHeight();
				int[] dims = new int[2];
				for (int i = 0; i < children.length; i++) {
					sizeCallback.getViewSize(i, w, h, dims);
					// The params are never null here, because addView gives each child default
					// params when it has none.
					ViewGroup.LayoutParams lp = children[i].getLayoutParams();
					lp.width = dims[0];
					lp.height = dims[1];
					children[i].setLayoutParams(lp);
					children[i].setVisibility(View.VISIBLE);
				}
				// The scroll is made in onLayout, once the children have their new sizes.
				scrollToView = target;
				// The new sizes take effect only in the next layout pass; onLayout then sees
				// scrollToView and scrolls.
				requestLayout();
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (scrollToView != null) {
			// scrollTo jumps without animation, and the target is cleared so later layouts do not
			// scroll back.
			scrollTo(scrollToView.getLeft(), 0);
			scrollToView = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false from both touch methods stops drags and flings from moving the row;
		// smoothScrollTo and scrollTo called by code still work.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Supplies the children's sizes to initViews.
	 */
	public interface SizeCallback {
		/**
		 * Called once, after the first layout and before any getViewSize.
		 */
		public void onGlobalLayout();

		/**
		 * Sets dims[0] and dims[1] to the width and height of child idx, given this view's width w
		 * and height h.
		 */
		public void getViewSize(int idx, int w, int h, int[] dims);
	}
}
