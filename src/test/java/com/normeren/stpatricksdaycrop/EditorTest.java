/*
 * Checks, under Robolectric, how the editing hub passes the selected picture to the external photo
 * editor and what it does with each kind of result. Each test first selects a picture through the
 * shared helpers, then starts the hub and presses its editor button. Results are fed back through
 * the hub's shadow, as if the editor had finished. The last test reads which service the
 * application started at start-up.
 */
package com.normeren.stpatricksdaycrop;

import static com.normeren.stpatricksdaycrop.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.aviary.android.feather.common.ContentService;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.normeren.stpatricksdaycrop.activities.EditingActivity;
import com.normeren.stpatricksdaycrop.dom.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * The hub and the editor share the picture paths and the modified flag through this Global, so
     * every assertion reads it.
     */
    private final Global global = global();

    @Test
    public void theEditorsResultBecomesTheModifiedPicture() throws Exception {
        String selected = selectPicture();
        EditingActivity hub = start(EditingActivity.class);
        FeatherActivity editor = openFromHub(hub, R.id.editing_activity_btn_editor, FeatherActivity.class, 40);
        // The editor gets the selected file as its data and is told to write to
        // Temp/temp_modified.png under the photo folder, which is the file the hub reads back
        // afterwards.
        assertEquals(selected, editor.getIntent().getData().getPath());
        String output = new File(photoFolder(), "Temp/temp_modified.png").getAbsolutePath();
        assertEquals(output, ((Uri) editor.getIntent().getParcelableExtra("output")).getPath());

        returnToHub(hub, editor);
        // The returned picture must be blue at (150, 50), and the hub preview must show red at 10%
        // across.
        assertEquals(Color.BLUE, modifiedPicture().getPixel(150, 50));
        assertEquals(Color.RED, colourAt(loaded((ImageView) hub.findViewById(R.id.editing_activity_image_preview)), 0.1, 0.5));
    }

    @Test
    public void anUnchangedResultReshowsTheCurrentPictureAndCancelChangesNothing() throws Exception {
        selectPicture();
        EditingActivity hub = start(EditingActivity.class);
        ImageView preview = (ImageView) hub.findViewById(R.id.editing_activity_image_preview);
        loaded(preview);
        click(hub, R.id.editing_activity_btn_editor);
        Intent request = nextStarted(hub);

        // A cancelled edit must leave the modified flag false.
        shadowOf(hub).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(global.getIsSelectedPictureModified());

        // The preview is cleared first, so a red pixel below proves that the unchanged result
        // reloaded the current picture.
        preview.setImageDrawable(null);
        // With bitmap-changed false, the unrelated data path must not be taken up, and no modified
        // path may be stored.
        shadowOf(hub).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("/elsewhere.png")).putExtra("bitmap-changed", false));
        assertFalse(global.getIsSelectedPictureModified());
        assertEquals("", global.getModifiedPicturePath());
        assertEquals(Color.RED, colourAt(loaded(preview), 0.1, 0.5));
    }

    @Test
    public void appStartUpStartsTheEditorsContentService() throws InterruptedException {
        Intent started = shadowOf(global).getNextStartedService();
        assertEquals(ContentService.class.getName(), started.getComponent().getClassName());
        // The short sleep lets background work from start-up run before the id is checked to still
        // be null.
        Thread.sleep(100);
        assertNull(global.getSupersonic_mUserId());
    }
}
