package wang.buxiang.process.http;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.IOException;

import wang.buxiang.process.R;
import wang.buxiang.process.http.request.BaseRequest;
import wang.buxiang.process.util.AppConfig;
import wang.buxiang.process.util.AppUtils;
import wang.buxiang.process.util.MyApplication;

/**
 * Sends requests to the server as JSON on a worker thread, through the wheel library's client.
 */
public class HttpClient {

    /**
     * Answers on the main thread of context.
     */
    public void send(Context context, BaseRequest request, HttpCallback callback) {
        // Only this overload posts the answer to the main looper; the others call back on the
        // worker thread.
        send(request, callback, new Handler(context.getMainLooper()));
    }

    /**
     * Answers on the worker thread.
     */
    public void send(BaseRequest request, HttpCallback callback) {
        send(request, callback, null);
    }

    /**
     * Sends without waiting for the answer; callback may be null.
     */
    public void sendQuietly(BaseRequest request, HttpCallback callback) {
        send(request, callback, null);
    }

    /**
     * Every send starts its own thread; there is no queue or limit.
     */
    private void send(final BaseRequest request, final HttpCallback callback, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    // Any IOException becomes onFailure; other exceptions are not caught and end
                    // the thread.
                    final String body = wang.buxiang.wheel.http.HttpClient.execute(AppConfig.SERVER, request);
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    };
                } catch (final IOException e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e.getMessage());
                        }
                    };
                }
                // A null callback drops the answer after the request has still run.
                if (callback == null) {
                    return;
                }
                // With no handler the callback runs on this worker thread, so it must not touch
                // views.
                if (handler == null) {
                    answer.run();
                } else {
                    handler.post(answer);
                }
            }
        }).start();
    }

    /**
     * Downloads the new apk with DownloadManager; the name and log of the version are kept for the
     * install screen and the id of the download for DownloadReceiver.
     */
    public static void downloadUpdate(int versionCode, String versionName, String updateLog) {
        Context context = MyApplication.getContext();
        // Keys are read back by their exact strings, so a reader must use the same spelling.
        context.getSharedPreferences("info", Context.MODE_PRIVATE).edit()
                .putString("lastDownloadVerdionName", versionName)
                .putString("lastDownloadUpdateLog", updateLog)
                .apply();
        // DownloadManager does not overwrite: an apk left from an earlier update would keep the name.
        AppUtils.getApkFile().delete();
        // The apk is always fetched from apk/process.apk under SERVER; versionCode does not pick
        // the file.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(AppConfig.SERVER + "apk/process.apk"));
        request.setTitle(context.getString(R.string.app_name) + " " + versionName);
        // Same folder and name as AppUtils.getApkFile, which the install step reads.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, AppUtils.APK_NAME);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The stored id lets a receiver tell this download apart from others.
        MyApplication.setDownloadId(manager.enqueue(request));
    }
}
