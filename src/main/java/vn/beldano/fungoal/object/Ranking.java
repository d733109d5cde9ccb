/*
 * Bean for one team's row in a league table: team name and logo, group name and logo, matches
 * played, points, wins, draws, losses and goal figures. Only team name, group name and logo,
 * matches, points and goal difference have getters; the ids, the win, draw and loss counts, goals
 * for and against, and the team logo can only be set.
 */
package vn.beldano.fungoal.object;

/**
 * Row of a league table. Rows are grouped under a header per group_name.
 */
public class Ranking {
	private int id;
	private int league_id;
	private int team_id;
	private String team_name;
	private String group_name;
	private String group_logo;
	private String logo_url;
	private int matches;
	private int points;
	private int win_count;
	private int draw_count;
	private int loss_count;
	private int goalFor;
	private int goalAgainst;
	/**
	 * Stored as it is set, not computed from goalFor and goalAgainst, so changing those leaves it
	 * as it was.
	 */
	private int goalDifference;

	public void setId(int id) {
		this.id = id;
	}
	public void setLeague_id(int league_id) {
		this.league_id = league_id;
	}
	public void setTeam_id(int team_id) {
		this.team_id = team_id;
	}
	public String getTeam_name() {
		return team_name;
	}
	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}
	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public String getGroup_logo() {
		return group_logo;
	}
	public void setGroup_logo(String group_logo) {
		this.group_logo = group_logo;
	}
	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}
	public int getMatches() {
		return matches;
	}
	public void setMatches(int matches) {
		this.matches = matches;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public void setWin_count(int win_count) {
		this.win_count = win_count;
	}
	public void setDraw_count(int draw_count) {
		this.draw_count = draw_count;
	}
	public void setLoss_count(int loss_count) {
		this.loss_count = loss_count;
	}
	public void setGoalFor(int goalFor) {
		this.goalFor = goalFor;
	}
	public void setGoalAgainst(int goalAgainst) {
		this.goalAgainst = goalAgainst;
	}
	public int getGoalDifference() {
		return goalDifference;
	}
	public void setGoalDifference(int goalDifference) {
		this.goalDifference = goalDifference;
	}
}
