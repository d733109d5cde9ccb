/*
 * Holds one column definition, which getSQLCreateTable writes as the name, a space, then the type.
 */
package vn.beldano.fungoal.database;

/**
 * One column of a CREATE TABLE statement: its name and its SQL type with constraints, for
 * example ("id", "INTEGER PRIMARY KEY").
 */
public class SQLPair {
	final String name;
	final String type;

	public SQLPair(String name, String type) {
		this.name = name;
		this.type = type;
	}
}
