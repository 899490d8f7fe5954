/*
 * Turns an uncaught exception into a crash report and then passes the crash on to the handler that
 * came before it. The report holds the throwable's message, the device model, brand, display build
 * and Android release, and today's date. It is sent through the shared HttpClient, and the sending
 * thread blocks until that send completes.
 */
package wang.buxiang.wheel.crash;

import java.text.SimpleDateFormat;
import java.util.Date;

import wang.buxiang.wheel.http.HttpClient;

public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    final CrashHandler crashHandler;
    // The system's handler, which ends the process once the report is sent.
    final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public CrashReportHandler(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        ReportCrashReq request = new ReportCrashReq();
        request.setMessage(throwable.getMessage());
        request.setPhoneModel(android.os.Build.MODEL);
        request.setRomBrand(android.os.Build.BRAND);
        request.setRomVersion(android.os.Build.DISPLAY);
        request.setAndroidVersion(android.os.Build.VERSION.RELEASE);
        // Day precision only, with no time of day, in the pattern yyyy/MM/dd.
        request.setCrashTime(new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        try {
            // Waits for the send before chaining, so the report can go out before the process is
            // ended. An interrupt while waiting is swallowed, and chaining still happens.
            HttpClient.getInstance().send(request, null).join();
        } catch (InterruptedException ignored) {
        }
        // This is null when no default handler existed at construction time, and the crash then
        // ends here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
