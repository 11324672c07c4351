/*
 * Handles incoming Firebase data messages. When a RunnerActivity is current and not suspended, the
 * payload text goes straight to the runner. Otherwise it is queued through fcmPush.storeMessage
 * and a system notification is posted, so the message can be replayed later by
 * deliverStoredMessages.
 */
package com.velnofen.pics;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.yoyogames.runner.RunnerJNILib;

import org.json.JSONObject;

public class gmFirebaseMessagingService extends FirebaseMessagingService {
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
        boolean storePush = false;

        Log.d("yoyo", "FCM recive message from: "+ remoteMessage.getFrom());
        Log.d("yoyo", "FCM message data: "+ remoteMessage.getData());

        if (RunnerActivity.CurrentActivity != null) {
            if (RunnerActivity.CurrentActivity.mbAppSuspended) storePush = true;
            else RunnerJNILib.GCMPushResult(remoteMessage.getData().toString(), fcmPush.PUSH_EVENT_REMOTE, true);
        }
        else storePush = true;

        if (storePush) {
            fcmPush.storeMessage(getApplicationContext(), fcmPush.PUSH_EVENT_REMOTE, remoteMessage.getData().toString());

            // Post a standard Android notification since this message came in while the app isn't actively running
            String title = "";
            String text = "";

            // The title is read before the message, so a payload without the title key leaves both
            // as empty strings, while one missing only the message keeps the title.
            try {
                JSONObject dat = new JSONObject(remoteMessage.getData());
                title = dat.getString(fcmPush.KEY_NTF_TITLE);
                text = dat.getString(fcmPush.KEY_NTF_MESSAGE);
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            fcmPush.sendNotification(getApplicationContext(), title, text);
        }
	}
}
