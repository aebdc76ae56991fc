// Stand-in for Google Analytics v4's ExceptionReporter (not served by any registry here): sends an
// uncaught exception as a fatal exception hit through its tracker, then passes it on to the
// handler it wraps.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler originalHandler;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.originalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (tracker != null) {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "exception");
            hit.put("&exd", throwable.getClass().getSimpleName() + " {" + thread.getName() + "}");
            hit.put("&exf", "1");
            tracker.send(hit);
        }
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }
}
