/*
 * Background worker that reduces or deletes MediaStore images, handling one intent at a time on
 * the IntentService worker thread. onHandleIntent copies the intent's extras into fields, which
 * the private methods then read. Mode 1 deletes the checked ids, mode 2 reduces the single file at
 * PATH, and any other mode reduces the checked ids. Each reduced image is decoded smaller, saved
 * into an album folder under the save folder, given copied EXIF when asked, and inserted into the
 * media store. Progress goes to a notification and, when a Messenger was passed, to the caller as
 * messages; onDestroy sends a final message and cancels the notification.
 */
package com.minenia.reducepicture;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.kuaisuyasuotupiangongju.hgf.R;
import com.o1soft.lib.base.ImageUtils;
import com.o1soft.lib.base.DebugLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class ResizeService extends IntentService {

    /**
     * When null, no progress or completion messages are sent.
     */
    private Messenger replyMessenger;
    /**
     * Maps a media id (Long) to a checked flag (Boolean). Only entries mapped to true are
     * processed, but unchecked entries still count toward the total and the progress index.
     */
    private HashMap selectionMap;
    /**
     * 1 means delete, 2 means single file, and any other value means batch reduce. onDestroy reads
     * it again to choose the completion code.
     */
    private int mode;
    private String path;
    private boolean keepExif;
    /**
     * Target sides in pixels. If either side is 0, the sample value passed to decoding becomes 0
     * instead of 2.
     */
    private int shortSide;
    private int longSide;
    /**
     * 0 keeps the source extension and 1 saves PNG. 2, 3 and 4 save JPEG at quality 95, 75 and 30,
     * and any other value saves JPEG at 75.
     */
    private int format;
    private ContentResolver resolver;

    /**
     * The platform creates services through a public no-argument constructor; the name only labels
     * the IntentService worker thread.
     */
    public ResizeService() {
        this("ResizeService");
    }

    public ResizeService(String name) {
        super(name);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.log(getClass().getSimpleName(), "onHandleIntent");
        Bundle bundle = intent.getExtras();
        replyMessenger = (Messenger) bundle.get("com.minenia.reducepicture.EXTRA_RESIZE_MESSENGER");
        selectionMap = (HashMap) intent.getSerializableExtra("ID_MAP");
        path = intent.getStringExtra("PATH");
        mode = intent.getIntExtra("MODE", 0);
        longSide = intent.getIntExtra("RESIZE_LONG", 0);
        shortSide = intent.getIntExtra("RESIZE_SHORT", 0);
        format = intent.getIntExtra("FORMAT", 0);
        keepExif = intent.getBooleanExtra("EXIF", true);

        // Work starts only with a non-empty selection or a PATH. Otherwise nothing runs here, but
        // onDestroy still sends its completion message.
        if ((selectionMap != null && selectionMap.size() != 0) || path != null) {
            resolver = getContentResolver();
            switch (mode) {
                case 1:
                    // showProgressNotification also calls startForeground, so the service stays in
                    // the foreground for the whole job.
                    showProgressNotification(1);
                    deleteSelected();
                    break;
                case 2:
                    showProgressNotification(0);
                    reduceSingle(path);
                    break;
                default:
                    showProgressNotification(0);
                    reduceSelected();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.log("ResizeService", "onDestroy");
        final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is R.string.app_name, the same id every progress and message notification in this
        // service uses.
        if (nm != null) nm.cancel(R.string.app_name);

        if (replyMessenger != null) {
            Message msg = Message.obtain();

            // arg1 10 ends a delete run and 9 ends a reduce run; progress messages use arg1 0 with
            // the percentage in arg2.
            if (mode == 1)
                msg.arg1 = 10;
            else
                msg.arg1 = 9;

            msg.arg2 = 0;
            try {
                replyMessenger.send(msg);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }

        super.onDestroy();
    }

    /**
     * The parameter shadows the mode field: 1 selects the deleting texts, and any other value
     * selects the reducing texts.
     */
    private void showProgressNotification(int mode) {
        String nTxt, nTicker;
        if (mode != 1) {
            nTxt = getString(R.string.notify_text_reducing);
            nTicker = getString(R.string.notify_ticker_reducing);
        } else {
            nTxt = getString(R.string.notify_text_deleting);
            nTicker = getString(R.string.notify_ticker_deleting);
        }

        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(nTxt)
                .setSmallIcon(R.drawable.notify_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notify_icon_large))
                .setTicker(nTicker).getNotification();

        final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(R.string.app_name, notification);
        startForeground(R.string.app_name, notification);
    }

    /**
     * Posting under the same id R.string.app_name replaces the current notification text instead
     * of adding a new notification.
     */
    private void showMessageNotification(String message) {
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.notify_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notify_icon_large))
                .setTicker(message).getNotification();

        final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(R.string.app_name, notification);
    }

    /**
     * Iterates the keys in HashMap order, not grouped by bucket or date. current counts every key,
     * checked or not, so with 4 keys the third reports 3 * 100 / 4 = 75 percent even if earlier
     * keys were unchecked.
     */
    private void reduceSelected() {
        int total = selectionMap.size();
        long id;
        int latestRotation = 0;
        String latestBucket = null;
        String lastBucket = null;
        File latestDir = null;
        String srcPath = null;
        String latestTitle = null;
        long dateTaken = 0;
        Location location = null;
        // Sample is 2 only when both sides are non-zero: 1280 by 960 gives 2, while 0 by 960 gives
        // 0. The value is passed to ImageUtils as is.
        int sample = (shortSide * longSide == 0) ? 0 : 2;
        String formatExt = null;
        // A null extension tells getReduceSaveFile to keep the source file's own name and
        // extension.
        switch (format) {
            case 0:
                formatExt = null;
                break;
            case 1:
                formatExt = "png";
                break;
            default:
                formatExt = "jpg";
                break;
        }

        String[] projection = new String[]{
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.LONGITUDE,
                MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = null;
        Bitmap bitmap = null;
        int current = 0;
        Uri uri;
        boolean result;
        try {
            for (Iterator iterator = selectionMap.keySet().iterator(); iterator.hasNext(); ) {
                id = (Long) iterator.next();
                current++;

                // check checked
                if ((Boolean) selectionMap.get(id)) {
                    try {
                        String text = getString(R.string.notify_text_reduce_progress, current, total);
                        showMessageNotification(text);
                        if (replyMessenger != null) {
                            Message msg = Message.obtain();
                            msg.obj = text;
                            msg.arg1 = 0;
                            msg.arg2 = current * 100 / total;
                            try {
                                replyMessenger.send(msg);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                        uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        // The previous image's cursor is closed; the finally block closes the last one.
                        if (cursor != null) cursor.close();
                        cursor = resolver.query(uri, projection, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            srcPath = cursor.getString(0);
                            latestTitle = cursor.getString(1);
                            latestBucket = cursor.getString(2);
                            dateTaken = cursor.getLong(3);

                            // The location is built from the row's latitude and longitude here,
                            // but it is cleared below unless EXIF is copied from a JPEG source.
                            location = new Location("Location");
                            location.setLatitude(cursor.getDouble(4));
                            location.setLongitude(cursor.getDouble(5));
                            latestRotation = cursor.getInt(6);
                        } else
                            continue; // no row, e.g. removed after it was checked

                        final File srcFile = new File(srcPath);

                        // get save file, only when the bucket changes
                        if (!latestBucket.equals(lastBucket)) {
                            // latestDir is reused while consecutive keys share a bucket id.
                            // Because HashMap order is not grouped, the same bucket can be
                            // resolved again later, which is harmless since an existing folder is
                            // reused.
                            latestDir = getAlbumDirectory(latestBucket, srcFile);
                            lastBucket = latestBucket;
                        }

                        final File saveFile = getReduceSaveFile(latestDir, srcFile, formatExt);

                        // A null save file means the album folder could not be created, so this
                        // image is skipped and the loop goes on.
                        if (saveFile == null) continue;
                        String saveFilePath = saveFile.getPath();

                        // get options first
                        final BitmapFactory.Options op = ImageUtils.getImageOptions(srcPath);

                        // check longer side
                        int longerSide, shorterSide;
                        // The box follows the displayed orientation. A 4000x3000 image with
                        // rotation 0 gets longerSide=longSide and shorterSide=shortSide, for
                        // example 1280 and 960. With rotation 90 or 270 it displays as portrait,
                        // so the two swap to 960 and 1280. Portrait or square stored images swap
                        // unless rotated 90 or 270.
                        if (op.outWidth > op.outHeight) {
                            if (latestRotation == 90 || latestRotation == 270) {
                                longerSide = shortSide;
                                shorterSide = longSide;
                            } else {
                                longerSide = longSide;
                                shorterSide = shortSide;
                            }
                        } else {
                            if (latestRotation == 90 || latestRotation == 270) {
                                longerSide = longSide;
                                shorterSide = shortSide;
                            } else {
                                longerSide = shortSide;
                                shorterSide = longSide;
                            }
                        }
                        // resize and save to file
                        bitmap = ImageUtils.decodeResizedUri(getApplicationContext(), uri, longerSide, shorterSide,
                                sample, false, true);

                        if (bitmap != null) {
                            // Quality is looked up only when the saved name ends in jpg, so format
                            // 0 with a .jpg source falls to the default quality 75.
                            if (ImageUtils.getExtension(saveFilePath).equals("jpg")) {
                                int quality;
                                switch (format) {
                                    case 2:
                                        quality = 95;
                                        break;
                                    case 3:
                                        quality = 75;
                                        break;
                                    case 4:
                                        quality = 30;
                                        break;
                                    default:
                                        quality = 75;
                                        break;
                                }
                                result = ImageUtils.saveJpeg(bitmap, saveFilePath, quality);
                            } else
                                result = ImageUtils.saveBitmap(bitmap, saveFilePath);

                            if (result) {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                // copy EXIF
                                if (keepExif && ImageUtils.isJpeg(srcPath)) {
                                    try {
                                        ExifInterface ei = new ExifInterface(srcPath);
                                        ImageUtils.copyExif(saveFilePath, width, height, ei);
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                } else
                                    location = null;
                                // The new row takes the source's title, date taken and, when kept,
                                // its location, plus the reduced width and height.
                                ImageUtils.insertImage(resolver, saveFilePath, latestTitle, dateTaken,
                                        0, location, width, height);
                            }
                        }
                    } catch (Exception e) {
                        // One image's failure leaves the rest of the batch to run.
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) bitmap.recycle();
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }


    /**
     * Chooses and creates the output folder for a source file, testing the parent of the source's
     * folder in order. Under Pictures/SAVE_FOLDER, the source's own folder is reused. Under the
     * external storage root, that path is mirrored into the save folder with the album prefix plus
     * the folder name. Anywhere else, SAVE_FOLDER/OTHER_FOLDER/dirStr/album is used. Returns null
     * when srcFile is null or mkdirs fails.
     */
    @SuppressLint("SimpleDateFormat")
    private File getAlbumDirectory(String dirStr, File srcFile) {
        File albumDir = null;
        StringBuilder strBld = new StringBuilder();
        if (srcFile != null) {
            File parentDir;
            // cannot get parent dir
            if ((parentDir = srcFile.getParentFile()) == null)
                parentDir = new File("/");
            final String albumName = getString(R.string.album_prefix) + parentDir.getName();
            // check whether the source is already under the save directory
            final String upDir = parentDir.getParent();
            final String sdPath = Environment.getExternalStorageDirectory().getPath();
            strBld.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath())
                    .append(File.separator)
                    .append(AppKeys.SAVE_FOLDER);
            final String picturePath = strBld.toString();
            // indexOf(...) == 0 is a prefix test, the same as startsWith.
            if (upDir.indexOf(picturePath, 0) == 0) {
                albumDir = parentDir;
            } else if (upDir.indexOf(sdPath, 0) == 0) {
                strBld.setLength(0);
                // Example: with sdPath /sdcard, a source /sdcard/DCIM/Camera/a.jpg has upDir
                // /sdcard/DCIM. That becomes picturePath/DCIM followed by the album prefix plus
                // Camera.
                strBld.append(upDir.replaceFirst(sdPath, picturePath))
                        .append(File.separator)
                        .append(albumName);
                albumDir = new File(strBld.toString());
            } else {
                // dirStr is the bucket id for batch runs and null for single runs. A single file
                // outside external storage therefore gets a folder named by the current time down
                // to milliseconds.
                if (TextUtils.isEmpty(dirStr)) {
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
                    dirStr = format.format(date);
                }
                // strBld still holds picturePath at this point, so the result is
                // picturePath/OTHER_FOLDER/dirStr/albumName.
                strBld.append(File.separator)
                        .append(AppKeys.OTHER_FOLDER)
                        .append(File.separator)
                        .append(dirStr)
                        .append(File.separator)
                        .append(albumName);
                albumDir = new File(strBld.toString());
            }

            // An existing folder is reused as is. A failed mkdirs returns null, which
            // getReduceSaveFile turns into a null save file.
            if (!albumDir.exists())
                if (!albumDir.mkdirs()) albumDir = null;
        }
        return albumDir;
    }

    /**
     * Builds the output file in dir from the source's file name, swapping the extension when
     * formatExt is set. If that name already exists in dir, a generated unique name with the same
     * extension is used instead. Returns null when dir or src is null.
     */
    private File getReduceSaveFile(File dir, File src, String formatExt) {
        DebugLog.log(getClass().getSimpleName(), "getReduceSaveFile srcFile:" + src.getPath());
        File saveFile = null;
        if (src != null && dir != null) {
            String fileName = ImageUtils.getFileName(src.getPath());
            if (null != formatExt)//if set to new type, modify file name.
                fileName = ImageUtils.replaceExtension(fileName, formatExt);
            saveFile = new File(dir, fileName);
            if (saveFile != null && saveFile.exists()) {
                // get file ext
                final String fileExt = (formatExt == null) ?
                        ImageUtils.getFileExtension(saveFile) : formatExt;
                saveFile = new File(dir, ImageUtils.createUniqueFileName(fileExt));
            }
            DebugLog.log(getClass().getSimpleName(), "getReduceSaveFile saveFile:" + saveFile.getPath());
        }
        return saveFile;
    }

    /**
     * For each checked id, reads the file path, deletes the media store row, then deletes the file
     * on disk; ids whose row is no longer found are skipped. Progress is counted over all keys, as
     * in reduceSelected, and one failing id does not stop the rest.
     */
    private void deleteSelected() {
        int total = selectionMap.size();
        long id;

        Cursor cursor = null;
        String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};

        try {
            int current = 0;
            for (Iterator iterator = selectionMap.keySet().iterator(); iterator.hasNext(); ) {
                id = (Long) iterator.next();
                current++;
                // check checked
                if ((Boolean) selectionMap.get(id)) {
                    try {
                        String text = getString(R.string.notify_text_delete_progress, current, total);
                        showMessageNotification(text);
                        if (replyMessenger != null) {
                            Message msg = Message.obtain();
                            msg.obj = text;
                            msg.arg1 = 0;
                            msg.arg2 = current * 100 / total;
                            try {
                                replyMessenger.send(msg);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }

                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        if (cursor != null) cursor.close();
                        cursor = resolver.query(uri, projection, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            String delPath = cursor.getString(0);
                            // The path is read before the row is deleted, because the query could
                            // not supply it afterwards.
                            resolver.delete(uri, null, null);
                            new File(delPath).delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * Reduces the one file at srcPath into its album folder, passing a null dirStr. Unlike the
     * batch path, rotation comes from the file's EXIF instead of the media store, and the file is
     * decoded by path. The new row is inserted without title, date or location, and the source is
     * then rescanned.
     */
    private void reduceSingle(String srcPath) {
        int rotation = 0;
        int sample = (shortSide * longSide == 0) ? 0 : 2;
        String formatExt = null;
        switch (format) {
            case 0:
                formatExt = null;
                break;
            case 1:
                formatExt = "png";
                break;
            default:
                formatExt = "jpg";
                break;
        }
        Bitmap bmp = null;

        try {
            final File srcFile = new File(srcPath);
            final File albumDir = getAlbumDirectory(null, srcFile);
            final File saveFile = getReduceSaveFile(albumDir, srcFile, formatExt);

            if (saveFile == null) return;
            String saveFilePath = saveFile.getPath();

            // get options
            final BitmapFactory.Options op = ImageUtils.getImageOptions(srcPath);
            // Rotation is read only for JPEG sources; every other type keeps 0 and is oriented by
            // its stored width and height.
            if (op.outMimeType.toLowerCase().equals("image/jpeg")) { //if jpeg, get rotation
                rotation = ImageUtils.getExifRotation(srcPath);
            }


            // check longer side
            int longerSide, shorterSide;
            if (op.outWidth > op.outHeight) {
                if (rotation == 90 || rotation == 270) {
                    longerSide = shortSide;
                    shorterSide = longSide;
                } else {
                    longerSide = longSide;
                    shorterSide = shortSide;
                }
            } else {
                if (rotation == 90 || rotation == 270) {
                    longerSide = longSide;
                    shorterSide = shortSide;
                } else {
                    longerSide = shortSide;
                    shorterSide = longSide;
                }
            }
            // resize and save to file
            boolean result;
            bmp = ImageUtils.decodeResizedFile(srcPath, longerSide, shorterSide,
                    sample, false, true);
            if (bmp != null) {
                if (ImageUtils.getExtension(saveFilePath).equals("jpg")) {
                    int quality;
                    switch (format) {
                        case 2:
                            quality = 95;
                            break;
                        case 3:
                            quality = 75;
                            break;
                        case 4:
                            quality = 30;
                            break;
                        default:
                            quality = 75;
                            break;
                    }
                    result = ImageUtils.saveJpeg(bmp, saveFilePath, quality);
                } else
                    result = ImageUtils.saveBitmap(bmp, saveFilePath);

                if (result) {
                    int width = bmp.getWidth();
                    int height = bmp.getHeight();
                    // copy EXIF
                    if (keepExif && ImageUtils.isJpeg(srcPath)) {
                        try {
                            ExifInterface exif = new ExifInterface(srcPath);
                            ImageUtils.copyExif(saveFilePath, width, height, exif);
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    ImageUtils.insertImage(resolver, saveFilePath, null, 0, 0,
                            null, width, height);
                }
                // The rescan of srcPath runs whenever a bitmap was decoded, whether or not saving
                // succeeded.
                ImageUtils.scanMediaFile(getApplicationContext(), srcPath);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bmp != null) bmp.recycle();
        }
    }
}
