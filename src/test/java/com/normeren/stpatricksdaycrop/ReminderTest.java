/*
 * Tests the reminder notification and how it is set up again after a reboot, by calling both
 * receivers' onReceive directly with the application context. The state is kept in the app's
 * shared preferences: a shown flag, and a saved time under the key from
 * R.string.key_lp_notification_time, which the assertions read and write. The alarm manager shadow
 * records the scheduled alarms, so their trigger times can be checked.
 */
package com.normeren.stpatricksdaycrop;

import static com.normeren.stpatricksdaycrop.TestSupport.global;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.normeren.stpatricksdaycrop.activities.SplashActivity;
import com.normeren.stpatricksdaycrop.dom.AppConstant;
import com.normeren.stpatricksdaycrop.notifications.AlarmBootReceiver;
import com.normeren.stpatricksdaycrop.notifications.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Context context = global();
    private final SharedPreferences prefs = context.getSharedPreferences(AppConstant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    private final String timeKey = context.getString(R.string.key_lp_notification_time);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void alarmPostsOneNotificationThatOpensTheSplashThenNothing() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));

        // A single alarm posts exactly one notification, titled with the app name and opening the
        // splash screen.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(AppConstant.NOTIFICATION_CONTENT, shadowOf(notification).getContentText());
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // After posting, the shown flag is set and the saved time is moved about three days ahead.
        assertTrue(prefs.getBoolean(AppConstant.MY_PREFERENCES_NOTIFICATION_SHOWED, false));
        // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms; the check allows one day either side of now
        // plus that amount.
        long threeDays = 3L * 24 * 60 * 60 * 1000;
        assertTrue(Math.abs(prefs.getLong(timeKey, 0) - System.currentTimeMillis() - threeDays) < 24 * 60 * 60 * 1000);

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With the flag set, a second alarm after clearing posts nothing.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
        assertEquals(0, notifications.size());
    }

    @Test
    public void bootReArmsAtTheSavedTimeOrInFifteenMinutesAndNotOnceShown() {
        long ahead = System.currentTimeMillis() + 60 * 60 * 1000;
        // commit writes at once, so the receiver reads the new time.
        prefs.edit().putLong(timeKey, ahead).commit();
        boot();
        // A saved time that is still ahead is scheduled as it stands.
        assertEquals(ahead, alarms.getNextScheduledAlarm().triggerAtTime);

        alarms.getScheduledAlarms().clear();
        // 1000 ms after the epoch is long past, so boot must schedule 15 minutes ahead. now is
        // read before boot so that the gap falls in [15, 16) minutes.
        prefs.edit().putLong(timeKey, 1000).commit();
        long now = System.currentTimeMillis();
        boot();
        long at = alarms.getNextScheduledAlarm().triggerAtTime - now;
        assertTrue(at >= 15 * 60 * 1000 && at < 16 * 60 * 1000);

        alarms.getScheduledAlarms().clear();
        // Once the reminder has been shown, boot schedules nothing.
        prefs.edit().putBoolean(AppConstant.MY_PREFERENCES_NOTIFICATION_SHOWED, true).commit();
        boot();
        assertNull(alarms.getNextScheduledAlarm());
    }

    private void boot() {
        new AlarmBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
    }
}
