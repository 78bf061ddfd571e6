/*
 * Lets code outside an activity post dialog work to that activity's handler, checking isActive
 * first so nothing shows on a screen that is gone.
 */
package jp.valnovel.android.hsb;

import android.os.Handler;

/**
 * A context that wants dialogs posted to its handler and shown only while it is active.
 */
public interface IDuHandler {
	public Handler getActivityHandler();

	public boolean isActive();
}
