/*
 * A singleton holds the stack: callers push activities as they appear and pop them as they go. The
 * other methods finish chosen groups of them or report which kinds are alive. The stack is a
 * java.util.Stack, so push and peek work on its top while remove and iteration reach every entry.
 */
package jp.valnovel.android.hsb.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.StartActivity;

/**
 * Stack of the app's live activities, the top one being the current screen.
 */
public class ScreenManager {

	/**
	 * Created lazily with no locking; AppTest sets this field back to null before each test.
	 */
	private static ScreenManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	public void popActivity(Activity activity) {
		// Removes the activity wherever it sits, not only from the top; an activity that is not
		// tracked is ignored.
		activityStack.remove(activity);
	}

	public Activity currentActivity() {
		// Null when nothing is tracked.
		return activityStack.isEmpty() ? null : activityStack.peek();
	}

	public void popAllActivity() {
		// Iterates over a copy, so the stack can change during the loop without a
		// ConcurrentModificationException.
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			a.finish();
		}
		// Cleared afterwards, so the stack ends up empty whatever finish did.
		activityStack.clear();
	}

	public void popAllActivityWithOutMain() {
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			// Every MainActivity stays tracked and alive; all other activities are finished and
			// removed.
			if (!(a instanceof MainActivity)) {
				a.finish();
				activityStack.remove(a);
			}
		}
	}

	public void popAllActivityWithOutCurrent() {
		Activity current = currentActivity();
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			// Compared by identity with the top entry; on an empty stack the loop has nothing to
			// visit.
			if (a != current) {
				a.finish();
				activityStack.remove(a);
			}
		}
	}

	public boolean containsMainActivity() {
		for (Activity a : activityStack) {
			if (a instanceof MainActivity)
				return true;
		}
		return false;
	}

	public boolean containsStartActivity() {
		for (Activity a : activityStack) {
			if (a instanceof StartActivity)
				return true;
		}
		return false;
	}
}
