/*
 * Walks the rectangle crop screen from the hub through a drag, a preview, a rotation and a save.
 * The test moves the crop window's left edge by touch, converting picture pixels to screen points
 * with the inner ImageView's matrix. It then checks that the preview, the recreated screen and the
 * saved file all hold the same bitmap, and that the hub shows it. The second test checks that the
 * screen closes on an unreadable picture.
 */
package com.normeren.stpatricksdaycrop;

import static com.normeren.stpatricksdaycrop.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;
import com.normeren.stpatricksdaycrop.activities.CroppingStandardActivity;
import com.normeren.stpatricksdaycrop.activities.EditingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RectangleCropTest {

    @Test
    public void theChosenRectangleIsPreviewedKeptOnRotationAndSavedForTheHub() throws Exception {
        selectPicture();
        EditingActivity hub = start(EditingActivity.class);
        CroppingStandardActivity crop = openFromHub(hub, R.id.editing_activity_btn_standard, CroppingStandardActivity.class, 20);
        CropImageView cropper = (CropImageView) crop.findViewById(R.id.cropping_standard_activity_cropper_image);
        // The cropper's first child is the ImageView that shows the picture and carries the matrix
        // used below.
        ImageView image = (ImageView) cropper.getChildAt(0);
        Bitmap picture = shown(image);
        // Crop and then Back come first, so the drag is tried after returning from the preview,
        // with the cropper visible again and the preview hidden.
        click(crop, R.id.cropping_standard_activity_btn_crop);
        click(crop, R.id.cropping_standard_activity_btn_back);
        assertEquals(View.VISIBLE, cropper.getVisibility());
        assertEquals(View.INVISIBLE, crop.findViewById(R.id.cropping_standard_activity_image_preview).getVisibility());

        // Drags the left edge of the crop window to 60% of the picture's width: the blue half.
        RectF window = cropper.getActualCropRect();
        // These are x, y pairs in picture pixels. For a 200-pixel-wide picture the edge moves to x
        // = 120.
        float[] from = {window.left, window.centerY(), 0.6f * picture.getWidth(), window.centerY()};
        image.getImageMatrix().mapPoints(from);
        cropper.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from[0], from[1]));
        cropper.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, from[2], from[3]));
        cropper.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, from[2], from[3]));
        window = cropper.getActualCropRect();
        // The crop rect is in picture pixels, so the new left edge must land within 2 pixels of
        // 0.6 of the width.
        assertEquals(0.6 * picture.getWidth(), window.left, 2);

        click(crop, R.id.cropping_standard_activity_btn_crop);
        Bitmap cropped = shown((ImageView) crop.findViewById(R.id.cropping_standard_activity_image_preview));
        assertEquals(window.width(), cropped.getWidth(), 2);
        // The crop's left column is blue, so the red part was cut away.
        assertEquals(Color.BLUE, colourAt(cropped, 0, 0.5));

        // Turning the device recreates the screen on the same step and crop.
        crop = (CroppingStandardActivity) rotate();
        assertTrue(shown((ImageView) crop.findViewById(R.id.cropping_standard_activity_image_preview)).sameAs(cropped));

        click(crop, R.id.cropping_standard_activity_btn_save);
        Bitmap saved = modifiedPicture();
        // The file saved for the hub must match the preview pixel for pixel.
        assertTrue(saved.sameAs(cropped));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        returnToHub(hub, crop);
        assertEquals(Color.BLUE, colourAt(loaded((ImageView) hub.findViewById(R.id.editing_activity_image_preview)), 0.1, 0.5));
    }

    @Test
    public void anUnreadablePictureClosesTheScreen() throws Exception {
        assertClosesWithoutPicture(CroppingStandardActivity.class);
    }
}
