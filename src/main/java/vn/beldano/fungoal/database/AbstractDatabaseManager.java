/*
 * Gives the SQLite access classes a shared lifecycle and write path. The constructor builds a
 * DatabaseHelper from the subclass's name and version. The helper calls back into onCreateDatabase
 * when the file is first created, and drops and recreates the tables of getTableNames on a version
 * change. open() stores the helper's connection in db, and insert, update, delete and execSQL all
 * run on it, so open() must have run once before any of them or db is still null.
 */
package vn.beldano.fungoal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the SQLite data access classes. The subclass names the database file, its version, its
 * tables and their CREATE statements; this class creates the database through an SQLiteOpenHelper
 * and offers insert, update and delete with column names and values given as two parallel arrays.
 *
 * open() hands the helper's connection to db and close() ends the caller's use of it, but the
 * connection itself stays open for the life of the process: some screens use the shared manager
 * directly, outside any open() and close() pair, and query db at any time.
 */
public abstract class AbstractDatabaseManager {
	/**
	 * Null until the first open(); close() leaves it set, so it can still be read after close().
	 */
	protected SQLiteDatabase db;
	private final DatabaseHelper dbHelper;
	/**
	 * Fixed at construction; open() uses it to ask for the writable or the readable connection.
	 */
	private final boolean isWriteAdapter;
	private boolean opened;

	protected AbstractDatabaseManager(Context ctx, boolean isWriteAdapter) {
		this.isWriteAdapter = isWriteAdapter;
		// getDatabaseName and getDatabaseVersion run here, from the base constructor, before any
		// subclass field initializer has run, so they must not depend on subclass instance fields.
		dbHelper = new DatabaseHelper(ctx, getDatabaseName(), getDatabaseVersion());
	}

	public abstract String getDatabaseName();

	public abstract int getDatabaseVersion();

	/**
	 * CREATE statements, in the same order as getTableNames.
	 */
	protected abstract String[] getSQLCreateTables();

	protected abstract String[] getTableNames();

	/**
	 * Runs every statement of getSQLCreateTables. Called when the database file is first created.
	 */
	public void onCreateDatabase(SQLiteDatabase db) {
		for (String sql : getSQLCreateTables()) {
			db.execSQL(sql);
		}
	}

	/**
	 * Opens the database, creating it on first use. A writable manager opens it for writing.
	 */
	public void open() {
		if (isWriteAdapter) {
			db = dbHelper.getWritableDatabase();
		} else {
			db = dbHelper.getReadableDatabase();
		}
		opened = true;
	}

	/**
	 * Ends the use opened by open(). The connection is kept in db (see the class comment).
	 */
	public void close() {
		opened = false;
	}

	public boolean isOpen() {
		// All three checks are needed: opened alone says nothing about the connection, and db is
		// null before the first open().
		return opened && db != null && db.isOpen();
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	/**
	 * Builds "CREATE TABLE IF NOT EXISTS table (name type, ...)".
	 */
	protected String getSQLCreateTable(String table, SQLPair... columns) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(columns[i].name).append(" ").append(columns[i].type);
		}
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Inserts one row; values[i] goes into columns[i]. Returns the new row id, or -1 when the row
	 * could not be inserted (a constraint failed, or the database is not usable).
	 */
	public int insert(String table, String[] columns, Object[] values) {
		try {
			// The ContentValues are built inside the try, so a values array shorter than columns
			// also ends in -1 rather than an exception.
			return (int) db.insert(table, null, toContentValues(columns, values));
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Sets columns[i] to values[i] in the rows matching where, whose "?" take whereArgs. Returns
	 * the number of rows changed.
	 */
	public int update(String table, String[] columns, Object[] values, String where, String[] whereArgs) {
		// Unlike insert, nothing is caught here: a constraint failure or a null db reaches the
		// caller.
		return db.update(table, toContentValues(columns, values), where, whereArgs);
	}

	/**
	 * Deletes the rows matching where, whose "?" take whereArgs; a null where deletes every row.
	 * Returns the number of rows deleted.
	 */
	public int delete(String table, String where, String[] whereArgs) {
		return db.delete(table, where, whereArgs);
	}

	/**
	 * Integers are stored as numbers, null as NULL, anything else as its text.
	 */
	private ContentValues toContentValues(String[] columns, Object[] values) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			// values must be at least as long as columns; any extra values are ignored.
			Object value = values[i];
			if (value == null) {
				cv.putNull(columns[i]);
			} else if (value instanceof Integer) {
				// For example, an Integer 5 is stored as the number 5, while a Long 5L or a
				// Boolean true take the last branch and are stored as the text "5" or "true".
				cv.put(columns[i], (Integer) value);
			} else {
				cv.put(columns[i], value.toString());
			}
		}
		return cv;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context ctx, String name, int version) {
			super(ctx, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			onCreateDatabase(db);
		}

		/**
		 * Drops every table of getTableNames and creates them again, so a new schema version
		 * starts from empty tables.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the tables named here are dropped. If a table has a statement in
			// getSQLCreateTables but is missing from getTableNames, a statement built by
			// getSQLCreateTable leaves its old schema in place, and a plain CREATE TABLE fails
			// because the table already exists.
			for (String table : getTableNames()) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			onCreateDatabase(db);
		}
	}
}
