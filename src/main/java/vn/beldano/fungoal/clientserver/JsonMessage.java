/*
 * Builds server URLs through ClientServer's singleton, sends them, and turns the JSON replies for
 * private messages, message threads and feedback into Message and MessageThread lists. Each public
 * static method creates a fresh JsonMessage, so no state is shared between calls. The returned
 * object carries the request status kept by JsonBase and, for list loads, the parsed list. Send,
 * create and delete calls only run the request and return that status. The three protected loaders
 * walk the reply's data array item by item, but only when isSuccess() reports true. Callers must
 * check the status before reading messages or threads, which stay null when a load fails.
 */
package vn.beldano.fungoal.clientserver;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.object.Message;
import vn.beldano.fungoal.object.MessageThread;

/**
 *
 * Loading and parsing message data from server
 *
 */
public class JsonMessage extends JsonBase {
	private static final String LOG_TAG = JsonMessage.class.getSimpleName();

	/**
	 * Filled only by loadMessageList and loadFeedbackData after a successful parse. It is null
	 * otherwise, and an empty list when the server's data array is empty.
	 */
	public ArrayList<Message> messages;
	/**
	 * Filled only by loadThreadList. No method here sets both messages and threads on the same
	 * result.
	 */
	public ArrayList<MessageThread> threads;

	/**
	 * Instances come from the static factory methods below, each of which returns its own new
	 * object.
	 */
	protected JsonMessage() {
	}

	/**
	 * Load list of message
	 */
	public static JsonMessage loadListOfMessage(int offset) {
		// Pages by offset, while the thread, thread-message and feedback loaders take a page
		// number.
		String url = ClientServer.getInstance().getUrlListMessage(offset);
		return loadMessageList(url);
	}
	
	/**
	 * Load list of thread
	 */
	public static JsonMessage loadListOfThread(int page) {
		String url = ClientServer.getInstance().getUrlListOfThread(page);
		return loadThreadList(url);
	}
	
	/**
	 * Load messages in thread
	 */
	public static JsonMessage loadMessageInThread(int threadId, int page) {
		String url = ClientServer.getInstance().getUrlMessageInThread(threadId, page);
		// Messages inside a thread use the same keys as the flat message list, so the same loader
		// parses both.
		return loadMessageList(url);
	}
	
	/**
	 * Load list of feedback
	 */
	public static JsonMessage loadListFeedback(int page) {
		String url = ClientServer.getInstance().getUrlListFeedback(page);
		// Feedback items use different keys (created, user_id, user_name, user_avatar), so they
		// need a separate loader.
		return loadFeedbackData(url);
	}
	
	public static JsonMessage sendPm(int receiveId, String content) {
		String url = ClientServer.getInstance().getUrlSendPM(receiveId, content);
		JsonMessage result = new JsonMessage();
		// The parsed reply is discarded. The caller reads success or failure from the returned
		// object's status.
		result.requestAndParseBasicJson(url);
		
		return result;
	}
	
	public static JsonMessage sendFeedback(String content) {
		String url = ClientServer.getInstance().getUrlSendFeedback(content);
		JsonMessage result = new JsonMessage();
		result.requestAndParseBasicJson(url);
		
		return result;
	}
	
	/**
	 * Create thread
	 */
	public static JsonMessage createThread(String title, String content, int isSticky, int teamId) {
		// The title, content and sticky flag go into the URL. The same values, plus the team id,
		// are also posted as form fields.
		String url = ClientServer.getInstance().getUrlCreateThread(title, content, isSticky);
		JsonMessage result = new JsonMessage();
		
		List<NameValuePair> submit = new ArrayList<NameValuePair>();
        submit.add(new BasicNameValuePair("content", content));
        submit.add(new BasicNameValuePair("title", title));
        // Numbers are sent as decimal text, so a sticky value of 1 is posted as "1".
        submit.add(new BasicNameValuePair("sticky", ""+isSticky));
        submit.add(new BasicNameValuePair("team_id", ""+teamId));
		result.postAndParseBasicJson(url, submit);
		
		return result;
	}
	
	/**
	 * Delete a thread by id
	 */
	public static JsonMessage deleteThread(int threadId) {
		String url = ClientServer.getInstance().getUrlDeleteThread(threadId);
		JsonMessage resutl = new JsonMessage();
		// Follows the same request-only pattern as deleteMessage and deleteFeedback: no list is
		// filled, only the status is set.
		resutl.requestAndParseBasicJson(url);
		
		return resutl;
	}
	
	/**
	 * Delete a message by id
	 */
	public static JsonMessage deleteMessage(int messageId) {
		String url = ClientServer.getInstance().getUrlDeleteMessage(messageId);
		JsonMessage resutl = new JsonMessage();
		resutl.requestAndParseBasicJson(url);
		
		return resutl;
	}
	
	/**
	 * Delete a feedback by id
	 */
	public static JsonMessage deleteFeedback(int feedbackId) {
		String url = ClientServer.getInstance().getUrlDeleteFeedback(feedbackId);
		JsonMessage resutl = new JsonMessage();
		resutl.requestAndParseBasicJson(url);
		
		return resutl;
	}
	
	/**
	 * Common for list of message
	 */
	protected static JsonMessage loadMessageList(String url) {
		JsonMessage result = new JsonMessage();
		JSONObject json = result.requestAndParseBasicJson(url);
		// The request's status gates parsing. On failure the result is returned with messages left
		// null.
		boolean success = result.isSuccess();
		
		// Any Throwable in this block, such as a missing data array or a non-object element, is
		// caught, logged and recorded as a parsing error instead of propagating.
		try {
			if (success) {
				ArrayList<Message> detailMessages = new ArrayList<Message>();
				JSONArray aData = json.getJSONArray("data");
				
				for (int i = 0; i < aData.length(); i++) {
					JSONObject obj = aData.getJSONObject(i);
					Message message = new Message();
					message.setId(result.getInt(obj, "id", false));
					message.setContent(result.getString(obj, "content", false));
					message.setDate(result.getString(obj, "date", false));
					message.setSenderId(result.getInt(obj, "sender_id", false));
					message.setReceiverId(result.getInt(obj, "receiver_id", false));
					message.setSenderName(result.getString(obj, "sender_name", false));
					message.setReceiverName(result.getString(obj, "receiver_name", false));
					message.setSenderAvatar(result.getString(obj, "sender_avatar", false));
					// The receiver avatar is read from the key receive_avatar, not
					// receiver_avatar.
					message.setReceiverAvatar(result.getString(obj, "receive_avatar", false));
					detailMessages.add(message);
				}

				// Assigned only after every element has parsed, so callers never see a half-filled
				// list.
				result.messages = detailMessages;
				return result;
			}
		} catch (Throwable e) {
			Log.d(LOG_TAG, "Parsing message list failed");
			result.setParsingError();
		}
		
		return result;
	}
	
	
	/**
	 * Common for list of feedback
	 */
	protected static JsonMessage loadFeedbackData(String url) {
		JsonMessage result = new JsonMessage();
		JSONObject json = result.requestAndParseBasicJson(url);
		boolean success = result.isSuccess();
		
		try {
			if (success) {
				ArrayList<Message> detailMessages = new ArrayList<Message>();
				JSONArray aData = json.getJSONArray("data");
				
				for (int i = 0; i < aData.length(); i++) {
					JSONObject obj = aData.getJSONObject(i);
					Message message = new Message();
					message.setId(result.getInt(obj, "id", false));
					message.setContent(result.getString(obj, "content", false));
					// Feedback has no receiver fields. The creation time fills the date, the
					// author fills the sender fields, and the receiver id, name and avatar are not
					// set here.
					message.setDate(result.getString(obj, "created", false));
					message.setSenderId(result.getInt(obj, "user_id", false));
					message.setSenderName(result.getString(obj, "user_name", false));
					message.setSenderAvatar(result.getString(obj, "user_avatar", false));
					detailMessages.add(message);
				}

				result.messages = detailMessages;
				return result;
			}
		} catch (Throwable e) {
			Log.d(LOG_TAG, "Parsing message list failed");
			result.setParsingError();
		}
		
		return result;
	}
	
	/**
	 * Common for list of thread
	 */
	protected static JsonMessage loadThreadList(String url) {
		JsonMessage result = new JsonMessage();
		JSONObject json = result.requestAndParseBasicJson(url);
		boolean success = result.isSuccess();
		
		try {
			if (success) {
				ArrayList<MessageThread> detailThreads = new ArrayList<MessageThread>();
				JSONArray aData = json.getJSONArray("data");
				// Fetched once before the loop. It maps each sender's level and group to display
				// icons and a nickname color.
				DataStore dataStore = DataStore.getInstance();
				
				for (int i = 0; i < aData.length(); i++) {
					JSONObject obj = aData.getJSONObject(i);
					MessageThread thread = new MessageThread();
					thread.setThreadId(result.getInt(obj, "thread_id", false));
					thread.setSenderId(result.getInt(obj, "sender_id", false));
					thread.setSenderName(result.getString(obj, "sender_name", false));
					thread.setLastDate(result.getString(obj, "last_date", false));
					thread.setLastMessage(result.getString(obj, "last_message", false));
					thread.setReceiverId(result.getInt(obj, "receiver_id", false));
					thread.setTotalCount(result.getInt(obj, "total_count", false));
					thread.setUnreadCount(result.getInt(obj, "unread_count", false));
					thread.setAvatar(result.getString(obj, "sender_avatar", false));
					thread.setIsSystem(result.getInt(obj, "is_system", false));

					// Level and group are not stored on the thread; only the icon and color looked
					// up from them are. The sender_group value is used twice, once for the color
					// and once for the group icons.
					int level = result.getInt(obj, "sender_level", false);
					int group = result.getInt(obj, "sender_group", false);
					thread.iconLevel = dataStore.getIconLevel(level);
					thread.color = dataStore.getColorForNickname(group);
					thread.iconsGroup = dataStore.getIconsGroup(group);
					
					detailThreads.add(thread);
				}

				// threads stays null if any element throws, and this loader never sets messages.
				result.threads = detailThreads;
				return result;
			}
		} catch (Throwable e) {
			Log.d(LOG_TAG, "Parsing thread list failed");
			result.setParsingError();
		}
		
		return result;
	}
}
