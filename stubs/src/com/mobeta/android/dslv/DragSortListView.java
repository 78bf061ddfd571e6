// Stands in for DragSortListView (com.mobeta.android.dslv), a ListView whose rows are reordered by
// dragging. There is no drag gesture here: moveItem(from, to) makes the drop a drag would end with.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private boolean dragEnabled = true;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	/** The row a drag lifts is not drawn here, so the controller is not needed for it. */
	public void setFloatViewManager(DragSortController manager) {
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	/** Drops the row at from onto position to, when dragging is enabled. */
	public void moveItem(int from, int to) {
		if (dragEnabled && dropListener != null)
			dropListener.drop(from, to);
	}
}
