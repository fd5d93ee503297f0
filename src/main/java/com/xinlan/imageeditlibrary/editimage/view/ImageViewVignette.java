/*
 * Stores two settings through plain setters that keep values as given, and turns them in
 * drawVignette into a radial gradient laid over the whole canvas.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

/**
 * Holds the vignette settings of the vignette tool and draws that vignette onto a canvas.
 * Intensity runs from -100 to 100: below 0 the edges darken toward black, above 0 they lighten
 * toward white, and 0 leaves the image as it is. Feather, from 0 to 1, is the share of the radius
 * over which the edge fades in.
 */
public class ImageViewVignette extends View {

    private int mIntensity = 0;
    private float mFeather = 0.7f;

    public ImageViewVignette(Context context) {
        super(context);
    }

    public int getVignetteIntensity() {
        return mIntensity;
    }

    public void setVignetteIntensity(int intensity) {
        mIntensity = intensity;
    }

    public float getVignetteFeather() {
        return mFeather;
    }

    public void setVignetteFeather(float feather) {
        mFeather = feather;
    }

    /**
     * Draws the vignette as a radial gradient from the centre of the canvas out to its corners.
     */
    public void drawVignette(Canvas canvas) {
        float cx = canvas.getWidth() / 2f;
        float cy = canvas.getHeight() / 2f;
        // Half the diagonal, so the full edge colour lands exactly on the corners.
        float radius = (float) Math.hypot(cx, cy);
        // Zero intensity or an empty canvas draws nothing, which also keeps RadialGradient from
        // being built with a zero radius, a value it rejects.
        if (mIntensity == 0 || radius == 0) {
            return;
        }
        // Intensity -60 gives alpha 60*255/100 = 153, so the corners get black at about 60%
        // opacity.
        int alpha = Math.abs(mIntensity) * 255 / 100;
        int edge = mIntensity < 0 ? Color.argb(alpha, 0, 0, 0) : Color.argb(alpha, 255, 255, 255);
        // The same colour with alpha cleared, so the clear stops fade toward the edge colour
        // without a shift in hue.
        int clear = edge & 0x00FFFFFF;
        Paint paint = new Paint();
        // The stops at 0 and 1 - feather keep the inner area clear; with feather 0.7 the fade runs
        // from 0.3 of the radius out to the corners.
        paint.setShader(new RadialGradient(cx, cy, radius, new int[]{clear, clear, edge},
                new float[]{0f, 1f - mFeather, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
    }
}
