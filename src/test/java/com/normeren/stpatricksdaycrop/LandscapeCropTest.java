/*
 * Checks the landscape layout of two crop screens: with the land qualifier, each drawing view must
 * sit to the left of a column of buttons. onScreen turns a view's position and size into a screen
 * rectangle. besideTheButtons compares the root's last child with the footer and with one button.
 * Both screens are opened in turn from the same hub.
 */
package com.normeren.stpatricksdaycrop;

import static com.normeren.stpatricksdaycrop.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.normeren.stpatricksdaycrop.activities.CroppingFreehandActivity;
import com.normeren.stpatricksdaycrop.activities.CroppingShapeshiftingActivity;
import com.normeren.stpatricksdaycrop.activities.EditingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LandscapeCropTest {

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Adding the width and height to the corner from getLocationOnScreen gives the right and
        // bottom edges.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The drawing view, added last to the root, lies left of the footer's column and off its middle button. */
    private static void besideTheButtons(Activity crop, int root, int footer, int middle) {
        ViewGroup rootView = (ViewGroup) crop.findViewById(root);
        Rect drawing = onScreen(rootView.getChildAt(rootView.getChildCount() - 1));
        // A view with zero width would pass the checks below without proving anything, so it must
        // have been laid out.
        assertTrue(drawing.width() > 0);
        // The drawing's right edge may touch the footer's left edge but must not pass it.
        assertTrue(drawing.right <= onScreen(crop.findViewById(footer)).left);
        assertFalse(Rect.intersects(drawing, onScreen(crop.findViewById(middle))));
    }

    @Test
    public void theFreehandAndShapeScreensShowThePictureBesideAColumnOfButtons() throws Exception {
        selectPicture();
        EditingActivity hub = start(EditingActivity.class);
        CroppingFreehandActivity freehand = openFromHub(hub, R.id.editing_activity_btn_freehand, CroppingFreehandActivity.class, 10);
        besideTheButtons(freehand, R.id.cropping_free_hand_activity_rel_root, R.id.cropping_free_hand_activity_footer, R.id.cropping_free_hand_activity_btn_reset);

        CroppingShapeshiftingActivity shapes = openFromHub(hub, R.id.editing_activity_btn_shapeshifter, CroppingShapeshiftingActivity.class, 30);
        besideTheButtons(shapes, R.id.act_custom_shapes_root, R.id.act_custom_shapes_footer, R.id.act_custom_shapes_btn_choose_shapes);
        click(shapes, R.id.act_custom_shapes_btn_choose_shapes);
        // In this layout the shape chooser must still open as a showing dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
