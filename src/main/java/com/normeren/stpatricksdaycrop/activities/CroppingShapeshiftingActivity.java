/*
 * Shows a photo with a shape mask over it, lets the user crop the picture to that shape and saves
 * the crop as the picture to edit next. The photo comes from the path kept in Global. It is
 * decoded at reduced size, scaled to the screen, turned to match its EXIF orientation and handed
 * with the current mask to a CustomImageView. Picking a shape in a grid dialog swaps the mask.
 * Crop grabs the masked bitmap, trims its transparent border and shows it in a preview step. Save
 * writes it in a background task, stores the new path in Global, returns RESULT_OK and finishes.
 * Across recreation, the step, the shape and whether the dialog was open go through the saved
 * Bundle, while the crop goes through onRetainNonConfigurationInstance.
 */
package com.normeren.stpatricksdaycrop.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.normeren.stpatricksdaycrop.R;
import com.normeren.stpatricksdaycrop.dom.AdapterGridShapes;
import com.normeren.stpatricksdaycrop.dom.AppConstant;
import com.normeren.stpatricksdaycrop.dom.Global;
import com.normeren.stpatricksdaycrop.dom.Utils;
import com.normeren.stpatricksdaycrop.uielements.CustomImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CroppingShapeshiftingActivity extends Activity {
	
	/**
	 * Bundle keys for the state kept across recreation; the crop bitmap is not among them.
	 */
	private static String SAVE_INSTANCE_STATE_SELECTED_SHAPE = "SelectedShape";
	private static String SAVE_INSTANCE_STATE_IS_SECOND_BUTTON_PRESET = "SecondPresetShapeshifting";
	private static String SAVE_INSTANCE_STATE_IS_DIALOG_SHOWING = "DialogIsShowing";
	
	RelativeLayout rel_root;
	LinearLayout lin_bottom_first, lin_bottom_second;
	ImageButton btn_back, btn_shapes, btn_crop, btn_reset, btn_save;
	CustomImageView cs_view;
	ImageView preview;
	Context m_context;
	Global m_global;
	/**
	 * True while the preview step is shown; only showFirstButtonPreset and showSecondButtonPreset
	 * change it.
	 */
	boolean isSecondButtonPreset = false;
	AdapterGridShapes adapter;
	private Handler handler;
	Dialog popup_dialog_window_shapes;
	Integer [] shapes_ids;
	/**
	 * Holds a drawable resource ID, not a grid position; onCreate sets it before anything reads
	 * it.
	 */
	Integer selected_shape;
	Bitmap cropped_image;
	String bitmapPath;
	boolean isDialogShowing = false;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVE_INSTANCE_STATE_IS_SECOND_BUTTON_PRESET, isSecondButtonPreset);
		outState.putInt(SAVE_INSTANCE_STATE_SELECTED_SHAPE, selected_shape);
		// A dialog that exists but is hidden writes no key, and the restore then reads the default
		// false. A showing dialog is dismissed here and rebuilt by onRestoreInstanceState.
		if(popup_dialog_window_shapes != null) {
			if(popup_dialog_window_shapes.isShowing()) {
				outState.putBoolean(SAVE_INSTANCE_STATE_IS_DIALOG_SHOWING, true); 
				popup_dialog_window_shapes.dismiss();
			}
		} else {
			outState.putBoolean(SAVE_INSTANCE_STATE_IS_DIALOG_SHOWING, false); 
		}
	}
	
	/**
	 * The cropped image is too large for the saved state, so it is handed to the recreated
	 * activity this way.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return cropped_image;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onRestoreInstanceState runs after onCreate, so cs_view and the adapter already exist
		// when the dialog is rebuilt.
		if(savedInstanceState.getBoolean(SAVE_INSTANCE_STATE_IS_DIALOG_SHOWING, false)) { 
			showChooseShapePopupWindow();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs only when the activity is not recreated; it re-applies the preview layout for the
		// new configuration.
		if(isSecondButtonPreset) {
			showSecondButtonPreset();
		} 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropping_shapes);
		
		rel_root = (RelativeLayout)findViewById(R.id.act_custom_shapes_root);
		lin_bottom_first = (LinearLayout) findViewById(R.id.act_custom_shapes_ll_bottom_first);
		lin_bottom_second = (LinearLayout) findViewById(R.id.act_custom_shapes_ll_bottom_second);
		btn_back = (ImageButton)findViewById(R.id.act_custom_shapes_btn_back);
		btn_shapes = (ImageButton)findViewById(R.id.act_custom_shapes_btn_choose_shapes);
		btn_crop = (ImageButton)findViewById(R.id.act_custom_shapes_btn_crop);
		btn_reset = (ImageButton)findViewById(R.id.act_custom_shapes_btn_reset);
		btn_save = (ImageButton)findViewById(R.id.act_custom_shapes_btn_save);
		preview = (ImageView)findViewById(R.id.act_custom_shapes_image_preview);
		
		m_context = this;
		m_global = ((Global)getApplicationContext());
		popup_dialog_window_shapes = null;
		
		shapes_ids = new Integer[]{
			R.drawable.shape_1,
			R.drawable.shape_2,
			R.drawable.shape_3,
			R.drawable.shape_4,
			R.drawable.shape_5,
			R.drawable.shape_6,
			R.drawable.shape_7,
			R.drawable.shape_8,
			R.drawable.shape_9,
			R.drawable.shape_10,
			R.drawable.shape_11,
			R.drawable.shape_12,
			R.drawable.shape_13,
			R.drawable.shape_14,
			R.drawable.shape_15,
			R.drawable.shape_16,
			R.drawable.shape_17,
			R.drawable.shape_18,
			R.drawable.shape_19,
			R.drawable.shape_20
		};
		adapter = new AdapterGridShapes(m_context, shapes_ids);
		
		if(savedInstanceState != null) {
			// getLastNonConfigurationInstance gives null after the process has been restarted, so
			// cropped_image may be null here even in the preview step.
			isSecondButtonPreset = savedInstanceState.getBoolean(SAVE_INSTANCE_STATE_IS_SECOND_BUTTON_PRESET);
			cropped_image = (Bitmap) getLastNonConfigurationInstance();
			selected_shape = savedInstanceState.getInt(SAVE_INSTANCE_STATE_SELECTED_SHAPE);
		} else {
			selected_shape = R.drawable.shape_1;
		}
		
		// Takes the last saved crop when there is one, so repeated crops build on each other
		// instead of restarting from the original.
		if(m_global.getIsSelectedPictureModified()) {
			bitmapPath = m_global.getModifiedPicturePath();
		} else {
			bitmapPath = m_global.getSelectedPicturePath();
		}
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
		int screenHeight = displaymetrics.heightPixels;
		ExifInterface exif = null;
		
		try {
			exif = new ExifInterface(bitmapPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		int rotation = 0;
		int rotationInDegrees = 0;
		// If the EXIF data can't be read, rotation stays 0 and the picture is shown as stored.
		if(exif != null) {
			rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three rotation codes map to degrees; every other code, flips included,
			// gives 0.
			rotationInDegrees = exifToDegrees(rotation);
		}
		Matrix matrix = new Matrix();
		if (rotation != 0f) {
			matrix.preRotate(rotationInDegrees);
		}
		
		try {
			InputStream is = new FileInputStream(bitmapPath);
			BitmapFactory.Options BMoptions = new BitmapFactory.Options();
			// This first pass reads only the dimensions without allocating pixels; the stream is
			// reopened because this decode has consumed it.
			BMoptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, BMoptions);
			is.close();
			
			int inWidth = BMoptions.outWidth;
			int inHeight = BMoptions.outHeight;

			is = new FileInputStream(bitmapPath);
			BitmapFactory.Options resample_options = new BitmapFactory.Options();
			// Integer division picks the larger shrink ratio. For a 4000x3000 photo on a 1080x1920
			// screen, that is max(3, 1) = 3, and the decoder rounds this down to a power of two,
			// 2. A picture smaller than the screen gives 0, which decodes at full size.
			resample_options.inSampleSize = Math.max(inWidth / screenWidth, inHeight / screenHeight);

			Bitmap roughBitmap = BitmapFactory.decodeStream(is, null, resample_options);
			is.close();
			// A file that doesn't decode ends up in the catch with cs_view left null, so the
			// activity finishes below.
			if(roughBitmap == null) {
				throw new IOException("Not a picture: " + bitmapPath);
			}
			
			Matrix m = new Matrix();
			RectF inRect = new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
			RectF outRect = new RectF(0, 0, screenWidth, screenHeight);
			// CENTER keeps the aspect ratio, so the x and y scales in values are
			// equal; the translation is not used. A 1333x1000 bitmap fitted into 1080x1920 scales
			// by min(0.81, 1.92) = 0.81, giving 1080x810.
			m.setRectToRect(inRect, outRect, ScaleToFit.CENTER);
			float[] values = new float[9];
			m.getValues(values);

			roughBitmap = Bitmap.createScaledBitmap(roughBitmap, (int) (roughBitmap.getWidth() * values[Matrix.MSCALE_X]),
					(int) (roughBitmap.getHeight() * values[Matrix.MSCALE_Y]), true);
			
			// The EXIF rotation comes after the scaling, so a 90 or 270 degree picture ends up
			// with its width and height swapped relative to the fitted size.
			roughBitmap = Bitmap.createBitmap(roughBitmap, 0, 0, roughBitmap.getWidth(), roughBitmap.getHeight(), matrix,	true);
			// Alpha must be on so the masked crop keeps its transparent pixels.
			roughBitmap.setHasAlpha(true);
			
			Bitmap immutableBmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), selected_shape);
        	// The resource decodes to an immutable bitmap, so the view gets a mutable ARGB_8888
        	// copy.
        	Bitmap mask = immutableBmp.copy(Bitmap.Config.ARGB_8888, true);
			
			cs_view = new CustomImageView(this, roughBitmap, mask);
		} catch (IOException e) {
			Log.e("Image",e.getMessage(),e);
		}
		
		if (cs_view != null) {
			RelativeLayout.LayoutParams newRelLayParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The footer sits at the bottom in portrait and at the side in landscape, so the view
			// is placed above it or to its left.
			if (m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				newRelLayParam.setMargins(5, 5, 5, 5);
				newRelLayParam.addRule(RelativeLayout.ABOVE, R.id.act_custom_shapes_footer_wrapper);
			} else {
				newRelLayParam.setMargins(5, 5, 5, 5);
				newRelLayParam.addRule(RelativeLayout.LEFT_OF, R.id.act_custom_shapes_footer);
			}
			cs_view.setLayoutParams(newRelLayParam);
			cs_view.setScaleType(ScaleType.CENTER_INSIDE);
			rel_root.addView(cs_view);
			// addView puts cs_view on top of the stack, so the first button row is raised again to
			// stay visible and clickable.
			lin_bottom_first.bringToFront();
		} else {
			// The presets and click handlers below all use cs_view, so the activity ends before
			// reaching them.
			finish();
			return;
		}
		
		// The preview step needs its crop, which only a recreation in the same process hands on.
		if(isSecondButtonPreset && cropped_image != null) {
			showSecondButtonPreset();
			preview.setImageBitmap(cropped_image);
		} else {
			showFirstButtonPreset();
		}
		
		btn_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				finish();
			}
		});
		
		btn_reset.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				showFirstButtonPreset();
			}
		});
		
		btn_shapes.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				showChooseShapePopupWindow();
			}
		});
		
		btn_crop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				// cropBitmapTransparency returns null when the grabbed shape is fully transparent;
				// the preview then shows no image.
				cropped_image = cs_view.grabShapeBitmap();
				cropped_image.setHasAlpha(true);
				cropped_image = cropBitmapTransparency(cropped_image);
				
				preview.setImageBitmap(cropped_image);
				showSecondButtonPreset();
			}
		});
		
		btn_save.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				// Saves whatever the preview currently shows, which is the last cropped image. A shape
				// moved off the picture crops nothing and leaves the preview empty.
				Bitmap bitmap = ((BitmapDrawable)preview.getDrawable()).getBitmap();
				if(bitmap == null) {
					return;
				}
				new StoreCroppedShapeshiftingImage().execute(bitmap);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back first leaves the preview for the editing step, and only leaves the activity from
		// there.
		if(isSecondButtonPreset) {
			showFirstButtonPreset();
		} else {
			finish();
		}
	}
	
	private void showChooseShapePopupWindow() {
		// Each call builds a new dialog and replaces the field, so the save and click code always
		// refer to the latest one.
		popup_dialog_window_shapes = new Dialog(this);
		popup_dialog_window_shapes.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup_dialog_window_shapes.setContentView(R.layout.popup_shape_choose);
		popup_dialog_window_shapes.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popup_dialog_window_shapes.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		GridView grid = (GridView) popup_dialog_window_shapes.findViewById(R.id.act_custom_shapes_popup_grid_choose_shapes);
		
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				// The adapter was built from this same shapes_ids array, so a grid position
				// indexes it directly.
				selected_shape = shapes_ids[position];
				Bitmap immBmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), selected_shape);
				Bitmap shape = immBmp.copy(Bitmap.Config.ARGB_8888, true);
				cs_view.setShapeBitmap(shape);
				if(popup_dialog_window_shapes != null) {
					popup_dialog_window_shapes.dismiss();
				}
			}
		});
		
		popup_dialog_window_shapes.show();
	}
	
	private void showFirstButtonPreset() {
		// The two presets set opposite visibilities on the same four views; INVISIBLE keeps their
		// layout space reserved.
		isSecondButtonPreset=false;
		cs_view.setVisibility(View.VISIBLE);
		lin_bottom_first.setVisibility(View.VISIBLE);
		lin_bottom_second.setVisibility(View.INVISIBLE);
		preview.setVisibility(View.INVISIBLE);
	}
	
	
	private void showSecondButtonPreset() {
		isSecondButtonPreset = true;
		cs_view.setVisibility(View.INVISIBLE);
		lin_bottom_first.setVisibility(View.INVISIBLE);
		lin_bottom_second.setVisibility(View.VISIBLE);
		preview.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Inner task: it uses the activity's m_global, broadcasts and finish, so it must run while
	 * this activity is alive.
	 */
	class StoreCroppedShapeshiftingImage extends AsyncTask<Bitmap, Void, Void> {
		ProgressDialog pDialog;
		
		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pDialog = new ProgressDialog(new ContextThemeWrapper(CroppingShapeshiftingActivity.this, android.R.style.Theme_Holo_Dialog));
			} else {
				pDialog = new ProgressDialog(CroppingShapeshiftingActivity.this);
			}
			pDialog.setTitle("Processing picture");
			pDialog.setMessage("Please wait while your picture is being processed.");
			pDialog.setCancelable(false);
			pDialog.show();
			// A rotation now would recreate the activity, leaving this dialog and the result with
			// the old one. The activity finishes when the task ends, so the lock is not undone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			}
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Bitmap... params) {
			// The saved path goes into Global, and the next onCreate reads it back through
			// getModifiedPicturePath.
			String path = Utils.saveTempBitmap(params[0]);
			m_global.setIsSelectedPictureModified(true);
			m_global.setModifiedPicturePath(path);
			
			// The media scanner is asked about the fixed temp path, then the MediaStore row whose
			// DATA equals that path is deleted. Single quotes in the file name literal are doubled
			// for the SQL string.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/" + AppConstant.PHOTO_FOLDER_NAME + "/Temp/temp_modified.png")));
    		getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "='" + Environment.getExternalStorageDirectory() + "/" + AppConstant.PHOTO_FOLDER_NAME + "/Temp/" + "temp_modified.png".replaceAll("'", "''") + "'", null);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed before finish, and RESULT_OK tells the caller a new picture
			// was stored.
			pDialog.dismiss();
			setResult(RESULT_OK);
			finish();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Maps EXIF orientation codes to clockwise degrees for Matrix.preRotate; unknown codes give 0.
	 */
	private int exifToDegrees(int exifOrientation) {        
		int ret = 0;
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { ret = 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) { ret = 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { ret = 270; }
        return ret;
    }
	
	/**
	 * Finds the bounding box of the pixels that aren't fully transparent by checking every pixel,
	 * which is O(width × height). The bounds start inverted, with min at the size and max at -1,
	 * so the first visible pixel sets all four. Visible pixels only at (3,5) and (7,2) give minX
	 * 3, maxX 7, minY 2, maxY 5, and a 5x4 crop at (3,2).
	 */
	private Bitmap cropBitmapTransparency(Bitmap sourceBitmap) {
	    int minX = sourceBitmap.getWidth();
	    int minY = sourceBitmap.getHeight();
	    int maxX = -1;
	    int maxY = -1;

	    for (int y = 0; y < sourceBitmap.getHeight(); y++) {
	        for (int x = 0; x < sourceBitmap.getWidth(); x++) {
	            // The top byte of the ARGB int is the alpha.
	            int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
	            if (alpha > 0) {   // pixel is not 100% transparent
	                if (x < minX)
	                    minX = x;
	                if (x > maxX)
	                    maxX = x;
	                if (y < minY)
	                    minY = y;
	                if (y > maxY)
	                    maxY = y;
	            }
	        }
	    }

	    // The bounds stay inverted only when no pixel had alpha above 0.
	    if ((maxX < minX) || (maxY < minY)) {
	      return null; // Bitmap is entirely transparent
	    }
	    // crop bitmap to non-transparent area and return:
	    return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
	}
}
