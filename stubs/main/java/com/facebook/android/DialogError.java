// Stand-in for the social sign-in library's DialogError (a failure of a service dialog).
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message here; the library's DialogError also takes an error code and a failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
