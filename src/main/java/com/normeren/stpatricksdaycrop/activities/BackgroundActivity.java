/*
 * Lays the current picture over a background chosen in a popup grid and under a frame chosen in an
 * on-screen grid, then stores the result as the modified picture. onCreate loads the picture once:
 * from the modified path when Global flags a modification, otherwise from the selected path. Each
 * pick stores a resource id in a field and rebuilds the preview through compose. Save hands the
 * preview's bitmap to an AsyncTask, which writes it to the temp file, points Global's modified
 * path at it, sets the flag and finishes with RESULT_OK. Back finishes without touching Global.
 */
package com.normeren.stpatricksdaycrop.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.normeren.stpatricksdaycrop.R;
import com.normeren.stpatricksdaycrop.dom.AdapterGridSelectBackground;
import com.normeren.stpatricksdaycrop.dom.AdapterGridSelectFrame;
import com.normeren.stpatricksdaycrop.dom.Global;
import com.normeren.stpatricksdaycrop.dom.Utils;

/**
 * Puts the current picture over a chosen background, with a chosen frame on top. Background and
 * frame are scaled to the picture's size. Save stores the result as the modified picture.
 */
public class BackgroundActivity extends Activity {
	ImageButton btn_back, btn_backgrounds, btn_save;
	ImageView preview;
	GridView grid_frames;
	Dialog popup_dialog_window_backgrounds;
	Global m_global;
	/**
	 * Decoded once at about screen size; compose sizes every layer to it, so its width and height
	 * set the output size.
	 */
	Bitmap picture;
	/**
	 * Resource ids of the current choices; both are null until the user picks, and compose skips a
	 * null layer.
	 */
	Integer selected_background, selected_frame;

	/**
	 * The popup's adapter returns these ids from getItem, and the click handler casts them back to
	 * Integer.
	 */
	Integer[] background_ids = {
		R.drawable.background_1,
		R.drawable.background_2,
		R.drawable.background_3,
		R.drawable.background_4
	};
	/**
	 * The frame grid's adapter works the same way, handing back one of these ids on a click.
	 */
	Integer[] frame_ids = {
		R.drawable.frame_1,
		R.drawable.frame_2,
		R.drawable.frame_3
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_background);
		m_global = (Global) getApplicationContext();

		btn_back = (ImageButton) findViewById(R.id.background_activity_btn_back);
		btn_backgrounds = (ImageButton) findViewById(R.id.background_activity_btn_backgrounds);
		btn_save = (ImageButton) findViewById(R.id.background_activity_btn_save);
		preview = (ImageView) findViewById(R.id.background_activity_image_preview);
		grid_frames = (GridView) findViewById(R.id.background_activity_grid_frames);

		String bitmapPath;
		// After an earlier edit the temp file holds the latest result, so this screen builds on it
		// rather than on the original.
		if (m_global.getIsSelectedPictureModified()) {
			bitmapPath = m_global.getModifiedPicturePath();
		} else {
			bitmapPath = m_global.getSelectedPicturePath();
		}
		// Decoding at about screen size keeps the bitmap's memory bounded; this size then becomes
		// the composite's size.
		picture = Utils.loadBitmap(bitmapPath, Utils.getScreenWidth(this), Utils.getScreenHeight(this));
		// A path that can't be decoded leaves nothing to compose, so the screen closes before any
		// listener is set.
		if (picture == null) {
			finish();
			return;
		}
		// With no choices yet, compose returns a copy of the picture alone.
		preview.setImageBitmap(compose());

		final AdapterGridSelectFrame frameAdapter = new AdapterGridSelectFrame(this, frame_ids);
		grid_frames.setAdapter(frameAdapter);
		grid_frames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				// Each pick replaces the earlier frame; the preview is rebuilt from the plain
				// picture, not layered onto the last composite.
				selected_frame = (Integer) frameAdapter.getItem(position);
				preview.setImageBitmap(compose());
			}
		});

		btn_backgrounds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				showChooseBackgroundPopupWindow();
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				finish();
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				// The preview already holds the composite of the last choice.
				new StoreBackgroundImage().execute(((BitmapDrawable) preview.getDrawable()).getBitmap());
			}
		});
	}

	/**
	 * Builds a new Dialog on each press; the field always refers to the latest one, which the item
	 * listener dismisses after recording the choice.
	 */
	private void showChooseBackgroundPopupWindow() {
		popup_dialog_window_backgrounds = new Dialog(this);
		popup_dialog_window_backgrounds.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup_dialog_window_backgrounds.setContentView(R.layout.popup_background_choose);
		// Replaces the default dialog background with transparency, so only the layout's own views
		// are drawn.
		popup_dialog_window_backgrounds.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		GridView grid = (GridView) popup_dialog_window_backgrounds.findViewById(R.id.background_activity_popup_grid_backgrounds);
		final AdapterGridSelectBackground adapter = new AdapterGridSelectBackground(this, background_ids);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				selected_background = (Integer) adapter.getItem(position);
				preview.setImageBitmap(compose());
				popup_dialog_window_backgrounds.dismiss();
			}
		});
		popup_dialog_window_backgrounds.show();
	}

	/**
	 * The chosen background, then the picture, then the chosen frame, all at the picture's size.
	 */
	private Bitmap compose() {
		// ARGB_8888 keeps alpha, so parts of a crop that are transparent stay transparent when no
		// background is chosen.
		Bitmap result = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect whole = new Rect(0, 0, picture.getWidth(), picture.getHeight());
		if (selected_background != null) {
			// A null source rect with whole as the destination stretches the entire resource to
			// the picture's size; a 200x100 background over a 100x100 picture is squeezed to
			// 100x100.
			canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), selected_background), null, whole, null);
		}
		// Drawn unscaled at the origin; its transparent pixels let the background show through.
		canvas.drawBitmap(picture, 0, 0, null);
		if (selected_frame != null) {
			// The frame is stretched the same way and drawn last, so it covers both the background
			// and the picture.
			canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), selected_frame), null, whole, null);
		}
		return result;
	}

	/**
	 * Writes the composite off the UI thread; onPreExecute and onPostExecute run on the UI thread
	 * before and after doInBackground.
	 */
	class StoreBackgroundImage extends AsyncTask<Bitmap, Void, Void> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			// The Holo dialog theme exists only from Honeycomb on; older devices get the default
			// dialog look.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pDialog = new ProgressDialog(new ContextThemeWrapper(BackgroundActivity.this, android.R.style.Theme_Holo_Dialog));
			} else {
				pDialog = new ProgressDialog(BackgroundActivity.this);
			}
			pDialog.setTitle("Processing picture");
			pDialog.setMessage("Please wait while your picture is being processed.");
			// Not cancelable, so the user can't dismiss the dialog while the file is being
			// written.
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
			// saveTempBitmap overwrites the single temp file, so the flag and path set below point
			// at the newest composite. If the write fails, writePng only logs it and still returns
			// the path.
			String path = Utils.saveTempBitmap(params[0]);
			m_global.setIsSelectedPictureModified(true);
			m_global.setModifiedPicturePath(path);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pDialog.dismiss();
			// RESULT_OK tells the caller the modified picture changed; the back button leaves the
			// default RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
			super.onPostExecute(result);
		}
	}
}
