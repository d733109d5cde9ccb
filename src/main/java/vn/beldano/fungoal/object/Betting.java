/*
 * Carries one bet as the lists show it: the match, its teams and score, the odds, and the two
 * users with their amounts and results. Most members are plain getters and setters with no checks.
 * Odds and money values stay strings exactly as received. isUpcoming reads the goals, and the two
 * formatting methods wrap matchTime in a fresh Match so that date formatting has one
 * implementation.
 */
package vn.beldano.fungoal.object;

/**
 * Bet between two users on a match. The entry id is the match id; the bet's own id is bet_id.
 * matchTime has the server form yyyy-MM-dd HH:mm:ss in Asia/Bangkok time.
 */
public class Betting {
	/**
	 * Only setId is shown, so the value cannot be read back through this class.
	 */
	private int id;
	private String gameId;
	private String leagueName;
	private String teamName1;
	private String teamName2;
	private String logoTeam1;
	private String logoTeam2;
	/**
	 * Kept as the server text; getFormatedDate and getFormatedTime parse it again through match()
	 * on every call.
	 */
	private String matchTime;
	private int goal1;
	private int goal2;
	/**
	 * Stored as given; nothing here compares it with matchTime.
	 */
	private int matchTimeout;
	private String oddsWin;
	private String oddsDraw;
	private String oddsLoss;
	private int oddsLock;
	private String avatar1;
	private String avatar2;
	private String userName1;
	private String userName2;
	private int userId1;
	private int userId2;
	/**
	 * The amounts are strings, so comparing or adding them needs parsing by the caller.
	 */
	private String money1;
	private String money2;
	private String resultMoney1;
	private String resultMoney2;
	private int oddsIndex1;
	private int oddsIndex2;
	/**
	 * result and state are bare ints; this class defines no meaning for their values.
	 */
	private int result;
	private int state;
	private String message;
	private String created;
	private String live;
	/**
	 * The six asia_odds strings are stored as given, with no parsing or range check.
	 */
	private String asia_odds_1;
	private String asia_odds_2;
	private String asia_odds_x;
	private String asia_odds_y;
	private String asia_odds_m;
	private String asia_odds_n;
	/**
	 * Public and without accessors, unlike the fields above, so callers read and write them
	 * directly.
	 */
	public String asia_over, asia_under, asia_ou_x, asia_ou_y;
	/**
	 * Public like the row above; bet_type and created_by have no accessors and nothing in this
	 * class reads them.
	 */
	public int bet_id, bet_type, created_by;

	public void setId(int id) {
		this.id = id;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public String getLeagueName() {
		return leagueName;
	}
	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}
	public String getTeamName1() {
		return teamName1;
	}
	public void setTeamName1(String teamName1) {
		this.teamName1 = teamName1;
	}
	public String getTeamName2() {
		return teamName2;
	}
	public void setTeamName2(String teamName2) {
		this.teamName2 = teamName2;
	}
	public void setLogoTeam1(String logoTeam1) {
		this.logoTeam1 = logoTeam1;
	}
	public void setLogoTeam2(String logoTeam2) {
		this.logoTeam2 = logoTeam2;
	}
	public String getMatchTime() {
		return matchTime;
	}
	public void setMatchTime(String matchTime) {
		this.matchTime = matchTime;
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
	public int getMatchTimeout() {
		return matchTimeout;
	}
	public void setMatchTimeout(int matchTimeout) {
		this.matchTimeout = matchTimeout;
	}
	public void setOddsWin(String oddsWin) {
		this.oddsWin = oddsWin;
	}
	public void setOddsDraw(String oddsDraw) {
		this.oddsDraw = oddsDraw;
	}
	public void setOddsLoss(String oddsLoss) {
		this.oddsLoss = oddsLoss;
	}
	public void setOddsLock(int oddsLock) {
		this.oddsLock = oddsLock;
	}
	public String getAvatar1() {
		return avatar1;
	}
	public void setAvatar1(String avatar1) {
		this.avatar1 = avatar1;
	}
	public String getAvatar2() {
		return avatar2;
	}
	public void setAvatar2(String avatar2) {
		this.avatar2 = avatar2;
	}
	public String getUserName1() {
		return userName1;
	}
	public void setUserName1(String userName1) {
		this.userName1 = userName1;
	}
	public String getUserName2() {
		return userName2;
	}
	public void setUserName2(String userName2) {
		this.userName2 = userName2;
	}
	public int getUserId1() {
		return userId1;
	}
	public void setUserId1(int userId1) {
		this.userId1 = userId1;
	}
	public int getUserId2() {
		return userId2;
	}
	public void setUserId2(int userId2) {
		this.userId2 = userId2;
	}
	public String getMoney1() {
		return money1;
	}
	public void setMoney1(String money1) {
		this.money1 = money1;
	}
	public String getMoney2() {
		return money2;
	}
	public void setMoney2(String money2) {
		this.money2 = money2;
	}
	public String getResultMoney1() {
		return resultMoney1;
	}
	public void setResultMoney1(String resultMoney1) {
		this.resultMoney1 = resultMoney1;
	}
	public String getResultMoney2() {
		return resultMoney2;
	}
	public void setResultMoney2(String resultMoney2) {
		this.resultMoney2 = resultMoney2;
	}
	public int getOddsIndex1() {
		return oddsIndex1;
	}
	public void setOddsIndex1(int oddsIndex1) {
		this.oddsIndex1 = oddsIndex1;
	}
	public int getOddsIndex2() {
		return oddsIndex2;
	}
	public void setOddsIndex2(int oddsIndex2) {
		this.oddsIndex2 = oddsIndex2;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public void setLive(String live) {
		this.live = live;
	}
	public String getAsia_odds_1() {
		return asia_odds_1;
	}
	public void setAsia_odds_1(String asia_odds_1) {
		this.asia_odds_1 = asia_odds_1;
	}
	public String getAsia_odds_2() {
		return asia_odds_2;
	}
	public void setAsia_odds_2(String asia_odds_2) {
		this.asia_odds_2 = asia_odds_2;
	}
	public String getAsia_odds_x() {
		return asia_odds_x;
	}
	public void setAsia_odds_x(String asia_odds_x) {
		this.asia_odds_x = asia_odds_x;
	}
	public String getAsia_odds_y() {
		return asia_odds_y;
	}
	public void setAsia_odds_y(String asia_odds_y) {
		this.asia_odds_y = asia_odds_y;
	}
	public String getAsia_odds_m() {
		return asia_odds_m;
	}
	public void setAsia_odds_m(String asia_odds_m) {
		this.asia_odds_m = asia_odds_m;
	}
	public String getAsia_odds_n() {
		return asia_odds_n;
	}
	public void setAsia_odds_n(String asia_odds_n) {
		this.asia_odds_n = asia_odds_n;
	}
	/**
	 * A goal of -1 on either side means the match has no score yet, as in Match.
	 */
	public boolean isUpcoming() {
		// Example: goal1 2 and goal2 -1 give true; 0 and 0 give false, a match with a 0-0 score.
		return goal1==-1||goal2==-1;
	}
	/**
	 * matchTime formatted as Match formats its date: "dd/MM" in the current year, "dd/MM/yyyy"
	 * otherwise, "" when blank.
	 */
	public String getFormatedDate() {
		return match().getFormatedDate();
	}
	public String getFormatedTime() {
		// Delegates the same way as getFormatedDate, so the time uses Match's format.
		return match().getFormatedTime();
	}
	/**
	 * A new Match is built on every call with only its date set, so the formatting sees no other
	 * field of this bet.
	 */
	private Match match() {
		Match match = new Match();
		match.setDate(matchTime);
		return match;
	}
}
