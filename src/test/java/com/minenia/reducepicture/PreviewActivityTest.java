/*
 * Opens PreviewActivity on one 400 x 300 picture and checks its info text, the reduced copy, the
 * done dialog and how being ad-free changes it. It also follows a reduction in pick mode back
 * through MainActivity's result, and a picture whose file is deleted before reducing. Resize sizes
 * are set in preferences before each launch, and the item, openTile and uri helpers come from
 * MainActivityTest.
 */
package com.minenia.reducepicture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.kuaisuyasuotupiangongju.hgf.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static com.minenia.reducepicture.MainActivityTest.item;
import static com.minenia.reducepicture.MainActivityTest.openTile;
import static com.minenia.reducepicture.MainActivityTest.uri;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreviewActivityTest extends ReduceTestBase {

    long id;

    @Before
    public void onePicture() throws Exception {
        id = picture(dcim("Camera"), "p.jpg", 400, 300, 100, 0);
        // A long side of 200 and a short side of 150 turn the 400 x 300 picture into a 200 x 150
        // copy.
        app.preferences.edit().putInt(AppKeys.PREF_RESIZE_LONG, 200).putInt(AppKeys.PREF_RESIZE_SHORT, 150).apply();
    }

    static String info(PreviewActivity activity) {
        List<String> texts = texts(activity.findViewById(R.id.preview_container));
        // An empty string stands for no visible text; otherwise this is the first visible text in
        // tree order.
        return texts.isEmpty() ? "" : texts.get(0);
    }

    static void reduce(PreviewActivity activity) {
        activity.findViewById(R.id.btnReduce).performClick();
        idle();
    }

    @Test
    public void showsThePicture_andReducingShowsTheCopyAndTheDoneDialogUnlessAdFree() {
        PreviewActivity activity = launch(PreviewActivity.class, new Intent().setData(uri(id)));
        assertTrue(info(activity), info(activity).startsWith("p.jpg\n400 x 300 px\n"));

        reduce(activity);
        // The copy keeps its name and lands in the save folder under the source bucket's Reduced_
        // name.
        String copy = saved("DCIM/Reduced_Camera/p.jpg");
        assertEquals(asList(copy), rows(saved("")));
        assertEquals("200x150 image/jpeg", bounds(copy));
        // The info line switches to the copy's 200 x 150 size, and the done dialog shows.
        assertTrue(info(activity), info(activity).contains("\n200 x 150 px\n"));
        assertEquals(activity.getString(R.string.dialog_msg_reduce_done),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(activity.findViewById(R.id.btnReduce).isShown());

        Dialog done = ShadowDialog.getLatestDialog();
        // Reducing while the done dialog is still showing adds a second row but opens no new
        // dialog.
        reduce(activity);
        assertEquals(2, rows(saved("")).size());
        assertSame(done, ShadowDialog.getLatestDialog());
        assertTrue(done.isShowing());

        done.dismiss();
        idle();
        // After dismissing it and going ad-free, a third reduction adds no fragment under that
        // tag.
        app.setAdFree(true);
        reduce(activity);
        assertEquals(3, rows(saved("")).size());
        assertNull(activity.getFragmentManager().findFragmentByTag("TAG_AD_MSG_RESIZE_DIALOG"));
    }

    @Test
    public void pickModeHandsTheReducedPictureToTheCaller() {
        // A GET_CONTENT image intent puts the app in pick mode before the picture is tapped.
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        assertTrue(app.pickMode);
        openTile(main, "Camera");
        item(main, id).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        PreviewActivity preview = launch(PreviewActivity.class, started);

        reduce(preview);
        // In pick mode the reduction ends the preview with RESULT_OK and the copy's URI, which
        // also becomes imageUri.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Uri copy = shadowOf(preview).getResultIntent().getData();
        assertEquals(asList(saved("DCIM/Reduced_Camera/p.jpg")), rows(saved("")));
        assertEquals(preview.imageUri, copy);

        // Feeding the preview's result back to MainActivity makes it finish with the same URI.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(copy, shadowOf(main).getResultIntent().getData());
    }

    @Test
    public void aPictureThatCannotBeReadLeavesThePreview() {
        PreviewActivity activity = launch(PreviewActivity.class, new Intent().setData(uri(id)));
        String before = info(activity);
        // The row stays while the file is gone, so the reduction cannot read the picture.
        assertTrue(new File(dcim("Camera"), "p.jpg").delete());

        reduce(activity);
        // A failed read leaves the info text, imageUri and the button unchanged and saves no row.
        assertEquals(before, info(activity));
        assertEquals(uri(id), activity.imageUri);
        assertTrue(rows(saved("")).isEmpty());
        assertTrue(activity.findViewById(R.id.btnReduce).isShown());
    }
}
