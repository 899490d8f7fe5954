/*
 * A lazily created single Logger that writes info-level Android log messages only while its public
 * enabled flag is true; it starts disabled.
 */
package wang.buxiang.wheel.log;

import android.util.Log;

public final class Logger {
    public boolean enabled;
    private static Logger instance;

    private Logger() {
        enabled = false;
    }

    public final void log(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static Logger getInstance() {
        // Created on the first call, and later calls return that same object.
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }
}
