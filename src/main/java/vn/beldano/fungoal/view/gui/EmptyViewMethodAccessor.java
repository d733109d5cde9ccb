/*
 * Declares two setters that each take an empty-state view.
 */
package vn.beldano.fungoal.view.gui;

import android.view.View;

public interface EmptyViewMethodAccessor {
    public void setEmptyView(View emptyView);
    public void setEmptyViewInternal(View emptyView);
}
