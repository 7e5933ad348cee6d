/* Stand-in for the AppLovin SDK, which is not rebuilt here: no ad is ever ready. */
package com.applovin.sdk;

public interface AppLovinAd {
}
