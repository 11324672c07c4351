/*
 * Checks the push path on a started RunnerActivity: the Firebase token reaching the runner, remote
 * messages handled by gmFirebaseMessagingService, local alarms set through fcmPush and fired into
 * PushLocalAlarmReceiver, and messages stored while paused then delivered on resume. Each test
 * reads what reached the runner from RunnerJNILib.pushResults, whose entries compare as {data,
 * event type}, and what the system holds from the shadow NotificationManager and AlarmManager. The
 * base class empties those records and builds a fresh activity before each test, so each test
 * starts from the start-up token report alone.
 */
package com.velnofen.pics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.yoyogames.runner.RunnerJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push token, remote messages, stored delivery and local alarms. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends RunnerTestBase {

    /**
     * Shadow of the activity's NotificationManager, used to read the notifications the push code
     * posted.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Shadow of the AlarmManager; its scheduled list holds the alarms set by
     * pushLocalNotification, each with the PendingIntent that fires it.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Hands a message with this data map to a newly set up gmFirebaseMessagingService, the same
     * entry Firebase calls; the sender string is not checked anywhere here.
     */
    private static void receive(Map<String, String> data) {
        Robolectric.setupService(gmFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data));
    }

    /**
     * Throws if nothing has been pushed, because the index becomes -1.
     */
    private static Object[] lastPush() {
        return RunnerJNILib.pushResults.get(RunnerJNILib.pushResults.size() - 1);
    }

    /** Fires the next alarm as the system does: through its PendingIntent. */
    private void fireNextAlarm() throws Exception {
        // send() delivers the alarm's intent to PushLocalAlarmReceiver, and idle() runs the main
        // looper so the broadcast is handled before the test checks anything.
        alarms().getNextScheduledAlarm().operation.send();
        idle();
    }

    @Test
    public void tokenReachesTheRunnerAtStartAndOnRefresh() {
        // getToken makes the token on first call and keeps it, so this equals what start-up
        // already reported.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertArrayEquals(new Object[] {token, fcmPush.PUSH_EVENT_REGISTER}, lastPush());

        // Clearing first proves the entry checked next comes from onTokenRefresh, not from
        // start-up.
        RunnerJNILib.pushResults.clear();
        Robolectric.setupService(gmFirebaseInstanceIDService.class).onTokenRefresh();
        assertArrayEquals(new Object[] {token, fcmPush.PUSH_EVENT_REGISTER}, lastPush());
    }

    @Test
    public void remoteMessageGoesToTheRunnerInTheForegroundAndIsNotifiedWhileSuspended() {
        // In the foreground the runner receives the data map as its toString() text with type
        // PUSH_EVENT_REMOTE, and nothing is posted.
        Map<String, String> data = new HashMap<String, String>();
        data.put(fcmPush.KEY_NTF_TITLE, "Hello");
        data.put(fcmPush.KEY_NTF_MESSAGE, "Come back");
        receive(data);
        assertArrayEquals(new Object[] {data.toString(), fcmPush.PUSH_EVENT_REMOTE}, lastPush());
        assertEquals(0, notifications().size());

        // pause sets mbAppSuspended, so the same message is stored and shown as a notification
        // instead of reaching the runner.
        controller.pause();
        RunnerJNILib.pushResults.clear();
        receive(data);
        assertTrue(RunnerJNILib.pushResults.isEmpty());
        Notification posted = notifications().getAllNotifications().get(0);
        assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));

        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A message with neither title nor message key still posts a notification, with empty
        // title and text.
        receive(new HashMap<String, String>());
        posted = notifications().getAllNotifications().get(0);
        assertEquals("", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void resumeDeliversStoredMessagesWithTheirTypesThenEmptiesTheStore() throws Exception {
        // Both kinds are queued while paused: one remote message and one local alarm set 0 seconds
        // out and fired at once.
        controller.pause();
        Map<String, String> data = new HashMap<String, String>();
        data.put("gift", "coins");
        receive(data);
        activity.mFcmPush.pushLocalNotification(0, "Reminder", "Play again", "local-data");
        fireNextAlarm();
        assertTrue(notifications().size() > 0);
        RunnerJNILib.pushResults.clear();

        // onResume runs deliverStoredMessages: stored messages arrive in the order received,
        // remote before local, and the notifications are cleared.
        controller.resume();
        assertEquals(2, RunnerJNILib.pushResults.size());
        assertArrayEquals(new Object[] {data.toString(), fcmPush.PUSH_EVENT_REMOTE}, RunnerJNILib.pushResults.get(0));
        assertArrayEquals(new Object[] {"local-data", fcmPush.PUSH_EVENT_LOCAL}, RunnerJNILib.pushResults.get(1));
        assertEquals(0, notifications().size());

        // A second pause and resume adds nothing, which shows the store was emptied by the first
        // delivery.
        controller.pause().resume();
        assertEquals(2, RunnerJNILib.pushResults.size());
    }

    @Test
    public void localNotificationsAreSetReadAndCancelled() {
        fcmPush push = activity.mFcmPush;
        long before = System.currentTimeMillis();
        // Two alarms at 60 and 120 seconds; the first must trigger no earlier than now plus 60 ×
        // 1000 ms.
        push.pushLocalNotification(60, "First", "One", "d1");
        push.pushLocalNotification(120, "Second", "Two", "d2");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
        assertTrue(scheduled.get(0).triggerAtTime >= before + 60000);

        // jCreateDsMap gives a map id whose contents are read back from RunnerJNILib.dsMaps;
        // pushGetLocalNotification fills it and returns the index, or -1 past the end.
        int map = RunnerJNILib.jCreateDsMap(null, null, null);
        assertEquals(1, push.pushGetLocalNotification(1, map));
        assertEquals("Second", RunnerJNILib.dsMaps.get(map).get("title"));
        assertEquals("Two", RunnerJNILib.dsMaps.get(map).get("message"));
        assertEquals("d2", RunnerJNILib.dsMaps.get(map).get("data"));
        assertEquals(-1, push.pushGetLocalNotification(2, map));

        // Cancelling index 0 returns 1 and removes both its alarm and its pending entry, so
        // "Second" moves to index 0 and index 1 becomes -1; an empty index returns 0.
        assertEquals(1, push.pushCancelLocalNotification(0));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(0, push.pushGetLocalNotification(0, map));
        assertEquals("Second", RunnerJNILib.dsMaps.get(map).get("title"));
        assertEquals(-1, push.pushGetLocalNotification(1, map));
        assertEquals(0, push.pushCancelLocalNotification(5));
    }

    @Test
    public void firedAlarmReachesTheRunnerAndLeavesThePendingList() throws Exception {
        // An alarm fired in the foreground goes straight to the runner, leaves the pending list
        // and posts no notification.
        activity.mFcmPush.pushLocalNotification(0, "Reminder", "Play again", "local-data");
        fireNextAlarm();
        assertArrayEquals(new Object[] {"local-data", fcmPush.PUSH_EVENT_LOCAL}, lastPush());
        // Only the -1 return, meaning nothing pending at index 0, is checked here, so the map id
        // passed is -1.
        assertEquals(-1, activity.mFcmPush.pushGetLocalNotification(0, -1));
        assertEquals(0, notifications().size());
    }

    @Test
    public void removeOldStoredAlarmsDropsOnlyPassedOnes() {
        fcmPush push = activity.mFcmPush;
        long now = System.currentTimeMillis();
        // Stored in this order: 1000 ms past, 60000 ms ahead, 5 ms past.
        push.storePendingLocalAlarm("past", "", "", now - 1000);
        push.storePendingLocalAlarm("future", "", "", now + 60000);
        push.storePendingLocalAlarm("past too", "", "", now - 5);

        // Against the same now both past entries are dropped and "future" shifts to index 0,
        // leaving index 1 empty.
        fcmPush.removeOldStoredAlarms(activity, now);
        assertEquals(0, push.pushGetLocalNotification(0, -1));
        assertEquals(-1, push.pushGetLocalNotification(1, -1));
        assertTrue(fcmPush.getStoredPendingLocalAlarm(activity, 0).contains("future"));
    }
}
