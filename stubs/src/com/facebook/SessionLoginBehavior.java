// Stands in for the Facebook SDK 3.x SessionLoginBehavior (how a login screen would be shown).
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * The SDK also has SSO_WITH_FALLBACK and SSO_ONLY.
	 */
	SUPPRESS_SSO
}
