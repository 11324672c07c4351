/*
 * Stand-in for the game runner's bridge to its native engine. Instead of handing the calls to the
 * game, it keeps them, so that what the game would read back stays readable.
 */
package com.yoyogames.runner;

import com.velnofen.pics.RunnerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunnerJNILib {
    /** The ds_maps made by jCreateDsMap; a map's index is its id. */
    public static final List<Map<String, String>> dsMaps = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Queued async events: {ds_map id, event type}. */
    public static final List<int[]> asyncEvents = Collections.synchronizedList(new ArrayList<int[]>());
    /** GCMPushResult calls: {data, type}. */
    public static final List<Object[]> pushResults = Collections.synchronizedList(new ArrayList<Object[]>());
    /** callreward calls: {id, value, text, calling thread}. */
    public static final List<Object[]> rewards = Collections.synchronizedList(new ArrayList<Object[]>());

    public static int jCreateDsMap(String[] keys, String[] values, double[] numbers) {
        synchronized (dsMaps) {
            dsMaps.add(new HashMap<String, String>());
            return dsMaps.size() - 1;
        }
    }

    public static void DsMapAddString(int map, String key, String value) {
        dsMaps.get(map).put(key, value);
    }

    public static void dsMapAddString(int map, String key, String value) {
        DsMapAddString(map, key, value);
    }

    public static void CreateAsynEventWithDSMap(int map, int type) {
        asyncEvents.add(new int[] {map, type});
    }

    public static void GCMPushResult(String data, int type, boolean success) {
        pushResults.add(new Object[] {data, type});
    }

    public static void callreward(int id, int value, String text) {
        rewards.add(new Object[] {id, value, text, Thread.currentThread()});
    }

    public static void ExitApplication() {
        RunnerActivity.CurrentActivity.finish();
    }
}
