/*
 * Keeps one shared DataStore between the app's screens and a DatabaseManager. It caches leagues,
 * associations, categories, the signed-in account and a table of key/value settings in memory, and
 * writes each change through to the database. init or reinit must run before getInstance;
 * otherwise getInstance returns null and tells each registered KilledErrorListener that the store
 * is gone, and uninit closes the database and drops the instance. Each database access is wrapped
 * in a counted checkOpenDatabase and checkCloseDatabase pair, which keeps one connection open
 * across nested calls and closes it when the outermost call ends. The remaining methods help with
 * ad flags, page numbers, list section headers, MD5 hex strings, id lists and odds text.
 */
package vn.beldano.fungoal.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.text.format.DateUtils;

import com.google.android.c2dm.C2DMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Association;
import vn.beldano.fungoal.object.CategorieNews;
import vn.beldano.fungoal.object.GameMini;
import vn.beldano.fungoal.object.Group;
import vn.beldano.fungoal.object.HeaderSection;
import vn.beldano.fungoal.object.League;
import vn.beldano.fungoal.object.Level;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.object.News;
import vn.beldano.fungoal.object.Ranking;
import vn.beldano.fungoal.object.Team;
import vn.beldano.fungoal.object.Topup;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.utils.ZLog;

public class DataStore {

	/**
	 * Application context handed over by init, used for assets, package info and string resources.
	 */
	private Context				mContext;
	/**
	 * Static although the constructor sets it, so a new instance replaces it; release sets it to
	 * null and checkOpenDatabase fetches it again when needed.
	 */
	private static DatabaseManager			mDbManager;

	private static final String	LOG_TAG	= DataStore.class.getSimpleName();

	/**
	 * Listeners keyed by strings the callers choose, one listener per key; being static,
	 * registrations survive an uninit and init cycle.
	 */
	private static HashMap<String, KilledErrorListener>		hmKilledErrorListener = new HashMap<String, KilledErrorListener>();
	
	/**
	 * The one live store, written only under _staticObject by init, reinit and uninit.
	 */
	protected static DataStore	_sharedInstance     = null;
    protected static Object		_syncObject			= new Object();	
	protected static Object		_staticObject		= new Object();

	/**
	 * Ad switches; on a new instance they are false until initAdsKeys or the setters change them.
	 */
	protected boolean fanclubAdsEnabled, scheduleAdsEnabled, newsAdsEnabled, newsDetailAdsEnabled, rankingAdsEnabled,
						gameAdsEnabled, scheduleDetailAdsEnabled, tipsAdsEnabled;
	/**
	 * Nesting depth of open database requests; the connection is closed only when it falls back to
	 * zero.
	 */
	private int iDBOpenCount = 0;

	public static DataStore getInstance() {
		// Callers must handle null: before init or after uninit the listeners are notified and
		// null is returned, and no store is created here.
		synchronized (_staticObject) {
			if (_sharedInstance == null) 
             {
				 doKilledErrorNotify();
				 
				return null;
			}
			return _sharedInstance;
		}
	}
	
	public static DataStore getInstanceEx(Context context) {
		synchronized (_staticObject) {
			if (_sharedInstance == null) 
			{
				// Unlike getInstance, a missing store here also unregisters the device from C2DM
				// push messages before the listeners are notified.
				C2DMessaging.unregister(context);
				doKilledErrorNotify();
				return null;
			}

			return _sharedInstance;
		}
	}

	// Read the refcode from "config.txt" in Asset
    public String getRefcode(){
    	// Reads config.txt in chunks of up to 1024 bytes, and the first chunk containing refcode=
    	// decides the result. That result is the text after the first = in that chunk, up to the
    	// chunk's end, so later lines or a trailing newline come along with it. A missing file, a
    	// read error or a file without the key gives an empty string.
    	String refCode = "";
    	try {
			InputStream is = mContext.getAssets().open("config.txt");
		
			final byte[] data = new byte[1024];
			while (true) {
				int len = is.read(data);
				if (-1 == len) {
					return refCode;
				} else {
					String strTemp = new String(data, 0, len);
					if (strTemp.contains("refcode=")) {
						refCode = strTemp.substring(strTemp.indexOf("=")+1);
						return refCode;
					} else {
						refCode = "";
					}
				}
			}
		} catch (IOException e) {

		}
    	return refCode;
    }
    
	public static void init(Context context, final int accountID) {
		synchronized (_staticObject) {
			// Does nothing when a store already exists, so a second call with another accountID
			// keeps the first account. The store keeps the application context, not the caller's
			// own context.
			if (_sharedInstance == null) {
				_sharedInstance = new DataStore(context.getApplicationContext());
				_sharedInstance.initInternal(accountID);
			}
		}
	}

	public static void reinit(Context context, int accountID) {
		synchronized (_staticObject) {
			// Same steps as init: an existing store is kept as it is.
			if (_sharedInstance == null) {
				_sharedInstance = new DataStore(context.getApplicationContext());
				_sharedInstance.initInternal(accountID);
			}
		}
	}

	public static void uninit() {
		synchronized (_staticObject) {
			// release closes the database; afterwards getInstance returns null until init runs
			// again.
			if (_sharedInstance != null) {
				_sharedInstance.release();
				_sharedInstance = null;
			}
		}
	}

	/**
	 * Same parsing as the no-argument getRefcode, but it reads the assets of the given context, so
	 * it does not need a store to exist.
	 */
	public String getRefcode(Context context){
		String refCode = "";
		try {
			InputStream is = context.getAssets().open("config.txt");

			final byte[] data = new byte[1024];
			while (true) {
				int len = is.read(data);
				if (-1 == len) {
					return refCode;
				} else {
					String strTemp = new String(data, 0, len);
					if (strTemp.contains("refcode=")) {
						refCode = strTemp.substring(strTemp.indexOf("=")+1);
						return refCode;
					} else {
						refCode = "";
					}
				}
			}
		} catch (IOException e) {

		}
		return refCode;
	}
	
	public static boolean addKilledErrorListener(String strKey, KilledErrorListener obj) {
		// A null key or listener is logged and rejected; a key already taken keeps its existing
		// listener and the call returns false.
		boolean bRet = true;
		
		if (strKey == null || obj == null) {	
			ZLog.d(LOG_TAG, "addKilledErrorsListener BADPARAM");
			return false;
		}
		
		if (hmKilledErrorListener.containsKey(strKey) == false) {
			ZLog.d(LOG_TAG, "addKilledErrorsListener: OK");
			
			hmKilledErrorListener.put(strKey, obj);
		} else {
			ZLog.d(LOG_TAG, "addKilledErrorsListener: the key already exists");
			bRet = false;
		}
		
		return bRet;
	}
	
	public static boolean removeKilledErrorListener(String strKey) {
		// Only a null key yields false; an unknown key is logged but the call still reports true.
		boolean bRet = true;
		
		if (strKey == null) {
			ZLog.d(LOG_TAG, "removeKilledErrorListener BADPARAM");
			bRet = false;
		} else {
			KilledErrorListener killedErrorListener = hmKilledErrorListener.remove(strKey);
			if (killedErrorListener == null) {
				ZLog.d(LOG_TAG, "removeKilledErrorListener: the specified key was not found");
			}
		}
		
		return bRet;
	}
	
	// Removes all KilledEventsListener added previously
	public static void removeAllKilledErrorListener() {
		hmKilledErrorListener.clear();
	}	
	
	// Notifies all KilledEventsListener that the instance of DataStore is gone
	protected static void doKilledErrorNotify () {
		ZLog.d(LOG_TAG, "doKilledErrorNotify");
		
		if (hmKilledErrorListener.size() == 0) {
			
			return;
		}
		
	    // Runs only when no store is present, from getInstance or getInstanceEx; listeners are
	    // called in HashMap order, not the order they were added.
	    Set<Map.Entry<String, KilledErrorListener>> set = hmKilledErrorListener.entrySet();
	    Iterator<Map.Entry<String, KilledErrorListener>> i = set.iterator();	
	 
	    while (i.hasNext()) {
	    	Map.Entry<String, KilledErrorListener> entry = i.next();
	    	final KilledErrorListener listener = entry.getValue();
			
	    	listener.onKilledBySystem();
	    }
	}
	
	// Main constructor
	private DataStore(final Context context) {
		// Only obtains the manager; checkOpenDatabase opens the connection if it is not already
		// open.
		mContext = context;
		mDbManager = DatabaseManager.getWritableInstance(mContext);
	}

	// Releases any acquired resources inside
	private void release() {
		// Closes whatever is open regardless of outstanding opens and resets the counter, so the
		// next checkOpenDatabase starts from zero with a freshly fetched manager.
		if (mDbManager != null && mDbManager.isOpen()) {
			mDbManager.close();
		}
		mDbManager = null;
		iDBOpenCount = 0;
	}

	private synchronized void checkOpenDatabase() {
		// Counted open, so nested calls share one connection. For example, initInternal raises the
		// count to 1, initLeague raises it to 2 and drops it back to 1, and only initInternal's
		// last checkCloseDatabase brings it to 0 and closes. Both methods lock this, the same
		// monitor the synchronized(this) blocks use.
		if (mDbManager == null) {
			mDbManager = DatabaseManager.getWritableInstance(mContext);
		}
		if (mDbManager.isOpen() == false) {
			mDbManager.open();
		}
		iDBOpenCount++;
	}


	private synchronized void checkCloseDatabase() {
		// Every call must follow a matching checkOpenDatabase; only the outermost close reaches
		// zero and shuts the connection.
		iDBOpenCount--;
		if (iDBOpenCount == 0 && mDbManager.isOpen()) {
			mDbManager.close();
		}
	}


    /**
     * In-memory copies keyed by id. They are filled from the database at start (leagues,
     * associations) or by the addList methods, and emptied only when the matching database delete
     * succeeds.
     */
    protected Hashtable<Integer, CategorieNews> hashCategories    = new Hashtable<Integer, CategorieNews>();
	protected Hashtable<Integer, League> hashLeagues     = new Hashtable<Integer, League>();
	protected Hashtable<Integer, Association> hashAssociations = new Hashtable<Integer, Association>();
	/**
	 * Settings cache loaded by initUsersAndSettings and updated by setConfig after a successful
	 * write; getConfig reads it, while getConfigSpecial goes to the database.
	 */
	protected Hashtable<String, String> hashConfig       = new Hashtable<String, String>();
	
	/**
	 * The signed-in account, or null; getAccount loads it lazily, and addAccount, updateAccount
	 * and removeAccount keep it in step with the database.
	 */
	protected Account	mAccount = null;
	
	private void initInternal(final int accountID) {
		// various initializations are done here

		checkOpenDatabase();
		
		// Settings load first, then the account, leagues and associations, all under the one outer
		// open so the connection stays up between them. Categories are not read here, so
		// hashCategories fills only through addListCategorie.
		initUsersAndSettings();
		initAccount(accountID);
		initLeague();
		initAssociation();
		
		checkCloseDatabase();
	}
	
	// Get current time stamp to store in database
	public String getCurrentTimeStamp(){
		return StringHelper.getStandardDateString();
	}

	// Check whether the cached data under key is at least "during" days old
	public boolean checkCachedDataExpire(String key, int during){

		boolean result = true;
		// Read straight from the database rather than from the settings cache.
		String lastTime = getConfigSpecial(key);
		String currTime = getCurrentTimeStamp();
		
		// An empty value means the key was never stored, which counts as expired.
		if (lastTime.equals("")){
			return true;
		}
		
		// A current stamp that sorts at or before the stored one, as after a clock change, counts
		// as fresh.
		if ( currTime.compareTo(lastTime) <= 0)
			return false;
		else
			result = true;
		
		// The first ten characters are read as a yyyy-MM-dd date, and the dates are compared as
		// whole days. A stored day of 05, a current day of 07 in the same month and a "during"
		// of 2 give expired; a value that does not parse falls through to expired.
		try {
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
			dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			int iLastDay = (int) (dayFormat.parse(lastTime.substring(0, 10)).getTime() / DateUtils.DAY_IN_MILLIS);
			int iCurrDay = (int) (dayFormat.parse(currTime.substring(0, 10)).getTime() / DateUtils.DAY_IN_MILLIS);
			if (iCurrDay - iLastDay >= during) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	// Get list top up
	public List<Topup> getAllTopup(){
		List<Topup> result = new ArrayList<Topup>();
		
		checkOpenDatabase();
		
		synchronized (this) {
			result = mDbManager.getAllTopup();
		}

		checkCloseDatabase();

		return result;
	}
	
	/**
	 * Writes the list through to the database only; top-ups have no in-memory cache.
	 */
	public void addAllTopup(List<Topup> objs){
		checkOpenDatabase();
		
		synchronized (this) {
			mDbManager.addAllTopup(objs);
		}

		checkCloseDatabase();
	}
	
	/**
	 * Returns the manager's success flag for the delete.
	 */
	public boolean removeAllTopup(){
		checkOpenDatabase();
		
		boolean result;
		
		synchronized (this) {
			result = mDbManager.removeAllTopup();
		}

		checkCloseDatabase();
		
		return result;
	}
	
	/**
	 * Turns on every ad switch; nothing in this class calls it, so the getters return false until
	 * some caller does.
	 */
	public void initAdsKeys(){
		scheduleAdsEnabled = true;
		newsAdsEnabled = true;
		fanclubAdsEnabled = true;
		rankingAdsEnabled = true;
		gameAdsEnabled = true;
		newsDetailAdsEnabled = true;
		scheduleDetailAdsEnabled = true;
		tipsAdsEnabled = true;
	}
	
	public boolean getScheduleDetailAdsEnable(){
		return scheduleDetailAdsEnabled;
	}
	
	public boolean getTipsAdsEnable(){
		return tipsAdsEnabled;
	}
	
	public boolean getScheduleAdsEnabled(){
		return scheduleAdsEnabled;
	}
	
	public boolean getNewsAdsEnabled(){
		return newsAdsEnabled;
	}
	
	public boolean getNewsDetailAdsEnabled(){
		return newsDetailAdsEnabled;
	}
	
	public boolean getFanclubAdsEnabled(){
		return fanclubAdsEnabled;
	}
	
	public boolean getGameAdsEnabled(){
		return gameAdsEnabled;
	}
	
	public boolean getRankingAdsEnabled(){
		return rankingAdsEnabled;
	}
	
	public void setScheduleAdsEnabled(boolean value){
		scheduleAdsEnabled = value;
	}
	
	public void setNewsAdsEnabled(boolean value){
		newsAdsEnabled = value;
	}
	
	public void setNewsDetailAdsEnabled(boolean value){
		newsDetailAdsEnabled = value;
	}
	
	public void setRankingAdsEnabled(boolean value){
		rankingAdsEnabled = value;
	}
	
	public void setFanclubAdsEnabled(boolean value){
		fanclubAdsEnabled = value;
	}
	
	public void setTipsAdsEnabled(boolean value){
		tipsAdsEnabled = value;
	}
	
	public void setGameAdsEnabled(boolean value){
		gameAdsEnabled = value;
	}
	
	public void setScheduleDetailAdsEnabled(boolean value){
		scheduleDetailAdsEnabled = value;
	}

	protected void initAccount(final int accountID) {
		checkOpenDatabase();
		
		synchronized (this) {
			// Ids of 0 or below skip the lookup and leave mAccount as it was, which is null on a
			// fresh store.
			if (accountID > 0) {
				mAccount = mDbManager.getAccountById(accountID);
			}
		}
		checkCloseDatabase();
	}
	
	protected void initLeague(){
		checkOpenDatabase();
		
		synchronized (this) {
			List<League> listLeagues = mDbManager.getListLeague();
			// A later league with the same id replaces the earlier one in the map.
			for (League p : listLeagues) {
				hashLeagues.put(p.getId(), p);
			}
		}
		checkCloseDatabase();
	}
	
	protected void initMatch() {
		checkOpenDatabase();
		
		synchronized (this) {
			List<Match> listMatches = mDbManager.getListMatches();
			for (Match p : listMatches) {
			}
		}
		checkCloseDatabase();
	}
	
	// Load all associations
	protected void initAssociation(){
		checkOpenDatabase();
		
		synchronized (this) {
			List<Association> listAssociations = mDbManager.getListAssociation();
			for (Association p : listAssociations) {
				hashAssociations.put(p.getId(), p);
			}
		}
		checkCloseDatabase();
	}
	
	public boolean isAccountExist( Account p ) {
		// getAccount returns the cached account whenever one is set, so this is true whenever any
		// account is cached, whatever p's id. With nothing cached, it looks up p's id and caches a
		// found account; an id of 0 gives false.
		if ( getAccount(p.getId()) != null ) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean addListMatches(List<Match> matches){
		// A null list is logged and rejected; otherwise the result is true whatever the individual
		// inserts return.
		if ( matches != null ) {
			synchronized (this) {
				// checkOpenDatabase is synchronized on this too, so calling it inside this block
				// just re-enters the same lock.
				checkOpenDatabase();
				
				for( Match p : matches ) {
					mDbManager.addMatch(p);
				}
				checkCloseDatabase();
				return true;
			}
		} else {
			ZLog.e(LOG_TAG, "try to pass null list matches");
			return false;
		}
	}
	
	public List<Match> getListMatches() {
		List<Match> matches = new ArrayList<Match>();
		
		checkOpenDatabase();
		
		synchronized (this) {
			matches = mDbManager.getListMatches();
		}
		checkCloseDatabase();
		
		return matches;
	}
	
	public void removeListMatches() {
		synchronized (this) {
			checkOpenDatabase();
			
			mDbManager.removeAllMatches();
			
			checkCloseDatabase();
		}
	}
	
	// Check whether the list matches have been saved
	public boolean matchesIsCached(){
		checkOpenDatabase();
		
		boolean result;
		synchronized (this) {
			result = mDbManager.haveSavedMatches();
			// When nothing is saved, the stored LastMode is blanked; setConfig opens and closes
			// inside this outer open, and the count keeps the connection up.
			if (result == false){
				// Reset last modify time
				setConfig("LastMode", "");
			}
		}
		
		checkCloseDatabase();
		
		return result;
	}
	
	public boolean addListCategorie( List<CategorieNews> arrs) {
		if ( arrs != null ) {
			synchronized (this) {
				checkOpenDatabase();
				
				// Each item goes to both the database and the cache; the insert result is not
				// checked, and the cache takes every item.
				for( CategorieNews p : arrs ) {
					mDbManager.addCategorie(p);
					hashCategories.put(p.getId(), p);
				}
				checkCloseDatabase();
				return true;
			}
		} else {
			ZLog.e(LOG_TAG, "try to pass null list categories");
			return false;
		}
	}
	
	public List<CategorieNews> getListCategorie() {
		List<CategorieNews> arrs = new ArrayList<CategorieNews>();
		synchronized (this) {
			try {
				// Copies the cache into a new list the caller can change freely; the order follows
				// the Hashtable, not insertion.
				for(CategorieNews categorie: hashCategories.values()) {
					arrs.add(categorie);
				}
				
			} catch (Exception e) {
			}
			return arrs;
		}
	}
	
	public void removeListCategorie() {
		synchronized (this) {
			checkOpenDatabase();
			// Clearing the cache only after a successful delete keeps memory and database showing
			// the same rows.
			if ( mDbManager.removeAllCategorie() ) {
				hashCategories.clear();
			}
			checkCloseDatabase();
		}
	}
	
	public boolean addListLeague( List<League> leagues) {
		if ( leagues != null ) {
			synchronized (this) {
				checkOpenDatabase();
				
				for( League p : leagues ) {
					mDbManager.addLeague(p);
					hashLeagues.put(p.getId(), p);
				}
				checkCloseDatabase();
				return true;
			}
		} else {
			ZLog.e(LOG_TAG, "try to pass null list leagues");
			return false;
		}
	}
	
	public List<League> getListLeague() {
		List<League> leagues = new ArrayList<League>();
		synchronized (this) {
			try {
				for(League league: hashLeagues.values()) {
					leagues.add(league);
				}
				
			} catch (Exception e) {
			}
			return leagues;
		}
	}
	
	public void removeListLeague() {
		synchronized (this) {
			checkOpenDatabase();
			if ( mDbManager.removeAllLeague() ) {
				hashLeagues.clear();
			}
			checkCloseDatabase();
		}
	}
	
	public boolean addListAssociation( List<Association> associations) {
		if ( associations != null ) {
			synchronized (this) {
				checkOpenDatabase();
				
				for( Association p : associations ) {
					mDbManager.addAssociation(p);
					hashAssociations.put(p.getId(), p);
				}
				checkCloseDatabase();
				return true;
			}
		} else {
			ZLog.e(LOG_TAG, "try to pass null list associations");
			return false;
		}
	}
	
	public List<Association> getListAssociation() {
		List<Association> associations = new ArrayList<Association>();
		synchronized (this) {
			try {
				for(Association association: hashAssociations.values()) {
					associations.add(association);
				}
				
			} catch (Exception e) {
			}
			return associations;
		}
	}
	
	public void removeListAssociation() {
		synchronized (this) {
			checkOpenDatabase();
			if ( mDbManager.removeAllAssociation() ) {
				hashAssociations.clear();
			}
			checkCloseDatabase();
		}
	}
	
	public boolean addListLevel( List<Level> levels) {
		if ( levels != null ) {
			synchronized (this) {
				checkOpenDatabase();
				
				for( Level p : levels ) {
					mDbManager.addLevel(p);
				}
				checkCloseDatabase();
				return true;
			}
		} else {
			ZLog.e(LOG_TAG, "try to pass null list associations");
			return false;
		}
	}
	
	public List<Level> getListLevel() {
		List<Level> associations = new ArrayList<Level>();
		synchronized (this) {
			checkOpenDatabase();
			try {
				// Levels have no cache, so each call reads the database; a failure partway returns
				// the items copied so far.
				for(Level association: mDbManager.getListLevel()) {
					associations.add(association);
				}
				
			} catch (Exception e) {
			}
			checkCloseDatabase();
			return associations;
		}
	}
	
	public void removeLevel() {
		synchronized (this) {
			checkOpenDatabase();
			mDbManager.removeAllLevel();
			checkCloseDatabase();
		}
	}
	
	public String getIconLevel(int level){
		synchronized (this) {
			checkOpenDatabase();
			// The result defaults to the last level's icon (empty when there are no levels), then
			// takes the first level whose min to max range holds the value, bounds included. With
			// ranges 0-9 and 10-19, level 15 gives the second icon and level 40 the last one.
			List<Level> levels = mDbManager.getListLevel();
			String result = "";
			try {
				result = levels.get(levels.size() - 1).icon;
			} catch (Exception e) {
			}
			for (Level obj: levels) {
				if (level >= obj.min && level <= obj.max) {
					result = obj.icon;
					break;
				}
			}
			checkCloseDatabase();
			return result;
		}
	}
	
	public String getColorForNickname(int group){
		String result = "";
		synchronized (this) {
			checkOpenDatabase();
			List<Group> groups = mDbManager.getListGroup();
			
			for (Group obj : groups) {
				// Bitmask test: a group matches when all its bits are set in the argument. For
				// group 5 (binary 101), values 1 and 4 match and 2 does not, and a value of 0
				// always matches. The last match in list order sets the colour.
				if ((obj.value & group) == obj.value){
					result = obj.color;
				}
			}
			checkCloseDatabase();
			return result;
		}
	}
	
	public List<String> getIconsGroup(int group){
		List<String> result = new ArrayList<String>();
		synchronized (this) {
			checkOpenDatabase();
			List<Group> groups = mDbManager.getListGroup();
			
			for (Group obj : groups) {
				// Same bitmask test as getColorForNickname, but every matching group's icon is
				// collected, in list order.
				if ((obj.value & group) == obj.value){
					result.add(obj.icon);
				}
			}
			checkCloseDatabase();
			return result;
		}
	}
	
	/**
	 * Writes to the database only, with no cache, and the inserts are not checked.
	 */
	public boolean addListGroup( List<Group> levels) {
		if ( levels != null ) {
			synchronized (this) {
				checkOpenDatabase();
				
				for( Group p : levels ) {
					mDbManager.addGroup(p);
				}
				checkCloseDatabase();
				return true;
			}
		} else {
			ZLog.e(LOG_TAG, "try to pass null list associations");
			return false;
		}
	}
	
	public List<Group> getListGroup() {
		List<Group> associations = new ArrayList<Group>();
		synchronized (this) {
			checkOpenDatabase();
			try {
				for(Group association: mDbManager.getListGroup()) {
					associations.add(association);
				}
				
			} catch (Exception e) {
			}
			checkCloseDatabase();
			return associations;
		}
	}
	
	public void removeGroup() {
		synchronized (this) {
			checkOpenDatabase();
			mDbManager.removeAllGroup();
			checkCloseDatabase();
		}
	}
	
	private boolean addLeague( final League p ) {
		if ( p == null ) {
			ZLog.e(LOG_TAG, "try to pass null league");
			return false;
		} else {
			boolean result = false;
			checkOpenDatabase();
			synchronized (this) {
				long id = mDbManager.addLeague(p);
				// The manager signals a failed insert with -1.
				result = id != -1 ? true : false;
			}
			checkCloseDatabase();			
			return result;
		}
	}
	
	public Account getAccount(int id) {
		// Loads only when nothing is cached, and a cached account is returned whatever id is
		// passed. With an empty cache, id 0 returns null without touching the database.
		if (mAccount == null) {

			if (id == 0) {
				return null;
			}
			
			checkOpenDatabase();
			synchronized (this) {
				mAccount = mDbManager.getAccountById(id);
			}

			checkCloseDatabase();
		}
		return mAccount;
	}
	
	// Return exist Account or null
	public Account getAccount() {
		return mAccount;
	}
	
	// Add new an account to database
	public boolean addAccount(final Account p) {
		boolean result = false;

		if (p == null) {
			ZLog.e(LOG_TAG, "try to pass null account");
		} else {
			// Adding the cached account's id again is refused with false before any write.
			if (mAccount != null && p.getId() == mAccount.getId()) {
				return false;
			}
			checkOpenDatabase();
			synchronized (this) {
				long id = mDbManager.addAccount(p);
				result = id != -1 ? true : false;

				// The cache takes p only when the insert returned a real row id.
				if (result) {
					mAccount = p;
				}

				ZLog.i("Account info added");
			}
			checkCloseDatabase();
		}

		return result;
	}
	
	public boolean removeAccount(final String uid){
		boolean result = false;
		// Expects an account to be cached. Only a uid equal to the cached one is removed, and the
		// cache is cleared only when the delete succeeds.
		if (mAccount.getUid().equals(uid)){
			checkOpenDatabase();
			synchronized (this) {
				if(mDbManager.removeAccount(uid)){
					mAccount = null;
					result = true;
				}
			}
			checkCloseDatabase();
		} else {
			result = false;
		}
		return result;
	}
	
	// Update account information to database
	public boolean updateAccount(final Account p) {
		boolean result = true;

		checkOpenDatabase();
		synchronized (this) {
			// A -1 result means the update failed, and the cache keeps the old account.
			long id = mDbManager.updateAccount(p);
			if (id != -1) {
				mAccount = p;
				result = true;
				ZLog.i("Account info updated");
			} else {
				result = false;
			}
		}
		checkCloseDatabase();
		return result;
	}
	
	// Get settings saved in database
	protected void initUsersAndSettings() {

		checkOpenDatabase();
		synchronized (this) {
			try {
				// Hashtable refuses null values, so if any lookup returns null, the catch ends the
				// load and the keys after it stay unset, reading as empty through getConfig. Keys
				// not in this list, such as ForceUpdate, are present only once setConfig stores
				// them.
				hashConfig.put("UserId", mDbManager.getConfig("UserId"));
				hashConfig.put("Uid", mDbManager.getConfig("Uid"));
				hashConfig.put("SessionId", mDbManager.getConfig("SessionId"));
				hashConfig.put("SessionToken", mDbManager.getConfig("SessionToken"));
				hashConfig.put("SharedKey", mDbManager.getConfig("SharedKey"));
				hashConfig.put("PhoneNumber", mDbManager.getConfig("PhoneNumber"));
				hashConfig.put("Subscribed", mDbManager.getConfig("Subscribed"));		
				hashConfig.put("SavedAssociationId", mDbManager.getConfig("SavedAssociationId"));
				hashConfig.put("SavedAssociationName", mDbManager.getConfig("SavedAssociationName"));
				hashConfig.put("SavedLeagueId", mDbManager.getConfig("SavedLeagueId"));
				hashConfig.put("SavedLeagueName", mDbManager.getConfig("SavedLeagueName"));
				hashConfig.put("SmsTo", mDbManager.getConfig("SmsTo"));
				hashConfig.put("UpdateCoins", mDbManager.getConfig("UpdateCoins"));
				hashConfig.put("LastUpdate_league", mDbManager.getConfig("LastUpdate_league"));
				hashConfig.put("LastUpdate_upcoming", mDbManager.getConfig("LastUpdate_upcoming"));
				hashConfig.put("LikedTeams", mDbManager.getConfig("LikedTeams"));
				hashConfig.put("LikedPosts", mDbManager.getConfig("LikedPosts"));
				hashConfig.put("IsEuro", mDbManager.getConfig("IsEuro"));
				hashConfig.put("SavedAssociationLogoUrl", mDbManager.getConfig("SavedAssociationLogoUrl"));
				hashConfig.put("LastMode", mDbManager.getConfig("LastMode"));
				hashConfig.put("CurrentMode", mDbManager.getConfig("CurrentMode"));
				hashConfig.put("RegistrationId", mDbManager.getConfig("RegistrationId"));
				hashConfig.put("register_url", mDbManager.getConfig("register_url"));
				hashConfig.put("forgot_url", mDbManager.getConfig("forgot_url"));
				hashConfig.put("auth_url", mDbManager.getConfig("auth_url"));
				hashConfig.put("update_url", mDbManager.getConfig("update_url"));
				hashConfig.put("update", mDbManager.getConfig("update"));
				hashConfig.put("update_message", mDbManager.getConfig("update_message"));
				hashConfig.put("offline", mDbManager.getConfig("offline"));
				hashConfig.put("offline_message", mDbManager.getConfig("offline_message"));
				hashConfig.put("first_time_wifi_message", mDbManager.getConfig("first_time_wifi_message"));
				hashConfig.put("min_betting_coins", mDbManager.getConfig("min_betting_coins"));

			} catch (final Throwable t) {
				ZLog.e(LOG_TAG, "Throwable loading user & setting, msg = " + t.getMessage());
			}
		}
		checkCloseDatabase();
	}

	// Check is subscribed or not?
	public boolean isSubscribed() {
		// Only an exact 0 means not subscribed; an unset key reads as empty and counts as
		// subscribed.
		return getConfig("Subscribed").equals("0") ? false : true;
	}
	
	// Generate MD5 from string input
	public String standardMD5(final String stringToBeHashed) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			md.update(stringToBeHashed.getBytes());

			byte byteData[] = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits, and substring(1) keeps the last two,
				// giving a zero-padded byte. For example, 0x0a becomes 266, then 10a, then 0a;
				// byte -1 becomes 255 plus 256, then 1ff, then ff.
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}
	
	public String getClientVersion() {
		PackageInfo pinfo = null;
		try {
			pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Stays 0 when the package lookup fails.
		int clientVersionCode = 0;
		if (pinfo != null) {
			clientVersionCode = pinfo.versionCode;
		}
				
		return Integer.toString(clientVersionCode);
	}
	
	public String getAndroidVersion(){
		return Build.VERSION.CODENAME;
	}
	
	// Get user setting info from database
	public String getConfigSpecial(final String param) {
			checkOpenDatabase();
			// Reads the database on every call and skips hashConfig.
			String result = mDbManager.getConfig(param);
			checkCloseDatabase();
			return result;
	}

	// get user setting info from memory
	public String getConfig(final String param ) {
		// Missing keys read as an empty string, never null.
		return hashConfig.get(param) == null ? "" : hashConfig.get(param);
	}
	
	public String getConfigUserNameOnly(final String param ) {
		// Falls back to the account's name, so a cached account must exist when the key is unset.
		return hashConfig.get(param) == null ? mAccount.getName() : hashConfig.get(param);
	}
	
	public String getConfigEx(final String param ) {
		// Falls back to the string resource txt_chua_cap_nhat when the key is unset.
		return hashConfig.get(param) == null ? mContext.getString(R.string.txt_chua_cap_nhat) : hashConfig.get(param);
	}
	
	public String getConfigGenderOnly(final String param ) {
		// An unset key gives txt_chua_cap_nhat, male in any letter case gives txt_nam, and any
		// other stored value gives txt_nu.
		return hashConfig.get(param) == null ? mContext.getString(R.string.txt_chua_cap_nhat) : hashConfig.get(param).equalsIgnoreCase("male") ? mContext.getString(R.string.txt_nam) : mContext.getString(R.string.txt_nu);
	}
	
	public String getZozoUrl(final String param ) {
		// Falls back to a fixed default address when the key is unset.
		return hashConfig.get(param) == null ? "http://m.portal.example/" : hashConfig.get(param);
	}
	
	public boolean isEuro() {
		// This flag and the four after it are true only for the exact stored text 1; unset keys
		// read as empty and give false.
		return getConfig("IsEuro").equals("1") ? true : false;
	}
	
	public boolean isForceUpdate() {
		return getConfig("ForceUpdate").equals("1") ? true : false;
	}
	
	public boolean isForceOffline() {
		return getConfig("ForceOffline").equals("1") ? true : false;
	}
	
	public boolean allowChargingCard() {
		return getConfig("ChargingCard").equals("1") ? true : false;
	}
	
	public boolean isOutOfDate() {
		return getConfig("IsOutOfDate").equals("1") ? true : false;
	}

	// Save user setting info into database
	public boolean setConfig(final String key, final String value) {
		boolean result = true;
		
		checkOpenDatabase();
				
		// The database is written first, and the cache changes only when the write did not return
		// -1, so hashConfig never shows a value the database refused.
		if (mDbManager.updateConfigInfo(key, value) != -1 ){
			hashConfig.put(key, value);
		} else {
			result = false;
			ZLog.e(LOG_TAG, String.format("Failed saving %s to database", key));
		}
		
		checkCloseDatabase();
		
		return result;
	}
	
	public String generateRandomUUID(){
		String randomUUIDString = "";
		
		try {
			// randomUUID gives a random version 4 UUID, whose string form is 36 characters with
			// hyphens.
			UUID uuid = UUID.randomUUID();
			randomUUIDString = uuid.toString();
			
		} catch (Exception e) {
			
		}
		
		return randomUUIDString;
	}
	
	public int getCurrentPage(int countMessage){
		// Counts ten items per page, rounding half up: 14 gives 1, 15 gives 2 and 25 gives 3; 0 to
		// 4 round to 0 and are raised to page 1.
		int result = Math.round(countMessage/10f);
		if (result == 0){
			result = 1;
		}
		return result;
	}
	
	public int getCurrentPageEx(int countMessage){
		// A remainder of 1 to 4 rounds up to the next page instead of down: 23 gives 2 plus 1, so
		// 3, where getCurrentPage gives 2. Remainders of 0 and 5 to 9 round as before, so 20 gives
		// 2 and 27 gives 3, and a result of 0 becomes 1.
		int result = countMessage%10;
		if ( result<5 && result>0 ) {
			result = countMessage/10 + 1;
		} else {
			result = Math.round(countMessage/10f);
		}
		if (result == 0){
			result = 1;
		}
		return result;
	}
	
	public List<HeaderSection> extractHeaderSectionRanking ( List<Ranking> arrs ) {
		// Collects one header per distinct group name, in order of first appearance, each with an
		// empty second key and the group logo.
		List<HeaderSection> results = new ArrayList<HeaderSection>();
		for ( Ranking obj : arrs ) {
			checkAndExtractHeaderSectionRanking(results, obj);
		}
		return results;
	}
	
	private void checkAndExtractHeaderSectionRanking ( List<HeaderSection> arrs, Ranking obj ){
		// Linear scan over the headers found so far, so the cost grows with items times headers;
		// the empty-list branch builds the same header as the not-found branch.
		if ( arrs.size() != 0 ) {
			boolean isExist = false;
			
			for (HeaderSection p : arrs) {
				if (p.getFirstKey().equals(obj.getGroup_name())) {
					isExist = true;
					break;
				}
			}
			
			if (isExist == false) {
				HeaderSection p = new HeaderSection();
				p.setFirstKey(obj.getGroup_name());
				p.setSecondKey("");
				p.setLogoUrl(obj.getGroup_logo());
				arrs.add(p);
			}
		} else {
			HeaderSection p = new HeaderSection();
			p.setFirstKey(obj.getGroup_name());
			p.setSecondKey("");
			p.setLogoUrl(obj.getGroup_logo());
			arrs.add(p);
		}
	}
	
	public List<HeaderSection> extractHeaderSectionMatch ( List<Match> arrs ) {
		List<HeaderSection> results = new ArrayList<HeaderSection>();
		for ( Match obj : arrs ) {
			checkAndExtractHeaderSectionMatch(results, obj);
		}
		return results;
	}
	
	private void checkAndExtractHeaderSectionMatch ( List<HeaderSection> arrs, Match obj ){
		if ( arrs.size() != 0 ) {
			boolean isExist = false;
			
			for (HeaderSection p : arrs) {
				// Matches are grouped by the pair of day and league name. For items on day A in
				// league X, day A in league Y, then day A in league X, two headers result, in that
				// order.
				if (p.getFirstKey().equals(obj.getDateWithoutTime()) && p.getSecondKey().equals(obj.getLeagueName())) {
					isExist = true;
					break;
				}
			}
			
			if (isExist == false) {
				HeaderSection p = new HeaderSection();
				p.setFirstKey(obj.getDateWithoutTime());
				p.setSecondKey(obj.getLeagueName());
				p.setLogoUrl(obj.getLeagueLogo());
				arrs.add(p);
			}
		} else {
			HeaderSection p = new HeaderSection();
			p.setFirstKey(obj.getDateWithoutTime());
			p.setSecondKey(obj.getLeagueName());
			p.setLogoUrl(obj.getLeagueLogo());
			arrs.add(p);
		}
	}
	
	/**
	 * One header per distinct news category, carrying the category logo.
	 */
	public List<HeaderSection> extractHeaderSectionNews ( List<News> newslist ) {
		List<HeaderSection> results = new ArrayList<HeaderSection>();
		for ( News obj : newslist ) {
			checkAndExtractHeaderSectionNews(results, obj);
		}
		return results;
	}
	
	private void checkAndExtractHeaderSectionNews ( List<HeaderSection> arrs, News news ){
		if ( arrs.size() != 0 ) {
			boolean isExist = false;
			
			for (HeaderSection p : arrs) {
				if (p.getFirstKey().equals(news.getCategory())) {
					isExist = true;
					break;
				}
			}
			
			if (isExist == false) {
				HeaderSection p = new HeaderSection();
				p.setFirstKey(news.getCategory());
				p.setSecondKey("");
				p.setLogoUrl(news.getCategory_logo());
				arrs.add(p);
			}
		} else {
			HeaderSection p = new HeaderSection();
			p.setFirstKey(news.getCategory());
			p.setSecondKey("");
			p.setLogoUrl(news.getCategory_logo());
			arrs.add(p);
		}
	}
	
	/**
	 * One header per distinct game type; unlike the other kinds, these get no logo URL.
	 */
	public List<HeaderSection> extractHeaderSectionGameMini ( List<GameMini> gamelist ) {
		List<HeaderSection> results = new ArrayList<HeaderSection>();
		for ( GameMini obj : gamelist ) {
			checkAndExtractHeaderSectionGameMini(results, obj);
		}
		return results;
	}
	
	private void checkAndExtractHeaderSectionGameMini ( List<HeaderSection> arrs, GameMini gamemini ){
		if ( arrs.size() != 0 ) {
			boolean isExist = false;
			
			for (HeaderSection p : arrs) {
				if (p.getFirstKey().equals(gamemini.get_type())) {
					isExist = true;
					break;
				}
			}
			
			if (isExist == false) {
				HeaderSection p = new HeaderSection();
				p.setFirstKey(gamemini.get_type());
				p.setSecondKey("");
				arrs.add(p);
			}
		} else {
			HeaderSection p = new HeaderSection();
			p.setFirstKey(gamemini.get_type());
			p.setSecondKey("");
			arrs.add(p);
		}
	}
	
	public List<Integer> convertStringToList(String string){
		ArrayList<Integer> result = new ArrayList<Integer>();
		// Null or blank input gives an empty list.
		if (string == null || string.trim().length() <= 0){
			return result;
		}
		String[] med = string.trim().split(",");
		if (med.length == 0 && string.length() > 0){
			result.add(Integer.parseInt(string));
		}
		// Pieces that fail to parse are skipped, and pieces are not trimmed. For the text "1,
		// 2,x,3" the pieces are "1", " 2", "x" and "3", and only 1 and 3 end up in the list.
		for (int i = 0; i < med.length; i++) {
			try {
				result.add(Integer.parseInt(med[i]));
			} catch (Throwable e) {
			}
		}
		return result;
	}
	
	public String convertListToString(List<Integer> list){
		StringBuilder sb = new StringBuilder();
		// Joins the ids with commas and no spaces, the form convertStringToList reads back; an
		// empty list gives an empty string.
		for (Integer id : list) {
			if (sb.length() == 0) {
				sb.append("" + id);
			} else {
				sb.append("," + id);
			}
		}
		return sb.toString();
	}
	
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth){
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Height comes before width in the parameters. Each scale is target over source, so 200 by
		// 100 resized to width 100 and height 50 gives 0.5 on both axes, and createBitmap with
		// filter false does no smoothing.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		//CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
	
	public void updateLikedIds(boolean isLike, Team team) {
		String arrLikedId = getConfig("LikedTeams"); // |id|

		// Liking 7 on an empty value gives |7|, and liking 9 then appends to make |7|9|. Unliking
		// 7 replaces |7| with a single bar, giving |9|; removing the last id leaves a lone bar,
		// which is turned into an empty value.
		if (isLike) {
			if (arrLikedId.equals("")) {
				arrLikedId = "|" + team.getId()  + "|";
			} else {
				arrLikedId += team.getId()  + "|";
			}
		} else {
			arrLikedId = arrLikedId.replace("|" + team.getId() + "|", "|");
			if (arrLikedId.equals("|")) arrLikedId = "";
		}
		setConfig("LikedTeams", arrLikedId);
	}
	
	public String formatDate(String date){
		try {
			// Expects yyyy-MM-dd, a space, then a time, and outputs the time, txt_ngay, then
			// dd/MM/yyyy. Input without a space or with fewer than three date parts fails inside
			// the try and is returned unchanged.
			String [] temp = date.split(" ");
			String[] subtemp = temp[0].split("-");
			date = temp[1]+" "+mContext.getString(R.string.txt_ngay)+" "+subtemp[2]+"/"+subtemp[1]+"/"+subtemp[0];
		} catch (Exception e) {
		}
		
		return date;
	}
	
	public String formatTyle(float tyle_1, float tyle_2, float tyle3_1, float tyle3_2, int option) {
		// Builds two sides: tyle1 from tyle_1 and tyle_2, and tyle2 from tyle3_1 and tyle3_2, with
		// later tests overwriting earlier ones. For tyle_1 of 0.5 and tyle_2 of 0, the first test
		// sets 0 and the second replaces it with 1/2. When both are positive, say 1 and 0.25, the
		// last test gives 1 1/4; the (int) casts make any value below 1 count as zero in those
		// tests.
		String tyle1 = "0";
		String tyle2 = "0";
		if (((int) tyle_1 == 0) && ((int) tyle_2 == 0))
			tyle1 = "0";
		if (tyle_1 > 0 && (int) tyle_2 == 0)
			tyle1 = formatString(tyle_1);
		if (((int) tyle_1 == 0) && tyle_2 > 0)
			tyle1 = formatString(tyle_2);
		if (((int) tyle3_1 == 0) && ((int) tyle3_2 == 0))
			tyle2 = "0";
		if (tyle3_1 > 0 && (int) tyle3_2 == 0)
			tyle2 = formatString(tyle3_1);
		if (((int) tyle3_1 == 0) && tyle3_2 > 0)
			tyle2 = formatString(tyle3_2);
		if (tyle_1 > 0 && tyle_2 > 0)
			tyle1 = formatString(tyle_1) + " " + formatString(tyle_2);
		if (tyle3_1 > 0 && tyle3_2 > 0)
			tyle2 = formatString(tyle3_1) + " " + formatString(tyle3_2);
		// Option 0 joins the sides with a colon, as in 1/2:0; any other option uses a space.
		if (option == 0) {
			return tyle1 + ":" + tyle2;
		} else {
			return tyle1 + " " + tyle2;
		}
	}
	
	// Format for display match's rate
	public String formatString(float tyle) {
		String format_tyle = "";
		// The three quarter values are exact in binary floating point, so equality against these
		// literals holds; other values are truncated, so 1.5 shows as 1.
		if (tyle == 0.50) {
			format_tyle = "1/2";
		} else if (tyle == 0.25) {
			format_tyle = "1/4";
		} else if (tyle == 0.75) {
			format_tyle = "3/4";
		} else {
			format_tyle = "" + (int) tyle;
		}
		return format_tyle;
	}

}
