/*
 * Runs when the alarm fires. It saves the next notification time, set to 19:30 today plus three
 * days, and then shows a single notification unless the shown flag is already set. Tapping the
 * notification opens SplashActivity. The flag is written before the notification is built, so
 * later alarms only update the saved time.
 */
package com.normeren.stpatricksdaycrop.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import com.normeren.stpatricksdaycrop.R;
import com.normeren.stpatricksdaycrop.activities.SplashActivity;
import com.normeren.stpatricksdaycrop.dom.AppConstant;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    private SharedPreferences myPrefs;
    @Override
    public void onReceive(Context context, Intent intent) {
        myPrefs = context.getSharedPreferences(AppConstant.SHARED_PREF_NAME, Context.MODE_PRIVATE);

        Intent mainIntent = new Intent(context, SplashActivity.class);
        // Request code 42 with the splash intent is the content action; auto-cancel removes the
        // notification when it is tapped.
        PendingIntent pIntent = PendingIntent.getActivity(context, 42, mainIntent, 0);

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 42, alarmIntent, 0);


        // Takes the current date and sets the hour and minute to 19:30. The current seconds and
        // milliseconds are kept.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 19);
        cal.set(Calendar.MINUTE, 30);

        SharedPreferences.Editor edit = myPrefs.edit();
        // Three days is 259,200,000 ms, which still fits in an int. For example, a firing on day D
        // saves D+3 at 19:30, and AlarmBootReceiver reads that value back.
        edit.putLong(context.getResources().getString(R.string.key_lp_notification_time), cal.getTimeInMillis() + (1000 * 60 * 60 * 24 * 3));
        // commit writes synchronously, so the new time is saved before the shown flag is read.
        edit.commit();

        boolean is_shown = myPrefs.getBoolean(AppConstant.MY_PREFERENCES_NOTIFICATION_SHOWED, false);
        if(!is_shown) {
            // The flag is set before the notification is posted, so the notification appears at
            // most once. apply writes it in the background.
            edit.putBoolean(AppConstant.MY_PREFERENCES_NOTIFICATION_SHOWED, true);
            edit.apply();

            String title = context.getString(R.string.app_name);
                    String content = context.getString(R.string.NOTIFICATION_CONTENT);

            Notification n;
            // From API 10 up to but not including API 17, the notification comes from
            // getNotification. Every other level uses build.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                n = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(R.drawable.icon)
                        .setVibrate(new long[]{0, 100, 300, 300})
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setLights(Color.BLUE, 3000, 3000)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true).getNotification();

            } else {

                n = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(R.drawable.icon)
                        .setVibrate(new long[]{0, 100, 300, 300})
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setLights(Color.BLUE, 3000, 3000)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true).build();
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses a fixed id of 0, so a later notify with id 0 replaces this notification.
            notificationManager.notify(0, n);
        }
    }
}
