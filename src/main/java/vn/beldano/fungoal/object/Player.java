/*
 * Bean for one team player with id, shirt number, name and position; every field has a setter
 * only, so nothing in this class reads them back.
 */
package vn.beldano.fungoal.object;

/**
 * Player of a team, as the server sends it.
 */
public class Player {
	private int id;
	private int number;
	private String name;
	private String position;

	public void setId(int id) {
		this.id = id;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPosition(String position) {
		this.position = position;
	}
}
