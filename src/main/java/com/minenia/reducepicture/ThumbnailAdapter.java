/*
 * Binds image cursor rows to grid cells; each cell shows a Picasso thumbnail, an info text of
 * size, file length, GPS mark and modification date, and a checkbox in check mode 1. The info
 * background color ranks each image against the screen's short and long sides, taken from the
 * constructor's point, and the ImageSizeLimits thresholds. Checked state lives in checkedIds,
 * keyed by row id rather than held in the views, so recycled cells are restored in bindView. Each
 * change to that map through a checkbox, selectAll or clearSelection reports the new count to the
 * CheckCountListener, while setMode empties it silently.
 */
package com.minenia.reducepicture;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kuaisuyasuotupiangongju.hgf.R;
import com.minenia.utlib.android.ImageSizeLimits;
import com.o1soft.lib.base.DateUtil;
import com.o1soft.lib.base.DebugLog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class ThumbnailAdapter extends CursorAdapter implements CompoundButton.OnCheckedChangeListener {
	private final LayoutInflater inflater;

	/**
	 * 0 hides checkboxes and 1 shows them; setMode maps any other value to 0.
	 */
	private int checkMode;

	/**
	 * Ordered so that shortSide is at most longSide whatever the device orientation; e.g. 1080 x
	 * 1920 and 1920 x 1080 both give 1080 and 1920.
	 */
	private int shortSide;
	private int longSide;

	/**
	 * Reused for every cell and cleared at the start of bindView.
	 */
	private StringBuilder infoBuilder;

	private CheckCountListener selectionListener;

	/**
	 * Maps row id to true for each checked row; unchecked rows are removed, never stored as false,
	 * so size() is the checked count.
	 */
	HashMap checkedIds;

	@SuppressLint("UseSparseArrays")
	public ThumbnailAdapter(Context context, Cursor cursor, int flags, Point point) {
		super(context, cursor, flags);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		checkMode = 0;
		checkedIds = new HashMap();
		if (point.x < point.y) {
			shortSide = point.x;
			longSide = point.y;
		} else {
			shortSide = point.y;
			longSide = point.x;
		}

		infoBuilder = new StringBuilder();
	}

	@SuppressLint("InflateParams")
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.layout_thumbnail_item, null);

		ThumbnailHolder holder = new ThumbnailHolder(this);
		holder.thumbnail = (ImageView) view.findViewById(R.id.imgPictView);
		holder.infoText = (TextView) view.findViewById(R.id.txtInfoView);
		holder.checkBox = (CheckBox) view.findViewById(R.id.ckbSelector);
		// The adapter serves as the listener for every checkbox and finds the row through the
		// checkbox tag set in bindView.
		holder.checkBox.setOnCheckedChangeListener(this);
		view.setTag(holder);

		view.setBackgroundResource(R.drawable.bg_thumbnail_color);

		// クリックとロングクリックを親のグリッドに渡す
		view.setOnClickListener(new ThumbnailClickListener(this,holder,parent));
		view.setOnLongClickListener(new ThumbnailLongClickListener(this,parent));

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ThumbnailHolder holder = (ThumbnailHolder) view.getTag();

		long id = cursor.getLong(0);

		infoBuilder.setLength(0);

		// Width and height columns are read only on Jelly Bean and later; older devices always get
		// the no-size color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			int imageWidth = cursor.getInt(10);
			int imageHeight = cursor.getInt(11);

			// A zero in either side gives the no-size color and no dimension text.
			if (imageWidth * imageHeight > 0) {
				infoBuilder.append(imageWidth).append(" x ").append(imageHeight).append(" px").append(" / ");

				// Portrait example on a 1080 x 1920 screen: 1000 x 1800 fits and is large if 1800
				// exceeds LONG_LARGE, middle if 1800 exceeds LONG_MIDDLE and 1000 exceeds
				// SHORT_MIDDLE, and small otherwise; 1200 x 1800 gets the over-screen color.
				// Square images take the landscape branch.
				if (imageWidth < imageHeight) {
					// 縦長画像
					if (imageWidth <= shortSide && imageHeight <= longSide) {
						if (imageHeight > ImageSizeLimits.LONG_LARGE) {
							holder.infoText.setBackgroundColor(AppKeys.COLOR_LARGE);
						} else if (imageHeight > ImageSizeLimits.LONG_MIDDLE && imageWidth > ImageSizeLimits.SHORT_MIDDLE) {
							holder.infoText.setBackgroundColor(AppKeys.COLOR_MIDDLE);
						} else {
							holder.infoText.setBackgroundColor(AppKeys.COLOR_SMALL);
						}
					} else {
						holder.infoText.setBackgroundColor(AppKeys.COLOR_OVER_SCREEN);
					}
				} else {
					// 横長画像
					if (imageHeight <= shortSide && imageWidth <= longSide) {
						if (imageWidth > ImageSizeLimits.LONG_LARGE) {
							holder.infoText.setBackgroundColor(AppKeys.COLOR_LARGE);
						} else if (imageWidth > ImageSizeLimits.LONG_MIDDLE && imageHeight > ImageSizeLimits.SHORT_MIDDLE) {
							holder.infoText.setBackgroundColor(AppKeys.COLOR_MIDDLE);
						} else {
							holder.infoText.setBackgroundColor(AppKeys.COLOR_SMALL);
						}
					} else {
						holder.infoText.setBackgroundColor(AppKeys.COLOR_OVER_SCREEN);
					}
				}
			} else {
				holder.infoText.setBackgroundColor(AppKeys.COLOR_NO_SIZE);
			}
		} else {
			holder.infoText.setBackgroundColor(AppKeys.COLOR_NO_SIZE);
		}
		// Bytes are shown as whole kilobytes by integer division, e.g. 2,500,000 becomes 2441 kb;
		// a length of zero adds nothing, including the line break before the date.
		long fileLength = cursor.getLong(7);
		if (fileLength > 0) {
			long fileLengthK = fileLength / 1024L;
			infoBuilder.append(fileLengthK).append(" kb\n");
		}

		double latitude = cursor.getDouble(8);
		double longitude = cursor.getDouble(9);
		// A position of exactly 0,0 counts as no GPS.
		if (latitude != 0 || longitude != 0) infoBuilder.append("[GPS] ");

		long dateModified = cursor.getLong(6);
		// Seconds are turned into milliseconds for DateUtil.
		dateModified *= 1000;
		infoBuilder.append(DateUtil.formatDateTime(dateModified));

		holder.infoText.setText(infoBuilder.toString());

		// The tag is set before setChecked because setChecked can fire onCheckedChanged, which
		// reads the tag; a recycled box being unchecked therefore removes this row's id, not the
		// previous row's.
		if (checkMode == 1) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setTag(id);
			Boolean checked = (Boolean) checkedIds.get(id);
			if (checked == null) checked = false;
			holder.checkBox.setChecked(checked);

		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		// 画像読み込み
		DebugLog.logValue(this.getClass().getSimpleName(), id);

		// ThumbnailClickListener reads the row id from this tag.
		holder.thumbnail.setTag(id);

		// Each image loads from its content Uri, scaled and center-cropped to 135 x 240, showing a
		// loading placeholder meanwhile.
		Picasso.with(context).load(ContentUris.withAppendedId(ImageCursorLoader.CONTENT_URI, id)).resize(135, 240).centerCrop().placeholder(R.drawable.loading).into(holder.thumbnail);
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		return super.swapCursor(newCursor);
	}

	public void setSelectionListener(CheckCountListener listener) {
		selectionListener = listener;
	}

	public void setMode(int mode) {
		// Every switch drops all checks without notifying the listener, and the redraw shows or
		// hides the checkboxes.
		checkMode = mode == 1 ? 1 : 0;
		checkedIds.clear();

		notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		long id = (Long) button.getTag();
		if (isChecked) {
			checkedIds.put(id, isChecked);
		} else {
			checkedIds.remove(id);
		}
		if (selectionListener != null) {
			selectionListener.onCountChanged(checkedIds.size());
		}
	}

	/**
	 * Marks every row of the current cursor, not only the visible ones, and reports the total;
	 * when the cursor is null or empty it returns false and leaves the map unchanged. On-screen
	 * checkboxes are not redrawn here.
	 */
	public boolean selectAll() {
		boolean result = false;
		Cursor cursor = this.getCursor();
		if (cursor != null && cursor.moveToFirst()) {
			checkedIds.clear();
			do {
				long id = cursor.getLong(0);
				checkedIds.put(id, true);
			} while (cursor.moveToNext());

			result = true;
			if (selectionListener != null) {
				selectionListener.onCountChanged(checkedIds.size());
			}
		}
		return result;
	}

	/**
	 * Always returns true and reports zero; like selectAll, it leaves on-screen checkboxes as they
	 * are.
	 */
	public boolean clearSelection() {
		checkedIds.clear();

		if (selectionListener != null) {
			selectionListener.onCountChanged(0);
		}
		return true;
	}

	@Override
	public long getItemId(int position) {
		Cursor cursor = this.getCursor();
		long id = 0;
		if (cursor != null) {
			if (cursor.moveToPosition(position)) {
				id = cursor.getLong(0);
			}
		}
		return id;
	}

}
