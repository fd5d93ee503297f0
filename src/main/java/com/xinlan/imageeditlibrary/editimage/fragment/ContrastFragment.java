/*
 * Provides a contrast screen for the image editor: a seek bar whose every change starts a
 * background task that copies the activity's main bitmap to RGB_565, runs it through a contrast
 * colour matrix centred on mid-grey, and shows the result. The latest result is kept in fliterBit
 * and mirrored in currentBitmap. saveContrastImage writes that preview to the activity's save path
 * on a second task, then swaps it in as the activity's main bitmap and returns to the main menu
 * through backToMain. The many static and instance helpers share one pattern: build a 4x5
 * ColorMatrix, draw the source onto a new bitmap of the same size and config through a
 * ColorMatrixColorFilter, and return the new bitmap.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xinlan.imageeditlibrary.BaseActivity;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.view.RotateImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContrastFragment extends Fragment {
    public static final int INDEX = 13;

    private Bitmap newbit;
    public static final String TAG = RotateFragment.class.getName();
    private EditImageActivity activity;
    private Bitmap blurred;
    /**
     * Latest preview produced by ProcessingImage; it is recycled when a newer preview replaces it
     * and becomes the activity's main bitmap after a successful save.
     */
    private Bitmap fliterBit;
    private String[] fliters;
    protected int currentValue;

    private TextView txt;

    private View mainView;
    private View backToMenu;//返回主菜单按钮
    private RotateImageView mRotatePanel;//对图片进行旋转
    public SeekBar mSeekBar;//对比度的滑动条
    private LinearLayout lineraLay;

    /**
     * The activity reference is set only here, and onCreateView and every task read
     * activity.mainBitmap and activity.mainImage through it, so the fragment has to be created by
     * this factory.
     */
    public static ContrastFragment newInstance(EditImageActivity activity) {
        ContrastFragment f = new ContrastFragment();
        f.activity = activity;
        f.mRotatePanel = activity.mRotatePanel;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the sharpness layout; the seek bar, label and back button are looked up by their
        // ids in it.
        mainView = inflater.inflate(R.layout.fragment_edit_image_sharpness, null);
        lineraLay = (LinearLayout) mainView.findViewById(R.id.lineraLay);
        backToMenu = mainView.findViewById(R.id.back_to_main);
        mSeekBar = (SeekBar) mainView.findViewById(R.id.rotate_bar);
        txt = (TextView) mainView.findViewById(R.id.textView1);
        // Starting with currentBitmap pointing at the activity's own bitmap lets saveContrastImage
        // tell by identity that nothing has been adjusted yet.
        currentBitmap = activity.mainBitmap;
        mSeekBar.setProgress(0);
        mSeekBar.setKeyProgressIncrement(2);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int brightness;

            // 完成拖动触发方法
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }


            // 起始拖动触发的方法
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // 拖动过程中触发的方法。
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Shows the raw progress, puts the unedited main bitmap back on screen, then
                // starts a fresh task; each task works from activity.mainBitmap, so steps do not
                // compound on earlier previews.
                txt.setText(" " + progress);
                activity.mainImage.setImageBitmap(activity.mainBitmap);
                activity.mainImage.invalidate();

                ProcessingImage task = new ProcessingImage();
                task.execute(progress);

            }

        });
        return mainView;

    }


    /**
     * 图片反色取反处理
     */
    public static Bitmap drawAlteredImage(Bitmap inBitmap, float a, float hue) {
        Bitmap alteredBitmap = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), inBitmap.getConfig());
        Canvas canvas = new Canvas(alteredBitmap);
        Paint imgPaint = new Paint();
        ColorMatrix cm = new ColorMatrix();

        // Each channel becomes 255 minus itself while alpha is kept, so red 200 turns into 55 and
        // white turns black.
        float[] mood = new float[]{
                -1.0f, 0, 0, 0, 255,
                0, -1.0f, 0, 0, 255,
                0, 0, -1.0f, 0, 255,
                0, 0, 0, 1.0f, 0};
        cm.set(mood);
        imgPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(inBitmap, new Matrix(), imgPaint);
        return alteredBitmap;
    }

    /**
     * 灰度
     */
    public static Bitmap grayScale(Bitmap inBitmap, float a, float hue) {
        Bitmap alteredBitmap = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), inBitmap.getConfig());
        Canvas canvas = new Canvas(alteredBitmap);
        Paint imgPaint = new Paint();
        ColorMatrix cm = new ColorMatrix();

        // All three channels get the same weighted sum 0.3R + 0.59G + 0.11B; for (100, 200, 50)
        // that is 30 + 118 + 5.5 = 153.5 in each channel.
        float[] mood = new float[]{
                0.3f, 0.59f, 0.11f, 0, 0,
                0.3f, 0.59f, 0.11f, 0, 0,
                0.3f, 0.59f, 0.11f, 0, 0,
                0, 0, 0, 1f, 0};
        cm.set(mood);
        imgPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(inBitmap, new Matrix(), imgPaint);
        return alteredBitmap;
    }

    /**
     * 按透明度向红、绿、蓝分量叠加偏移（红最多，绿一半，蓝四分之一）
     */
    public Bitmap setContrast(Bitmap bitmap, float saturation) {
        ColorMatrix cm;
        // The offset scales with the pixel's alpha: for an opaque pixel and saturation 0.1, red
        // gains 25.5, green 12.75 and blue 6.375.
        cm = new ColorMatrix(new float[]{
                1, 0, 0, saturation, 0,
                0, 1, 0, saturation / 2, 0,
                0, 0, 1, saturation / 4, 0,
                0, 0, 0, 1, 0});

        Bitmap dstBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Canvas canvas = new Canvas(dstBitmap);
        final RectF rect = new RectF();
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bitmap, null, rect, paint);

        return dstBitmap;
    }

    public Bitmap changeBitmapTemperature(Bitmap bitmap, int r, int g, int b) {
        ColorMatrix cm;
        // Every output channel is half the sum of the input channels, so (100, 50, 30) gives 90 in
        // each channel, clamped to 255 for bright pixels.
        cm = new ColorMatrix(new float[]{
                0.5f, 0.5f, 0.5f, 0.0f, 0.0F,
                0.5f, 0.5f, 0.5f, 0.0F, 0.0F,
                0.5f, 0.5f, 0.5f, 0.0F, 0.0F,
                0, 0, 0, 1.0f, 0,
                0, 0, 0, 0, 1.0f, 0});
        Bitmap dstBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        final RectF rect = new RectF();
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bitmap, null, rect, paint);

        return dstBitmap;
    }


    public Bitmap changeBitmapTemperature2(Bitmap bitmap, int r, int g, int b) {
        ColorMatrix cm;
        // Each channel is multiplied by its own factor and then raised by 70; with r = 1 a red
        // value of 100 becomes 170.
        cm = new ColorMatrix(new float[]{
                r, 0f, 0.0f, 0.0f, 70.0F,
                0f, g, 0.0f, 0.0F, 70.0F,
                0f, 0f, b, 0.0F, 70.0F,
                0, 0, 0, 1.0f, 0});
        Bitmap dstBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        final RectF rect = new RectF();
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bitmap, null, rect, paint);

        return dstBitmap;
    }


    public Bitmap changeBitmapTemperature(Bitmap bitmap, float temperature, float a1) {

        // Positive temperatures are tripled before use, while negative ones pass through
        // unchanged, so 10 acts like 30 but -10 stays -10.
        float i = 0.0f;
        if (temperature > 0) {
            i = temperature * 3F;
        } else {
            i = temperature;
        }


        // cValue scales each channel's own value and sValue mixes in the luminance; for i = 30,
        // cValue is 1.3 and sValue -0.3, and i = -100 gives cValue 0, leaving only grey.
        float cValue = i / 100 + 1;
        float sValue = 1 - cValue;
        float r = 0.3086f * sValue;
        float g = 0.6094f * sValue;
        float b = 0.082f * sValue;
        // The luminance weights 0.3086, 0.6094 and 0.082 sum to 1, so every row sums to 1 and
        // neutral greys keep their value at any temperature.
        ColorMatrix cm = new ColorMatrix(new float[]{
                r + cValue, g, b, 0.0f, 0.0f,
                r, g + cValue, b, 0.0f, 0.0f,
                r, g, b + cValue, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 0.0f, 1.0f});

        Bitmap dstBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        final RectF rect = new RectF();
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bitmap, null, rect, paint);
        return dstBitmap;

    }

    /**
     * 设置亮度
     *
     * @param autoBitmap 原图
     * @param i          亮度
     */
    public Bitmap changeBitmapBrightness(Bitmap autoBitmap, float i, float b) {
        ColorMatrix cm;
        // Adds i to each colour channel and leaves alpha; i = 40 turns 100 into 140, and the
        // result is clamped to 0..255.
        cm = new ColorMatrix(new float[]{
                //亮度
                1, 0, 0, 0, i,
                0, 1, 0, 0, i,
                0, 0, 1, 0, i,
                0, 0, 0, 1, 0});
        Bitmap dstBitmap = Bitmap.createBitmap(autoBitmap.getWidth(), autoBitmap.getHeight(), autoBitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        final RectF rect = new RectF();
        rect.set(0, 0, autoBitmap.getWidth(), autoBitmap.getHeight());
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(autoBitmap, null, rect, paint);
        return dstBitmap;
    }

    /**
     * 设置对比度
     *
     * @param autoBitmap 原图
     * @param i          对比度增量，0为原图
     */
    public Bitmap changeBitmapContrast(Bitmap autoBitmap, float i, float b) {

        // The offset keeps mid-grey 127.5 fixed while the gain spreads values away from it; for i
        // = 0.5, contrast is 1.5 and the offset -63.75, so 200 becomes 236.25 and 50 becomes
        // 11.25.
        float contrast = 1.0f + i;
        //重新计算亮度，保持图像对比度调整后不改变亮度色彩
        float brightness = -255 * 0.5f * (contrast - 1.0f);
        ColorMatrix cm;
        cm = new ColorMatrix(new float[]{
                //对比度
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0});
        Bitmap dstBitmap = Bitmap.createBitmap(autoBitmap.getWidth(), autoBitmap.getHeight(), autoBitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        final RectF rect = new RectF();
        rect.set(0, 0, autoBitmap.getWidth(), autoBitmap.getHeight());
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(autoBitmap, null, rect, paint);
        return dstBitmap;
    }


    /**
     * 色相（即为图像的色调）
     * @param bitmap 原图
     * @param hue    旋转角度（弧度）
     */
    public Bitmap changeBitmapHue(Bitmap bitmap, float hue, float unused) {
        // At hue 0 cos is 1 and sin 0, which makes the matrix below the identity, so the image
        // comes out unchanged.
        float cos = (float) Math.cos(hue);
        float sin = (float) Math.sin(hue);

        // 以亮度系数 0.213/0.715/0.072 为基准的色相旋转矩阵
        float greenBase = -0.715f * cos + 0.715f;
        float blueBase = -0.072f * cos + 0.072f;
        float redBase = -0.213f * cos + 0.213f;

        // The cos terms and the sin terms in each row cancel and the constants add up to 1, so
        // every row sums to 1 and greys stay grey for any angle.
        float[] hueMatrix = new float[]{
                0.787f * cos + 0.213f + sin * -0.213f, -0.715f * sin + greenBase, sin * 0.928f + blueBase, 0.0f, 0.0f,
                0.143f * sin + redBase, 0.28500003f * cos + 0.715f + 0.14f * sin, blueBase + -0.283f * sin, 0.0f, 0.0f,
                redBase + -0.787f * sin, greenBase + 0.715f * sin, cos * 0.928f + 0.072f + sin * 0.072f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
        ColorMatrix cm = new ColorMatrix(hueMatrix);

        Bitmap dstBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        final RectF rect = new RectF();
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bitmap, null, rect, paint);
        return dstBitmap;
    }


    static public Bitmap setContrast(Bitmap sourceImg, float rValue, float gValue, float bValue, float bright) {
        Bitmap bmp = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg.getHeight(), sourceImg.getConfig());
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();

        ColorMatrix cMatrix = new ColorMatrix();
        // Same half-sum matrix as the three-int changeBitmapTemperature; rValue, gValue, bValue
        // and bright do not enter it.
        cMatrix.set(new float[]{0.5f, 0.5f, 0.5f, 0, 0,
                0.5f, 0.5f, 0.5f, 0, 0,
                0.5f, 0.5f, 0.5f, 0, 0,
                0, 0, 0, 1, 0

        });

        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        canvas.drawBitmap(sourceImg, new Matrix(), paint);

        return bmp;
    }

    static public Bitmap setContrast(Bitmap sourceImg, float change, float bright) {
        // This is the overload ProcessingImage calls; for progress 50, change is 0.5, contrast 1.5
        // and offset 255 * (1 - 1.5) / 2 = -63.75, so mid-grey keeps its value.
        float contrast = change + 1.0f;
        float offset = 255.0f * (1.0f - contrast) / 2.0f;
        Bitmap bmp = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg.getHeight(), sourceImg.getConfig());
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();

        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[]{contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0

        });

        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        canvas.drawBitmap(sourceImg, new Matrix(), paint);

        return bmp;
    }


    //对比度、亮度
    public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness) {
        // Unlike the offset-based versions, the gain is not recentred on mid-grey: contrast 2 with
        // brightness 0 turns 100 into 200 and 200 into a clamped 255.
        ColorMatrix cMatrix = new ColorMatrix(new float[]
                {
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                });
        Bitmap dstBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(dstBmp);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return dstBmp;
    }

    //亮度、对比度
    public static Bitmap changeBitmapBrightnessContrast(Bitmap bmp, float brightness, float contrast) {
        // Builds the same matrix as changeBitmapContrastBrightness; only the order of the two
        // arguments differs.
        ColorMatrix cMatrix = new ColorMatrix(new float[]
                {
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                });
        Bitmap dstBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(dstBmp);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return dstBmp;
    }

    /**
     * 色温设置
     */
    public static Bitmap doTemperature(Bitmap bmp, float change) {
        // Same alpha-scaled warm shift as the instance setContrast(Bitmap, float), drawn at the
        // origin instead of into a rectangle of the same size.
        ColorMatrix cMatrix = new ColorMatrix(new float[]
                {
                        1, 0, 0, change, 0,
                        0, 1, 0, change / 2, 0,
                        0, 0, 1, change / 4, 0,
                        0, 0, 0, 1, 0
                });
        Bitmap dstBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(dstBmp);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return dstBmp;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // backToMenu is assigned in onCreateView, which runs before this callback, so the listener
        // can be attached here; pressing it drops any unsaved preview.
        backToMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backToMain();
            }
        });
    }

    public void backToMain() {
        // Resets the fragment's state and the activity's display and mode to the main menu; after
        // a save the main bitmap is already the preview, so fliterBit is cleared rather than
        // recycled.
        currentBitmap = activity.mainBitmap;
        fliterBit = null;
        activity.mainImage.setImageBitmap(activity.mainBitmap);
        activity.mode = 0;
        activity.bottomGallery.setCurrentItem(0);
        activity.mainImage.setScaleEnabled(true);
        activity.bannerFlipper.showPrevious();
    }


    private Bitmap currentBitmap; //已做处理的图片
    private Bitmap mOriginaBitmap; //原始图片
    public Bitmap mainBitmap;

    public void saveContrastImage() {
        // currentBitmap still equals the activity bitmap when no preview has been shown since
        // opening or since the last backToMain, so there is nothing to write.
        if (currentBitmap == activity.mainBitmap) {
            backToMain();
            return;
        }

        // The preview is saved as it stands; the save task later installs it as the activity's
        // main bitmap.
        final Bitmap bit = fliterBit;
        new SaveImageTask().execute(bit);
    }

    private final class SaveImageTask extends
            AsyncTask<Bitmap, Void, Boolean> {
        private Dialog dialog;

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // Runs the file write off the UI thread; the result decides whether the bitmaps are
            // swapped.
            return saveBitmap(params[0], activity.saveFilePath);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            dialog.dismiss();

            // Only on success is the old main bitmap recycled and replaced by the preview; on
            // failure the dialog closes and the preview stays on screen for another try.
            if (result) {
                if (activity.mainBitmap != null
                        && !activity.mainBitmap.isRecycled()) {
                    activity.mainBitmap.recycle();
                }

                activity.mainBitmap = fliterBit;

                backToMain();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = EditImageActivity.getLoadingDialog(getActivity(),
                    R.string.saving_image, false);
            dialog.show();
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Any existing file at the path is removed first so the new image replaces it.
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                // PNG is lossless, so Android ignores the quality value 90 for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    private final class ProcessingImage extends AsyncTask<Integer, Void, Bitmap> {
        private Dialog dialog;
        private Bitmap srcBitmap;


        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Progress arrives as the task's only argument, matching the single value passed to
            // execute.
            int progress = params[0];

            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }

            // The RGB_565 copy means the returned preview is also RGB_565, because setContrast
            // creates its output with the source's config.
            srcBitmap = Bitmap.createBitmap( activity.mainBitmap.copy(Bitmap.Config.RGB_565, true));
            // Progress is scaled to the contrast increment. Progress 0 is the original, and
            // progress 100 doubles every channel's distance from mid-grey.
            Bitmap bmp = setContrast(srcBitmap,
                    (progress / 100f),1f);
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            dialog.dismiss();

            // A null result leaves the current preview and display untouched.
            if (result == null) {
                return;
            }

            // The previous preview is recycled before being replaced, so only the newest one holds
            // pixel memory in this fragment.
            if (fliterBit != null && !fliterBit.isRecycled()) {
                fliterBit.recycle();
            }

            fliterBit = result;
            activity.mainImage.setImageBitmap(fliterBit);
            // currentBitmap now differs from activity.mainBitmap, which lets saveContrastImage go
            // ahead with the write.
            currentBitmap = fliterBit;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A loading dialog covers the screen during each contrast pass and is dismissed in
            // onPostExecute whether or not a result came back.
            dialog = BaseActivity.getLoadingDialog(getActivity(),
                    R.string.saving_image, false);
            dialog.show();
        }
    }
}
