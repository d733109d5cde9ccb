/*
 * Fetches the list of card types and maps each "data" element to a CardType with its name, type
 * and require_serial value. loadListOfCardType builds the URL, and loadCardTypeList makes the
 * request and parses the reply with the base class helpers.
 */
package vn.beldano.fungoal.clientserver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.CardType;

public class JsonCard extends JsonBase {

	public ArrayList<CardType> cardTypes;
	
	protected JsonCard() {
		super();
	}
	
	/*
	 * Load list của CardType
	 */
	public static JsonCard loadListOfCardType() {
		String url = ClientServer.getInstance().getUrlListCardType();
		return loadCardTypeList(url);
	}

	/*
	 * Load CardType từ json
	 */
	protected static JsonCard loadCardTypeList(String url) {
		//Load cấu trúc JSON
		JsonCard result = new JsonCard();
		JSONObject json = result.requestAndParseBasicJson(url);
		boolean success = result.isSuccess();
		try {
			if (!success) {
				return result;
			}

			ArrayList<CardType> objs = new ArrayList<CardType>();
			JSONArray aData = json.getJSONArray("data");
			for (int i = 0; i < aData.length(); i++) {
				JSONObject obj = aData.getJSONObject(i);
				CardType cardType = new CardType();
				
				cardType.setName(result.getString(obj, "name", false));
				cardType.setType(result.getString(obj, "type", false));
				// Kept as an int; a missing value gives 0.
				cardType.setRequireSerial(result.getInt(obj, "require_serial", false));
				
				objs.add(cardType);
			}
			// Assigned only after the whole array parses, so a failure leaves cardTypes null.
			result.cardTypes = objs;
		} catch (Throwable e) {
			// No log is written here; a failure only sets ERROR_PARSER.
			result.setParsingError();
		}
		return result;
	}
	
	
}
