/*
 * Fills ImageViews with address-book photos without blocking the UI thread. DisplayImage records
 * which phone number each view wants, shows the placeholder, and pushes a request onto a stack
 * shared with one loader thread, which starts on the first request. The loader waits on that
 * stack, pops the newest request, queries the contacts provider, and asks the request's Activity
 * to set the bitmap on the UI thread. The imageViews map is checked before the lookup, after it,
 * and again on the UI thread.
 */
package vn.beldano.fungoal.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * Singleton that looks up address-book photos by phone number on one background thread and sets
 * each on its view on the UI thread. Needs READ_CONTACTS.
 */
public class ContactAvatarLoader {
	private static ContactAvatarLoader shareInstance;
	private final static String LOG_TAG = Const.LOG_PREF + ContactAvatarLoader.class.getSimpleName();

	/**
	 * The phone number each view was last asked to show. A photo for any other number is dropped,
	 * because the view has since been reused for another row.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Shared with the loader thread; every access to its stack synchronizes on the stack, which is
	 * also the monitor the loader waits on.
	 */
	PhotosQueue photosQueue = new PhotosQueue();
	/**
	 * One thread for the life of the singleton; it starts on the first queued request and loops
	 * until interrupted.
	 */
	PhotosLoader photoLoaderThread = new PhotosLoader();
	private Context context;

	/**
	 * The first caller's context is kept (as its application context) for the life of the
	 * instance; later contexts are ignored.
	 */
	public static ContactAvatarLoader getInstance(Context context) {
		if (shareInstance == null) {
			shareInstance = new ContactAvatarLoader(context);
		}
		return shareInstance;
	}

	private ContactAvatarLoader(Context ctx) {
		// Set below normal priority, so photo lookups give way to threads at normal priority.
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		this.context = ctx.getApplicationContext();
	}

	/**
	 * Shows the placeholder stubResId and queues the lookup of the contact photo for phone. A
	 * contact without a photo, or no contact, keeps the placeholder.
	 */
	public void DisplayImage(String phone, Activity activity, ImageView imageView, int stubResId) {
		// Recorded before anything is queued, so from now on any photo still in flight for this
		// view's previous number fails isWanted.
		imageViews.put(imageView, phone);
		imageView.setImageResource(stubResId);
		queuePhoto(phone, activity, imageView);
	}

	/**
	 * Drops any older pending request for this view before pushing, so the newest one wins.
	 */
	private void queuePhoto(String phone, Activity activity, ImageView imageView) {
		photosQueue.Clean(imageView);
		PhotoToLoad p = new PhotoToLoad(phone, activity, imageView);
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}

		// start thread if it's not started yet
		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	/**
	 * The photo of the first contact that has this phone number, or null.
	 */
	private Bitmap getContactPhoto(String phone) {
		ContentResolver cr = context.getContentResolver();
		Bitmap bitmap = null;
		Cursor cursor = null;
		try {
			// Uri.encode keeps characters such as + and # in the number from breaking the path
			// segment.
			Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
			cursor = cr.query(lookupUri, new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
			// Only the first matching row is used; with no match or a null cursor, the result
			// stays null.
			if (cursor != null && cursor.moveToFirst()) {
				long contactId = cursor.getLong(0);
				Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
				InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
				if (is != null) {
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing READ_CONTACTS permission, is only logged, and the
			// method returns null.
			ZLog.e(LOG_TAG, "Can not load the photo of " + phone + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bitmap;
	}

	private boolean isWanted(PhotoToLoad photoToLoad) {
		// A view that is no longer in the map, because the WeakHashMap dropped it, gives null, so
		// equals is false and the request is skipped.
		return photoToLoad.phone.equals(imageViews.get(photoToLoad.imageView));
	}

	private class PhotoToLoad {
		public String phone;
		public Activity activity;
		public ImageView imageView;

		public PhotoToLoad(String p, Activity a, ImageView i) {
			phone = p;
			activity = a;
			imageView = i;
		}
	}

	// stores list of requests to process
	class PhotosQueue {
		/**
		 * LIFO: the newest request, most likely on screen, is served first.
		 */
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		// removes all queued requests for this view
		public void Clean(ImageView image) {
			// Removing at j shifts the next element into j, so j only advances when nothing is
			// removed: for view A and the stack [A, A, B], index 0 is removed twice and then B is
			// kept.
			synchronized (photosToLoad) {
				for (int j = 0; j < photosToLoad.size(); ) {
					if (photosToLoad.get(j).imageView == image)
						photosToLoad.remove(j);
					else
						++j;
				}
			}
		}
	}

	class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					// thread waits until there are requests in the queue
					synchronized (photosQueue.photosToLoad) {
						// This is an if rather than a while: after a wake-up the stack may be
						// empty again, and the null check below handles that.
						if (photosQueue.photosToLoad.size() == 0)
							photosQueue.photosToLoad.wait();
					}

					PhotoToLoad photoToLoad = null;
					// The lock was released between waiting and popping, so the stack may be empty
					// again here; photoToLoad then stays null.
					synchronized (photosQueue.photosToLoad) {
						if (photosQueue.photosToLoad.size() != 0)
							photoToLoad = photosQueue.photosToLoad.pop();
					}

					// Checked first so no lookup is done for a view that has already been reused,
					// and checked again after the slow lookup.
					if (photoToLoad != null && isWanted(photoToLoad)) {
						Bitmap bmp = getContactPhoto(photoToLoad.phone);
						if (bmp != null && isWanted(photoToLoad)) {
							photoToLoad.activity.runOnUiThread(new BitmapDisplayer(bmp, photoToLoad));
						}
					}

					// Thread.interrupted also clears the flag; an interrupt during wait lands in
					// the catch instead. Either way the loop ends and the thread stops.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
				ZLog.e(LOG_TAG, "Loader stopped: " + e.getMessage());
			}
		}
	}

	// Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		PhotoToLoad photoToLoad;

		public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
			bitmap = b;
			photoToLoad = p;
		}

		/**
		 * Checked again here: the view may have been reused between the lookup and this run.
		 */
		public void run() {
			if (isWanted(photoToLoad)) {
				photoToLoad.imageView.setImageBitmap(bitmap);
			}
		}
	}
}
