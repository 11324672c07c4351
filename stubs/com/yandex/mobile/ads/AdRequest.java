/*
 * Stand-in for the Yandex Mobile Ads SDK, which is not served here, and no ad server is reached.
 * An ad request and the parameters it would send; the ads keep the requests they load in sent.
 */
package com.yandex.mobile.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    public static final List<AdRequest> sent = Collections.synchronizedList(new ArrayList<AdRequest>());

    private final Map<String, String> mParameters;

    private AdRequest(Map<String, String> parameters) {
        mParameters = parameters;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<String, String> getParameters() {
        return mParameters;
    }

    public static class Builder {
        private Map<String, String> mParameters = new HashMap<String, String>();

        public Builder withParameters(Map<String, String> parameters) {
            mParameters = parameters;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mParameters);
        }
    }
}
