/*
 * Exercises the entry points a game calls directly: gm_android's reward and game-end calls,
 * tz_class's device, package and saved-data queries, and GMLException's crash report with its
 * blocking dialog. Results are read from RunnerJNILib.rewards, the Crashlytics log and exception
 * lists and the shown AlertDialog, all emptied by the base class before each test.
 */
package com.velnofen.pics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.Settings;

import com.crashlytics.android.Crashlytics;
import com.yoyogames.runner.RunnerJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.TimeZone;

/** Runner calls, device queries, saved data and the error report. */
@RunWith(RobolectricTestRunner.class)
public class RunnerCallsTest extends RunnerTestBase {

    @Test
    public void trunRewardsTheTruncatedIdFromItsOwnThread() throws Exception {
        // trun(7.9) must reward id 7, the value truncated, together with 1 and "a", on a thread
        // other than the test's; the loop waits up to 500 × 10 ms for it.
        new gm_android().trun(7.9);
        for (int i = 0; i < 500 && RunnerJNILib.rewards.isEmpty(); i++) Thread.sleep(10);

        Object[] reward = RunnerJNILib.rewards.get(0);
        // Only the first three entries are compared; the fourth is the thread the reward came
        // from.
        assertArrayEquals(new Object[] {7, 1, "a"}, Arrays.copyOf(reward, 3));
        assertNotSame(Thread.currentThread(), reward[3]);
    }

    @Test
    public void gameEndFinishesTheRunnersActivity() {
        new gm_android().game_end();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "fr")
    public void deviceQueries() {
        // The @Config qualifier sets the locale to fr for get_loc, and ANDROID_ID is given a known
        // value for tz_get_id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        tz_class tz = new tz_class();
        assertEquals("a1b2c3d4", tz.tz_get_id());
        assertEquals("com.velnofen.pics", tz.get_name());
        assertEquals("fr", tz.get_loc());

        TimeZone saved = TimeZone.getDefault();
        // get_tz is expected to return the zone's offset from UTC in milliseconds; for Berlin that
        // is 3600000, one hour, and the default zone is restored afterwards so later tests keep
        // theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals(3600000.0, tz.get_tz(), 0);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void checkPackTellsInstalledFromMissing() {
        tz_class tz = new tz_class();
        // The app's own package counts as installed and gives 1.0; an unknown one gives 0.0.
        assertEquals(1.0, tz.check_pack("com.velnofen.pics"), 0);
        assertEquals(0.0, tz.check_pack("com.example.not.installed"), 0);
    }

    @Test
    public void registrationDataIsSavedToExternalStorageAndReadBack() {
        tz_class tz = new tz_class();
        // Before any save get_reg returns an empty string; each save_reg replaces the last value,
        // and the file must exist under external storage afterwards.
        assertEquals("", tz.get_reg());

        tz.save_reg("first");
        assertEquals("first", tz.get_reg());
        tz.save_reg("second");
        assertEquals("second", tz.get_reg());
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".gokids/dataenc.bin").isFile());
    }

    /** Calls gmlMessage off the main thread, as the runner does, and returns the dialog it shows. */
    private AlertDialog reportError(String message, Thread[] caller) throws Exception {
        // gmlMessage blocks until the dialog is dismissed, so it runs on its own thread while this
        // one runs the main looper every 10 ms, up to 500 times, until a dialog appears.
        caller[0] = new Thread(() -> GMLException.gmlMessage(message, activity));
        caller[0].start();
        AlertDialog dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(10);
            idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        // Null if no dialog appeared within the wait.
        return dialog;
    }

    @Test
    public void errorReportLogsBreadcrumbsAndFrameThenBlocksUntilOk() throws Exception {
        // Twelve breadcrumbs are logged but only the last ten are kept, renumbered 0 to 9,
        // followed by the message with each CRLF turned into a space.
        for (int i = 0; i < 12; i++) GMLException.crashReport_log("step " + i);
        String message = "ERROR in\r\naction number 1\r\nof Step Event0 for object obj_hero:\r\n"
                + "Division by zero\r\n stack frame is gml_Object_obj_hero_Step_0 (line 4)";
        String cleaned = message.replace("\r\n", " ");

        Thread[] caller = new Thread[1];
        AlertDialog dialog = reportError(message, caller);

        assertEquals(Arrays.asList("0: step 2", "1: step 3", "2: step 4", "3: step 5", "4: step 6",
                "5: step 7", "6: step 8", "7: step 9", "8: step 10", "9: step 11", cleaned), Crashlytics.logs);
        // The reported frame is built from the cleaned message: class from the name after "for
        // object", method from the name after "stack frame is", file from that name plus the hex
        // hash, which is also the exception's message.
        StackTraceElement frame = Crashlytics.exceptions.get(0).getStackTrace()[0];
        String hash = Integer.toHexString(cleaned.hashCode());
        assertEquals("obj_hero", frame.getClassName());
        assertEquals("gml_Object_obj_hero_Step_0", frame.getMethodName());
        assertEquals("gml_Object_obj_hero_Step_0_" + hash, frame.getFileName());
        assertEquals(hash, Crashlytics.exceptions.get(0).getMessage());
        // By default the dialog shows a fixed text, not the error.
        assertEquals("\nInternal application error! :(\n", shadowOf(dialog).getMessage().toString());

        // After 50 ms the caller is still blocked; only pressing OK and running the looper lets
        // gmlMessage return.
        Thread.sleep(50);
        assertTrue(caller[0].isAlive());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        caller[0].join(5000);
        assertFalse(caller[0].isAlive());
    }

    @Test
    public void errorReportWithoutMarksUsesDefaultsAndCanShowTheRawText() throws Exception {
        // The flag is set through a static call, so it is reset in finally to keep it from
        // reaching later tests.
        GMLException.showErrorText(true);
        try {
            Thread[] caller = new Thread[1];
            AlertDialog dialog = reportError("plain failure", caller);

            // With neither "for object" nor "stack frame is" in the text, the frame falls back to
            // unknown_object and gml_common.
            StackTraceElement frame = Crashlytics.exceptions.get(0).getStackTrace()[0];
            assertEquals("unknown_object", frame.getClassName());
            assertEquals("gml_common", frame.getMethodName());
            assertEquals("plain failure", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            caller[0].join(5000);
        } finally {
            GMLException.showErrorText(false);
        }
    }
}
