/*
 * The folder reaches Screen only through a system property, because the JUnit runner creates that
 * class itself and passes it no arguments. The process exits with 2 for a missing or wrong
 * argument, 1 when the run fails and 0 when it succeeds.
 */
package com.minenia.reducepicture;

import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import com.o1soft.lib.base.ImageUtils;

import device.MediaStoreProvider;

/**
 * The app's start under Robolectric, its host here: puts the pictures of a folder into the
 * media-store stand-in (as DCIM/&lt;folder name&gt;), launches MainActivity as the launcher does and
 * prints each visible text of the screen, one a line. Run: mvn test-compile exec:java -Dexec.args=FOLDER
 */
public class Start {

    public static void main(String[] args) {
        if (args.length != 1 || !new File(args[0]).isDirectory()) {
            System.err.println("No such folder: " + (args.length > 0 ? args[0] : "(none given)"));
            System.exit(2);
        }
        System.setProperty("reduce.folder", new File(args[0]).getAbsolutePath());
        Result result = new JUnitCore().run(Screen.class);
        for (int i = 0; i < result.getFailures().size(); i++) {
            // Only each failure's message is printed, not its stack trace.
            System.err.println(result.getFailures().get(i).getMessage());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Runs inside Robolectric's sandbox.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Screen {

        @Test
        public void show() throws Exception {
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            // Each AsyncTask's background work runs at once on the calling thread instead of a
            // pool, so the screen's loading has ended before the texts are read.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            File source = new File(System.getProperty("reduce.folder"));
            File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/" + source.getName());
            folder.mkdirs();
            // listFiles is not null here, since main has already checked that the folder exists.
            File[] files = source.listFiles();
            for (int i = 0; i < files.length; i++) {
                BitmapFactory.Options opts = ImageUtils.getImageOptions(files[i].getPath());
                // Files whose options give no width, because they don't decode as pictures, are
                // neither copied nor registered.
                if (opts.outWidth <= 0) continue;
                File copy = new File(folder, files[i].getName());
                // Without a replace option this throws if a file of that name is already in the
                // DCIM folder.
                Files.copy(files[i].toPath(), copy.toPath());
                // The file's modification time in seconds serves as its date, with orientation 0
                // and no location.
                MediaStoreProvider.addImage(RuntimeEnvironment.getApplication().getContentResolver(), copy, opts.outWidth, opts.outHeight,
                        files[i].lastModified() / 1000, 0, null);
            }
            for (String text : ReduceTestBase.texts(ReduceTestBase.launchMain().getWindow().getDecorView())) {
                System.out.println(text);
            }
        }
    }
}
