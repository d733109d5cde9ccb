/*
 * Bean for one forum topic: id, name, content, date, thumbnail, web URL, comment and like counts,
 * and a liked flag, plus a helper that drops the seconds from the date.
 */
package vn.beldano.fungoal.object;

/**
 * Forum topic.
 */
public class Post {
	private int id;
	private String name;
	private String content;
	private String date;
	private String thumbnail;
	private String wapUrl;
	private int comment_count;
	private int like_count;
	/**
	 * Can be set but has no getter.
	 */
	private int liked;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getWapUrl() {
		return wapUrl;
	}
	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public int getLike_count() {
		return like_count;
	}
	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}
	public void setLiked(int liked) {
		this.liked = liked;
	}
	/**
	 * Drops the last three characters, the ":ss" part, as MessageThread does: "2014-05-20 19:30:45"
	 * gives "2014-05-20 19:30".
	 */
	public String getDateWithoutSecond() {
		// date must be set and be at least three characters long: a null date throws
		// NullPointerException and a shorter one throws StringIndexOutOfBoundsException. The cut
		// goes by length alone, so a date that has no seconds still loses its last three
		// characters.
		return date.substring(0, date.length()-3);
	}
}
