// Stand-in for the social sign-in library's FacebookError (an error answered by the service).
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message here; the library's FacebookError also takes an error type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
