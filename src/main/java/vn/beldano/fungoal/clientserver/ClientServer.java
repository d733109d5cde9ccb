/*
 * Builds the request URLs that the app sends to its remote API, and also answers a few device
 * queries: model, OS release, screen size and density. Every endpoint URL starts from the shared
 * URL_API_ROOT prefix. That prefix already carries the API key and ends in "&task=", so each
 * builder appends a task name and then "&name=value" pairs. Nearly all builders read the current
 * session id from DataStore on every call, so a URL reflects the session stored at that moment,
 * and the instance itself keeps no state. A handful of write requests are signed: the unsigned URL
 * is built first, a nonce is fetched, and an MD5 of shared key, URL and nonce is appended along
 * with the nonce.
 */
package vn.beldano.fungoal.clientserver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.StringHelper;

/**
 * Reached through getInstance as a lazily created shared instance. The class holds no instance
 * fields, so every instance builds identical URLs from the same DataStore values.
 */
public class ClientServer {

	/**
	 * Holds the shared instance. It is null until the first getInstance call and becomes null
	 * again after delloc.
	 */
	private static ClientServer sInstance = null;

	/**
	 * Creates the instance on the first call and returns that same one afterwards. The null check
	 * and the assignment both run under the class lock, so two threads racing on the first call
	 * still end up with a single instance.
	 */
	public static ClientServer getInstance() {
		synchronized (ClientServer.class) {
			if (sInstance == null) {
				sInstance = new ClientServer();
			}
			return sInstance;
		}
	}
	/**
	 * Sent as pagesize by most list builders. Several builders send their own fixed sizes instead
	 * (5, 10, 20, 30, 100, 200, 1000), so changing this value leaves those requests unchanged.
	 */
	public static final int DEFAULT_LIMIT = 10;

	/**
	 * Adds the session id to any URL, choosing the separator by whether a query already exists.
	 * "a/b" becomes "a/b?session_id=S" and "a?x=1" becomes "a?x=1&session_id=S". A URL built from
	 * URL_API_ROOT always takes the & branch, because the root already contains a question mark.
	 */
	public String getUrlService(String url) {
		String result = "";
		if (url.contains("?")) {
			result = url + "&session_id=" + getSessionId();
		} else {
			result = url + "?session_id=" + getSessionId();
		}
		return result;
	}

	/**
	 * Clears the shared instance under the same lock that getInstance uses, so the next
	 * getInstance call creates a new one. A caller still holding the old reference keeps a working
	 * object, because it has no fields to go stale.
	 */
	public static void delloc() {
		synchronized (ClientServer.class) {
			sInstance = null;
		}
	}

	/**
	 * Computed once, when the class is initialised. The host comes from the system property
	 * fungoal.api_host when it is set, and otherwise from the built-in default, so setting the
	 * property after the class loads has no effect. The string ends with "&task=", which is why
	 * builders append the task name directly and start every further parameter with &.
	 */
	private static final String URL_API_ROOT = System.getProperty("fungoal.api_host", "http://203.0.113.10:8686") + "/fungoal/smartphonev3.php?apikey=" + Const.API_KEY + "&task=";

	/**
	 * Read from DataStore config key "SessionId" on every call rather than cached, so a newly
	 * stored session shows up in the next URL without recreating this object. If the stored value
	 * is null, string concatenation writes the text null into the URL.
	 */
	public String getSessionId() {
		String sessionId = DataStore.getInstance().getConfig("SessionId");
		return sessionId;
	}

	/**
	 * Returns a fixed value from Const. Nothing here reads device or stored state.
	 */
	public String getClientProfile() {
		return Const.VALUE_CP_PROFILE;
	}

	/**
	 * Supplies the version parameter for the two password URLs. The value is read from DataStore
	 * on each call.
	 */
	private String getClientVersion() {
		DataStore ds = DataStore.getInstance();
		return ds.getClientVersion();
	}

	/**
	 * Reports the device model string from android.os.Build.
	 */
	public String getDeviceName() {
		return android.os.Build.MODEL;
	}

	public String getAndroidVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	/**
	 * Provides the signing key, read from DataStore config key "SharedKey" on each call. The
	 * initial empty string is always replaced by that read.
	 */
	private String getSharedKey(){
		String key="";
		DataStore ds=DataStore.getInstance();
		key=ds.getConfig("SharedKey");
		return key;
	}
	/**
	 * Supplies the nonce for signed URLs. Each signed builder fetches it exactly once, so the
	 * value placed in the nonce parameter is the same one fed into the signature.
	 */
	private String getNonceKey(){
		String key="";
		DataStore ds=DataStore.getInstance();
		key=ds.generateRandomUUID();
		return key;
	}

	/**
	 * Joins shared key, URL and nonce in that order with no separators and returns StringHelper's
	 * MD5 of the result. For key "K", URL "U?a=1" and nonce "N", the hashed text is "KU?a=1N".
	 * Callers pass the URL before the nonce and verify_signature parameters are added, so the
	 * signature covers exactly the unsigned query.
	 */
	protected String calcVerifySignature(String shared_key,String url,String nonce) {
		String verifySignature="";
		String data=shared_key+url+nonce;
		verifySignature=StringHelper.md5(data);
		return verifySignature;
	}

	/**
	 * This URL and the app.config URL below carry no session_id parameter, only the API key and
	 * the task.
	 */
	protected String getUrlInitSession() {
		return URL_API_ROOT + "app.initsession";
	}

	protected String getUrlAppConfig() {
		return URL_API_ROOT + "app.config";
	} 
	/**
	 * Sends both ids as plain integers. For friend 7 and money 50 the URL is
	 * "...account.sendgift&session_id=S&friend_id=7&money=50".
	 */
	protected String getUrlSendgifList(int friend_id,int money)
	{
		return URL_API_ROOT+"account.sendgift"+"&session_id="+ getSessionId()+"&friend_id="+friend_id+"&money="+money;
	}
	/**
	 * Sends no session id. The request carries only the package id and the token argument.
	 */
	protected String getUrlSubscribe(int package_id,String token)
	{
		return URL_API_ROOT+"app.subscribe"+"&package_id="+package_id+"&token="+token;
	}
	
	/**
	 * Adds user_id only for a positive id. For userId 0 the URL ends at
	 * "...account.info&session_id=S".
	 */
	protected String getUrlAccountInfo(int userId) {
		return URL_API_ROOT + "account.info" + "&session_id=" + getSessionId()
				+ (userId > 0 ? "&user_id=" + userId : "");
	}

	/**
	 * Unlike account.info, this URL always sends user_id, even when it is zero.
	 */
	protected String getUrlBadges(int userId) {
		return URL_API_ROOT + "account.badges" + "&session_id=" + getSessionId() + "&user_id=" + userId;
	}

	protected String getUrlSendRegistrationId(String registrationId) {
		return URL_API_ROOT + "app.register_notification" + "&session_id=" + getSessionId() + "&token=" + registrationId;
	}

	protected String getUrlAccountSkin() {
		return URL_API_ROOT + "app.skin" + "&session_id=" + getSessionId();
	}

	/**
	 * Sends the amount as the coins parameter without a signature, in contrast to
	 * getUrlUpdateCoins, which signs its request.
	 */
	protected String getUrlTopup(int coin) {
		return URL_API_ROOT + "account.topup" + "&session_id=" + getSessionId() + "&coins=" + coin;
	}

	/**
	 * Passes the int flag through unchanged as has_protect.
	 */
	protected String getUrlSetProtectMode(int isProtect) {
		return URL_API_ROOT
				+ "account.saveconfig"
				+ "&session_id=" + getSessionId()
				+ "&has_protect=" + isProtect;
	}

	/**
	 * Sends the user id as friend_id and the message as content.
	 */
	protected String getUrlCommentWall(int userId, String message) {
		return URL_API_ROOT + "account.commentwall"
				+ "&session_id=" + getSessionId()
				+ "&friend_id=" + userId
				+ "&content=" + message;
	}

	protected String getUrlUpgrade() {
		return URL_API_ROOT + "account.subscribe"
				+ "&session_id=" + getSessionId();
	}

	protected String getUrlAddFriend(int friendId) {
		return URL_API_ROOT + "account.addfriend"
				+ "&session_id=" + getSessionId()
				+ "&friend_id=" + friendId;
	}

	protected String getUrlRemoveFriend(int friendId) {
		return URL_API_ROOT + "account.removefriend"
				+ "&session_id=" + getSessionId()
				+ "&friend_id=" + friendId;
	}

	protected String getUrlRemoveCommentWall(int commentId) {
		return URL_API_ROOT + "account.removecommentwall"
				+ "&session_id=" + getSessionId()
				+ "&comment_id=" + commentId;
	}

	/**
	 * Passes card type, serial and number in that order, as cardtype, cardserial and cardnumber.
	 */
	protected String getUrlChargingViaCard(String cardType, String cardSerial, String cardNumber) {
		return URL_API_ROOT + "account.chargingcard"
				+ "&session_id=" + getSessionId()
				+ "&cardtype=" + cardType
				+ "&cardserial=" + cardSerial
				+ "&cardnumber=" + cardNumber;

	}

	protected String getUrlUnsubcrible() {
		return URL_API_ROOT + "account.unsubscribe"
				+ "&session_id=" + getSessionId();
	}

	/**
	 * Setting and changing a password both use task account.savepass, and both append the client
	 * version last.
	 */
	protected String getUrlSetPassword(String password) {
		return URL_API_ROOT
				+ "account.savepass"
				+ "&session_id=" + getSessionId()
				+ "&password=" + password
				+ "&version=" + getClientVersion();
	}

	/**
	 * Sends the old password in the password field and adds newpassword. That extra parameter is
	 * the only difference from the request getUrlSetPassword builds.
	 */
	protected String getUrlChangePassword(String old_password, String new_password) {
		return URL_API_ROOT
				+ "account.savepass"
				+ "&session_id=" + getSessionId()
				+ "&password=" + old_password
				+ "&newpassword=" + new_password
				+ "&version=" + getClientVersion();
	}

	/**
	 * Sends the nickname as the username parameter.
	 */
	protected String getUrlRecoverNickName(String password, String nickname) {
		return URL_API_ROOT + "account.recover"
				+ "&session_id=" + getSessionId()
				+ "&password=" + password
				+ "&username=" + nickname;
	}

	/**
	 * Sends the offset argument as the page number, as the other list builders here do. Offset 2
	 * gives page=2&pagesize=10.
	 */
	protected String getUrlAllAccount(int offset) {
		return URL_API_ROOT + "account.listall" + "&session_id=" + getSessionId() + "&page=" + offset + "&pagesize="
				+ DEFAULT_LIMIT;
	}
	protected String getUrlGiftCode(String giftcode){
		return URL_API_ROOT+"account.giftcode"+"&session_id="+getSessionId()+"&giftcode="+giftcode;
	}

	protected String getUrlRandomRivalAccount() {
		return URL_API_ROOT + "account.userrandom" + "&session_id=" + getSessionId();
	}

	/**
	 * Requests the friends list with type fixed at 1. getUrlListFriend hits the same task with a
	 * caller-chosen type.
	 */
	protected String getUrlAllFriends(int offset) {
		return URL_API_ROOT + "account.friends" + "&session_id=" + getSessionId() + "&type=1" + "&page=" + offset
				+ "&pagesize=" + DEFAULT_LIMIT;

	}

	/**
	 * Uses the same task as getUrlAllAccount and getUrlTopAccount; only the type differs. This
	 * builder sends 2, the top list sends 0, and getUrlAllAccount sends no type at all.
	 */
	protected String getUrlAllRival(int offset) {
		return URL_API_ROOT + "account.listall" + "&session_id=" + getSessionId() + "&type=2" + "&page=" + offset
				+ "&pagesize=" + DEFAULT_LIMIT;
	}

	protected String getUrlLogout() {
		return URL_API_ROOT + "account.logout" + "&session_id=" + getSessionId();
	}

	protected String getUrlHelp() {
		return URL_API_ROOT + "app.help" + "&session_id=" + getSessionId();
	}

	protected String getUrlIntroduction() {
		return URL_API_ROOT + "app.intro" + "&session_id=" + getSessionId();
	}

	protected String getUrlUpdateInfo() {
		return URL_API_ROOT + "app.getupdateinfo" + "&session_id=" + getSessionId();
	}

	protected String getUrlUpgradeInfo() {
		return URL_API_ROOT + "app.subscribeintro" + "&session_id=" + getSessionId();
	}

	protected String getUrlCreateThread(String title, String content, int isSticky) {
		return URL_API_ROOT + "topic.create" + "&session_id=" + getSessionId();
	}

	protected String getUrlRule() {
		return URL_API_ROOT + "app.rule" + "&session_id=" + getSessionId();
	}

	/**
	 * Signed request. The receiver and content go into the URL first; then a nonce is taken and
	 * the signature is computed over that URL. The nonce and verify_signature parameters are
	 * therefore not part of the hashed text, and any parameter appended after the signing step
	 * would also fall outside it.
	 */
	protected String getUrlSendPM(int receiveId, String content) {
		String url=URL_API_ROOT + "pm.send" + "&session_id=" + getSessionId() + "&receiver_id=" + receiveId
				+ "&content=" + content;
		String nonce=getNonceKey();
		url=url+"&nonce="+nonce+"&verify_signature="+calcVerifySignature(getSharedKey(),url,nonce);
		return url;

	}

	/**
	 * Signed in the same way as getUrlSendPM. The boolean is sent as 1 or 0, so true gives
	 * enable_notification=1. The no-argument overload of the same name builds app.getupdateinfo
	 * instead, without a signature.
	 */
	protected String getUrlUpdateInfo(String name, String status, String sex, String birth, String address, String fbId,
			boolean enable_notification) {
		String url=URL_API_ROOT + "account.updateinfo"
				+ "&session_id=" + getSessionId()
				+ "&name=" + name
				+ "&status=" + status
				+ "&gender=" + sex
				+ "&dob=" + birth
				+ "&city=" + address
				+ "&fb_id=" + fbId
				+ "&enable_notification=" + (enable_notification ? 1 : 0);
		String nonce=getNonceKey();
		url=url+"&nonce="+nonce+"&verify_signature="+calcVerifySignature(getSharedKey(),url,nonce);
		return url;
	}

	/**
	 * Signed coin update, unlike the unsigned getUrlTopup.
	 */
	protected String getUrlUpdateCoins(int coins) {
		String url=URL_API_ROOT + "account.updatecoins"
				+ "&session_id=" + getSessionId()
				+ "&coins=" + coins;
		String nonce=getNonceKey();
		url=url+"&nonce="+nonce+"&verify_signature="+calcVerifySignature(getSharedKey(),url,nonce);
		return url;
	}

	protected String getUrlUpdateAvatar() {
		return URL_API_ROOT + "account.updateavatar"
				+ "&session_id=" + getSessionId();
	}

	protected String getUrlSendFeedback(String content) {
		return URL_API_ROOT + "feedback.send"
				+ "&session_id=" + getSessionId()
				+ "&content=" + content;
	}

	/**
	 * Sends the token as access_token and passes type through unchanged.
	 */
	protected String getUrlMembersViaFacebook(String fbId, String token, int type) {
		return URL_API_ROOT + "account.fbfriends"
				+ "&session_id=" + getSessionId()
				+ "&access_token=" + token
				+ "&type=" + type;
	}

	protected String getUrlMembersViaContact() {
		return URL_API_ROOT + "account.contactfriends"
				+ "&session_id=" + getSessionId();
	}

	/**
	 * Uses account.listall with type fixed at 0 and the default page size.
	 */
	protected String getUrlTopAccount(int page) {
		return URL_API_ROOT + "account.listall"
				+ "&session_id=" + getSessionId()
				+ "&page=" + page
				+ "&pagesize=" + DEFAULT_LIMIT
				+ "&type=" + 0;
	}

	/**
	 * Sends no page parameter, only match_id, the default page size and type 0.
	 */
	protected String getUrlBossAccount(int matchId) {
		return URL_API_ROOT + "match.topuserbet"
				+ "&session_id=" + getSessionId()
				+ "&match_id=" + matchId
				+ "&pagesize=" + DEFAULT_LIMIT
				+ "&type=" + 0;
	}

	/**
	 * Always requests page 1 with the default page size and type 0, so this builder cannot page
	 * any further.
	 */
	protected String getUrlMatchPlayers(int matchId) {
		return URL_API_ROOT + "match.userplayed"
				+ "&session_id=" + getSessionId()
				+ "&page=" + 1
				+ "&pagesize=" + DEFAULT_LIMIT
				+ "&type=" + 0 + "&match_id=" + matchId;
	}

	protected String getUrlListUserWithType(int page, int type) {
		return URL_API_ROOT + "account.listall"
				+ "&session_id=" + getSessionId()
				+ "&page=" + page
				+ "&pagesize=" + DEFAULT_LIMIT
				+ "&type=" + type;
	}

	protected String getUrlListFriend(int page, int type) {
		return URL_API_ROOT + "account.friends"
				+ "&session_id=" + getSessionId()
				+ "&page=" + page
				+ "&pagesize=" + DEFAULT_LIMIT
				+ "&type=" + type;
	}

	/**
	 * This list and the top-level list below use a fixed page size of 30 rather than
	 * DEFAULT_LIMIT.
	 */
	protected String getUrlListBoss(int page) {
		return URL_API_ROOT + "account.topuser"
				+ "&session_id=" + getSessionId()
				+ "&page=" + page
				+ "&pagesize=" + "30";
	}

	protected String getUrlListMaster(int page) {
		return URL_API_ROOT + "account.toplevel"
				+ "&session_id=" + getSessionId()
				+ "&page=" + page
				+ "&pagesize=" + "30";
	}

	protected String getUrlListMemberOnline(int page) {
		return URL_API_ROOT + "account.online"
				+ "&session_id=" + getSessionId()
				+ "&page=" + page
				+ "&pagesize=" + DEFAULT_LIMIT;
	}

	/**
	 * Sends the search text as keyword, together with the caller's type and page.
	 */
	protected String getUrlSearchAccount(int page, String key, int type) {
		return URL_API_ROOT + "account.search"
				+ "&session_id=" + getSessionId()
				+ "&keyword=" + key
				+ "&type=" + type
				+ "&page=" + page
				+ "&pagesize=" + DEFAULT_LIMIT;

	}

	protected String getUrlBettingInfo(int offset) {
		return URL_API_ROOT + "account.bettinginfo" + "&session_id=" + getSessionId() + "&page=" + offset + "&pagesize="
				+ DEFAULT_LIMIT;
	}

	protected String getUrlBetted(int offset, int type) {
		return URL_API_ROOT
				+ "account.betted"
				+ "&type=" + type
				+ "&session_id=" + getSessionId()
				+ "&page=" + offset
				+ "&pagesize=" + DEFAULT_LIMIT;
	}

	/**
	 * Takes the id as a String and sends it as bet_id, while the cancel and confirm builders take
	 * an int for the same parameter.
	 */
	protected String getUrlBettedDetail(String gameId) {
		return URL_API_ROOT + "account.betteddetail" + "&session_id=" + getSessionId()
				+ "&bet_id=" + gameId;
	}

	protected String getUrlBettedInfo(int matchId) {
		return URL_API_ROOT + "betting.detail" + "&session_id=" + getSessionId() + "&match_id=" + matchId;
	}

	protected String getUrlListMessage(int offset) {
		return URL_API_ROOT + "account.message" + "&session_id=" + getSessionId() + "&page=" + offset + "&pagesize="
				+ DEFAULT_LIMIT;

	}

	protected String getUrlListOfThread(int page) {
		return URL_API_ROOT + "pm.threads" + "&session_id=" + getSessionId() + "&page=" + page + "&pagesize="
				+ DEFAULT_LIMIT;
	}

	protected String getUrlMessageInThread(int threadId, int page) {
		return URL_API_ROOT + "pm.thread" + "&session_id=" + getSessionId()
				+ "&thread_id=" + threadId
				+ "&page=" + page
				+ "&pagesize=" + DEFAULT_LIMIT;
	}

	protected String getUrlListFeedback(int page) {
		return URL_API_ROOT + "feedback.listall" + "&session_id=" + getSessionId() + "&page=" + page + "&pagesize="
				+ DEFAULT_LIMIT;

	}

	protected String getUrlDeleteThread(int threadId) {
		return URL_API_ROOT + "pm.deletethread" + "&session_id=" + getSessionId() + "&thread_id=" + threadId;
	}

	protected String getUrlDeleteMessage(int messageId) {
		return URL_API_ROOT + "pm.deletemessage" + "&session_id=" + getSessionId() + "&message_id=" + messageId;
	}

	protected String getUrlDeleteFeedback(int feedbackId) {
		return URL_API_ROOT + "feedback.delete" + "&session_id=" + getSessionId() + "&feedback_id=" + feedbackId;
	}

	protected String getUrlNewscategories(int offset) {
		return URL_API_ROOT + "news.categories" + "&session_id=" + getSessionId() + "&page=" + offset + "&pagesize="
				+ DEFAULT_LIMIT;
	}

	/**
	 * Always sends both league_id and team_id, whatever their values.
	 */
	protected String getUrlNews(int leagueId, int teamId, int offset) {
		return URL_API_ROOT + "news.listall" + "&session_id=" + getSessionId() + "&league_id=" + leagueId
				+ "&team_id=" + teamId + "&page=" + offset + "&pagesize=" + DEFAULT_LIMIT;
	}

	protected String getUrlNewsDetail(int newsId) {
		return URL_API_ROOT + "news.detail" + "&session_id=" + getSessionId() + "&news_id=" + newsId;
	}

	protected String getUrlLikeNews(int news_id) {
		return URL_API_ROOT + "news.like" + "&session_id=" + getSessionId() + "&news_id=" + news_id;
	}

	protected String getUrlUnLikeNews(int news_id) {
		return URL_API_ROOT + "news.unlike" + "&session_id=" + getSessionId() + "&news_id=" + news_id;
	}

	/**
	 * Uses a fixed page size of 100 for rankings.
	 */
	protected String getUrlRanking(int leagueId, int page) {
		return URL_API_ROOT + "ranking.listall" + "&session_id=" + getSessionId() + "&league_id="
				+ leagueId + "&page=" + page + "&pagesize=100";

	}

	protected String getUrlListTeam(int associationId, int offset) {
		return URL_API_ROOT + "team.association" + "&session_id=" + getSessionId() + "&association_id="
				+ associationId + "&page=" + offset + "&pagesize=" + DEFAULT_LIMIT;
	}

	protected String getUrlListTeamByKeyword(String keyword, int offset) {
		return URL_API_ROOT + "team.search" + "&session_id=" + getSessionId() + "&keyword="
				+ keyword + "&page=" + offset + "&pagesize=" + DEFAULT_LIMIT;
	}

	protected String getUrlSchedule(int teamId, int offset) {
		return URL_API_ROOT + "team.schedule" + "&session_id=" + getSessionId() + "&team_id="
				+ teamId + "&page=" + offset + "&pagesize=" + DEFAULT_LIMIT;
	}

	protected String getUrlTopFan(int teamId, int page) {
		return URL_API_ROOT + "team.topfan" + "&session_id=" + getSessionId() + "&team_id="
				+ teamId + "&page=" + page + "&pagesize=" + DEFAULT_LIMIT;
	}

	protected String getUrlTopClub() {
		return URL_API_ROOT + "team.topfanclub" + "&session_id=" + getSessionId();
	}
	
	protected String getUrlListTopic(int teamId, int offset) {
		return URL_API_ROOT + "topic.listall" + "&session_id=" + getSessionId() + "&team_id="
				+ teamId + "&page=" + offset + "&pagesize=" + DEFAULT_LIMIT;
	}
	protected String getUrlTopicDetail(int topic_id)
	{
		return URL_API_ROOT+"topic.detail"+"&session_id="+getSessionId()+"&topic_id="
				+topic_id;
	}
	protected String getUrlListCommentTopic(int topic_id,int offset){
		return URL_API_ROOT+"topic.listcomment"+"&session_id="+getSessionId()+"&topic_id="+topic_id
				+"&page="+offset+"&pagesize="+DEFAULT_LIMIT;
	}
	
	protected String getUrlCommentTopic(int topicId, String message) {
		return URL_API_ROOT + "topic.comment"
				+ "&session_id=" + getSessionId()
				+ "&topic_id=" + topicId
				+ "&content=" + message;
	}
	
	

	protected String getUrlTeamDetail(int team_Id) {
		return URL_API_ROOT + "team.detail" + "&session_id=" + getSessionId()
				+ "&team_id=" + team_Id;
	}

	protected String getUrlPlayer(int teamId) {
		return URL_API_ROOT + "team.player" + "&session_id=" + getSessionId() + "&team_id=" + teamId;
	}

	protected String getUrlLikeTeam(int teamId) {
		return URL_API_ROOT + "team.like" + "&session_id=" + getSessionId() + "&team_id=" + teamId;
	}

	protected String getUrlUnlikeTeam(int teamId) {
		return URL_API_ROOT + "team.unlike" + "&session_id=" + getSessionId() + "&team_id=" + teamId;
	}

	protected String getUrlLikeTopic(int topicId)
	{
		return URL_API_ROOT+"topic.like&session_id=" + getSessionId() + "&topic_id="+topicId;
	}
	protected String getUrlUnlikeTopic(int topicId) {

		return URL_API_ROOT + "topic.unlike" + "&session_id=" + getSessionId() + "&topic_id="
				+ topicId;
	}

	/**
	 * Shares the team.favourite task with the overload below. This form pages with the caller's
	 * page and DEFAULT_LIMIT.
	 */
	protected String getUrlFanclub(int userId, int page) {
		return URL_API_ROOT + "team.favourite" + "&session_id=" + getSessionId() + "&user_id=" + userId + "&page="
				+ page + "&pagesize=" + DEFAULT_LIMIT;

	}

	/**
	 * Always asks for page 1 with a fixed page size of 30.
	 */
	protected String getUrlFanclub(int userId) {
		return URL_API_ROOT + "team.favourite" + "&session_id=" + getSessionId() + "&user_id=" + userId + "&page="
				+ 1 + "&pagesize=" + "30";

	}

	/**
	 * Uses a fixed page size of 20. The filter variant below sends the same request plus a filter
	 * parameter.
	 */
	protected String getUrlMatchSchedule(int leagueId, int offset) {
		return URL_API_ROOT + "match.schedule" + "&session_id=" + getSessionId() + "&league_id=" + leagueId + "&page="
				+ offset + "&pagesize=" + "20";

	}

	protected String getUrlMatchScheduleWithFilter(int leagueId, int offset, String filter) {
		return URL_API_ROOT + "match.schedule" + "&session_id=" + getSessionId()
				+ "&filter=" + filter
				+ "&league_id=" + leagueId
				+ "&page=" + offset
				+ "&pagesize=" + "20";

	}

	/**
	 * Sends the same team.schedule task and parameters as getUrlSchedule.
	 */
	protected String getUrlMatchScheduleWithTeamId(int teamId, int offset) {
		return URL_API_ROOT + "team.schedule" + "&session_id=" + getSessionId()
				+ "&team_id=" + teamId
				+ "&page=" + offset
				+ "&pagesize=" + DEFAULT_LIMIT;
	}

	protected String getUrlMatchDetail(int matchId) {
		return URL_API_ROOT + "match.detail" + "&session_id=" + getSessionId() + "&match_id=" + matchId;
	}

	/**
	 * Signed bet. The match id goes out as matchid and betting_value as oddsindex, both before
	 * coins. That order is part of the signed text, so reordering the parameters changes the
	 * signature.
	 */
	protected String getUrlBetting(int matchId, int coins, int betting_value) {
		String url= URL_API_ROOT + "betting.addbet"
				+ "&session_id=" + getSessionId()
				+ "&matchid=" + matchId
				+ "&oddsindex=" + betting_value
				+ "&coins=" + coins;
		String nonce=getNonceKey();
		url=url+"&nonce="+nonce+"&verify_signature="+calcVerifySignature(getSharedKey(),url,nonce);
		return url;
	}

	protected String getUrlCheckPhone(String phone) {
		return URL_API_ROOT + "account.checkphone" + "&session_id=" + getSessionId() + "&phone=" + phone;
	}

	protected String getUrlLastBetting(int userId) {
		return URL_API_ROOT + "account.lastbetting"
				+ "&session_id=" + getSessionId() + "&user_id=" + userId;
	}

	// the given value is sent as the facebook id
	protected String getUrlCheckEmail(String email) {
		return URL_API_ROOT + "account.checkfbid" + "&session_id=" + getSessionId() + "&fb_id=" + email;

	}

	protected String getUrlLiveMatch(int offset) {
		return URL_API_ROOT + "match.live" + "&session_id=" + getSessionId() + "&page=" + offset + "&pagesize="
				+ DEFAULT_LIMIT;
	}

	protected String getUrlPlayMatch(int offset) {
		return URL_API_ROOT + "match.played" + "&session_id=" + getSessionId() + "&page=" + offset + "&pagesize="
				+ DEFAULT_LIMIT;
	}

	protected String getUrlPlayMatchHistory(int team1Id, int team2Id, int offset) {
		return URL_API_ROOT + "match.playhistory"
				+ "&session_id=" + getSessionId()
				+ "&team_1=" + team1Id
				+ "&team_2=" + team2Id
				+ "&page=" + offset
				+ "&pagesize=" + DEFAULT_LIMIT;
	}

	/**
	 * Uses a fixed page size of 200 for match reports.
	 */
	protected String getUrlMatchReport(int matchId, int offset) {
		return URL_API_ROOT + "match.report" + "&session_id=" + getSessionId() + "&match_id=" + matchId + "&page="
				+ offset + "&pagesize=" + 200;
	}

	protected String getUrlGameInfo(int matchId) {
		return URL_API_ROOT + "match.bettinginfo" + "&session_id=" + getSessionId() + "&match_id=" + matchId;
	}

	protected String getUrlRoam() {
		return URL_API_ROOT + "feed.newest" + "&session_id=" + getSessionId();
	}

	/**
	 * Sends only the page number for the feed list, with no pagesize parameter.
	 */
	protected String getUrlListFeed(int page) {
		return URL_API_ROOT + "feed.listall" + "&session_id=" + getSessionId() + "&page=" + page;
		
	}

	protected String getUrlReadFeed(int feedId) {
		return URL_API_ROOT + "feed.readfeed" + "&session_id=" + getSessionId() + "&feed_id=" + feedId;
	}

	protected String getUrlClearFeed() {
		return URL_API_ROOT + "feed.clear" + "&session_id=" + getSessionId();
	}

	/**
	 * Takes coins and friend id as strings and copies them into the URL as given, while odds_index
	 * and bet_type stay ints. Unlike getUrlBetting, this request is not signed.
	 */
	protected String getUrlBettingMatch(int matchid, String friendid, String message, int odds_index, String coins,
			int type,int betType) {
		return URL_API_ROOT + "match.betting"
				+ "&session_id=" + getSessionId()
				+ "&match_id=" + matchid
				+ "&friend_id=" + friendid
				+ "&type=" + type
				+ "&message=" + message
				+ "&odds_index=" + odds_index
				+ "&bet_type=" + betType
				+ "&coins=" + coins;
	}

	protected String getUrlCancelBetting(int gameId) {
		return URL_API_ROOT + "match.cancelbetting"
				+ "&session_id=" + getSessionId()
				+ "&bet_id=" + gameId;
	}

	protected String getUrlConfirmBetting(int gameId) {
		return URL_API_ROOT + "match.confirmbetting"
				+ "&session_id=" + getSessionId()
				+ "&bet_id=" + gameId;
	}

	/**
	 * Passes allowRanking through as an int and uses a fixed page size of 100.
	 */
	protected String getUrlListLeague(int allowRanking, int offset) {
		return URL_API_ROOT + "league.listall"
				+ "&session_id=" + getSessionId()
				+ "&allow_ranking=" + allowRanking
				+ "&page=" + offset
				+ "&pagesize=" + 100;
	}

	/**
	 * Uses a fixed page size of 1000.
	 */
	protected String getUrlListLeagueSetting(int offset) {
		return URL_API_ROOT + "league.config" + "&session_id=" + getSessionId() + "&page=" + offset + "&pagesize="
				+ 1000;
	}

	protected String getUrlListCardType() {
		return URL_API_ROOT + "account.getchargingcardtypes" + "&session_id=" + getSessionId();
	}

	protected String getUrlListAssociation(int page) {
		return URL_API_ROOT + "association.listall" + "&session_id=" + getSessionId() + "&page=" + page + "&pagesize="
				+ 100;
	}

	protected String getUrlAddLeagueSetting() {
		return URL_API_ROOT + "league.addconfig" + "&session_id=" + getSessionId();
	}

	/**
	 * Uses a fixed page size of 10 and type=all. getUrlMatchCommentTop5 sends the same request
	 * with pagesize 5.
	 */
	protected String getUrlMatchComment(int matchId, int offset) {
		return URL_API_ROOT + "match.listcomment"
				+ "&session_id=" + getSessionId()
				+ "&match_id=" + matchId
				+ "&page=" + offset
				+ "&pagesize=" + 10
				+ "&type=all";
	}

	/**
	 * Adds user_id only for a positive id, as getUrlAccountInfo does. Page size 10 and type=all
	 * are fixed.
	 */
	protected String getUrlWall(int userId, int offset) {
		return URL_API_ROOT + "account.wall"
				+ "&session_id=" + getSessionId()
				+ (userId > 0 ? "&user_id=" + userId : "")
				+ "&page=" + offset
				+ "&pagesize=" + 10
				+ "&type=all";
	}

	protected String getUrlMatchCommentTop5(int matchId, int offset) {
		return URL_API_ROOT + "match.listcomment"
				+ "&session_id=" + getSessionId()
				+ "&match_id=" + matchId
				+ "&page=" + offset
				+ "&pagesize=5"
				+ "&type=all";
	}

	/**
	 * Signed match comment. The content is placed in the URL before the nonce is taken, so the
	 * content is covered by the signature.
	 */
	protected String getUrlSendMatchComment(int matchId, String content) {
		String url= URL_API_ROOT + "match.comment"
				+ "&session_id=" + getSessionId()
				+ "&match_id=" + matchId
				+ "&content=" + content;
		String nonce=getNonceKey();
		url=url+"&nonce="+nonce+"&verify_signature="+calcVerifySignature(getSharedKey(),url,nonce);
		return url;
	}

	protected String getUrlGameMini(int page) {
		return URL_API_ROOT + "game.listall" + "&session_id=" + getSessionId() + "&page=" + page + "&pagesize=" + 100;
	}

	protected String getUrlTipList(int page) {
		return URL_API_ROOT + "tip.listall" + "&session_id=" + getSessionId() + "&page=" + page + "&pagesize=" + 100;
	}

	protected String getUrlTipDetail(int tipId) {
		return URL_API_ROOT + "tip.detail" + "&session_id=" + getSessionId() + "&tip_id=" + tipId;
	}

	/**
	 * Uses task relax.gamedetail for the detail, while the list above uses game.listall.
	 */
	protected String getUrlGameMiniDetail(int gameID) {
		return URL_API_ROOT + "relax.gamedetail" + "&session_id=" + getSessionId() + "&game_id=" + gameID;

	}

	protected String getUrlCommentList(int page, int news_id) {
		return URL_API_ROOT + "news.listcomment" + "&session_id=" + getSessionId() + "&news_id=" + news_id
				+ "&page=" + page + "&pagesize=" + DEFAULT_LIMIT;
	}

	/**
	 * Signed news comment, following the same nonce and signature steps as getUrlSendMatchComment.
	 */
	protected String getUrlSendComment(int news_id, String content) {
		String url= URL_API_ROOT + "news.comment" + "&session_id=" + getSessionId() + "&news_id=" + news_id
				+ "&content=" + content;
		String nonce=getNonceKey();
		url=url+"&nonce="+nonce+"&verify_signature="+calcVerifySignature(getSharedKey(),url,nonce);
		return url;
	}

	/**
	 * Uses the news.listall task keyed by match_id instead of the league and team ids that
	 * getUrlNews sends.
	 */
	protected String getUrlMatchNews(int matchId, int offset) {
		return URL_API_ROOT + "news.listall"
				+ "&session_id=" + getSessionId()
				+ "&match_id=" + matchId
				+ "&page=" + offset
				+ "&pagesize=" + DEFAULT_LIMIT;
	}

	/**
	 * Reads the referral code from DataStore on each call.
	 */
	public String getRefcode() {
		DataStore ds = DataStore.getInstance();
		return ds.getRefcode();
	}

	/**
	 * On HONEYCOMB_MR2 and later, the size comes from Display.getSize; earlier releases fall back
	 * to the deprecated width and height getters. The NewApi suppression is needed because getSize
	 * appears in code that also compiles for older levels, guarded only by the runtime version
	 * check.
	 */
	@SuppressLint("NewApi")
	public Point getScreenDemension(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth(); // deprecated
			size.y = display.getHeight(); // deprecated
		}
		return size;
	}

	/**
	 * The starting value is always replaced by metrics.densityDpi, so the result is whatever DPI
	 * the default display reports.
	 */
	public int getDensity(Context ctx) {
		int density = 160;
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		density = metrics.densityDpi;
		return density;
	}
}
