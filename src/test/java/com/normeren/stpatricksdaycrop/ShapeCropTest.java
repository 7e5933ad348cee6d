/*
 * Covers the shape crop screen, where a shape that can be moved, turned and scaled is cut out of
 * the picture. open() fills the hub, crop and view fields and must run first. Each call to
 * cropped() returns one crop and leaves the screen back at the drawing step, ready for the next.
 * Touches go straight to the shape view to drag, twist and pinch the shape, and the sizes and
 * colours of the crops show the effect.
 */
package com.normeren.stpatricksdaycrop;

import static com.normeren.stpatricksdaycrop.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.normeren.stpatricksdaycrop.activities.CroppingShapeshiftingActivity;
import com.normeren.stpatricksdaycrop.activities.EditingActivity;
import com.normeren.stpatricksdaycrop.uielements.CustomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShapeCropTest {
    private EditingActivity hub;
    private CroppingShapeshiftingActivity crop;
    /**
     * Taken as the root's last child.
     */
    private CustomImageView view;

    private void open() throws Exception {
        selectPicture();
        hub = start(EditingActivity.class);
        crop = openFromHub(hub, R.id.editing_activity_btn_shapeshifter, CroppingShapeshiftingActivity.class, 30);
        ViewGroup root = (ViewGroup) crop.findViewById(R.id.act_custom_shapes_root);
        view = (CustomImageView) root.getChildAt(root.getChildCount() - 1);
    }

    /** Draws a frame, as the screen does after each touch, then crops. */
    private Bitmap cropped() {
        // This bitmap is thrown away; only the draw pass matters here.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        click(crop, R.id.act_custom_shapes_btn_crop);
        Bitmap cropped = shown((ImageView) crop.findViewById(R.id.act_custom_shapes_image_preview));
        // Reset after reading puts the next call back at the drawing step instead of the preview.
        click(crop, R.id.act_custom_shapes_btn_reset);
        return cropped;
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void aChosenShapeCutsItsHoleAndTheCropIsSaved() throws Exception {
        open();
        click(crop, R.id.act_custom_shapes_btn_choose_shapes);
        Dialog popup = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) popup.findViewById(R.id.act_custom_shapes_popup_grid_choose_shapes);
        // The grid offers 20 shapes, and this first crop uses the default shape.
        assertEquals(20, grid.getAdapter().getCount());
        Bitmap circle = cropped();

        // shape_14 is a wide rectangle.
        grid.performItemClick(grid.getChildAt(13), 13, 13);
        idle();
        // Choosing a shape closes the popup.
        assertFalse(popup.isShowing());
        Bitmap wide = cropped();
        assertEquals(Color.RED, colourAt(wide, 0.5, 0.5));
        // The circle leaves its crop's corner transparent, but the wide rectangle fills (0.1, 0.1)
        // with red and is more than 1.5 times as wide as it is tall.
        assertEquals(0, Color.alpha(colourAt(circle, 0, 0)));
        assertEquals(Color.RED, colourAt(wide, 0.1, 0.1));
        assertTrue(wide.getWidth() > 1.5 * wide.getHeight());

        // Crop runs again before rotation so that the recreated screen has a preview to save.
        click(crop, R.id.act_custom_shapes_btn_crop);
        crop = (CroppingShapeshiftingActivity) rotate();
        click(crop, R.id.act_custom_shapes_btn_save);
        assertTrue(modifiedPicture().sameAs(wide));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    }

    @Test
    public void anUnreadablePictureClosesTheScreen() throws Exception {
        assertClosesWithoutPicture(CroppingShapeshiftingActivity.class);
    }

    @Test
    public void dragMovesTheHoleTwistTurnsItAndPinchScalesIt() throws Exception {
        open();
        Bitmap start = cropped();
        assertEquals(Color.RED, colourAt(start, 0.5, 0.5));

        // A one-finger drag of 400 pixels to the right moves the hole, so its centre lands on
        // blue.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 210, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 410, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 410, 10));
        assertEquals(Color.BLUE, colourAt(cropped(), 0.5, 0.5));

        // shape_1 is a circle, so the turn shows on the wide rectangle.
        click(crop, R.id.act_custom_shapes_btn_choose_shapes);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.act_custom_shapes_popup_grid_choose_shapes);
        grid.performItemClick(grid.getChildAt(13), 13, 13);
        idle();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger starts 100 pixels to the right of the first and moves to 100 pixels
        // below it. The line between them turns 90 degrees, so the crop ends up taller than it is
        // wide.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 100, 100, 100, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        Bitmap turned = cropped();
        assertTrue(turned.getHeight() > 1.5 * turned.getWidth());

        // The span grows from 240 to 480 pixels after the detector starts: twice the size.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The fingers start 200 pixels apart; the first MOVE makes the span 240.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 300, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 100, 320, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -40, 100, 440, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, -40, 100, 440, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -40, 100));
        // Doubling the span must double the crop's width compared with the turned crop, within 2
        // pixels.
        assertEquals(2 * turned.getWidth(), cropped().getWidth(), 2);
    }
}
