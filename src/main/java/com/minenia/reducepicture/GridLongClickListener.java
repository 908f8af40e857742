/*
 * A long press on the grid acts as a tap on the fragment's multi-select button, unless the app's
 * menuKeyPatched flag is set.
 */
package com.minenia.reducepicture;

import android.view.View;

class GridLongClickListener implements View.OnLongClickListener {
	
	final ResizeFragment fragment;

	GridLongClickListener(ResizeFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public boolean onLongClick(View view) {
		if (!fragment.app.menuKeyPatched) {
			fragment.multiButton.performClick();
		}
	
		// The press is consumed in both cases.
		return true;
	}

}
