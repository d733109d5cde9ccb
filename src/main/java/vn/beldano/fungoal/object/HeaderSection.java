/*
 * Plain holder for one header of a grouped list: two text keys and a logo URL, read and written
 * through getters and setters with no other logic.
 */
package vn.beldano.fungoal.object;

/**
 * Section header of a grouped list. The keys start as "" because they are compared with equals.
 */
public class HeaderSection {
	private String firstKey = "";
	private String secondKey = "";
	/**
	 * Starts null, unlike the two keys, so a header built without setLogoUrl has no logo.
	 */
	private String logoUrl;

	public String getFirstKey() {
		return firstKey;
	}
	public void setFirstKey(String firstKey) {
		this.firstKey = firstKey;
	}
	public String getSecondKey() {
		return secondKey;
	}
	public void setSecondKey(String secondKey) {
		this.secondKey = secondKey;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
