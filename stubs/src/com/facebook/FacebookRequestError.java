// Stands in for the Facebook SDK 3.x FacebookRequestError: why a Graph API request failed.
package com.facebook;

/**
 * Keeps only a message, where the SDK class also gives error codes and a category.
 */
public class FacebookRequestError {

	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
