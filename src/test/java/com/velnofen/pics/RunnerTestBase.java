/*
 * Gives each test class a newly started RunnerActivity and empty records. The RunnerJNILib,
 * Crashlytics, YandexMetrica and AdRequest lists are static, so they are cleared before the
 * activity is built, keeping the token report made at start-up in pushResults.
 */
package com.velnofen.pics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.AdRequest;
import com.yoyogames.runner.RunnerJNILib;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the runner's activity as the runner does, with the stand-ins' records emptied. */
public abstract class RunnerTestBase {
    protected ActivityController<RunnerActivity> controller;
    protected RunnerActivity activity;

    @Before
    public void startRunner() {
        RunnerJNILib.dsMaps.clear();
        RunnerJNILib.asyncEvents.clear();
        RunnerJNILib.pushResults.clear();
        RunnerJNILib.rewards.clear();
        Crashlytics.logs.clear();
        Crashlytics.exceptions.clear();
        YandexMetrica.events.clear();
        AdRequest.sent.clear();
        // setup() runs create through resume, so mFcmPush and RunnerActivity.CurrentActivity are
        // set before any test body.
        controller = Robolectric.buildActivity(RunnerActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Runs everything queued on the main looper; needed after calls that post work or send
     * broadcasts.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
