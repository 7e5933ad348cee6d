/*
 * Loads the current picture from the app-wide Global (the modified copy if one exists, else the
 * selected original), downsamples and scales it to fit the screen, applies its EXIF rotation and
 * shows it in a cropper. The screen has two button states: cropping, and a preview of the crop
 * with back and save buttons. isSecondButtonPreset records which one is shown, and it is restored
 * along with the cropped bitmap when the activity is recreated. Saving runs a background task that
 * passes the crop to Utils.saveTempBitmap, records the returned path in Global as the modified
 * picture, and finishes with RESULT_OK.
 */
package com.normeren.stpatricksdaycrop.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.normeren.stpatricksdaycrop.R;
import com.normeren.stpatricksdaycrop.dom.AppConstant;
import com.normeren.stpatricksdaycrop.dom.Global;
import com.normeren.stpatricksdaycrop.dom.Utils;
import com.edmodo.cropper.CropImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CroppingStandardActivity extends Activity {
	/**
	 * Bundle key under which the current button state is kept across recreation.
	 */
	private static String SAVE_INSTANCE_STATE_IS_SECOND_BUTTON_PRESET = "SecondPresetStandard";

	Global m_global;
	Context m_context;

	//cropper_image
	CropImageView crop_image_view ;
	ImageView preview;
	/**
	 * True while the preview state is shown; it is changed only by showFirstButtonPreset and
	 * showSecondButtonPreset.
	 */
	boolean isSecondButtonPreset;
	/**
	 * Result of the last crop; null until the crop button is pressed or a retained bitmap is
	 * restored.
	 */
	Bitmap cropped_image;
	//cropper_ui
	ImageButton btn_exit, btn_crop, btn_back, btn_save;
	RelativeLayout rel_root;
	LinearLayout lin_bottom_first, lin_bottom_second;
	
	String bitmapPath;
	
	private Handler handler;
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVE_INSTANCE_STATE_IS_SECOND_BUTTON_PRESET, isSecondButtonPreset);
	}
	
	/**
	 * The cropped bitmap is too large for the saved state, so it is handed to the recreated
	 * activity this way. Without one, cropped_image stays null on restore.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return cropped_image;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//set content view
		setContentView(R.layout.activity_cropping_normal);	

		//set global
		m_global = (Global) getApplicationContext();
		
		crop_image_view = (CropImageView) findViewById(R.id.cropping_standard_activity_cropper_image);
		preview = (ImageView) findViewById(R.id.cropping_standard_activity_image_preview);

		btn_exit = (ImageButton) findViewById(R.id.cropping_standard_activity_btn_exit);
		btn_crop = (ImageButton) findViewById(R.id.cropping_standard_activity_btn_crop);
		btn_back = (ImageButton) findViewById(R.id.cropping_standard_activity_btn_back);
		btn_save = (ImageButton) findViewById(R.id.cropping_standard_activity_btn_save);
		
		rel_root = (RelativeLayout) findViewById(R.id.cropping_standard_activity_rel_root);
		lin_bottom_first = (LinearLayout) findViewById(R.id.cropping_standard_activity_ll_bottom_first);
		lin_bottom_second = (LinearLayout) findViewById(R.id.cropping_standard_activity_ll_bottom_second);

		// The boolean comes back from the bundle, while the bitmap comes only from a same-process
		// recreation, so it can be null here even when the flag is true.
		if(savedInstanceState != null){
			isSecondButtonPreset = savedInstanceState.getBoolean(SAVE_INSTANCE_STATE_IS_SECOND_BUTTON_PRESET);
			cropped_image = (Bitmap) getLastNonConfigurationInstance();
		}
		
		// Once a crop has been saved, later crops start from that modified file rather than the
		// original.
		if(m_global.getIsSelectedPictureModified()){
			bitmapPath = m_global.getModifiedPicturePath();
		}else{
			bitmapPath = m_global.getSelectedPicturePath();
		}
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
		int screenHeight = displaymetrics.heightPixels;

		// If reading EXIF fails, exif stays null and the image is shown unrotated.
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(bitmapPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int rotation = 0;
		int rotationInDegrees = 0;
		if (exif != null) {
			rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
					ExifInterface.ORIENTATION_NORMAL);
			rotationInDegrees = exifToDegrees(rotation);
		}

		Matrix matrix = new Matrix();
		// The check is on the raw tag value rather than degrees, so for normal or unmapped tags
		// rotationInDegrees is 0 and the rotation does nothing.
		if (rotation != 0f) {matrix.preRotate(rotationInDegrees);}

		// Load up the image's dimensions not the image itself
		try {
			InputStream in = new FileInputStream(bitmapPath);
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			// Bounds-only decode: no pixels are allocated, bmp is null, and only outWidth and
			// outHeight are filled.
			bmpFactoryOptions.inJustDecodeBounds = true;
			Bitmap bmp = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
			in.close();

			int x = bmpFactoryOptions.outWidth;
			int y = bmpFactoryOptions.outHeight;

			in = new FileInputStream(bitmapPath);
			bmpFactoryOptions = new BitmapFactory.Options();
			// Integer division, then the decoder rounds the value down to a power of two. A
			// 4000x3000 image on 1080x1920 gives max(3, 1) = 3, used as 2, so it decodes at
			// 2000x1500. An image smaller than the screen gives 0, which decodes at full size.
			bmpFactoryOptions.inSampleSize = Math.max(x / screenWidth, y / screenHeight);
			bmp = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
			in.close();
			// A second stream is decoded here, so a null result means the file could not be
			// decoded as an image.
			if(bmp == null){
				throw new IOException("Not a picture: " + bitmapPath);
			}

			Matrix m = new Matrix();
			RectF inRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
			RectF outRect = new RectF(0, 0, screenWidth, screenHeight);
			m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
			float[] values = new float[9];
			m.getValues(values);
			// With CENTER, values holds the same scale for x and y, so the whole image fits
			// inside the screen with its aspect ratio kept. A 1333x1000 image on 1080x1920 scales
			// by 1080/1333, giving about 1080x810.
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * values[Matrix.MSCALE_X]), (int) (bmp.getHeight() * values[Matrix.MSCALE_Y]), true);

			// Rotation happens after the fit, which was computed on the unrotated size: a fitted
			// 1080x810 image turned 90 degrees becomes 810x1080.
			resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
			crop_image_view.setImageBitmap(resizedBitmap);

			crop_image_view.setGuidelines(1);
			crop_image_view.setFixedAspectRatio(false);
		} catch (IOException e) {
			Log.e("Image", e.getMessage(), e);
			// There is no picture to crop.
			finish();
		}
		
		// The preview step needs its crop, which only a recreation in the same process hands on.
		if(isSecondButtonPreset && cropped_image != null){
			// Restores the preview state with the retained crop. If the bitmap was lost, the
			// cropping state is shown instead.
			showSecondButtonPreset();
			preview.setImageBitmap(cropped_image);
		}else{
			showFirstButtonPreset();
		}
		
		btn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				finish();
			}
		});
		
		btn_crop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				// Stores the crop so it can be handed to a recreated activity through
				// onRetainNonConfigurationInstance.
				cropped_image = crop_image_view.getCroppedImage();
				preview.setImageBitmap(cropped_image);

				showSecondButtonPreset();
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				showFirstButtonPreset();
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				// This relies on the preview holding a bitmap set by the crop button or handed on
				// at recreation.
				BitmapDrawable drawable = (BitmapDrawable) preview.getDrawable();
	        	Bitmap b = drawable.getBitmap();
				// Saving runs off the UI thread. The task then finishes this activity.
				new StoreCroppedStandardImage().execute(b);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// In the preview state, back returns to cropping instead of leaving the screen.
		if(isSecondButtonPreset){
			showFirstButtonPreset();
		}else{
			finish();
		}
	}

	/**
	 * Cropping state: the cropper and first button row are visible, while the preview and second
	 * row are hidden but keep their layout space.
	 */
	private void showFirstButtonPreset(){
		isSecondButtonPreset = false;
		crop_image_view.setVisibility(View.VISIBLE);
		lin_bottom_first.setVisibility(View.VISIBLE);
		lin_bottom_second.setVisibility(View.INVISIBLE);
		preview.setVisibility(View.INVISIBLE);
	}
	/**
	 * Preview state: the exact inverse of showFirstButtonPreset.
	 */
	private void showSecondButtonPreset(){
		isSecondButtonPreset = true;
		crop_image_view.setVisibility(View.INVISIBLE);
		lin_bottom_first.setVisibility(View.INVISIBLE);
		lin_bottom_second.setVisibility(View.VISIBLE);
		preview.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only the three pure rotation tags are mapped. Mirrored, transposed and normal orientations
	 * all give 0.
	 */
	private int exifToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * Inner, non-static task, so it can call this activity's setResult and finish and reach
	 * m_global.
	 */
	class StoreCroppedStandardImage extends AsyncTask<Bitmap, Void, Void>{
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				// From Honeycomb on, the dialog is themed with Holo through a wrapper context.
				pDialog = new ProgressDialog(new ContextThemeWrapper(CroppingStandardActivity.this, android.R.style.Theme_Holo_Dialog));
			}else{
				pDialog = new ProgressDialog(CroppingStandardActivity.this);
			}
	    	pDialog.setTitle("Processing picture");
	    	pDialog.setMessage("Please wait while your picture is being processed.");
	    	pDialog.setCancelable(false);
	    	pDialog.show();
			// A rotation now would recreate the activity, leaving this dialog and the result with
			// the old one. The activity finishes when the task ends, so the lock is not undone.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			}

			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Bitmap... params) {

			// Runs on a background thread, so it touches no views. Global is updated before the
			// activity finishes, so the caller sees the new path.
			String path = Utils.saveTempBitmap(params[0]);
			m_global.setIsSelectedPictureModified(true);
			m_global.setModifiedPicturePath(path);

			// Asks the media scanner to index the fixed temp file, then deletes its MediaStore row
			// by _data so the temp picture is dropped from the media index. Doubling single quotes
			// escapes them for the SQL literal, but here it applies only to the file name.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ Environment.getExternalStorageDirectory() + "/" + AppConstant.PHOTO_FOLDER_NAME + "/Temp/"+"temp_modified.png")));
			getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=" + "'" + Environment.getExternalStorageDirectory() + "/" + AppConstant.PHOTO_FOLDER_NAME + "/Temp/"+ ("temp_modified.png").replaceAll( "'", "''") + "'", null);

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			pDialog.dismiss();                        				
			// The result is set before finish so the launching activity receives RESULT_OK.
			setResult(RESULT_OK);

			finish();
			
			super.onPostExecute(result);
		}
	}
}
