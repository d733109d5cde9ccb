/*
 * Shows remote images in ImageViews without blocking the UI thread. DisplayImage records the URL
 * each view should show and answers from the LruCache when it can. Otherwise it pushes a
 * PhotoToLoad onto a shared stack. The single PhotosLoader thread waits on that stack, downloads
 * through getBitmap, caches the result and posts a BitmapDisplayer to the request's activity.
 * isWanted checks each request against the imageViews map before the download, after it and on the
 * UI thread, so results for reused views are dropped.
 */
package vn.beldano.fungoal.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

import vn.beldano.fungoal.utils.Const;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.utils.ZLog;

/**
 * Singleton that loads images by URL on one background thread, keeps them in a memory cache and
 * sets each on its view on the UI thread. Call DisplayImage on the UI thread.
 */
public class ImageLoader {
	private static ImageLoader shareInstance;
	private final static String LOG_TAG = Const.LOG_PREF + ImageLoader.class.getSimpleName();

	/**
	 * Bitmaps by URL, bounded to an eighth of the heap.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Row bytes times height is the size of the pixel buffer; for example, 100 rows of 400
			// bytes weigh 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * The URL each view was last asked to show. A result for any other URL is dropped, because the
	 * view has since been reused for another row.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Shared by the UI thread, which pushes and cleans, and the loader thread, which pops; the
	 * stack's own monitor guards every access.
	 */
	PhotosQueue photosQueue = new PhotosQueue();
	/**
	 * Started by the first queuePhoto while its state is still NEW; one thread serves all requests
	 * in turn.
	 */
	PhotosLoader photoLoaderThread = new PhotosLoader();
	private boolean allowRedirect = false;

	/**
	 * The context is not kept: the loader needs none.
	 */
	public static ImageLoader getInstance(Context context) {
		if (shareInstance == null) {
			shareInstance = new ImageLoader();
		}
		return shareInstance;
	}

	private ImageLoader() {
		// One step below normal priority, so loading gives way to the UI thread.
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
	}

	/**
	 * Callers set it before loading avatars, whose URLs may redirect. The download path follows
	 * HTTP redirects by itself, so this only records the wish.
	 */
	public void setAllowRedirect(boolean allowRedirect) {
		this.allowRedirect = allowRedirect;
	}

	/**
	 * Shows the cached image for url at once. Otherwise shows the placeholder stubResId (-1 means
	 * none: the view keeps what it shows) and queues the download. A blank url only shows the
	 * placeholder.
	 */
	public void DisplayImage(String url, Activity activity, ImageView imageView, int stubResId) {
		// A null url is stored as an empty string so the map never holds null. This put also
		// replaces the view's previous URL, which makes any result still pending for that view
		// unwanted.
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bitmap = StringHelper.isBlank(url) ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (stubResId != -1) {
			imageView.setImageResource(stubResId);
		}
		if (!StringHelper.isBlank(url)) {
			queuePhoto(url, activity, imageView);
		}
	}

	/**
	 * Drops any older pending request for this view before pushing, so the newest one wins.
	 */
	private void queuePhoto(String url, Activity activity, ImageView imageView) {
		// Cleaning first keeps at most one pending request per view.
		photosQueue.Clean(imageView);
		PhotoToLoad p = new PhotoToLoad(url, activity, imageView);
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			// notifyAll wakes the loader if it is waiting on this same monitor.
			photosQueue.photosToLoad.notifyAll();
		}

		// start thread if it's not started yet
		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	/**
	 * Downloads url with the app's ContentDownloader on the calling thread and decodes it. Null
	 * when the download or the decoding failed.
	 */
	private Bitmap getBitmap(String url) {
		// Built and run on the loader thread, so the download blocks only that thread.
		ContentDownloader downloader = new ContentDownloader(url, null, true);
		downloader.run();
		Bitmap bitmap = null;
		if (downloader.isSuccess()) {
			try {
				InputStream is = downloader.getInputStream();
				if (is != null) {
					bitmap = BitmapFactory.decodeStream(is);
				}
			} catch (Throwable t) {
				ZLog.e(LOG_TAG, "Can not load image " + url + ": " + t.getMessage());
			}
		}
		downloader.close();
		return bitmap;
	}

	private boolean isWanted(PhotoToLoad photoToLoad) {
		// url cannot be null here, because DisplayImage queues only non-blank URLs; a view with no
		// entry gives null and so false.
		return photoToLoad.url.equals(imageViews.get(photoToLoad.imageView));
	}

	private class PhotoToLoad {
		public String url;
		public Activity activity;
		public ImageView imageView;

		public PhotoToLoad(String u, Activity a, ImageView i) {
			url = u;
			activity = a;
			imageView = i;
		}
	}

	// stores list of photos to download
	class PhotosQueue {
		/**
		 * LIFO: the newest request, most likely on screen, is served first.
		 */
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		// removes all queued requests for this view
		public void Clean(ImageView image) {
			synchronized (photosToLoad) {
				// j moves on only when nothing was removed, because remove shifts the next element
				// into position j.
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
					// thread waits until there are images to load in the queue
					synchronized (photosQueue.photosToLoad) {
						// The wait releases the monitor until queuePhoto notifies. The next block
						// checks the size again, so a wakeup that finds the stack empty just
						// loops.
						if (photosQueue.photosToLoad.size() == 0)
							photosQueue.photosToLoad.wait();
					}

					PhotoToLoad photoToLoad = null;
					synchronized (photosQueue.photosToLoad) {
						if (photosQueue.photosToLoad.size() != 0)
							photoToLoad = photosQueue.photosToLoad.pop();
					}

					// A view reused for another URL while this waited needs nothing.
					if (photoToLoad != null && isWanted(photoToLoad)) {
						// The cache is read again because an earlier request for the same URL may
						// have filled it while this one waited.
						Bitmap bmp = memoryCache.get(photoToLoad.url);
						if (bmp == null) {
							bmp = getBitmap(photoToLoad.url);
							if (bmp != null) {
								memoryCache.put(photoToLoad.url, bmp);
							}
						}
						if (bmp != null && isWanted(photoToLoad)) {
							photoToLoad.activity.runOnUiThread(new BitmapDisplayer(bmp, photoToLoad));
						}
					}

					// An interrupt ends the loop here, or through InterruptedException when it
					// arrives during the wait.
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
		 * Checked again here: the view may have been reused between the download and this run.
		 */
		public void run() {
			if (isWanted(photoToLoad)) {
				photoToLoad.imageView.setImageBitmap(bitmap);
			}
		}
	}
}
