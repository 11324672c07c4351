/*
 * Stand-in for the Yandex Mobile Ads SDK, which is not served here, and no ad server is reached.
 * A banner view the size of its AdSize. An ad with a block id loads as a blank grey ad; an empty
 * block id fails with INVALID_REQUEST.
 */
package com.yandex.mobile.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private String mBlockId;
    private AdSize mAdSize;
    private AdEventListener mListener;

    public AdView(Context context) {
        super(context);
    }

    public void setBlockId(String blockId) {
        mBlockId = blockId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdEventListener(AdEventListener listener) {
        mListener = listener;
    }

    /**
     * Calls the listener before returning, unlike the SDK, whose load reports later.
     */
    public void loadAd(AdRequest adRequest) {
        AdRequest.sent.add(adRequest);
        boolean loaded = mBlockId != null && !mBlockId.isEmpty();
        if (loaded) setBackgroundColor(Color.LTGRAY);
        if (mListener == null) return;
        if (loaded) mListener.onAdLoaded();
        else mListener.onAdFailedToLoad(new AdRequestError(AdRequestError.Code.INVALID_REQUEST));
    }

    public void destroy() {
        mListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mAdSize.getWidthInPixels(getContext()), mAdSize.getHeightInPixels(getContext()));
    }
}
