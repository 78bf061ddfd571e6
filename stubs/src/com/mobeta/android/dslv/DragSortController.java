// Stands in for DragSortController (com.mobeta.android.dslv), which turns touches on a
// DragSortListView into drags. There is no drag gesture here (DragSortListView.moveItem drops
// instead), so its settings are taken and touches pass through.
package com.mobeta.android.dslv;

import android.view.MotionEvent;
import android.view.View;

public class DragSortController implements View.OnTouchListener {

	public static final int ON_DOWN = 0;
	public static final int CLICK_REMOVE = 0;

	public DragSortController(DragSortListView dslv) {
	}

	public void setDragHandleId(int id) {
	}

	public void setClickRemoveId(int id) {
	}

	public void setRemoveEnabled(boolean enabled) {
	}

	public void setSortEnabled(boolean enabled) {
	}

	public void setDragInitMode(int mode) {
	}

	public void setRemoveMode(int mode) {
	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
