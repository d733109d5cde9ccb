/*
 * Receives a betting game's fields through setters only, with no getters. The betting limits, the
 * three odds and start_date are strings kept exactly as received, so nothing here parses a number
 * or date from them. match_id links the game to its match by id.
 */
package vn.beldano.fungoal.object;

/**
 * Betting game of a match, as the server sends it.
 */
public class Game {
	private int id;
	private String description;
	private String betting_max;
	private String betting_min;
	private String odds1;
	private String odds2;
	private String odds3;
	private String introduction;
	private String start_date;
	private int match_id;

	public void setId(int id) {
		this.id = id;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setBetting_max(String betting_max) {
		this.betting_max = betting_max;
	}
	public void setBetting_min(String betting_min) {
		this.betting_min = betting_min;
	}
	public void setOdds1(String odds1) {
		this.odds1 = odds1;
	}
	public void setOdds2(String odds2) {
		this.odds2 = odds2;
	}
	public void setOdds3(String odds3) {
		this.odds3 = odds3;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public void setMatch_id(int match_id) {
		this.match_id = match_id;
	}
}
