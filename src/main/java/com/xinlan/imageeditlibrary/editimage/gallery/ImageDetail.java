/*
 * Shows one saved photo full screen and offers delete, mail and share actions on it. onCreate
 * builds the file path from the name passed in the "ImgUrl" extra. The folder is BoysPhoto on
 * external storage when that is mounted, and under the app's private files otherwise; the photo is
 * then decoded and shown. A tap on the image shows or hides the bottom menu. onClick sends the
 * three buttons to the send or delete routines, which all work on the same imgUrl path. It also
 * creates the interstitial ad kept in a static field of EditImageActivity, and a successful delete
 * sets the static deleted flag that MyGallery reads when it comes back to the front.
 */
package com.xinlan.imageeditlibrary.editimage.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;

public class ImageDetail extends Activity implements View.OnTouchListener, View.OnClickListener {

    /**
     * Static so other code can read it; appended as the store address to both the mail text and
     * the share text.
     */
    public static String AppUrl = "https://play.google.com/store/apps/details?id=com.example.sampleapp";
    /**
     * Static handoff to MyGallery: set true here after a file is deleted, then read and reset in
     * MyGallery.onStart to start a reload.
     */
    public static boolean deleted = false;
    private ImageView shareButton,
            delButton,
            mailButton,
            mainImageView;
    private RelativeLayout menuTop;
    private TableLayout menuBottom;

    /**
     * True while the bottom menu is showing; each tap on the image flips it.
     */
    private Boolean onOff = true;
    /**
     * Starts as the bare file name from the extra, and onCreate replaces it with the full path
     * that decode, send and delete all use.
     */
    private String imgUrl = null;
    /**
     * Must match the folder MyGallery lists, or a name taken from the grid would point at a file
     * that is not there.
     */
    private String newFolder = "/BoysPhoto/";

    private String extStorageDirectory = Environment.getExternalStorageDirectory()
            .toString();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_detail);

        // Replaces the shared static ad with one bound to this activity; deleted() shows it only
        // if it has finished loading.
        EditImageActivity.mInterstitialAd = new InterstitialAd(this);
        EditImageActivity.mInterstitialAd.setAdUnitId(getString(R.string.interstial_id));
        EditImageActivity.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is closed, so a later delete can show one too.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        try {
            mainImageView = (ImageView) findViewById(R.id.mainImageView);
            menuBottom = (TableLayout) findViewById(R.id.menuBottom);
            delButton = (ImageView) findViewById(R.id.delButton);
            mailButton = (ImageView) findViewById(R.id.mailButton);
            shareButton = (ImageView) findViewById(R.id.shareButton);

            Bundle b = getIntent().getExtras();

            if (b != null) {
                imgUrl = b.getString("ImgUrl");
            }

            // Same storage choice as MyGallery.readImage, so this path resolves to the file the
            // grid listed.
            if (isSdPresent()) {
                imgUrl = extStorageDirectory + newFolder + imgUrl;
            } else {
                imgUrl = getFilesDir() + newFolder + imgUrl;
            }

            if (imgUrl != null) {
                // decodeFile returns null instead of throwing when the file can't be decoded,
                // which leaves the view empty.
                Bitmap myBitmap = BitmapFactory.decodeFile(imgUrl);
                mainImageView.setImageBitmap(myBitmap);

            }

            mainImageView.setOnTouchListener(this);
            delButton.setOnClickListener(this);
            mailButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);

        } catch (Exception e) {
            // Any failure while setting up the views shows up as a toast with the exception text,
            // and the activity stays open.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Only a fully mounted external storage counts as present; any other state, such as read-only
     * or removed, sends paths to app-private storage.
     */
    public static boolean isSdPresent() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")

                .build();

        EditImageActivity.mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Acts only on ACTION_UP so that one tap flips the menu once, and returns true so the image
     * keeps receiving the later events of the gesture.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // toggle the bottom menu on each tap
                if (onOff) {
                    onOff = false;
                    Animation slideUp = AnimationUtils.loadAnimation(this,
                            R.anim.menu_top_slide_up);
                    Animation slideDown = AnimationUtils.loadAnimation(this,
                            R.anim.menu_bottom_slide_down);

                    menuBottom.setVisibility(View.GONE);
                    menuBottom.startAnimation(slideDown);
                    // Raised above the image so the menu draws on top of it.
                    menuBottom.bringToFront();
                } else {
                    onOff = true;
                    Animation slideUp = AnimationUtils.loadAnimation(this,
                            R.anim.menu_top_slide_down);
                    Animation slideDown = AnimationUtils.loadAnimation(this,
                            R.anim.menu_bottom_slide_up);

                    menuBottom.setVisibility(View.VISIBLE);
                    menuBottom.startAnimation(slideDown);
                    menuBottom.bringToFront();
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Compares ids in an if chain rather than a switch, because resource ids in a library module
     * are not compile-time constants.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shareButton) {
            Image_Link();
        } else if (id == R.id.delButton) {
            deleted();
        } else if (id == R.id.mailButton) {
            sendemail();
        }
    }

    private void sendemail() {
        try {
            // The photo goes to the chosen app as a file URI built from the full path.
            Uri fileUri = Uri.fromFile(new File(imgUrl));

            SpannableStringBuilder ssb = new SpannableStringBuilder();

            ssb.append("Boys Photo Editor Available here..");
            ssb.append("Play Link");

            // start and end enclose only the appended address, so the link span covers it and not
            // the text before it; here the two earlier strings add up to 43 characters, so start
            // is 43.
            int start = ssb.length();
            ssb.append(AppUrl);
            int end = ssb.length();

            ssb.setSpan(new URLSpan(AppUrl), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    "someone@mail.example", ""});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sample mail");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.putExtra(Intent.EXTRA_TEXT, ssb);
            intent.setType("text/html");
            // This later setType replaces the text/html type, so the intent goes out as image/JPEG
            // and the chooser lists apps that accept images.
            intent.setType("image/JPEG");
            startActivity(Intent.createChooser(intent, "Send mail client :"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the same send intent as sendemail, with a different text.
     */
    private void Image_Link() {
        try {
            Uri fileUri = Uri.fromFile(new File(imgUrl));

            SpannableStringBuilder ssb = new SpannableStringBuilder();

            ssb.append("Photo Editor Suit – Hair style, Beard, Tattoos..");
            ssb.append("Play Link");

            int start = ssb.length();
            ssb.append(AppUrl);
            int end = ssb.length();

            ssb.setSpan(new URLSpan(AppUrl), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    "someone@mail.example", ""});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sample mail");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.putExtra(Intent.EXTRA_TEXT, ssb);
            intent.setType("text/html");

            // Stored under the same key as the spanned text above, so this plain string replaces
            // it and receivers get the address as plain text.
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Photo Editor Suit – Hair style, Beard, Tattoos..Play Link "
                            + AppUrl);
            intent.setType("image/JPEG");
            startActivity(Intent.createChooser(intent, "Send mail client :"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }

    }

    private void deleted() {

        // The ad is shown only if it has already loaded; the confirmation dialog is built either
        // way.
        if (EditImageActivity.mInterstitialAd.isLoaded()) {
            EditImageActivity.mInterstitialAd.show();
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.removeoption));
        alert.setMessage(getString(R.string.deleteimage));

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                File delfile = new File(imgUrl);
                // File.delete returns false instead of throwing when the file is missing or can't
                // be removed, and that leads to the error toast.
                if (delfile.delete()) {

                    // Set before finish so that MyGallery.onStart, which runs as the gallery
                    // returns to the front, sees it and reloads its grid.
                    deleted = true;
                    finish();
                    MyGallery.imageAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ImageDetail.this.getApplicationContext(),
                            "error", Toast.LENGTH_LONG).show();
                }
            }

        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });

        alert.create().show();

    }

    /**
     * A non-null active network only means one is selected, not that it can reach the internet
     * right now.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm.getActiveNetworkInfo() == null) {

            // There are no active networks.
            return false;
        } else
            return true;
    }

}
