/*
 * Each test builds the activity through Robolectric's full lifecycle, lets pending work finish,
 * then draws the decor view into a bitmap and writes it out as a PNG. The inputs come from system
 * properties, so a run without -Dphoto, -Dout or -Dphotos fails, because new File throws on a null
 * path.
 */
package com.xinlan.imageeditlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.gallery.MyGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

/**
 * Does the host app's part: starts the editor or the gallery under Robolectric and writes a
 * screenshot of its window to target/. The normal test run skips it; README gives the commands.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** -Dphoto=the photo to edit, -Dout=the file to save to. */
    @Test
    public void editor() throws Exception {
        // Paths are made absolute because the editor decodes FILE_PATH as given, and a relative
        // path would resolve against the test's working directory.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra(EditImageActivity.FILE_PATH, new File(System.getProperty("photo")).getAbsolutePath())
                .putExtra(EditImageActivity.EXTRA_OUTPUT, new File(System.getProperty("out")).getAbsolutePath());
        screenshot(Robolectric.buildActivity(EditImageActivity.class, intent).setup().get(), "editor.png");
    }

    /** -Dphotos=a folder whose files are copied into the photo folder, as a device would hold them. */
    @Test
    public void gallery() throws Exception {
        // The same folder rule as GalleryTest: external storage when isSdPresent answers true, the
        // app's files directory otherwise.
        File folder = new File(MyGallery.isSdPresent() ? Environment.getExternalStorageDirectory()
                : RuntimeEnvironment.getApplication().getFilesDir(), "BoysPhoto");
        folder.mkdirs();
        for (File file : new File(System.getProperty("photos")).listFiles()) {
            // Files.copy without options throws FileAlreadyExistsException when a file of that
            // name is already there.
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        Activity gallery = Robolectric.buildActivity(MyGallery.class).setup().get();
        // The serial executor runs tasks one at a time in order, so once this no-op task
        // completes, the gallery's loading task queued before it has completed too.
        FutureTask<Void> loaded = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        loaded.get();
        screenshot(gallery, "gallery.png");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        // Idling the main looper runs work posted to it, such as AsyncTask results, before the
        // view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/" + name);
    }
}
