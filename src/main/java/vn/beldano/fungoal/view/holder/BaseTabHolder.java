/*
 * Hosts a tab's screens as embedded activities, one shown at a time, and keeps the order in which
 * they were opened. startChildActivity adds or restarts a screen; Back and a child finishing
 * itself both go through showPreviousChild, which closes the newest screen and resumes the one
 * before it. mIdList and the LocalActivityManager must stay in step: every listed id is a live
 * embedded activity.
 */
package vn.beldano.fungoal.view.holder;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.ArrayList;

/**
 * Content of one RootHolder tab. It shows one child screen at a time in place of the previous one
 * and keeps the earlier ones, so Back returns to them before it leaves the tab. Children reach it
 * by casting getParent().
 */
public abstract class BaseTabHolder extends ActivityGroup {

	// Ids of the children in the order they were shown. The last one is on screen.
	private ArrayList<String> mIdList = new ArrayList<String>();

	/**
	 * Shows the screen of the intent under the id, which is a class name. A screen already opened
	 * under that id is closed first, so it starts again with the new extras (the top tab restarts
	 * itself with another TopFanMode) and moves to the end of the history.
	 */
	public void startChildActivity(String id, Intent intent) {
		LocalActivityManager manager = getLocalActivityManager();
		// remove returns true only when the id was listed, so only an existing screen is
		// destroyed.
		if (mIdList.remove(id)) {
			// Destroying with finish true drops the old record, so startActivity builds a new one
			// with the new intent.
			manager.destroyActivity(id, true);
		}
		Window window = manager.startActivity(id, intent);
		// A null window leaves the id out of the history and the old screen stays on display.
		if (window != null) {
			mIdList.add(id);
			setContentView(window.getDecorView());
		}
	}

	/**
	 * Closes the child on screen and shows the one before it, which resumes as it was left.
	 * Returns false when the child on screen is the only one.
	 */
	private boolean showPreviousChild() {
		int last = mIdList.size() - 1;
		// With one screen or none there is nothing to go back to.
		if (last < 1) {
			return false;
		}
		LocalActivityManager manager = getLocalActivityManager();
		manager.destroyActivity(mIdList.remove(last), true);
		String id = mIdList.get(last - 1);
		// The same intent finds the kept record, so the child is resumed and not created again.
		Window window = manager.startActivity(id, manager.getActivity(id).getIntent());
		setContentView(window.getDecorView());
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back goes to the previous child; with none left the tab closes.
		if (!showPreviousChild()) {
			finish();
		}
	}

	/**
	 * A child that finishes itself (its back button) hands over to the child before it, as Back
	 * does. A child that is not on screen is only dropped from the history.
	 */
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		// Searched from the newest, since the screen on display is the usual caller.
		for (int i = mIdList.size() - 1; i >= 0; i--) {
			String id = mIdList.get(i);
			if (manager.getActivity(id) == child) {
				// Only the screen on display changes what is shown; an older one is just removed.
				if (i == mIdList.size() - 1) {
					onBackPressed();
				} else {
					mIdList.remove(i);
					manager.destroyActivity(id, true);
				}
				return;
			}
		}
	}
}
