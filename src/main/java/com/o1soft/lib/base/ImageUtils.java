package com.o1soft.lib.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture helpers: bounds, decoding to a size, saving, file names, EXIF and media-store rows.
 */
public final class ImageUtils {

    /**
     * EXIF tags carried over to a reduced copy; the size and orientation are written anew.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD};

    private ImageUtils() {
    }

    /**
     * Bounds-only decode: outWidth, outHeight and outMimeType, or -1 and null when unreadable.
     */
    public static BitmapFactory.Options getImageOptions(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }

    /**
     * Decodes the picture at a content Uri upright by its media-store orientation. See decode.
     */
    public static Bitmap decodeResizedUri(Context context, Uri uri, int width, int height, int mode,
                                          boolean enlarge, boolean rotate) {
        ContentResolver resolver = context.getContentResolver();
        int orientation = 0;
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) orientation = cursor.getInt(0);
            cursor.close();
        }
        return decode(resolver, uri, null, orientation, width, height, mode, enlarge, rotate);
    }

    /**
     * Decodes the picture file upright by its EXIF orientation. See decode.
     */
    public static Bitmap decodeResizedFile(String path, int width, int height, int mode,
                                           boolean enlarge, boolean rotate) {
        return decode(null, null, path, getExifRotation(path), width, height, mode, enlarge, rotate);
    }

    /**
     * Sub-samples on decode, turns the picture by orientation when rotate is set, then, in mode 2,
     * scales it to fit inside width x height with its aspect ratio kept, never larger than it is
     * unless enlarge is set. Mode 0 keeps the pixel size. Null when the picture can't be read.
     */
    private static Bitmap decode(ContentResolver resolver, Uri uri, String path, int orientation,
                                 int width, int height, int mode, boolean enlarge, boolean rotate) {
        if (!rotate) orientation = 0;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Bitmap src;
        try {
            read(resolver, uri, path, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
            boolean turned = orientation == 90 || orientation == 270;
            int w = turned ? opts.outHeight : opts.outWidth;
            int h = turned ? opts.outWidth : opts.outHeight;
            float scale = 1f;
            if (mode != 0) {
                scale = Math.min((float) width / w, (float) height / h);
                if (scale > 1f && !enlarge) scale = 1f;
            }
            int sample = 1;
            while (scale * sample * 2 <= 1f) sample *= 2;
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            src = read(resolver, uri, path, opts);
            if (src == null) return null;
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            // The scale left after sub-sampling, from the decoded size.
            float rest = w * scale / (turned ? src.getHeight() : src.getWidth());
            matrix.postScale(rest, rest);
            if (matrix.isIdentity()) return src;
            Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            if (result != src) src.recycle();
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap read(ContentResolver resolver, Uri uri, String path, BitmapFactory.Options opts)
            throws IOException {
        InputStream in = path != null ? new FileInputStream(path) : resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    /**
     * Lower-case extension without the dot, "" when there is none.
     */
    public static String getExtension(String path) {
        return getFileExtension(new File(path)).toLowerCase(Locale.US);
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * Extension of the file's name as written, without the dot; "" when there is none.
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String replaceExtension(String name, String ext) {
        int dot = name.lastIndexOf('.');
        return (dot < 0 ? name : name.substring(0, dot)) + "." + ext;
    }

    /**
     * A name from the current time to the millisecond, with the extension.
     */
    public static String createUniqueFileName(String ext) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + "." + ext;
    }

    public static boolean saveJpeg(Bitmap bitmap, String path, int quality) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG, quality);
    }

    /**
     * Writes the format that the file's extension names: JPEG for jpeg, WebP for webp, else PNG.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        String ext = getExtension(path);
        Bitmap.CompressFormat format = ext.equals("jpeg") ? Bitmap.CompressFormat.JPEG
                : ext.equals("webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG;
        return save(bitmap, path, format, 100);
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                return bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isJpeg(String path) {
        return "image/jpeg".equals(getImageOptions(path).outMimeType);
    }

    /**
     * Writes the source's tags into the JPEG at dstPath with the new size and a normal orientation,
     * as the pixels are upright now.
     */
    public static void copyExif(String dstPath, int width, int height, ExifInterface srcExif) throws IOException {
        ExifInterface dst = new ExifInterface(dstPath);
        for (String tag : EXIF_TAGS) {
            String value = srcExif.getAttribute(tag);
            if (value != null) dst.setAttribute(tag, value);
        }
        dst.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
        dst.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
        dst.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        dst.saveAttributes();
    }

    /**
     * 0, 90, 180 or 270 from the EXIF orientation; 0 when there is none.
     */
    public static int getExifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Adds the written file to the media store; the title is the file's name when null, and the
     * location is stored only when given. Returns the new row's Uri.
     */
    public static Uri insertImage(ContentResolver resolver, String path, String title, long dateTaken,
                                  int orientation, Location location, int width, int height) {
        File file = new File(path);
        long now = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.TITLE, title != null ? title : file.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, getImageOptions(path).outMimeType);
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, now);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, now);
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void scanMediaFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * The display's size in pixels.
     */
    public static Point getDisplaySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
