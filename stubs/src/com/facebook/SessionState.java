// Stands in for the Facebook SDK 3.x SessionState: the states a stand-in Session goes through.
package com.facebook;

public enum SessionState {
	/**
	 * The SDK also has OPENING and CLOSED_LOGIN_FAILED.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
