/*
 * Retrieves a page of news categories and maps each "data" element to a CategorieNews with its id,
 * description, photo and name. The public method builds the URL from an offset, and the loader
 * fetches through the base class. It fills categories only when the envelope succeeds and every
 * element parses.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.object.CategorieNews;

public class JsonCategorieNews extends JsonBase {

	private static final String LOG_TAG = JsonCategorieNews.class.getSimpleName();
	
	public ArrayList<CategorieNews> categories;
	
	protected JsonCategorieNews() {
		super();
	}
	
	public static JsonCategorieNews ListCategoriesNews(int offset) {
		String url = ClientServer.getInstance().getUrlNewscategories(offset);
		return loadCategoriesList(url);
	}
	
	protected static JsonCategorieNews loadCategoriesList(String url) {
		//Load cấu trúc JSON
		JsonCategorieNews result = new JsonCategorieNews();
		JSONObject json = result.requestAndParseBasicJson(url);
		boolean success = result.isSuccess();
		try {
			// On a failed envelope, categories stays null and the base error code is kept for the
			// caller.
			if (!success) {
				return result;
			}

			ArrayList<CategorieNews> detailLeagues = new ArrayList<CategorieNews>();
			JSONArray aData = json.getJSONArray("data");
			for (int i = 0; i < aData.length(); i++) {
				JSONObject obj = aData.getJSONObject(i);
				CategorieNews categorie = new CategorieNews();
				
				// All four fields are optional, so missing keys give 0 or "" without failing the
				// list.
				categorie.setId(result.getInt(obj, "id", false));
				categorie.setDescription(result.getString(obj, "description", false));
				categorie.setPhoto(result.getString(obj, "photo", false));
				categorie.setName(result.getString(obj, "name", false));
				
				detailLeagues.add(categorie);
			}
			// An empty "data" array yields an empty list, not null.
			result.categories = detailLeagues;
		} catch (Throwable e) {
			Log.d(LOG_TAG, "Parsing league list failed");
			result.setParsingError();
		}
		return result;
	}

	
}
