/*
 * Holds one news item: id, date-time text, team, title, image, comment and like values, content,
 * category and intro. All fields are private, with plain get and set pairs that do no conversion.
 * The strings have no initializer, so each getter returns null until its setter runs.
 */
package vn.beldano.fungoal.object;

public class MatchNews {
	private int id;
	/**
	 * coment and like are held as text, so any numeric use must parse them first.
	 */
	private String date_time,team_news,title,img_news,coment,like,content, category, intro;
	public int getId() {
		return id;
    }
    public void setId(int _id) {
        id = _id;
    }
	public String getDate_time() {
		return date_time;
	}
	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}
	public void setTeam_news(String team_news) {
		this.team_news = team_news;
	}
	public String getTeam_news() {
		return team_news;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setImg_news(String img_news) {
		this.img_news = img_news;
	}
	public String getImg_news() {
		return img_news;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	public void setComent(String coment) {
		this.coment = coment;
	}
	public String getComent() {
		return coment;
	}
	public void setLike(String like) {
		this.like = like;
	}
	public String getLike() {
		return like;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCategory() {
		return category;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getIntro() {
		return intro;
	}

}
