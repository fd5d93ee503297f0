/*
 * A vignette editing panel for the image editor. Two seek bars set the intensity and feather of
 * the activity's vignette view, and each user move starts a background task that copies the
 * activity's main bitmap, draws the vignette onto the copy and shows it as a preview. The preview
 * is kept in fliterBit and mirrored in currentBitmap, so saveVignetteImage can tell whether a
 * preview exists; saving writes it as PNG to the activity's save path and, on success, makes it
 * the activity's main bitmap. The remaining helpers each return a new bitmap of the source's size
 * and config, drawn through a ColorMatrix filter.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xinlan.imageeditlibrary.BaseActivity;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.view.ImageViewVignette;
import com.xinlan.imageeditlibrary.editimage.view.RotateImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VignetteFragment extends Fragment{
	public static final String TAG= RotateFragment.class.getName();

	public static final int INDEX= 16;
	private EditImageActivity activity;

	/** 暗角视图 */
	private ImageViewVignette mImageView;
	private RotateImageView mRotatePanel;
	private View mainView;
	private View backToMenu;
	public SeekBar mSeekBar;
	private SeekBar mSeekBar1;
	private SeekBar mSeekBar2;
	
	private LinearLayout lineraLay;
	
	Bitmap mOriginaBitmap;
	
	public Bitmap mainBitmap;
	
	protected int currentValue;

	/**
	 * Preview currently on screen; it equals activity.mainBitmap when no vignette has been
	 * rendered, which saveVignetteImage checks to skip saving.
	 */
	private Bitmap currentBitmap;

	/**
	 * Latest vignette result owned by this fragment; it is recycled when a newer one arrives, and
	 * set to null by backToMain once the activity has adopted it.
	 */
	private Bitmap  fliterBit;

	private Bitmap blurred;

	private Bitmap newbit;

	private String[] fliters;

	private TextView txt;

	/**
	 * Fields are assigned directly rather than through arguments, so the activity and its rotate
	 * panel must exist before the view is created.
	 */
	public static VignetteFragment newInstance(final EditImageActivity activity) {
		final VignetteFragment fragment = new VignetteFragment();
		
		fragment.activity = activity;
		fragment.mRotatePanel = activity.mRotatePanel;

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        mainView = inflater.inflate(R.layout.fragment_edit_image_vignette, null);
        lineraLay = (LinearLayout)mainView.findViewById(R.id.lineraLay);
        backToMenu = mainView.findViewById(R.id.back_to_main);
        mSeekBar1 = (SeekBar)mainView.findViewById(R.id.seekBar);
        mSeekBar2 = (SeekBar)mainView.findViewById(R.id.seekBar2);
        // Starts with the activity's main bitmap as the displayed image, so a save without any
        // slider move just returns to the menu.
        currentBitmap = activity.mainBitmap;
        
        mSeekBar1.setProgress(0);
        // Arrow keys move the intensity bar by 2, which maps to a step of 4 in intensity because
        // of the doubling below.
        mSeekBar1.setKeyProgressIncrement(2);
        
        // Add Listener
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
        	private int brightness;
        	@Override
        	public void onStopTrackingTouch(SeekBar seekBar) {

        	}

        	@Override
        	public void onStartTrackingTouch(SeekBar seekBar) {
        		
        	}

        	@Override
        	public void onProgressChanged(SeekBar seekBar, int progress,
        			boolean fromUser) {
        		// Programmatic setProgress calls in ProcessingImage.onPostExecute also reach this
        		// listener; returning here keeps them from starting another render task.
        		if(!fromUser){
        			return;
        		}
        		
        		// The first bar maps progress p to intensity 2p-100, e.g. 30 gives -40; the other
        		// bar maps p to a feather of p/100, e.g. 50 gives 0.5.
        		if(seekBar.getId() == mSeekBar1.getId())
        			activity.mImageViewVignette.setVignetteIntensity(progress*2-100);
        		else
        			activity.mImageViewVignette.setVignetteFeather(((float)(progress))/100);
        		// Not Changed Yet, Just Show
        		activity.mainImage.setImageBitmap(activity.mainBitmap);
        		activity.mainImage.invalidate();
        		// Each user change starts its own task, so quick moves queue several renders; the
        		// progress string is passed but the task reads the vignette view's current
        		// settings instead.
        		new ProcessingImage().execute(new String[]{String.valueOf(progress)});
        		
        	}
         };
        mSeekBar1.setOnSeekBarChangeListener(listener);
        mSeekBar2.setOnSeekBarChangeListener(listener);
     
		return mainView;	
	}
	
	//反色处理
	public static Bitmap drawAlteredImage(Bitmap original_bitmap,
			float width_scale, float height_scale) {

		// Writes R' = 255 - R and the same for G and B while alpha passes through, so a red of 200
		// becomes 55.
		Bitmap result = Bitmap.createBitmap(original_bitmap.getWidth(),
				original_bitmap.getHeight(), original_bitmap.getConfig());
		Canvas SrcConvas = new Canvas(result);
		Paint SrcPaint = new Paint();

		ColorMatrix grayScaleMatrix = new ColorMatrix();
		grayScaleMatrix.set(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255,
				0, 0, -1, 0, 255, 0, 0, 0, 1, 0,

		});
		SrcPaint.setColorFilter(new ColorMatrixColorFilter(grayScaleMatrix));
		SrcConvas.drawBitmap(original_bitmap, new Matrix(), SrcPaint);

		return result;
	}

	//转换为黑白色
	public static Bitmap grayScale(Bitmap original_bitmap, float width_scale,float height_scale) {

		Bitmap result = Bitmap.createBitmap(original_bitmap.getWidth(),
				original_bitmap.getHeight(), original_bitmap.getConfig());
		Canvas SrcConvas = new Canvas(result);
		Paint SrcPaint = new Paint();

		ColorMatrix grayScaleMatrix = new ColorMatrix();
		// Every colour channel becomes 0.3R + 0.59G + 0.11B; for R=100, G=200, B=50 that is 30 +
		// 118 + 5.5 = 153.5 in all three.
		grayScaleMatrix.set(new float[] { 0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f,
				0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0

		});

		SrcPaint.setColorFilter(new ColorMatrixColorFilter(grayScaleMatrix));
		SrcConvas.drawBitmap(original_bitmap, new Matrix(), SrcPaint);

		return result;

	}

	public  Bitmap setContrast(Bitmap bm, float contrast)
	{
		// The tint is added in proportion to alpha: with contrast 0.2 and an opaque pixel (A=255),
		// red gains 51, green 25.5 and blue 12.75, giving a warm shift; results clamp to 0..255.
		ColorMatrix cMatrix = new ColorMatrix(new float[]
				{
				1, 0, 0, contrast, 0,
				0, 1, 0, contrast / 2.0f, 0,
				0, 0, 1, contrast / 4.0f, 0,
				0, 0, 0, 1, 0
				}
				);
		// Drawing into a rect of the source's own size with a null source rect copies the whole
		// bitmap at 1:1.
		Bitmap bmResult = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
		Canvas canvasResult = new Canvas(bmResult);
		RectF rect = new RectF();
		rect.set(0.f, 0.f, bm.getWidth(), bm.getHeight());
		Paint paint = new Paint();
		paint.setColorFilter( new ColorMatrixColorFilter(cMatrix));
		canvasResult.drawBitmap(bm, null, rect, paint);
		return bmResult;
	}
	//暖色调
	public  Bitmap changeBitmapTemperature(Bitmap bm, int r, int g, int b)
	{
		ColorMatrix cMatrix = new ColorMatrix(new float[]
				{

				0.5f, 0.5f, 0.5f, 0, 0,
				0.5f, 0.5f, 0.5f, 0, 0,
				0.5f, 0.5f, 0.5f, 0, 0,
				0, 0, 0, 1.0f, 0,
				0, 0, 0, 0, 0, 1.0f, 0

				}
				);
		Bitmap bmResult = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
		Canvas canvasResult = new Canvas(bmResult);
		RectF rect = new RectF();
		rect.set(0.f, 0.f, bm.getWidth(), bm.getHeight());
		Paint paint = new Paint();
		paint.setColorFilter( new ColorMatrixColorFilter(cMatrix));
		canvasResult.drawBitmap(bm, null, rect, paint);
		return bmResult;
	}

	public  Bitmap changeBitmapTemperature2(Bitmap bm, int r, int g, int b)
	{
		// Each channel is scaled by its own factor and then raised by 70, so with r=1 a red of 100
		// becomes 170.
		ColorMatrix cMatrix = new ColorMatrix(new float[]
				{

				r, 0, 0, 0, 70,
				0, g, 0, 0, 70,
				0, 0, b, 0, 70,
				0, 0, 0, 1f, 0

				}
				);
		Bitmap bmResult = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
		Canvas canvasResult = new Canvas(bmResult);
		RectF rect = new RectF();
		rect.set(0.f, 0.f, bm.getWidth(), bm.getHeight());
		Paint paint = new Paint();
		paint.setColorFilter( new ColorMatrixColorFilter(cMatrix));
		canvasResult.drawBitmap(bm, null, rect, paint);
		return bmResult;
	}
	//饱和度调节，正值放大三倍
	public  Bitmap changeBitmapTemperature(Bitmap bm, float brightness, float contrast)
	{
		// Positive input is tripled before use: 20 becomes 60, giving saturation 1.6; -100 gives
		// saturation 0, which turns every pixel into its weighted luminance.
		if(brightness > 0)
			brightness *= 3;
		float saturation = brightness/100f + 1;
		float invSat = 1 - saturation;
		// The three weights sum to 1.0, so each row totals invSat + saturation = 1 and grey pixels
		// keep their value whatever the saturation.
		float r = 0.3086f * invSat;
		float g = 0.6094f * invSat;
		float b = 0.082f * invSat;
		ColorMatrix cMatrix = new ColorMatrix(new float[]
				{
				r + saturation, g, b, 0, 0,
				r, g + saturation, b, 0, 0,
				r, g, b + saturation, 0, 0,
				0, 0, 0, 1.0f, 0,
				0, 0, 0, 0, 1
				}
				);
		Bitmap bmResult = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
		Canvas canvasResult = new Canvas(bmResult);
		RectF rect = new RectF();
		rect.set(0.f, 0.f, bm.getWidth(), bm.getHeight());
		Paint paint = new Paint();
		paint.setColorFilter( new ColorMatrixColorFilter(cMatrix));
		canvasResult.drawBitmap(bm, null, rect, paint);
		return bmResult;
	}
	//亮度调节 ，brightness亮度阿尔法值。
	public  Bitmap changeBitmapBrightness(Bitmap bm, float brightness, float contrast)
	{
		// Adds brightness to red, green and blue alike, e.g. 30 turns a channel of 100 into 130.
		ColorMatrix cMatrix = new ColorMatrix(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1});
		Bitmap bmResult = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
		Canvas canvasResult = new Canvas(bmResult);
		RectF rect = new RectF();
		rect.set(0.f, 0.f, bm.getWidth(), bm.getHeight());
		Paint paint = new Paint();
		paint.setColorFilter( new ColorMatrixColorFilter(cMatrix));
		canvasResult.drawBitmap(bm, null, rect, paint);
		return bmResult;
	}	//对比度调节，hShift对比度值。
		public  Bitmap changeBitmapContrast(Bitmap bm, float hShift, float vShift)
		{
		    // Scales around the mid level 127.5, which stays fixed: hShift 0.5 gives contrast 1.5
		    // and offset -63.75, so 200 becomes 236.25 and 50 becomes 11.25.
		    float contrast = hShift + 1.f;
		float offset = (-0.5f * contrast + 0.5f) * 255.f;
			ColorMatrix cMatrix = new ColorMatrix(new float[]
					{
					contrast, 0, 0, 0, offset,
					0, contrast, 0, 0, offset,
					0, 0, contrast, 0, offset,
					0, 0, 0, 1.0f, 0

					}
					);
			Bitmap bmResult = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
			Canvas canvasResult = new Canvas(bmResult);
			RectF rect = new RectF();
			rect.set(0.f, 0.f, bm.getWidth(), bm.getHeight());
			Paint paint = new Paint();
			paint.setColorFilter( new ColorMatrixColorFilter(cMatrix));
			canvasResult.drawBitmap(bm, null, rect, paint);
			return bmResult;
		}
		//色相调节，hShift为旋转角度（弧度）
		public  Bitmap changeBitmapHue(Bitmap bm, float hShift, float vShift)
		{
		    // With hShift 0 the cosine is 1 and the sine 0, and the nine coefficients reduce to
		    // the identity (aa, ff and pp are 1, the rest 0), so the picture is unchanged.
		    float cos = (float )Math.cos( hShift ), sin = (float )Math.sin( hShift );
		    float aa = 0.213f + 0.787f * cos + -0.213f  *sin;
		    float bb = 0.715f + -0.715f * cos + -0.715f  *sin;
		    float cc = 0.072f + -0.072f * cos + 0.928f   *sin;
		    float ee = 0.213f + -0.213f * cos + 0.143f   *sin;
		    float ff = 0.715f + 0.28500003f  * cos + 0.14f    *sin;
		    float gg = 0.072f + -0.072f * cos + -0.283f  *sin;
		    float mm = 0.213f + -0.213f * cos + -0.787f  *sin;
		    float nn = 0.715f + -0.715f * cos + 0.715f   *sin;
		    float pp = 0.072f + 0.928f  * cos + 0.072f   *sin;
			ColorMatrix cMatrix = new ColorMatrix(new float[]
					{
					aa, bb, cc, 0, 0,
					ee, ff, gg, 0, 0,
					mm, nn, pp, 0, 0,
					0, 0, 0, 1.0f, 0,
					0, 0, 0, 0, 1

					}
					);
			Bitmap bmResult = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
			Canvas canvasResult = new Canvas(bmResult);
			RectF rect = new RectF();
			rect.set(0.f, 0.f, bm.getWidth(), bm.getHeight());
			Paint paint = new Paint();
			paint.setColorFilter( new ColorMatrixColorFilter(cMatrix));
			canvasResult.drawBitmap(bm, null, rect, paint);
			return bmResult;
		}


	// 转换为灰色调
	public static Bitmap setContrast(Bitmap original_bitmap,
			float width_scale, float height_scale, float whiteLevel,
			float blackLevel) {

		Bitmap result = Bitmap.createBitmap(original_bitmap.getWidth(),
				original_bitmap.getHeight(), original_bitmap.getConfig());

		Canvas SrcConvas = new Canvas(result);
		Paint SrcPaint = new Paint();
		ColorMatrix grayScaleMatrix = new ColorMatrix();
		// Each channel becomes half the sum of R, G and B, so a mid grey of 100 in every channel
		// comes out at 150.
		grayScaleMatrix.set(new float[] { 0.5f, 0.5f, 0.5f, 0, 0,
				0.5f, 0.5f, 0.5f, 0, 0, 0.5f, 0.5f, 0.5f, 0, 0, 0, 0, 0, 1, 0

		});

		SrcPaint.setColorFilter(new ColorMatrixColorFilter(grayScaleMatrix));
		SrcConvas.drawBitmap(original_bitmap, new Matrix(), SrcPaint);

		return result;
	}

	public static Bitmap setContrast(Bitmap original_bitmap, float contrast
			, float height_scale) {

		// Same pivoted scaling as changeBitmapContrast: contrast 0 gives gray level 1 and offset
		// 0, leaving the image unchanged.
		float grayLevel = contrast + 1.0f;
		float bL = (-0.5f * grayLevel + 0.5f) * 255;

		Bitmap result = Bitmap.createBitmap(original_bitmap.getWidth(),
				original_bitmap.getHeight(), original_bitmap.getConfig());

		Canvas SrcConvas = new Canvas(result);
		Paint SrcPaint = new Paint();
		ColorMatrix grayScaleMatrix = new ColorMatrix();
		grayScaleMatrix.set(new float[] {
				grayLevel, 0, 0, 0, bL,
				0, grayLevel, 0, 0, bL,
				0, 0, grayLevel, 0, bL,
				0, 0, 0, 1, 0

		});

		SrcPaint.setColorFilter(new ColorMatrixColorFilter(grayScaleMatrix));
		SrcConvas.drawBitmap(original_bitmap, new Matrix(), SrcPaint);

		return result;
	}

	public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness)
	{
	        // Scales each colour channel by contrast and then adds brightness, so contrast 1.2 and
	        // brightness 10 turn 100 into 130.
	        ColorMatrix cMatrix = new ColorMatrix(new float[] 
			{
				contrast,0,0,0,brightness,
				0,contrast,0,0,brightness,
				0,0,contrast,0,brightness,
	            0,0,0,1,0
			}
	        );
	         
	        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
	        Canvas canvas = new Canvas(bitmap);
	        Paint paint = new Paint();
	        paint.setColorFilter( new ColorMatrixColorFilter(cMatrix));
	        canvas.drawBitmap(bmp, 0, 0, paint);
	         
	        return bitmap;
	} 
	public static Bitmap changeBitmapBrightnessContrast(Bitmap bmp,float brightness, float contrast)
	{
	        // Builds the same matrix as changeBitmapContrastBrightness, with brightness and
	        // contrast taken in the opposite argument order.
	        ColorMatrix cMatrix = new ColorMatrix(new float[] 
			{
				contrast,0,0,0,brightness,
				0,contrast,0,0,brightness,
				0,0,contrast,0,brightness,
	            0,0,0,1,0
			}
	        );
	         
	        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
	        Canvas canvas = new Canvas(bitmap);
	        Paint paint = new Paint();
	        paint.setColorFilter( new ColorMatrixColorFilter(cMatrix));
	        canvas.drawBitmap(bmp, 0, 0, paint);
	         
	        return bitmap;
	} 
	public static Bitmap doTemperature(Bitmap bmp, float change)
	{
	        // Adds change, change/2 and change/4 times alpha to red, green and blue, the same warm
	        // shift as the instance setContrast.
	        ColorMatrix cMatrix = new ColorMatrix(new float[] 
			{
				1,0,0,change,0,
				0,1,0,change / 2f,0,
				0,0,1,change / 4f,0,
	            0,0,0,1,0
			}
	        );
	         
	        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
	        Canvas canvas = new Canvas(bitmap);
	        Paint paint = new Paint();
	        paint.setColorFilter( new ColorMatrixColorFilter(cMatrix));
	        canvas.drawBitmap(bmp, 0, 0, paint);
	         
	        return bitmap;
	} 
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The click listener is attached here because backToMenu is only found after onCreateView
        // has run.
        backToMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMain();
            }
        });
    }

	public void backToMain() {
		// Resets the preview to the main bitmap and drops the fragment's reference to fliterBit,
		// so a later render will not recycle a bitmap the activity now owns.
		currentBitmap = activity.mainBitmap;

		// 将主界面隐藏的内容都显示出来
		fliterBit = null;
		activity.mainImage.setImageBitmap(activity.mainBitmap);
		// Puts the activity back into its default mode, first gallery page and zoomable image,
		// then flips the banner back.
		activity.mode = 0;
		activity.bottomGallery.setCurrentItem(0);
		activity.mainImage.setScaleEnabled(true);
		activity.bannerFlipper.showPrevious();
		
	}

	/**
	 * 保存暗角处理后的图像
	 */
	public void saveVignetteImage() {
		// No render has finished since the panel opened or was last reset, so there is nothing new
		// to save.
		if (currentBitmap == activity.mainBitmap) {
			backToMain();
			return;
		}

		SaveImageTask saveTask = new SaveImageTask();
		saveTask.execute(fliterBit);
	}

	/**
	 * 保存处理后的图像
	 */
	private final class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {

		private Dialog dialog;

		@Override
		protected Boolean doInBackground(Bitmap... params) {
			// Runs off the UI thread and writes the bitmap passed from saveVignetteImage to the
			// activity's save path.
			return saveBitmap(params[0], activity.saveFilePath);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// On success the old main bitmap is recycled before fliterBit replaces it, and
			// backToMain then clears fliterBit so the fragment no longer holds it.
			if (result) { // 处理成功
				/* 将主界面图像换成处理后的图像 */
				if ((activity.mainBitmap != null)
						&& !activity.mainBitmap.isRecycled()) {
					// 回收没用的bitmap
					activity.mainBitmap.recycle();
				}

				activity.mainBitmap = fliterBit;

				backToMain();
			}
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is created and shown on the UI thread before the write starts,
			// and dismissed in onPostExecute whatever the result.
			super.onPreExecute();
			// 应该在这里初始化并显示dialog
			dialog=EditImageActivity.getLoadingDialog(getActivity(), R.string.saving_image, false);
			dialog.show();
		}
	}

	public static boolean saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		// Any existing file at the path is deleted first, then a new stream is opened on it.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value of 90 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
			} finally {
				// The finally block closes the stream even when compress or flush throws; any
				// IOException then reaches the catch and yields false.
				out.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
   
    class ProcessingImage extends AsyncTask<String, Void, Bitmap>{
		private Bitmap srcBitmap;
		private Dialog dialog;
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// The render waits one second before copying, and an interruption only prints its
				// stack trace before rendering goes on.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Copies the main bitmap into a mutable ARGB_8888 bitmap so the vignette view can
			// paint onto it without touching the original.
			Bitmap bmp = activity.mainBitmap.copy(Bitmap.Config.ARGB_8888, true);
			activity.mImageViewVignette.drawVignette(new Canvas(bmp));
			return bmp;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if(result == null){
				
				return;
			}
			// The previous preview is recycled before it is replaced; backToMain nulls fliterBit
			// after a save, so this never recycles the activity's main bitmap.
			if((fliterBit != null)&&!fliterBit.isRecycled()){
	    		fliterBit.recycle();
	    	}
			
			fliterBit = result;

			activity.mainImage.setImageBitmap(fliterBit);

			currentBitmap = fliterBit;
			// Converts the view's settings back to slider positions, the inverse of the listener's
			// mapping: intensity -40 gives (−40+100)/2 = 30, feather 0.5 gives 50.
			int vignette = (activity.mImageViewVignette.getVignetteIntensity() + 100)/2;
			Log.d(TAG,"intensity: "+ vignette);
			// These calls report fromUser as false, so the listener returns early instead of
			// starting another render.
			mSeekBar1.setProgress(vignette);
			vignette = (int)(activity.mImageViewVignette.getVignetteFeather()*100);
			mSeekBar2.setProgress(vignette);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each render shows its own loading dialog, which onPostExecute dismisses before
			// checking the result.
			dialog = BaseActivity.getLoadingDialog(getActivity(), R.string.saving_image, false);
			dialog.show();
		}
    }
}
