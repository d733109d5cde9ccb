/*
 * News tab: it shows NewsActivity first; the other news screens are opened in the same tab under
 * their own class-name ids.
 */
package vn.beldano.fungoal.view.holder;

import android.content.Intent;
import android.os.Bundle;

import vn.beldano.fungoal.view.NewsActivity;

/**
 * The news tab of RootHolder. It opens on NewsActivity; the news, ranking and tips screens
 * switch to each other through startChildActivity.
 */
public class NewsTabHolder extends BaseTabHolder {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// First screen: the news list.
		startChildActivity(NewsActivity.class.getName(), new Intent(this, NewsActivity.class));
	}
}
