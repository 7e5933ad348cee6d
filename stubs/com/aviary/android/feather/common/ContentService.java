/* Stand-in for the Aviary editor SDK's content service: it has no content to fetch and stops at once. */
package com.aviary.android.feather.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ContentService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
