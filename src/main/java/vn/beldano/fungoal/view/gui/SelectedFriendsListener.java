/*
 * Declares one callback that passes its implementers an integer count.
 */
package vn.beldano.fungoal.view.gui;

public interface SelectedFriendsListener {
	public abstract void onSelectedFriendsChanged(int count);
}
