/*
 * Holds one contact row and moves it between screens as a Parcel. writeToParcel writes the six
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. A new field must be added at the same position in both.
 */
package vn.beldano.fungoal.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Friend or contact entry. id is text: a user id, a friend id or an address-book id. For an
 * address-book entry phoneOrEmail holds its numbers separated by "," and avatar its photo id.
 * isFriend is -1 for someone who is not a member, 0 or 1 for a member.
 * Parcelable, because the chosen entries travel in an Intent under "objListAccount".
 */
public class ContactList implements Parcelable {
	private String id;
	private String name;
	private String phoneOrEmail;
	private String avatar;
	private int isFriend;
	private int zozoId;

	/**
	 * Leaves the strings null and both ints at zero, so isFriend reads 0 until it is set.
	 */
	public ContactList() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected ContactList(Parcel in) {
		id = in.readString();
		name = in.readString();
		phoneOrEmail = in.readString();
		avatar = in.readString();
		isFriend = in.readInt();
		zozoId = in.readInt();
	}

	/**
	 * The platform finds this field by the name CREATOR when it rebuilds entries from an Intent.
	 */
	public static final Parcelable.Creator<ContactList> CREATOR = new Parcelable.Creator<ContactList>() {
		@Override
		public ContactList createFromParcel(Parcel in) {
			return new ContactList(in);
		}

		@Override
		public ContactList[] newArray(int size) {
			return new ContactList[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero: the entry holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(phoneOrEmail);
		dest.writeString(avatar);
		// The ints follow the strings; readString returns null for a null written here, so null
		// fields survive the trip.
		dest.writeInt(isFriend);
		dest.writeInt(zozoId);
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneOrEmail() {
		return phoneOrEmail;
	}
	public void setPhoneOrEmail(String phoneOrEmail) {
		this.phoneOrEmail = phoneOrEmail;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getIsFriend() {
		return isFriend;
	}
	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}
	public int getZozoId() {
		return zozoId;
	}
	public void setZozoId(int zozoId) {
		this.zozoId = zozoId;
	}
}
