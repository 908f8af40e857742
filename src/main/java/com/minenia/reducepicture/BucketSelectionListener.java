/*
 * Callback that a host implements to receive the bucket id and title of a chosen folder.
 */
package com.minenia.reducepicture;

public interface BucketSelectionListener {

	void openBucket(String albumId, String albumTitle);
	
}
