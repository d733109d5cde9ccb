// Host side: stand-in for the phone's contacts provider (ContactsContract), read from contacts.txt.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Contacts extends ContentProvider {
	private final List<String[]> rows = new ArrayList<>();

	@Override
	public boolean onCreate() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Contacts.class.getResourceAsStream("contacts.txt"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.startsWith("#") && !line.trim().isEmpty()) {
					rows.add((line + " ").split("\\|"));
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Projection, selection and sort order are ignored here, unlike the phone's provider,
		// which honours them.
		String path = uri.getPath();
		if (path.startsWith("/phone_lookup/")) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.PhoneLookup._ID });
			for (String[] r : rows) {
				// A number matches only as written in the file, with no normalising of country
				// codes or formatting, unlike the phone's PhoneLookup.
				if ((',' + r[2].trim() + ',').contains(',' + uri.getLastPathSegment() + ',')) {
					c.addRow(new Object[] { r[0] });
				}
			}
			return c;
		}
		if (path.startsWith("/data/phones")) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			for (String[] r : rows) {
				if (args == null || r[0].equals(args[0])) {
					for (String phone : r[2].trim().split(",")) {
						if (!phone.isEmpty()) {
							c.addRow(new Object[] { r[0], phone });
						}
					}
				}
			}
			return c;
		}
		MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID,
				ContactsContract.Contacts.HAS_PHONE_NUMBER });
		for (String[] r : rows) {
			c.addRow(new Object[] { r[0], r[1], null, r[2].trim().isEmpty() ? "0" : "1" });
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
