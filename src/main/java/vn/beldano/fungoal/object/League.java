/*
 * Plain bean for one league: id, name, logo URL, a selection state, and a description that can be
 * set but has no getter.
 */
package vn.beldano.fungoal.object;

/**
 * League. state 1 means the user selected it.
 */
public class League {
	private int id;
	private String name;
	private String logo_url;
	/**
	 * An int, so a new League starts at 0, which is not the selected value.
	 */
	private int state;
	private String description;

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
	public String getLogo_url() {
		return logo_url;
	}
	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
