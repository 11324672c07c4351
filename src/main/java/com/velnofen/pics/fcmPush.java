/*
 * Bridges Firebase push messages and scheduled local alarms to the game runner through
 * RunnerJNILib, and keeps its state in one SharedPreferences file. Remote messages that arrive
 * while the game can't take them are queued by storeMessage as numbered entries starting at 1.
 * deliverStoredMessages later replays and clears them. Local notifications are scheduled with
 * AlarmManager and mirrored as JSON entries in a zero-based array of preference keys, which the
 * get, cancel and cleanup methods read by index. Removing an entry moves the last one into its
 * slot, so indices held by callers can change after a removal.
 */
package com.velnofen.pics;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.yoyogames.runner.RunnerJNILib;

import org.json.JSONException;
import org.json.JSONObject;

public class fcmPush {
    /**
     * Keys shared by local alarm intent extras and incoming remote message payloads, for the
     * notification title, body and game data.
     */
    public static final String KEY_NTF_TITLE = "ntf_title";
    public static final String KEY_NTF_MESSAGE = "ntf_message";
    public static final String KEY_NTF_DATA = "ntf_data";

    /**
     * Preference key for how many local alarm entries are stored; the entries live under the
     * prefix below followed by an index from 0 to count minus 1.
     */
    private static final String PROP_ALARM_COUNT = "ntf_alarm_count";
    private static final String PROP_ALARM_DATA_N = "ntf_alarmdata_";

    /**
     * Event types passed to GCMPushResult; storeMessage records one of them so that replayed
     * messages keep their original kind.
     */
    public static final int PUSH_EVENT_REGISTER = 0;
    public static final int PUSH_EVENT_REMOTE = 1;
    public static final int PUSH_EVENT_LOCAL = 2;

    private Context mContext;

    /**
     * Reports the current token to the runner as a register event as soon as the object is built,
     * but only when Firebase already has a token.
     */
    public fcmPush(Context context) {
        mContext = context;
        String instId = fcmInstanceId();
        if (instId != null) RunnerJNILib.GCMPushResult(instId, PUSH_EVENT_REGISTER, true);
    }

    public String fcmInstanceId() {
        // Return stored instance ID
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * The queued message list and the local alarm array both live in this private file, named
     * after the RunnerActivity class, so every static and instance method here sees the same data.
     */
    private static SharedPreferences getFcmPreferences(Context context) {
        return context.getSharedPreferences(RunnerActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Raises the stored count first and writes under the new number, so entries start at 1; for
     * example, with a count of 2 the message goes to message_3 and message_type_3, and the count
     * becomes 3, all in one commit.
     */
    public static void storeMessage(Context context, int type, String data) {
        final SharedPreferences prefs = getFcmPreferences(context);
        int val = prefs.getInt("message_count", 0);
        val++;

        Log.i("yoyo", "FCM: Store message "+val);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("message_count", val);

        final String keyData = "message_"+Integer.toString(val);
        final String keyType = "message_type_"+Integer.toString(val);
        editor.putString(keyData, data);
        editor.putInt(keyType, type);
        editor.commit();
    }

    /**
     * Replays each stored message with the type it was stored with, then resets the count and
     * clears every shown notification.
     */
    public void deliverStoredMessages() {
        SharedPreferences prefs = getFcmPreferences(mContext);
        int count = prefs.getInt("message_count", 0);

        Log.i("yoyo", "FCM: sending "+count+" stored messages");

        if (count > 0) {
            for (int i = 1; i <= count; i++) {
                final String keyData = "message_"+Integer.toString(i);
                final String keyType = "message_type_"+Integer.toString(i);
                // An entry that can't be found replays as an empty string with the remote event
                // type.
                String data = prefs.getString(keyData, "");
                int type = prefs.getInt(keyType, PUSH_EVENT_REMOTE);

                RunnerJNILib.GCMPushResult(data, type, true);
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("message_count", 0);
        // Stored messages are numbered from 1
        for (int i = 1; i <= count; i++) {
            final String key = "message_"+Integer.toString(i);
            editor.remove(key);
        }
        editor.commit();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public static void sendNotification(Context context, String title, String msg) {
        // The current time in milliseconds, cast to int, serves as the notification ID, so
        // separate calls normally post separate notifications rather than replacing one another.
        int uniqueID = (int) System.currentTimeMillis();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens RunnerActivity, and the auto-cancel setting below removes
        // it from the shade once it is tapped.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, RunnerActivity.class), 0);
        
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setTicker(msg);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(uniqueID, mBuilder.build());
    }

    // Trigger local notification alarm to fire after required time offset from moment this function is called (ie. "fire in 10 minutes")
    public void pushLocalNotification(float fireTimeOffsetS, String title, String message, String data) {
        Context appContext = mContext.getApplicationContext();

        Intent intent = new Intent(appContext, PushLocalAlarmReceiver.class);
        intent.putExtra(KEY_NTF_TITLE, title);
        intent.putExtra(KEY_NTF_MESSAGE, message);
        intent.putExtra(KEY_NTF_DATA, data);

        // A fractional offset is kept to the millisecond; for example, 10.5 seconds adds 10500 ms
        // to the current time.
        long timeMilli = System.currentTimeMillis() + (long) (1000.0f * fireTimeOffsetS); // add offset in msec to get absolute time 
        // pushCancelLocalNotification rebuilds this request code by casting the stored time the
        // same way, so the two casts must stay identical for cancel to find the alarm.
        int uniqueID = (int) timeMilli;    // we add in the alarm time to the "request code" which should make all alarms unique for practical purposes

        // FLAG_ONE_SHOT lets this PendingIntent be used only once.
        PendingIntent pi = PendingIntent.getBroadcast(appContext, uniqueID, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, timeMilli, pi);

        // Store in shared props array
        storePendingLocalAlarm(title, message, data, timeMilli);

        Log.i("yoyo", "Local push alarm set");
    }

    // Used by pushGetLocalNotification: retrieve stored JSON data; if dsMap is >= 0, add data to dsMap
    private boolean pushGetLocalNotificationByIndex(int iIndex, int dsMap) {
        String alarmData = getStoredPendingLocalAlarm(mContext, iIndex);       // handles case of index being out of bounds
        if (alarmData == null) return false;

        if (dsMap < 0) return true;    // should be okay to just test the index without returning values

        // The map is filled only after title, message and data have all been read; any parsing
        // failure is logged and leads to false.
        try {
            JSONObject jobj = new JSONObject(alarmData);
            String title = jobj.getString("title");
            String message = jobj.getString("message");
            String data = jobj.getString("data");
            jobj.getInt("time");

            RunnerJNILib.dsMapAddString(dsMap, "title", title);
            RunnerJNILib.dsMapAddString(dsMap, "message", message);
            RunnerJNILib.dsMapAddString(dsMap, "data", data);

            return true;
        }
        catch(Exception e) {
            Log.i("yoyo", e.toString());
        }

        return false;
    }

    // pushGetLocalNotification(iIndex, dsMap): returns iIndex if get succeeded, fills out data in dsMap
    public int pushGetLocalNotification(int iIndex, int dsMap) {
        // Returns -1 both for an index with no stored entry and for an entry that fails to parse.
        if (!pushGetLocalNotificationByIndex(iIndex, dsMap)) return -1;
        return iIndex;
    }

    /**
     * Returns 1 only when the stored entry was found, its alarm was cancelled and the entry was
     * removed, and 0 otherwise; a successful call moves the last entry into iIndex.
     */
    public int pushCancelLocalNotification(int iIndex) {
        String alarmData = getStoredPendingLocalAlarm(mContext, iIndex);      // handles case of index being out of bounds
        if (alarmData != null) {
            try {
                JSONObject jobj = new JSONObject(alarmData);
                long timeMilli = jobj.getInt("time");
                int uniqueID = (int) timeMilli;

                Context appContext = mContext.getApplicationContext();

                // PendingIntent matching ignores extras, so an intent naming only the receiver
                // class, together with the request code rebuilt from the stored time, identifies
                // the alarm set by pushLocalNotification.
                Intent intent = new Intent(appContext, PushLocalAlarmReceiver.class);
                PendingIntent pi = PendingIntent.getBroadcast(appContext, uniqueID, intent, PendingIntent.FLAG_ONE_SHOT);
                // Cancels both the PendingIntent itself and any AlarmManager entry that uses it.
                pi.cancel();
                AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                am.cancel(pi);

                // Remove from shared props array too
                if (removeStoredLocalAlarm(mContext, iIndex)) return 1;
            }
            catch(Exception e) {
                Log.i("yoyo", e.toString());
            }
        }
        return 0;
    }





    /**
     * Appends one JSON entry at the current count and raises the count in the same commit; if
     * building the JSON fails, nothing is written.
     */
    public void storePendingLocalAlarm(String title, String message, String data, long timeMilli) {
        final SharedPreferences prefs = getFcmPreferences(mContext);
        int alarmIndex = prefs.getInt(PROP_ALARM_COUNT, 0);

        final SharedPreferences.Editor editor = prefs.edit();

        try {
            JSONObject jobj = new JSONObject();
            jobj.put("title", title);
            jobj.put("message", message);
            jobj.put("data", data);
            jobj.put("time", timeMilli);
            String json = jobj.toString();

            String keyData = PROP_ALARM_DATA_N + Integer.toString(alarmIndex);
            editor.putString(keyData, json);

            alarmIndex++;
            editor.putInt(PROP_ALARM_COUNT, alarmIndex);

            editor.commit();
        }
        catch(Exception e) {
            Log.i("yoyo", e.toString());
        }
    }

    /**
     * Removes an entry by moving the last one into the freed slot rather than shifting the rest,
     * so order is not kept; for example, with 3 entries, removing index 0 copies entry 2 into slot
     * 0, deletes key 2 and leaves a count of 2. An out-of-range index only logs and returns false.
     */
    public static boolean removeStoredLocalAlarm(Context context, int index) {
        boolean result = false;
        final SharedPreferences prefs = getFcmPreferences(context);
        int alarmIndex = prefs.getInt(PROP_ALARM_COUNT, 0);
        if ((index < 0) || (index >= alarmIndex)) Log.i("yoyo", "FCM: Failed to remove alarm; stored count="+alarmIndex); 
        else {
            final SharedPreferences.Editor editor = prefs.edit();
            // When the index is already the last slot, nothing needs moving and only the tail key
            // is deleted.
            if (index < alarmIndex-1) {
                String alarmData = getStoredPendingLocalAlarm(context, alarmIndex-1);
                String keyData = PROP_ALARM_DATA_N + Integer.toString(index);
                editor.putString(keyData, alarmData);
            }
            String keyLast = PROP_ALARM_DATA_N + Integer.toString(alarmIndex-1);
            editor.remove(keyLast);
            alarmIndex--;
            editor.putInt(PROP_ALARM_COUNT, alarmIndex);
            editor.commit();

            result = true;
        }
        return result;
    }

    // Remove all stored alarms that have gone past their "fire" time
    // **Note: this will modify the current stored    alarm count & indices!
    public static void removeOldStoredAlarms(Context context, long currTime) {
        final SharedPreferences prefs = getFcmPreferences(context);
        int alarmIndex = prefs.getInt(PROP_ALARM_COUNT, 0);

        // Compares each entry's fire time with currTime and removes every entry whose time is at
        // or before it.
        for (int i = 0; i < alarmIndex; i++) {
            final String alarmData = getStoredPendingLocalAlarm(context, i);
            if (alarmData != null) {
                try {
                    JSONObject jobj = new JSONObject(alarmData);
                    long time = jobj.getLong("time");
                    if (currTime >= time) {
                        removeStoredLocalAlarm(context, i);
                        i--;            // removed current alarm; shift stored alarm indices
                    }
                }
                catch(JSONException e) {
                    Log.i("yoyo", e.toString());
                }
            }
        }
    }

    /**
     * An index out of range yields null because no key exists for it.
     */
    public static String getStoredPendingLocalAlarm(Context context, int index) {
        final SharedPreferences prefs = getFcmPreferences(context);
        String keyData = PROP_ALARM_DATA_N + Integer.toString(index);

        return prefs.getString(keyData, null);     // null if not found
    }
}
