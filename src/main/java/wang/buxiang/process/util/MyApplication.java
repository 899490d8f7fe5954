package wang.buxiang.process.util;

import android.app.Application;
import android.content.Context;

import wang.buxiang.wheel.crash.CrashHandler;
import wang.buxiang.wheel.crash.CrashReportHandler;

/**
 * The app: reports uncaught exceptions to the server and keeps the id of the running update
 * download.
 */
public class MyApplication extends Application {

    private static Context context;
    /**
     * Holds -2 until an update download is enqueued.
     */
    private static long downloadId = -2;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept statically for helpers with no Context of their own; it is null before onCreate
        // runs.
        context = getApplicationContext();
        // Replaces any handler set before, for every thread of the process.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(CrashHandler.instance));
    }

    public static Context getContext() {
        return context;
    }

    public static long getDownloadId() {
        return downloadId;
    }

    public static void setDownloadId(long id) {
        downloadId = id;
    }
}
