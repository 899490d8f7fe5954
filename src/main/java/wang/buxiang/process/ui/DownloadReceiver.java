/*
 * Broadcast receiver for DownloadManager events. On a completed download it acts only if the id
 * matches the one MyApplication holds. It then queries DownloadManager for that id, filtered to
 * successful status, and either opens InstallNewApkActivity or shows a failure toast. Finally it
 * resets the stored id so later broadcasts for the same download are ignored. Notification clicks
 * are only printed to standard output.
 */
package wang.buxiang.process.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.Toast;

import java.util.Arrays;

import wang.buxiang.process.util.MyApplication;

public class DownloadReceiver extends BroadcastReceiver {
    public DownloadReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            //查询下载状态

            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A broadcast that lacks the id extra yields -1, which differs from the -2 reset value
            // used below.
            if (MyApplication.getDownloadId() == downloadId) {
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                // With both filters set, the cursor has a row only if this download finished
                // successfully, so moveToFirst alone decides between the install screen and the
                // failure toast.
                query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                Cursor cursor = manager.query(query);
                if (cursor.moveToFirst()) {

                    SharedPreferences prefs = context.getSharedPreferences("info", Context.MODE_PRIVATE);
                    String lastDownloadVerdionName = prefs.getString("lastDownloadVerdionName", "1.0");
                    String lastDownloadUpdateLog = prefs.getString("lastDownloadUpdateLog", "更新内容");
                    PackageManager pm = context.getPackageManager();
                    String nowVersionName = "1.0";
                    try {
                        nowVersionName = pm.getPackageInfo("wang.buxiang.process", 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    Intent intent2 = new Intent(context, InstallNewApkActivity.class);
                    // A receiver's context has no activity task, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);


                } else {
                    Toast.makeText(context, "下载更新失败", Toast.LENGTH_SHORT).show();
                }
                if (cursor != null) {
                    cursor.close();
                }

                //置为一个无效的id
                MyApplication.setDownloadId(-2);
            }
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            System.out.println("用户点击了通知");
            //点击通知栏正在下载的通知
            long[] downloadIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            // If the extra is absent, downloadIds is null and Arrays.toString prints "null".
            System.out.println("ids: " + Arrays.toString(downloadIds));
        }
    }
}
