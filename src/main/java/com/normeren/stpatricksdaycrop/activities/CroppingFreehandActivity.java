/*
 * Loads the picture chosen earlier, or its last edited version, from the shared application state,
 * shrinks it to fit the screen, applies its EXIF rotation and places it in a freehand cropping
 * view. Pressing crop captures the view's drawing, trims it to its non-transparent bounds and
 * shows it in a preview, while the bottom bar switches to a second button set. Back returns to
 * drawing; save writes the preview bitmap on a background task, records the new path and the
 * modified flag in the shared state, and finishes with RESULT_OK. isSecondButtonPreset records
 * which of the two screens is showing and, with the cropped bitmap, is what survives recreation.
 */
package com.normeren.stpatricksdaycrop.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.normeren.stpatricksdaycrop.R;
import com.normeren.stpatricksdaycrop.dom.AppConstant;
import com.normeren.stpatricksdaycrop.dom.Global;
import com.normeren.stpatricksdaycrop.dom.Utils;
import com.normeren.stpatricksdaycrop.uielements.FreehandCropView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CroppingFreehandActivity extends Activity {

    ImageButton btn_exit, btn_reset, btn_crop, btn_back, btn_save;

    RelativeLayout rel_root;

    FreehandCropView freeView;

    ImageView preview;

    /**
     * Latest crop result, already trimmed. It is null before the first crop, and also after a crop
     * whose capture had no visible pixel.
     */
    Bitmap croppedImage;

    private static String SAVE_INSTANCE_STATE_IS_SECOND_BUTTON_PRESET = "SecondPreset";
    LinearLayout lin_bottom_first;
    LinearLayout lin_bottom_second;

    /**
     * True while the preview and the second button set are showing. Only showFirstButtonPreset and
     * showSecondButtonPreset change it.
     */
    boolean isSecondButtonPreset = false;

    Context m_context;
    Global m_global;
    /**
     * Picture decoded in onCreate. It is the modified path once an edit has been saved, so
     * reopening this screen works on the edited version.
     */
    String bitmapPath;

    private Handler handler;

    /**
     * The button set goes into the bundle. The cropped bitmap is too large for it, so it is handed
     * to the recreated activity instead, and onCreate reads both back.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVE_INSTANCE_STATE_IS_SECOND_BUTTON_PRESET, isSecondButtonPreset);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands this same Bitmap object to the next instance, which reads it through
        // getLastNonConfigurationInstance.
        return croppedImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropping_free_hand);

        if (savedInstanceState != null) {
            isSecondButtonPreset = savedInstanceState.getBoolean(SAVE_INSTANCE_STATE_IS_SECOND_BUTTON_PRESET);
            // Outside a same-process recreation this returns null, and the first button set is
            // shown below.
            croppedImage = (Bitmap) getLastNonConfigurationInstance();
        }

        m_context = this;
        m_global = (Global) m_context.getApplicationContext();

        btn_exit = (ImageButton) findViewById(R.id.cropping_free_hand_activity_btn_exit);
        btn_reset = (ImageButton) findViewById(R.id.cropping_free_hand_activity_btn_reset);
        btn_crop = (ImageButton) findViewById(R.id.cropping_free_hand_activity_btn_crop);
        btn_back = (ImageButton) findViewById(R.id.cropping_free_hand_activity_btn_back);
        btn_save = (ImageButton) findViewById(R.id.cropping_free_hand_activity_btn_save);

        rel_root = (RelativeLayout) findViewById(R.id.cropping_free_hand_activity_rel_root);
        lin_bottom_first = (LinearLayout) findViewById(R.id.cropping_free_hand_activity_ll_bottom_first);
        lin_bottom_second = (LinearLayout) findViewById(R.id.cropping_free_hand_activity_ll_bottom_second);

        preview = (ImageView) findViewById(R.id.cropping_free_hand_activity_preview);

        if (m_global.getIsSelectedPictureModified())
            bitmapPath = m_global.getModifiedPicturePath();
        else
            bitmapPath = m_global.getSelectedPicturePath();

        // Display Metrics
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Size of screen
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

        // Rotation matrix
        ExifInterface exif = null;
        try {
            // If the EXIF data can't be read, exif stays null and the image is shown as decoded,
            // unrotated.
            exif = new ExifInterface(bitmapPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int rotation = 0;
        int rotationInDegrees = 0;
        if (exif != null) {
            rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            rotationInDegrees = exifToDegrees(rotation);
        }

        Bitmap originalImage = null;
        // Holds only the rotation. It is applied after scaling, in the createBitmap call further
        // down.
        Matrix matrix = new Matrix();
        if (rotation != 0f) {
            matrix.preRotate(rotationInDegrees);
        }

        try {
            // Size
            InputStream inputStream = new FileInputStream(bitmapPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions without allocating pixels. The stream is
            // then reopened because this decode has consumed it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            // Load
            inputStream = new FileInputStream(bitmapPath);
            options = new BitmapFactory.Options();
            // Example: a 4000x3000 image on a 1080x1920 screen gives max(3, 1) = 3, which the
            // decoder rounds down to a power of two, 2, yielding 2000x1500. An image smaller than
            // the screen gives 0, which the decoder treats as 1.
            options.inSampleSize = Math.max(imageWidth / screenWidth, imageHeight / screenHeight);
            originalImage = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            if (originalImage == null) {
                throw new IOException("Not a picture: " + bitmapPath);
            }

            // Scale
            Matrix scaleMatrix = new Matrix();
            RectF in = new RectF(0, 0, originalImage.getWidth(), originalImage.getHeight());
            RectF out = new RectF(0, 0, screenWidth, screenHeight);
            // CENTER picks one uniform factor, the smaller of the width and height ratios, so
            // MSCALE_X equals MSCALE_Y. Example: 2000x1500 into 1080x1920 gives min(0.54, 1.28) =
            // 0.54, which scales the image to 1080x810.
            scaleMatrix.setRectToRect(in, out, Matrix.ScaleToFit.CENTER);
            final float[] values = new float[9];
            scaleMatrix.getValues(values);
            originalImage = Bitmap.createScaledBitmap(originalImage, (int) (originalImage.getWidth() * values[Matrix.MSCALE_X]), (int) (originalImage.getHeight() * values[Matrix.MSCALE_Y]), true);

            // Rotate
            originalImage = Bitmap.createBitmap(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(), matrix, true);

            // Marks the bitmap as carrying alpha, so transparent pixels stay transparent rather
            // than being treated as opaque.
            originalImage.setHasAlpha(true);

            freeView = new FreehandCropView(m_context, originalImage);
        } catch (IOException e) {
            // On any failure freeView stays null, and the activity finishes just below.
            Log.e("Image", e.getMessage(), e);
        }

        if (freeView != null) {
            RelativeLayout.LayoutParams newRelLayParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int orient = m_context.getResources().getConfiguration().orientation;
            // Check if the orient is Landscape or Portrait mode
            if (orient == Configuration.ORIENTATION_PORTRAIT) {
                newRelLayParam.setMargins(5, 5, 5, 5);
                newRelLayParam.addRule(RelativeLayout.ABOVE, R.id.cropping_free_hand_activity_footer_wrapper);
            } else {
                newRelLayParam.setMargins(5, 5, 5, 5);
                newRelLayParam.addRule(RelativeLayout.LEFT_OF, R.id.cropping_free_hand_activity_footer);
            }
            freeView.setLayoutParams(newRelLayParam);
            freeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            rel_root.addView(freeView);
            // The view added last draws on top, so the first button bar is raised back over it.
            lin_bottom_first.bringToFront();
        } else {
            finish();
            return;
        }


        // Restores whichever button set was showing before recreation. The preview step needs its
        // crop, which only a recreation in the same process hands on.
        if (isSecondButtonPreset && croppedImage != null) {
            showSecondButtonPreset();
            preview.setImageBitmap(croppedImage);
        } else {
            showFirstButtonPreset();
        }


        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                finish();
            }
        });


        btn_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Only the freehand view is reset. croppedImage and the button state are left
                // unchanged.
                freeView.resetView();
            }
        });


        btn_crop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                freeView.cropImage();
                // The drawing cache covers the whole view, so it is trimmed to its visible pixels
                // below. The result may be null, which the preview then shows as empty.
                croppedImage = freeView.getDrawingCache();
                croppedImage.setHasAlpha(true);

                croppedImage = cropBitmapTransparency(croppedImage);
                preview.setImageBitmap(croppedImage);

                showSecondButtonPreset();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // croppedImage is kept. Pressing crop again replaces it.
                showFirstButtonPreset();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Saves exactly what the preview is showing, which is the most recent crop.
                Bitmap b = ((BitmapDrawable) preview.getDrawable()).getBitmap();
                // An outline that enclosed nothing leaves the preview empty, with nothing to save.
                if (b == null) {
                    return;
                }
                new StoreCroppedFreehandImage().execute(b);
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the preview screen's visibilities when a configuration change reaches this
        // method.
        if (isSecondButtonPreset) {
            showSecondButtonPreset();
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the preview screen behaves like btn_back and returns to drawing. Only from the
        // drawing screen does it leave.
        if (isSecondButtonPreset) {
            showFirstButtonPreset();
        } else {
            finish();
        }
    }


    /**
     * Maps only the three plain rotation codes. Every other value, including mirrored and
     * undefined orientations, gives 0 degrees.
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
     * The dialog is shown on the UI thread, the file work runs on a background thread, and the
     * activity finishes back on the UI thread. The shared state is updated before the finish, so
     * the caller sees the new path.
     */
    class StoreCroppedFreehandImage extends AsyncTask<Bitmap, Void, Void> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(CroppingFreehandActivity.this, android.R.style.Theme_Holo_Dialog));
            } else {
                pDialog = new ProgressDialog(CroppingFreehandActivity.this);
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

            // The returned path becomes the modified picture path, which the path choice in
            // onCreate reads on the next opening.
            String path = Utils.saveTempBitmap(params[0]);
            m_global.setIsSelectedPictureModified(true);
            m_global.setModifiedPicturePath(path);
            // Doubling single quotes escapes the name for the SQL string literal in the delete
            // selection below. This name has no quotes, so it passes unchanged.
            String filename = "temp_modified.png".replaceAll("'", "''");

            //Scan the path of the saved image
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/" + AppConstant.PHOTO_FOLDER_NAME + "/Temp/temp_modified.png")));

            //Remove the media store entry of the temp image
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "='" + Environment.getExternalStorageDirectory() + "/" + AppConstant.PHOTO_FOLDER_NAME + "/Temp/" + filename + "'", null);

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            // The dialog is dismissed before finish(), so it does not outlive the activity's
            // window.
            pDialog.dismiss();
            // RESULT_OK tells the caller that the shared state now points to a newly saved
            // picture.
            setResult(RESULT_OK);
            finish();
            super.onPostExecute(result);
        }
    }


    /**
     * Each preset sets the flag together with all four visibilities. INVISIBLE keeps the hidden
     * views' layout space, so switching does not shift the layout. freeView is non-null here
     * because onCreate finishes before reaching these calls when it is null.
     */
    private void showFirstButtonPreset() {
        isSecondButtonPreset = false;
        freeView.setVisibility(View.VISIBLE);
        lin_bottom_first.setVisibility(View.VISIBLE);
        lin_bottom_second.setVisibility(View.INVISIBLE);
        preview.setVisibility(View.INVISIBLE);
    }

    private void showSecondButtonPreset() {
        isSecondButtonPreset = true;
        freeView.setVisibility(View.INVISIBLE);
        lin_bottom_first.setVisibility(View.INVISIBLE);
        lin_bottom_second.setVisibility(View.VISIBLE);
        preview.setVisibility(View.VISIBLE);
    }


    /**
     * Scans every pixel and tracks the bounding box of those with alpha above 0. Example: visible
     * pixels spanning x 10..19 and y 5..7 give a 10x3 bitmap starting at (10,5). The minimums
     * start at the width and height and the maximums at -1, so a bitmap with no visible pixel
     * leaves max below min and returns null.
     */
    private Bitmap cropBitmapTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int. The mask drops the sign bits that the
                // arithmetic shift copies in.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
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
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);

    }
}
