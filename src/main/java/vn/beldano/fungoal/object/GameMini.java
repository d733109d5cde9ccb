/*
 * Holds a mini game's display name, image and link. The id can be set but not read back, and every
 * value is stored as given, without checks.
 */
package vn.beldano.fungoal.object;

/**
 * Mini game. Games are grouped under a header per _type.
 */
public class GameMini {
	private int id;
	private String name;
	private String image;
	private String link;
	private String _type;

	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String get_type() {
		return _type;
	}
	public void set_type(String _type) {
		this._type = _type;
	}
}
