/*
 * Shows a full-screen splash screen, prepares the app's photo folders and gallery list, and sends
 * the user on to MainActivity. onCreate initializes three ad SDKs and starts loading an entrance
 * interstitial from each. It fills the shared Global gallery list from the photo folder and
 * schedules a notification alarm on first launch only. A background timer reveals a loading
 * animation and then a next button. The button shows the first ready ad in the order Facebook,
 * AdMob, AppLovin; the dismissal callback of whichever ad is shown opens MainActivity and finishes
 * this activity, and with no ad ready it moves on directly.
 */
package com.normeren.stpatricksdaycrop.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.normeren.stpatricksdaycrop.R;
import com.normeren.stpatricksdaycrop.dom.AppConstant;
import com.normeren.stpatricksdaycrop.dom.Global;
import com.normeren.stpatricksdaycrop.notifications.AlarmReceiver;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class SplashActivity extends Activity {
    protected boolean _active = true;
    protected int _splashTime = 3000;
    LinearLayout ll_wrapper;
    ImageView loading;
    ImageButton btn_next;
    private Intent intentMain;
    Global global;
    File[] mediaFiles;
    File imageDir;
    ArrayList<String> pathArray;
    SharedPreferences myPrefs;
    public static final String PREFS_NAME = AppConstant.SHARED_PREF_NAME;
    Intent alarmIntent;
    PendingIntent pendingIntent;
    InterstitialAd mInterstitialAdEntrance;
    com.facebook.ads.InterstitialAd mInterstitialAdFacebookEntrance;
    AdRequest adRequest1;
    /**
     * Created in LoadAppLovinEntrance; it stays non-null from then on, which the next button
     * relies on when it calls isAdReadyToDisplay.
     */
    private AppLovinInterstitialAdDialog appLovinEntrance;


    /**
     * Needs AppLovinSdk initialized first, which onCreate does just before. Nothing is loaded
     * here; the button later asks whether an ad is ready. When the shown ad is hidden,
     * MainActivity opens and the splash finishes, so Back does not return to it.
     */
    private void LoadAppLovinEntrance() {

        appLovinEntrance = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
        appLovinEntrance.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(final AppLovinAd appLovinAd) {
            }

            @Override
            public void adHidden(final AppLovinAd appLovinAd) {
                intentMain = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intentMain);
                finish();
            }
        });
    }


    /**
     * Loading failures are ignored in onError, so isAdLoaded stays false and the next button falls
     * through to the other networks. Only dismissal moves the user on.
     */
    public void loadInterstitialAdFacebookEntrance() {
        mInterstitialAdFacebookEntrance = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.facebook_interstitial_entrance_1));
        mInterstitialAdFacebookEntrance.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                intentMain = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intentMain);
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Loading is asynchronous; the ad may be ready only some time after onCreate returns.
        mInterstitialAdFacebookEntrance.loadAd();
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Must run before the folder paths below are built, since they use this static name.
        AppConstant.PHOTO_FOLDER_NAME = getResources().getString(R.string.app_name);

        // Initialized before the AdMob interstitial is created further down.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));


        AppLovinSdk.initializeSdk(this);
        LoadAppLovinEntrance();

        loadInterstitialAdFacebookEntrance();

        mInterstitialAdEntrance = new InterstitialAd(this);
        mInterstitialAdEntrance.setAdUnitId(getResources().getString(R.string.admob_interstitial_entrance_1));
        mInterstitialAdEntrance.setAdListener(new AdListener() {
            public void onAdClosed() {
                // A fresh ad is requested with the same request before leaving the splash.
                mInterstitialAdEntrance.loadAd(adRequest1);
                intentMain = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intentMain);
                finish();
            }
        });
        // The listener above reads adRequest1 only when an ad closes, which is after this line has
        // already run.
        adRequest1 = new AdRequest.Builder()
                .build();
        mInterstitialAdEntrance.loadAd(adRequest1);

        intentMain = new Intent(this, MainActivity.class);
        // The cast works only because Global is the application class.
        global = (Global) getApplicationContext();

        // mkdirs also creates any missing parent directories on the way.
        File file = new File(Environment.getExternalStorageDirectory() + "/"
                + AppConstant.PHOTO_FOLDER_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        File fileTemp = new File(Environment.getExternalStorageDirectory() + "/"
                + AppConstant.PHOTO_FOLDER_NAME + "/" + AppConstant.TEMP_FOLDER_NAME);
        if (!fileTemp.exists()) {
            fileTemp.mkdirs();
        }
        pathArray = new ArrayList<String>();
        imageDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConstant.PHOTO_FOLDER_NAME);
        // list() returns null when the path is not a readable directory; the guard keeps the loop
        // off a null array.
        if (imageDir.exists() && imageDir.list() != null) {
            mediaFiles = imageDir.listFiles();
            for (File tempFile : mediaFiles) {
                if (tempFile.isFile()) {
                    pathArray.add("file://" + tempFile.getPath());
                }
            }
            // Reverse string order puts "…/b.jpg" before "…/a.jpg".
            Collections.sort(pathArray, Collections.reverseOrder());
            // Set only when the folder could be listed; otherwise Global keeps whatever list it
            // held.
            global.setPathArrayGallery(pathArray);
        }

        alarmIntent = new Intent(this, AlarmReceiver.class);
        // Broadcast to AlarmReceiver with no flags; startNotificationAlarm schedules it.
        pendingIntent = PendingIntent.getBroadcast(this, 42, alarmIntent, 0);
        myPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean firstTime = myPrefs.getBoolean(AppConstant.MY_PREFERENCES_FIRST_TIME, true); // initialize to true
        // The flag is cleared only after the alarm is scheduled, so later launches do not add
        // another alarm.
        if (firstTime) {
            // set up alarm
            startNotificationAlarm();
            SharedPreferences.Editor editor = myPrefs.edit();
            editor.putBoolean(AppConstant.MY_PREFERENCES_FIRST_TIME, false);  // now false
            // apply writes in the background, unlike the commit in startNotificationAlarm.
            editor.apply();
        }

        ll_wrapper = (LinearLayout) findViewById(R.id.splash_ll_rotation_wrapper);
        loading = (ImageView) findViewById(R.id.loading_splash);
        btn_next = (ImageButton) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Facebook is tried first, then AdMob, then AppLovin; each shown ad moves on from
                // its own dismissal callback.
                if (mInterstitialAdFacebookEntrance.isAdLoaded()) {
                    mInterstitialAdFacebookEntrance.show();
                } else {
                    if (mInterstitialAdEntrance.isLoaded()) {
                        mInterstitialAdEntrance.show();
                    } else {
                        if (appLovinEntrance.isAdReadyToDisplay()) {
                            appLovinEntrance.show();
                        } else {
                            // No ad is ready, so the user goes straight on.
                            intentMain = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intentMain);
                            finish();
                        }
                    }
                }


            }
        });

        // The cast below holds only if line_anim is a frame animation drawable.
        loading.setImageResource(R.drawable.line_anim);
        final AnimationDrawable frameAnimation =
                (AnimationDrawable) loading.getDrawable();
        // Views may only be changed on the UI thread, so this thread only sleeps and posts. After
        // 3 s the wrapper and animation appear. After another 3 s the animation stops and the
        // button shows, about 6 s after onCreate. View.post still takes the change once the splash
        // is gone and its views are detached, where they have no handler.
        Thread timer = new Thread() {
            public void run() {
                try {
                    // An interrupted sleep is ignored, and the views then appear early.
                    sleep(3000);
                } catch (Exception e) {
                }

                ll_wrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        ll_wrapper.setVisibility(View.VISIBLE);
                    }
                });
                loading.post(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.VISIBLE);
                        frameAnimation.start();
                    }
                });

                try {
                    sleep(3000);
                } catch (Exception e) {
                }

                loading.post(new Runnable() {
                    @Override
                    public void run() {
                        frameAnimation.stop();
                        loading.setVisibility(View.GONE);
                    }
                });
                btn_next.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_next.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        timer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Schedules one broadcast at 19:30 in the device's time zone, three days after today, and
     * stores that time under the preference key. For a launch on Monday at 10:15:42, the alarm
     * fires Thursday at 19:30:42. Seconds and milliseconds stay those of the current time.
     */
    public void startNotificationAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar alarmStartTime = Calendar.getInstance();

        alarmStartTime.setTimeInMillis(System.currentTimeMillis());
        alarmStartTime.set(Calendar.HOUR_OF_DAY, 19);
        alarmStartTime.set(Calendar.MINUTE, 30);

        // From KitKat on, set() may be delivered inexactly, so setExact keeps the chosen time;
        // before KitKat, set() is exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int before being
            // added to the long.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis() + (3 * 24 * 60 * 60 * 1000), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis() + (3 * 24 * 60 * 60 * 1000), pendingIntent);
        }

        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putLong(getResources().getString(R.string.key_lp_notification_time), alarmStartTime.getTimeInMillis() + (3 * 24 * 60 * 60 * 1000));
        // commit writes synchronously before returning.
        editor.commit();
    }
}
