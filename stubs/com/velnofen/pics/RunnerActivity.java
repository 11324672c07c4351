/*
 * Stand-in for the game runner's activity, which loads this extension. It does only the runner's
 * part that the extension relies on: the current activity, the UI handler, the suspended flag and
 * the fcmPush that reports the token and delivers stored pushes on resume.
 */
package com.velnofen.pics;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class RunnerActivity extends Activity {
    public static RunnerActivity CurrentActivity;
    public static Handler ViewHandler;

    public boolean mbAppSuspended;
    public fcmPush mFcmPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurrentActivity = this;
        ViewHandler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.main);
        mFcmPush = new fcmPush(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mbAppSuspended = false;
        mFcmPush.deliverStoredMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mbAppSuspended = true;
    }
}
