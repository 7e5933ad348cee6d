/*
 * Checks the picture helpers on files and bitmaps: loading a picture scaled toward a target size,
 * saving bitmaps either as a new file or as the one temp file, fitting a bitmap inside a box, and
 * centring one bitmap on another. global() is called where the save path depends on the photo
 * folder name it sets.
 */
package com.normeren.stpatricksdaycrop.dom;

import static com.normeren.stpatricksdaycrop.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PictureFilesTest {

    @Test
    public void loadBitmapSamplesDownByTheWholeRatioToTheTarget() throws Exception {
        String path = writePicture(new File(photoFolder(), "large.png"), 400, 300);
        // 400x300 at a 100x100 target divides both sides by 4, giving 100x75; a target larger than
        // the picture keeps its 400 width.
        Bitmap sampled = Utils.loadBitmap(path, 100, 100);
        assertEquals(100, sampled.getWidth());
        assertEquals(75, sampled.getHeight());
        assertEquals(400, Utils.loadBitmap(path, 1000, 1000).getWidth());
    }

    @Test
    public void saveBitmapWritesANewPictureEachTimeAndSaveTempOneFile() throws Exception {
        global();
        Bitmap picture = BitmapFactory.decodeFile(writePicture(new File(photoFolder(), "source.png"), 40, 20));
        String first = Utils.saveBitmap(picture);
        String second = Utils.saveBitmap(picture);
        assertNotEquals(first, second);
        assertTrue(new File(first).getName().matches("Picture_\\d+\\.png"));
        assertTrue(BitmapFactory.decodeFile(second).sameAs(picture));
        // The later save's path sorts after the earlier one.
        assertTrue(first.compareTo(second) < 0);

        Bitmap transparent = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        String temp = Utils.saveTempBitmap(transparent);
        assertEquals(new File(photoFolder(), "Temp/temp_modified.png").getAbsolutePath(), temp);
        // A fully transparent pixel reads back with alpha 0, so the temp PNG keeps transparency.
        assertEquals(0, Color.alpha(BitmapFactory.decodeFile(temp).getPixel(5, 5)));
    }

    @Test
    public void resizeKeepsTheAspectRatioAndOverlayIsCentred() {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // 400x200 into 100x100 scales by 0.25 to 100x50; below, 100x300 into 600x600 scales up by
        // 2 to 200x600.
        Bitmap fitted = BitmapHelper.resizeBitmmap(wide, 100, 100);
        assertEquals(100, fitted.getWidth());
        assertEquals(50, fitted.getHeight());
        Bitmap tall = BitmapHelper.resizeBitmmap(Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888), 600, 600);
        assertEquals(200, tall.getWidth());
        assertEquals(600, tall.getHeight());

        Bitmap base = BitmapHelper.createNewBitmap(10, 8);
        Bitmap overlay = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        overlay.eraseColor(Color.RED);
        // The 4x2 overlay on the 10x8 base starts at ((10-4)/2, (8-2)/2) = (3, 3) and covers x
        // 3..6 and y 3..4. The checks below hit its corners and the pixels just outside, which
        // stay 0.
        Bitmap result = BitmapHelper.overlayIntoCentre(base, overlay);
        assertEquals(Color.RED, result.getPixel(3, 3));
        assertEquals(Color.RED, result.getPixel(6, 4));
        assertEquals(0, result.getPixel(2, 3));
        assertEquals(0, result.getPixel(7, 4));
        assertEquals(0, result.getPixel(3, 2));
        assertEquals(0, result.getPixel(3, 5));
    }
}
