/*
 * Stand-in for the Crashlytics crash reporter, which is not served here. It keeps the log lines
 * and the exceptions that would be sent with a crash report.
 */
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics {
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());

    /**
     * Priority and tag are ignored here; Crashlytics also writes them to logcat.
     */
    public static void log(int priority, String tag, String msg) {
        logs.add(msg);
    }

    public static void logException(Throwable throwable) {
        exceptions.add(throwable);
    }
}
