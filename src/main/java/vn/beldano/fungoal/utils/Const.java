/*
 * Holds the app's shared values as static fields of one class: string keys, server field names,
 * notification type tags, numeric codes for bets, rooms and chat commands, and a few mutable
 * global settings. Every static final field here is a String or primitive set from a literal, so
 * it is a constant expression that Java copies into each reading class, and changing one means
 * rebuilding every user. Fields without final are a single shared copy that any code can reassign,
 * and every reader sees that same copy. AddFriendLoader and CheckPhoneLoader build their log tags
 * from LOG_PREF.
 */
package vn.beldano.fungoal.utils;

public class Const {
    /**
     * This is a constant true, so any test of it always takes the true branch.
     */
    public static final boolean isViettel = true;
    /**
     * Used as a log tag prefix, so the loaders' tags come out as "zozoAddFriendLoader" and
     * "zozoCheckPhoneLoader".
     */
    public static final String LOG_PREF = "zozo";
    /**
     * Changing any key string leaves values saved or passed under the old string out of reach by
     * the new name.
     */
    public static final String KEY_LIKED_TEAMS = "LikedTeams";
    public static final String KEY_LIKED_NEWS = "LikedNews";
    public static final String KEY_LIKED_POSTS = "LikedPosts";
    public static final String KEY_SESSION_ID = "SessionId";
    public static final String KEY_SESSION_TOKEN = "SessionToken";
    public static final String KEY_REGISTRATION_ID = "RegistrationId";
    public static final String KEY_ANDROID = "Android";
    public static final String KEY_FRIEND_ID = "FriendId";
    public static final String KEY_FB_ID = "FacebookId";
    public static final String KEY_CACHED_MEMBER_FB = "CachedMemberFB";
    public static final String KEY_CACHED_NOT_MEMBER_FB = "CachedNotMemberFB";
    public static final String KEY_LAST_UPDATE_FRIEND_FACEBOOK_MEMBER = "LastUpdate_friendFacebook_member";
    public static final String KEY_LAST_UPDATE_FRIEND_FACEBOOK_NOT_MEMBER = "LastUpdate_friendFacebook_not_member";
    public static final String KEY_LAST_UPDATE_UPCOMING = "LastUpdate_upcoming";
    public static final String KEY_LAST_UPDATE_LEAGUE = "LastUpdate_league";
    public static final String KEY_LAST_UPDATE_ASSOCIATION = "LastUpdate_association";
    public static final String KEY_LAST_UPDATE_CATEGORIE = "LastUpdate_categorie";
    public static final String KEY_IS_OUT_OF_DATE = "IsOutOfDate";
    public static final String KEY_UID = "Uid";
    public static final String KEY_SHARED_KEY = "SharedKey";
    public static final String KEY_SUBSCRIBED = "Subscribed";
    public static final String KEY_VERSION_CODE = "VersionCode";
    public static final String KEY_FORCE_UPDATE = "ForceUpdate";
    public static final String KEY_FORCE_OFFLINE = "ForceOffline";
    public static final String KEY_PHONE_NUMBER = "PhoneNumber";
    public static final String KEY_IS_EURO = "IsEuro";
    public static final String KEY_SAVED_LEAGUE_ID = "SavedLeagueId";
    public static final String KEY_SAVED_LEAGUE_NAME = "SavedLeagueName";
    public static final String KEY_SAVED_ASSOCIATION_ID = "SavedAssociationId";
    public static final String KEY_SAVED_ASSOCIATION_NAME = "SavedAssociationName";
    public static final String KEY_SAVED_ASSOCIATION_LOGO_URL = "SavedAssociationLogoUrl";
    public static final String KEY_CHARGING_CARD = "ChargingCard";
    public static final String KEY_CURRENT_MODE = "CurrentMode";
    public static final String KEY_LAST_MODE = "LastMode";
    public static final String KEY_UPDATE_COINS = "UpdateCoins";
    public static final String KEY_USER_ID = "UserId";
    public static final String KEY_MIN_COIN = "MinCoin";
    /**
     * MIN_BETTING_COINS near the end of the class holds a separate, mutable default of 50 that is
     * not tied to this key.
     */
    public static final String KEY_MIN_BETTING_COINS = "min_betting_coins";
    public static final String KEY_FIRST_TIME_WIFI_MESSAGE = "first_time_wifi_message";
    public static final String KEY_MAX_COIN = "MaxCoin";
    public static final String KEY_UPGRADE_VIP_MSG = "UpgradeVipMessage";
    public static final String KEY_SMS_TO = "SmsTo";
    public static final String KEY_SUBSCRIBE_TO = "Subscribe_to";
    public static final String KEY_REGISTER_URL = "register_url";
    public static final String KEY_FORGOT_PASSWORD_URL = "forgot_url";
    public static final String KEY_SUBSCRIBE_MSG = "Subscribe_msg";
    public static final String KEY_SUBSCRIBE_CODE = "Subscribe_code";
    public static final String KEY_MSG_INVITE_FB = "msg_invite_facebook";
    public static final String KEY_MSG_INVITE_SMS = "msg_invite_sms";
    public static final String KEY_MSG_ACTIVE = "msg_active";
    public static final String KEY_MSG_UNSUBSCRIBE = "msg_unsubscribe";
    public static final String KEY_MSG_SUBSCRIBE = "msg_subscribe";

    // server
    public static final String KEY_OFFLINE = "offline";
    /**
     * KEY_OFFLINE and VALUE_OFFLINE are both "offline", and KEY_UPDATE and NOTIFY_UPDATE are both
     * "update", so a string alone cannot tell which of these constants it came from.
     */
    public static final String KEY_OFFLINE_MESSAGE = "offline_message";
    public static final String KEY_UPDATE = "update";
    public static final String KEY_UPDATE_MESSAGE = "update_message";
    public static final String KEY_UPDATE_URL = "update_url";
    public static final String KEY_SERVICE_URL = "service_url";
    public static final String KEY_AUTH_URL = "auth_url";
    public static final String KEY_HIGHSCORE_URL = "high_score";
    public static final String KEY_RINGSTONE = "ringstone";
    public static final String KEY_AVATAR_PREFIX = "Avatar_prefix";
    public static final String KEY_ZOZO_URL = "zozo_url";
    /**
     * These two are not final, so they are not copied into readers; an assignment to either is
     * seen by every later read.
     */
    public static String VALUE_CP_PROFILE = "1";
    public static String VALUE_CP_NAME = "mv";

    public static final String VALUE_ONLINE = "online";
    public static final String VALUE_OFFLINE = "offline";
    /**
     * NOTIFY_COIN_TYPE's value "coin_asia" differs from the wording of its name, so matching must
     * use the value.
     */
    public static final String NOTIFY_PM_TYPE = "pm";
    public static final String NOTIFY_INVITE_BET = "invite_bet";
    public static final String NOTIFY_MONEY_TYPE = "money";
    public static final String NOTIFY_MATCH_TYPE = "match";
    public static final String NOTIFY_ALERT_TYPE = "alert";
    public static final String NOTIFY_COIN_TYPE = "coin_asia";
    public static final String NOTIFY_UPDATE = "update";
    public static final String USER_PASS = "<USER_PASS>";
    /**
     * This directory fragment has a slash at both ends, so it can sit between a base path and a
     * file name without adding separators.
     */
    public static final String ZOZO_CACHED_UUID_DIR = "/zozo_account/";

    /**
     * Its value -1 is also CATEGORIE_DEFAULT_VALUE, so the two cannot be told apart by value.
     */
    public static final int NULL_VALUE = -1;

    public static final int LIST_LIMITED = 80;

    /**
     * Channel codes are 1, 2 and 3, and none of them is 0.
     */
    public static final int CHANNEL_APP = 1;
    public static final int CHANNEL_WAP = 2;
    public static final int CHANNEL_SMS = 3;

    // default league value
    public static final int LEAGUE_DEFAULT_VALUE = 31;
    public static final int LEAGUE_EURO_VALUE = 51;
    // default association value
    public static final int ASSOCIATION_DEFAULT_VALUE = 276;
    public static final int ASSOCIATION_EURO_VALUE = 330;
    // default categorie value
    public static final int CATEGORIE_DEFAULT_VALUE = -1;
    // default page value
    public static final int PAGE_DEFAULT_VALUE = 1;
    // basic no data
    public static final int VALUE_NO_DATA = 1;
    // basic no network
    public static final int VALUE_NO_NETWORK = 0;
    /**
     * This result scale runs 0 to 3 with draw as 3. VALUE_WIN, VALUE_DRAW and VALUE_LOSS below use
     * 1 to 3 with draw as 2, so the two scales agree only on win = 1 and must not be mixed.
     */
    public static final int BET_RESULT_TYPE_WAITING = 0;
    public static final int BET_RESULT_TYPE_WIN = 1;
    public static final int BET_RESULT_TYPE_LOSE = 2;
    public static final int BET_RESULT_TYPE_DRAW = 3;
    /**
     * about type
     */
    public static final int ABOUT_TYPE_RULE = 0;
    public static final int ABOUT_TYPE_HELP = 1;
    public static final int ABOUT_TYPE_UNSUBCRIBE = 2;
    public static final int ABOUT_TYPE_INTRO = 3;
    public static final int ABOUT_TYPE_UPDATE = 4;
    /**
     * The values jump from 4 to 14, so about types are not a contiguous range and cannot index an
     * array by value.
     */
    public static final int ABOUT_TYPE_UPGRADE = 14;
    public static final String BUNDLE_ABOUT_TYPE = "AboutType";

    public static final String URL_DOWNLOAD_APK = "http://m.download.example";

    // event:
    public static final String EVENT_LOGOUT = "EVENT_LOGOUT";
    /**
     * Each event name's value is the constant's own identifier.
     */
    public static final String EVENT_CLOSE_MENU = "EVENT_CLOSE_MENU";

    /**
     * Chat server
     */
    public static final String SERVER_CHAT_IP = "203.0.113.124";
    /**
     * The port is held as a String, so socket code has to parse it to an int before use.
     */
    public static final String SERVER_CHAT_PORT = "9001";
    /**
     * The CMD_ codes 1 to 10 are all distinct but are declared out of numeric order (6 before 3),
     * so rely on the value, not the position.
     */
    public static final int CMD_CHAT = 1;
    public static final int CMD_CHATROOM = 2;
    public static final int CMD_JOINROOM = 4;
    public static final int CMD_OUTROOM = 5;
    public static final int CMD_GETROOMDATA = 7;
    public static final int CMD_STARTROUND = 6;
    public static final int CMD_ANSWER = 3;
    public static final int CMD_REGISTERNICKNAME = 8;
    public static final int CMD_GETGAMEDATA = 9;
    public static final int CMD_GETCHATHIS = 10;

    /**
     * The SCMD_ codes run 1 to 12 with no gaps. They overlap the CMD_ values, so a number alone
     * does not say which set it belongs to.
     */
    public static final int SCMD_DONE = 1;
    public static final int SCMD_ERROR = 2;
    public static final int SCMD_CHATROOM = 3;
    public static final int SCMD_GAMEDATA = 4;
    public static final int SCMD_ROOMDATA = 5;
    public static final int SCMD_CONNECTED = 6;
    public static final int SCMD_USER_ANSWERED = 7;
    public static final int SCMD_ANSWER_NOT_ALLOWED = 8;
    public static final int SCMD_COUNTER = 9;
    public static final int SCMD_ROUND_WINNER = 10;
    public static final int SCMD_CHAT = 11;
    public static final int SCMD_CHATHIS = 12;

    /**
     * Room states rise from 0 to 4 in declaration order, so comparing state numbers follows that
     * order.
     */
    public static final int ROOM_STATE_WAIT = 0;
    public static final int ROOM_STATE_PREPARE = 1;
    public static final int ROOM_STATE_RUNNING = 2;
    public static final int ROOM_STATE_END_ROUND = 3;
    public static final int ROOM_STATE_END_GAME = 4;

    /**
     * Each package constant's value equals the number at the end of its name.
     */
    public static final int SUB_PACKAGE_1 = 1;
    public static final int SUB_PACKAGE_7 = 7;

    /* Bet parameters */
    public static final int BET_TYPE_ASIAN_HANDICAP = 2;
    /**
     * With BET_TYPE_ASIAN_HANDICAP above, bet type numbering starts at 2; no type 1 is defined in
     * this class.
     */
    public static final int BET_TYPE_OVER_UNDER = 3;
    public static final int VALUE_WIN = 1;
    public static final int VALUE_DRAW = 2;
    public static final int VALUE_LOSS = 3;

    // account url:
    public static final String PRE_ACCOUNT_IMAGE_URL = "http://pm.studio.example/footie/";
    /**
     * This prefix has no trailing slash while PRE_ACCOUNT_IMAGE_URL ends with one, so the suffixes
     * joined to them need different shapes.
     */
    public static final String PRE_TEAM_IMAGE_URL = "http://image.studio.example/Team";

    // bundles
    public static final String BUNDLE_MATCH_ID = "MatchId";
    public static final String SELECTED_ACTIVITY = "SelectedActivity";
    public static final String BUNDLE_TEAM_ID = "TeamId";
    public static final String BUNDLE_IS_FAV = "IsFav";
    public static final String BUNDLE_IS_UPDATING_COINS = "UpdatingCoins";
    public static final String BUNDLE_IN_GROUP_ACTIVITY = "InGroupActivity";
    public static final String BUNDLE_IN_CATEGORIE = "InCategorie";
    public static final String BUNDLE_BETING_TYPE = "BettingType";
    public static final String BUNDLE_BETING_VALUE = "BettingValue";

    // banner
    public static final int POS_BANNER_FOR_UPCOMING_SCREEN = 2;
    public static final int CLIENT_ID_BANNER = 2;

    // html
    public final static String HTML_HEADER = "<!DOCTYPE html><html><body style='text-align:justify'>";
    /**
     * Wrapping text as HTML_HEADER + body + HTML_FOOTER gives a complete HTML document whose body
     * text is justified.
     */
    public final static String HTML_FOOTER = "</body></html>";

    /**
     * API_KEY, FACEBOOK_APP_ID and C2DM_ID are not final, so each holds whatever value was last
     * assigned, shared by all code that reads it.
     */
    public static String API_KEY = "";
    
    public static String FACEBOOK_APP_ID = "";

    /**
     * These are mutable global flags that start false, and every reader shares the one static
     * copy.
     */
    public static boolean LOGGED_IN = false;
    public static boolean SHOW_WELCOME_POPUP = false;
    
    public static String C2DM_ID = "";
    
    /**
     * A mutable default of 50, kept apart from the KEY_MIN_BETTING_COINS key string.
     */
    public static int MIN_BETTING_COINS = 50;
}
