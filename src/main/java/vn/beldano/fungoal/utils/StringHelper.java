/*
 * Static helpers for blank checks, MD5 hex digests, joining ids, grouping thousands, capitalizing,
 * and server dates. Every date helper builds its own SimpleDateFormat with an English locale and
 * the Asia/Bangkok zone, so parsing and output do not depend on the device's locale or time zone.
 */
package vn.beldano.fungoal.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import vn.beldano.fungoal.App;
import vn.beldano.fungoal.R;

/**
 * Static text helpers. Dates are the server's "yyyy-MM-dd HH:mm:ss" in Asia/Bangkok time, as
 * Match reads them.
 */
public class StringHelper {
	public static final String STANDARD_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String TIME_ZONE = "Asia/Bangkok";

	/**
	 * True for null, "" and text of whitespace only.
	 */
	public static boolean isBlank(String text) {
		// trim drops every character up to U+0020, so tabs and newlines count as blank too.
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Lowercase 32-digit hex MD5 of the text's bytes in the platform charset, the same digest as
	 * DataStore.standardMD5 (which needs a DataStore instance; this does not).
	 */
	public static String md5(String text) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(text.getBytes());

			byte byteData[] = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 always gives three hex digits, and substring(1) drops the leading 1
				// but keeps a leading zero: byte 0x0a gives "10a" and then "0a".
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		// Reached only when the MD5 algorithm is not available; the result is then "".
		return result;
	}

	/**
	 * Joins the ids with sep, as DataStore.convertListToString does with ",": [3, 7, 12] gives
	 * "3,7,12".
	 */
	public static String join(List<Integer> list, String sep) {
		// An empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (Integer id : list) {
			// sb is empty only before the first id, so the separator goes between ids and never in
			// front of them.
			if (sb.length() == 0) {
				sb.append("" + id);
			} else {
				sb.append(sep + id);
			}
		}
		return sb.toString();
	}

	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss", the form of the server's dates. DataStore
	 * compares these as strings and reads characters 8-9 as the day.
	 */
	public static String getStandardDateString() {
		SimpleDateFormat spd = new SimpleDateFormat(STANDARD_DATE_FORMAT, new Locale("en"));
		spd.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
		return spd.format(new Date());
	}

	/**
	 * Shows a server date the way DataStore.formatDate does: "2014-05-20 19:30:00" gives
	 * "19:30:00 <txt_ngay> 20/05/2014". Text not of that form is returned as given.
	 */
	public static String getHumanReadableDate(String date) {
		try {
			String[] temp = date.split(" ");
			String[] subtemp = temp[0].split("-");
			// temp[1] is the time part: text with no space makes it throw, and the catch returns
			// the text unchanged. A null date makes split throw, so null comes back.
			date = temp[1] + " " + App.getInstance().getString(R.string.txt_ngay) + " " + subtemp[2] + "/" + subtemp[1] + "/" + subtemp[0];
		} catch (Exception e) {
		}
		return date;
	}

	/**
	 * The static form of Match.getFormatedDate(format): parses date in Asia/Bangkok time and
	 * formats it with format in the same zone. A blank or unparsable date gives "".
	 */
	public static String getFormatedDate(String date, String format) {
		String txt = "";
		if (!isBlank(date)) {
			SimpleDateFormat spd = new SimpleDateFormat(STANDARD_DATE_FORMAT, new Locale("en"));
			spd.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
			try {
				// parse reads only as much text as the pattern needs and ignores anything after
				// it, so a trailing ".0" after the seconds still parses.
				Date d = spd.parse(date);
				SimpleDateFormat spd2 = new SimpleDateFormat(format, new Locale("en"));
				spd2.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
				// For example, format "HH:mm" on a server date whose time part is "19:30:00" gives
				// "19:30".
				txt = spd2.format(d);
			} catch (ParseException e) {
			}
		}
		return txt;
	}

	/**
	 * Coins and counts with thousands grouping: 1234567 gives "1,234,567".
	 */
	public static String formatNumber(int number) {
		// Locale.US fixes the comma as the separator; a negative value keeps its sign: -1500 gives
		// "-1,500".
		return NumberFormat.getIntegerInstance(Locale.US).format(number);
	}

	/**
	 * Uppercases the first letter: "samsung" gives "Samsung". "" is returned as it is.
	 */
	public static String Capitalize(String text) {
		// text must not be null, because length() throws on null.
		if (text.length() == 0) {
			return text;
		}
		// Only the first char changes and the rest keeps its case: "iPHONE" gives "IPHONE".
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}
}
