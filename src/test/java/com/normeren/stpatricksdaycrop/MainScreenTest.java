/*
 * Tests the main screen's three buttons: pick a picture from the device, take a photo, and open
 * the saved-pictures gallery. request() clicks a button, uses up the plain started entry and
 * returns the activity started for a result; the test then answers that intent through the shadow.
 * assertHubOpensOn checks that the hub was started and that Global holds the given path, with the
 * modified flag cleared. The fields are set up anew for each test, so every test gets a new
 * MainActivity.
 */
package com.normeren.stpatricksdaycrop;

import static com.normeren.stpatricksdaycrop.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.normeren.stpatricksdaycrop.activities.EditingActivity;
import com.normeren.stpatricksdaycrop.activities.GalleryActivity;
import com.normeren.stpatricksdaycrop.activities.MainActivity;
import com.normeren.stpatricksdaycrop.dom.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Global global = global();
    private final MainActivity main = start(MainActivity.class);

    private ShadowActivity.IntentForResult request(int button) {
        click(main, button);
        // Using up this entry means later nextStarted calls only see what the result handlers
        // start.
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
        // The flag is set true first, so assertHubOpensOn proves that a new pick clears it.
        global.setIsSelectedPictureModified(true);
        ShadowActivity.IntentForResult choose = request(R.id.main_activity_btn_choose);
        assertEquals(Intent.ACTION_PICK, choose.intent.getAction());

        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick must start nothing.
        assertNull(nextStarted(main));

        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        assertHubOpensOn(path);
        // A file URI is used as its own path, and that path is also stored as the gallery picture
        // path.
        assertEquals(path, global.getGalleryPicturePath());

        String stored = writePicture(new File(photoFolder(), "stored.png"), 20, 10);
        // The test's media provider is told which path to report, so the content URI below must
        // resolve to stored.
        TestSupport.MediaStoreProvider.scanned = stored;
        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertHubOpensOn(stored);
    }

    @Test
    public void aTakenPictureOpensTheHubOnTempPng() throws Exception {
        ShadowActivity.IntentForResult camera = request(R.id.main_activity_btn_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File output = new File(photoFolder(), "Temp/temp.png");
        // Pressing Camera has already reported Temp/temp.png to the media provider, before any
        // photo exists.
        assertEquals(output.getAbsolutePath(), TestSupport.MediaStoreProvider.scanned);

        writePicture(output, 20, 10);
        // The OK result carries no data, so the hub must open on the file at the output path.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertHubOpensOn(output.getAbsolutePath());
    }

    @Test
    public void myPicturesOpensTheGallery() {
        click(main, R.id.main_activity_btn_my_pictures);
        assertEquals(GalleryActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
