/*
 * Specialises ContentDownloader for text responses. Every constructor turns download mode off, the
 * body is offered only as a string, and its size is counted from that string once the string
 * exists.
 */
package vn.beldano.fungoal.network;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

public class NetworkRequest extends ContentDownloader {

	// ----------------------------------------------------------------
	protected NetworkRequest(String _url, RequestStatusListener _requestListener) {
		super(_url, _requestListener, false);
	}

	protected NetworkRequest(String _url, List<NameValuePair> _content, RequestStatusListener _requestListener) {
        super(_url, _content, _requestListener, false);
	}
	
	protected NetworkRequest(String _url, String title, List<NameValuePair> _content, int sticky, RequestStatusListener _requestListener) {
        super(_url, _content, _requestListener, false);
	}
	
	protected NetworkRequest(String _url, Bitmap _content, RequestStatusListener _requestListener) {
        super(_url, _content, _requestListener, false);
	}

	// ----------------------------------------------------------------
	public String getResponseText() {
		return this.responseText;
	}
	
	/**
	 * Always null, so callers read the body through getResponseText() instead.
	 */
	public InputStream getInputStream() throws IOException{
		return null;
	}
	
	public int getContentSize() {
		// Counts the UTF-16 chars of the decoded text rather than bytes, and falls back to the
		// declared length when no text was read.
		return responseText != null ? responseText.length(): super.getContentSize();
	}
	
	protected void onDone(){
		// Fills responseText before the listener runs. convertResponseToString returns the copy
		// that run() has already cached.
		responseText = convertResponseToString();
		super.onDone();
	}
}
