/*
 * Starts the camera or the system picker for a result and makes the returned picture Global's
 * selected picture before opening EditingActivity. The camera writes to a fixed file in the photo
 * folder's temp folder, kept in cameraFile. The picker returns a Uri, which picturePath turns into
 * a filesystem path. openEditing clears the modified flag, so editing starts from the picture as
 * returned. Any result other than RESULT_OK is ignored.
 */
package com.normeren.stpatricksdaycrop.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.normeren.stpatricksdaycrop.R;
import com.normeren.stpatricksdaycrop.dom.AppConstant;
import com.normeren.stpatricksdaycrop.dom.Global;

import java.io.File;

/**
 * Main screen. A picture taken with the camera or chosen from the device becomes the selected
 * picture and opens the editing hub. "My pictures" opens the gallery of saved pictures.
 */
public class MainActivity extends Activity {
    /**
     * These codes let onActivityResult tell the camera's result from the picker's.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_CHOOSE = 2;

    ImageButton btn_camera, btn_choose, btn_my_pictures;
    Global m_global;
    File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        m_global = (Global) getApplicationContext();

        // The same file is used every time, so each photo replaces the last. It is built in
        // onCreate because the result handler reads it again.
        cameraFile = new File(Environment.getExternalStorageDirectory() + "/" + AppConstant.PHOTO_FOLDER_NAME
                + "/" + AppConstant.TEMP_FOLDER_NAME + "/" + AppConstant.TEMP_CAMERA_PICTURE_NAME);

        btn_camera = (ImageButton) findViewById(R.id.main_activity_btn_camera);
        btn_choose = (ImageButton) findViewById(R.id.main_activity_btn_choose);
        btn_my_pictures = (ImageButton) findViewById(R.id.main_activity_btn_my_pictures);

        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Creates the temp folder if it is absent, so the camera has a place to write.
                cameraFile.getParentFile().mkdirs();
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full photo to this file, so the result
                // handler reads the file rather than the returned intent.
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(i, REQUEST_CODE_CAMERA);
            }
        });

        btn_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                startActivityForResult(i, REQUEST_CODE_CHOOSE);
            }
        });

        btn_my_pictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                startActivity(new Intent(MainActivity.this, GalleryActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers a cancelled camera or picker as well as any failure.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            openEditing(cameraFile.getAbsolutePath());
        } else if (requestCode == REQUEST_CODE_CHOOSE && data != null && data.getData() != null) {
            // The picked path is also stored as the gallery picture path before editing opens.
            m_global.setGalleryPicturePath(picturePath(data.getData()));
            openEditing(m_global.getGalleryPicturePath());
        }
    }

    /**
     * A file:// Uri carries the path itself; a content:// Uri is looked up in the media store.
     */
    private String picturePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the DATA column is requested, so index 0 is the file path; the first row is taken.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    private void openEditing(String path) {
        // The path and the cleared flag must be in Global before EditingActivity starts, since it
        // chooses its picture from them.
        m_global.setSelectedPicturePath(path);
        m_global.setIsSelectedPictureModified(false);
        startActivity(new Intent(this, EditingActivity.class));
    }
}
