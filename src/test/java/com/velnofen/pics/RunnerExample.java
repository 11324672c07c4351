/*
 * Runs the extension's main flows in one sequence and prints each result to standard output
 * instead of asserting, as a readable walk-through of what the runner receives. It builds
 * RunnerActivity itself rather than extending RunnerTestBase, and does not clear the recorded
 * lists first. Each section calls the entry points a game script would, runs the main looper where
 * work is posted to it, then prints the RunnerJNILib, Crashlytics and YandexMetrica records. The
 * order matters: the paused section stores pushes that the resume section then shows delivered.
 */
package com.velnofen.pics;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AbsoluteLayout;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.MobileAds;
import com.yoyogames.runner.RunnerJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the extension the way the runner does: RunnerActivity under Robolectric, the extension
 * classes created and their entry points called as game scripts would, then prints what the runner
 * received. Run it with: mvn -B test -Dtest=RunnerExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunnerExample {

    private static void show(String what, Object value) {
        System.out.println(what + ": " + value);
    }

    /**
     * Runs queued main-thread work, such as posted handler tasks and the broadcast from a fired
     * alarm.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached the runner through GCMPushResult since the last call, as [type] data. */
    private static void showPushes(String what) {
        // push[0] is the data and push[1] the event type; clearing after printing makes the next
        // call show only newer pushes.
        for (Object[] push : RunnerJNILib.pushResults) show(what, "[type " + push[1] + "] " + push[0]);
        RunnerJNILib.pushResults.clear();
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create and resume, so the token report and
        // deliverStoredMessages have already run.
        ActivityController<RunnerActivity> runner = Robolectric.buildActivity(RunnerActivity.class).setup();
        RunnerActivity activity = runner.get();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        gm_android gm = new gm_android();
        tz_class tz = new tz_class();
        yandex ya = new yandex();

        System.out.println("== push token, reported when the runner starts");
        // Prints the token pushed during setup with its register event type.
        showPushes("GCMPushResult");

        System.out.println("== reward callback: trun(3.7)");
        gm.trun(3.7);
        // The reward comes from another thread, so this waits up to 500 × 10 ms; reward[3] is that
        // thread.
        for (int i = 0; i < 500 && RunnerJNILib.rewards.isEmpty(); i++) Thread.sleep(10);
        for (Object[] reward : RunnerJNILib.rewards) show("callreward", reward[0] + ", " + reward[1] + ", \"" + reward[2] + "\" on " + reward[3]);

        System.out.println("== device and environment queries");
        // A fixed ANDROID_ID so tz_get_id prints a known value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c7f3b2d4e61");
        show("tz_get_id", tz.tz_get_id());
        show("get_name", tz.get_name());
        show("get_tz", tz.get_tz());
        show("get_loc", tz.get_loc());

        System.out.println("== installed packages");
        show("check_pack(com.velnofen.pics)", tz.check_pack("com.velnofen.pics"));
        show("check_pack(com.example.none)", tz.check_pack("com.example.none"));

        System.out.println("== registration data");
        show("get_reg before saving", "\"" + tz.get_reg() + "\"");
        tz.save_reg("player=42");
        show("get_reg after save_reg(player=42)", tz.get_reg());

        System.out.println("== error report, from the runner's thread");
        GMLException.crashReport_log("entered room rm_level1");
        GMLException.crashReport_log("created obj_hero");
        // gmlMessage blocks until OK is pressed, so it runs on its own thread while this one polls
        // for the dialog.
        Thread caller = new Thread(() -> GMLException.gmlMessage(
                "ERROR in action number 1 of Step Event0 for object obj_hero: Division by zero stack frame is gml_Object_obj_hero_Step_0 (line 4)", activity));
        caller.start();
        AlertDialog dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(10);
            idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        // The caller should still show as blocked while the dialog is open.
        show("dialog", shadowOf(dialog).getMessage().toString().trim() + " (caller blocked: " + caller.isAlive() + ")");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        caller.join(5000);
        show("caller blocked after OK", caller.isAlive());
        for (String line : Crashlytics.logs) show("crash log", line);
        StackTraceElement frame = Crashlytics.exceptions.get(0).getStackTrace()[0];
        show("reported frame", frame.getClassName() + " / " + frame.getMethodName() + " / " + frame.getFileName());

        System.out.println("== remote push, in the foreground");
        RemoteMessage message = new RemoteMessage("sender", Collections.singletonMap("gift", "coins"));
        // With the activity resumed the remote push goes straight to the runner and is printed as
        // type PUSH_EVENT_REMOTE.
        Robolectric.setupService(gmFirebaseMessagingService.class).onMessageReceived(message);
        showPushes("GCMPushResult");

        System.out.println("== local notifications");
        fcmPush push = activity.mFcmPush;
        // 600 seconds is ten minutes; the alarm is read back at index 0, then cancelled so the
        // next scheduled alarm is the one set below.
        push.pushLocalNotification(600, "Come back", "Ten minutes passed", "reminder-1");
        int map = RunnerJNILib.jCreateDsMap(null, null, null);
        show("pushGetLocalNotification(0)", push.pushGetLocalNotification(0, map) + " " + RunnerJNILib.dsMaps.get(map));
        show("pushCancelLocalNotification(0)", push.pushCancelLocalNotification(0));
        show("pushGetLocalNotification(0) after cancel", push.pushGetLocalNotification(0, map));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // A 0-second alarm is fired at once through its PendingIntent; in the foreground
        // PushLocalAlarmReceiver passes its data straight to the runner.
        push.pushLocalNotification(0, "Now", "The alarm fired in the foreground", "reminder-2");
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();
        showPushes("alarm fired in the foreground, GCMPushResult");

        System.out.println("== remote push and alarm while the runner is suspended: stored and notified");
        // pause sets mbAppSuspended, so the remote push and the alarm are stored and notified
        // rather than passed on; showPushes should print nothing and two notifications should be
        // listed.
        runner.pause();
        Map<String, String> data = new HashMap<String, String>();
        data.put(fcmPush.KEY_NTF_TITLE, "Daily bonus");
        data.put(fcmPush.KEY_NTF_MESSAGE, "Your coins are waiting");
        Robolectric.setupService(gmFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data));
        push.pushLocalNotification(0, "Later", "The alarm fired while suspended", "reminder-3");
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();
        showPushes("GCMPushResult");
        for (Notification n : shadowOf(notifications).getAllNotifications())
            show("notification posted", n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));

        System.out.println("== stored pushes, delivered when the runner resumes");
        // onResume calls deliverStoredMessages, so both stored pushes print now and no
        // notifications should remain.
        runner.resume();
        showPushes("GCMPushResult");
        show("notifications left", shadowOf(notifications).size());

        System.out.println("== analytics");
        ya.reportEvent("level_start");
        // reportEvent sends no parameters; reportEvent_ext sends the JSON text with the event.
        ya.reportEvent_ext("level_end", "{\"score\":120}");
        for (String[] event : YandexMetrica.events) show("YandexMetrica", event[0] + " " + event[1]);

        System.out.println("== interstitial ad");
        // The block id must be set before loading, otherwise isLoadedInterstitial stays false.
        ya.initInterstitial("R-M-DEMO-1");
        ya.loadInterstitial("{\"age\":\"20\"}");
        show("isLoadedInterstitial", ya.isLoadedInterstitial());
        ya.showInterstitial();
        // Lets work posted to the main thread by showInterstitial run before the next section.
        idle();

        System.out.println("== banner ad");
        ya.setLogging(1);
        show("SDK logging after setLogging(1)", MobileAds.loggingEnabled);
        // Size 0 at position 5 places the banner bottom-left, so x prints 0 and y prints the
        // layout height minus the banner height.
        ya.addBanner("R-M-DEMO-2", 0, 5);
        idle();
        AbsoluteLayout layout = activity.findViewById(R.id.ad);
        AbsoluteLayout.LayoutParams place = (AbsoluteLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
        show("banner in R.id.ad at", place.x + ", " + place.y + " of " + layout.getWidth() + "x" + layout.getHeight());
        ya.setVisible(0);
        idle();
        // setVisible(0) makes the banner INVISIBLE, printed as 4.
        show("banner visibility after setVisible(0)", layout.getChildAt(0).getVisibility());
        ya.removeBanner();
        idle();
        show("views in R.id.ad after removeBanner", layout.getChildCount());
        // Each async event is {map id, event type}; the ad callbacks arrive as type 70 with a
        // one-key map.
        for (int[] event : RunnerJNILib.asyncEvents) show("async event type " + event[1], RunnerJNILib.dsMaps.get(event[0]));

        System.out.println("== end the game");
        gm.game_end();
        show("runner's activity finishing", activity.isFinishing());
    }
}
