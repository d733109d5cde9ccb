/*
 * Shows a paged list of mini games inside a horizontal scroll container that holds a side menu
 * page and the main page. onCreate inflates the container, registers this activity for push
 * notifications, network status and process-kill events, builds both pages, then starts a
 * GameMiniLoadTask for page 1. The task fetches a page in the background and hands it to
 * setAdapter, which either fills or extends the list and stops paging once the server's total, 80
 * items or an empty page is reached. Scrolling to the end while idle loads the next page, and the
 * top-bar reload button forces a fresh page 1. Side-menu account data is refreshed on a worker
 * thread that reports back through mHandler.
 */
package vn.beldano.fungoal.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.c2dm.C2DMReceiver;
import vn.beldano.fungoal.c2dm.NotificationListener;
import vn.beldano.fungoal.clientserver.JsonAccount;
import vn.beldano.fungoal.clientserver.JsonGameMini;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.database.KilledErrorListener;
import vn.beldano.fungoal.network.NetworkStatusListener;
import vn.beldano.fungoal.network.NetworkUtility;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.GameMini;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.view.adapter.GameMiniAdapter;
import vn.beldano.fungoal.view.gui.MainMenu;
import vn.beldano.fungoal.view.gui.MyHorizontalScrollView;

public class GameMiniActivity extends BaseActivity implements NetworkStatusListener, NotificationListener, KilledErrorListener
{
	/**
	 * Static so that the static setSelectingOnTab can scroll without an instance; each onCreate
	 * overwrites it, as it does menu.
	 */
	private static MyHorizontalScrollView scrollView;

	private static View menu;
	private View app;
	ListView popupListView;
	TextView popupTitle;
	View popupView;
	PopupWindow popupWindow;
	private Context mContext;
	private Button mMainMemuBtn;
	private ListView mGameMiniListView;

	private DataStore mDataStore;

	private Activity mActivity;
	private List<GameMini> mListGameMini;
	private GameMiniAdapter mGameMiniAdapter;
	/**
	 * Whether reaching the list end may load another page; setAdapter clears it, and the reload
	 * button sets it again.
	 */
	private boolean mScrollable = true;
	/**
	 * When true, the next load task fetches page 1, replaces the list and shows the full loading
	 * overlay instead of the footer.
	 */
	private boolean mForceLoading = false;
	/**
	 * Last paging task started by onNewsScrollListener, checked so that a new page starts only
	 * after it has finished.
	 */
	private GameMiniLoadTask mMoreTask;
	private int mCurrentPage = 1;
	ProgressBar spin;
	private Button mReloadBtn;

	private Button mLeagueBtn;

	private View footer;
	private LinearLayout mLoadingFirst;
	private TextView mTitle;
	private PendingIntent pendingIntent;
	LayoutInflater inflater;
	private LinearLayout mRetryLayout;
	/**
	 * Total reported by the server; written in doInBackground on a worker thread, then read in
	 * onPostExecute and setAdapter. It stays 0 until a request succeeds.
	 */
	private int mTotalFound = 0;
	/**
	 * Makes the first menu opening draw the stored account without a network call; later openings
	 * go to the server.
	 */
	private boolean menuShowFirstTime;

	@Override
	public void onStart()
	{
		super.onStart();

		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("MiniGame");
		EasyTracker.getTracker().setReferrer(Const.VALUE_CP_NAME);
	}

	@Override
	public void onStop()
	{

		EasyTracker.getInstance().activityStop(this);

		super.onStop();
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		mContext = this;
		mActivity = this;
		mDataStore = DataStore.getInstanceEx(mContext);
		inflater = LayoutInflater.from(this);
		menuShowFirstTime = true;
		// Inflated before initComponentView, which places the menu and app pages into this
		// container.
		scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.frame_layout_game, null);

		/*
		 * Inflating all menu page and use the engine of horizontal scroll view
		 * to move views to corresponding locations.
		 */

		setContentView(scrollView);
		// Each listener is registered under this class's name.
		C2DMReceiver.addNotificationListener(GameMiniActivity.class.getName(), this);
		NetworkUtility.registerNetworkNotification(this);
		NetworkUtility.addNetworkStatusListener(GameMiniActivity.class.getName(), this);
		DataStore.addKilledErrorListener(GameMiniActivity.class.getName(), this);
		// Used only by onKilledBySystem to relaunch RegisterActivity through AlarmManager.
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(new Intent(this, RegisterActivity.class)), Intent.FLAG_ACTIVITY_CLEAR_TOP);
		initComponentView();
		// mGameMiniAdapter is still null, so this task takes the first-page path with the loading
		// overlay; doInBackground never reads the argument.
		new GameMiniLoadTask().execute(0);

	}

	/**
	 * Sums new messages and waiting bets for the badge: 2 and 3 show "5", while 0 hides it. The
	 * null check skips layouts without the badge.
	 */
	private void showHideNotificationOnTitleBar()
	{
		Account account = mDataStore.getAccount();
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		int total = account.getNew_message() + account.getBet_waiting();

		if (txtNoti != null)
		{
			if (total == 0)
			{
				txtNoti.setVisibility(View.GONE);
			}
			else
			{
				txtNoti.setVisibility(View.VISIBLE);
				txtNoti.setText("" + total);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		NetworkUtility.unregisterNetworkNotification(this);
	}

	/**
	 * Created on the main thread, so messages posted from worker threads run where views may be
	 * touched. Every message hides the loading overlay first, and both account outcomes redraw
	 * from DataStore, so a failure shows the last stored account.
	 */
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			hideLoadingControl();
			switch (msg.what)
			{
				case GET_DATA_FAIL:
					Toast.makeText(mContext, getString(R.string.cannot_get_data), Toast.LENGTH_SHORT).show();
					break;
				case UPDATE_ACCOUNT_SUCCESS:
					updateAccountInfoView();
					break;
				case UPDATE_ACCOUNT_FAIL:
					updateAccountInfoView();
					break;
			}

		}
	};

	/**
	 * TYPE_LIST_REPLACED (1) is what onPostExecute passes for a first-page or forced load, and
	 * TYPE_LIST_ADDED (0) for a later page; setAdapter forwards it to the adapter.
	 */
	private static final int GET_DATA_FAIL = 1, UPDATE_ACCOUNT_SUCCESS = 2, UPDATE_ACCOUNT_FAIL = 3;
	public static final int TYPE_LIST_ADDED = 0, TYPE_LIST_REPLACED = 1;

	/**
	 * The first call redraws at once from stored data. Later calls fetch the account on a new
	 * thread, store the first account returned, and post the outcome to mHandler.
	 */
	private void updateAccountInfoBg()
	{
		if (menuShowFirstTime)
		{
			menuShowFirstTime = false;
			mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
		}
		else
		{
			Thread dataInitializationThread = new Thread()
			{
				public void run()
				{
					final JsonAccount js = JsonAccount.loadInfo();
					// A successful response with an empty account list counts as a failure.
					if (js.isSuccess() && js.accounts.size() > 0)
					{
						mDataStore.updateAccount(js.accounts.get(0));
						mHandler.sendEmptyMessage(UPDATE_ACCOUNT_SUCCESS);
					}
					else
					// Failed to update account
					{
						mHandler.sendEmptyMessage(UPDATE_ACCOUNT_FAIL);
					}
				}
			};
			dataInitializationThread.start();
		}
	}

	private void initComponentView()
	{
		// update ui in both views, so you must have to inflate them
		menu = inflater.inflate(R.layout.view_main_menu, null);
		app = inflater.inflate(R.layout.layout_activity_game, null);
		mLoadingFirst = (LinearLayout) app.findViewById(R.id.loading_first_time);
		mMainMemuBtn = (Button) app.findViewById(R.id.btn_topbar_menu);
		// The menu button is styled as a back arrow and closes the activity with a right slide,
		// instead of sliding the menu out.
		mMainMemuBtn.setBackgroundResource(R.drawable.selector_button_back);
		mMainMemuBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}

		});

		/*
		 * Set the second argument to whichever view you want to be initially
		 * displayed
		 */
		scrollView.initViews(new View[] { menu, app }, 1, new SizeCallbackForMenu(mMainMemuBtn));

		mGameMiniListView = (ListView) app.findViewById(R.id.listview_game);
		mRetryLayout = (LinearLayout) app.findViewById(R.id.loading_retry);
		mTitle = (TextView) app.findViewById(R.id.tv_topbar_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(getString(R.string.game_title));
		mReloadBtn = (Button) app.findViewById(R.id.btn_topbar_refresh);
		// The refresh button is hidden, and the share button is restyled and wired as the reload
		// action.
		mReloadBtn.setVisibility(View.GONE);
		mLeagueBtn = (Button) app.findViewById(R.id.btn_topbar_share);
		mLeagueBtn.setBackgroundResource(R.drawable.selector_button_reload);
		mLeagueBtn.setOnClickListener(onRetryBtnClickListener);
		mGameMiniListView.setOnScrollListener(onNewsScrollListener);
		hideRetryControl();
	}

	/**
	 * Forces a page 1 reload and turns paging back on; calling execute with no arguments is fine
	 * because the task ignores them.
	 */
	View.OnClickListener onRetryBtnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			mForceLoading = true;
			mScrollable = true;
			new GameMiniLoadTask().execute();
		}
	};

	/**
	 * Rebuilds the side menu from the stored account, then sets the badge with the same zero-hides
	 * rule as showHideNotificationOnTitleBar.
	 */
	private void updateAccountInfoView()
	{
		Account account = mDataStore.getAccount();
		MainMenu.init(this, menu, account);
		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		int total = account.getNew_message() + account.getBet_waiting();

		if (txtNoti != null)
		{
			if (total == 0)
			{
				txtNoti.setVisibility(View.GONE);
			}
			else
			{
				txtNoti.setVisibility(View.VISIBLE);
				txtNoti.setText("" + total);
			}
		}
	}
	/**
	 * Helper for examples with a HSV that should be scrolled by a menu View's
	 * width.
	 */
	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback
	{
		/**
		 * Stays 0 until onGlobalLayout measures the button.
		 */
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide)
		{
			this.btnSlide = btnSlide;
		}

		public void onGlobalLayout()
		{
			btnWidth = btnSlide.getMeasuredWidth();
			System.out.println("btnWidth=" + btnWidth);
		}

		/**
		 * Only the menu page (index 0) is narrowed: with w=480 and btnWidth=60 the menu gets 420
		 * px and the app page keeps the full 480 px.
		 */
		public void getViewSize(int idx, int w, int h, int[] dims)
		{
			dims[0] = w;
			dims[1] = h;
			final int menuIdx = 0;
			if (idx == menuIdx)
			{
				dims[0] = w - btnWidth;
			}
		}
	}

	/**
	 * Shared menu state; setSelectingOnTab resets it to false when it scrolls the menu away.
	 */
	static boolean menuOut = false;

	private class ClickListenerForScrolling implements View.OnClickListener
	{
		HorizontalScrollView scrollView;
		View menu;

		/**
		 * Menu must NOT be out/shown to start with.
		 */

		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu)
		{
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v)
		{
			int menuWidth = menu.getMeasuredWidth();

			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);

			if (!menuOut)
			{
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
				updateAccountInfoBg();
			}
			else
			{
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
			}
			menuOut = !menuOut;
		}
	}

	/**
	 * The argument is not read; the method hides the menu by scrolling to its width and does
	 * nothing before onCreate has set both static views.
	 */
	public static void setSelectingOnTab(boolean value)
	{
		if (menu != null && scrollView != null)
		{
			int menuWidth = menu.getMeasuredWidth();
			scrollView.smoothScrollTo(menuWidth, 0);
			menuOut = false;
		}
	}

	AbsListView.OnScrollListener onNewsScrollListener = new AbsListView.OnScrollListener()
	{
		// Set by onScroll when the last row is visible: first 15 plus 5 visible equals 20 total,
		// so it becomes true. The total includes the loading footer.
		boolean endListReacher = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (scrollState == SCROLL_STATE_IDLE)
			{
				// Next page loads only when scrolling has stopped at the very end of the list,
				// paging is still allowed, no page load is running, and at most 80 items are shown.
				if (endListReacher && mScrollable && mGameMiniAdapter.getCount() <= 80
						&& (mMoreTask == null || mMoreTask.getStatus() == AsyncTask.Status.FINISHED))
				{
					// Not forced, so doInBackground requests the page after the one stored for the
					// current item count.
					mForceLoading = false;
					mMoreTask = new GameMiniLoadTask();
					mMoreTask.execute(0);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			endListReacher = (firstVisibleItem + visibleItemCount == totalItemCount);
		}
	};

	AdapterView.OnItemClickListener onGameMiniListItemListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
		{
			Object obj = adapter.getItemAtPosition(position);
			if (position == 0)
			{
				mContext.startActivity(new Intent(mContext, PickMatchActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			else if (obj instanceof GameMini)
			{
			}
		}
	};

	/**
	 * Uses the same end-of-list trigger as onNewsScrollListener, but starts a new task each time
	 * without tracking it in mMoreTask.
	 */
	AbsListView.OnScrollListener onGameMiniScrollListener = new AbsListView.OnScrollListener()
	{
		boolean endListReacher = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (scrollState == SCROLL_STATE_IDLE)
			{
				if (endListReacher && mScrollable && mGameMiniAdapter.getCount() <= 80)
				{
					mForceLoading = false;
					new GameMiniLoadTask().execute(0);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			endListReacher = (firstVisibleItem + visibleItemCount == totalItemCount);
		}
	};

	/**
	 * The branch each run takes depends on mGameMiniAdapter and mForceLoading, which both the main
	 * thread and the worker thread read.
	 */
	class GameMiniLoadTask extends AsyncTask<Integer, Integer, List<GameMini>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			hideRetryControl();
			// The overlay is shown only for the first load or a forced reload; paging loads rely
			// on the list footer instead.
			if (mGameMiniAdapter == null || mForceLoading)
			{
				showLoadingControl();
			}
		}

		@SuppressWarnings("unused")
		@Override
		protected List<GameMini> doInBackground(Integer... params)
		{
			// Stays empty when there is no network, the response fails or any exception is thrown;
			// setAdapter treats an empty result as the end of paging.
			List<GameMini> objs = new ArrayList<GameMini>();
			if (NetworkUtility.hasNetworkConnection())
			{
				try
				{
					JsonGameMini js;
					if (mGameMiniAdapter == null || mForceLoading)
					{
						if (mListGameMini == null) mListGameMini = new ArrayList<GameMini>();
						else
							mListGameMini.clear();
						js = JsonGameMini.loadGameMiniList(1);
						if (js.isSuccess())
						{
							objs.addAll(js.gamemini);
							mTotalFound = js.totalFound;
						}
					}
					else
					{
						// Go here for next page after scroll down
						mCurrentPage = mDataStore.getCurrentPage(mGameMiniAdapter.getCount());
						js = JsonGameMini.loadGameMiniList(mCurrentPage + 1);
						if (js.isSuccess())
						{
							objs.addAll(js.gamemini);
							mTotalFound = js.totalFound;
						}
					}
				}
				catch (Exception e)
				{

				}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<GameMini> result)
		{
			super.onPostExecute(result);
			hideLoadingControl();
			// Compares the server total with this page's size only: a total of 50 and a page of 20
			// add the footer, and setAdapter may remove it again.
			if (mTotalFound > result.size())
			{
				addFooterWhileLoadingMore();
			}

			// Uses the same test as doInBackground to pick replace or add. mForceLoading stays
			// true until the next scroll-triggered load clears it.
			if (mGameMiniAdapter == null || mForceLoading)
			{
				setAdapter(result, 1);
			}
			else
				setAdapter(result, 0);

		}
	}

	/**
	 * The footer is inflated once and reused; the count check stops it from being added twice.
	 */
	private void addFooterWhileLoadingMore()
	{
		if (mGameMiniListView != null && mGameMiniListView.getFooterViewsCount() == 0)
		{
			if (footer == null)
				footer = inflater.inflate(R.layout.view_loading_first_time, null);
			mGameMiniListView.addFooterView(footer);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	private void removeFooter()
	{
		if (mGameMiniListView != null && mGameMiniListView.getFooterViewsCount() > 0 && footer != null)
		{
			mGameMiniListView.removeFooterView(footer);
		}
	}

	private void showLoadingControl()
	{
		mLoadingFirst.setVisibility(View.VISIBLE);
	}

	private void hideLoadingControl()
	{
		mLoadingFirst.setVisibility(View.GONE);
	}

	/**
	 * An empty result shows the retry panel when the list is empty or being replaced: with network
	 * it gives the empty-data message, without network the no-network message. Next, the adapter
	 * is either created or updated. Last, paging stops at the total, 80 items or an empty page;
	 * for example, a total of 25 with 25 shown clears mScrollable and removes the footer.
	 */
	private void setAdapter(List<GameMini> objs, int type)
	{
		if (objs.size() == 0)
		{
			// An empty next page on a non-empty list only hides the panel, so the existing rows
			// stay visible.
			if (mGameMiniAdapter == null || mGameMiniAdapter.getCount() == 0 || type == TYPE_LIST_REPLACED)
			{
				if (NetworkUtility.hasNetworkConnection())
				{
					showRetryControl(1);
				}
				else
					showRetryControl(0);
			}
			else
				hideRetryControl();

		}
		else
		{
			hideRetryControl();
		}
		if (mGameMiniAdapter == null)
		{
			mGameMiniAdapter = new GameMiniAdapter(mActivity, objs);
			mGameMiniListView.setAdapter(mGameMiniAdapter);
		}
		else
		{
			mGameMiniAdapter.notifyListObjectChanged(objs, type);
		}
		// When no request has succeeded, mTotalFound is 0, so any count meets this test.
		if (mGameMiniAdapter.getCount() >= mTotalFound)
		{
			mScrollable = false;
			removeFooter();
		}
		// Force no scrolling
		if (mGameMiniAdapter.getCount() >= 80 || objs.size() == 0)
		{
			mScrollable = false;
			removeFooter();
		}
	}

	/**
	 * @param type 0 for no network, 1 for empty data
	 */
	private void showRetryControl(int type)
	{
		if (mRetryLayout != null)
		{
			mRetryLayout.setVisibility(View.VISIBLE);
			TextView msg = (TextView) mRetryLayout.findViewById(R.id.retry_message);
			ImageView icon = (ImageView) mRetryLayout.findViewById(R.id.retry_icon);
			if (type == 0)
			{
				msg.setText(getString(R.string.no_network_message));
				icon.setBackgroundResource(R.drawable.ic_no_network);
			}
			else if (type == 1)
			{
				msg.setText(getString(R.string.game_mini_empty_hihi));
				icon.setBackgroundResource(R.drawable.ic_no_data);
			}
		}
	}

	private void hideRetryControl()
	{
		if (mRetryLayout != null)
		{
			mRetryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * @see NetworkStatusListener#onNetworkUnavailable()
	 */
	@Override
	public void onNetworkUnavailable()
	{

	}

	@Override
	public void onNetworkAvailable()
	{

	}

	@Override
	public void onNetworkChange()
	{

	}

	/**
	 * @see NotificationListener#onTestNotification(String)
	 */
	@Override
	public void onTestNotification(String message)
	{
	}

	/**
	 * @see NotificationListener#onShowNotification(String, String)
	 */
	@Override
	public void onShowNotification(String title, String message)
	{

	}

	/**
	 * Shows the badge even when total is 0, unlike updateAccountInfoView.
	 */
	@Override
	public void onShowNotificationOnTitle(int total)
	{

		TextView txtNoti = (TextView) findViewById(R.id.txt_noti_count);
		if (txtNoti != null)
		{
			txtNoti.setVisibility(View.VISIBLE);
			txtNoti.setText("" + total);
		}
	}

	/**
	 * Clears the DataStore kill listeners, schedules RegisterActivity one second later by
	 * wall-clock time (RTC, which does not wake the device), then ends the process.
	 */
	@Override
	public void onKilledBySystem()
	{
		DataStore.removeAllKilledErrorListener();
		AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
}
