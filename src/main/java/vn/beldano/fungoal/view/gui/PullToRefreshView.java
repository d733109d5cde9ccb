/*
 * Supplies a ListView as the pulled view and tells PullToRefreshBase when that list is at its top
 * or at its end. Both checks look at the laid-out rows, so a row that is only partly visible does
 * not count as an edge.
 */
package vn.beldano.fungoal.view.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh list, inflated from XML. The inner ListView takes the XML attributes too (list
 * styling such as the divider), but not the id, the padding or the visibility, which stay this
 * view's own.
 */
public class PullToRefreshView extends PullToRefreshBase<ListView> {

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// The fixed id lets screens and tests find the inner list with
		// findViewById(android.R.id.list).
		listView.setId(android.R.id.list);
		// The container has already applied the XML padding, so the list drops its copy to avoid
		// doubling it.
		listView.setPadding(0, 0, 0, 0);
		listView.setVisibility(View.VISIBLE);
		return listView;
	}

	/**
	 * True when the list is empty or its first row is fully shown.
	 */
	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		// An empty list counts as being at both edges, so it can always be pulled.
		if (listView.getCount() == 0) {
			return true;
		}
		View first = listView.getChildAt(0);
		// Position 0 alone is not enough; the first row's top must not be scrolled above the top
		// padding.
		return listView.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= listView.getPaddingTop();
	}

	/**
	 * True when the list is empty or its last row is fully shown.
	 */
	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		int count = listView.getCount();
		if (count == 0) {
			return true;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		// The last adapter position must be laid out and its bottom must be inside the bottom
		// padding.
		return listView.getLastVisiblePosition() == count - 1 && last != null
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}
