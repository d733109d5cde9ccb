/*
 * Bean for one comment in a match chat or on a wall: the poster's id, name, avatar and level, plus
 * the text and its timestamp, read and written through accessors. group, level, iconLevel, color
 * and iconsGroup are public fields that callers read and write directly.
 */
package vn.beldano.fungoal.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Match chat or wall comment. iconsGroup starts as an empty list, since comments built on the phone
 * never set it.
 */
public class MatchComment {
	private int id;
	private int user_id;
	private String avatar;
	private String user_name;
	private String comment;
	private String date_time;
	/**
	 * Can be set but has no getter, and setUser_level does not touch the public level field, which
	 * is separate.
	 */
	private int user_level;
	public int group, level;
	public String iconLevel, color;
	public List<String> iconsGroup = new ArrayList<String>();

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getDate_time() {
		return date_time;
	}
	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}
	public void setUser_level(int user_level) {
		this.user_level = user_level;
	}
}
