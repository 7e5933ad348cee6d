/* Stand-in for the AppLovin SDK, which is not rebuilt here: no ad is ever ready. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
            }

            @Override
            public boolean isAdReadyToDisplay() {
                return false;
            }

            @Override
            public void show() {
            }
        };
    }
}
