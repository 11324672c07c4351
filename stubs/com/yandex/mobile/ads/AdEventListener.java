/*
 * Stand-in for the Yandex Mobile Ads SDK, which is not served here, and no ad server is reached.
 */
package com.yandex.mobile.ads;

public interface AdEventListener {
    void onAdLoaded();
    void onAdFailedToLoad(AdRequestError error);
    void onAdLeftApplication();
    void onAdOpened();
    void onAdClosed();

    class SimpleAdEventListener implements AdEventListener {
        public void onAdLoaded() {}
        public void onAdFailedToLoad(AdRequestError error) {}
        public void onAdLeftApplication() {}
        public void onAdOpened() {}
        public void onAdClosed() {}
    }
}
