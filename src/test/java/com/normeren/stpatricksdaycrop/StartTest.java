/*
 * Drives the splash screen under Robolectric and checks what one start leaves behind: a Temp
 * folder under the photo folder, the gallery list newest first, a single reminder alarm whose time
 * is also kept in shared preferences, and a next button that opens the main screen. The second
 * test destroys the splash early, waits, and fails if any thread threw meanwhile.
 */
package com.normeren.stpatricksdaycrop;

import static com.normeren.stpatricksdaycrop.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.normeren.stpatricksdaycrop.activities.MainActivity;
import com.normeren.stpatricksdaycrop.activities.SplashActivity;
import com.normeren.stpatricksdaycrop.dom.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashMakesFoldersListsPicturesNewestFirstSchedulesReminderOnceAndOpensMain() throws Exception {
        File folder = photoFolder();
        String older = writePicture(new File(folder, "Picture_1000.png"), 4, 4);
        String newer = writePicture(new File(folder, "Picture_2000.png"), 4, 4);
        // Removed first so that its presence afterwards proves the splash made it.
        new File(folder, "Temp").delete();
        long before = System.currentTimeMillis();

        SplashActivity splash = start(SplashActivity.class);

        assertTrue(new File(folder, "Temp").isDirectory());
        assertEquals(Arrays.asList("file://" + newer, "file://" + older), global().getPathArrayGallery());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) splash.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        long at = alarms.getNextScheduledAlarm().triggerAtTime;
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(before);
        expected.set(Calendar.HOUR_OF_DAY, 19);
        expected.set(Calendar.MINUTE, 30);
        expected.add(Calendar.DAY_OF_YEAR, 3);
        // Compared in whole minutes: with before at 10:15:42, expected is 19:30:42 three days
        // later, and dividing by 60000 drops the seconds that either time holds.
        assertEquals(expected.getTimeInMillis() / 60000, at / 60000);
        SharedPreferences prefs = splash.getSharedPreferences(AppConstant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        assertEquals(at, prefs.getLong(splash.getString(R.string.key_lp_notification_time), 0));

        click(splash, R.id.btn_next);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With the shadow's record cleared, a second start must add no alarm for the reminder to
        // count as scheduled once.
        alarms.getScheduledAlarms().clear();
        start(SplashActivity.class);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void leavingTheSplashEarlyDoesNotBreakItsTimer() throws Exception {
        // An array, since the handler lambda can only capture an effectively final local.
        Throwable[] failure = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        start(SplashActivity.class);
        started.pause().stop().destroy();
        // Sleeps 3.5 s of real time so a pending timer of the destroyed splash gets its chance to
        // run.
        Thread.sleep(3500);
        // Restored before asserting, so a failed assertion doesn't leave the catching handler in
        // place for later tests.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertNull(failure[0]);
    }
}
