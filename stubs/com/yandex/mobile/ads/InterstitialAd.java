/*
 * Stand-in for the Yandex Mobile Ads SDK, which is not served here, and no ad server is reached.
 * An ad with a block id loads as a blank ad; an empty block id fails with INVALID_REQUEST.
 */
package com.yandex.mobile.ads;

import android.content.Context;

public class InterstitialAd {
    private String mBlockId;
    private InterstitialEventListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
        mBlockId = blockId;
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        AdRequest.sent.add(adRequest);
        mLoaded = mBlockId != null && !mBlockId.isEmpty();
        if (mListener == null) return;
        if (mLoaded) mListener.onInterstitialLoaded();
        else mListener.onInterstitialFailedToLoad(new AdRequestError(AdRequestError.Code.INVALID_REQUEST));
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Nothing appears, unlike the SDK, and onInterstitialDismissed never follows.
     */
    public void show() {
        if (mLoaded && mListener != null) mListener.onInterstitialShown();
    }
}
