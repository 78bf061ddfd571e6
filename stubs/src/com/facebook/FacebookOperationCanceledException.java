// Stands in for the Facebook SDK 3.x FacebookOperationCanceledException (the user cancelled).
package com.facebook;

/**
 * Has only the no-argument constructor, where the SDK class also takes a message.
 */
public class FacebookOperationCanceledException extends FacebookException {
}
