/*
 * Starts the app through a launcher intent and saves PNG screenshots of the splash and of the next
 * screen under target/screens.
 */
package com.normeren.stpatricksdaycrop;

import static com.normeren.stpatricksdaycrop.TestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.normeren.stpatricksdaycrop.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the splash as the launcher does, waits for Next, taps it and writes
 * screenshots of the splash and of the screen that opens. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.normeren.stpatricksdaycrop", SplashActivity.class.getName());
        Activity splash = start(SplashActivity.class, launch);
        View next = splash.findViewById(R.id.btn_next);
        // It polls at most 100 times, 100 ms apart (about ten seconds), and idles the looper each
        // time so that delayed work showing Next can run. If Next never appears, the screenshot is
        // taken anyway.
        for (int i = 0; i < 100 && next.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        screenshot(splash, "splash.png");
        next.performClick();
        idle();
        // The activity Next asked for is not launched on its own, so its class is loaded by name
        // from the captured intent and built with that intent.
        Intent opened = nextStarted(splash);
        screenshot(Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get(), "main.png");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        // Idling first lets pending layout and posts finish before the decor view is sized and
        // drawn.
        idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        // mkdirs creates target/screens when it is missing and does nothing when it already
        // exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
