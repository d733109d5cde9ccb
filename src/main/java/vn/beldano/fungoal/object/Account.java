/*
 * Account profile data kept as a serializable bean of strings, counters and flags, filled through
 * setters or public fields and read back by display code. Most string getters turn null into an
 * empty string, and getStatus substitutes a fixed default text, so callers can show the values
 * without null checks. sex, winBest, birth, address and age have no initializer, and their getters
 * pass null through. No getter or setter checks ranges or keeps fields consistent with one
 * another.
 */
package vn.beldano.fungoal.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Account implements Serializable {
	/**
	 * Fixed serial version, so serialized instances stay readable after compatible field changes;
	 * changing the number makes older serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
    public static final int TYPE_ADMIN = 17;
    public static final int TYPE_MOD = 1;
    public static final int TYPE_VIP = 3;
	/**
	 * These start as empty strings, but the setters accept null, which is why their getters below
	 * guard against it.
	 */
	private String phone = "", name = "", uid = "", deposit = "",	avatar = "";
	private int id, win_count, loss_count, comment_count, like_count,isFriend,bet_waiting,new_message, points, isNotifySubscribed;
	private String status = "", rate = "", rank = "", sex, winBest,birth,address,age;
	public String iconLevel, color;
	/**
	 * Starts as an empty list and is exposed directly, so callers add to it or replace it
	 * themselves.
	 */
	public List<String> iconsGroup=new ArrayList<String>();
    public int type,level,level_rank,lastExchange,group,isProtected;
    public int subscribe,vip,hasPass;

	public void setId(int _id) {
		id = _id;
	}

	public int getId() {
		return id;
	}

	public void setPhone(String _phone) {
		phone = _phone;
	}

	public String getPhone() {
		if(phone!=null)
			return phone;
		else
			return "";
	}
	
	public void setUid(String _uid) {
		uid = _uid;
	}

	public String getUid() {
		if(uid!=null)
			return uid;
		else
			return "";
	}
	public void setAvatar(String _avatar) {
		avatar = _avatar;
	}

	public String getAvatar() {
		if(avatar!=null)
			return avatar;
		else
			return "";
	}

	public void setWinCount(int _winCount) {
		win_count = _winCount;
	}

	public int getWinCount() {
		return win_count;
	}

	public void setLossCount(int _lossCount) {
		loss_count = _lossCount;
	}

	public int getLossCount() {
		return loss_count;
	}
	
	public void setCommentCount(int _commentCount) {
		comment_count = _commentCount;
	}

	public int getCommentCount() {
		return comment_count;
	}
	public void setLikeCount(int _likeCount) {
		like_count = _likeCount;
	}

	public int getLikeCount() {
		return like_count;
	}
	
	
	public String getStatus() {
		// Treats null, an empty string and the literal text "null" in any case as missing, so a
		// stored "NULL" also yields the default text.
		if(status!=null&&!status.equals("")&&!status.equalsIgnoreCase("null"))
			return status;
		else
		return "Life is beautiful";
	}

	public void setStatus(String _status) {
		status = _status;
	}
	
	public String getName() {
		if(name!=null)
			return name;
		else
			return "";
	}
	
	public void setName(String _name) {
		name = _name;
	}
	public String getDeposit() {
		// Cuts the deposit at its first dot to drop the fractional part, so "1500.00" gives
		// "1500". With no dot, indexOf returns -1 and substring throws, and the catch returns the
		// text unchanged. A null deposit also throws, and the catch turns it into "".
		try{
		return deposit.substring(0, deposit.indexOf("."));
		}catch(Exception ex){
			if(deposit==null)
				return "";
			return deposit;
		}
	}
	public void setDeposit(String _deposit) {
		deposit = _deposit;
	}
	
	public String getRate() {
		if(rate!=null)
			return rate;
		else
			return "";
	}
	public void setRate(String _rate) {
		rate = _rate;
	}
	
	public String getRank() {
		if(rank!=null)
			return rank;
		else
			return "";
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	
	public Account() {
		super();
	}
	public int getNew_message() {
		return new_message;
	}
	public void setNew_message(int new_message) {
		this.new_message = new_message;
	}
	public int getIsFriend() {
		return isFriend;
	}
	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}
	public int getBet_waiting() {
		return bet_waiting;
	}
	public void setBet_waiting(int bet_waiting) {
		this.bet_waiting = bet_waiting;
	}
	/**
	 * Unlike the guarded getters above, this and the sex, birth, address and age getters return
	 * null until a value is set.
	 */
	public String getWinBest() {
		return winBest;
	}
	public void setWinBest(String winBest) {
		this.winBest = winBest;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getAge() {
		return age;
	}
	public int getIsNotifySubscribed() {
		return isNotifySubscribed;
	}
	public void setIsNotifySubscribed(int isNotifySubscribed) {
		this.isNotifySubscribed = isNotifySubscribed;
	}
	
}
