/*
 * Sets up the photo editor screen. It decodes the photo named in the launch intent, shows it in a
 * zoomable view, and builds the bottom pager whose pages are the main menu and the tool panels.
 * The menu sets the mode field and the pager page together, and the one Apply button switches on
 * mode to call the open tool's save method. Panels get this activity from newInstance, and the
 * menu writes its public fields (mode, bottomGallery, bannerFlipper, mainImage) directly, so those
 * fields are state shared across the panels.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.InterstitialAd;
import com.xinlan.imageeditlibrary.BaseActivity;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.ContrastFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.MainMenuFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.xinlan.imageeditlibrary.editimage.view.ImageViewVignette;
import com.xinlan.imageeditlibrary.editimage.view.RotateImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The editor. The host app starts it with the path of the photo to edit (FILE_PATH) and the path
 * to save to (EXTRA_OUTPUT). The bottom gallery's page index is the mode: page 0 is the main menu,
 * and each tool sits at its fragment's INDEX.
 */
public class EditImageActivity extends BaseActivity {
    /**
     * Intent extra keys: FILE_PATH names the photo to decode, and EXTRA_OUTPUT is kept as
     * saveFilePath.
     */
    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";

    public static InterstitialAd mInterstitialAd;

    public String saveFilePath;
    public int mode;
    public Bitmap mainBitmap;
    public ImageViewTouch mainImage;
    public ViewFlipper bannerFlipper;
    public ViewPager bottomGallery;
    public RotateImageView mRotatePanel;
    public ImageViewVignette mImageViewVignette;

    private MainMenuFragment mMainMenuFragment;
    private ContrastFragment mContrastFragment;
    private VignetteFragment mVignetteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);

        saveFilePath = getIntent().getStringExtra(EXTRA_OUTPUT);
        // decodeFile returns null when the file is missing or is not an image, which leaves
        // mainBitmap and the image view empty.
        mainBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(FILE_PATH));

        bannerFlipper = (ViewFlipper) findViewById(R.id.banner_flipper);
        mainImage = (ImageViewTouch) findViewById(R.id.main_image);
        mainImage.setImageBitmap(mainBitmap);
        // It is built in code rather than found in the layout; it carries the vignette settings
        // and draws them onto canvases it is handed.
        mImageViewVignette = new ImageViewVignette(this);

        // Each panel is made once and kept in a field, because the adapter below hands out these
        // same instances instead of creating new ones.
        mMainMenuFragment = MainMenuFragment.newInstance(this);
        mContrastFragment = ContrastFragment.newInstance(this);
        mVignetteFragment = VignetteFragment.newInstance(this);
        bottomGallery = (ViewPager) findViewById(R.id.bottom_gallery);
        // The adapter is set only after the three panels exist, since getItem returns those
        // fields.
        bottomGallery.setAdapter(new BottomGalleryAdapter(getSupportFragmentManager()));

        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply acts on the open tool only; in mode 0, or on any page without a tool, no
                // case matches and the click does nothing.
                switch (mode) {
                    case ContrastFragment.INDEX:
                        mContrastFragment.saveContrastImage();
                        break;
                    case VignetteFragment.INDEX:
                        mVignetteFragment.saveVignetteImage();
                        break;
                }
            }
        });
    }

    /**
     * Saves no state: the panels get this activity only from newInstance, so none of them could
     * be restored, and an editor made again starts afresh from its intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Page 0 is the main menu and the tools sit at their INDEX. The pages between have no tool.
     */
    private final class BottomGalleryAdapter extends FragmentPagerAdapter {

        BottomGalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case 0:
                    return mMainMenuFragment;
                case ContrastFragment.INDEX:
                    return mContrastFragment;
                case VignetteFragment.INDEX:
                    return mVignetteFragment;
            }
            // Pages between 0 and the tool indexes get an empty fragment, so the pager has a page
            // at every position.
            return new Fragment();
        }

        @Override
        public int getCount() {
            // The count stops at VignetteFragment.INDEX, so the vignette tool must have the
            // highest index; a tool with a larger INDEX would get no page.
            return VignetteFragment.INDEX + 1;
        }
    }
}
