/*
 * Bean for a private message or feedback entry: its id, text and date, and the id, name and avatar
 * of both sender and receiver. Sender fields can be read back; receiver fields can only be set.
 */
package vn.beldano.fungoal.object;

/**
 * Private message or feedback entry.
 */
public class Message {
	private int id;
	private String content;
	private String date;
	private int senderId;
	private String senderName;
	private String senderAvatar;
	private int receiverId;
	private String receiverName;
	private String receiverAvatar;
	/**
	 * Read by getIsSystem but has no setter, so in this class it stays 0 for every instance.
	 */
	private int isSystem;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getSenderId() {
		return senderId;
	}
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public String getSenderAvatar() {
		return senderAvatar;
	}
	public void setSenderAvatar(String senderAvatar) {
		this.senderAvatar = senderAvatar;
	}
	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}
	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}
	public void setReceiverAvatar(String receiverAvatar) {
		this.receiverAvatar = receiverAvatar;
	}
	public int getIsSystem() {
		return isSystem;
	}
}
