/*
 * Robolectric tests for EditingActivity that drive it through Global and cover which file the
 * preview shows, the reset and back confirmations, and saving into the gallery. The tests expect
 * red where selectPicture's picture is sampled. modifyPicture writes an all-green temp file and
 * flags it, so the sampled colour shows which file the preview loaded.
 */
package com.normeren.stpatricksdaycrop;

import static com.normeren.stpatricksdaycrop.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import com.normeren.stpatricksdaycrop.activities.EditingActivity;
import com.normeren.stpatricksdaycrop.activities.GalleryActivity;
import com.normeren.stpatricksdaycrop.dom.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditingTest {
    private final Global global = global();

    /**
     * A decoded bitmap is immutable, so it is copied as mutable before eraseColor paints every
     * pixel green.
     */
    private String modifyPicture() throws Exception {
        String modified = writePicture(new File(photoFolder(), "Temp/temp_modified.png"), 100, 100);
        Bitmap green = BitmapFactory.decodeFile(modified).copy(Bitmap.Config.ARGB_8888, true);
        green.eraseColor(Color.GREEN);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(modified)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        global.setModifiedPicturePath(modified);
        global.setIsSelectedPictureModified(true);
        return modified;
    }

    private ImageView preview(EditingActivity hub) {
        return (ImageView) hub.findViewById(R.id.editing_activity_image_preview);
    }

    private void answer(int button) {
        // Takes the most recent alert dialog, which must be showing, and presses the given button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void previewShowsTheSelectedPictureOrTheModifiedOneWhenFlagged() throws Exception {
        selectPicture();
        // Before any modification the hub shows the selected picture.
        assertEquals(Color.RED, colourAt(loaded(preview(start(EditingActivity.class))), 0.1, 0.5));
        modifyPicture();
        // A new hub started after the flag is set shows the green modified file.
        assertEquals(Color.GREEN, colourAt(loaded(preview(start(EditingActivity.class))), 0.1, 0.5));
    }

    @Test
    public void resetAsksThenShowsTheOriginalAgain() throws Exception {
        selectPicture();
        modifyPicture();
        EditingActivity hub = start(EditingActivity.class);
        loaded(preview(hub));

        click(hub, R.id.editing_activity_btn_reset);
        // "No" keeps the modification.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(global.getIsSelectedPictureModified());

        click(hub, R.id.editing_activity_btn_reset);
        // "Yes" clears the flag, and the same hub's preview returns to the selected picture.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(global.getIsSelectedPictureModified());
        assertEquals(Color.RED, colourAt(loaded(preview(hub)), 0.1, 0.5));
    }

    @Test
    public void backAndDeviceBackAskThenClearTheFlagAndClose() throws Exception {
        selectPicture();
        modifyPicture();
        EditingActivity hub = start(EditingActivity.class);
        // The device back key opens the same confirmation as the on-screen back button.
        hub.onBackPressed();
        idle();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(hub.isFinishing());

        click(hub, R.id.editing_activity_btn_back);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(global.getIsSelectedPictureModified());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void saveWritesANewPictureFirstInTheGalleryAndOpensIt() throws Exception {
        selectPicture();
        modifyPicture();
        EditingActivity hub = start(EditingActivity.class);
        click(hub, R.id.editing_activity_btn_save);

        String saved = global.getPathArrayGallery().get(0);
        assertTrue(saved.matches("file://.*/Picture_\\d+\\.png"));
        Bitmap picture = BitmapFactory.decodeFile(saved.substring("file://".length()));
        assertEquals(100, picture.getWidth());
        // Green shows that the saved file is the modified picture, not the red selected one.
        assertEquals(Color.GREEN, picture.getPixel(50, 50));
        assertEquals("Your picture is successfully saved.", ShadowToast.getTextOfLatestToast());
        // After saving, the hub opens the gallery and finishes.
        assertEquals(GalleryActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }
}
