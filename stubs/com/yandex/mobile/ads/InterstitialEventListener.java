/*
 * Stand-in for the Yandex Mobile Ads SDK, which is not served here, and no ad server is reached.
 */
package com.yandex.mobile.ads;

public interface InterstitialEventListener {
    void onInterstitialLoaded();
    void onInterstitialFailedToLoad(AdRequestError error);
    void onInterstitialShown();
    void onInterstitialDismissed();
    void onAdLeftApplication();
    void onAdOpened();
    void onAdClosed();

    class SimpleInterstitialEventListener implements InterstitialEventListener {
        public void onInterstitialLoaded() {}
        public void onInterstitialFailedToLoad(AdRequestError error) {}
        public void onInterstitialShown() {}
        public void onInterstitialDismissed() {}
        public void onAdLeftApplication() {}
        public void onAdOpened() {}
        public void onAdClosed() {}
    }
}
