package com.normeren.stpatricksdaycrop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.normeren.stpatricksdaycrop.dom.AppConstant;
import com.normeren.stpatricksdaycrop.dom.Global;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

/** Shared steps of the tests: a picture file on external storage, and starting screens as the app does. */
public final class TestSupport {
    private TestSupport() {
    }

    /** What the splash sets, and AsyncTasks run at once so their results can be read. */
    public static Global global() {
        Global global = (Global) RuntimeEnvironment.getApplication();
        AppConstant.PHOTO_FOLDER_NAME = global.getString(R.string.app_name);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return global;
    }

    public static File photoFolder() {
        return new File(Environment.getExternalStorageDirectory(), global().getString(R.string.app_name));
    }

    /** A picture whose left half is red and right half blue, written as PNG. */
    public static String writePicture(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The selected picture as the main screen leaves it, unmodified. */
    public static String selectPicture() throws Exception {
        String path = writePicture(new File(photoFolder(), "chosen.png"), 200, 100);
        global().setSelectedPicturePath(path);
        global().setIsSelectedPictureModified(false);
        return path;
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Waits for Picasso to put its loaded picture into the view, then returns that picture. */
    public static Bitmap loaded(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Picasso's dispatcher batches its results after a delay on the emulated clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (view.getDrawable() != null && view.getDrawable().getClass() != BitmapDrawable.class) {
                return ((BitmapDrawable) view.getDrawable()).getBitmap();
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no picture loaded");
    }

    /** The colour at a fraction of the picture's width and height. */
    public static int colourAt(Bitmap bitmap, double x, double y) {
        return bitmap.getPixel((int) (x * (bitmap.getWidth() - 1)), (int) (y * (bitmap.getHeight() - 1)));
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
