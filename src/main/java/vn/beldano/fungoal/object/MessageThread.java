/*
 * Summary row of a message thread: sender, last date and message, total and unread counts, thread
 * and receiver ids, a system flag and an avatar. The text fields start empty except avatar, which
 * stays null until set. iconLevel, color and iconsGroup are public and also start empty.
 */
package vn.beldano.fungoal.object;

import java.util.ArrayList;
import java.util.List;

public class MessageThread {
    private String senderName="",lastDate="",lastMessage="";
    private int senderId,totalCount,unreadCount,threadId,receiverId,isSystem;	
    private String avatar;
    public String iconLevel="", color="";
    public List<String> iconsGroup=new ArrayList<String>();
	public int getSenderId() {
		return senderId;
	}
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public String getLastDate() {
		return lastDate;
	}
	/**
	 * Drops the last three characters, which turns an HH:mm:ss ending such as 12:30:45 into 12:30.
	 * A lastDate shorter than three characters, including the initial empty string, makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	public String getDateWithoutSecond() {
		return lastDate.substring(0, lastDate.length()-3);
	}
	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}
	public String getLastMessage() {
		return lastMessage;
	}
	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	public int getThreadId() {
		return threadId;
	}
	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
	public int getReceiverId() {
		return receiverId;
	}
	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}
	public int getIsSystem() {
		return isSystem;
	}
	public void setIsSystem(int isSystem) {
		this.isSystem = isSystem;
	}
    public String getAvatar() {
        return avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
