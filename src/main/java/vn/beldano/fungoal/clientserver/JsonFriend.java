/*
 * Looks up which of the user's acquaintances are members, either by a Facebook-based GET with two
 * tokens and a page number or by posting a contact list. Each entry of the response's "data" array
 * becomes a ContactList. Both methods follow the same order: build the URL from the ClientServer
 * singleton, make the request through the JsonBase helper, check isSuccess, then parse. A parsing
 * failure is recorded on the result instead of being thrown.
 */
package vn.beldano.fungoal.clientserver;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.ContactList;

public class JsonFriend extends JsonBase {

    /**
     * Null until a request succeeds and all entries parse; the list is published only after the
     * loop completes.
     */
    public List<ContactList> contactList = null;
    public JSONArray mJsonArray;

    public static JsonFriend getMemberViaFacebook(String zozoToken, String token, int page) {
        JSONArray jsonArray = new JSONArray();
        String url = ClientServer.getInstance().getUrlMembersViaFacebook(zozoToken, token, page);
        JsonFriend result = new JsonFriend();
        JSONObject json = result.requestAndParseBasicJson(url);
        if (result.isSuccess()) {
            try {
                List<ContactList> objs = new ArrayList<>();
                JSONArray dataArray = json.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    ContactList contact = new ContactList();
                    contact.setName(result.getString(obj, "name", false));
                    contact.setPhoneOrEmail(result.getString(obj, "phone", false));
                    contact.setIsFriend(result.getInt(obj, "is_friend", false));
                    contact.setZozoId(result.getInt(obj, "zozo_id", false));
                    // Only the Facebook lookup reads "picture" and "id", so contacts from
                    // getMemberViaContact leave avatar and id unset.
                    contact.setAvatar(result.getString(obj, "picture", false));
                    contact.setId(result.getString(obj, "id", false));
                    objs.add(contact);
                }
                result.contactList = objs;
            } catch (Throwable tr) {
                result.setParsingError();
            }
        }
        // mJsonArray is set on every path to the array created at the start, which this method
        // never adds to.
        result.mJsonArray = jsonArray;
        return result;
    }

    public static JsonFriend getMemberViaContact(String listContact) {
        String url = ClientServer.getInstance().getUrlMembersViaContact();
        JsonFriend result = new JsonFriend();
        List<NameValuePair> params = new ArrayList<>();
        // The whole contact list travels as one form field, list_contact, in a POST body rather
        // than in the URL.
        params.add(new BasicNameValuePair("list_contact", listContact));
        JSONObject json = result.postAndParseBasicJson(url, params);
        boolean success = result.isSuccess();
        if (success) {
            try {
                List<ContactList> objs = new ArrayList<>();
                JSONArray dataArray = json.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    ContactList contact = new ContactList();
                    contact.setName(result.getString(obj, "name", false));
                    contact.setPhoneOrEmail(result.getString(obj, "phone", false));
                    contact.setIsFriend(result.getInt(obj, "is_friend", false));
                    contact.setZozoId(result.getInt(obj, "zozo_id", false));
                    objs.add(contact);
                }
                result.contactList = objs;
            } catch (Throwable tr) {
                result.setParsingError();
            }
        }
        return result;
    }
}
