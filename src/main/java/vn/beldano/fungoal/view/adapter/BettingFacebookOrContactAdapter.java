/*
 * Lists contacts as selectable rows with name, avatar and a checkbox, keeping the chosen contacts
 * in a list that survives row recycling. A tap either toggles the checkbox or, for an unreachable
 * contact in mode 1, opens an SMS composer. Every change to the selection is reported through a
 * static listener as the new selected count, and the current selection can be read back through
 * getListObjectChecked.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.view.gui.SelectedFriendsListener;

public class BettingFacebookOrContactAdapter extends BaseAdapter {
	/**
	 * Static, so one listener is shared by all instances; it must be removed with
	 * removeSelectedFriendsListener to drop the reference.
	 */
	private static SelectedFriendsListener listener;
	private LayoutInflater mInflater;
	private Context mContext;
	private Activity mActivity;
	private List<ContactList> mListObject = new ArrayList<ContactList>();
	/**
	 * The selection lives here rather than in the checkboxes, so recycled rows can restore their
	 * checked state.
	 */
	private ArrayList<ContactList> mListObjectChecked = new ArrayList<ContactList>();
	private int mType;
	private ImageLoader mImageLoader;

	public BettingFacebookOrContactAdapter(Activity _context,
			List<ContactList> objects, int type) {
		mActivity = _context;
		mContext = _context;
		mType = type;
		mInflater = LayoutInflater.from(_context);
		mImageLoader = ImageLoader.getInstance(mActivity);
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

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		return mListObject.get(position);
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the caller must trigger
	 * the redraw.
	 */
	public void setData(List<ContactList> objs) {
		this.mListObject = objs;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Object obj = mListObject.get(position);

		final ContactList account = (ContactList) obj;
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
			holder.rightBtn = (Button) convertView.findViewById(R.id.btn_topbar_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.user_name.setText(account.getName());

		// type 1: a contact whose friend state is -1 cannot be selected
		if (mType == 1) {
			if (account.getIsFriend() == -1) {
				holder.checkBox.setEnabled(false);
				holder.rightBtn.setVisibility(View.GONE);
			} else {
				holder.checkBox.setEnabled(true);
				holder.rightBtn.setVisibility(View.GONE);
			}

		} else {
			holder.rightBtn.setVisibility(View.GONE);
			holder.checkBox.setEnabled(true);
		}
		mImageLoader.DisplayImage(account.getAvatar(), mActivity, holder.avatar, R.drawable.default_avatar);
		// The old listener is removed before the checked state is restored, otherwise restoring it
		// on a recycled row would add or remove the wrong contact.
		holder.checkBox.setOnCheckedChangeListener(null);
		if (checkExist(mListObjectChecked, account)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		final ViewHolder holderForClick = holder;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((mType == 1)
						&& (account.getIsFriend() == -1)) {
					String phone = account.getPhoneOrEmail();
					// Only the first entry is used, e.g. "first,second" gives "first".
					if (phone.contains(",")) {
						phone = phone.substring(0, phone.indexOf(","));
					}
					Uri uri = Uri.parse("smsto:" + phone);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body",
							"Thang em vao dung zozo kiem it lac ma uong bia nha :D");
					mContext.startActivity(it);
				} else {
					// Toggling the checkbox fires its change listener, which updates the
					// selection.
					if (holderForClick.checkBox.isChecked()) {

						holderForClick.checkBox.setChecked(false);

					} else {
						holderForClick.checkBox.setChecked(true);

					}
				}

			}
		});
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					// add or remove selected account to/from list
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mListObjectChecked.add(account);
						} else {
							mListObjectChecked.remove(account);
						}
						if (listener != null) {
							listener.onSelectedFriendsChanged(mListObjectChecked
									.size());
						}

					}
				});

		return convertView;
	}

	/**
	 * Matches by getZozoId, so a different ContactList object with the same id counts as selected.
	 */
	protected boolean checkExist(ArrayList<ContactList> objs,
			ContactList item) {
		boolean result = false;
		for (ContactList obj : objs) {
			if (obj.getZozoId() == item.getZozoId()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the live list, not a copy; changes made by the caller affect this adapter's
	 * selection.
	 */
	public ArrayList<ContactList> getListObjectChecked() {
		return mListObjectChecked;
	}

	class ViewHolder {
		TextView user_name;
		ImageView avatar;
		CheckBox checkBox;
		Button rightBtn;

	}
}
