package com.normeren.stpatricksdaycrop;

import static com.normeren.stpatricksdaycrop.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.normeren.stpatricksdaycrop.activities.EditingActivity;
import com.normeren.stpatricksdaycrop.activities.GalleryActivity;
import com.normeren.stpatricksdaycrop.activities.MainActivity;
import com.normeren.stpatricksdaycrop.dom.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Global global = global();
    private final MainActivity main = start(MainActivity.class);

    /**
     * The device's media store, which the test host lacks: Android hands a camera a content:// Uri
     * for the app's file:// output, scanned through this call.
     */
    public static class MediaStoreProvider extends ContentProvider {
        static String scanned;

        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ShadowActivity.IntentForResult request(int button) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        click(main, button);
        nextStarted(main);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void assertHubOpensOn(String path) {
        assertEquals(EditingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(path, global.getSelectedPicturePath());
        assertFalse(global.getIsSelectedPictureModified());
    }

    @Test
    public void aChosenPictureOpensTheHubAndACancelledChoiceNothing() throws Exception {
        String path = writePicture(new File(photoFolder(), "device.png"), 20, 10);
        global.setIsSelectedPictureModified(true);
        ShadowActivity.IntentForResult choose = request(R.id.main_activity_btn_choose);
        assertEquals(Intent.ACTION_PICK, choose.intent.getAction());

        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_CANCELED, null);
        assertNull(nextStarted(main));

        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        assertHubOpensOn(path);
        assertEquals(path, global.getGalleryPicturePath());
    }

    @Test
    public void aTakenPictureOpensTheHubOnTempPng() throws Exception {
        ShadowActivity.IntentForResult camera = request(R.id.main_activity_btn_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File output = new File(photoFolder(), "Temp/temp.png");
        assertEquals(output.getAbsolutePath(), MediaStoreProvider.scanned);

        writePicture(output, 20, 10);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertHubOpensOn(output.getAbsolutePath());
    }

    @Test
    public void myPicturesOpensTheGallery() {
        click(main, R.id.main_activity_btn_my_pictures);
        assertEquals(GalleryActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
