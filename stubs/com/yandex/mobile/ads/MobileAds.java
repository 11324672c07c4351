/*
 * Stand-in for the Yandex Mobile Ads SDK, which is not served here, and no ad server is reached.
 */
package com.yandex.mobile.ads;

public class MobileAds {
    public static boolean loggingEnabled;

    public static void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
    }
}
