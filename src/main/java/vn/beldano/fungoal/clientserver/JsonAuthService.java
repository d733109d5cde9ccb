/*
 * Talks to a configurable authentication endpoint with a command envelope. Each static method
 * builds a JSON request with Command, Module, paging fields and Parameters, posts it as one
 * unnamed form value, then maps the reply's Status and Message onto the inherited error fields. A
 * Status of 100 becomes error code 0 so callers can use isSuccess, and any other outcome is
 * rewritten to a login or subscription failure code. The two login methods also fill an
 * AuthServiceResult that callers read through getData.
 */
package vn.beldano.fungoal.clientserver;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.object.AuthServiceResult;

public class JsonAuthService extends JsonBase {
    /**
     * Set only when the call succeeds and the reply carries a Data object; if Data is missing it
     * stays null even though isSuccess returns true.
     */
    AuthServiceResult data;
    /**
     * Status value the server uses for success; it never stays in errorCode, because a match is
     * replaced with 0 and a mismatch with a failure code.
     */
    private static final int SUCCESS_CODE = 100;
    protected JsonAuthService() {
        super();
    }


    public AuthServiceResult getData() {
        return data;
    }


    public static JsonAuthService loginUsing3G() {
        JsonAuthService result = new JsonAuthService();

        String url = DataStore.getInstance().getConfig("auth_url");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json;
        // If building the request throws JSONException, this stays empty and an empty value is
        // posted.
        String jsonValue = "";
        try {
            json = new JSONObject();
            json.put("Command", "getAuthenticatedCustomer");
            json.put("Module", "mdl_Customer");
            json.put("PageNumber", 0);
            json.put("PageSize", 20);
            json.put("Parameters", new JSONObject());
            jsonValue = json.toString();
        } catch (JSONException e) {
        }
        // The whole request travels as the value of a single pair whose name is empty.
        params.add(new BasicNameValuePair("", jsonValue));
        JSONObject jsonResult = result.postAndParseBasicJson(url, params);

        AuthServiceResult obj = new AuthServiceResult();
        // A null reply means the base request has already recorded a network or parsing error; the
        // failure branch below then turns it into ERROR_LOGIN_FAILED with an empty message.
        if(jsonResult!=null){
                result.setError(jsonResult.optInt("Status"), jsonResult.optString("Message", ""));
        }
        // Example: Status 100 ends as code 0 with an empty message, while Status 7 with Message
        // "x" ends as code 401 with message "x".
        if(result.getErrorCode() == SUCCESS_CODE){
            result.setError(0, "");
                // jsonResult cannot be null here, because a null reply leaves errorCode at a
                // network or parsing code, never 100.
                JSONObject jsonData = jsonResult.optJSONObject("Data");
                if(jsonData!=null){
                    obj.setPhone(jsonData.optString("Msisdn"));
                    // optInt and optString give 0 and "" for missing keys, so an incomplete Data
                    // object still produces a result.
                    obj.setServiceId(jsonData.optInt("Service"));
                    obj.setToken(jsonData.optString("SessionId"));
                    result.data = obj;
                }
        }
        else{
            result.setError(ERROR_LOGIN_FAILED, (jsonResult != null ? jsonResult.optString("Message") : ""));
        }


        return result;
    }

    /**
     * Uses the same request and response mapping as loginUsing3G, but sends the phone, the
     * password and a fixed PhoneModel; the result's phone is left empty.
     */
    public static JsonAuthService loginUsingWifi(String phone ,String password) {
        String url = DataStore.getInstance().getConfig("auth_url");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json;
        String jsonValue = "";
        try {
            json = new JSONObject();
            json.put("Command", "login");
            json.put("Module", "mdl_Customer");
            json.put("PageNumber", 0);
            json.put("PageSize", 20);
            JSONObject objExtra = new JSONObject();
            objExtra.put("Msisdn", phone);
            objExtra.put("Password", password);
            objExtra.put("PhoneModel", "Android");
            json.put("Parameters", objExtra);
            jsonValue = json.toString();
        } catch (JSONException e) {
        }
        params.add(new BasicNameValuePair("", jsonValue));
        JsonAuthService result = new JsonAuthService();
        JSONObject jsonResult = result.postAndParseBasicJson(url, params);

        AuthServiceResult obj = new AuthServiceResult();
        if(jsonResult!=null){
            result.setError(jsonResult.optInt("Status"), jsonResult.optString("Message", ""));
        }
        if(result.getErrorCode() == SUCCESS_CODE){
            result.setError(0, "");
            JSONObject jsonData = jsonResult.optJSONObject("Data");
            if(jsonData!=null){
                obj.setPhone("");
                obj.setServiceId(jsonData.optInt("Service"));
                obj.setToken(jsonData.optString("Msisdn"));   //Token of Wifi login is msisdn
                result.data = obj;
            }
        }
        else{
            result.setError(ERROR_LOGIN_FAILED, (jsonResult != null ? jsonResult.optString("Message") : ""));
        }


        return result;
    }
    /**
     * The sessionId is sent under the Msisdn key; no AuthServiceResult is produced, and a failure
     * is reported as ERROR_NOT_SUBSCRIBE with the server's message.
     */
    public static JsonAuthService subscribe(int packageId, String sessionId) {
        JsonAuthService result = new JsonAuthService();

        String url = DataStore.getInstance().getConfig("auth_url");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json;
        String jsonValue = "";
        try {
            json = new JSONObject();
            json.put("Command", "registerServices");
            json.put("Module", "mdl_Services");
            json.put("PageNumber", 0);
            json.put("PageSize", 10);
            JSONObject objExtra = new JSONObject();
            objExtra.put("Channel", "APP");
            objExtra.put("Id", packageId);
            objExtra.put("Msisdn", sessionId);
            json.put("Parameters", objExtra);
            jsonValue = json.toString();
        } catch (JSONException e) {
        }
        params.add(new BasicNameValuePair("", jsonValue));
        JSONObject jsonResult = result.postAndParseBasicJson(url, params);

        if(jsonResult!=null){
            result.setError(jsonResult.optInt("Status"), jsonResult.optString("Message", ""));
        }
        if(result.getErrorCode()==SUCCESS_CODE){
            result.setError(0, "");
        }
        else{
            result.setError(ERROR_NOT_SUBSCRIBE, (jsonResult != null ? jsonResult.optString("Message") : ""));
        }
        return result;
    }
}
