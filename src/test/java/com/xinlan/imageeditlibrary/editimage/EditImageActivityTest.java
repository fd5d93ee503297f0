/*
 * Drives the editor end to end under Robolectric. Each test writes a grey PNG, launches the
 * activity with its path, and acts as a user: it clicks buttons, drags sliders and waits for
 * background work. The helpers keep a fixed order: click lets the pager settle, drainTasks flushes
 * the AsyncTask queue and then the main looper, and only after that are the shown bitmap or the
 * saved file checked. start sets the out field, which tests read to see whether Apply wrote a
 * file.
 */
package com.xinlan.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.ContrastFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.VignetteFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File out;

    /** Starts the editor as the host app does, on a 40x40 photo of one grey level. */
    private EditImageActivity start(int grey) throws Exception {
        // 40x40 puts the centre pixel (20,20) and the corner (0,0), both used by the tests, inside
        // the image.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(grey, grey, grey));
        File in = tmp.newFile("photo.png");
        try (FileOutputStream os = new FileOutputStream(in)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out = new File(tmp.getRoot(), "out.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra(EditImageActivity.FILE_PATH, in.getPath())
                .putExtra(EditImageActivity.EXTRA_OUTPUT, out.getPath());
        // setup runs create, start and resume, so onCreate has decoded the photo and built the
        // pager before the activity is returned.
        return Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
    }

    /** Clicks the button, then lets the bottom gallery scroll to its page, as frames go by. */
    private static void click(EditImageActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        View window = activity.getWindow().getDecorView();
        // Twice drawing a frame and then idling a second of clock time lets the pager's scroll
        // animation run to its end, so getCurrentItem and the shown panel agree.
        for (int frame = 0; frame < 2; frame++) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Waits for the queued AsyncTasks, then runs their results on the main looper. */
    private static void drainTasks() throws Exception {
        FutureTask<Void> last = new FutureTask<>(() -> null);
        // The serial executor runs tasks in order, so this empty task completing means every task
        // queued before it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        // Idling afterwards delivers the tasks' results, which AsyncTask posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's touch and drag on the slider at the given progress. */
    private static void drag(SeekBar bar, int progress) {
        // Maps progress onto the track between the paddings: a bar 200 px wide with 10 px padding
        // on each side puts progress 50 at 10 + 180*50/100 = 100.
        float x = bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / 100f;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up at one spot make the SeekBar handle it as a touch, so its listener
        // gets the change as coming from the user.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Bitmap shown(EditImageActivity activity) {
        // The zoom view wraps the bitmap in a drawable that exposes it through IBitmapDrawable,
        // which lets tests compare bitmaps by identity.
        return ((IBitmapDrawable) activity.mainImage.getDrawable()).getBitmap();
    }

    private static void assertMenuShown(EditImageActivity activity, Bitmap photo) {
        // Back at the menu, the mode, the pager page and the banner child all return to 0, and
        // both the editor's bitmap and the shown one are exactly the given object.
        assertEquals(0, activity.mode);
        assertEquals(0, activity.bottomGallery.getCurrentItem());
        assertEquals(0, activity.bannerFlipper.getDisplayedChild());
        assertSame(photo, activity.mainBitmap);
        assertSame(photo, shown(activity));
    }

    /** Opens the tool and presses Apply with no change: the panel just closes. */
    private static void applyWithoutChange(EditImageActivity activity, int toolButton) throws Exception {
        Bitmap photo = activity.mainBitmap;
        click(activity, toolButton);
        activity.findViewById(R.id.apply).performClick();
        drainTasks();
        assertMenuShown(activity, photo);
    }

    @Test
    public void startShowsPhotoAndMenuOpensTool() throws Exception {
        EditImageActivity activity = start(100);

        assertEquals(40, activity.mainBitmap.getWidth());
        assertSame(activity.mainBitmap, shown(activity));
        assertEquals(0, activity.bottomGallery.getCurrentItem());
        assertEquals(0, activity.bannerFlipper.getDisplayedChild());

        click(activity, R.id.btn_contrast);
        assertEquals(ContrastFragment.INDEX, activity.mode);
        assertEquals(ContrastFragment.INDEX, activity.bottomGallery.getCurrentItem());
        assertEquals(1, activity.bannerFlipper.getDisplayedChild());
        // mScaleEnabled is read by reflection from the zoom library's view, since the editor only
        // calls its setter.
        assertFalse((Boolean) ReflectionHelpers.getField(activity.mainImage, "mScaleEnabled"));

        // Leaving the editor saves its state, and an editor made from that state starts afresh.
        Bundle state = new Bundle();
        // The state goes through the editor's empty onSaveInstanceState, and setup(state) hands
        // the bundle to a new editor's onCreate.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        activity = Robolectric.buildActivity(EditImageActivity.class, activity.getIntent()).setup(state).get();
        assertEquals(0, activity.bottomGallery.getCurrentItem());
        // The rebuilt editor's menu still opens a tool, so its fresh panels are the ones the pager
        // shows.
        click(activity, R.id.btn_contrast);
        assertEquals(ContrastFragment.INDEX, activity.bottomGallery.getCurrentItem());
    }

    @Test
    public void contrastDragAndApplyWritesAdjustedPng() throws Exception {
        EditImageActivity activity = start(100);
        click(activity, R.id.btn_contrast);

        // The contrast panel's slider carries the id rotate_bar.
        drag((SeekBar) activity.findViewById(R.id.rotate_bar), 50);
        assertEquals(" 50", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
        drainTasks();
        // Grey 100 comes out near 86 at the centre once the preview task has run; the delta of 5
        // allows for rounding.
        assertEquals(86, Color.red(shown(activity).getPixel(20, 20)), 5);

        activity.findViewById(R.id.apply).performClick();
        drainTasks();
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        // The same value in the written file and in mainBitmap shows that Apply saved the preview
        // and made it the editor's photo.
        assertEquals(86, Color.red(saved.getPixel(20, 20)), 5);
        assertEquals(86, Color.red(activity.mainBitmap.getPixel(20, 20)), 5);
        assertMenuShown(activity, activity.mainBitmap);
    }

    @Test
    public void contrastApplyWithoutChangeAndBackKeepThePhoto() throws Exception {
        EditImageActivity activity = start(100);
        Bitmap photo = activity.mainBitmap;
        applyWithoutChange(activity, R.id.btn_contrast);

        click(activity, R.id.btn_contrast);
        drag((SeekBar) activity.findViewById(R.id.rotate_bar), 50);
        drainTasks();
        // Back drops the dragged preview, and the original photo object is shown again.
        click(activity, R.id.back_to_main);
        assertMenuShown(activity, photo);

        // Reopened, the panel starts afresh: nothing to apply.
        applyWithoutChange(activity, R.id.btn_contrast);
        // No save ran, so the output file was never created.
        assertFalse(out.exists());
    }

    @Test
    public void vignetteDragAndApplyWritesDarkenedCorners() throws Exception {
        EditImageActivity activity = start(128);
        click(activity, R.id.btn_vignette);

        // Progress 20 on the intensity slider comes out as intensity -60, which darkens the edges.
        drag((SeekBar) activity.findViewById(R.id.seekBar), 20);
        assertEquals(-60, activity.mImageViewVignette.getVignetteIntensity());
        drainTasks();
        Bitmap preview = shown(activity);
        // The centre stays at exactly 128 while a corner drops below 80, so the darkening is
        // confined to the edges.
        assertEquals(128, Color.red(preview.getPixel(20, 20)));
        assertTrue(Color.red(preview.getPixel(0, 0)) < 80);

        activity.findViewById(R.id.apply).performClick();
        drainTasks();
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        assertEquals(128, Color.red(saved.getPixel(20, 20)));
        assertTrue(Color.red(saved.getPixel(0, 0)) < 80);
        // After Apply, the preview bitmap becomes the editor's photo and stays shown.
        assertMenuShown(activity, preview);
    }

    @Test
    public void vignetteFeatherSlidersAndBack() throws Exception {
        EditImageActivity activity = start(128);
        Bitmap photo = activity.mainBitmap;
        // An apply with no change comes first, to check that an unused panel closes cleanly before
        // the sliders are tried.
        applyWithoutChange(activity, R.id.btn_vignette);

        click(activity, R.id.btn_vignette);
        SeekBar intensity = (SeekBar) activity.findViewById(R.id.seekBar);
        SeekBar feather = (SeekBar) activity.findViewById(R.id.seekBar2);
        drag(intensity, 20);
        drainTasks();
        // (20,4) sits 16 px above the centre of the 40x40 photo, between the untouched middle and
        // the dark corners, so it shifts when the fade moves.
        int before = Color.red(shown(activity).getPixel(20, 4));
        assertEquals(20, intensity.getProgress());
        // The feather slider opens at the stored feather times 100, truncated by the int cast.
        assertEquals((int) (activity.mImageViewVignette.getVignetteFeather() * 100), feather.getProgress());

        drag(feather, 50);
        assertEquals(0.5f, activity.mImageViewVignette.getVignetteFeather(), 0f);
        drainTasks();
        // A smaller feather starts the fade farther from the centre, so the same pixel is darkened
        // less and must come out brighter.
        assertTrue(Color.red(shown(activity).getPixel(20, 4)) > before);
        assertEquals(50, feather.getProgress());

        click(activity, R.id.back_to_main);
        assertMenuShown(activity, photo);
        assertFalse(out.exists());
    }
}
