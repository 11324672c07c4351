/*
 * Stand-in for the Yandex Mobile Ads SDK, which is not served here, and no ad server is reached.
 */
package com.yandex.mobile.ads;

public class AdRequestError {
    public interface Code {
        int INTERNAL_ERROR = 1;
        int INVALID_REQUEST = 2;
        int NETWORK_ERROR = 3;
        int NO_FILL = 4;
        int SYSTEM_ERROR = 5;
    }

    private final int mCode;

    public AdRequestError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
