/*
 * Receives a fan club's fields through setters only; with no getters, the values put in cannot be
 * read back through this class.
 */
package vn.beldano.fungoal.object;

/**
 * Fan club of a team, as the server sends it.
 */
public class FanClub {
	private int id;
	private String description;
	private String logo_url;
	private String name;
	private int team_id;
	/**
	 * Stored as given, with no lower bound.
	 */
	private int member_count;

	public void setId(int id) {
		this.id = id;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTeam_id(int team_id) {
		this.team_id = team_id;
	}
	public void setMember_count(int member_count) {
		this.member_count = member_count;
	}
}
