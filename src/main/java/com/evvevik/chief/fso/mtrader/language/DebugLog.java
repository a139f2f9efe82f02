/*
 * Process-wide logging switch. logWarning writes through android.util.Log only while enabled is
 * true and the given level is Log.WARN; every other level is dropped.
 */
package com.evvevik.chief.fso.mtrader.language;

import android.util.Log;

public class DebugLog {
    private static final DebugLog instance = new DebugLog();

    /**
     * Starts false, and disable() sets it back to false.
     */
    private boolean enabled = false;

    private DebugLog() {
    }

    public static DebugLog getInstance() {
        return instance;
    }

    public void disable() {
        enabled = false;
    }

    public void logWarning(String tag, String msg, int traceLevel) {
        if (enabled) {
            // only warnings are written
            switch (traceLevel) {
                case Log.WARN: {
                    Log.w(tag, msg);
                    break;
                }

                default:
                    break;
            }
        }
    }

}
