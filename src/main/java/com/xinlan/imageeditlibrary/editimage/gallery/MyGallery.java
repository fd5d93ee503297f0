/*
 * Shows the photos in the BoysPhoto folder as a grid and opens ImageDetail for the one tapped. A
 * MyGalleryAsy task decodes the folder's files on a background thread behind a progress dialog.
 * When it finishes, it swaps the decoded list into the photo field and sets a new ImageAdapter
 * that reads from that field. imageFileList, filled during the same load, supplies the file name
 * passed on for a tapped position. The load runs from onCreate, and again from onStart when
 * ImageDetail's static deleted flag says a file was removed.
 */
package com.xinlan.imageeditlibrary.editimage.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xinlan.imageeditlibrary.R;

import java.io.File;
import java.util.ArrayList;

public class MyGallery extends Activity {

    private GridView gridView;
    /**
     * Static so ImageDetail can call notifyDataSetChanged on it after a delete; replaced each time
     * a load completes.
     */
    public static ImageAdapter imageAdapter;
    /**
     * Raw names from the folder, in the order list() gave them; grid positions index into this
     * array.
     */
    private String[] imageFileList;
    private String newFolder = "/BoysPhoto/";
    private String _location;
    /**
     * Bitmaps behind the grid; the adapter reads this field on each call, so replacing it changes
     * what the grid shows.
     */
    private ArrayList<Bitmap> photo = new ArrayList<>();
    /**
     * Dialog of the latest load task, kept here so onDestroy can close it.
     */
    private ProgressDialog loadingDialog;

    private String extStorageDirectory = Environment.getExternalStorageDirectory()
            .toString();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mygallery);

        gridView = (GridView) findViewById(R.id.gridView);

        new MyGalleryAsy().execute();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent detail = new Intent(MyGallery.this, ImageDetail.class);
                // Passes only the file name; ImageDetail rebuilds the full path with the same
                // folder rules.
                detail.putExtra("ImgUrl", imageFileList[position]);
                startActivity(detail);

            }
        });

    }

    // reload the images after one was deleted in ImageDetail
    protected void onStart() {
        super.onStart();

        // The flag is static, so it keeps its value while this activity sits behind ImageDetail;
        // it is cleared right after the reload starts so the next return does not load again.
        if (ImageDetail.deleted) {
            new MyGalleryAsy().execute();

            ImageDetail.deleted = false;
        }
    }

    // A load still running when the screen closes would leave its dialog's window behind.
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
    }

    /**
     * Runs on the background thread and appends to the given list, which the grid gets only when
     * the load is done. A missing folder or any failure leaves the list unchanged.
     */
    private void readImage(ArrayList<Bitmap> photo) {
        try {
            if (isSdPresent()) {
                // _location ends with a slash, so names returned by list() are appended to it
                // directly.
                _location = extStorageDirectory + newFolder;
            } else {
                _location = getFilesDir() + newFolder;
            }

            File fileDir = new File(_location);

            if (fileDir.isDirectory()) {
                imageFileList = fileDir.list();

                if (imageFileList != null) {
                    for (int i = 0; i < imageFileList.length; i++) {
                        // The inner try lets the loop go on to the next file when one of them
                        // throws.
                        try {
                            // Decoded at about the cell's size, a third of the screen wide, so
                            // that full-size photos don't use up the memory.
                            String path = _location + imageFileList[i].trim();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The first pass reads only the image size into options and allocates
                            // no pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, options);
                            // Example: a 3000-pixel-wide photo on a 1080-pixel screen gives 3000 *
                            // 3 / 1080 = 8, so it decodes at about 375 pixels wide, close to the
                            // 360-pixel cell.
                            options.inSampleSize = options.outWidth * 3
                                    / getResources().getDisplayMetrics().widthPixels;
                            options.inJustDecodeBounds = false;
                            photo.add(BitmapFactory.decodeFile(path, options));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each grid cell is a galleryadapter row that holds one image stretched to fill it, width
     * pixels tall.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private int width;
        private Context context;

        private int mGalleryItemBackground;

        public ImageAdapter(Context c) {
            context = c;
        }

        public ImageAdapter(Context c, int width) {
            context = c;
            this.width = width;
        }

        public int getCount() {
            return photo.size();
        }

        /**
         * The grid's click handler works from the position alone, so no item or id is looked up
         * here.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row with a new ImageView, so no image from another
            // position carries over.
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View rowView = layoutInflater.inflate(R.layout.galleryadapter,
                    null);

            RelativeLayout relative = (RelativeLayout) rowView
                    .findViewById(R.id.galleryLayout);

            ImageView i = new ImageView(context);
            // Both the image and its row get a height of width, which onPostExecute sets to a
            // third of the screen width.
            relative.addView(i, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, width));
            i.setScaleType(ImageView.ScaleType.FIT_XY);

            relative.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, width));
            i.setImageBitmap(photo.get(position));

            return rowView;

        }

        /**
         * Swaps in a new list and redraws the grid; the load task assigns photo directly instead
         * of calling this.
         */
        public void updateItemList(ArrayList<Bitmap> items) {

            photo = items;
            // Rebuilds the associated View.
            notifyDataSetChanged();
        }

    }

    /**
     * Must be started from the main thread. Each run fills its own new list, so a reload never
     * appends to the bitmaps still on screen.
     */
    public class MyGalleryAsy extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private ArrayList<Bitmap> loaded = new ArrayList<>();
        Bitmap mBitmap;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog
                    .show(MyGallery.this, "", "Loading ...", true);
            dialog.show();
            // Kept in the activity so onDestroy can dismiss the dialog of whichever load ran last.
            loadingDialog = dialog;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fills loaded off the main thread; photo is not touched until onPostExecute.
            readImage(loaded);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            // Swapped on the main thread, so the adapter never reads a list that is still being
            // filled.
            photo = loaded;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int cellWidth = dm.widthPixels / 3;
            // An empty folder sets an adapter too, so the grid empties once its last photo is
            // deleted.
            imageAdapter = new ImageAdapter(MyGallery.this, cellWidth);
            gridView.setAdapter(imageAdapter);

        }

    }

    /**
     * Same test as ImageDetail.isSdPresent; the two have to agree so both classes pick the same
     * folder.
     */
    public static boolean isSdPresent() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

}
