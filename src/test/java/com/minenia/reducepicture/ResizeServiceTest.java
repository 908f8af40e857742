/*
 * Runs ResizeService under Robolectric on intents built by reduce() and checks the copies it
 * registers in the media store. Each test makes pictures and rows through the base class's
 * helpers, runs the service once for each intent, then reads the rows and decoded bounds under the
 * output folder. Going by the asserts, MODE 0 reduces the checked ids of ID_MAP, MODE 1 deletes
 * them, and MODE 2 reduces the one file named by PATH.
 */
package com.minenia.reducepicture;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static com.minenia.reducepicture.MainActivityTest.uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ResizeServiceTest extends ReduceTestBase {

    /**
     * The controller calls onHandleIntent directly on the test thread, so everything the service
     * writes is already there when run returns and the asserts read it.
     */
    private static void run(Intent intent) {
        Robolectric.buildIntentService(ResizeService.class, intent).create().handleIntent().destroy();
    }

    /**
     * ID_MAP maps each picture id to whether it is checked; the false entry in the first test
     * shows that an unchecked id is not reduced.
     */
    private static Intent reduce(HashMap ids, int longSide, int shortSide, int format, boolean exif) {
        return new Intent().putExtra("MODE", 0).putExtra("ID_MAP", ids).putExtra("RESIZE_LONG", longSide)
                .putExtra("RESIZE_SHORT", shortSide).putExtra("FORMAT", format).putExtra("EXIF", exif);
    }

    /**
     * The keys are boxed to Long, so a repeated id collapses into one entry.
     */
    private static HashMap map(long... ids) {
        HashMap map = new HashMap();
        for (long id : ids) map.put(id, true);
        return map;
    }

    /**
     * With sides 200 and 150, 400x300 halves to 200x150, and 300x400 becomes 150x200 because the
     * long side stays vertical. turned.jpg is stored 400x300 with 90 as its last argument, so it
     * is taken upright as 300x400 and also comes out 150x200.
     */
    @Test
    public void fitsEachCheckedPictureUprightIntoTheSides() throws Exception {
        HashMap ids = map(picture(dcim("Sizes"), "wide.jpg", 400, 300, 1, 0),
                picture(dcim("Sizes"), "tall.jpg", 300, 400, 2, 0),
                picture(dcim("Sizes"), "turned.jpg", 400, 300, 3, 90));
        ids.put(picture(dcim("Sizes"), "unchecked.jpg", 400, 300, 4, 0), false);

        run(reduce(ids, 200, 150, 3, false));

        String dir = saved("DCIM/Reduced_Sizes/");
        assertEquals(Arrays.asList(dir + "tall.jpg", dir + "turned.jpg", dir + "wide.jpg"), rows(dir));
        assertEquals("150x200 image/jpeg", bounds(dir + "tall.jpg"));
        assertEquals("150x200 image/jpeg", bounds(dir + "turned.jpg"));
        assertEquals("200x150 image/jpeg", bounds(dir + "wide.jpg"));
    }

    @Test
    public void keepsSizeWithoutASideAndWritesTheAskedFormatUnderANewName() throws Exception {
        long png = picture(dcim("Formats"), "p.png", 40, 30, 1, 0);
        long jpg = picture(dcim("Formats"), "j.jpg", 40, 30, 2, 0);
        String dir = saved("DCIM/Reduced_Formats/");

        // A long side of 0 leaves the 40x30 size as it is, while the format extra sets the type:
        // the PNG comes out as JPEG and the JPEG as PNG, each under its own extension.
        run(reduce(map(png), 0, 150, 2, false));
        run(reduce(map(jpg), 0, 150, 1, false));
        assertEquals("40x30 image/jpeg", bounds(dir + "p.jpg"));
        assertEquals("40x30 image/png", bounds(dir + "j.png"));

        // j.png is already taken by the run before, so this copy gets a name made only of digits
        // in the 8_6_3 form, which is the one the assertion expects in the first row.
        run(reduce(map(jpg), 0, 150, 1, false));
        List<String> copies = rows(dir);
        assertEquals(3, copies.size());
        assertTrue(copies.get(0), new File(copies.get(0)).getName().matches("\\d{8}_\\d{6}_\\d{3}\\.png"));
    }

    @Test
    public void copiesExifOnlyWhenAskedAndDropsTheLocationWithout() throws Exception {
        File dir = dcim("Exif");
        long id = picture(dir, "e.jpg", 400, 300, 1, 0);
        ExifInterface exif = new ExifInterface(new File(dir, "e.jpg"));
        exif.setAttribute(ExifInterface.TAG_MODEL, "TestCam");
        exif.saveAttributes();
        // The location below goes only into the row, not into the file's own Exif.
        long located = picture(dir, "g.jpg", 400, 300, 2, 0);
        ContentValues gps = new ContentValues();
        gps.put(MediaStore.Images.ImageColumns.LATITUDE, 35.5);
        gps.put(MediaStore.Images.ImageColumns.LONGITUDE, 139.5);
        resolver.update(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, located), gps, null, null);

        // With the Exif flag set, the model tag written into the source reaches the copy.
        run(reduce(map(id), 200, 150, 0, true));
        String copy = saved("DCIM/Reduced_Exif/e.jpg");
        assertEquals("TestCam", new ExifInterface(copy).getAttribute(ExifInterface.TAG_MODEL));

        // Without the flag, the copy's row has no latitude, even though the source row had one.
        run(reduce(map(located), 200, 150, 0, false));
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.LATITUDE}, MediaStore.Images.ImageColumns.DATA + "=?",
                new String[]{saved("DCIM/Reduced_Exif/g.jpg")}, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.isNull(0));
        }
    }

    @Test
    public void skipsAPictureWhoseRowIsGoneOrHasNoPath_andReducesOrDeletesTheRest() throws Exception {
        File dir = dcim("Gone");
        long first = picture(dir, "a.jpg", 40, 30, 1, 0);
        long removed = picture(dir, "b.jpg", 40, 30, 2, 0);
        long pathless = picture(dir, "c.jpg", 40, 30, 3, 0);
        long last = picture(dir, "d.jpg", 40, 30, 4, 0);
        // The deleted row and the row with a null path both stay in ids, so the service meets them
        // and has to pass over them; only a.jpg and d.jpg are copied.
        resolver.delete(uri(removed), null, null);
        ContentValues noPath = new ContentValues();
        noPath.putNull(MediaStore.Images.ImageColumns.DATA);
        resolver.update(uri(pathless), noPath, null, null);
        HashMap ids = map(first, removed, pathless, last);

        run(reduce(ids, 0, 0, 0, false));
        String copies = saved("DCIM/Reduced_Gone/");
        assertEquals(Arrays.asList(copies + "a.jpg", copies + "d.jpg"), rows(copies));

        // The same map with MODE 1 deletes the pictures: no row under the folder remains, and
        // d.jpg is gone from the disk.
        run(new Intent().putExtra("MODE", 1).putExtra("ID_MAP", ids));
        assertEquals(0, rows(dir.getPath()).size());
        assertFalse(new File(dir, "d.jpg").exists());
    }

    @Test
    public void reducesOneFileByPathIntoTheOtherStorageFolder_andNothingWithoutWork() throws Exception {
        // An empty map adds no row at all.
        run(reduce(new HashMap(), 200, 150, 0, false));
        assertEquals(0, rows("").size());

        // The folder lies in the app's files directory, outside DCIM. No FORMAT or EXIF extra is
        // sent, and 400x300 still comes out 200x150.
        File outside = new File(app.getFilesDir(), "Outside");
        outside.mkdirs();
        picture(outside, "o.jpg", 400, 300, 1, 0);
        run(new Intent().putExtra("MODE", 2).putExtra("PATH", new File(outside, "o.jpg").getPath())
                .putExtra("RESIZE_LONG", 200).putExtra("RESIZE_SHORT", 150));

        List<String> copies = rows(saved(AppKeys.OTHER_FOLDER));
        assertEquals(1, copies.size());
        // The copy goes into the other-storage folder, inside a folder named only with digits,
        // then Reduced_ followed by the source folder's name.
        assertTrue(copies.get(0), copies.get(0).matches(".*/\\d{8}_\\d{6}_\\d{3}/Reduced_Outside/o\\.jpg"));
        assertEquals("200x150 image/jpeg", bounds(copies.get(0)));
    }
}
