/*
 * Drives MainActivity through Robolectric against the pictures that ReduceTestBase writes. It
 * covers the folder tiles on both pages, thumbnail order, multi-select with delete and share,
 * opening a preview, billing, the progress overlay, the resize dialog and the colours of the info
 * line. The static helpers find views through the holders kept in each grid child's tag, click
 * them, and idle the main looper so that posted work and loader results arrive before any
 * assertion. The activity never runs jobs sent to ResizeService itself, so tests build that
 * IntentService from the next started service intent, handle it inline and idle again.
 * PreviewActivityTest reuses item, openTile and uri.
 */
package com.minenia.reducepicture;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.kuaisuyasuotupiangongju.hgf.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.MediaStoreProvider;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ReduceTestBase {

    long wide, tall, big, reduced1, reduced2;

    @Before
    public void pictures() throws Exception {
        // The last two arguments are date and orientation; the dates wide 100, big 200 and tall
        // 300 are what the default order tall, big, wide in the folder test follows from largest
        // to smallest.
        wide = picture(dcim("Camera"), "wide.jpg", 400, 300, 100, 0);
        tall = picture(dcim("Camera"), "tall.jpg", 300, 400, 300, 0);
        big = picture(dcim("Camera"), "big.jpg", 640, 480, 200, 0);
        picture(dcim("Trip"), "trip.jpg", 200, 100, 50, 0);
        // These two lie under the save folder, so they show on the reduced page as the
        // Reduced_Camera tile and never among the normal folders.
        reduced1 = picture(new File(saved("DCIM/Reduced_Camera")), "r1.jpg", 200, 150, 400, 0);
        reduced2 = picture(new File(saved("DCIM/Reduced_Camera")), "r2.jpg", 150, 200, 500, 0);
    }

    /** The folder tiles' titles, sorted: the list is ordered by bucket id. */
    static List<String> tiles(MainActivity activity) {
        List<String> titles = texts(activity.findViewById(R.id.grdNormalBuket));
        Collections.sort(titles);
        return titles;
    }

    /**
     * Builds a fresh menu and calls create and then prepare, in the framework's order, so any
     * visibility change made in onPrepareOptionsMenu is part of the result.
     */
    static boolean removeAdShows(MainActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_remove_ad).isVisible();
    }

    /**
     * Only children that are laid out are searched; if no title matches, nothing is clicked and
     * the failure shows up in a later assertion.
     */
    static void openTile(MainActivity activity, String title) {
        GridView grid = (GridView) activity.findViewById(R.id.grdNormalBuket);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewHolder holder = (ViewHolder) grid.getChildAt(i).getTag();
            if (holder.title.getText().toString().equals(title)) holder.thumbnail.performClick();
        }
        // Idling lets the folder fragment and its loader finish before callers read the grid.
        idle();
    }

    /**
     * Callers use this only after a folder is open; the cast throws if container holds a fragment
     * of another type.
     */
    static ResizeFragment folder(MainActivity activity) {
        return (ResizeFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Reads the adapter rather than the views, so the list follows the current sort order and
     * includes items that are not on screen.
     */
    static List<Long> ids(MainActivity activity) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < folder(activity).adapter.getCount(); i++) ids.add(folder(activity).adapter.getItemId(i));
        return ids;
    }

    /** The grid item that shows the picture. */
    static View item(MainActivity activity, long id) {
        // The thumbnail tag is compared with the autoboxed Long id, so a tag of another numeric
        // type would never match; only laid-out children can be found.
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ThumbnailHolder) grid.getChildAt(i).getTag()).thumbnail.getTag().equals(id)) return grid.getChildAt(i);
        }
        throw new AssertionError("no item " + id);
    }

    /** Page 1, the reduced folder, multi-select by a long press, and the picture checked. */
    static MainActivity checkReduced(long id) {
        // Clicking rdoReduceGallery moves to the reduced page before the tile is opened, because
        // Reduced_Camera is listed only there.
        MainActivity activity = launchMain();
        activity.findViewById(R.id.rdoReduceGallery).performClick();
        idle();
        openTile(activity, "Reduced_Camera");
        activity.findViewById(R.id.grid_view).performLongClick();
        // Idling after the long press lets multi-select mode settle before the checkbox is
        // clicked.
        idle();
        ((ThumbnailHolder) item(activity, id).getTag()).checkBox.performClick();
        return activity;
    }

    @Test
    public void startListsTheFolders_andEachPageKeepsToItsOwn() {
        // A launcher intent must leave the app out of pick mode; the GET_CONTENT intent in
        // PreviewActivityTest turns it on.
        MainActivity activity = launchMain();
        assertFalse(activity.app.pickMode);
        assertEquals(asList("Camera", "Trip"), tiles(activity));

        activity.findViewById(R.id.rdoReduceGallery).performClick();
        idle();
        // After the page switch only the save-folder bucket remains, and the DCIM folders
        // disappear.
        assertEquals(asList("Reduced_Camera"), tiles(activity));
    }

    @Test
    public void folderShowsThumbnailsInTheChosenOrder_andUpGoesBack() {
        MainActivity activity = launchMain();
        openTile(activity, "Camera");
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.txDirName)).getText().toString());
        // The default order follows descending date: tall 300, big 200, wide 100.
        assertEquals(asList(tall, big, wide), ids(activity));
        assertTrue(texts(item(activity, wide)).get(0).startsWith("400 x 300 px / "));

        ((Spinner) activity.findViewById(R.id.spnOrder)).setSelection(1);
        idle();
        assertEquals(asList(wide, big, tall), ids(activity));

        // The up button replaces the folder with the tile list of the normal page.
        activity.findViewById(R.id.ibtUpDir).performClick();
        idle();
        assertEquals(asList("Camera", "Trip"), tiles(activity));
    }

    @Test
    public void longPressSelects_andSelectAllOrNoneSetsTheCount_keptOverAReload() throws Exception {
        // Four more 40 x 30 pictures with dates 0 to 3 bring Camera to 7, which is where the "7
        // selected" count comes from.
        for (int i = 0; i < 4; i++) picture(dcim("Camera"), i + ".jpg", 40, 30, i, 0);
        MainActivity activity = launchMain();
        openTile(activity, "Camera");
        // A long press on the grid swaps the single-item menu bar for the multi-select bar.
        activity.findViewById(R.id.grid_view).performLongClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loMenuBarMulti).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loMenuBarSingle).getVisibility());

        Spinner selection = (Spinner) activity.findViewById(R.id.spnSelection);
        // Position 1 selects all; position 0 of the same spinner is the label that shows the
        // count.
        selection.setSelection(1);
        idle();
        assertEquals("7 selected", selection.getItemAtPosition(0));
        assertTrue(activity.findViewById(R.id.btnResize).isEnabled());

        // Only the checks off screen stay, so no shown checkbox reports them after the reload.
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.grid_view);
        // The test depends on fewer than 7 children being laid out at the default screen size;
        // otherwise no check would survive the reload.
        int offScreen = 7 - grid.getChildCount();
        assertTrue(offScreen > 0);
        // Unchecking every visible checkbox leaves only the off-screen pictures checked.
        for (int i = 0; i < grid.getChildCount(); i++) ((ThumbnailHolder) grid.getChildAt(i).getTag()).checkBox.performClick();
        LoaderManager loaders = folder(activity).getLoaderManager();
        // Destroying the loader disables resize even though checks remain. Re-initialising it with
        // the fragment's own arguments and fresh callbacks must restore both the count and the
        // button.
        loaders.destroyLoader(200);
        assertFalse(activity.findViewById(R.id.btnResize).isEnabled());
        loaders.initLoader(200, folder(activity).getArguments(), new ResizeLoaderCallbacks(folder(activity)));
        idle();
        assertEquals(offScreen + " selected", selection.getItemAtPosition(0));
        assertTrue(activity.findViewById(R.id.btnResize).isEnabled());

        // Position 2 clears every check, and resize is disabled again at a count of 0.
        selection.setSelection(2);
        idle();
        assertEquals("0 selected", selection.getItemAtPosition(0));
        assertFalse(activity.findViewById(R.id.btnResize).isEnabled());
    }

    @Test
    public void deleteAsksFirst_declinedKeepsAll_confirmedRemovesTheCheckedOnly() {
        // r1 is checked in multi-select on the reduced page before delete is pressed.
        MainActivity activity = checkReduced(reduced1);
        activity.findViewById(R.id.ibtDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(activity.selectedItems.isEmpty());

        // Because declining cleared the selection, multi-select is entered again and r1 is checked
        // a second time.
        activity.findViewById(R.id.grid_view).performLongClick();
        idle();
        ((ThumbnailHolder) item(activity, reduced1).getTag()).checkBox.performClick();
        activity.findViewById(R.id.ibtDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The overlay shows while the delete job waits for the service, which the test then runs
        // inline.
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        Robolectric.buildIntentService(ResizeService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent().destroy();
        idle();

        // The prefix saved("") covers the whole save folder, so only r2's row may remain there.
        assertEquals(asList(saved("DCIM/Reduced_Camera/r2.jpg")), rows(saved("")));
        assertFalse(new File(saved("DCIM/Reduced_Camera/r1.jpg")).exists());
        // After the service finishes and the looper idles, the folder adapter reloads without r1,
        // and the overlay is hidden.
        assertEquals(asList(reduced2), ids(activity));
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
    }

    @Test
    public void shareSendsTheCheckedPictures() {
        MainActivity activity = checkReduced(reduced2);
        activity.findViewById(R.id.ibtShare).performClick();

        // The started activity is a chooser whose EXTRA_INTENT carries the real send intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(asList(uri(reduced2)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Content URI of a media-store image id; the share and preview tests compare intent data
     * against it.
     */
    static Uri uri(long id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Test
    public void tappingAPictureOpensItsPreview() {
        MainActivity activity = launchMain();
        openTile(activity, "Camera");
        // Outside multi-select, a tap on a thumbnail starts PreviewActivity with that picture's
        // content URI as its data.
        item(activity, big).performClick();

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(uri(big), preview.getData());
    }

    @Test
    public void billingOffersRemoveAds_refusesThePurchase_andOwnedStaysAdFree() {
        MainActivity activity = launchMain();
        // Billing must be ready after launch, with the app not yet ad-free, so the remove-ad item
        // is offered.
        assertTrue(activity.billingReady);
        assertFalse(app.adFree);
        assertTrue(removeAdShows(activity));

        // In this setup the purchase flow ends in the BILLING_ERROR toast and leaves adFree false.
        shadowOf(activity).clickMenuItem(R.id.action_remove_ad);
        assertEquals(activity.getString(R.string.BILLING_ERROR), ShadowToast.getTextOfLatestToast());
        assertFalse(app.adFree);

        // Once the product is marked owned, a call to a on a new BillingHandler followed by an
        // idle makes the app ad-free and hides the item.
        activity.billingProcessor.markOwned(MainActivity.removeAdProductId);
        new BillingHandler(activity).a();
        idle();
        assertTrue(app.adFree);
        assertFalse(removeAdShows(activity));
        // Resetting the flag and re-running the app's onCreate must restore it, so ownership is
        // read again at start-up.
        app.adFree = false;
        app.onCreate();
        assertTrue(app.adFree);
    }

    @Test
    public void handlerCodesDriveTheOverlay() {
        MainActivity activity = launchMain();
        OverlayLayout overlay = activity.overlayLayout;
        // handleMessage is called directly, so each code takes effect at once without the looper.
        // arg1 8 shows the overlay with its two starting texts.
        activity.resizeHandler.handleMessage(message(8, 0, null));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(asList("Reducing pictures", "Reducing started"), texts(overlay));

        // Code 0 sets the progress bar, child 1 of the overlay, from arg2, and the second text
        // from obj.
        activity.resizeHandler.handleMessage(message(0, 50, "Reducing 1/2"));
        assertEquals(50, ((ProgressBar) overlay.getChildAt(1)).getProgress());
        assertEquals("Reducing 1/2", texts(overlay).get(1));

        // Code -1 replaces the second text with error_no_picture; code 9 hides the overlay.
        activity.resizeHandler.handleMessage(message(-1, 0, null));
        assertEquals(activity.getString(R.string.error_no_picture), texts(overlay).get(1));

        activity.resizeHandler.handleMessage(message(9, 0, null));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** Checks the pictures in the open folder's multi-select mode and presses the resize button. */
    static AlertDialog resizeDialog(MainActivity activity, long... ids) {
        // Each call long-presses again, because the earlier cancel in the resize test ends
        // multi-select.
        activity.findViewById(R.id.grid_view).performLongClick();
        idle();
        for (long id : ids) ((ThumbnailHolder) item(activity, id).getTag()).checkBox.performClick();
        activity.findViewById(R.id.btnResize).performClick();
        idle();
        // The resize button opens an AlertDialog; the latest dialog Robolectric saw is returned.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void resizeDialogSavesTheOptions_okReducesTheCheckedPictures_cancelNothing() {
        MainActivity activity = launchMain();
        openTile(activity, "Camera");
        // Cancelling the dialog starts no service.
        resizeDialog(activity, wide).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Checking wide and tall, entering 200 and 150 and choosing format position 3 must store
        // all three preference values when OK is pressed.
        AlertDialog dialog = resizeDialog(activity, wide, tall);
        ((EditText) dialog.findViewById(R.id.edtLong)).setText("200");
        ((EditText) dialog.findViewById(R.id.edtShort)).setText("150");
        ((Spinner) dialog.findViewById(R.id.spnFormat)).setSelection(3);
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(asList(200, 150, 3), asList(app.preferences.getInt(AppKeys.PREF_RESIZE_LONG, 0),
                app.preferences.getInt(AppKeys.PREF_RESIZE_SHORT, 0), app.preferences.getInt(AppKeys.PREF_RESIZE_FORMAT, 0)));
        assertEquals(asList("Reducing pictures", "Reducing started"), texts(activity.overlayLayout));
        // The job runs inline here, and the copies go into the same save folder that already holds
        // r1 and r2.
        Robolectric.buildIntentService(ResizeService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent().destroy();
        idle();

        String dir = saved("DCIM/Reduced_Camera/");
        // rows sorts by path, so the new copies come after r1 and r2 in name order.
        assertEquals(asList(dir + "r1.jpg", dir + "r2.jpg", dir + "tall.jpg", dir + "wide.jpg"), rows(dir));
        // tall 300 x 400 is reduced to 150 x 200 and wide 400 x 300 to 200 x 150, each side scaled
        // by one half.
        assertEquals("150x200 image/jpeg", bounds(dir + "tall.jpg"));
        assertEquals("200x150 image/jpeg", bounds(dir + "wide.jpg"));
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
    }

    @Test
    @Config(qualifiers = "w2000dp-h3000dp")
    public void infoLineColoursEachPictureBySizeClass() {
        // Only picture 0 gets a location.
        Location gps = new Location("gps");
        gps.setLatitude(35.5);
        // Each of the first four sizes also appears with its sides swapped and expects the same
        // colour, so the class does not depend on which side is longer.
        int[][] sizes = {{1000, 2500}, {2500, 1000}, {800, 1200}, {1200, 800}, {300, 400}, {2100, 3200}, {0, 0}};
        int[] colours = {AppKeys.COLOR_LARGE, AppKeys.COLOR_LARGE, AppKeys.COLOR_MIDDLE, AppKeys.COLOR_MIDDLE,
                AppKeys.COLOR_SMALL, AppKeys.COLOR_OVER_SCREEN, AppKeys.COLOR_NO_SIZE};
        Map<Long, Integer> expected = new HashMap<>();
        for (int i = 0; i < sizes.length; i++) {
            expected.put(ContentUris.parseId(MediaStoreProvider.addImage(resolver, new File(dcim("Sizes"), i + ".jpg"),
                    sizes[i][0], sizes[i][1], i, 0, i == 0 ? gps : null)), colours[i]);
        }
        MainActivity activity = launchMain();
        openTile(activity, "Sizes");

        ThumbnailAdapter adapter = folder(activity).adapter;
        Map<Long, Integer> shown = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView builds a fresh view for every position, so pictures that
            // are not on screen are checked too.
            TextView info = ((ThumbnailHolder) adapter.getView(i, null, (ViewGroup) activity.findViewById(R.id.grid_view))
                    .getTag()).infoText;
            // The info background must be a ColorDrawable, or the cast fails.
            shown.put(adapter.getItemId(i), ((ColorDrawable) info.getBackground()).getColor());
            String text = info.getText().toString();
            // Picture 0 has the lowest date and so comes last in the descending order. It is the
            // only one with a location, so only its text starts with "[GPS]" after the size.
            assertEquals(text, i == adapter.getCount() - 1, text.startsWith("1000 x 2500 px / [GPS] "));
        }
        assertEquals(expected, shown);
    }

    @Test
    public void trackerIsOnePerType() {
        // The same type must return the same tracker instance, and different types different ones.
        assertSame(app.getTracker(TrackerType.APP_TRACKER), app.getTracker(TrackerType.APP_TRACKER));
        assertNotSame(app.getTracker(TrackerType.GLOBAL_TRACKER), app.getTracker(TrackerType.ECOMMERCE_TRACKER));
    }

    static Message message(int arg1, int arg2, String obj) {
        // Only arg1, arg2 and obj are set; the handler tests read nothing else.
        Message message = Message.obtain();
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        return message;
    }
}
