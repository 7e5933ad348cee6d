/*
 * Exercises the saved-pictures gallery. Two PNG files are written to the photo folder and
 * registered in Global's gallery list before the activity starts. The tests check their order in
 * the grid, deletion behind a confirmation dialog, and setting one picture as the wallpaper
 * through the wallpaper screen. gallery() must run first, because it sets the older and newer
 * paths that the assertions compare against.
 */
package com.normeren.stpatricksdaycrop;

import static com.normeren.stpatricksdaycrop.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.normeren.stpatricksdaycrop.activities.GalleryActivity;
import com.normeren.stpatricksdaycrop.activities.WallpaperActivity;
import com.normeren.stpatricksdaycrop.dom.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final Global global = global();
    private String older, newer;

    private GalleryActivity gallery() throws Exception {
        older = "file://" + writePicture(new File(photoFolder(), "Picture_1000.png"), 60, 40);
        newer = "file://" + writePicture(new File(photoFolder(), "Picture_2000.png"), 60, 40);
        // The list is cleared first so that entries already in the shared Global stay out of the
        // grid.
        global.getPathArrayGallery().clear();
        global.addImagePathToPathArrayGallery(older);
        global.addImagePathToPathArrayGallery(newer);
        return start(GalleryActivity.class);
    }

    private void choose(GalleryActivity gallery, int position) {
        GridView grid = (GridView) gallery.findViewById(R.id.gallery_activity_grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Idling runs the screen's reaction to the tap before the next step.
        idle();
    }

    @Test
    public void savedPicturesShowNewestFirst() throws Exception {
        GridView grid = (GridView) gallery().findViewById(R.id.gallery_activity_grid);
        assertEquals(2, grid.getChildCount());
        // The older picture is added first but must be shown second, so position 0 is
        // Picture_2000.
        assertEquals(Arrays.asList(newer, older), Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1)));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsEntry() throws Exception {
        GalleryActivity gallery = gallery();
        choose(gallery, 0);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_activity_chosen).getVisibility());

        click(gallery, R.id.gallery_activity_btn_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, global.getPathArrayGallery().size());

        click(gallery, R.id.gallery_activity_btn_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(newer.substring(7)).exists());
        assertTrue(new File(older.substring(7)).exists());
        assertEquals(Arrays.asList(older), global.getPathArrayGallery());
        assertEquals(1, ((GridView) gallery.findViewById(R.id.gallery_activity_grid)).getChildCount());
    }

    @Test
    public void aChosenPictureBecomesTheWallpaper() throws Exception {
        GalleryActivity gallery = gallery();
        choose(gallery, 1);
        click(gallery, R.id.gallery_activity_btn_wallpaper);
        // Position 1 is the older picture, and its path must be stored in Global before the
        // wallpaper screen starts.
        assertEquals(older, global.getWallpaperPicturePath());

        // The wallpaper screen is built from the intent the gallery fired, as the system would do.
        WallpaperActivity wallpaper = start(WallpaperActivity.class, nextStarted(gallery));
        click(wallpaper, R.id.wallpaper_button_finish);

        Bitmap set = shadowOf(WallpaperManager.getInstance(wallpaper)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(set);
        // The set wallpaper is red on the left and blue on the right, so the picture's
        // left-to-right order is kept.
        assertEquals(Color.RED, colourAt(set, 0.3, 0.5));
        assertEquals(Color.BLUE, colourAt(set, 0.7, 0.5));
        assertEquals("Your new wallpaper has been set.", ShadowToast.getTextOfLatestToast());
        assertTrue(wallpaper.isFinishing());
    }
}
