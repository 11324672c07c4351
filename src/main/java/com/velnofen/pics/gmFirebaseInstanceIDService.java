/*
 * Passes a refreshed Firebase token to the game runner as a register event, but only while a
 * RunnerActivity instance is current.
 */
package com.velnofen.pics;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.yoyogames.runner.RunnerJNILib;

public class gmFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "yoyo";

    // Register New Token
    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed FirebaseInstanceId token: "+refreshedToken);

        // Pass the registration on to the runner
        sendRegistration(refreshedToken);
    }

    private void sendRegistration(String token)
	{
   		// Without a current activity, the refreshed token is only logged and the runner is not
   		// told.
   		if(RunnerActivity.CurrentActivity!=null)
		{
            final String instId = FirebaseInstanceId.getInstance().getToken();
            RunnerJNILib.GCMPushResult(instId, fcmPush.PUSH_EVENT_REGISTER, true);
		}
	}
}
