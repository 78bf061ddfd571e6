// Stands in for the Facebook SDK 3.x HttpMethod of a Graph API request.
package com.facebook;

/**
 * Lacks DELETE, which the SDK enum also has.
 */
public enum HttpMethod {
	GET, POST
}
