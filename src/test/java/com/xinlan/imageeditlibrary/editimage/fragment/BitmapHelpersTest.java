/*
 * Checks the tool panels' static and instance bitmap helpers on a 2x2 bitmap of one colour,
 * reading pixel (1,1) with a tolerance of 1 per channel, and checks that saveBitmap reports both
 * success and failure. The panels are made bare with new, without an activity, and the helpers
 * work on them as they are.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BitmapHelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Bitmap pixel(int r, int g, int b) {
        // Every pixel has the same colour, so any one of them stands for the whole result.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(r, g, b));
        return bitmap;
    }

    private static void assertRgb(int r, int g, int b, Bitmap result) {
        int color = result.getPixel(1, 1);
        // A delta of 1 allows for rounding in the colour arithmetic.
        assertEquals(r, Color.red(color), 1);
        assertEquals(g, Color.green(color), 1);
        assertEquals(b, Color.blue(color), 1);
    }

    @Test
    public void colourMatricesGiveTheirPixelValues() {
        ContrastFragment contrast = new ContrastFragment();
        VignetteFragment vignette = new VignetteFragment();

        assertRgb(55, 155, 255, VignetteFragment.drawAlteredImage(pixel(200, 100, 0), 0, 0));
        assertRgb(76, 76, 76, ContrastFragment.grayScale(pixel(255, 0, 0), 0, 0));
        assertRgb(130, 130, 130, vignette.changeBitmapBrightness(pixel(100, 100, 100), 30, 0));
        assertRgb(236, 64, 128, contrast.changeBitmapContrast(pixel(200, 85, 128), 0.5f, 0));
        Bitmap grey = vignette.changeBitmapTemperature(pixel(200, 50, 100), -100f, 0);
        // At -100 the temperature helper must give a grey, so only equal channels are checked, not
        // their values.
        assertEquals(Color.red(grey.getPixel(1, 1)), Color.green(grey.getPixel(1, 1)));
        assertEquals(Color.red(grey.getPixel(1, 1)), Color.blue(grey.getPixel(1, 1)));
        // Zero hue must leave the colour as it was.
        assertRgb(200, 50, 100, contrast.changeBitmapHue(pixel(200, 50, 100), 0, 0));
        assertRgb(125, 112, 106, ContrastFragment.doTemperature(pixel(100, 100, 100), 0.1f));
        assertRgb(170, 255, 70, vignette.changeBitmapTemperature2(pixel(100, 100, 100), 1, 2, 0));
    }

    @Test
    public void saveBitmapWritesPngAndAnswersFalseWhenItCannot() {
        File file = new File(tmp.getRoot(), "saved.png");
        assertTrue(ContrastFragment.saveBitmap(pixel(10, 20, 30), file.getPath()));
        assertRgb(10, 20, 30, BitmapFactory.decodeFile(file.getPath()));

        // A path beneath a regular file cannot be created, so saving there must answer false
        // rather than throw.
        assertFalse(VignetteFragment.saveBitmap(pixel(10, 20, 30), new File(file, "no/such.png").getPath()));
    }
}
