/*
 * Keeps the app's local SQLite data: table and column names as constants, the CREATE TABLE
 * statements for eleven tables, and code that turns model objects into rows and back. Most tables
 * follow one pattern: a removeAll method deletes every row, add methods insert one object per row
 * through the inherited insert, and a list method queries the inherited db handle and copies each
 * cursor row into a new object by column position. Configuration values are stored as key/value
 * rows, and a write updates an existing row before falling back to an insert. Callers share one
 * writable instance but get a new readable instance on each call.
 */
package vn.beldano.fungoal.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Association;
import vn.beldano.fungoal.object.CategorieNews;
import vn.beldano.fungoal.object.ContactList;
import vn.beldano.fungoal.object.Group;
import vn.beldano.fungoal.object.League;
import vn.beldano.fungoal.object.Level;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.object.Topup;

/**
 * Relies on members it does not declare (db, insert, delete, update, execSQL, getSQLCreateTable,
 * SQLPair), so they come from AbstractDatabaseManager. This subclass supplies the schema through
 * getSQLCreateTables and getTableNames, and the file name and version through the two getters.
 */
public class DatabaseManager extends AbstractDatabaseManager {
    /**
     * getSimpleName drops the package, so this evaluates to "DatabaseManager".
     */
    public static final String LOG_TAG = DatabaseManager.class.getSimpleName();
    /**
     * Holds the one writable instance. It is assigned only in getWritableInstance and never
     * cleared in this class, so once created it stays for the life of the class.
     */
    private static DatabaseManager writeAdapter;

    /**
     * Protected, so code outside this package and its subclasses has to obtain instances through
     * the two static factories below.
     */
    protected DatabaseManager(Context ctx, boolean isWriteAdapter) {
        super(ctx, isWriteAdapter);
    }

    /**
     * The first call builds an instance with isWriteAdapter true and caches it. Later calls return
     * that same object and ignore the ctx they pass, so the Context from the first call is the one
     * the instance keeps.
     */
    public static DatabaseManager getWritableInstance(Context ctx) {
        if (writeAdapter == null) {
            writeAdapter = new DatabaseManager(ctx, true);
        }
        return writeAdapter;
    }

    /**
     * Nothing is cached here: every call builds a separate read instance with isWriteAdapter
     * false, and each caller owns the one it receives.
     */
    public static DatabaseManager getReadableInstance(Context ctx) {
        return new DatabaseManager(ctx, false);
    }

    @Override
    public void onCreateDatabase(SQLiteDatabase db) {
        // Adds nothing to the base behaviour; table creation is driven by the statements from
        // getSQLCreateTables.
        super.onCreateDatabase(db);
    }

    @Override
    public String getDatabaseName() {
        // Returns "data.db", declared as DATABASE_NAME at the end of the class.
        return DATABASE_NAME;
    }

    @Override
    public int getDatabaseVersion() {
        // Returns DATABASE_VERSION, which is 1.
        return DATABASE_VERSION;
    }

    /**
     * Passes no where clause and no arguments, so every topup row is targeted. The result is true
     * only when at least one row was removed; an empty table gives false even though nothing
     * failed, and an exception is printed and also gives false.
     */
    public boolean removeAllTopup() {
        boolean res = false;
        try {
            int removed = delete(TABLE_TOPUP, null, null);
            res = removed > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Inserts one row per list element, in list order, and discards each insert result, so a row
     * that fails to store is not reported to the caller. An empty list inserts nothing and a null
     * list throws NullPointerException at the loop. All four columns are TEXT NOT NULL, so SQLite
     * refuses a Topup whose field is null.
     */
    public void addAllTopup(List<Topup> objs) {
        for (Topup account : objs) {
            insert(TABLE_TOPUP,
                    new String[]{
                            DatabaseManager.FIELD_TOPUP_COMMAND,
                            DatabaseManager.FIELD_TOPUP_DEPOSIT,
                            DatabaseManager.FIELD_TOPUP_MESSAGE,
                            DatabaseManager.FIELD_TOPUP_SHORTCODE,
                    },
                    new Object[]{
                            account.command,
                            account.deposit,
                            account.message,
                            account.shortcode});
        }
    }

    public List<Topup> getAllTopup() {
        Cursor cursor = null;
        List<Topup> entries = new ArrayList<Topup>();
        try {
            // The projection order fixes the cursor positions used below: 0 command, 1 deposit, 2
            // message, 3 shortcode. No order-by is given, so rows come back in whatever order
            // SQLite yields.
            cursor = db.query(TABLE_TOPUP, new String[]{
                    DatabaseManager.FIELD_TOPUP_COMMAND,
                    DatabaseManager.FIELD_TOPUP_DEPOSIT,
                    DatabaseManager.FIELD_TOPUP_MESSAGE,
                    DatabaseManager.FIELD_TOPUP_SHORTCODE,
            }, null, null, null, null, null);
            // moveToFirst returns false on an empty result, so the loop body never runs and an
            // empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    // Read values from the cursor here
                    Topup obj = new Topup();
                    obj.command = cursor.getString(0);
                    obj.deposit = cursor.getString(1);
                    obj.message = cursor.getString(2);
                    obj.shortcode = cursor.getString(3);

                    // Add object to list
                    entries.add(obj);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // An exception in the middle of the loop keeps the rows already added, so the caller
            // can receive a partial list instead of an empty one.
            e.printStackTrace();
        } finally {
            // The cursor is still null if db.query itself threw, so this check keeps the finally
            // block from raising a NullPointerException of its own.
            if (cursor != null)
                cursor.close();
        }
        return entries;
    }

    @Override
    protected String[] getSQLCreateTables() {

        // Builds the TABLE_FACEBOOK table. It is created first but returned seventh, at the same
        // position TABLE_FACEBOOK has in getTableNames. The isfriend and zozoid columns default to
        // 0 when an insert leaves them out.
        String sql1 = getSQLCreateTable(TABLE_FACEBOOK,
                new SQLPair(FIELD_FACEBOOK_ID, "TEXT NOT NULL"),
                new SQLPair(FIELD_FACEBOOK_NAME, "TEXT NOT NULL"),
                new SQLPair(FIELD_FACEBOOK_PICTURE, "TEXT NOT NULL"),
                new SQLPair(FIELD_FACEBOOK_PHONEOREMAIL, "TEXT NOT NULL"),
                new SQLPair(FIELD_FACEBOOK_IS_FRIEND, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_FACEBOOK_ZOZOID, "INTEGER DEFAULT 0"));

        // The configs table has no primary key and no unique constraint on key. One row per key
        // holds only as long as writes go through updateConfigInfo, which updates before it
        // inserts.
        String sqlTableCommon = getSQLCreateTable(TABLE_CONFIGS,
                new SQLPair(FIELD_CONFIG_KEY, "TEXT NOT NULL"),
                new SQLPair(FIELD_CONFIG_VALUE, "TEXT NOT NULL"));

        // The id column is INTEGER PRIMARY KEY, so two accounts with the same id cannot both be
        // stored. The counters and new_message default to 0, and every text column is NOT NULL.
        // level is declared TEXT; addAccount writes contact.level into it and getAccountById reads
        // it back with getInt.
        String sqlTableUsers = getSQLCreateTable(TABLE_ACCOUNT,
                new SQLPair(FIELD_ACCOUNT_ID, "INTEGER PRIMARY KEY"),
                new SQLPair(FIELD_ACCOUNT_NAME, "TEXT NOT NULL"),
                new SQLPair(FIELD_ACCOUNT_PHONE, "TEXT NOT NULL"),
                new SQLPair(FIELD_ACCOUNT_AVATAR, "TEXT NOT NULL"),
                new SQLPair(FIELD_ACCOUNT_DEPOSIT, "TEXT NOT NULL"),
                new SQLPair(FIELD_ACCOUNT_STATUS, "TEXT NOT NULL"),

                new SQLPair(FIELD_ACCCOUNT_LIKE_COUNT, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_ACCOUNT_COMMENT_COUNT, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_ACCOUNT_WIN_COUNT, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_ACCOUNT_LOSS_COUNT, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_ACCOUNT_RANK, "TEXT NOT NULL"),

                new SQLPair(FIELD_ACCOUNT_UID, "TEXT NOT NULL"),
                new SQLPair(FIELD_ACCOUNT_RATE, "TEXT NOT NULL"),
                new SQLPair(FIELD_ACCOUNT_LEVEL, "TEXT NOT NULL"),
                new SQLPair(FIELD_ACCCOUNT_NEW_MESSAGE, "INTEGER DEFAULT 0"));

        // id is the primary key here too, so adding a league whose id is already stored conflicts
        // with the existing row.
        String sqlTableLeagues = getSQLCreateTable(TABLE_LEAGUE,
                new SQLPair(FIELD_LEAGUE_ID, "INTEGER PRIMARY KEY"),
                new SQLPair(FIELD_LEAGUE_NAME, "TEXT NOT NULL"),
                new SQLPair(FIELD_LEAGUE_LOGO, "TEXT NOT NULL"));

        // Has the same id, name and logo layout as the league table; id is its primary key.
        String sqlTableAssociation = getSQLCreateTable(TABLE_ASSOCIATION,
                new SQLPair(FIELD_ASSOCIATION_ID, "INTEGER PRIMARY KEY"),
                new SQLPair(FIELD_ASSOCIATION_NAME, "TEXT NOT NULL"),
                new SQLPair(FIELD_ASSOCIATION_LOGO, "TEXT NOT NULL"));

        // Each count and the points column default to 0 when an insert omits them.
        String sqlTableRanking = getSQLCreateTable(TABLE_RANKING,
                new SQLPair(FIELD_RANKING_ID, "INTEGER PRIMARY KEY"),
                new SQLPair(FIELD_RANKING_LEAGUE_ID, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_RANKING_TEAM_ID, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_RANKING_TEAM_NAME, "TEXT NOT NULL"),
                new SQLPair(FIELD_RANKING_WIN_COUNT, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_RANKING_LOSS_COUNT, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_RANKING_DRAW_COUNT, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_RANKING_POINTS, "INTEGER DEFAULT 0"));

        // The topup table has no key, so adding the same entries twice gives duplicate rows;
        // clearing it with removeAllTopup first keeps one copy.
        String sqlTableTopup = getSQLCreateTable(TABLE_TOPUP,
                new SQLPair(FIELD_TOPUP_COMMAND, "TEXT NOT NULL"),
                new SQLPair(FIELD_TOPUP_DEPOSIT, "TEXT NOT NULL"),
                new SQLPair(FIELD_TOPUP_MESSAGE, "TEXT NOT NULL"),
                new SQLPair(FIELD_TOPUP_SHORTCODE, "TEXT NOT NULL"));

        // goals1 and goals2 default to -1, unlike the other integer columns here, which default to
        // 0. addMatch always supplies both goal values, so the default applies only to an insert
        // that leaves them out. id is the primary key, so adding an already stored match id
        // conflicts.
        String sqlTableMatchs = getSQLCreateTable(TABLE_MATCH,
                new SQLPair(FIELD_MATCH_ID, "INTEGER PRIMARY KEY"),
                new SQLPair(FIELD_MATCH_LEAGUE_ID, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_MATCH_LEAGUE_NAME, "TEXT NOT NULL"),
                new SQLPair(FIELD_MATCH_LEAGUE_LOGO, "TEXT NOT NULL"),
                new SQLPair(FIELD_MATCH_DATE, "TEXT NOT NULL"),
                new SQLPair(FIELD_MATCH_TEAM1_ID, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_MATCH_TEAM2_ID, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_MATCH_GOALS1, "INTEGER DEFAULT -1"),
                new SQLPair(FIELD_MATCH_GOALS2, "INTEGER DEFAULT -1"),
                new SQLPair(FIELD_MATCH_ODDS_WIN, "TEXT NOT NULL"),
                new SQLPair(FIELD_MATCH_ODDS_DRAW, "TEXT NOT NULL"),
                new SQLPair(FIELD_MATCH_ODDS_LOSS, "TEXT NOT NULL"),
                new SQLPair(FIELD_MATCH_TIMEOUT, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_MATCH_ODDS_LOCK, "INTEGER DEFAULT 0"),
                new SQLPair(FIELD_MATCH_NAME1, "TEXT NOT NULL"),
                new SQLPair(FIELD_MATCH_NAME2, "TEXT NOT NULL"));

        // Neither the level table nor the group table below declares a key, so nothing stops
        // duplicate rows.
        String sqlTableLevel = getSQLCreateTable(TABLE_LEVEL,
                new SQLPair(DatabaseManager.FIELD_LEVEL_MIN, "INTEGER DEFAULT 0"),
                new SQLPair(DatabaseManager.FIELD_LEVEL_MAX, "INTEGER DEFAULT 0"),
                new SQLPair(DatabaseManager.FIELD_LEVEL_ICON, "TEXT NOT NULL"));

        String sqlTableGroup = getSQLCreateTable(TABLE_GROUP,
                new SQLPair(DatabaseManager.FIELD_GROUP_COLOR, "TEXT NOT NULL"),
                new SQLPair(DatabaseManager.FIELD_GROUP_ICON, "TEXT NOT NULL"),
                new SQLPair(DatabaseManager.FIELD_GROUP_STYLE, "INTEGER DEFAULT 0"),
                new SQLPair(DatabaseManager.FIELD_GROUP_VALUE, "INTEGER DEFAULT 0"));

        // Reuses the FIELD_LEAGUE_* constants, so this table's columns are id, name and logo, the
        // same shape as league. addCategorie and getListCategorie refer to those same constants.
        String sqlTableCategorie = getSQLCreateTable(TABLE_CATEGORIE,
                new SQLPair(FIELD_LEAGUE_ID, "INTEGER PRIMARY KEY"),
                new SQLPair(FIELD_LEAGUE_NAME, "TEXT NOT NULL"),
                new SQLPair(FIELD_LEAGUE_LOGO, "TEXT NOT NULL"));

        // The eleven statements come out in the same order in which getTableNames lists the tables.
        // Keep both arrays in step when a table is added or removed.
        return new String[]{sqlTableCommon,
                sqlTableUsers,
                sqlTableLeagues,
                sqlTableAssociation,
                sqlTableRanking,
                sqlTableMatchs,
                sql1,
                sqlTableLevel,
                sqlTableGroup,
                sqlTableTopup,
                sqlTableCategorie};
    }

    @Override
    protected String[] getTableNames() {
        return new String[]{
                TABLE_CONFIGS,
                TABLE_ACCOUNT,
                TABLE_LEAGUE,
                TABLE_ASSOCIATION,
                TABLE_RANKING,
                TABLE_MATCH,
                TABLE_FACEBOOK,
                TABLE_LEVEL,
                TABLE_GROUP,
                TABLE_TOPUP,
                TABLE_CATEGORIE,
        };
    }

    /**
     * synchronized locks only the instance it is called on. Calls on the shared writable instance
     * are serialised, but each readable instance from getReadableInstance has its own lock.
     */
    @Override
    public synchronized void execSQL(String sql) {
        super.execSQL(sql);
    }

    /* MATCHS */
    public static final String TABLE_MATCH = "match";
    /**
     * Column names of the match table. The name list in addMatch and the cursor positions in
     * getListMatches both follow the order declared here.
     */
    public static final String FIELD_MATCH_ID = "id";
    public static final String FIELD_MATCH_LEAGUE_ID = "league_id";
    public static final String FIELD_MATCH_LEAGUE_NAME = "league_name";
    public static final String FIELD_MATCH_LEAGUE_LOGO = "league_logo";
    /**
     * Stored as TEXT and used as the sort key in getListMatches, so rows are ordered by text
     * comparison of this value.
     */
    public static final String FIELD_MATCH_DATE = "match_date";
    public static final String FIELD_MATCH_TEAM1_ID = "team1_id";
    public static final String FIELD_MATCH_TEAM2_ID = "team2_id";
    /**
     * Both goal columns fall back to -1 when an insert omits them, and the value read back is
     * whatever was stored.
     */
    public static final String FIELD_MATCH_GOALS1 = "goals1";
    public static final String FIELD_MATCH_GOALS2 = "goals2";
    public static final String FIELD_MATCH_ODDS_WIN = "odds_win";
    public static final String FIELD_MATCH_ODDS_DRAW = "odds_draw";
    public static final String FIELD_MATCH_ODDS_LOSS = "odds_loss";
    public static final String FIELD_MATCH_TIMEOUT = "match_timeout";
    public static final String FIELD_MATCH_ODDS_LOCK = "odds_lock";
    public static final String FIELD_MATCH_NAME1 = "name1";
    public static final String FIELD_MATCH_NAME2 = "name2";

    /**
     * Targets every match row with no condition. It returns true only if at least one row was
     * removed, and false on an empty table or after a printed exception.
     */
    public boolean removeAllMatches() {
        boolean res = false;
        try {
            int removed = delete(TABLE_MATCH, null, null);
            res = removed > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The sixteen names pair with the sixteen values by position, so both lists must change
     * together. For example, the third name, league_name, takes getLeagueName(). getOdds1,
     * getOdds2 and getOdds3 go into odds_win, odds_draw and odds_loss, and the inherited insert's
     * result is returned as it is.
     */
    public int addMatch(Match match) {
        return insert(TABLE_MATCH,
                new String[]{
                        DatabaseManager.FIELD_MATCH_ID,
                        DatabaseManager.FIELD_MATCH_LEAGUE_ID,
                        DatabaseManager.FIELD_MATCH_LEAGUE_NAME,
                        DatabaseManager.FIELD_MATCH_LEAGUE_LOGO,
                        DatabaseManager.FIELD_MATCH_DATE,
                        DatabaseManager.FIELD_MATCH_TEAM1_ID,
                        DatabaseManager.FIELD_MATCH_TEAM2_ID,
                        DatabaseManager.FIELD_MATCH_GOALS1,
                        DatabaseManager.FIELD_MATCH_GOALS2,
                        DatabaseManager.FIELD_MATCH_ODDS_WIN,
                        DatabaseManager.FIELD_MATCH_ODDS_DRAW,
                        DatabaseManager.FIELD_MATCH_ODDS_LOSS,
                        DatabaseManager.FIELD_MATCH_TIMEOUT,
                        DatabaseManager.FIELD_MATCH_ODDS_LOCK,
                        DatabaseManager.FIELD_MATCH_NAME1,
                        DatabaseManager.FIELD_MATCH_NAME2,
                },
                new Object[]{
                        match.getId(),
                        match.getLeague_id(),
                        match.getLeagueName(),
                        match.getLeagueLogo(),
                        match.getDate(),
                        match.getTeam1_id(),
                        match.getTeam2_id(),
                        match.getGoal1(),
                        match.getGoal2(),
                        match.getOdds1(),
                        match.getOdds2(),
                        match.getOdds3(),
                        match.getMatch_timeout(),
                        match.getOdds_lock(),
                        match.getName1(),
                        match.getName2()});
    }

    /**
     * Sorted by match_date ascending. Cursor positions 0 to 15 follow the projection, and
     * getListMatches fills each Match through its setters in that order.
     */
    public List<Match> getListMatches() {
        Cursor cursor = null;
        List<Match> entries = new ArrayList<Match>();
        try {
            cursor = db.query(TABLE_MATCH, new String[]{
                    DatabaseManager.FIELD_MATCH_ID,
                    DatabaseManager.FIELD_MATCH_LEAGUE_ID,
                    DatabaseManager.FIELD_MATCH_LEAGUE_NAME,
                    DatabaseManager.FIELD_MATCH_LEAGUE_LOGO,
                    DatabaseManager.FIELD_MATCH_DATE,
                    DatabaseManager.FIELD_MATCH_TEAM1_ID,
                    DatabaseManager.FIELD_MATCH_TEAM2_ID,
                    DatabaseManager.FIELD_MATCH_GOALS1,
                    DatabaseManager.FIELD_MATCH_GOALS2,
                    DatabaseManager.FIELD_MATCH_ODDS_WIN,
                    DatabaseManager.FIELD_MATCH_ODDS_DRAW,
                    DatabaseManager.FIELD_MATCH_ODDS_LOSS,
                    DatabaseManager.FIELD_MATCH_TIMEOUT,
                    DatabaseManager.FIELD_MATCH_ODDS_LOCK,
                    DatabaseManager.FIELD_MATCH_NAME1,
                    DatabaseManager.FIELD_MATCH_NAME2}, null,
                    null, null, null, "match_date ASC");
            if (cursor.moveToFirst()) {
                do {
                    // Read values from the cursor here
                    Match match = new Match();
                    // id and league_id come back as ints from positions 0 and 1, while the league
                    // name, logo and date at 2 to 4 are strings.
                    match.setId(cursor.getInt(0));
                    match.setLeague_id(cursor.getInt(1));
                    match.setLeagueName(cursor.getString(2));
                    match.setLeagueLogo(cursor.getString(3));
                    match.setDate(cursor.getString(4));

                    match.setTeam1_id(cursor.getInt(5));
                    match.setTeam2_id(cursor.getInt(6));

                    match.setGoal1(cursor.getInt(7));
                    match.setGoal2(cursor.getInt(8));

                    // Positions 9, 10 and 11 are odds_win, odds_draw and odds_loss, mirroring how
                    // addMatch stored getOdds1, getOdds2 and getOdds3.
                    match.setOdds1(cursor.getString(9));
                    match.setOdds2(cursor.getString(10));
                    match.setOdds3(cursor.getString(11));

                    // match_timeout and odds_lock are INTEGER columns defaulting to 0, read back
                    // as ints.
                    match.setMatch_timeout(cursor.getInt(12));
                    match.setOdds_lock(cursor.getInt(13));

                    match.setName1(cursor.getString(14));
                    match.setName2(cursor.getString(15));

                    // Add object to list
                    entries.add(match);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // Rows already added stay in the list if a later row throws, so the result can be
            // partial.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return entries;
    }

    /**
     * The answer depends only on the size of the result; the listed columns and the descending
     * sort do not change it. For example, a table with three matches gives a count of 3, which
     * returns true.
     */
    public boolean haveSavedMatches() {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_MATCH, new String[]{
                    DatabaseManager.FIELD_MATCH_ID,
                    DatabaseManager.FIELD_MATCH_LEAGUE_ID,
                    DatabaseManager.FIELD_MATCH_LEAGUE_NAME,
                    DatabaseManager.FIELD_MATCH_LEAGUE_LOGO,
                    DatabaseManager.FIELD_MATCH_DATE,
                    DatabaseManager.FIELD_MATCH_TEAM1_ID,
                    DatabaseManager.FIELD_MATCH_TEAM2_ID,
                    DatabaseManager.FIELD_MATCH_GOALS1,
                    DatabaseManager.FIELD_MATCH_GOALS2,
                    DatabaseManager.FIELD_MATCH_ODDS_WIN,
                    DatabaseManager.FIELD_MATCH_ODDS_DRAW,
                    DatabaseManager.FIELD_MATCH_ODDS_LOSS,
                    DatabaseManager.FIELD_MATCH_TIMEOUT,
                    DatabaseManager.FIELD_MATCH_ODDS_LOCK,
                    DatabaseManager.FIELD_MATCH_NAME1,
                    DatabaseManager.FIELD_MATCH_NAME2}, null,
                    null, null, null, "match_date DESC");
            // getCount reports how many rows the query produced, and any value above zero means at
            // least one match is stored.
            int count = cursor.getCount();
            if (count > 0) {
                return true;
            }

        } catch (Exception e) {
            // A failed query counts as no saved matches
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /* LEAGUE */
    public static final String TABLE_LEAGUE = "league";
    /**
     * Column names of the league table. The categorie table reuses these same three constants for
     * its own columns.
     */
    public static final String FIELD_LEAGUE_ID = "id";
    public static final String FIELD_LEAGUE_NAME = "name";
    public static final String FIELD_LEAGUE_LOGO = "logo";

    /**
     * Targets every league row; true only when at least one row was removed, and false when the
     * table was empty or an exception was printed.
     */
    public boolean removeAllLeague() {
        boolean res = false;
        try {
            int removed = delete(TABLE_LEAGUE, null, null);
            res = removed > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /* CATEGORIE */
    public static final String TABLE_CATEGORIE = "categorie";

    /**
     * Targets every categorie row; an empty table gives false, as does a printed exception.
     */
    public boolean removeAllCategorie() {
        boolean res = false;
        try {
            int removed = delete(TABLE_CATEGORIE, null, null);
            res = removed > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Stores getPhoto() in the logo column, because this table reuses the league column constants.
     * getListCategorie passes that column back into setPhoto.
     */
    public int addCategorie(CategorieNews obj) {
        return insert(TABLE_CATEGORIE,
                new String[]{
                        DatabaseManager.FIELD_LEAGUE_ID,
                        DatabaseManager.FIELD_LEAGUE_NAME,
                        DatabaseManager.FIELD_LEAGUE_LOGO},
                new Object[]{
                        obj.getId(),
                        obj.getName(),
                        obj.getPhoto()});
    }

    /**
     * No order-by is given, so categories come back in SQLite's own order. Positions 0 to 2 are
     * id, name and logo, copied into setId, setName and setPhoto.
     */
    public List<CategorieNews> getListCategorie() {
        Cursor cursor = null;
        List<CategorieNews> entries = new ArrayList<CategorieNews>();
        try {
            cursor = db.query(TABLE_CATEGORIE, new String[]{
                    DatabaseManager.FIELD_LEAGUE_ID,
                    DatabaseManager.FIELD_LEAGUE_NAME,
                    DatabaseManager.FIELD_LEAGUE_LOGO}, null,
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // Read values from the cursor here
                    CategorieNews obj = new CategorieNews();
                    obj.setId(cursor.getInt(0));
                    obj.setName(cursor.getString(1));
                    obj.setPhoto(cursor.getString(2));

                    // Add object to list
                    entries.add(obj);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return entries;
    }

    /**
     * getLogo_url() goes into the logo column, and getListLeague returns it through setLogo_url.
     * The inherited insert's result is returned as it is.
     */
    public int addLeague(League league) {
        return insert(TABLE_LEAGUE,
                new String[]{
                        DatabaseManager.FIELD_LEAGUE_ID,
                        DatabaseManager.FIELD_LEAGUE_NAME,
                        DatabaseManager.FIELD_LEAGUE_LOGO},
                new Object[]{league.getId(), league.getName(), league.getLogo_url()});
    }

    /**
     * Same read loop as the other list methods: an empty table gives an empty list, and a failure
     * part way through returns the rows read before it.
     */
    public List<League> getListLeague() {
        Cursor cursor = null;
        List<League> entries = new ArrayList<League>();
        try {
            cursor = db.query(TABLE_LEAGUE, new String[]{
                    DatabaseManager.FIELD_LEAGUE_ID,
                    DatabaseManager.FIELD_LEAGUE_NAME,
                    DatabaseManager.FIELD_LEAGUE_LOGO}, null,
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // Read values from the cursor here
                    League obj = new League();
                    obj.setId(cursor.getInt(0));
                    obj.setName(cursor.getString(1));
                    obj.setLogo_url(cursor.getString(2));

                    // Add object to list
                    entries.add(obj);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return entries;
    }

    /* ASSOCIATION */
    public static final String TABLE_ASSOCIATION = "association";
    /**
     * Column names of the association table, mirroring the league layout.
     */
    public static final String FIELD_ASSOCIATION_ID = "id";
    public static final String FIELD_ASSOCIATION_NAME = "name";
    public static final String FIELD_ASSOCIATION_LOGO = "logo";

    /**
     * Targets every association row; the result is true only when something was deleted.
     */
    public boolean removeAllAssociation() {
        boolean res = false;
        try {
            int removed = delete(TABLE_ASSOCIATION, null, null);
            res = removed > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Writes id, name and logo in the same order in which getListAssociation later reads them.
     */
    public int addAssociation(Association association) {
        return insert(TABLE_ASSOCIATION,
                new String[]{
                        DatabaseManager.FIELD_ASSOCIATION_ID,
                        DatabaseManager.FIELD_ASSOCIATION_NAME,
                        DatabaseManager.FIELD_ASSOCIATION_LOGO},
                new Object[]{
                        association.getId(),
                        association.getName(),
                        association.getLogo()});
    }

    /**
     * Positions 0 to 2 map to setId, setName and setLogo. Without an order-by, the row order is
     * whatever SQLite returns.
     */
    public List<Association> getListAssociation() {
        Cursor cursor = null;
        List<Association> entries = new ArrayList<Association>();
        try {
            cursor = db.query(TABLE_ASSOCIATION, new String[]{
                    DatabaseManager.FIELD_ASSOCIATION_ID,
                    DatabaseManager.FIELD_ASSOCIATION_NAME,
                    DatabaseManager.FIELD_ASSOCIATION_LOGO}, null,
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // Read values from the cursor here
                    Association obj = new Association();
                    obj.setId(cursor.getInt(0));
                    obj.setName(cursor.getString(1));
                    obj.setLogo(cursor.getString(2));

                    // Add object to list
                    entries.add(obj);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return entries;
    }

    /* LEVEL */
    public static final String TABLE_LEVEL = "user_level";
    /**
     * Column names of the level table: min, max and icon. The table has no id column.
     */
    public static final String FIELD_LEVEL_MIN = "min";
    public static final String FIELD_LEVEL_MAX = "max";
    public static final String FIELD_LEVEL_ICON = "icon";

    /**
     * Targets every level row; false on an empty table or after a printed exception.
     */
    public boolean removeAllLevel() {
        boolean res = false;
        try {
            int removed = delete(TABLE_LEVEL, null, null);
            res = removed > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reads the public fields min, max and icon directly instead of going through getters. Without
     * a key, adding the same level twice stores two rows.
     */
    public int addLevel(Level level) {
        return insert(TABLE_LEVEL,
                new String[]{
                        DatabaseManager.FIELD_LEVEL_MIN,
                        DatabaseManager.FIELD_LEVEL_MAX,
                        DatabaseManager.FIELD_LEVEL_ICON},
                new Object[]{
                        level.min,
                        level.max,
                        level.icon});
    }

    /**
     * No order-by, so the list order is not sorted by min or max; a caller that needs ranges in
     * order must sort them itself.
     */
    public List<Level> getListLevel() {
        Cursor cursor = null;
        List<Level> entries = new ArrayList<Level>();
        try {
            cursor = db.query(TABLE_LEVEL, new String[]{
                    DatabaseManager.FIELD_LEVEL_MIN,
                    DatabaseManager.FIELD_LEVEL_MAX,
                    DatabaseManager.FIELD_LEVEL_ICON}, null,
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // Read values from the cursor here
                    Level obj = new Level();
                    obj.min = cursor.getInt(0);
                    obj.max = cursor.getInt(1);
                    obj.icon = cursor.getString(2);

                    // Add object to list
                    entries.add(obj);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return entries;
    }

    /* GROUP */
    public static final String TABLE_GROUP = "user_group";
    /**
     * Column names of the group table: color and icon are TEXT, style and value are INTEGER.
     */
    public static final String FIELD_GROUP_COLOR = "color";
    public static final String FIELD_GROUP_ICON = "icon";
    public static final String FIELD_GROUP_STYLE = "style";
    public static final String FIELD_GROUP_VALUE = "value";

    /**
     * Targets every group row; true only when at least one was deleted.
     */
    public boolean removeAllGroup() {
        boolean res = false;
        try {
            int removed = delete(TABLE_GROUP, null, null);
            res = removed > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The parameter is a Group despite its name. Its public fields color, icon, style and value
     * are written in that column order.
     */
    public int addGroup(Group level) {
        return insert(TABLE_GROUP,
                new String[]{
                        DatabaseManager.FIELD_GROUP_COLOR,
                        DatabaseManager.FIELD_GROUP_ICON,
                        DatabaseManager.FIELD_GROUP_STYLE,
                        DatabaseManager.FIELD_GROUP_VALUE},
                new Object[]{
                        level.color,
                        level.icon,
                        level.style,
                        level.value});
    }

    /**
     * Positions 0 to 3 fill color, icon, style and value. style and value are read with getInt to
     * match their INTEGER columns.
     */
    public List<Group> getListGroup() {
        Cursor cursor = null;
        List<Group> entries = new ArrayList<Group>();
        try {
            cursor = db.query(TABLE_GROUP, new String[]{
                    DatabaseManager.FIELD_GROUP_COLOR,
                    DatabaseManager.FIELD_GROUP_ICON,
                    DatabaseManager.FIELD_GROUP_STYLE,
                    DatabaseManager.FIELD_GROUP_VALUE}, null,
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // Read values from the cursor here
                    Group obj = new Group();
                    obj.color = cursor.getString(0);
                    obj.icon = cursor.getString(1);
                    obj.style = cursor.getInt(2);
                    obj.value = cursor.getInt(3);

                    // Add object to list
                    entries.add(obj);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return entries;
    }

    /**
     * Column names of the TABLE_FACEBOOK table. FIELD_FACEBOOK_PICTURE maps to the column
     * "avatar", and id is TEXT NOT NULL, so it is read back with getString.
     */
    public static final String TABLE_FACEBOOK = "facebook";
    public static final String FIELD_FACEBOOK_ID = "id";
    public static final String FIELD_FACEBOOK_NAME = "name";
    public static final String FIELD_FACEBOOK_PICTURE = "avatar";
    public static final String FIELD_FACEBOOK_PHONEOREMAIL = "phoneoremail";
    /**
     * The value of isfriend is what the type argument of removeFriendFacebook and
     * getListFriendFacebook filters on.
     */
    public static final String FIELD_FACEBOOK_IS_FRIEND = "isfriend";
    public static final String FIELD_FACEBOOK_ZOZOID = "zozoid";

    /**
     * Removes every contact row whatever its isfriend value; this matches removeFriendFacebook
     * when called with a type other than 0 or 1.
     */
    public boolean removeAllFriendFacebook() {
        boolean res = false;
        try {
            int removed = delete(TABLE_FACEBOOK, null, null);
            res = removed > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The type selects which rows go. Given stored isfriend values 1, 0 and -1, type 1 deletes the
     * first two (>= 0), type 0 deletes only the -1 row, and any other type, such as 2, deletes all
     * three. A row with isfriend -2 is removed only by that last case. The result is true when at
     * least one row was removed.
     */
    public boolean removeFriendFacebook(int type) {
        try {

            int removed = 0;
            if (type == 1) {
                removed = delete(TABLE_FACEBOOK, FIELD_FACEBOOK_IS_FRIEND
                        + " >= 0", null);
            } else if (type == 0) {
                removed = delete(TABLE_FACEBOOK, FIELD_FACEBOOK_IS_FRIEND
                        + " = -1", null);
            } else {
                removed = delete(TABLE_FACEBOOK, null, null);
            }

            boolean res = false;
            if (removed > 0)
                res = true;
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Each contact is inserted on its own and the results are ignored. The name list puts
     * phoneoremail before avatar, which differs from the column order in the CREATE statement, but
     * names and values still pair up by position.
     */
    public void addAllFriendFacebook(List<ContactList> objs) {
        for (ContactList contact : objs) {
            insert(TABLE_FACEBOOK,
                    new String[]{
                            DatabaseManager.FIELD_FACEBOOK_ID,
                            DatabaseManager.FIELD_FACEBOOK_NAME,
                            DatabaseManager.FIELD_FACEBOOK_PHONEOREMAIL,
                            DatabaseManager.FIELD_FACEBOOK_PICTURE,
                            DatabaseManager.FIELD_FACEBOOK_IS_FRIEND,
                            DatabaseManager.FIELD_FACEBOOK_ZOZOID},

                    new Object[]{
                            contact.getId(),
                            contact.getName(),
                            contact.getPhoneOrEmail(),
                            contact.getAvatar(),
                            contact.getIsFriend(),
                            contact.getZozoId()});
        }
    }

    /**
     * Inserts a single contact with the same column and value pairing as addAllFriendFacebook, and
     * returns the inherited insert's result.
     */
    public int addFriendFacebook(ContactList contact) {
        return insert(TABLE_FACEBOOK, new String[]{
                        DatabaseManager.FIELD_FACEBOOK_ID,
                        DatabaseManager.FIELD_FACEBOOK_NAME,
                        DatabaseManager.FIELD_FACEBOOK_PHONEOREMAIL,
                        DatabaseManager.FIELD_FACEBOOK_PICTURE,
                        DatabaseManager.FIELD_FACEBOOK_IS_FRIEND,
                        DatabaseManager.FIELD_FACEBOOK_ZOZOID},

                new Object[]{
                        contact.getId(),
                        contact.getName(),
                        contact.getPhoneOrEmail(),
                        contact.getAvatar(),
                        contact.getIsFriend(),
                        contact.getZozoId()});
    }

    /**
     * The three branches differ only in the selection: isfriend >= 0 for type 1, isfriend = -1 for
     * type 0, and no filter for any other type. With stored values 1, 0 and -1, type 1 returns two
     * contacts, type 0 returns one and type 5 returns all three.
     */
    public List<ContactList> getListFriendFacebook(int type) {
        Cursor cursor = null;
        List<ContactList> entries = new ArrayList<ContactList>();
        try {
            if (type == 1) {
                cursor = db.query(TABLE_FACEBOOK,
                        new String[]{DatabaseManager.FIELD_FACEBOOK_ID,
                                DatabaseManager.FIELD_FACEBOOK_NAME,
                                DatabaseManager.FIELD_FACEBOOK_PHONEOREMAIL,
                                DatabaseManager.FIELD_FACEBOOK_PICTURE,
                                DatabaseManager.FIELD_FACEBOOK_IS_FRIEND,
                                DatabaseManager.FIELD_FACEBOOK_ZOZOID},
                        FIELD_FACEBOOK_IS_FRIEND + " >= 0", null, null, null,
                        null);

                if (cursor.moveToFirst()) {
                    do {
                        // Read values from the cursor here
                        ContactList user = new ContactList();
                        // Positions 0 to 5 follow the projection: id, name, phoneoremail, avatar,
                        // isfriend and zozoid. Only the last two are read as ints.
                        user.setId(cursor.getString(0));
                        user.setName(cursor.getString(1));
                        user.setPhoneOrEmail(cursor.getString(2));
                        user.setAvatar(cursor.getString(3));
                        user.setIsFriend(cursor.getInt(4));
                        user.setZozoId(cursor.getInt(5));
                        // Add object to list
                        entries.add(user);
                    } while (cursor.moveToNext());
                }
            } else if (type == 0) {
                // Same projection as the type 1 branch; only rows whose isfriend equals -1 are
                // returned.
                cursor = db.query(TABLE_FACEBOOK,
                        new String[]{DatabaseManager.FIELD_FACEBOOK_ID,
                                DatabaseManager.FIELD_FACEBOOK_NAME,
                                DatabaseManager.FIELD_FACEBOOK_PHONEOREMAIL,
                                DatabaseManager.FIELD_FACEBOOK_PICTURE,
                                DatabaseManager.FIELD_FACEBOOK_IS_FRIEND,
                                DatabaseManager.FIELD_FACEBOOK_ZOZOID},
                        FIELD_FACEBOOK_IS_FRIEND + "= -1", null,
                        null, null, null);

                if (cursor.moveToFirst()) {
                    do {
                        // Read values from the cursor here
                        ContactList user = new ContactList();
                        user.setId(cursor.getString(0));
                        user.setName(cursor.getString(1));
                        user.setPhoneOrEmail(cursor.getString(2));
                        user.setAvatar(cursor.getString(3));
                        user.setIsFriend(cursor.getInt(4));
                        user.setZozoId(cursor.getInt(5));
                        // Add object to list
                        entries.add(user);
                    } while (cursor.moveToNext());
                }
            } else {
                // No selection here, so every contact row is returned whatever its isfriend value.
                cursor = db.query(TABLE_FACEBOOK, new String[]{
                                DatabaseManager.FIELD_FACEBOOK_ID,
                                DatabaseManager.FIELD_FACEBOOK_NAME,
                                DatabaseManager.FIELD_FACEBOOK_PHONEOREMAIL,
                                DatabaseManager.FIELD_FACEBOOK_PICTURE,
                                DatabaseManager.FIELD_FACEBOOK_IS_FRIEND,
                                DatabaseManager.FIELD_FACEBOOK_ZOZOID}, null,
                        null, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        // Read values from the cursor here
                        ContactList user = new ContactList();
                        user.setId(cursor.getString(0));
                        user.setName(cursor.getString(1));
                        user.setPhoneOrEmail(cursor.getString(2));
                        user.setAvatar(cursor.getString(3));
                        user.setIsFriend(cursor.getInt(4));
                        user.setZozoId(cursor.getInt(5));
                        // Add object to list
                        entries.add(user);
                    } while (cursor.moveToNext());
                }

            }
        } catch (Exception e) {
            // Contacts read before a failure stay in the list that is returned.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return entries;
    }

    /**
     * The id is written into the where clause as a quoted literal; for id 42 the selection becomes
     * id = '42'. The result is null when no row matches or the query throws, and otherwise an
     * Account filled from the first row.
     */
    public Account getAccountById(int id) {
        Cursor cursor = null;
        Account user = null;
        try {
            cursor = db.query(TABLE_ACCOUNT, new String[]{
                            DatabaseManager.FIELD_ACCOUNT_ID,
                            DatabaseManager.FIELD_ACCOUNT_NAME,
                            DatabaseManager.FIELD_ACCOUNT_AVATAR,
                            DatabaseManager.FIELD_ACCOUNT_DEPOSIT,
                            DatabaseManager.FIELD_ACCOUNT_LOSS_COUNT,
                            DatabaseManager.FIELD_ACCOUNT_PHONE,
                            DatabaseManager.FIELD_ACCOUNT_RANK,
                            DatabaseManager.FIELD_ACCOUNT_STATUS,
                            DatabaseManager.FIELD_ACCOUNT_WIN_COUNT,
                            DatabaseManager.FIELD_ACCCOUNT_LIKE_COUNT,
                            DatabaseManager.FIELD_ACCOUNT_COMMENT_COUNT,
                            DatabaseManager.FIELD_ACCOUNT_UID,
                            DatabaseManager.FIELD_ACCCOUNT_NEW_MESSAGE,
                            DatabaseManager.FIELD_ACCOUNT_RATE,
                            DatabaseManager.FIELD_ACCOUNT_LEVEL,
                    }, FIELD_ACCOUNT_ID + " = '" + id + "'",
                    null, null, null, null);
            // Only the first row is read. Because id is the primary key, at most one row can
            // match.
            if (cursor.moveToFirst()) {
                // Read values from the cursor here
                user = new Account();
                user.setId(cursor.getInt(0));
                user.setName(cursor.getString(1));
                user.setAvatar(cursor.getString(2));
                user.setDeposit(cursor.getString(3));
                user.setLossCount(cursor.getInt(4));
                user.setPhone(cursor.getString(5));
                user.setRank(cursor.getString(6));
                // Positions follow the projection, not the order of the setter calls. level is the
                // last projected column (14), so it is read before status at 7.
                user.level = cursor.getInt(14);
                user.setStatus(cursor.getString(7));
                user.setWinCount(cursor.getInt(8));
                user.setLikeCount(cursor.getInt(9));
                user.setCommentCount(cursor.getInt(10));
                user.setUid(cursor.getString(11));

                // new_message is at position 12 and rate at 13, after uid at 11, matching the
                // order in the projection above.
                user.setNew_message(cursor.getInt(12));

                user.setRate(cursor.getString(13));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return user;
    }

    /**
     * The fifteen column names pair with the fifteen values by position; like_count and
     * comment_count come right after name in both lists. Since id is the primary key, adding an
     * account whose id is already stored conflicts with the existing row.
     */
    public int addAccount(Account contact) {

        return insert(TABLE_ACCOUNT, new String[]{
                        DatabaseManager.FIELD_ACCOUNT_ID,
                        DatabaseManager.FIELD_ACCOUNT_NAME,

                        DatabaseManager.FIELD_ACCCOUNT_LIKE_COUNT,
                        DatabaseManager.FIELD_ACCOUNT_COMMENT_COUNT,

                        DatabaseManager.FIELD_ACCOUNT_AVATAR,
                        DatabaseManager.FIELD_ACCOUNT_DEPOSIT,
                        DatabaseManager.FIELD_ACCOUNT_LOSS_COUNT,
                        DatabaseManager.FIELD_ACCOUNT_PHONE,
                        DatabaseManager.FIELD_ACCOUNT_RANK,
                        DatabaseManager.FIELD_ACCOUNT_STATUS,
                        DatabaseManager.FIELD_ACCOUNT_UID,
                        DatabaseManager.FIELD_ACCOUNT_WIN_COUNT,
                        DatabaseManager.FIELD_ACCOUNT_RATE,
                        DatabaseManager.FIELD_ACCOUNT_LEVEL,
                        DatabaseManager.FIELD_ACCCOUNT_NEW_MESSAGE},
                new Object[]{
                        contact.getId(),
                        contact.getName(),
                        contact.getLikeCount(),
                        contact.getCommentCount(),
                        contact.getAvatar(),
                        contact.getDeposit(),
                        contact.getLossCount(),
                        contact.getPhone(),
                        contact.getRank(),
                        contact.getStatus(),
                        contact.getUid(),
                        contact.getWinCount(),
                        contact.getRate(),
                        contact.level,
                        contact.getNew_message()});
    }

    /**
     * Matches on uid, passed as a bound argument instead of joined into the SQL. It returns true
     * when at least one row with that uid was removed, and false otherwise or after a printed
     * exception.
     */
    public boolean removeAccount(String uid) {
        boolean res = false;
        try {
            int removed = delete(TABLE_ACCOUNT, FIELD_ACCOUNT_UID + "= ?",
                    new String[]{uid});
            res = removed > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Finds rows by uid and rewrites thirteen columns. id is not in the list, so it keeps its
     * stored value, and uid is written back with the same value it was matched on. The method
     * returns the inherited update's result, or -1 if an exception was caught.
     */
    public int updateAccount(Account contact) {
        try {
            return update(TABLE_ACCOUNT, new String[]{
                            DatabaseManager.FIELD_ACCCOUNT_LIKE_COUNT,

                            DatabaseManager.FIELD_ACCOUNT_AVATAR,
                            DatabaseManager.FIELD_ACCOUNT_COMMENT_COUNT,
                            DatabaseManager.FIELD_ACCOUNT_DEPOSIT,
                            DatabaseManager.FIELD_ACCOUNT_LOSS_COUNT,
                            DatabaseManager.FIELD_ACCOUNT_NAME,
                            DatabaseManager.FIELD_ACCOUNT_RANK,
                            DatabaseManager.FIELD_ACCOUNT_STATUS,
                            DatabaseManager.FIELD_ACCOUNT_UID,
                            DatabaseManager.FIELD_ACCOUNT_WIN_COUNT,
                            DatabaseManager.FIELD_ACCOUNT_RATE,
                            DatabaseManager.FIELD_ACCOUNT_LEVEL,
                            DatabaseManager.FIELD_ACCCOUNT_NEW_MESSAGE},

                    new Object[]{
                            contact.getLikeCount(),
                            contact.getAvatar(),
                            contact.getCommentCount(),
                            contact.getDeposit(),
                            contact.getLossCount(),
                            contact.getName(),
                            contact.getRank(),
                            contact.getStatus(),
                            contact.getUid(),
                            contact.getWinCount(),
                            contact.getRate(),
                            contact.level,
                            contact.getNew_message()},

                    FIELD_ACCOUNT_UID + " = ?",
                    new String[]{String.valueOf(contact.getUid())});

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when update threw; -1 cannot be confused with a row count.
        return -1;
    }

    /**
     * Column names of the account table, used by the schema, getAccountById, addAccount,
     * updateAccount and removeAccount.
     */
    public static final String TABLE_ACCOUNT = "account";
    public static final String FIELD_ACCOUNT_ID = "id";
    public static final String FIELD_ACCOUNT_NAME = "name";
    public static final String FIELD_ACCOUNT_PHONE = "phone";
    public static final String FIELD_ACCOUNT_AVATAR = "avatar";
    public static final String FIELD_ACCOUNT_DEPOSIT = "deposit";
    public static final String FIELD_ACCOUNT_STATUS = "status";
    public static final String FIELD_ACCCOUNT_LIKE_COUNT = "like_count";
    public static final String FIELD_ACCOUNT_COMMENT_COUNT = "comment_count";
    public static final String FIELD_ACCOUNT_WIN_COUNT = "win_count";
    public static final String FIELD_ACCOUNT_LOSS_COUNT = "loss_count";
    public static final String FIELD_ACCOUNT_RANK = "rank";
    public static final String FIELD_ACCOUNT_UID = "uid";
    public static final String FIELD_ACCOUNT_RATE = "rate";
    public static final String FIELD_ACCOUNT_LEVEL = "level";
    public static final String FIELD_ACCCOUNT_NEW_MESSAGE = "new_message";
    /* TABLE_TOPUP */
    public static final String TABLE_TOPUP = "topup";
    /**
     * Topup column names, declared in the same order as the table definition, the addAllTopup
     * insert and the getAllTopup projection.
     */
    public static final String FIELD_TOPUP_COMMAND = "command";
    public static final String FIELD_TOPUP_DEPOSIT = "deposit";
    public static final String FIELD_TOPUP_MESSAGE = "message";
    public static final String FIELD_TOPUP_SHORTCODE = "shortcode";
    /* TABLE RANKING */
    public static final String TABLE_RANKING = "ranking";
    /**
     * Column names of the ranking table built in getSQLCreateTables.
     */
    public static final String FIELD_RANKING_ID = "id";
    public static final String FIELD_RANKING_LEAGUE_ID = "league_id";
    public static final String FIELD_RANKING_TEAM_ID = "team_id";
    public static final String FIELD_RANKING_TEAM_NAME = "team_name";
    public static final String FIELD_RANKING_WIN_COUNT = "win";
    public static final String FIELD_RANKING_LOSS_COUNT = "loss";
    public static final String FIELD_RANKING_DRAW_COUNT = "draw";
    public static final String FIELD_RANKING_POINTS = "points";

    /**
     * Returns the stored value for the key, an empty string when no row has that key, and null
     * when the query throws, so callers can tell a missing key from a failure. If several rows
     * share a key, the first one returned wins. String.valueOf turns a null key into the text
     * "null", which is then looked up as a literal key.
     */
    public String getConfig(String key) {

        Cursor cursor = null;
        String value = "";
        try {

            cursor = db.query(DatabaseManager.TABLE_CONFIGS,
                    new String[]{FIELD_CONFIG_VALUE}, FIELD_CONFIG_KEY + "=?",
                    new String[]{String.valueOf(key)}, null, null, null);
            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Replaces the empty default so that a failed read is not mistaken for a missing key.
            value = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Writing key k for the first time updates 0 rows, so a row is inserted and the insert's
     * result is returned. Writing k again updates 1 row, returns 1 and skips the insert. If the
     * update throws, -1 is returned; if the insert throws, the update's count is returned.
     */
    public int updateConfigInfo(String key, String value) {
        int updatedCount = -1;
        try {
            updatedCount = update(DatabaseManager.TABLE_CONFIGS,
                    new String[]{DatabaseManager.FIELD_CONFIG_VALUE},
                    new Object[]{value}, FIELD_CONFIG_KEY + " = ?",
                    new String[]{key});
            // No row updated: the key is new, so insert it
            if (updatedCount <= 0) {
                // The insert's return value replaces the update count, so the caller sees the
                // insert result whenever a new key was added.
                updatedCount = insert(DatabaseManager.TABLE_CONFIGS,
                        new String[]{DatabaseManager.FIELD_CONFIG_KEY,
                                DatabaseManager.FIELD_CONFIG_VALUE},
                        new Object[]{key, value});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updatedCount;
    }

    /**
     * Delegates to updateConfigInfo, so adding a key that already exists overwrites its value
     * instead of storing a second row.
     */
    public int addConfig(String key, String value) {
        return updateConfigInfo(key, value);
    }

    /* TABLE_CONFIG */
    public static final String TABLE_CONFIGS = "configs";
    /**
     * Key and value are both TEXT NOT NULL in the configs table, so SQLite rejects a null value.
     */
    public static final String FIELD_CONFIG_KEY = "key";
    public static final String FIELD_CONFIG_VALUE = "value";

    public static final String FIELD_CONFIG_MSISDN = "msisdn";

    /**
     * Name of the database file.
     */
    public static final String DATABASE_NAME = "data.db";

    /**
     * Version of the database schema.
     */
    public static final int DATABASE_VERSION = 1;
}
