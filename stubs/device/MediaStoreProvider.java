/*
 * Stand-in for the device's media store, for the runs under Robolectric (the start and the
 * tests): a ContentProvider on SQLite that serves content://media/external/images/media and
 * .../media/<id>. Register it with Robolectric.setupContentProvider(MediaStoreProvider.class,
 * "media"); it is not in the app's manifest. addImage puts a picture file into it.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "images";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null name makes SQLiteOpenHelper keep the table in memory, so rows last only as long
        // as this provider; the device's media store keeps them in a database file.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + ImageColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + ImageColumns.DATA + " TEXT, " + ImageColumns.TITLE + " TEXT, "
                        + ImageColumns.BUCKET_ID + " TEXT, " + ImageColumns.BUCKET_DISPLAY_NAME + " TEXT, "
                        + ImageColumns.DATE_TAKEN + " INTEGER, " + ImageColumns.DATE_ADDED + " INTEGER, "
                        + ImageColumns.DATE_MODIFIED + " INTEGER, " + ImageColumns.ORIENTATION + " INTEGER, "
                        + ImageColumns.MIME_TYPE + " TEXT, " + ImageColumns.SIZE + " INTEGER, "
                        + ImageColumns.WIDTH + " INTEGER, " + ImageColumns.HEIGHT + " INTEGER, "
                        + ImageColumns.LATITUDE + " REAL, " + ImageColumns.LONGITUDE + " REAL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The selection, narrowed to the row when the Uri names one. */
    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) return selection;
        return ImageColumns._ID + "=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        if (n > 0) System.arraycopy(selectionArgs, 0, args, 1, n);
        return args;
    }

    private static boolean isItem(Uri uri) {
        return !uri.getLastPathSegment().equals("media");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(TABLE, projection, where(uri, selection), whereArgs(uri, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), Media.EXTERNAL_CONTENT_URI);
        return cursor;
    }

    /** Bucket id and name come from the file's folder, as a device makes them. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File folder = new File(values.getAsString(ImageColumns.DATA)).getParentFile();
        row.put(ImageColumns.BUCKET_ID, String.valueOf(folder.getPath().toLowerCase(Locale.ROOT).hashCode()));
        row.put(ImageColumns.BUCKET_DISPLAY_NAME, folder.getName());
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey(ImageColumns.DATE_ADDED)) row.put(ImageColumns.DATE_ADDED, now);
        if (!row.containsKey(ImageColumns.DATE_MODIFIED)) row.put(ImageColumns.DATE_MODIFIED, now);
        Uri result = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, db.insert(TABLE, null, row));
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the row goes; the picture file stays on disk, whereas the device's media store also
        // deletes an image's file when its row is deleted.
        int count = db.delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** A row's own mime type, as the device answers. */
    @Override
    public String getType(Uri uri) {
        if (!isItem(uri)) return "vnd.android.cursor.dir/image";
        Cursor cursor = query(uri, new String[]{ImageColumns.MIME_TYPE}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[]{ImageColumns.DATA}, null, null, null);
        try {
            if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            // The mode is ignored and the file always opens read-only, unlike the device's media
            // store, which also opens files for writing when the mode asks for it.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            cursor.close();
        }
    }

    /**
     * Puts a picture file into the media store as a device's scanner would: its path, title,
     * type, size, pixel size, dates (seconds), orientation, and location when given.
     */
    public static Uri addImage(ContentResolver resolver, File file, int width, int height, long dateSeconds,
                               int orientation, Location location) {
        ContentValues values = new ContentValues();
        values.put(ImageColumns.DATA, file.getPath());
        values.put(ImageColumns.TITLE, file.getName());
        values.put(ImageColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        values.put(ImageColumns.SIZE, file.length());
        values.put(ImageColumns.WIDTH, width);
        values.put(ImageColumns.HEIGHT, height);
        values.put(ImageColumns.DATE_TAKEN, dateSeconds * 1000);
        values.put(ImageColumns.DATE_ADDED, dateSeconds);
        values.put(ImageColumns.DATE_MODIFIED, dateSeconds);
        values.put(ImageColumns.ORIENTATION, orientation);
        if (location != null) {
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }
        return resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
    }
}
