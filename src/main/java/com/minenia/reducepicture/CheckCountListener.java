/*
 * Receives the number of checked thumbnails whenever the adapter's selection changes or a reload
 * refreshes it.
 */
package com.minenia.reducepicture;

public interface CheckCountListener {
	
	public void onCountChanged(int count);
}
