// Host side: plays the phone around the app inside Robolectric (activity stack, services, pushes,
// notifications, contacts) and reads back what the screen shows. Used by the start and the tests.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.DatabaseManager;
import vn.beldano.fungoal.view.RegisterActivity;

public class Device {
	/** One started screen: its controller and who asked for its result. */
	static class Screen {
		ActivityController<? extends Activity> controller;
		Activity requester;
		int requestCode = -1;

		Activity activity() {
			return controller.get();
		}
	}

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Screen> stack = new ArrayList<>();
	/** What the app handed to other apps (SMS, browser, mail) or said in toasts since the last look. */
	public final List<String> said = new ArrayList<>();
	private int toastsSeen;
	private final List<Notification> notifications = new ArrayList<>();

	/** Starts the stand-in server and the app's launcher, as the phone would. */
	public static Device start() {
		// The phone is set to the app's country, whose time the server's dates are in.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
		StandInServer.start();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Device device = new Device();
		device.boot();
		return device;
	}

	/** The app's process ends and the launcher starts it again; its preferences and database stay. */
	public Device restart() {
		// The phone ends a process without these callbacks; here every screen is paused, stopped
		// and destroyed from the top down, so the app's teardown code runs before boot.
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).controller.pause().stop().destroy();
		}
		stack.clear();
		boot();
		return this;
	}

	private void boot() {
		// A new process: the app's statics from an earlier start in this JVM are gone.
		DataStore.uninit();
		DataStore.removeAllKilledErrorListener();
		ReflectionHelpers.setStaticField(DatabaseManager.class, "writeAdapter", null);
		for (String menuScreen : new String[] {"Upcoming", "Live", "League", "LeagueRanking", "Ranking", "News", "Tips", "GameMini",
				"TopFanWithMenu", "TopWithMenu", "Personal"}) {
			ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
					"vn.beldano.fungoal.view." + menuScreen + "Activity"), "menuOut", false);
		}
		launch(new Intent(app, RegisterActivity.class), null, -1);
		settle();
	}

	/** Runs the app's background work, its looper and what it started until all is quiet. */
	public void settle() {
		for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (!stack.isEmpty()) {
				scroll(top().get().getWindow().getDecorView());
			}
			boolean busy = startNext() | runServices() | dropFinished();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle() || appThreadRuns();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(busy ? 5 : 20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		collectSaid();
	}

	/** Moves the scrolls on: the phone advances them as it draws each frame, which the host does not do. */
	private static void scroll(View v) {
		if (v.isShown()) {
			v.computeScroll();
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				scroll(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** Whether a thread the app started itself (not an AsyncTask) is running the app's code, e.g. waiting for the server. */
	private static boolean appThreadRuns() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() != Thread.currentThread() && t.getKey().getState() == Thread.State.RUNNABLE) {
				for (StackTraceElement frame : t.getValue()) {
					if (frame.getClassName().startsWith("vn.beldano.fungoal.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean startNext() {
		IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
		if (next == null) {
			return false;
		}
		Intent intent = next.intent;
		// The phone would open another app for such an intent; here it is only written into said,
		// and nothing is started.
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			said.add("intent to another app: " + intent.toUri(0));
			return true;
		}
		launch(intent, stack.isEmpty() ? null : screen(), next.requestCode);
		return true;
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, Activity requester, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		// Only FLAG_ACTIVITY_CLEAR_TOP is honoured; other flags and the manifest's launch modes
		// are not read, so a new instance is always pushed.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (Screen s : stack) {
				if (s.activity().getClass() == cls) {
					for (Screen above : stack.subList(stack.indexOf(s), stack.size())) {
						above.activity().finish();
					}
					break;
				}
			}
			dropFinished();
		}
		if (!stack.isEmpty()) {
			// A covered screen is only paused here, never stopped, whereas the phone stops a
			// screen once a full-screen one covers it.
			top().pause();
		}
		Screen s = new Screen();
		s.requester = requester;
		s.requestCode = requestCode;
		s.controller = Robolectric.buildActivity(cls, intent);
		stack.add(s);
		s.controller.setup();
	}

	private boolean runServices() {
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null) {
			return false;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Each start builds a fresh service and calls onCreate with start id 1; the phone
			// reuses a running service, calls only onStartCommand and counts the start ids up.
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	private boolean dropFinished() {
		boolean dropped = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			if (s.activity().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				// The finished screen is stopped and destroyed before the requester gets its
				// result and the one below resumes; the phone resumes the one below first and
				// stops the finished one after.
				s.controller.pause().stop().destroy();
				if (s.requester != null && s.requestCode >= 0) {
					ReflectionHelpers.callInstanceMethod(s.requester, "onActivityResult",
							ClassParameter.from(int.class, s.requestCode),
							ClassParameter.from(int.class, shadowOf(s.activity()).getResultCode()),
							ClassParameter.from(Intent.class, shadowOf(s.activity()).getResultIntent()));
				}
				if (wasTop && !stack.isEmpty()) {
					top().resume();
				}
				dropped = true;
			}
		}
		return dropped;
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1).controller;
	}

	/** The screen the user sees: the child shown inside each tab and group, innermost. */
	public Activity screen() {
		Activity a = top().get();
		for (Activity child = current(a); child != null; child = current(a)) {
			a = child;
		}
		return a;
	}

	private static Activity current(Activity a) {
		return a instanceof ActivityGroup ? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : null;
	}

	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			// A destroyed screen's dialog went with its window
			Context owner = shown.get(i).getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (shown.get(i).isShowing() && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) {
				return shown.get(i);
			}
		}
		return null;
	}

	private View root() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : top().get().getWindow().getDecorView();
	}

	/** The shown view with this id name or text, in an open dialog first. */
	public View find(String idOrText) {
		int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
		View v = find(root(), id, idOrText);
		if (v == null) {
			// Lists inside pull-to-refresh views have the platform's id "list"
			v = find(root(), app.getResources().getIdentifier(idOrText, "id", "android"), idOrText);
		}
		if (v == null) {
			throw new IllegalArgumentException("no shown view " + idOrText);
		}
		return v;
	}

	private static View find(View v, int id, String text) {
		if (!v.isShown()) {
			return null;
		}
		if ((id != 0 && v.getId() == id) || (v instanceof TextView && text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public Device tap(String idOrText) {
		// A tap is performClick on the found view, or on its parent when the view does not handle
		// it; the phone sends touch events to whatever view is under the finger.
		View v = find(idOrText);
		// A disabled view takes no tap.
		if (v.isEnabled() && !v.performClick() && v.getParent() instanceof View) {
			((View) v.getParent()).performClick();
		}
		settle();
		return this;
	}

	public Device type(String id, String text) {
		((EditText) find(id)).setText(text);
		settle();
		return this;
	}

	/** Picks row n (counting headers) of the list with this id, or of the first shown list. */
	public Device row(String listId, int n) {
		// A pull-to-refresh list is named by its outer view: its list is inside.
		AdapterView<?> list = firstList(listId == null ? root() : find(listId));
		// The row is a fresh view from the adapter, not the one on screen, so state held only by
		// the shown row is not seen.
		View row = list.getAdapter().getView(n, null, list);
		// Rows that listen for their own clicks get the click; others go through the list.
		if (!row.hasOnClickListeners() || !row.performClick()) {
			list.performItemClick(row, n, list.getAdapter().getItemId(n));
		}
		settle();
		return this;
	}

	/** Taps the view with this id inside row n (counting headers) as the list shows it, e.g. a button of the row. */
	public Device row(String listId, int n, String id) {
		AdapterView<?> list = (AdapterView<?>) (listId == null ? firstList(root()) : find(listId));
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		View v = row == null ? null : find(row, app.getResources().getIdentifier(id, "id", app.getPackageName()), id);
		if (v == null) {
			throw new IllegalArgumentException("no shown " + id + " in row " + n);
		}
		v.performClick();
		settle();
		return this;
	}

	private static AdapterView<?> firstList(View v) {
		if (v.isShown() && v instanceof AdapterView) {
			return (AdapterView<?>) v;
		}
		if (v.isShown() && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = firstList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Drags a finger from the edge of the shown view with this id across the screen, up (towards a list's end) or down, as a scroll or a pull does. */
	public Device swipe(String id, boolean up) {
		View v = find(id);
		// A finger puts the window in touch mode, where a list keeps no selected row to jump back to
		ReflectionHelpers.callInstanceMethod(v.getViewRootImpl(), "ensureTouchMode", ClassParameter.from(boolean.class, true));
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, from = up ? v.getHeight() - 1 : 1, by = (up ? -1 : 1) * app.getResources().getDisplayMetrics().heightPixels / 20f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, from + by * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, from + by * 20, 0));
		settle();
		return this;
	}

	/** Follows the link with this text in the shown web page, as a tap on it does: the page's client may take it. */
	public Device link(String text) {
		WebView web = (WebView) firstOf(root(), WebView.class);
		ShadowWebView w = shadowOf(web);
		String page = w.getLastLoadDataWithBaseURL() != null ? w.getLastLoadDataWithBaseURL().data : fetch(w.getLastLoadedUrl());
		Matcher a = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL).matcher(page);
		while (a.find()) {
			if (a.group(2).trim().equals(text)) {
				// A root-relative href such as /page is appended to the current directory instead
				// of being resolved against the host as a browser does.
				String url = a.group(1).matches("^[a-z]+:.*") ? a.group(1) : w.getLastLoadedUrl().replaceAll("[?#].*", "").replaceAll("[^/]*$", "") + a.group(1);
				if (w.getWebViewClient() == null || !w.getWebViewClient().shouldOverrideUrlLoading(web, url)) {
					web.loadUrl(url);
				}
				settle();
				return this;
			}
		}
		throw new IllegalArgumentException("no link " + text);
	}

	private static String fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static View firstOf(View v, Class<?> type) {
		if (v.isShown() && type.isInstance(v)) {
			return v;
		}
		if (v.isShown() && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = firstOf(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Chooses tab n of the front screen that holds tabs. */
	public Device tab(int n) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			TabHost host = stack.get(i).activity().findViewById(android.R.id.tabhost);
			if (host != null) {
				host.setCurrentTab(n);
				break;
			}
		}
		settle();
		return this;
	}

	/** The back key, as the innermost shown screen receives it. */
	public Device back() {
		Dialog d = dialog();
		if (d != null) {
			d.onBackPressed();
		} else {
			Activity a = screen();
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
		return this;
	}

	/** A push from the push service: a RECEIVE intent with these extras, delivered to the app's receiver. */
	public Device push(String... keyValues) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setClassName(app, "vn.beldano.fungoal.c2dm.C2DMReceiver");
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			intent.putExtra(keyValues[i], keyValues[i + 1]);
		}
		// The push service delivers this intent as a broadcast; here it is started as a service on
		// the named class.
		app.startService(intent);
		settle();
		return this;
	}

	/** Taps posted notification n, as the status bar would. */
	public Device openNotification(int n) {
		Intent intent = shadowOf(notifications.get(n).contentIntent).getSavedIntent();
		// The saved intent is started directly as an activity, whatever kind of pending intent the
		// notification holds.
		app.startActivity(intent);
		settle();
		return this;
	}

	private void collectSaid() {
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			Toast t = toasts.get(toastsSeen);
			said.add("toast: " + (t.getView() != null ? texts(t.getView()) : ReflectionHelpers.getField(shadowOf(t), "text")));
		}
		// The shadow lists its notifications in no set order: the new ones are those not seen yet, oldest post first.
		List<Notification> posted = new ArrayList<>(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications());
		posted.removeAll(notifications);
		posted.sort(Comparator.comparingLong(n -> n.when));
		for (Notification n : posted) {
			notifications.add(n);
			said.add("notification " + (notifications.size() - 1) + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	/** What the screen shows: the screens, then each shown view's id and text, list rows and web pages. */
	public String show() {
		if (stack.isEmpty()) {
			return "screen: none, the app has closed\n";
		}
		StringBuilder out = new StringBuilder("screen:");
		Activity a = top().get();
		out.append(' ').append(a.getClass().getSimpleName());
		for (Activity child = current(a); child != null; child = current(child)) {
			out.append(" > ").append(child.getClass().getSimpleName());
		}
		out.append('\n');
		Dialog d = dialog();
		if (d != null) {
			out.append("dialog:\n");
			dump(d.getWindow().getDecorView(), out);
		} else {
			dump(a.getWindow().getDecorView(), out);
		}
		for (String s : said) {
			out.append(s).append('\n');
		}
		said.clear();
		return out.toString();
	}

	private String name(View v) {
		try {
			return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		} catch (RuntimeException e) {
			return "";
		}
	}

	private void dump(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof WebView) {
			ShadowWebView w = shadowOf((WebView) v);
			out.append("  [").append(name(v)).append("] web: ")
					.append(w.getLastLoadDataWithBaseURL() != null ? w.getLastLoadDataWithBaseURL().data : w.getLastLoadedUrl())
					.append('\n');
		} else if (v instanceof AdapterView) {
			ListAdapter adapter = (ListAdapter) ((AdapterView<?>) v).getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			out.append("  [").append(name(v)).append("] list of ").append(count).append('\n');
			for (int i = 0; i < count && i < 30; i++) {
				out.append("    ").append(i).append(": ").append(texts(adapter.getView(i, null, (ViewGroup) v))).append('\n');
			}
		} else if (v instanceof TextView) {
			String text = ((TextView) v).getText().toString().trim();
			if (!text.isEmpty() || v instanceof EditText) {
				out.append("  [").append(name(v)).append("] ").append(text.replace('\n', ' ')).append('\n');
			}
		} else if (v.hasOnClickListeners() && !name(v).isEmpty()) {
			out.append("  [").append(name(v)).append("]\n");
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The texts of a row or toast view, joined. */
	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			String text = ((TextView) v).getText().toString().trim();
			if (!text.isEmpty()) {
				out.append(text.replace('\n', ' ')).append(" | ");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) {
					out.append(texts(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return out.toString();
	}
}
