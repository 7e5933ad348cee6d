/*
 * Lets the user crop a picture and set it as the device wallpaper. onCreate reads the image path
 * from the shared Global object, decodes the image scaled to the screen size and shows it in a
 * free-aspect crop view with guidelines. The finish button resizes the cropped area to the screen
 * and passes it to applyWallpaper, then closes the activity. The back button closes it without
 * changes.
 */
package com.normeren.stpatricksdaycrop.activities;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.normeren.stpatricksdaycrop.R;
import com.normeren.stpatricksdaycrop.dom.BitmapHelper;
import com.normeren.stpatricksdaycrop.dom.Global;
import com.normeren.stpatricksdaycrop.dom.Utils;
import com.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class WallpaperActivity extends Activity {
    ImageButton btn_finish, btn_home;
    CropImageView cropImageView;
    Bitmap bitmap;
    String bitmapPath;
    URL imageUrl;
    WallpaperManager wallpaperManager;
    Uri imageUri;

    private Global mGlobal;

    /**
     * Read once in onCreate and used for the first decode and resize.
     */
    int screenWidth, screenHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wallpaper);
        mGlobal = (Global) getApplicationContext();

        btn_finish = (ImageButton) findViewById(R.id.wallpaper_button_finish);
        btn_home = (ImageButton) findViewById(R.id.wallpaper_button_back);
        cropImageView = (CropImageView) this.findViewById(R.id.wallpaper_CropImageView);

        bitmapPath = mGlobal.getWallpaperPicturePath();


        screenWidth = Utils.getScreenWidth(this);
        screenHeight = Utils.getScreenHeight(this);

        try {
            imageUrl = new URL(bitmapPath);
            imageUri = Uri.parse(imageUrl.toString());
            // Decodes toward the screen size first, then resizes to exactly that size.
            bitmap = Utils.loadBitmap(imageUri.getPath(), screenWidth, screenHeight);
            bitmap = BitmapHelper.resizeBitmmap(bitmap, screenWidth, screenHeight);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        cropImageView.setImageBitmap(bitmap);
        // Guideline mode 1 and a free aspect ratio let the user drag any rectangle.
        cropImageView.setGuidelines(1);
        cropImageView.setFixedAspectRatio(false);

        btn_home.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                finish();
            }
        });

        btn_finish.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);


                Bitmap croppedImage = cropImageView.getCroppedImage();
                // The crop is stretched back to full screen size, whatever shape the user chose.
                Bitmap bitmap = BitmapHelper.resizeBitmmap(croppedImage, Utils.getScreenWidth(WallpaperActivity.this), Utils.getScreenHeight(WallpaperActivity.this));

                applyWallpaper(bitmap);
                // The activity finishes right after applyWallpaper returns, and the toast is
                // already queued by then.
                finish();
            }
        });
        // Assigned after the listeners are set, but a click can only arrive after onCreate
        // returns, so it is ready by the time applyWallpaper runs.
        wallpaperManager = WallpaperManager.getInstance(this);
    }


    /**
     * The toast appears only once the wallpaper is set. On the UI thread, runOnUiThread runs it
     * immediately.
     */
    private void applyWallpaper(Bitmap wallpaperImage) {
        try {
            // when the wallpaper has a desired minimum size, centre the image
            // on a new bitmap of that size
            if (wallpaperManager.getDesiredMinimumWidth() > 0
                    && wallpaperManager.getDesiredMinimumHeight() > 0) {
                Bitmap workingBitmap = BitmapHelper.createNewBitmap(
                        wallpaperManager.getDesiredMinimumWidth(),
                        wallpaperManager.getDesiredMinimumHeight());
                Bitmap bmOverlay = BitmapHelper.overlayIntoCentre(workingBitmap,
                        wallpaperImage);
                wallpaperManager.setBitmap(bmOverlay);
            } else {
                wallpaperManager.setBitmap(wallpaperImage);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the method returns early, so no toast is shown.
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(WallpaperActivity.this, "Your new wallpaper has been set.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
