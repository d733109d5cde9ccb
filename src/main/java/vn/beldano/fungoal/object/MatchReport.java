/*
 * Bean for one live event of a match: text content, time, an event type code and its value. id and
 * match_id can only be set; the other fields have getters too.
 */
package vn.beldano.fungoal.object;

/**
 * Live event of a match.
 */
public class MatchReport {
	private int id;
	private int match_id;
	private String content;
	private String time;
	/**
	 * Kept as a raw int code, with no meaning given to its values in this class.
	 */
	private int eventType;
	private String eventValue;

	public void setId(int id) {
		this.id = id;
	}
	public void setMatch_id(int match_id) {
		this.match_id = match_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getEventType() {
		return eventType;
	}
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
	public String getEventValue() {
		return eventValue;
	}
	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}
}
