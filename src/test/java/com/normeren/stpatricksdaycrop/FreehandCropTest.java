/*
 * Drives the freehand crop screen, opened from the editing hub, by sending touch events to its
 * drawing view. An outline traced over the picture is cropped into a preview, which is then saved
 * back to the hub or thrown away. open() must run first in each test, because it fills the hub,
 * crop and view fields that drawTriangle and the assertions use. Corners are given as fractions of
 * the picture and mapped through the view's image matrix, so the gestures land on the same picture
 * points at any layout size.
 */
package com.normeren.stpatricksdaycrop;

import static com.normeren.stpatricksdaycrop.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.normeren.stpatricksdaycrop.activities.CroppingFreehandActivity;
import com.normeren.stpatricksdaycrop.activities.EditingActivity;
import com.normeren.stpatricksdaycrop.uielements.FreehandCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreehandCropTest {
    private EditingActivity hub;
    private CroppingFreehandActivity crop;
    /**
     * Taken as the root's last child.
     */
    private FreehandCropView view;

    private void open() throws Exception {
        selectPicture();
        hub = start(EditingActivity.class);
        crop = openFromHub(hub, R.id.editing_activity_btn_freehand, CroppingFreehandActivity.class, 10);
        ViewGroup root = (ViewGroup) crop.findViewById(R.id.cropping_free_hand_activity_rel_root);
        view = (FreehandCropView) root.getChildAt(root.getChildCount() - 1);
    }

    /** Draws a triangle whose corners are given as fractions of the picture. */
    private void drawTriangle() {
        Bitmap picture = shown(view);
        // These are x, y fractions for the top left (0.1, 0.2), the top right (0.9, 0.2) and the
        // bottom left (0.1, 0.8). For a 200 by 100 picture they become (20, 20), (180, 20) and
        // (20, 80) before mapping.
        float[] corners = {0.1f, 0.2f, 0.9f, 0.2f, 0.1f, 0.8f};
        for (int i = 0; i < corners.length; i += 2) {
            corners[i] *= picture.getWidth();
            corners[i + 1] *= picture.getHeight();
        }
        // mapPoints turns picture pixels into view coordinates in place, and view coordinates are
        // the space the touch events use.
        view.getImageMatrix().mapPoints(corners);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, corners[0], corners[1]));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, corners[2], corners[3]));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, corners[4], corners[5]));
        // UP repeats the last corner, so the stroke ends where the last MOVE left it.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, corners[4], corners[5]));
    }

    @Test
    public void theDrawnOutlineCropsThePictureAndSaveHandsItToTheHub() throws Exception {
        open();
        // The triangle spans 0.8 of the picture's width, scaled by the matrix's radius factor into
        // view pixels; the assertion below expects the crop at that scale, within 4 pixels.
        float width = 0.8f * shown(view).getWidth() * view.getImageMatrix().mapRadius(1);
        drawTriangle();
        click(crop, R.id.cropping_free_hand_activity_btn_crop);

        Bitmap cropped = shown((ImageView) crop.findViewById(R.id.cropping_free_hand_activity_preview));
        assertEquals(width, cropped.getWidth(), 4);
        // The crop is the triangle's bounding box. (0.05, 0.1) maps to 0.14 of the picture's
        // width, so it is red, and (0.9, 0.05) maps to 0.82, so it is blue. (0.95, 0.95) lies past
        // the edge running from top right to bottom left, so it must be transparent.
        assertEquals(Color.RED, colourAt(cropped, 0.05, 0.1));
        assertEquals(Color.BLUE, colourAt(cropped, 0.9, 0.05));
        assertEquals(0, Color.alpha(colourAt(cropped, 0.95, 0.95)));

        // Rotation recreates the activity, and Save on the new instance must still write the same
        // crop.
        crop = (CroppingFreehandActivity) rotate();
        click(crop, R.id.cropping_free_hand_activity_btn_save);
        Bitmap saved = modifiedPicture();
        assertTrue(saved.sameAs(cropped));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(crop).getResultCode());
        returnToHub(hub, crop);
        assertEquals(Color.RED, colourAt(loaded((ImageView) hub.findViewById(R.id.editing_activity_image_preview)), 0.1, 0.3));
    }

    @Test
    public void backReturnsToDrawingAndResetShowsTheWholePictureAgain() throws Exception {
        open();
        Bitmap whole = shown(view);
        drawTriangle();
        click(crop, R.id.cropping_free_hand_activity_btn_crop);
        click(crop, R.id.cropping_free_hand_activity_btn_back);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.VISIBLE, crop.findViewById(R.id.cropping_free_hand_activity_ll_bottom_first).getVisibility());
        // After Back the view holds a different bitmap object than at first; only Reset brings
        // back the original instance.
        assertNotSame(whole, shown(view));

        click(crop, R.id.cropping_free_hand_activity_btn_reset);
        assertSame(whole, shown(view));
    }

    @Test
    public void anOutlineEnclosingNothingLeavesNothingToSaveAndAnUnreadablePictureCloses() throws Exception {
        open();
        // Crop with no outline encloses nothing, so Save must not finish the screen.
        click(crop, R.id.cropping_free_hand_activity_btn_crop);
        click(crop, R.id.cropping_free_hand_activity_btn_save);
        assertFalse(crop.isFinishing());
        assertClosesWithoutPicture(CroppingFreehandActivity.class);
    }
}
