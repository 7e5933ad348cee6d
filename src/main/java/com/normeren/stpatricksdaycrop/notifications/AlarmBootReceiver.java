/*
 * Sets up the notification alarm again when the broadcast arrives, using the time saved in shared
 * preferences. It does nothing once the notification-shown flag is true. A saved time in the past
 * is replaced by now plus 15 minutes, and a future time is used as it is. The PendingIntent
 * targets AlarmReceiver with request code 42, matching the one AlarmReceiver builds, so both refer
 * to the same alarm.
 */
package com.normeren.stpatricksdaycrop.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.normeren.stpatricksdaycrop.R;
import com.normeren.stpatricksdaycrop.dom.AppConstant;

import java.util.Calendar;

public class AlarmBootReceiver extends BroadcastReceiver {

    private SharedPreferences myPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {


        myPrefs = context.getSharedPreferences( AppConstant.SHARED_PREF_NAME, Context.MODE_PRIVATE);

        // If no time is saved, the default of 99,999,999 ms is about 28 hours after the epoch.
        // That is always in the past, so the 15-minute branch is taken.
        long time = myPrefs.getLong(context.getResources().getString(R.string.key_lp_notification_time), 99999999);

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 42, alarmIntent, 0);

        AlarmManager manager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Once the notification has been shown, no alarm is set.
        boolean is_shown = myPrefs.getBoolean(AppConstant.MY_PREFERENCES_NOTIFICATION_SHOWED, false);

        if(!is_shown) {

            // Example: if the saved time is an hour ago, the alarm fires at now + 900,000 ms,
            // which is 1000 × 60 × 15.
            if (time < cal.getTimeInMillis()) {

                //if the time is in the past then set it to 15 mins later
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat on, set may be deferred or batched, so setExact is used to fire
                    // at the given time.
                    manager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + (1000 * 60 * 15), pendingIntent);
                } else {
                    manager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + (1000 * 60 * 15), pendingIntent);
                }
            } else {

                //if the time is in the future then use it as is
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    manager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else {
                    manager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                }
            }
        }

    }
}
