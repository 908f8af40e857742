/*
 * Runs each test under Robolectric with MediaStoreProvider registered for the media authority, so
 * the app's media-store queries and inserts reach it. AsyncTask work runs inline. Helpers write
 * real picture files under external storage and add rows for them, build paths in the save folder,
 * idle the main looper, launch activities, gather visible texts, list rows by path prefix and read
 * image bounds.
 */
package com.minenia.reducepicture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.o1soft.lib.base.ImageUtils;

import device.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Media store stand-in, pictures and screen helpers shared by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReduceTestBase {

    ContentResolver resolver;
    ReduceApp app;

    @Before
    public void setUpMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Running AsyncTask bodies on the calling thread means tests only need to idle the main
        // looper to see their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The cast requires the test application to be ReduceApp.
        app = (ReduceApp) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    static File dcim(String folder) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
    }

    /** The app's save folder, where reduced copies go. */
    static String saved(String path) {
        // The path is Pictures, then SAVE_FOLDER, then the given path; saved("") ends in a slash
        // and serves as the prefix for the whole folder.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/"
                + AppKeys.SAVE_FOLDER + "/" + path;
    }

    /** A picture file of that size (PNG by its name, else JPEG) put into the media store; its id. */
    long picture(File dir, String name, int w, int h, long date, int orientation) throws IOException {
        // mkdirs returns false when the folder already exists, and the result is not checked.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a name ending in .png gives PNG; every other name is written as JPEG at quality
            // 90.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The row records the given size, date and orientation with no location, and the id is
        // parsed from the returned URI.
        return ContentUris.parseId(MediaStoreProvider.addImage(resolver, file, w, h, date, orientation, null));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume to visible; idling afterwards
        // lets any loaders post their results.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity launchMain() {
        return launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Each visible text under the view, in tree order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Paths of the media-store rows whose path starts with the prefix. */
    List<String> rows(String prefix) {
        List<String> out = new ArrayList<>();
        // Rows are matched with LIKE on the prefix followed by % and ordered by path, so the lists
        // come out sorted by path.
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA}, MediaStore.Images.ImageColumns.DATA + " like ?",
                new String[]{prefix + "%"}, MediaStore.Images.ImageColumns.DATA)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /** Width, height and type of a picture file. */
    static String bounds(String path) {
        // Reads the file's header through ImageUtils, giving a result such as "200x150
        // image/jpeg".
        BitmapFactory.Options o = ImageUtils.getImageOptions(path);
        return o.outWidth + "x" + o.outHeight + " " + o.outMimeType;
    }
}
