/*
 * Base activity that logs each subclass's simple name whenever it starts.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;

import vn.beldano.fungoal.utils.ZLog;

public class BaseActivity extends Activity {
	
	@Override
	protected void onStart() {
		ZLog.i("START Activity: " + getClass().getSimpleName());
		super.onStart();
	}
}
