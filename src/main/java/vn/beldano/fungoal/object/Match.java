/*
 * Football match record carried as a serializable bean: teams, league, scores, odds kept as
 * strings, and a date string. The formatting helpers parse date with the pattern yyyy-MM-dd
 * HH:mm:ss in the Asia/Bangkok zone. They re-emit it in a requested pattern in that same zone, so
 * the times shown do not shift with the device zone. A blank or unparseable date gives an empty
 * string. A goal value of -1 on either side marks the match as not yet played.
 */
package vn.beldano.fungoal.object;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import vn.beldano.fungoal.utils.StringHelper;

public class Match implements Serializable{
	private static final long serialVersionUID = -7111745908954663217L;
	/**
	 * goal1 and goal2 use -1 for "no score yet", which isUpcoming relies on. Ints default to 0, so
	 * a new Match counts as played until its goals are set.
	 */
	private int id,league_id,team1_id,team2_id,goal1,goal2,isHot,live,hasGame,odds_lock,match_timeout;
	/**
	 * logo1, logo2 and matchRealTime have no initializer and stay null until set, unlike the
	 * strings before them.
	 */
	private String description="", date="", match_time="", odds1="",
			odds2="", odds3="",leagueName="",leagueLogo="",name1="",name2="",logo1,logo2,matchRealTime;
    public int hasTip;
	/**
	 * These odds strings are null until their setters run.
	 */
	private String asia_odds_1,asia_odds_2,asia_odds_x,asia_odds_y,asia_odds_m,asia_odds_n;
	public String asia_over,asia_under,asia_ou_x,asia_ou_y;
    public int isBetted;
    /**
     * Public ints assigned directly by callers, outside the getter and setter pattern used above.
     */
    public int bettedAsia1,bettedAsia2,bettedTaixiu1,bettedTaixiu2;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLeague_id() {
		return league_id;
	}
	public void setLeague_id(int league_id) {
		this.league_id = league_id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDate() {
		return date;
	}
    /**
     * Returns the text before the first space, which is the day part of a yyyy-MM-dd HH:mm:ss
     * value. A date with no space makes indexOf return -1, and substring then throws.
     */
    public String getDateWithoutTime()
    {
        return date.substring(0, date.indexOf(" "));
    }
    public boolean isUpcoming(){
        return goal1==-1||goal2==-1;
    }
    public String getFormatedDateWithYear() {
        return getFormatedDate("dd/MM/yyyy");
    }
    /**
     * Picks the short day/month form for matches in the current year and adds the year otherwise.
     * A blank or unparseable date skips the year check and falls through to "dd/MM", which then
     * returns an empty string.
     */
    public String getFormatedDate() {
        if(!StringHelper.isBlank(date)) {
            SimpleDateFormat spd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
            spd.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
            try {
                Date d=spd.parse(date);
                Calendar now=Calendar.getInstance();
                now.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
                Calendar c=Calendar.getInstance();
                c.setTime(d);
                // Only the calendar year is compared, so a match months away in the same year
                // keeps the short form.
                if(now.get(Calendar.YEAR)!=c.get(Calendar.YEAR))
                    return getFormatedDate("dd/MM/yyyy");
            } catch (ParseException e) {
            }
        }
        return getFormatedDate("dd/MM");
    }
    public String getFormatedTime() {
        return getFormatedDate("HH:mm");
    }
    /**
     * Parses with the fixed input pattern and formats with the caller's pattern, both in
     * Asia/Bangkok with an English locale, so the wall-clock fields carry over unchanged. For
     * example, a stored time of 20:45:00 reads 20:45 with "HH:mm". A fresh formatter is built on
     * each call, so no instance is shared between calls. A ParseException is swallowed and leaves
     * the empty result.
     */
    public String getFormatedDate(String format) {
        String txt = "";
        if(!StringHelper.isBlank(date)) {
            SimpleDateFormat spd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
            spd.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
            try {
                Date d=spd.parse(date);
                SimpleDateFormat spd2 = new SimpleDateFormat(format, new Locale("en"));
                spd2.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
                txt = spd2.format(d);
            } catch (ParseException e) {
            }
        }
        return txt;
    }
	public void setDate(String date) {
		this.date = date;
	}
	public int getTeam1_id() {
		return team1_id;
	}
	public void setTeam1_id(int team1_id) {
		this.team1_id = team1_id;
	}
	public int getTeam2_id() {
		return team2_id;
	}
	public void setTeam2_id(int team2_id) {
		this.team2_id = team2_id;
	}
	public int getGoal1() {
		return goal1;
	}
	public void setGoal1(int goal1) {
		this.goal1 = goal1;
	}
	public int getGoal2() {
		return goal2;
	}
	public void setGoal2(int goal2) {
		this.goal2 = goal2;
	}
	public int getMatch_timeout() {
		return match_timeout;
	}
	public void setMatch_timeout(int match_timeout) {
		this.match_timeout = match_timeout;
	}
	public String getOdds1() {
		return odds1;
	}
	public void setOdds1(String odds1) {
		this.odds1 = odds1;
	}
	public String getOdds2() {
		return odds2;
	}
	public void setOdds2(String odds2) {
		this.odds2 = odds2;
	}
	public String getOdds3() {
		return odds3;
	}
	public void setOdds3(String odds3) {
		this.odds3 = odds3;
	}
	public String getLeagueName() {
		return leagueName;
	}
	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}
	public String getLeagueLogo() {
		return leagueLogo;
	}
	public void setLeagueLogo(String leagueLogo) {
		this.leagueLogo = leagueLogo;
	}
	public int getOdds_lock() {
		return odds_lock;
	}
	public void setOdds_lock(int odds_lock) {
		this.odds_lock = odds_lock;
	}
	public String getMatch_time() {
		return match_time;
	}
	public void setMatch_time(String match_time) {
		this.match_time = match_time;
	}
	public int getHasGame() {
		return hasGame;
	}
	public void setHasGame(int hasGame) {
		this.hasGame = hasGame;
	}
	public void setLogo1(String logo1) {
		this.logo1 = logo1;
	}
	public String getLogo1() {
		return logo1;
	}
	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}
	public String getLogo2() {
		return logo2;
	}
	public void setName1(String name1) {
		this.name1 = name1;
	}
	public String getName1() {
		return name1;
	}
	public void setName2(String name2) {
		this.name2 = name2;
	}
	public String getName2() {
		return name2;
	}
	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}
	public int getIsHot() {
		return isHot;
	}
	public void setAsia_odds_1(String asia_odds_1) {
		this.asia_odds_1 = asia_odds_1;
	}
	public String getAsia_odds_1() {
		return asia_odds_1;
	}
	public void setAsia_odds_2(String asia_odds_2) {
		this.asia_odds_2 = asia_odds_2;
	}
	public String getAsia_odds_2() {
		return asia_odds_2;
	}
	public void setAsia_odds_x(String asia_odds_x) {
		this.asia_odds_x = asia_odds_x;
	}
	public String getAsia_odds_x() {
		return asia_odds_x;
	}
	public void setAsia_odds_y(String asia_odds_y) {
		this.asia_odds_y = asia_odds_y;
	}
	public String getAsia_odds_y() {
		return asia_odds_y;
	}
	public void setAsia_odds_m(String asia_odds_m) {
		this.asia_odds_m = asia_odds_m;
	}
	public String getAsia_odds_m() {
		return asia_odds_m;
	}
	public void setAsia_odds_n(String asia_odds_n) {
		this.asia_odds_n = asia_odds_n;
	}
	public String getAsia_odds_n() {
		return asia_odds_n;
	}
	public void setLive(int live) {
		this.live = live;
	}
	public int getLive() {
		return live;
	}
	/**
	 * Appends a minute mark, so 67 reads 67'. String concatenation renders null as "null", so an
	 * unset value reads null'.
	 */
	public String getMatchRealTime() {
		return matchRealTime+"'";
	}
	public void setMatchRealTime(String matchRealTime) {
		this.matchRealTime = matchRealTime;
	}
}
