// Stand-in for an ad delivered by the AppLovin SDK (not rebuilt here).
package com.applovin.sdk;

public class AppLovinAd {
}
