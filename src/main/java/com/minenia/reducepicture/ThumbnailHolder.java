/*
 * Holds a cell's thumbnail, info text and checkbox as its view tag, so bindView and setAllChecked
 * need no view lookups.
 */
package com.minenia.reducepicture;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ThumbnailHolder{

	final ThumbnailAdapter adapter;

	ThumbnailHolder(ThumbnailAdapter adapter){
		this.adapter = adapter;
	}

	ImageView thumbnail;
	TextView infoText;
	CheckBox checkBox;
}
