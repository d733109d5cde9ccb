/*
 * Runs one HTTP request on whatever thread calls run(), then exposes the result to other threads
 * through flags guarded by lock. The constructor picks the mode: a plain URLConnection download, a
 * multipart JPEG upload of a Bitmap, a GET when no form pairs are given, or a form POST. run()
 * sends the request through one static shared client, reads the body as UTF-8 text, and then sets
 * completed. Until then isFinished, getInputStream and getContentSize return nothing useful, and
 * abort or close cause a pending result to be dropped.
 */
package vn.beldano.fungoal.network;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.utils.ZLog;

public class ContentDownloader implements Runnable {

	/**
	 * Used as both the connect timeout and the socket read timeout, in milliseconds.
	 */
	protected final static int		TIMEOUT		= 30000;
	/**
	 * Sent as the User-Agent header on every request made through the shared client.
	 */
	protected final static String	USER_AGENT	= "Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; HTC Desire 1.19.161.5 Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";
	protected final static String	LOG_TAG		= ContentDownloader.class.getSimpleName();

	/**
	 * Guards aborted, completed and requestIsSuccess, which run() writes on the worker thread and
	 * other threads read.
	 */
	protected Object				lock		= new Object();

	/**
	 * One client for all instances, created lazily by getHttpClientInstance().
	 */
	private static DefaultHttpClient shareHttpClient = null;
	protected boolean				aborted		= false;
	protected boolean				completed	= false;
	protected boolean				requestIsSuccess = false;
	HttpResponse					response	= null;

	protected String				url;
	protected String				responseText	= null;
	private HttpGet					httpGet		= null;
	private HttpPost				httpPost	= null;
	private URLConnection			urlConnection = null;

	private InputStream				instream;
	private List<NameValuePair> 	submit		= null;
	/**
	 * Zero means the length has not been read yet, and getContentSize() then fetches it.
	 */
	private int 					mDeclaredContentLength = 0;
	
	/**
	 * When true, run() only opens a URLConnection and sends nothing through the HTTP client, so
	 * response stays null.
	 */
	private boolean					wantDownloader = false;
	
	private boolean					isImage = false;
	
	private Bitmap					mBitmap;
	
	RequestStatusListener			requestListener = null;

	// ----------------------------------------------------------------
	protected ContentDownloader(String _url, List<NameValuePair> _content, RequestStatusListener _requestListener, boolean _wantDownloader) {
		isImage = false;
		submit = _content;
		url = _url;
		requestListener = _requestListener;
		wantDownloader = _wantDownloader;
	}
	
	protected ContentDownloader(String _url, Bitmap _content, RequestStatusListener _requestListener, boolean _wantDownloader) {
		isImage = true;
		mBitmap = _content;
		url = _url;
		requestListener = _requestListener;
		wantDownloader = _wantDownloader;
	}
	
	protected ContentDownloader(String _url, RequestStatusListener _requestListener, boolean _wantDownloader) {
		isImage = false;
		submit = null;
		url = _url;
		requestListener = _requestListener;
		wantDownloader = _wantDownloader;
	}

	// ----------------------------------------------------------------
	protected static HttpClient getHttpClientInstance() {
		// Builds the shared client once. A throwaway default client supplies the scheme registry
		// and the params (redirects on, user agent, 30 s timeouts), and a client on a
		// ThreadSafeClientConnManager then replaces it.
		if (shareHttpClient == null) {
			shareHttpClient = new DefaultHttpClient();
			HttpClientParams.setRedirecting(shareHttpClient.getParams(), true);
			ClientConnectionManager mgr = shareHttpClient.getConnectionManager();

			HttpParams params = shareHttpClient.getParams();
			params.setParameter(CoreProtocolPNames.USER_AGENT, USER_AGENT);
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			shareHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
		}
		return shareHttpClient;
	}

	
	public boolean isFinished() {
		synchronized (lock) {
			return completed;
		}
	}
	
	public boolean isSuccess(){
		synchronized (lock){
			return requestIsSuccess;
		}
	}

	public void abort() {
		synchronized (lock) {
			aborted = true;
		}
	}

	/**
	 * Returns null until run() has set completed. After that it opens the body once, caches it in
	 * instream and records the declared length, so later calls return the same stream. Errors
	 * other than IOException are swallowed and may leave the result null.
	 */
	public InputStream getInputStream() throws IOException {
		synchronized (lock) {
			if (!completed) {
				return null;
			}
		}
		if (instream != null) {
			return instream;
		}

		try {
			if (response != null) {
				HttpEntity entity = response.getEntity();
				mDeclaredContentLength = (int)entity.getContentLength();
				instream = entity.getContent();
				entity.consumeContent();
			} else {
				instream = urlConnection.getInputStream();
				mDeclaredContentLength = urlConnection.getContentLength();
			}
		} catch (IOException ioe) {
			throw ioe;
		} catch (Throwable e) {
		}
		return instream;
	}

	/**
	 * Returns -1 before completion. Otherwise it returns the declared length, reading it from the
	 * entity or the connection only when no stream was opened and no length was recorded yet. An
	 * unknown length comes back negative from either source.
	 */
	public int getContentSize() {
		synchronized (lock) {
			if (!completed) {
				return -1;
			}
		}

		// avoid using getContentLength() if something is being streamed back
		if (this.instream == null && mDeclaredContentLength == 0) {
			if (response != null) {
				mDeclaredContentLength = (int)response.getEntity().getContentLength();
			} else {
				mDeclaredContentLength = urlConnection.getContentLength();
			}
		}
		return mDeclaredContentLength;
		
	}

	/**
	 * Drops the listener so no callback follows. A finished request has its stream closed and its
	 * references released, while an unfinished one is flagged aborted so run() discards its
	 * response instead of reporting success.
	 */
	public void close() {
		synchronized (lock) {
			requestListener = null;
			if (completed) {
				if (instream != null) {
					try {
						instream.close();
					} catch (IOException ex) {
					}
				}
				response = null;
				httpGet = null;
				httpPost = null;
				urlConnection = null;
			} else {
				aborted = true;
			}
		}
	}
	
	/**
	 * Called by run() while it holds lock and before completed is set, so inside the callback
	 * isFinished() is still false and getInputStream() returns null.
	 */
	protected void onDone(){
		if(requestListener != null){
			requestListener.onRequestDone();
		}
	}
	
	/**
	 * Reads the body once as UTF-8 and caches it, so later calls return the cached text. Any
	 * failure, including having no response in URLConnection mode, leaves the text null.
	 */
	protected String convertResponseToString(){
		if(responseText == null){
			try{
				HttpEntity entity = response.getEntity();

				responseText = EntityUtils.toString(entity, HTTP.UTF_8);
	
				entity.consumeContent();
			} catch (Throwable e) {
				
			}
		}
		return responseText;
	}

	// ----------------------------------------------------------------
	@Override
	public void run() {
		// Resets the flags so a reused instance reports not finished until this pass ends.
		try {
			synchronized (lock) {
				requestIsSuccess = false;
				completed = false;
			}
			
			// create random ID for request to tell apart log lines of concurrent requests
			String random = Integer.toString((int)(Math.random()*10000));
			String requestId = "REQUEST [" + random + "]";
			
			ZLog.i(LOG_TAG, "====================");
			ZLog.i(LOG_TAG, requestId + " start with url: ");
			ZLog.i(LOG_TAG, url);
			ZLog.i(LOG_TAG, "====================");

			// execute request
			HttpClient httpclient = getHttpClientInstance();            
			
			// Only one branch runs, in this order of precedence: download mode wins over image
			// upload, and image upload wins over the form content.
			if(wantDownloader){
				URL objUrl = new URL(url);
				urlConnection = objUrl.openConnection();
			} else if (isImage){
			    ByteArrayOutputStream bos = new ByteArrayOutputStream();
			    // The bitmap is sent as a JPEG at quality 75 in a multipart part named data with
			    // file name avatar.jpg, next to a fixed photoCaption text field.
			    mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
			    byte[] data = bos.toByteArray();
			    ByteArrayBody bab = new ByteArrayBody(data, "avatar.jpg");
			    
			    MultipartEntity reqEntity = new MultipartEntity(
			                    HttpMultipartMode.BROWSER_COMPATIBLE);

			            reqEntity.addPart("data", bab);
			            
			            reqEntity.addPart("photoCaption", new StringBody("userAvatar"));
			            
			    httpPost = new HttpPost(url);
			    httpPost.setEntity(reqEntity);
			         
			    response = httpclient.execute(httpPost);  
			} else if (submit == null) {
				httpGet = new HttpGet(url);
				response = httpclient.execute(httpGet);
			} else {
				httpPost = new HttpPost(url);
				ZLog.i(LOG_TAG, requestId + " POST DATA: " + submit.toString());
				// Special Case
				if(!StringHelper.isBlank(submit.get(0).getName())){
					UrlEncodedFormEntity se = new UrlEncodedFormEntity(submit, HTTP.UTF_8);
					se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));
					httpPost.setEntity(se);
				} else {
					ZLog.i(LOG_TAG, requestId + " POST special case");
					StringEntity en = new StringEntity(submit.get(0).getValue());      
					en.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));
					httpPost.setEntity(en);				
				}
				response = httpclient.execute(httpPost);
			}
			
			// Reads the body here so that the text is already available when onDone() fires.
			convertResponseToString();
			ZLog.i(LOG_TAG, "====================");
			ZLog.i(LOG_TAG, requestId + " RESPONSE");
			ZLog.i(LOG_TAG, responseText);
			ZLog.i(LOG_TAG, "====================");

			// check result
			synchronized (lock) {
				// Success and the callback happen only if neither abort() nor close() was called
				// while the request ran. An aborted request just drops its references and stays
				// unsuccessful.
				if (!this.aborted) {
					requestIsSuccess = true;
					onDone();
					completed = true;
				} else {
					ZLog.i(LOG_TAG, requestId + ": aborted");

					response = null;
					httpGet = null;
					httpPost = null;
					urlConnection = null;
				}
			}

        } catch (ClientProtocolException e) {
			// A failed request leaves isSuccess() reporting false.
			requestIsSuccess = false;
			ZLog.e(LOG_TAG, e.getClass().getName() + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			requestIsSuccess = false;
			ZLog.e(LOG_TAG, e.getClass().getName() + e.getMessage());
			e.printStackTrace();
		} catch (Throwable t) {
			requestIsSuccess = false;
			t.printStackTrace();
		} finally {
			synchronized (lock) {
				// Set on every exit, including failures and aborts, so isFinished() turns true
				// even when onDone() was never called.
				completed = true;
			}
		}
	}
}
