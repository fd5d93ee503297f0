package com.xinlan.imageeditlibrary.editimage.fragment;

import android.support.v4.app.Fragment;

/**
 * The rotate panel. The tool panels name this class for their TAG.
 */
public class RotateFragment extends Fragment {
}
