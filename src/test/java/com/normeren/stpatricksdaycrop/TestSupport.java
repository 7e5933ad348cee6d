package com.normeren.stpatricksdaycrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.normeren.stpatricksdaycrop.dom.AppConstant;
import com.normeren.stpatricksdaycrop.dom.Global;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** Shared steps of the tests: a picture file on external storage, and starting screens as the app does. */
public final class TestSupport {
    private TestSupport() {
    }

    /** What the splash sets, and AsyncTasks run at once so their results can be read. */
    public static Global global() {
        Global global = (Global) RuntimeEnvironment.getApplication();
        AppConstant.PHOTO_FOLDER_NAME = global.getString(R.string.app_name);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        return global;
    }

    /**
     * The device's media store, which the test host lacks: the crop screens delete its rows of the
     * temp picture, Android hands a camera a content:// Uri for the app's file:// output, scanned
     * through call(), and a picture chosen as content:// is looked up here: it is the last scanned.
     */
    public static class MediaStoreProvider extends ContentProvider {
        static String scanned;

        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{scanned});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    public static File photoFolder() {
        return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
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
        Global global = global();
        String path = writePicture(new File(photoFolder(), "chosen.png"), 200, 100);
        global.setSelectedPicturePath(path);
        global.setIsSelectedPictureModified(false);
        return path;
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The controller of the screen started last, to recreate it as a rotation does. */
    public static ActivityController<?> started;

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started = controller;
        idle();
        return controller.get();
    }

    /**
     * Recreates the screen started last, as a rotation does. Its saved state stays under the 50 KB
     * that Android advises, since the binder transaction that carries it fails when too large.
     */
    public static Activity rotate() {
        Bundle state = new Bundle();
        started.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        assertTrue(parcel.dataSize() < 50_000);
        Activity activity = started.recreate().get();
        idle();
        return activity;
    }

    /** Starts a crop screen on a file that is no picture, then on a missing one: it closes. */
    public static void assertClosesWithoutPicture(Class<? extends Activity> type) throws Exception {
        File text = File.createTempFile("notes", ".png");
        Files.write(text.toPath(), "no picture".getBytes());
        for (String path : new String[]{text.getPath(), text.getPath() + ".missing"}) {
            global().setSelectedPicturePath(path);
            assertTrue(start(type).isFinishing());
        }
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

    /** Taps a button of the hub and starts the screen it asks for, as Android would. */
    public static <T extends Activity> T openFromHub(Activity hub, int button, Class<T> type, int requestCode) {
        click(hub, button);
        nextStarted(hub);
        ShadowActivity.IntentForResult request = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        return start(type, request.intent);
    }

    /** Hands a finished screen's result back to the hub. */
    public static void returnToHub(Activity hub, Activity screen) {
        assertTrue(screen.isFinishing());
        ShadowActivity finished = shadowOf(screen);
        shadowOf(hub).receiveResult(screen.getIntent(), finished.getResultCode(), finished.getResultIntent());
        idle();
    }

    /** A touch event at a point of the screen. */
    public static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** A touch event with two pointers; a pointer action names the second one. */
    public static MotionEvent touch(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        properties[1].id = 1;
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    public static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    public static Bitmap modifiedPicture() {
        assertTrue(global().getIsSelectedPictureModified());
        assertEquals(new File(photoFolder(), "Temp/temp_modified.png").getAbsolutePath(), global().getModifiedPicturePath());
        return BitmapFactory.decodeFile(global().getModifiedPicturePath());
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
