/*
 * Bean for one football team. id, name, logo and fan count can be read and written; association id
 * and logo, cover URL, description, fan-club flag and liked flag can only be set.
 */
package vn.beldano.fungoal.object;

/**
 * Football team.
 */
public class Team {
	private int id;
	private String name;
	private String logo;
	private int fan_count;
	private int association_id;
	private String association_logo;
	private String cover_url;
	private String description;
	/**
	 * An int flag rather than a boolean; this class gives no meaning to its values.
	 */
	private int have_fanclub;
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
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public int getFan_count() {
		return fan_count;
	}
	public void setFan_count(int fan_count) {
		this.fan_count = fan_count;
	}
	public void setAssociation_id(int association_id) {
		this.association_id = association_id;
	}
	public void setAssociation_logo(String association_logo) {
		this.association_logo = association_logo;
	}
	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setHave_fanclub(int have_fanclub) {
		this.have_fanclub = have_fanclub;
	}
	public void setLiked(int liked) {
		this.liked = liked;
	}
}
