/*
 * Sends the library's log messages to two independent outlets held in static state. An optional
 * LogEventListener receives every message at every level. Android's Log, under a fixed tag, writes
 * a message only when logging is enabled and its level is at or above lowestLevel. The
 * one-argument methods forward to the two-argument ones with a null throwable.
 */
package co.welvito.ads.mediation.logger;

import android.util.Log;

/**
 * This class is used to provide log for library
 */
public final class AdsATALog {
    private static String TAG = "WelviTo-1.13.1";
    public static boolean logEnabled = false;
    /**
     * Minimum Android priority written to Log; priorities rise from VERBOSE through DEBUG, INFO
     * and WARN to ERROR, so with the default INFO, d and v calls are not written.
     */
    public static int lowestLevel = Log.INFO;

    private static LogEventListener logEventListener;

    public static void setLogEventListener(LogEventListener logEventListener) {
        AdsATALog.logEventListener = logEventListener;
    }

    public static void logLongText(String msg) {
        if (logEnabled && lowestLevel <= Log.VERBOSE) {
            // Emits the text in pieces of at most 1000 characters, so a 2500-character message
            // becomes three verbose calls of 1000, 1000 and 500; the gate above also keeps these
            // pieces from the listener when verbose output is off.
            while (msg.length() > 0) {
                if (msg.length() > 1000) {
                    String firstSymbols = msg.substring(0, 1000);
                    msg = msg.substring(1000);
                    AdsATALog.v(firstSymbols);
                } else {
                    AdsATALog.v(msg);
                    msg = "";
                }
            }
        }
    }

    public static void setLogEnabled(boolean logEnabled) {
        AdsATALog.logEnabled = logEnabled;
    }

    public static void setLogLevel(int level) {
        // A level of 0 turns output off; any other value both enables output and becomes the
        // threshold.
        AdsATALog.logEnabled = level != 0;
        AdsATALog.lowestLevel = level;
    }

    public static void d(String msg) {
        d(msg, null);
    }

    public static void e(String msg) {
        e(msg, null);
    }

    public static void i(String msg) {

        i(msg, null);
    }

    public static void w(String msg) {

        w(msg, null);
    }

    public static void v(String msg) {
        v(msg, null);
    }


    public static void d(String msg, Throwable e) {
        // The listener is called before the enabled and level check, so it receives messages even
        // while logging is disabled.
        if (logEventListener != null) {
            logEventListener.onLogD(msg, e);
        }
        if (logEnabled && lowestLevel <= Log.DEBUG) {
            Log.d(TAG, msg, e);
        }
    }

    public static void e(String msg, Throwable e) {
        if (logEventListener != null) {
            logEventListener.onLogE(msg, e);
        }
        if (logEnabled && lowestLevel <= Log.ERROR) {
            Log.e(TAG, msg, e);
        }
    }

    public static void i(String msg, Throwable e) {
        if (logEventListener != null) {
            logEventListener.onLogI(msg, e);
        }
        if (logEnabled && lowestLevel <= Log.INFO) {
            Log.i(TAG, msg, e);
        }
    }

    public static void w(String msg, Throwable e) {
        if (logEventListener != null) {
            logEventListener.onLogW(msg, e);
        }
        if (logEnabled && lowestLevel <= Log.WARN) {
            Log.w(TAG, msg, e);
        }
    }

    public static void v(String msg, Throwable e) {
        if (logEventListener != null) {
            logEventListener.onLogV(msg, e);
        }
        if (logEnabled && lowestLevel <= Log.VERBOSE) {
            Log.v(TAG, msg, e);
        }
    }
}
