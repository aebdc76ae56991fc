// Stand-in for Google Analytics v4's Logger (not served by any registry here): only holds the log
// level that the project sets.
package com.google.android.gms.analytics;

public final class Logger {

    public static final class LogLevel {
        public static final int VERBOSE = 0;

        private LogLevel() {
        }
    }

    private int logLevel;

    Logger() {
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }
}
