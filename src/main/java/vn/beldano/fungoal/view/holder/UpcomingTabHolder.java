/*
 * Upcoming-matches tab: it shows UpcomingActivity first; later screens of this tab replace it on
 * screen and Back returns to it.
 */
package vn.beldano.fungoal.view.holder;

import android.content.Intent;
import android.os.Bundle;

import vn.beldano.fungoal.view.UpcomingActivity;

/**
 * The upcoming-matches tab of RootHolder. It opens on UpcomingActivity; the live, league and
 * league-setting screens switch to each other through startChildActivity.
 */
public class UpcomingTabHolder extends BaseTabHolder {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// First screen: the schedule of upcoming matches.
		startChildActivity(UpcomingActivity.class.getName(), new Intent(this, UpcomingActivity.class));
	}
}
