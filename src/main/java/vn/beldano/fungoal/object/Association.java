/*
 * Plain data holder with getters and setters and no checks; the logo is kept as the string it was
 * given.
 */
package vn.beldano.fungoal.object;

/**
 * Football association, cached by DataStore under its id and stored in the association table.
 */
public class Association {
	private int id;
	private String name;
	private String logo;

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
}
