/*
 * Games tab: it shows GameMiniActivity first, under the class-name id that BaseTabHolder uses to
 * restart and track its screens.
 */
package vn.beldano.fungoal.view.holder;

import android.content.Intent;
import android.os.Bundle;

import vn.beldano.fungoal.view.GameMiniActivity;

/**
 * The games tab of RootHolder. It opens on GameMiniActivity, the list of mini games.
 */
public class GameMiniTabHolder extends BaseTabHolder {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// First screen: the list of mini games.
		startChildActivity(GameMiniActivity.class.getName(), new Intent(this, GameMiniActivity.class));
	}
}
