/*
 * Thread summary: sender name, last date and message, counts, ids and flag.
 */
package vn.beldano.fungoal.object;

public class CommentThread {
	private String senderName="", lastDate="", lastMessage="";
	private int totalCount, unreadCount, senderId, isSystem, threadId, receiverId;
}
