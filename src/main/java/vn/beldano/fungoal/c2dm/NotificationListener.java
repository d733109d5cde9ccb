/*
 * Callback contract for passing notification text or a count to a receiver.
 */
package vn.beldano.fungoal.c2dm;

public interface NotificationListener {
	
	public abstract void onShowNotification(String title, String content);

	public abstract void onTestNotification(String tile);
	
	public abstract void onShowNotificationOnTitle(int count);
}
