/*
 * Shows one picture and sends it through the crop, editor and background screens, then saves a
 * copy of it. The shared state is the application-wide Global object. Its modified flag and its
 * selected and modified paths decide which file is previewed, edited and saved. Child screens
 * report back only through result codes, after which the preview is reloaded from Global. A
 * standard crop may first show an interstitial from one of three ad libraries, and that ad's close
 * callback starts the crop screen itself. Saving runs on a background task that copies the current
 * file, adds it to the gallery list and then closes this screen.
 */
package com.normeren.stpatricksdaycrop.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.normeren.stpatricksdaycrop.R;
import com.normeren.stpatricksdaycrop.dom.AppConstant;
import com.normeren.stpatricksdaycrop.dom.Global;
import com.normeren.stpatricksdaycrop.dom.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

/**
 * Hub screen for one picture. It previews the current image and opens the crop modes, the editor
 * and the background screen. It also offers reset and save. The file shown is the modified path
 * while the global modified flag is set, and the selected path otherwise. Each screen opens with
 * its request code from AppConstant, on which onActivityResult switches, so a new screen needs a
 * code of its own there.
 */
public class EditingActivity extends Activity {
    /**
     * Third-choice interstitial for the standard crop, shown only when isAdReadyToDisplay reports
     * true.
     */
    private AppLovinInterstitialAdDialog appLovinCrop;
    /**
     * Kept as builders because each show() call builds and shows a fresh dialog, so the same
     * prompt can appear on every tap.
     */
    AlertDialog.Builder yesNoBuilderReset;
    AlertDialog.Builder yesNoBuilderBack;
    /**
     * Used both for the first AdMob interstitial load and for each reload after that ad closes.
     */
    AdRequest adRequest1;
    DialogInterface.OnClickListener dialogClickListenerBack;
    DialogInterface.OnClickListener dialogClickListenerReset;
    LinearLayout ll_bottom;
    ImageButton btn_back;
    ImageButton btn_freehand_crop;
    ImageButton btn_standard_crop;
    /**
     * Second-choice interstitial for the standard crop, tried only when the Facebook one has
     * nothing loaded.
     */
    com.google.android.gms.ads.InterstitialAd mInterstitialAdCrop;
    ImageButton btn_shapeshifter_crop;
    ImageButton btn_editor;
    ImageButton btn_background;
    ImageButton btn_reset;
    ImageButton btn_save;
    ImageView image_preview;
    AdRequest adRequest2;
    AdRequest adRequest3;
    AdRequest adRequest4;
    AdView adView;
    /**
     * Set once in onCreate and read only for the first preview; every later reload reads the paths
     * from Global directly.
     */
    String bitmapPath;
    /**
     * The application object that carries the modified flag and both picture paths across screens;
     * each result handler and the save task read from it.
     */
    Global m_global;
    Context m_context;
    /**
     * First-choice interstitial for the standard crop; its close callback continues to the crop
     * screen.
     */
    private InterstitialAd interstitialAdFacebookCrop;

    /**
     * Creates the first-choice interstitial and starts loading it. Its listener carries on with
     * the user's action: when the ad is dismissed, the crop screen starts and a new ad begins
     * loading for the next tap. Load errors are only logged, so isAdLoaded stays false and the
     * click handler falls through to the next choice.
     */
    private void loadInterstitialAdCrop() {
        interstitialAdFacebookCrop = new InterstitialAd(this,
                getResources().getString(R.string.facebook_interstitial_crop_2));
        interstitialAdFacebookCrop.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Opens with the standard-crop code, as the direct path does, so the result is handled by the
                // standard-crop case.
                Intent i = new Intent(EditingActivity.this, CroppingStandardActivity.class);
                startActivityForResult(i, AppConstant.REQUEST_CODE_STANDARD_CROP);
                // Loading again right after the ad is dismissed lets the next standard-crop tap
                // show an ad as well.
                interstitialAdFacebookCrop.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("tag", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // load the ad
        interstitialAdFacebookCrop.loadAd();
    }

    /**
     * Creates the third-choice interstitial dialog and sends its hidden callback to the standard
     * crop. The click handler shows this dialog only after both other ads report nothing ready.
     */
    private void LoadAppLovinCrop() {
        appLovinCrop = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
        appLovinCrop.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // AppLovin's hidden callback opens the same crop screen with the same code as the other
                // ad paths.
                Intent i = new Intent(EditingActivity.this, CroppingStandardActivity.class);
                startActivityForResult(i, AppConstant.REQUEST_CODE_STANDARD_CROP);
            }
        });
    }

    /**
     * Sets up the three crop interstitials and the window, then binds the views and picks the file
     * to preview. It then builds the reset and back dialogs, wires each button to its screen or
     * action, and loads a banner whose layout ids depend on orientation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Interstitial ads other than AdMob
        loadInterstitialAdCrop();
        LoadAppLovinCrop();
        // Cropping Ad
        mInterstitialAdCrop = new com.google.android.gms.ads.InterstitialAd(this);
        // This ad unit is only for this screen's crop interstitial; the listener below decides
        // what happens after it closes.
        mInterstitialAdCrop.setAdUnitId(getResources().getString(R.string.admob_interstitial_crop_and_from_gallery_2));
        mInterstitialAdCrop.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads first so the next tap can show a fresh ad, then continues to the crop
                // screen the user asked for. adRequest1 is assigned a few lines below, which
                // happens before any ad can close.
                mInterstitialAdCrop.loadAd(adRequest1);
                Intent i = new Intent(EditingActivity.this, CroppingStandardActivity.class);
                startActivityForResult(i, AppConstant.REQUEST_CODE_STANDARD_CROP);
                super.onAdClosed();
            }
        });
        adRequest1 = new AdRequest.Builder().build();
        mInterstitialAdCrop.loadAd(adRequest1);
        /* Hide Status Bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /* Assign Layout */
        setContentView(R.layout.activity_editor);
        /* Initialize Global Data */
        m_global = ((Global) this.getApplicationContext());
        /* Initialize Context */
        m_context = this;
        /* Assign Views from Layout */
        btn_back = (ImageButton) findViewById(R.id.editing_activity_btn_back);
        btn_freehand_crop = (ImageButton) findViewById(R.id.editing_activity_btn_freehand);
        btn_standard_crop = (ImageButton) findViewById(R.id.editing_activity_btn_standard);
        btn_shapeshifter_crop = (ImageButton) findViewById(R.id.editing_activity_btn_shapeshifter);
        btn_editor = (ImageButton) findViewById(R.id.editing_activity_btn_editor);
        btn_background = (ImageButton) findViewById(R.id.editing_activity_btn_background);
        btn_reset = (ImageButton) findViewById(R.id.editing_activity_btn_reset);
        btn_save = (ImageButton) findViewById(R.id.editing_activity_btn_save);
        image_preview = (ImageView) findViewById(R.id.editing_activity_image_preview);

        /* Check if the picture is modified */
        if (m_global.getIsSelectedPictureModified()) {
            bitmapPath = m_global.getModifiedPicturePath();
        } else {
            bitmapPath = m_global.getSelectedPicturePath();
        }

        /* Show up the picture */
        Picasso
                .with(m_context)
                .load("file://" + bitmapPath)
                .noFade()
                .skipMemoryCache()
                .fit()
                .centerInside()
                .placeholder(R.drawable.loading)
                .into(image_preview);

        /* Reset Changes Yes/No dialog */
        dialogClickListenerReset = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        m_global.setIsSelectedPictureModified(false);
                        Picasso
                                .with(m_context)
                                .load("file://" + m_global.getSelectedPicturePath())
                                .skipMemoryCache()
                                .fit()
                                .centerInside()
                                .placeholder(R.drawable.loading)
                                .noFade()
                                .into(image_preview);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        yesNoBuilderReset = new AlertDialog.Builder(m_context);
        yesNoBuilderReset.setMessage("Are you sure you want to undo changes you made?").setNegativeButton("No", dialogClickListenerReset)
                .setPositiveButton("Yes", dialogClickListenerReset);

        /* Back Yes/No dialog */
        dialogClickListenerBack = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        m_global.setIsSelectedPictureModified(false);
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        yesNoBuilderBack = new AlertDialog.Builder(m_context);
        yesNoBuilderBack.setMessage("Are you sure you want to go back? Any unsaved changes will be lost.").setNegativeButton("No", dialogClickListenerBack)
                .setPositiveButton("Yes", dialogClickListenerBack);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                yesNoBuilderBack.show();
            }
        });

        // Each child screen is started for a result with its own request code, so onActivityResult
        // can refresh the preview when it returns.
        btn_freehand_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent i = new Intent(EditingActivity.this, CroppingFreehandActivity.class);
                startActivityForResult(i, AppConstant.REQUEST_CODE_FREEHAND_CROP);
            }
        });

        // Tries ads in a fixed order: Facebook, then AdMob, then AppLovin. Whichever ad is shown,
        // its dismiss or hide callback starts the crop screen. This handler starts it directly
        // only when no ad is ready, so the crop screen opens once in each case.
        btn_standard_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAdFacebookCrop.isAdLoaded()) {
                    interstitialAdFacebookCrop.show();
                } else {
                    if (mInterstitialAdCrop.isLoaded()) {
                        mInterstitialAdCrop.show();
                    } else {
                        if (appLovinCrop.isAdReadyToDisplay()) {
                            appLovinCrop.show();
                        } else {
                            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            Intent i = new Intent(EditingActivity.this, CroppingStandardActivity.class);
                            startActivityForResult(i, AppConstant.REQUEST_CODE_STANDARD_CROP);

                        }
                    }
                }
            }
        });

        btn_shapeshifter_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent i = new Intent(EditingActivity.this, CroppingShapeshiftingActivity.class);
                startActivityForResult(i, AppConstant.REQUEST_CODE_SHAPESHIFTING_CROP);
            }
        });

        // Gives the editor whichever file is current, so edits build on earlier crops or edits.
        // Uri.parse on a bare path gives a URI with no scheme, only the path.
        btn_editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                if (m_global.getIsSelectedPictureModified()) {
                    launchEditor(Uri.parse(new File(m_global.getModifiedPicturePath()).toString()));
                } else {
                    launchEditor(Uri.parse(new File(m_global.getSelectedPicturePath()).toString()));
                }
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                yesNoBuilderReset.show();
            }
        });

        // Saving runs as an AsyncTask so that decoding and writing the bitmap stay off the main
        // thread.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                new StoreImage().execute();
            }
        });

        btn_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent i = new Intent(EditingActivity.this, BackgroundActivity.class);
                startActivityForResult(i, AppConstant.REQUEST_CODE_BACKGROUND);
            }
        });

        /* Check the Screen Orientation and assign proper view */
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == ORIENTATION_PORTRAIT) {

            adView = (AdView) findViewById(R.id.activity_editor_adView);
            adRequest3 = new AdRequest.Builder().build();
            adView.loadAd(adRequest3);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Once the banner has an ad, the container is unpinned from the parent's
                    // bottom (a rule value of 0 removes the rule) and placed above the banner, so
                    // the buttons are not covered. Until then the container keeps the bottom of
                    // the screen.
                    RelativeLayout p = (RelativeLayout) findViewById(R.id.editor_relative_layout);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) p.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    params.addRule(RelativeLayout.ABOVE, R.id.activity_editor_adView);
                    p.setLayoutParams(params);

                    super.onAdLoaded();
                }
            });
        } else {
            adView = (AdView) findViewById(R.id.activity_editor_land_adView);
            adRequest4 = new AdRequest.Builder().build();
            adView.loadAd(adRequest4);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    RelativeLayout p = (RelativeLayout) findViewById(R.id.editor_land_relative_layout);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) p.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    params.addRule(RelativeLayout.ABOVE, R.id.activity_editor_land_adView);
                    p.setLayoutParams(params);
                    super.onAdLoaded();
                }
            });
        }

    }

    /**
     * Starts the photo editor on uri and asks for a full-quality PNG at
     * PHOTO_FOLDER_NAME/Temp/temp_modified.png on external storage, creating the Temp folder
     * first. The output name is fixed, so each editor run overwrites the last one, and
     * onActivityResult scans and queries this same path.
     */
    private void launchEditor(Uri uri) {
        Intent newIntent = new Intent(EditingActivity.this, FeatherActivity.class);
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + AppConstant.PHOTO_FOLDER_NAME + "/Temp");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File aviary_output_file = new File(Environment.getExternalStorageDirectory() + "/" + AppConstant.PHOTO_FOLDER_NAME + "/Temp/temp_modified.png");
        newIntent.putExtra("output", Uri.fromFile(aviary_output_file));
        newIntent.setData(uri);
        newIntent.putExtra("output", Uri.parse(aviary_output_file.getAbsolutePath()));
        newIntent.putExtra("output-format", Bitmap.CompressFormat.PNG.name());
        newIntent.putExtra("output-quality", 100);
        newIntent.putExtra("extra-api-key-secret", AppConstant.API_SECRET_AVIARY);
        startActivityForResult(newIntent, AppConstant.REQUEST_CODE_EDITOR);
    }

    /**
     * Every branch acts only on RESULT_OK, so a cancelled child screen leaves Global and the
     * preview as they were. Unknown request codes reach default and are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            /* Aviary Editor */
            case AppConstant.REQUEST_CODE_EDITOR:
                if (resultCode == RESULT_OK) {
                    Uri mImageUri = data.getData();
                    Bundle extra = data.getExtras();
                    if (null != extra) {
                        // Image was modified
                        boolean changed = extra.getBoolean("bitmap-changed");

                        if (changed) {
                            // Makes the editor's output the current file, so later crops, edits
                            // and the save all start from it.
                            m_global.setIsSelectedPictureModified(true);
                            m_global.setModifiedPicturePath(mImageUri.getPath());
                            Picasso
                                    .with(m_context)
                                    .load("file://" + mImageUri.toString())
                                    .skipMemoryCache()
                                    .fit()
                                    .centerInside()
                                    .noFade()
                                    .into(image_preview);
                            // Asks the media scanner to index the fixed output file that
                            // launchEditor requested.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/" + AppConstant.PHOTO_FOLDER_NAME + "/Temp/temp_modified.png")));

                            // The selection matches media-store rows whose _data column equals the
                            // temp file's full path; doubling single quotes escapes them inside
                            // the SQL string literal. The delete removes those matching rows.
                            String selected = "_data='" + Environment.getExternalStorageDirectory() + "/" + AppConstant.PHOTO_FOLDER_NAME + "/Temp/"
                                    + "temp_modified.png".replaceAll("'", "''") + "'";

                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selected, null);

                        } else {
                            // Image was not modified
                            if (m_global.getIsSelectedPictureModified()){
                                Picasso
                                        .with(m_context)
                                        .load("file://" + m_global.getModifiedPicturePath())
                                        .skipMemoryCache()
                                        .fit()
                                        .centerInside()
                                        .noFade()
                                        .into(image_preview);
                            } else{
                                Picasso
                                        .with(m_context)
                                        .load("file://" + m_global.getSelectedPicturePath())
                                        .skipMemoryCache()
                                        .fit()
                                        .centerInside()
                                        .noFade()
                                        .into(image_preview);
                            }
                        }
                    }
                }
                break;

            /* Freehand */
            case AppConstant.REQUEST_CODE_FREEHAND_CROP:
                if (resultCode == RESULT_OK) {
                    Picasso
                            .with(m_context)
                            .load("file://" + m_global.getModifiedPicturePath())
                            .skipMemoryCache()
                            .fit()
                            .centerInside()
                            .noFade()
                            .into(image_preview);
                }
                break;

            /* Standard */
            case AppConstant.REQUEST_CODE_STANDARD_CROP:
                if (resultCode == RESULT_OK) {

                    Picasso
                            .with(m_context)
                            .load("file://" + m_global.getModifiedPicturePath())
                            .skipMemoryCache()
                            .fit()
                            .centerInside()
                            .noFade()
                            .into(image_preview);

                }
                break;
            /* Shape Shifter */
            case AppConstant.REQUEST_CODE_SHAPESHIFTING_CROP:
                if (resultCode == RESULT_OK) {
                    Picasso
                            .with(m_context)
                            .load("file://" + m_global.getModifiedPicturePath())
                            .skipMemoryCache()
                            .fit()
                            .centerInside()
                            .noFade()
                            .into(image_preview);
                }
                break;

            /* Background change */
            case AppConstant.REQUEST_CODE_BACKGROUND:
                if (resultCode == RESULT_OK) {
                    Picasso
                            .with(m_context)
                            .load("file://" + m_global.getModifiedPicturePath())
                            .skipMemoryCache()
                            .fit()
                            .centerInside()
                            .noFade()
                            .into(image_preview);
                }
                break;
            default:
                break;

        }
    }

    /**
     * super is not called, so the back key never closes this screen by itself. Leaving happens
     * only through Yes in the dialog, which also clears the modified flag.
     */
    @Override
    public void onBackPressed() {
        yesNoBuilderBack.show();
    }

    /**
     * Saves the current picture off the main thread. onPreExecute and onPostExecute run on the UI
     * thread around doInBackground: the dialog is shown, the copy is written, and then the gallery
     * opens and this screen finishes.
     */
    class StoreImage extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute; it is the only guard that keeps
         * the user from acting while the save runs.
         */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // On Honeycomb and later the dialog is wrapped in the Holo dialog theme; older
            // versions use the activity's own theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pDialog = new ProgressDialog(new ContextThemeWrapper(EditingActivity.this, android.R.style.Theme_Holo_Dialog));
            } else {
                pDialog = new ProgressDialog(EditingActivity.this);
            }

            pDialog.setTitle("Saving Image");
            pDialog.setMessage("Please wait while your picture is saving.");
            // Not cancelable, so the user cannot dismiss it and tap other buttons while the copy
            // is being written.
            pDialog.setCancelable(false);
            pDialog.show();
            // A rotation now would recreate the activity, leaving this dialog and the gallery's
            // start with the old one. The activity finishes when the task ends, so the lock is not
            // undone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String path;

            // Uses the same rule as onCreate: the modified path while the flag is set, the
            // selected path otherwise.
            if (m_global.getIsSelectedPictureModified()) {
                path = m_global.getModifiedPicturePath();
            } else {
                path = m_global.getSelectedPicturePath();
            }
            String otherPath = "";
            File imgFile = new File(path);

            // decodeFile loads the whole image into memory at full size. The path that
            // Utils.saveBitmap returns is used below as the saved copy.
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                otherPath = Utils.saveBitmap(myBitmap);
            }

            // The saved copy is added to Global's gallery list as a file URI string.
            m_global.addImagePathToPathArrayGallery("file://" + otherPath);

            // Both the source file and the new copy are sent to the media scanner so that gallery
            // apps can list them.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + otherPath)));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once the copy is written. It dismisses the dialog, confirms
            // the save, opens the gallery and finishes, so Back from the gallery does not return
            // to this screen.
            pDialog.dismiss();
            Toast.makeText(EditingActivity.this, "Your picture is successfully saved.", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(EditingActivity.this, GalleryActivity.class);
            startActivity(i);
            finish();
            super.onPostExecute(result);
        }
    }
}
