/*
 * Fetches one page of associations from the server and turns each element of the response's "data"
 * array into an Association. The public entry point builds the page URL, and the shared loader
 * makes the request through the inherited JSON helpers. It fills the associations list only when
 * the envelope reports success and every element parses.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.Association;

public class JsonAssociation extends JsonBase {

	private static final String LOG_TAG = JsonAssociation.class.getSimpleName();
	
	/**
	 * Null until a successful parse; an empty "data" array gives an empty list.
	 */
	public ArrayList<Association> associations;
	
	protected JsonAssociation() {
		super();
	}
	
	/*
	 * Load list của Association
	 * input : offset
	 */
	public static JsonAssociation loadListOfAssocation(int offset) {
		String url = ClientServer.getInstance().getUrlListAssociation(offset);
		return loadAssociationList(url);
	}

	/*
	 * Load Association từ json
	 */
	protected static JsonAssociation loadAssociationList(String url) {
        // Load cấu trúc JSON
		JsonAssociation result = new JsonAssociation();
		// The base call sets errorCode from the envelope, so isSuccess must be read after it; json
		// is null on network or parse failure, and the early return below keeps it from being
		// used.
		JSONObject json = result.requestAndParseBasicJson(url);
		boolean success = result.isSuccess();
		try {
			if (!success) {
				return result;
			}

			ArrayList<Association> detailAssociations = new ArrayList<Association>();
			JSONArray aData = json.getJSONArray("data");
			for (int i = 0; i < aData.length(); i++) {
				JSONObject obj = aData.getJSONObject(i);
				Association association = new Association();
				
				// Fields are read as optional, so a missing id becomes 0 and a missing logo or
				// name becomes "" without failing the list.
				association.setId(result.getInt(obj, "id", false));
				association.setLogo(result.getString(obj, "logo", false));
				association.setName(result.getString(obj, "name", false));
				
				detailAssociations.add(association);
			}
			// Assigned only after the loop completes, so an exception partway leaves associations
			// null rather than partial.
			result.associations = detailAssociations;
		} catch (Throwable e) {
			Log.d(LOG_TAG, "Parsing association list failed");
			result.setParsingError();
		}
		return result;
	}
	
	
}
