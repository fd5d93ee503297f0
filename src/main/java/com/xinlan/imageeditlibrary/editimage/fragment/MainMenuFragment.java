/*
 * Builds the menu panel and, on a tool button press, switches the editor into that tool: it sets
 * the shared mode, moves the pager to the tool's page, locks zoom and advances the banner.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

/**
 * The main menu, page 0 of the bottom gallery: one button per tool. A button opens its tool, the
 * mirror of the tools' backToMain.
 */
public class MainMenuFragment extends Fragment implements View.OnClickListener {
    private EditImageActivity activity;

    public static MainMenuFragment newInstance(EditImageActivity activity) {
        MainMenuFragment f = new MainMenuFragment();
        f.activity = activity;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_edit_image_main_menu, null);
        mainView.findViewById(R.id.btn_contrast).setOnClickListener(this);
        mainView.findViewById(R.id.btn_vignette).setOnClickListener(this);
        return mainView;
    }

    @Override
    public void onClick(View v) {
        // Any button other than btn_contrast opens the vignette tool, so a new tool button needs
        // its own case here.
        int index = v.getId() == R.id.btn_contrast ? ContrastFragment.INDEX : VignetteFragment.INDEX;
        activity.mode = index;
        activity.bottomGallery.setCurrentItem(index);
        // Pinch zoom stays off while a tool panel is open.
        activity.mainImage.setScaleEnabled(false);
        // showNext moves the banner from child 0 to the tool banner at child 1.
        activity.bannerFlipper.showNext();
    }
}
