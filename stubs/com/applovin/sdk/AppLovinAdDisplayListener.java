/* Stand-in for the AppLovin SDK, which is not rebuilt here: no ad is ever ready. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
