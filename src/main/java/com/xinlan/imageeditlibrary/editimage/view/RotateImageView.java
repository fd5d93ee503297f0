/*
 * A bare View with only a Context constructor; it adds no drawing and no state.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.view.View;

/**
 * The rotate panel's view. The tool panels keep a reference to it.
 */
public class RotateImageView extends View {

    public RotateImageView(Context context) {
        super(context);
    }
}
