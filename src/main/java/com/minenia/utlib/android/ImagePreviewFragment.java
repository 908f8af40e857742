package com.minenia.utlib.android;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o1soft.lib.base.DateUtil;
import com.o1soft.lib.base.ImageUtils;

/**
 * Shows one picture with its info lines, marked with an icon. Flags pick the lines: 1 title,
 * 2 pixel size, 4 file size, 8 date, 16 path; 31 shows them all.
 */
public class ImagePreviewFragment extends Fragment {

    private ImageView imageView;
    private TextView infoView;

    private Uri uri;
    private int flags;
    private int iconRes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(getActivity());
        layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        infoView = new TextView(getActivity());
        layout.addView(infoView);
        if (uri != null) show();
        return layout;
    }

    /**
     * Shows the picture at the Uri now, or once the view exists.
     */
    public void setImage(Uri uri, int flags, int iconRes) {
        this.uri = uri;
        this.flags = flags;
        this.iconRes = iconRes;
        if (infoView != null) show();
    }

    private void show() {
        Context context = getActivity();
        imageView.setImageBitmap(ImageUtils.decodeResizedUri(context, uri, 1024, 1024, 2, false, true));
        StringBuilder info = new StringBuilder();
        Cursor c = context.getContentResolver().query(uri, new String[]{
                MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT, MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATA},
                null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                if ((flags & 1) != 0) info.append(c.getString(0)).append('\n');
                if ((flags & 2) != 0) info.append(c.getInt(1)).append(" x ").append(c.getInt(2)).append(" px\n");
                if ((flags & 4) != 0) info.append(c.getLong(3) / 1024L).append(" kb\n");
                if ((flags & 8) != 0) info.append(DateUtil.formatDateTime(c.getLong(4) * 1000L)).append('\n');
                if ((flags & 16) != 0) info.append(c.getString(5));
            }
            c.close();
        }
        infoView.setText(info.toString().trim());
        infoView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }
}
