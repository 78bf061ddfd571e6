// Stands in for the Facebook SDK 3.x FacebookException.
package com.facebook;

/**
 * Has only the no-argument constructor, where the SDK class also takes a message or a cause.
 */
public class FacebookException extends RuntimeException {
}
