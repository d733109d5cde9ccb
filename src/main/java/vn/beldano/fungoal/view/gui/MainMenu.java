/*
 * Fills a menu view's list with five localized labels through a DialogAdapter. The MENU_ constants
 * equal the positions at which the labels are added; for example, position 2 holds the
 * member-online label and matches MENU_MEMBER_ONLINE.
 */
package vn.beldano.fungoal.view.gui;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.view.adapter.DialogAdapter;

public class MainMenu {

	public static final int MENU_HOME = 0;
	public static final int MENU_BET_MANAGER = 1;
	public static final int MENU_MEMBER_ONLINE = 2;
	public static final int MENU_FEEDBACK = 3;
	public static final int MENU_SERVICE = 4;
	
	/**
	 * Touches only the view with id list inside menu. Each call builds a new adapter, which
	 * replaces any previous one.
	 */
	public static void init(Activity context, View menu, Account account) {
		ListView listView = (ListView) menu.findViewById(R.id.list);

		List<Object> objs = new ArrayList<Object>();
		objs.add(context.getString(R.string.menu_home));
		objs.add(context.getString(R.string.menu_bet_manager));
		objs.add(context.getString(R.string.menu_member_online));
		objs.add(context.getString(R.string.menu_feedback));
		objs.add(context.getString(R.string.menu_service));
		
		DialogAdapter adapter = new DialogAdapter(context, objs, 0, -1);
		listView.setAdapter(adapter);
	}
}
