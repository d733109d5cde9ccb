/*
 * Bean for one news article: title, intro, full content, date, thumbnail, category and its logo,
 * comment and like counts, and a web URL. intro, comment_count and wapUrl have setters only, so
 * callers can fill them but cannot read them back through this class.
 */
package vn.beldano.fungoal.object;

/**
 * News article.
 */
public class News {
	private int id;
	private String title;
	private String content;
	private String intro;
	private String date;
	private String thumbnail;
	private String category;
	private String category_logo;
	private int comment_count;
	/**
	 * Unlike comment_count, the like count can be read as well as set.
	 */
	private int like_count;
	private String wapUrl;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setIntro(String intro) {
		this.intro = intro;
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
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCategory_logo() {
		return category_logo;
	}
	public void setCategory_logo(String category_logo) {
		this.category_logo = category_logo;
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
	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}
}
