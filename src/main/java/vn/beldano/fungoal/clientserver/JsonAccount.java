/*
 * Builds the account-related server calls and turns their JSON replies into JsonAccount result
 * objects. Most public static methods get a URL from the ClientServer singleton, create a fresh
 * JsonAccount, and let the JsonBase request helper fetch the basic reply. When isSuccess reports
 * success, a protected loader reads the first element, or every element, of the reply's data field
 * into this object's public fields. Parsing failures inside those try blocks are caught and
 * recorded with setParsingError, so callers must check the returned object. Several loaders also
 * write into the DataStore singleton: session keys, app configuration, topups, and the level and
 * group skin tables that the icon and color lookups and updateMySkin later read.
 */
package vn.beldano.fungoal.clientserver;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.App;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Badge;
import vn.beldano.fungoal.object.Group;
import vn.beldano.fungoal.object.Level;
import vn.beldano.fungoal.object.Topup;
import vn.beldano.fungoal.utils.DeviceInfo;
import vn.beldano.fungoal.utils.ZLog;

/**
 * Each instance is the result of one request. A loader fills only the fields that match its reply,
 * and every other field keeps its default, so callers must read the field that their particular
 * call fills.
 */
public class JsonAccount extends JsonBase
{
    private static final String LOG_TAG = JsonAccount.class.getSimpleName();
    
    /**
     * Set only by loadSessionData, from the reply's uid key. The same value is also stored on the
     * session Account through setUid.
     */
    public String uid;
    /**
     * Holds text from different keys depending on the loader: message in loadMessage, money in
     * loadLastBetting, and offline_message in loadAppConfig.
     */
    public String message;
    /**
     * Integer percentages of total_bet1 and total_bet2 in the asian_bet section. They are set only
     * by loadMemberOfMatch, and both stay 0 when the two totals are 0.
     */
    public int asia1;
    public int asia2;
    /**
     * The same percentages, but for the overunder_bet section, also set only by loadMemberOfMatch.
     */
    public int taixiu1;
    public int taixiu2;
    /**
     * Starts as an empty list, so callers can iterate it without a null check. The list loaders
     * swap in a new list only after the whole data array has parsed. loadMemberOfMatch instead
     * appends to this initial list.
     */
    public ArrayList<Account> accounts = new ArrayList<Account>();
    /**
     * Single-account result. loadSessionData and loadAnRandomAccount replace it with a newly built
     * Account. loadTopUser writes the info object field by field into the instance made by the
     * constructor.
     */
    public Account mAccount;
    /**
     * Stays null unless loadBadgeList parses its whole data array, so readers of a badge result
     * must check for null.
     */
    public ArrayList<Badge> badges = null;

    /**
     * forceOffline, forceUpdate and versionCode are set only by loadAppConfig, from force_offline,
     * force_update and version_code.
     */
    public int forceOffline;
    public int forceUpdate;
    public int versionCode;

    /**
     * Set only by loadIdAfterCheckingPhoneOrEmail, from the is_friend key of the first data
     * element.
     */
    public int isFriend;

    /**
     * Shared by all instances. It holds Unix time in whole seconds, is 0 until loadAppConfig first
     * runs, and is updated after every loadAppConfig call, whether or not that call succeeded.
     */
    public static long lastAppConfigUpdate = 0;
    /**
     * Set only by loadIdAfterCheckingPhoneOrEmail, from the zozo_id key. It stays 0 when the check
     * fails.
     */
    public int userId;
    
    /**
     * Khong allow khoi tao
     */
    protected JsonAccount()
    {
        // Every factory below starts from this constructor, so mAccount is non-null from the
        // start, and none of the methods here ever assign null to it.
        mAccount = new Account();
    }
    
    public static JsonAccount logout()
    {
        // Like the other one-step calls in this class, this one processes only the basic reply and
        // reads no data field. Callers look only at the status carried by the returned object.
        String url = ClientServer.getInstance().getUrlLogout();
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonAccount loadAppConfig()
    {
        // Uses the fixed app-config URL. The overload below does the parsing, writes the DataStore
        // settings and topups, and stamps lastAppConfigUpdate.
        String url = ClientServer.getInstance().getUrlAppConfig();
        return loadAppConfig(url);
    }

    
    public static JsonAccount GiveMoney(int friend_id,int money)
    {
        // friend_id and money are passed straight to getUrlSendgifList. The result carries only
        // the request status.
        String url = ClientServer.getInstance().getUrlSendgifList(friend_id,money);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }


    public static JsonAccount loadInfo(int userId)
    {
        // The profile comes back as entries in accounts, not in mAccount, because loadAccountList
        // parses the whole data array.
        String url = ClientServer.getInstance().getUrlAccountInfo(userId);
        return loadAccountList(url);
    }
    
    public static JsonAccount loadInfo()
    {
        // Passes 0 as the user id to the same URL builder as loadInfo(int). The parsed accounts
        // end up in accounts.
        String url = ClientServer.getInstance().getUrlAccountInfo(0);
        return loadAccountList(url);
    }
    
    public static JsonAccount loadBadges(int userId)
    {
        // The parsed badges land in the badges field. That field stays null if the request or the
        // parsing fails.
        String url = ClientServer.getInstance().getUrlBadges(userId);
        return loadBadgeList(url);
    }
    public static JsonAccount loadSkin()
    {
        // loadSkinData clears the level and group tables in DataStore and then refills them. Call
        // this before updateMySkin or the icon lookups, so those read the new tables rather than
        // whatever is left in the store.
        String url = ClientServer.getInstance().getUrlAccountSkin();
        return loadSkinData(url);
    }
    /**
     * Hàm này update level,icon  group,color cho nick của chính mình
     * dùng ở nhiều chỗ nên để đây luôn
     */
    public static void updateMySkin(){

        // Does nothing when the store holds no account. Otherwise it recomputes iconLevel, color
        // and iconsGroup from the stored level and group tables and then writes the account back.
        DataStore dataStore = DataStore.getInstance();

        Account myAccount = dataStore.getAccount();
        if(myAccount!=null){
            // Level ranges are half-open: min is included and max is excluded. For level 5 with
            // ranges {0,5} and {5,10}, only the second matches, because 5 < 5 is false. When
            // ranges overlap, the later match wins. When none match, iconLevel keeps its previous
            // value.
            List<Level> listLevel = dataStore.getListLevel();
            if(listLevel!=null&&listLevel.size()>0){
                for(Level tempLevel:listLevel){
                    if(myAccount.level>=tempLevel.min&&myAccount.level<tempLevel.max){
                        myAccount.iconLevel = tempLevel.icon;
                    }
                }
            }

            // group is a bit mask. A group matches when all of its value bits are set. For
            // example, with account group 6 (binary 110), values 2 and 4 match, and value 1 does
            // not.
            List<Group> listGroup =dataStore.getListGroup();
            if(listGroup!=null&&listGroup.size()>0){
                for(Group tempGroup:listGroup){
                    if((myAccount.group&tempGroup.value)==tempGroup.value){
                        // The last matching group decides the color, while every matching group
                        // adds its icon. Icons are appended to the list already on the account,
                        // and this method never clears that list. An icon already in the list is
                        // not added again.
                        myAccount.color = tempGroup.color;
                        if(!myAccount.iconsGroup.contains(tempGroup.icon)){
                            myAccount.iconsGroup.add(tempGroup.icon);
                        }
                    }
                }
            }

            // Writes the changed account back so that later reads from DataStore see the new icon,
            // color and group icons.
            dataStore.updateAccount(myAccount);
        }
    }

    public static JsonAccount topup(int coin)
    {
        // The coin amount goes straight into the URL. Only the status of the reply is kept.
        String url = ClientServer.getInstance().getUrlTopup(coin);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }
    
    public static JsonAccount setProtectMode(int isProtect)
    {
        // isProtect is forwarded as an int and not checked here.
        String url = ClientServer.getInstance().getUrlSetProtectMode(isProtect);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }
    
    public static JsonAccount sendCommentWall(int userId, String message)
    {
        // message is passed to getUrlCommentWall as-is. This method does no URL encoding, unlike
        // subscribe(int, String), which encodes its token.
        String url = ClientServer.getInstance().getUrlCommentWall(userId, message);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonAccount upgrade()
    {
        // A plain request whose result carries only the reply status.
        String url = ClientServer.getInstance().getUrlUpgrade();
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonAccount addFriend(int friendId)
    {
        // Only the reply status is kept. The friend list is not reloaded here.
        String url = ClientServer.getInstance().getUrlAddFriend(friendId);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonAccount removeFriend(int friendId)
    {
        // Mirrors addFriend, using the remove URL.
        String url = ClientServer.getInstance().getUrlRemoveFriend(friendId);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonAccount removeCommentWall(int commentId)
    {
        // commentId is forwarded as-is. The result holds only the status.
        String url = ClientServer.getInstance().getUrlRemoveCommentWall(commentId);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonAccount chargingViaCard(String cardType, String cardSerial, String cardNumber)
    {
        // The three card values are handed to the URL builder unchanged.
        String url = ClientServer.getInstance().getUrlChargingViaCard(cardType, cardSerial, cardNumber);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonAccount loadUpdateCoins(int coins)
    {
        // The reply is parsed as an account list, so the updated account data arrives in accounts
        // rather than in mAccount.
        String url = ClientServer.getInstance().getUrlUpdateCoins(coins);
        return loadAccountList(url);
    }

    public static JsonAccount subscribe()
    {
        // Sends package 0 and an empty token. This path skips the URL encoding that the
        // two-argument overload applies.
        String url = ClientServer.getInstance().getUrlSubscribe(0, "");
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }
    
    public static JsonAccount subscribe(int packageId, String token)
    {
        try
        {
            // Percent-encodes the token so it can sit in a URL query. For example, "a b+c" becomes
            // "a+b%2Bc". UTF-8 is a charset that every Java platform must support, so the catch
            // does not fire in practice. If it did, the token would be sent unencoded.
            token = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            // Ignore
        }
        String url = ClientServer.getInstance().getUrlSubscribe(packageId, token);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonAccount initSession(String token, int channel)
    {
        // The session is started with a POST of device and screen details, not with values in the
        // URL. See loadSessionData.
        String url = ClientServer.getInstance().getUrlInitSession();
        return loadSessionData(url, token, channel);
    }

    public static JsonAccount loadTopFan(int teamId, int page)
    {
        // teamId and page go into the URL, and the fans come back as a list in accounts.
        String url = ClientServer.getInstance().getUrlTopFan(teamId, page);
        return loadAccountList(url);
    }

    public static JsonAccount loadTopAccount(int page)
    {
        // One page of the account ranking, parsed into accounts.
        String url = ClientServer.getInstance().getUrlTopAccount(page);
        return loadAccountList(url);
    }

    public static JsonAccount loadBossAccount(int matchId)
    {
        // loadBossUser reads only id, name, money and avatar for each entry. Any other Account
        // field stays at its default.
        String url = ClientServer.getInstance().getUrlBossAccount(matchId);
        return loadBossUser(url);
    }

    public static JsonAccount loadMatchPlayers(int matchId)
    {
        // Fills the asia and taixiu percentages, plus accounts tagged with type 10, 11, 20 or 21
        // to mark which list each came from.
        String url = ClientServer.getInstance().getUrlMatchPlayers(matchId);
        return loadMemberOfMatch(url);
    }

    public static JsonAccount loadListUserWithType(int page, int type)
    {
        // page and type are forwarded to the URL builder, and the list is parsed into accounts.
        String url = ClientServer.getInstance().getUrlListUserWithType(page, type);
        return loadAccountList(url);
    }

    public static JsonAccount loadListFriend(int page, int type)
    {
        // Same parsing as loadListUserWithType, but against the friend-list URL.
        String url = ClientServer.getInstance().getUrlListFriend(page, type);
        return loadAccountList(url);
    }

    public static JsonAccount loadListBoss(int page)
    {
        // loadTopUser expects data to be an object holding users and info. info ends up in
        // mAccount and users in accounts.
        String url = ClientServer.getInstance().getUrlListBoss(page);
        return loadTopUser(url);
    }
    
    public static JsonAccount loadListMaster(int page)
    {
        // Same reply shape as loadListBoss, so it also fills both mAccount and accounts.
        String url = ClientServer.getInstance().getUrlListMaster(page);
        return loadTopUser(url);
    }
    
    public static JsonAccount loadListMemberOnline(int page)
    {
        // One page of online members, parsed into accounts.
        String url = ClientServer.getInstance().getUrlListMemberOnline(page);
        return loadAccountList(url);
    }

    public static JsonAccount loadSearchAccount(int page, String key, int type)
    {
        // key is passed to the URL builder as-is. Matches come back in accounts.
        String url = ClientServer.getInstance().getUrlSearchAccount(page, key, type);
        return loadAccountList(url);
    }


    public static JsonAccount loadAllAccount(int offset)
    {
        // offset is forwarded unchanged. Entries come back in accounts.
        String url = ClientServer.getInstance().getUrlAllAccount(offset);
        return loadAccountList(url);
    }

    public static JsonAccount loadRandomRivalAccount()
    {
        // Only the first data element is read, and it is placed in mAccount.
        String url = ClientServer.getInstance().getUrlRandomRivalAccount();
        return loadAnRandomAccount(url);
    }

    public static JsonAccount loadAllFriend(int offset)
    {
        // Same account-list parsing, against the all-friends URL with the given offset.
        String url = ClientServer.getInstance().getUrlAllFriends(offset);
        return loadAccountList(url);
    }

    public static JsonAccount loadAllRival(int offset)
    {
        // Same account-list parsing, against the rival URL with the given offset.
        String url = ClientServer.getInstance().getUrlAllRival(offset);
        return loadAccountList(url);
    }

    public static JsonAccount uploadAvatar(Bitmap avatar)
    {
        // Sends the bitmap in a POST through postAndParseBasicJson. How the image is encoded is
        // decided there.
        String url = ClientServer.getInstance().getUrlUpdateAvatar();
        JsonAccount result = new JsonAccount();
        result.postAndParseBasicJson(url, avatar);
        result.isSuccess();
        return result;
    }

    public static JsonAccount updateAccount(String name, String status, String sex, String birth, String address,String fbId,boolean enableNotification)
    {
        // All seven values go to the URL builder. The reply is parsed as an account list, so the
        // updated profile lands in accounts.
        String url = ClientServer.getInstance().getUrlUpdateInfo(name, status, sex, birth, address,fbId,enableNotification);
        return loadAccountList(url);
    }

    public static JsonAccount unsubscribe()
    {
        // Only the reply status is kept.
        String url = ClientServer.getInstance().getUrlUnsubcrible();
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonAccount setPassword(String password)
    {
        // The password is handed to the URL builder as-is. The result carries only the status.
        String url = ClientServer.getInstance().getUrlSetPassword(password);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonAccount changePassword(String password, String newPassword)
    {
        // Both the current and the new password go to the URL builder. Only the status comes back.
        String url = ClientServer.getInstance().getUrlChangePassword(password, newPassword);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonAccount recoverAccount(String password, String nickname)
    {
        // Note the argument order: password first, then nickname, matching getUrlRecoverNickName.
        String url = ClientServer.getInstance().getUrlRecoverNickName(password, nickname);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonAccount betting(int matchId, int bettingValue, int coins)
    {
        // The values reach getUrlBetting in the order matchId, coins, bettingValue, which differs
        // from this method's own parameter order.
        String url = ClientServer.getInstance().getUrlBetting(matchId, coins, bettingValue);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    public static JsonAccount loadAboutMessage(int type)
    {
        // Type selects the page: 0 rule, 1 help, 3 introduction, 4 update info, 14 upgrade info.
        // Any other type, such as 2, keeps url at its initial value and still calls loadMessage.
        String url = "";
        if (type == 1)
        {
            url = ClientServer.getInstance().getUrlHelp();
        }
        else if (type == 0)
        {
            url = ClientServer.getInstance().getUrlRule();
        }
        else if (type == 3)
        {
            url = ClientServer.getInstance().getUrlIntroduction();
        }
        else if (type == 4)
        {
            url = ClientServer.getInstance().getUrlUpdateInfo();
        }
        else if (type == 14)
        {
            url = ClientServer.getInstance().getUrlUpgradeInfo();
        }
        
        return loadMessage(url);
    }

    public static JsonAccount checkPhone(String phone)
    {
        // The matching user's id ends up in userId, and its friend flag in isFriend.
        String url = ClientServer.getInstance().getUrlCheckPhone(phone);
        return loadIdAfterCheckingPhoneOrEmail(url);
    }
    
    public static JsonAccount getLastBetting(int userId)
    {
        // The betting amount is stored in message as a string, taken from the money key.
        String url = ClientServer.getInstance().getUrlLastBetting(userId);
        return loadLastBetting(url);
    }

    public static JsonAccount checkEmail(String email)
    {
        // Shares the phone-check parser, so the results are read from userId and isFriend.
        String url = ClientServer.getInstance().getUrlCheckEmail(email);
        return loadIdAfterCheckingPhoneOrEmail(url);
    }

    protected static JsonAccount loadMessage(String url)
    {
        // Only the first element of data is read, and further elements are ignored. An empty array
        // makes getJSONObject(0) throw, which the catch turns into a parsing error.
        JsonAccount result = new JsonAccount();
        JSONObject json = result.requestAndParseBasicJson(url);
        if (result.isSuccess())
        {
            try
            {
                JSONArray aData = json.getJSONArray("data");
                JSONObject obj = aData.getJSONObject(0);
                result.message = result.getString(obj, "message", false);
            }
            catch (Throwable e)
            {
                Log.d(LOG_TAG, "Parsing message failed");
                result.setParsingError();
            }
        }
        return result;
    }
    
    protected static JsonAccount loadIdAfterCheckingPhoneOrEmail(String url)
    {
        // Reads the first data element for zozo_id and is_friend. When the request does not
        // succeed, both fields stay 0.
        JsonAccount result = new JsonAccount();
        JSONObject json = result.requestAndParseBasicJson(url);
        if (result.isSuccess())
        {
            try
            {
                JSONArray aData = json.getJSONArray("data");
                JSONObject obj = aData.getJSONObject(0);
                result.userId = result.getInt(obj, "zozo_id", false);
                result.isFriend = result.getInt(obj, "is_friend", false);
            }
            catch (Throwable e)
            {
                Log.d(LOG_TAG, "Parsing session data failed");
                result.setParsingError();
            }
        }
        return result;
    }
    
    protected static JsonAccount loadLastBetting(String url)
    {
        // Unlike the other single-value loaders, a parse failure here is flagged without writing a
        // log line.
        JsonAccount result = new JsonAccount();
        JSONObject json = result.requestAndParseBasicJson(url);
        if (result.isSuccess())
        {
            try
            {
                JSONArray aData = json.getJSONArray("data");
                JSONObject obj = aData.getJSONObject(0);
                result.message = result.getString(obj, "money", false);
            }
            catch (Throwable e)
            {
                result.setParsingError();
            }
        }
        return result;
    }
    
    protected static JsonAccount loadSessionData(String url, String token, int channel)
    {
        // Gathers the screen size and device values sent with the session request. Form values
        // must be strings, so the numbers are turned into text with + "".
        Point screenInfo = ClientServer.getInstance().getScreenDemension(App.getInstance().getApplicationContext());
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        ClientServer cl = ClientServer.getInstance();
        // The uid sent here is the device identity from DeviceInfo, not the server's uid, which is
        // read back from the reply further down.
        params.add(new BasicNameValuePair("uid", DeviceInfo.getDeviceIdentity(App.getInstance().getApplicationContext())));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("cp", cl.getClientProfile()));
        params.add(new BasicNameValuePair("refcode", cl.getRefcode()));
        params.add(new BasicNameValuePair("device_name", cl.getDeviceName()));
        params.add(new BasicNameValuePair("device_model", cl.getDeviceName()));
        params.add(new BasicNameValuePair("screen_width", screenInfo.x + ""));
        params.add(new BasicNameValuePair("screen_height", screenInfo.y + ""));
        params.add(new BasicNameValuePair("screen_density", cl.getDensity(App.getInstance().getApplicationContext()) + ""));
        params.add(new BasicNameValuePair("channel", channel + ""));
        
        JsonAccount result = new JsonAccount();
        // This is a POST with form pairs, unlike the URL-only requests used elsewhere in this
        // class.
        JSONObject json = result.postAndParseBasicJson(url, params);
        if (result.isSuccess())
        {
            try
            {
                JSONArray aData = json.getJSONArray("data");
                JSONObject obj = aData.getJSONObject(0);
                // Load common info
                DataStore dataStore = DataStore.getInstance();
                // These config writes happen before the account is parsed. If a later key throws,
                // they remain in DataStore even though the result is flagged as a parsing error.
                result.uid = result.getString(obj,"uid",false);
                dataStore.setConfig("PhoneNumber", result.getString(obj, "phone_number", false));
                dataStore.setConfig("SharedKey", result.getString(obj, "shared_key", false));
                dataStore.setConfig("SessionId", result.getString(obj, "session_id", false));
                dataStore.setConfig("Subscribed", result.getString(obj, "subscribed", false));
                
                // Load account
                Account a = new Account();
                // The account is built in a local variable and assigned to mAccount only at the
                // end. On failure, mAccount stays the empty Account created by the constructor.
                a.setId(result.getInt(obj, "id", false));
                a.setName(result.getString(obj, "name", false));
                a.setPhone(result.getString(obj, "phone", false));
                a.setAvatar(result.getString(obj, "avatar", false));
                a.setDeposit(result.getString(obj, "deposit", false));
                a.setCommentCount(result.getInt(obj, "comment", false));
                a.setLikeCount(result.getInt(obj, "like", false));
                a.setLossCount(result.getInt(obj, "lose", false));
                a.setRank(result.getString(obj, "rank", false));
                a.setRate(result.getString(obj, "rate", false));
                a.setStatus(result.getString(obj, "status", false));
                a.setWinCount(result.getInt(obj, "win", false));
                a.setUid(result.getString(obj, "uid", false));
                a.setNew_message(result.getInt(obj, "message_unread", false));
                a.setIsFriend(result.getInt(obj, "is_friend", false));
                a.setBet_waiting(result.getInt(obj, "bet_waiting", false));
                a.setPoints(result.getInt(obj, "points", false));
                a.setWinBest(result.getString(obj, "winbest", false));
                a.setSex(result.getString(obj, "gender", false));
                a.setBirth(result.getString(obj, "dob", false));
                a.setAddress(result.getString(obj, "city", false));
                a.setAge(result.getString(obj, "age", false));
                a.setIsNotifySubscribed(result.getInt(obj, "is_notify_subscribed", false));
                a.type = result.getInt(obj, "type", false);
                a.level = result.getInt(obj, "level", false);
                a.group = result.getInt(obj, "group", false);
                // Icons and color are derived from the DataStore level and group tables filled by
                // loadSkin, so they depend on those tables having been loaded.
                a.iconLevel = dataStore.getIconLevel(a.level);
                a.color = dataStore.getColorForNickname(a.group);
                a.iconsGroup = dataStore.getIconsGroup(a.group);
                a.lastExchange = result.getInt(obj, "last_exchange", false);
                a.isProtected = result.getInt(obj, "is_protected", false);
                a.hasPass = result.getInt(obj, "has_pass", false);
                a.subscribe = result.getInt(obj,"state",false);
                a.level_rank = result.getInt(obj, "level_rank", false);
                result.mAccount = a;
            }
            catch (Throwable e)
            {
                Log.d(LOG_TAG, "Parsing session data failed");
                result.setParsingError();
            }
        }
        return result;
    }
    
    protected static JsonAccount loadAppConfig(String url)
    {
        // Reads the first data element. Topups and settings go into DataStore, and only the
        // offline and update flags and the offline message go into this object.
        JsonAccount result = new JsonAccount();
        JSONObject json = result.requestAndParseBasicJson(url);
        if (result.isSuccess())
        {
            try
            {
                JSONArray aData = json.getJSONArray("data");
                JSONObject obj = aData.getJSONObject(0);
                // Load common info
                DataStore dataStore = DataStore.getInstance();
                
                // The cp object and its topup array are required. If either is missing, the
                // exception skips everything below, including all the config writes.
                JSONObject objCp = obj.getJSONObject("cp");
                // Load topup
                {
                    List<Topup> topups = new ArrayList<Topup>();
                    JSONArray aTopup = objCp.getJSONArray("topup");
                    for (int i = 0; i < aTopup.length(); i++)
                    {
                        Topup t = new Topup();
                        
                        JSONObject topupObj = aTopup.getJSONObject(i);
                        t.command = result.getString(topupObj, "command", false);
                        t.deposit = result.getString(topupObj, "deposit", false);
                        t.message = result.getString(topupObj, "message", false);
                        t.shortcode = result.getString(topupObj, "shortcode", false);
                        
                        topups.add(t);
                    }
                    
                    // The old topups are removed only after every entry has parsed. A bad entry
                    // throws before this point and leaves the stored list untouched.
                    dataStore.removeAllTopup();
                    dataStore.addAllTopup(topups);
                }

                // These three flags are stored on the result object rather than in DataStore, so
                // callers act on them from the returned value.
                result.forceOffline = result.getInt(obj, "force_offline", false);
                result.forceUpdate = result.getInt(obj, "force_update", false);
                result.versionCode = result.getInt(obj, "version_code", false);
                result.message = result.getString(obj, "offline_message", false);
                // The four URL keys are read with true as the last argument, unlike every other
                // key in this method.
                dataStore.setConfig("auth_url" , result.getString(obj, "auth_url", true));
                dataStore.setConfig("register_url" , result.getString(obj, "register_url", true));
                dataStore.setConfig("forgot_url" , result.getString(obj, "forgot_url", true));
                dataStore.setConfig("service_url" , result.getString(obj, "service_url", true));

                dataStore.setConfig("update_url" , result.getString(obj, "update_url", false));
                dataStore.setConfig("update" , result.getString(obj, "update", false));
                dataStore.setConfig("update_message" , result.getString(obj, "update_message", false));
                dataStore.setConfig("offline" , result.getString(obj, "offline", false));
                // offline_message is written both to result.message and to the store under the
                // same name.
                dataStore.setConfig("offline_message" , result.getString(obj, "offline_message", false));
                dataStore.setConfig("first_time_wifi_message" , result.getString(obj, "first_time_wifi_message", false));
                dataStore.setConfig("min_betting_coins" , result.getString(obj, "min_betting_coins", false));
                dataStore.setConfig("ChargingCard" , result.getString(obj, "allow_charging_card", false));
                dataStore.setConfig("IsEuro" , result.getString(obj, "is_euro", false));
                dataStore.setConfig("Avatar_prefix" , result.getString(obj, "avatar_url", false)+"");
                dataStore.setConfig("UpgradeVipMessage" , result.getString(obj, "message_upgrade_vip", false));
                dataStore.setConfig("MinCoin" , result.getString(obj, "sendgif_min", false));
                dataStore.setConfig("MaxCoin" , result.getString(obj, "sendgif_max", false));

                dataStore.setConfig("msg_active", result.getString(obj, "msg_active", false));
                dataStore.setConfig("msg_subscribe", result.getString(obj, "msg_subscribe", false));
                dataStore.setConfig("msg_unsubscribe", result.getString(obj, "msg_unsubscribe", false));
                dataStore.setConfig("msg_invite_facebook", result.getString(obj, "msg_invite_facebook", false));
                dataStore.setConfig("msg_invite_sms", result.getString(obj, "msg_invite_sms", false));
                dataStore.setConfig("zozo_url", result.getString(obj, "zozo_url", false));

                dataStore.setConfig("high_score", result.getString(obj, "highscore", false));
                dataStore.setConfig("SmsTo", result.getString(obj, "sms_shortcode", false));
            }
            catch (Throwable t)
            {
                ZLog.e(LOG_TAG, "Parsing appconfig failed");
                ZLog.e(LOG_TAG, t.getMessage());
                result.setParsingError();
            }
        }
        // Stamped after success, failure or a parse error alike, so the field records the last
        // attempt rather than the last successful load.
        lastAppConfigUpdate = System.currentTimeMillis() / 1000;
        return result;
    }
    
    protected static JsonAccount loadAccountList(String url)
    {
        // Parses every element of the data array into an Account.
        JsonAccount result = new JsonAccount();
        JSONObject json = result.requestAndParseBasicJson(url);
        // The success flag is read before the try block, so when the request fails nothing is
        // parsed and accounts stays the initial empty list.
        boolean success = result.isSuccess();
        try
        {
            if (success)
            {
                // Entries collect in a local list that replaces accounts only after the loop. A
                // throw mid-way leaves accounts empty rather than partly filled.
                ArrayList<Account> detailAccounts = new ArrayList<Account>();

                JSONArray aData = json.getJSONArray("data");
                DataStore dataStore = DataStore.getInstance();
                for (int i = 0; i < aData.length(); i++)
                {
                    JSONObject obj = aData.getJSONObject(i);
                    final Account a = new Account();
                    a.setId(result.getInt(obj, "id", false));
                    a.setName(result.getString(obj, "name", false));
                    a.setPhone(result.getString(obj, "phone", false));
                    a.setAvatar(result.getString(obj, "avatar", false));
                    a.setDeposit(result.getString(obj, "deposit", false));
                    a.setCommentCount(result.getInt(obj, "comment", false));
                    a.setLikeCount(result.getInt(obj, "like", false));
                    a.setLossCount(result.getInt(obj, "lose", false));
                    a.setRank(result.getString(obj, "rank", false));
                    a.setRate(result.getString(obj, "rate", false));
                    a.setStatus(result.getString(obj, "status", false));
                    a.setWinCount(result.getInt(obj, "win", false));
                    a.setUid(result.getString(obj, "uid", false));
                    a.setNew_message(result.getInt(obj, "message_unread", false));
                    a.setIsFriend(result.getInt(obj, "is_friend", false));
                    a.setBet_waiting(result.getInt(obj, "bet_waiting", false));
                    a.setPoints(result.getInt(obj, "points", false));
                    a.setWinBest(result.getString(obj, "winbest", false));
                    a.setSex(result.getString(obj, "gender", false));
                    a.setBirth(result.getString(obj, "dob", false));
                    a.setAddress(result.getString(obj, "city", false));
                    a.setAge(result.getString(obj, "age", false));
                    a.setIsNotifySubscribed(result.getInt(obj, "is_notify_subscribed", false));

                    a.type = result.getInt(obj, "type", false);
                    a.level = result.getInt(obj, "level", false);
                    a.group = result.getInt(obj, "group", false);
                    // Derived display fields: iconLevel comes from level, and color and the group
                    // icons from the group bit mask, all through DataStore lookups.
                    a.iconLevel = dataStore.getIconLevel(a.level);
                    a.color = dataStore.getColorForNickname(a.group);
                    a.iconsGroup = dataStore.getIconsGroup(a.group);
                    a.lastExchange = result.getInt(obj, "last_exchange", false);
                    a.isProtected = result.getInt(obj, "is_protected", false);
                    a.hasPass = result.getInt(obj, "has_pass", false);
                    a.subscribe = result.getInt(obj,"state",false);
                    a.level_rank = result.getInt(obj, "level_rank", false);
                    detailAccounts.add(a);
                }
                result.accounts = detailAccounts;
            }
        }
        catch (Throwable e)
        {
            Log.d(LOG_TAG, "Parsing account list failed");
            result.setParsingError();
        }
        return result;
    }

    protected static JsonAccount loadTopUser(String url)
    {
        // Expects data to be an object holding a users array and an info object. If any of the
        // three is missing, the parse fails before anything is written.
        JsonAccount result = new JsonAccount();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        try
        {
            if (success)
            {
                ArrayList<Account> detailAccounts = new ArrayList<Account>();
                JSONObject oData = json.getJSONObject("data");
                JSONArray aData = oData.getJSONArray("users");
                JSONObject oInfo = oData.getJSONObject("info");

                // From here, the info object is written field by field into the existing mAccount.
                // A throw part-way leaves that account partly filled and the result flagged.
                DataStore dataStore = DataStore.getInstance();

                // Process info first
                result.mAccount.setId(result.getInt(oInfo, "id", false));
                result.mAccount.setName(result.getString(oInfo, "name", false));
                result.mAccount.setPhone(result.getString(oInfo, "phone", false));
                result.mAccount.setAvatar(result.getString(oInfo, "avatar", false));
                result.mAccount.setDeposit(result.getString(oInfo, "deposit", false));
                result.mAccount.setCommentCount(result.getInt(oInfo, "comment", false));
                result.mAccount.setLikeCount(result.getInt(oInfo, "like", false));
                result.mAccount.setLossCount(result.getInt(oInfo, "lose", false));
                result.mAccount.setRank(result.getString(oInfo, "rank", false));
                result.mAccount.setRate(result.getString(oInfo, "rate", false));
                result.mAccount.setStatus(result.getString(oInfo, "status", false));
                result.mAccount.setWinCount(result.getInt(oInfo, "win", false));
                result.mAccount.setUid(result.getString(oInfo, "uid", false));
                result.mAccount.setNew_message(result.getInt(oInfo, "message_unread", false));
                result.mAccount.setIsFriend(result.getInt(oInfo, "is_friend", false));
                result.mAccount.setBet_waiting(result.getInt(oInfo, "bet_waiting", false));
                result.mAccount.setPoints(result.getInt(oInfo, "points", false));
                result.mAccount.setWinBest(result.getString(oInfo, "winbest", false));
                result.mAccount.setSex(result.getString(oInfo, "gender", false));
                result.mAccount.setBirth(result.getString(oInfo, "dob", false));
                result.mAccount.setAddress(result.getString(oInfo, "city", false));
                result.mAccount.setAge(result.getString(oInfo, "age", false));
                result.mAccount.setIsNotifySubscribed(result.getInt(oInfo, "is_notify_subscribed", false));

                result.mAccount.type = result.getInt(oInfo, "type", false);
                result.mAccount.level = result.getInt(oInfo, "level", false);
                result.mAccount.group = result.getInt(oInfo, "group", false);
                result.mAccount.iconLevel = dataStore.getIconLevel(result.mAccount.level);
                result.mAccount.color = dataStore.getColorForNickname(result.mAccount.group);
                result.mAccount.iconsGroup = dataStore.getIconsGroup(result.mAccount.group);
                result.mAccount.lastExchange = result.getInt(oInfo, "last_exchange", false);
                result.mAccount.isProtected = result.getInt(oInfo, "is_protected", false);
                result.mAccount.hasPass = result.getInt(oInfo, "has_pass", false);
                result.mAccount.level_rank = result.getInt(oInfo, "level_rank", false);
                result.mAccount.subscribe = result.getInt(oInfo, "state", false);

                // Each users entry is parsed with the same keys as info and collected locally.
                // accounts is replaced only when the loop finishes.
                for (int i = 0; i < aData.length(); i++)
                {
                    JSONObject obj = aData.getJSONObject(i);
                    Account a = new Account();
                    a.setId(result.getInt(obj, "id", false));
                    a.setName(result.getString(obj, "name", false));
                    a.setPhone(result.getString(obj, "phone", false));
                    a.setAvatar(result.getString(obj, "avatar", false));
                    a.setDeposit(result.getString(obj, "deposit", false));
                    a.setCommentCount(result.getInt(obj, "comment", false));
                    a.setLikeCount(result.getInt(obj, "like", false));
                    a.setLossCount(result.getInt(obj, "lose", false));
                    a.setRank(result.getString(obj, "rank", false));
                    a.setRate(result.getString(obj, "rate", false));
                    a.setStatus(result.getString(obj, "status", false));
                    a.setWinCount(result.getInt(obj, "win", false));
                    a.setUid(result.getString(obj, "uid", false));
                    a.setNew_message(result.getInt(obj, "message_unread", false));
                    a.setIsFriend(result.getInt(obj, "is_friend", false));
                    a.setBet_waiting(result.getInt(obj, "bet_waiting", false));
                    a.setPoints(result.getInt(obj, "points", false));
                    a.setWinBest(result.getString(obj, "winbest", false));
                    a.setSex(result.getString(obj, "gender", false));
                    a.setBirth(result.getString(obj, "dob", false));
                    a.setAddress(result.getString(obj, "city", false));
                    a.setAge(result.getString(obj, "age", false));
                    a.setIsNotifySubscribed(result.getInt(obj, "is_notify_subscribed", false));

                    a.type = result.getInt(obj, "type", false);

                    a.level = result.getInt(obj, "level", false);
                    a.group = result.getInt(obj, "group", false);
                    a.iconLevel = dataStore.getIconLevel(a.level);
                    a.color = dataStore.getColorForNickname(a.group);
                    a.iconsGroup = dataStore.getIconsGroup(a.group);
                    a.lastExchange = result.getInt(obj, "last_exchange", false);
                    a.isProtected = result.getInt(obj, "is_protected", false);
                    a.hasPass = result.getInt(obj, "has_pass", false);
                    a.level_rank = result.getInt(obj, "level_rank", false);
                    a.subscribe = result.getInt(obj, "state", false);

                    detailAccounts.add(a);
                }
                result.accounts = detailAccounts;
            }
        }
        catch (Throwable e)
        {
            Log.d(LOG_TAG, "Parsing account list failed");
            result.setParsingError();
        }
        return result;
    }

    protected static JsonAccount loadBossUser(String url)
    {
        // A lighter account parser that fills only id, name, deposit and avatar per entry.
        JsonAccount result = new JsonAccount();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        try
        {
            if (success)
            {
                ArrayList<Account> detailAccounts = new ArrayList<Account>();
                JSONArray aData = json.getJSONArray("data");
                for (int i = 0; i < aData.length(); i++)
                {
                    JSONObject obj = aData.getJSONObject(i);
                    Account a = new Account();
                    a.setId(result.getInt(obj, "id", false));
                    a.setName(result.getString(obj, "name", false));
                    // The reply's money key is stored through setDeposit.
                    a.setDeposit(result.getString(obj, "money", false));
                    a.setAvatar(result.getString(obj, "avatar", false));
                    detailAccounts.add(a);
                }
                result.accounts = detailAccounts;
            }
        }
        catch (Throwable e)
        {
            Log.d(LOG_TAG, "Parsing account list failed");
            result.setParsingError();
        }
        return result;
    }

    protected static JsonAccount loadSkinData(String url)
    {
        // The level and group tables are cleared before the request is made. If the request or the
        // parsing fails, the store keeps empty tables rather than the old ones.
        DataStore dataStore = DataStore.getInstance();
        dataStore.removeLevel();
        dataStore.removeGroup();

        JsonAccount result = new JsonAccount();

        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();

        JSONArray aLevel;
        JSONArray aGroup;

        try
        {
            if (success)
            {
                // data must be an object holding both a levels array and a groups array.
                JSONObject oData = json.getJSONObject("data");
                aLevel = oData.getJSONArray("levels");
                aGroup = oData.getJSONArray("groups");

                int min, max, value, style;
                String color, icon;

                List<Level> levels = new ArrayList<Level>();
                // Each level keeps min and max as read. updateMySkin treats them as a half-open
                // range, with min included and max excluded.
                for (int i = 0; i < aLevel.length(); i++)
                {
                    JSONObject obj = aLevel.getJSONObject(i);
                    min = result.getInt(obj, "min", false);
                    max = result.getInt(obj, "max", false);
                    icon = result.getString(obj, "icon", false);

                    Level level = new Level();
                    level.max = max;
                    level.min = min;
                    level.icon = icon;

                    levels.add(level);
                }
                // Levels are stored before the groups are parsed, so a failure in the group loop
                // leaves the new levels and an empty group table.
                dataStore.addListLevel(levels);

                List<Group> groups = new ArrayList<Group>();
                for (int i = 0; i < aGroup.length(); i++)
                {
                    JSONObject obj = aGroup.getJSONObject(i);

                    // The group's id becomes its value, which updateMySkin tests as a bit mask
                    // against the account's group.
                    value = result.getInt(obj, "id", false);
                    style = result.getInt(obj, "style", false);
                    color = result.getString(obj, "color", false);
                    icon = result.getString(obj, "icon", false);

                    Group group = new Group();
                    group.color = color;
                    group.icon = icon;
                    group.value = value;
                    group.style = style;

                    groups.add(group);
                }
                dataStore.addListGroup(groups);
            }
        }
        catch (Exception t)
        {
            // Only Exception is caught here, unlike the other loaders, which catch Throwable. An
            // Error thrown while parsing therefore reaches the caller.
            ZLog.e(LOG_TAG, "Parsing skin data failed: " + t.getMessage());
            t.printStackTrace();
            result.setParsingError();
        }
        return result;
    }

    protected static JsonAccount loadMemberOfMatch(String url)
    {
        // Reads two sections, asian_bet and overunder_bet. Each section has an info object with
        // totals and a users object with two bettor arrays.
        JsonAccount result = new JsonAccount();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        try
        {
            if (success)
            {
                JSONObject oData = json.getJSONObject("data");
                JSONObject oAsia = oData.getJSONObject("asian_bet");
                JSONObject oTaixiu = oData.getJSONObject("overunder_bet");

                JSONObject oAsiaInfo = oAsia.getJSONObject("info");
                int total1 = result.getInt(oAsiaInfo, "total_bet1", false);
                int total2 = result.getInt(oAsiaInfo, "total_bet2", false);
                // This guard avoids dividing by zero when nobody has bet on either side yet.
                if (total1 == 0 && total2 == 0)
                {
                    result.asia1 = 0;
                    result.asia2 = 0;
                }
                else
                {
                    // Uses integer division, so the results are truncated. For example, totals 30
                    // and 70 give 30 and 70, while totals 1 and 2 give 33 and 66, a sum of 99
                    // rather than 100.
                    result.asia1 = total1 * 100 / (total1 + total2);
                    result.asia2 = total2 * 100 / (total1 + total2);
                }

                JSONObject oAsiaUser = oAsia.getJSONObject("users");

                // Bettors are tagged by type. The tens digit marks the section (1 for asian_bet, 2
                // for overunder_bet), and the units digit marks the side (0 for betted_index1, 1
                // for betted_index2).
                JSONArray aAsiaUser1 = oAsiaUser.getJSONArray("betted_index1");
                for (int i = 0; i < aAsiaUser1.length(); i++)
                {
                    JSONObject obj = aAsiaUser1.getJSONObject(i);
                    Account a = new Account();
                    a.setId(result.getInt(obj, "id", false));
                    a.setName(result.getString(obj, "name", false));
                    a.setAvatar(result.getString(obj, "avatar", false));
                    a.setDeposit(result.getString(obj, "money", false));
                    a.type = 10;
                    // Entries are appended straight to result.accounts. If a later section throws,
                    // the entries already added stay in the list alongside the parsing error.
                    result.accounts.add(a);
                }

                JSONArray aAsiaUser2 = oAsiaUser.getJSONArray("betted_index2");
                for (int i = 0; i < aAsiaUser2.length(); i++)
                {
                    JSONObject obj = aAsiaUser2.getJSONObject(i);
                    Account a = new Account();
                    a.setId(result.getInt(obj, "id", false));
                    a.setName(result.getString(obj, "name", false));
                    a.setAvatar(result.getString(obj, "avatar", false));
                    a.setDeposit(result.getString(obj, "money", false));
                    // Second side of the asian_bet section.
                    a.type = 11;
                    result.accounts.add(a);
                }

                // The totals variables are reused for the overunder_bet section, with the same
                // zero guard and the same truncating percentage.
                JSONObject oTaixiuInfo = oTaixiu.getJSONObject("info");
                total1 = result.getInt(oTaixiuInfo, "total_bet1", false);
                total2 = result.getInt(oTaixiuInfo, "total_bet2", false);
                if (total1 == 0 && total2 == 0)
                {
                    result.taixiu1 = 0;
                    result.taixiu2 = 0;
                }
                else
                {
                    result.taixiu1 = total1 * 100 / (total1 + total2);
                    result.taixiu2 = total2 * 100 / (total1 + total2);
                }

                JSONObject oTaixiuUser = oTaixiu.getJSONObject("users");

                JSONArray aTaixiuUser1 = oTaixiuUser.getJSONArray("betted_index1");
                for (int i = 0; i < aTaixiuUser1.length(); i++)
                {
                    JSONObject obj = aTaixiuUser1.getJSONObject(i);
                    Account a = new Account();
                    a.setId(result.getInt(obj, "id", false));
                    a.setName(result.getString(obj, "name", false));
                    a.setAvatar(result.getString(obj, "avatar", false));
                    a.setDeposit(result.getString(obj, "money", false));
                    // First side of the overunder_bet section.
                    a.type = 20;
                    result.accounts.add(a);
                }

                JSONArray aTaixiuUser2 = oTaixiuUser.getJSONArray("betted_index2");
                for (int i = 0; i < aTaixiuUser2.length(); i++)
                {
                    JSONObject obj = aTaixiuUser2.getJSONObject(i);
                    Account a = new Account();
                    a.setId(result.getInt(obj, "id", false));
                    a.setName(result.getString(obj, "name", false));
                    a.setAvatar(result.getString(obj, "avatar", false));
                    a.setDeposit(result.getString(obj, "money", false));
                    // Second side of the overunder_bet section.
                    a.type = 21;
                    result.accounts.add(a);
                }
            }
        }
        catch (Throwable e)
        {
            Log.d(LOG_TAG, "Parsing account list failed");
            result.setParsingError();
        }
        return result;
    }

    public static JsonAccount giftCode(String cardNumber)
    {
        
        // The code is passed to the URL builder as-is. Only the reply status is kept.
        String url = ClientServer.getInstance().getUrlGiftCode(cardNumber);
        JsonAccount result = new JsonAccount();
        result.requestAndParseBasicJson(url);
        return result;
    }

    protected static JsonAccount loadBadgeList(String url)
    {
        // Parses every data element into a Badge with image, name and description.
        JsonAccount result = new JsonAccount();
        JSONObject json = result.requestAndParseBasicJson(url);
        boolean success = result.isSuccess();
        try
        {
            if (success)
            {
                ArrayList<Badge> detailAccounts = new ArrayList<Badge>();

                JSONArray aData = json.getJSONArray("data");
                for (int i = 0; i < aData.length(); i++)
                {
                    JSONObject obj = aData.getJSONObject(i);
                    final Badge a = new Badge();
                    a.image = result.getString(obj, "image", false);
                    a.name = result.getString(obj, "name", false);
                    a.description = result.getString(obj, "description", false);
                    detailAccounts.add(a);
                }
                // badges is assigned only after all elements have parsed. On any failure it stays
                // null.
                result.badges = detailAccounts;
            }
        }
        catch (Throwable e)
        {
            Log.d(LOG_TAG, "Parsing badge list failed");
            result.setParsingError();
        }
        return result;
    }

    protected static JsonAccount loadAnRandomAccount(String url)
    {
        // Reads only the first element of data into mAccount. An empty array throws and is flagged
        // as a parsing error.
        JsonAccount result = new JsonAccount();
        JSONObject json = result.requestAndParseBasicJson(url);
        if (result.isSuccess())
        {
            try
            {
                DataStore dataStore = DataStore.getInstance();

                JSONArray aData = json.getJSONArray("data");
                JSONObject obj = aData.getJSONObject(0);

                // Reads a smaller set of keys than loadAccountList. Account fields whose setters
                // are not called here keep their defaults.
                Account a = new Account();

                a.setId(result.getInt(obj, "id", false));
                a.setName(result.getString(obj, "name", false));
                a.setPhone(result.getString(obj, "phone", false));
                a.setAvatar(result.getString(obj, "avatar", false));
                a.setDeposit(result.getString(obj, "deposit", false));
                a.setCommentCount(result.getInt(obj, "comment", false));
                a.setLikeCount(result.getInt(obj, "like", false));
                a.setLossCount(result.getInt(obj, "loss", false));
                a.setRank(result.getString(obj, "rank", false));
                a.setRate(result.getString(obj, "rate", false));
                a.setStatus(result.getString(obj, "status", false));
                a.setWinCount(result.getInt(obj, "win", false));
                a.setUid(result.getString(obj, "uid", false));
                a.setNew_message(result.getInt(obj, "new_message", false));
                a.level = result.getInt(obj, "level", false);
                a.group = result.getInt(obj, "group", false);
                a.lastExchange = result.getInt(obj, "last_exchange", false);
                a.isProtected = result.getInt(obj, "is_protected", false);
                a.hasPass = result.getInt(obj, "has_pass", false);

                // Derived after level and group are set, because the lookups take those values as
                // input.
                a.iconLevel = dataStore.getIconLevel(a.level);
                a.color = dataStore.getColorForNickname(a.group);
                a.iconsGroup = dataStore.getIconsGroup(a.group);

                a.level_rank = result.getInt(obj, "level_rank", false);
                a.subscribe = result.getInt(obj, "state", false);
                // mAccount is replaced only after every key has been read. On failure it stays the
                // constructor's empty Account.
                result.mAccount = a;
            }
            catch (Throwable e)
            {
                ZLog.e(LOG_TAG, "Parsing random acc failed");
                result.setParsingError();
            }
        }
        return result;
    }
}
