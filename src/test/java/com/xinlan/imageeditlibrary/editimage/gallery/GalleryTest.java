/*
 * Exercises the photo gallery and its detail screen under Robolectric. setUp fills the BoysPhoto
 * folder with two 1000 px PNGs and a text file. The gallery loads them on AsyncTask's serial
 * executor, so tests either drain that queue or hold it back with a latch to see the screen while
 * it loads. The static ImageDetail.deleted flag links the two screens: a delete on the detail
 * screen sets it, a restarted gallery reloads and clears it, and tearDown resets it after each
 * test.
 */
package com.xinlan.imageeditlibrary.editimage.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.xinlan.imageeditlibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private File folder;

    @Before
    public void setUp() throws Exception {
        // The same folder rule as Launch: external storage when isSdPresent answers true, the
        // app's files directory otherwise.
        folder = new File(MyGallery.isSdPresent() ? Environment.getExternalStorageDirectory()
                : RuntimeEnvironment.getApplication().getFilesDir(), "BoysPhoto");
        folder.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream os = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        }
        // A file that is not an image checks that the gallery still lists it but decodes nothing
        // for it.
        try (FileOutputStream os = new FileOutputStream(new File(folder, "note.txt"))) {
            os.write("not an image".getBytes());
        }
    }

    @After
    public void tearDown() {
        // deleted is static, so without this reset it would carry into later tests run in the same
        // class loader.
        ImageDetail.deleted = false;
    }

    private static void drainTasks() throws Exception {
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds back the photo loading, which waits behind this on AsyncTask's serial executor. */
    private static CountDownLatch holdLoading() {
        CountDownLatch latch = new CountDownLatch(1);
        // This task blocks the single serial executor until the latch opens, so any loading task
        // queued after it waits.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt becomes a failure instead of letting the loading start early.
                throw new IllegalStateException(e);
            }
        });
        return latch;
    }

    /** Starts the gallery, taps the given cell and returns the intent that it starts. */
    private static Intent tap(ActivityController<MyGallery> gallery, int position) throws Exception {
        // Loading must finish first so that the grid has cells to click.
        drainTasks();
        GridView grid = (GridView) gallery.get().findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
        // next one.
        return shadowOf(gallery.get()).getNextStartedActivity();
    }

    private static void answerDelete(ImageDetail detail, int button) {
        // The latest dialog is the delete confirmation, and the given button chooses the answer.
        detail.findViewById(R.id.delButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the answer posted to the main looper before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void reloadAfterDelete(ActivityController<MyGallery> gallery) throws Exception {
        // Sets the flag that the detail screen sets after a delete, so the restart below reloads
        // the photos.
        ImageDetail.deleted = true;
        CountDownLatch loading = holdLoading();
        // A full stop and restart cycle takes the gallery through onRestart and onResume while
        // loading is held.
        gallery.pause().stop().restart().start().resume();
        // While the photos load, the grid and its adapter still agree on the cells.
        GridView grid = (GridView) gallery.get().findViewById(R.id.gridView);
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        loading.countDown();
        drainTasks();
    }

    @Test
    public void galleryShowsEveryFileAndReloadsAfterDelete() throws Exception {
        ActivityController<MyGallery> gallery = Robolectric.buildActivity(MyGallery.class).setup();
        Intent detail = tap(gallery, 1);

        GridView grid = (GridView) gallery.get().findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        int screenWidth = gallery.get().getResources().getDisplayMetrics().widthPixels;
        // On a 1080 px wide screen, for instance, each cell is 360 px high.
        assertEquals(screenWidth / 3, grid.getChildAt(0).getLayoutParams().height);
        // The photos, 1000 px wide, are decoded at about the cell's size; the text file at none.
        int decoded = 0;
        for (int i = 0; i < 3; i++) {
            int width = ((ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getDrawable().getIntrinsicWidth();
            assertTrue(width <= 2 * screenWidth / 3);
            decoded += width > 0 ? 1 : 0;
        }
        assertEquals(2, decoded);
        assertEquals(ImageDetail.class.getName(), detail.getComponent().getClassName());
        // ImgUrl holds a file name from the folder, not a full path.
        assertTrue(Arrays.asList(folder.list()).contains(detail.getStringExtra("ImgUrl")));

        new File(folder, "a.png").delete();
        reloadAfterDelete(gallery);
        assertEquals(2, grid.getAdapter().getCount());
        // The gallery clears the flag once it has reloaded.
        assertFalse(ImageDetail.deleted);

        for (File file : folder.listFiles()) {
            file.delete();
        }
        reloadAfterDelete(gallery);
        assertEquals(0, grid.getChildCount());

        // Closed while it loads, the gallery leaves no loading dialog behind.
        CountDownLatch loading = holdLoading();
        ActivityController<MyGallery> closed = Robolectric.buildActivity(MyGallery.class).setup();
        // The loading dialog is the latest dialog created during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Destroying while the load is held checks that the activity closes the dialog itself,
        // before any load has finished.
        closed.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        // Releasing and draining afterwards lets the held task run, which frees the executor for
        // later tests.
        loading.countDown();
        drainTasks();
    }

    @Test
    public void detailTogglesMenuSharesMailsAndDeletes() throws Exception {
        ActivityController<MyGallery> gallery = Robolectric.buildActivity(MyGallery.class).setup();
        Intent intent = tap(gallery, 0);
        File file = new File(folder, intent.getStringExtra("ImgUrl"));
        ImageDetail detail = Robolectric.buildActivity(ImageDetail.class, intent).setup().get();
        assertNotNull(((ImageView) detail.findViewById(R.id.mainImageView)).getDrawable());

        View image = detail.findViewById(R.id.mainImageView);
        View menu = detail.findViewById(R.id.menuBottom);
        long t = SystemClock.uptimeMillis();
        // One ACTION_UP on the image hides the bottom menu with an animation, and a second one
        // shows it again.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.GONE, menu.getVisibility());
        assertNotNull(menu.getAnimation());
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Share and mail build the same kind of chooser, so one loop checks both.
        for (int button : new int[]{R.id.shareButton, R.id.mailButton}) {
            detail.findViewById(button).performClick();
            Intent chooser = shadowOf(detail).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the actual send intent in EXTRA_INTENT.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/JPEG", send.getType());
            assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
            // The message text must carry ImageDetail's AppUrl.
            assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(ImageDetail.AppUrl));
        }

        answerDelete(detail, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());

        answerDelete(detail, DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertTrue(ImageDetail.deleted);
        assertTrue(detail.isFinishing());

        // A second delete of the same file, which is already gone, ends in an error toast.
        answerDelete(detail, DialogInterface.BUTTON_POSITIVE);
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }
}
