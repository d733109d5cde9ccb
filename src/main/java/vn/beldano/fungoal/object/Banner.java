/*
 * Holds a banner's text, image URL and click URL. They have getters but no setters, and their
 * starting values keep the getters from returning null.
 */
package vn.beldano.fungoal.object;

/**
 * Banner row. The strings start as "" because the adapter compares them with equals.
 */
public class Banner {
	private String text = "";
	private String imageUrl = "";
	private String clickUrl = "";

	public String getText() {
		return text;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getClickUrl() {
		return clickUrl;
	}
}
