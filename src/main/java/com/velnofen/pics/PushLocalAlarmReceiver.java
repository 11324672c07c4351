package com.velnofen.pics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yoyogames.runner.RunnerJNILib;

/**
 * Fires for the alarms set by fcmPush.pushLocalNotification. Like gmFirebaseMessagingService, it
 * delivers straight to the runner while the activity is in the foreground, and otherwise stores
 * the message for deliverStoredMessages and posts a system notification.
 */
public class PushLocalAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras give null here; Android's getStringExtra never throws for an absent key.
        String title = intent.getStringExtra(fcmPush.KEY_NTF_TITLE);
        String message = intent.getStringExtra(fcmPush.KEY_NTF_MESSAGE);
        String data = intent.getStringExtra(fcmPush.KEY_NTF_DATA);

        Log.i("yoyo", "Local push alarm fired");

        // The fired alarm leaves the pending list
        fcmPush.removeOldStoredAlarms(context, System.currentTimeMillis());

        // CurrentActivity stays set while paused, so the suspended flag is what sends the message
        // to the store and notification instead.
        if (RunnerActivity.CurrentActivity != null && !RunnerActivity.CurrentActivity.mbAppSuspended) {
            // Only data reaches the runner; title and message are not passed on.
            RunnerJNILib.GCMPushResult(data, fcmPush.PUSH_EVENT_LOCAL, true);
        }
        else {
            fcmPush.storeMessage(context, fcmPush.PUSH_EVENT_LOCAL, data);
            fcmPush.sendNotification(context, title, message);
        }
    }
}
