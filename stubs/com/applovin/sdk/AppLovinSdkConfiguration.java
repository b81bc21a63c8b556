// Stand-in for AppLovin's SDK configuration: carries nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
