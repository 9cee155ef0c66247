// Stand-in for the AppLovin SDK's configuration handed over on initialisation (not rebuilt here).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
