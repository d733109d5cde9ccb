/*
 * Holds a news category's id, name, photo and description; the description has a setter but no
 * getter, so it cannot be read back through this class.
 */
package vn.beldano.fungoal.object;

/**
 * News category.
 */
public class CategorieNews {
	private int id;
	private String name;
	private String photo;
	private String description;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
