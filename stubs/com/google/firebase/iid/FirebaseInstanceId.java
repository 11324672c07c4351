/*
 * Stand-in for Firebase's instance id. No push server can be reached here, so the token is made
 * on first use and kept.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /**
     * Never null here, unlike Firebase, whose getToken can return null until a token exists.
     */
    public synchronized String getToken() {
        if (mToken == null) mToken = UUID.randomUUID().toString();
        return mToken;
    }
}
