/*
 * A view can report a choice, such as a menu position, to its owner without knowing the owner's
 * class.
 */
package jp.valnovel.android.hsb;

/**
 * Receives a single int message from a view or popup.
 */
public interface Messageable {
	public void sendMessage(int what);
}
