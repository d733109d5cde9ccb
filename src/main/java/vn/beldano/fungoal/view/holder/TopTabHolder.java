/*
 * Top-players tab: it shows TopFanWithMenuActivity first; opening it again with new extras
 * restarts that screen in place, as the id is its class name.
 */
package vn.beldano.fungoal.view.holder;

import android.content.Intent;
import android.os.Bundle;

import vn.beldano.fungoal.view.TopFanWithMenuActivity;

/**
 * The top-players tab of RootHolder. It opens on TopFanWithMenuActivity; the richest, level
 * and others screens switch to each other through startChildActivity.
 */
public class TopTabHolder extends BaseTabHolder {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// First screen: the richest players (no extras, so TopFanMode 0).
		startChildActivity(TopFanWithMenuActivity.class.getName(), new Intent(this, TopFanWithMenuActivity.class));
	}
}
