/*
 * Robolectric tests for BackgroundActivity, opened through the editing hub with a half-transparent
 * picture stored as the modified one. The first test picks the first background in the popup and
 * the second frame, saves, then checks pixels of the written temp file and the result code. The
 * second test presses back and checks that the file was not rewritten.
 */
package com.normeren.stpatricksdaycrop;

import static com.normeren.stpatricksdaycrop.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;

import com.normeren.stpatricksdaycrop.activities.BackgroundActivity;
import com.normeren.stpatricksdaycrop.activities.EditingActivity;
import com.normeren.stpatricksdaycrop.dom.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Global global = global();
    /**
     * This is the temp file BackgroundActivity writes on save, so the tests read back exactly what
     * it stored.
     */
    private final File modified = new File(photoFolder(), "Temp/temp_modified.png");
    private EditingActivity hub;

    /** A crop as the crop screens leave it: red on the left, transparent on the right. */
    private BackgroundActivity open() throws Exception {
        selectPicture();
        // createBitmap starts every pixel at zero, so only columns 0 to 49 get colour from the
        // loop.
        Bitmap crop = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 100; y++) {
                crop.setPixel(x, y, Color.RED);
            }
        }
        modified.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(modified)) {
            crop.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With the flag set, BackgroundActivity loads this file instead of the selected picture.
        global.setModifiedPicturePath(modified.getAbsolutePath());
        global.setIsSelectedPictureModified(true);
        hub = start(EditingActivity.class);
        return openFromHub(hub, R.id.editing_activity_btn_background, BackgroundActivity.class, 50);
    }

    private static void pick(GridView grid, int position) {
        // Clicking through the adapter view runs the activity's own item listener.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void thePictureIsSavedOverTheChosenBackgroundUnderTheChosenFrame() throws Exception {
        BackgroundActivity screen = open();
        click(screen, R.id.background_activity_btn_backgrounds);
        pick((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.background_activity_popup_grid_backgrounds), 0);
        // The background listener dismisses its popup once a choice is made.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pick((GridView) screen.findViewById(R.id.background_activity_grid_frames), 1);
        click(screen, R.id.background_activity_btn_save);

        Bitmap saved = modifiedPicture();
        // (25,50) lies in the opaque red half, which covers the background.
        assertEquals(Color.RED, saved.getPixel(25, 50));
        // (75,50) was transparent in the crop, so the layer drawn beneath it shows there.
        assertEquals(0xFF1B5E20, saved.getPixel(75, 50));
        // Points two pixels in from each side are expected to take one fixed colour, from the
        // frame drawn last.
        assertEquals(0xFFFFD600, saved.getPixel(2, 50));
        assertEquals(0xFFFFD600, saved.getPixel(97, 50));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backLeavesTheModifiedPictureAsItWas() throws Exception {
        BackgroundActivity screen = open();
        // The timestamp taken before back lets the test show that no write followed.
        long before = modified.lastModified();
        click(screen, R.id.background_activity_btn_back);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(before, modified.lastModified());
        // The right half is still transparent, so no composite replaced the file.
        assertEquals(0, Color.alpha(modifiedPicture().getPixel(75, 50)));
    }
}
