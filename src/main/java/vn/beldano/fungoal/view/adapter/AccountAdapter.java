/*
 * Lists Account rows, each with a name, an avatar loaded through ImageLoader and a checkbox, and
 * keeps the user's selection as ContactList copies in mListObjectChecked. getView binds each
 * recycled row, sets its checkbox from whether the account's id is already selected, and wires
 * both a row tap and the checkbox so that checking adds a ContactList built from the account and
 * unchecking removes the entry with the same id. After each change the static listener, if one is
 * set, gets the new selection count. Callers can supply or read the selection list through its
 * accessors.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.view.gui.SelectedFriendsListener;

public class AccountAdapter extends BaseAdapter {

	private Context mContext;
	private List<Account> mListObject = new ArrayList<Account>();
	private Match mMatch;
	private ArrayList<ContactList> mListObjectChecked = new ArrayList<ContactList>();
	private boolean checked = false;
	/**
	 * Static, so it is shared by every AccountAdapter and stays registered until
	 * removeSelectedFriendsListener is called.
	 */
	private static SelectedFriendsListener listener;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;

	private Activity mActivity;

	public AccountAdapter(Activity _context, List<Account> objects, Match match) {
		setmContext(_context);
		this.mActivity = _context;
		setmMatch(match);
		this.mInflater = LayoutInflater.from(_context);
		this.mImageLoader = ImageLoader.getInstance(mActivity);
		if (objects != null) {
			mListObject = objects;
		}
	}

	public static void setSelectedFriendsListener(
			SelectedFriendsListener _listener) {
		listener = _listener;
	}

	public static void removeSelectedFriendsListener() {
		listener = null;
	}

	/**
	 * Type 1 replaces the rows with the new ones; any other type appends them. A null list changes
	 * nothing.
	 */
	public void notifyListObjectChanged(List<Account> objectsChanged, int type) {
		if (objectsChanged != null) {
			if (type == 1)
				mListObject.clear();
			mListObject.addAll(objectsChanged);
			notifyDataSetChanged();
		}
	}

	public void toggleChecked() {
		checked = !checked;
	}

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order rather than account ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Object obj = mListObject.get(position);
		final Account account = (Account) obj;
		ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.view_listview_row_friends,
					null);

			holder = new ViewHolder();

			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cbx_friends);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.txt_friends_username);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.img_friends_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (obj instanceof Account) {
			holder.checkBox.setChecked(holder.checkBox.isChecked());
			holder.user_name.setText(account.getName());
			mImageLoader.DisplayImage(account.getAvatar(), mActivity,
					holder.avatar, R.drawable.default_avatar);
		}

		// The old listener is detached before the checkbox is restored, so setting the state of a
		// recycled row does not add or remove a selection.
		holder.checkBox.setOnCheckedChangeListener(null);

		// The checkbox is driven by the selection list, not by the recycled view, so a row shows
		// the right state after scrolling.
		if (checkExist(mListObjectChecked, account)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		final ViewHolder holder1 = holder;
		// A tap anywhere on the row flips the checkbox, which in turn fires the listener set
		// below.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder1.checkBox.isChecked()) {
					holder1.checkBox.setChecked(false);
				} else {
					holder1.checkBox.setChecked(true);
				}
			}
		});

		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ContactList selectedObj = new ContactList();
							// The id is stored as a string and read back with Integer.parseInt in
							// getMyObjectById and checkExist, so it must stay numeric.
							selectedObj.setId("" + account.getId());
							selectedObj.setAvatar(account.getAvatar());
							// The account's phone is what fills the phone-or-email field.
							selectedObj.setPhoneOrEmail(account.getPhone());
							selectedObj.setName(account.getName());
							mListObjectChecked.add(selectedObj);
						} else {
							// If no entry matches, obj is null and the removal leaves the list
							// unchanged.
							ContactList obj = getMyObjectById(account.getId());
							mListObjectChecked.remove(obj);
						}
						if (listener != null) {
							listener.onSelectedFriendsChanged(mListObjectChecked
									.size());
						}
					}
				});
		return convertView;
	}

	class ViewHolder {
		CheckBox checkBox;
		TextView user_name;
		ImageView avatar;
	}

	public void setmListObjectChecked(ArrayList<ContactList> mListObjectChecked) {
		// The given list is used as is, so later checks and unchecks change the caller's list too.
		this.mListObjectChecked = mListObjectChecked;
	}

	public ArrayList<ContactList> getmListObjectChecked() {
		return mListObjectChecked;
	}

	public void setmMatch(Match mMatch) {
		this.mMatch = mMatch;
	}

	public Match getmMatch() {
		return mMatch;
	}

	/**
	 * Returns the last entry whose parsed id equals id, or null when none match or the list is
	 * empty.
	 */
	protected ContactList getMyObjectById(int id) {
		ContactList result = null;
		if (mListObjectChecked.size() == 0) {
			return result;
		} else {
			for (ContactList obj : mListObjectChecked) {
				if (Integer.parseInt(obj.getId()) == id) {
					result = obj;
				}
			}
			return result;
		}
	}

	/**
	 * Returns true at the first entry whose parsed id equals the account's id; an empty list gives
	 * false.
	 */
	protected boolean checkExist(ArrayList<ContactList> objs, Account item) {
		boolean result = false;
		for (ContactList obj : objs) {
			Integer.parseInt(obj.getId());
			item.getId();
			if (Integer.parseInt(obj.getId()) == item.getId()) {
				result = true;
				break;
			} else {
				result = false;
			}
		}
		return result;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public Context getmContext() {
		return mContext;
	}
}
