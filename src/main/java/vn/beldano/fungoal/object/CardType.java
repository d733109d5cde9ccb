/*
 * Holds a card type's display name, its type code and whether a serial is needed; there is no
 * validation, so requireSerial may hold any int.
 */
package vn.beldano.fungoal.object;

/**
 * Top-up card type. requireSerial 1 means the card serial must be entered.
 */
public class CardType {
	private String name;
	private String type;
	private int requireSerial;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getRequireSerial() {
		return requireSerial;
	}
	public void setRequireSerial(int requireSerial) {
		this.requireSerial = requireSerial;
	}
}
