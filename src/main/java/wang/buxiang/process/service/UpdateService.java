/*
 * Background service that checks for a newer app build. It checks immediately whenever it is
 * started with an intent, and every 24 hours after that through a Runnable that reposts itself on
 * a Handler. Both paths send a CheckUpdateReq through HttpClient with the shared updateCallback,
 * which compares the returned versionCode with the installed one. A higher code shows a toast and
 * calls HttpClient.downloadUpdate. Otherwise a "latest version" toast appears only while
 * showNewVersionTip is true; the start intent sets that flag and the periodic check clears it.
 */
package wang.buxiang.process.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import wang.buxiang.process.http.HttpCallback;
import wang.buxiang.process.http.HttpClient;
import wang.buxiang.process.http.request.CheckUpdateReq;

public class UpdateService extends Service {

    public static String showNewVersionTipExtra = "SHOW_NEW_VERSION_TIP";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which still fits in an int.
     */
    int checkIntervalMillis = 24 * 60 * 60 * 1000; //每天检查一次是否有新版
    boolean showNewVersionTip = false;

    Handler handler = new Handler();


    public UpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first timed check runs one full interval after creation; the immediate check comes
        // from onStartCommand instead.
        handler.postDelayed(periodicCheck, checkIntervalMillis);

    }

    @Override
    public void onDestroy() {
        // Removing the pending Runnable breaks the self-rescheduling loop; otherwise the Handler
        // would keep running checks after the service is destroyed.
        handler.removeCallbacks(periodicCheck);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            //立即检查一次
            new HttpClient().send(new CheckUpdateReq(), updateCallback);
            showNewVersionTip = intent.getBooleanExtra(showNewVersionTipExtra, false);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    Runnable periodicCheck = new Runnable() {
        @Override
        public void run() {
            //再延迟一段时间
            handler.postDelayed(this, checkIntervalMillis);
            new HttpClient().send(new CheckUpdateReq(), updateCallback);
            showNewVersionTip = false;
        }
    };

    HttpCallback updateCallback = new HttpCallback() {
        @Override
        public void onSuccess(String response) {
            try {
                JSONObject object = new JSONObject(response);
                int versionCode = object.getInt("versionCode");
                String versionName = object.getString("versionName");
                String updateLog = object.getString("updateLog");

                // Compares integer version codes: for example, a server code of 12 against an
                // installed 11 starts a download, while 11 against 11 does not.
                int nowVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                if (versionCode > nowVersionCode) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UpdateService.this, "发现新版本，正在下载", Toast.LENGTH_SHORT).show();
                        }
                    });
                    HttpClient.downloadUpdate(versionCode, versionName,updateLog);
                } else if (showNewVersionTip) {
                    showNewVersionTip = false;
                    //仅在请求提示时告知用户当前已是最新
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UpdateService.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {
        }
    };


}
