// Stand-in for the swipe-to-reveal list view library's SwipeListView (only what EndlessSwipeListView uses).
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A plain ListView: the app calls no swipe member, only the inflation constructors.
 */
public class SwipeListView extends ListView {

	/**
	 * The swipe attributes in attrs are ignored here, whereas the library's constructor reads
	 * them.
	 */
	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
