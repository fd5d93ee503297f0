/*
 * Supplies the editor's activities with a FragmentActivity base and a helper that builds a
 * progress dialog from a string resource.
 */
package com.xinlan.imageeditlibrary;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the editor's activities.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Returns a progress dialog, not yet shown, with the given string as its message.
     */
    public static Dialog getLoadingDialog(Context context, int titleId, boolean canCancel) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(canCancel);
        // titleId must be a string resource id, since getString throws when no such resource
        // exists.
        dialog.setMessage(context.getString(titleId));
        return dialog;
    }
}
