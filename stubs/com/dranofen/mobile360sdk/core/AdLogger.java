// Stand-in for the DranoFen SDK's AdLogger: each line goes to the app's LogEventHandler when one is
// set and takes it, otherwise to logcat.
package com.dranofen.mobile360sdk.core;

import android.util.Log;

public class AdLogger {

    private final EventManager eventManager;

    AdLogger(EventManager eventManager, BaseAdView view) {
        this.eventManager = eventManager;
    }

    private void write(int priority, String tag, String message) {
        if (!eventManager.fireLogEvent(priority, tag + ": " + message)) {
            Log.println(priority, tag, message);
        }
    }

    public void debug(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public void log(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public void info(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public void warn(String tag, String message) {
        write(Log.WARN, tag, message);
    }

    public void error(String tag, String message) {
        write(Log.ERROR, tag, message);
    }

    public void logError(String tag, String message) {
        write(Log.ERROR, tag, message);
    }
}
