/*
 * Holds one forum comment: its text, date and like count, its author's id, name, level and avatar,
 * and attached photos. The getters shown return only content, date, avatar, user id and user name.
 * The other fields have setters only or are public.
 */
package vn.beldano.fungoal.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Forum comment. iconsGroup starts as an empty list, since comments built on the phone never set it.
 */
public class Comment {
	private int id;
	private String content;
	private String date;
	private int liked;
	private String user_avatar;
	private int user_id;
	private int user_level;
	private String user_name;
	private String attached_small_photo;
	private String attacted_large_photo;
	/**
	 * group, iconLevel, color and iconsGroup are public and set directly, with no accessors.
	 */
	public int group;
	public String iconLevel, color;
	/**
	 * Each Comment gets its own list, so adding icons to one never touches another.
	 */
	public List<String> iconsGroup = new ArrayList<String>();

	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setLiked(int liked) {
		this.liked = liked;
	}
	public String getUser_avatar() {
		return user_avatar;
	}
	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public void setUser_level(int user_level) {
		this.user_level = user_level;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setAttached_small_photo(String attached_small_photo) {
		this.attached_small_photo = attached_small_photo;
	}
	public void setAttacted_large_photo(String attacted_large_photo) {
		this.attacted_large_photo = attacted_large_photo;
	}
}
