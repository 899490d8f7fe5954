/*
 * Screen that shows the installed version name next to the version name and update log saved in
 * the "info" SharedPreferences. Its button starts installation through AppUtils.installApk.
 * Missing preferences fall back to "1.0" and a default log text, and the installed name falls back
 * to "1.0" if the package lookup fails. The permission result callback installs once
 * REQUEST_INSTALL_PACKAGES reports as granted.
 */
package wang.buxiang.process.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import wang.buxiang.process.R;
import wang.buxiang.process.util.AppUtils;

public class InstallNewApkActivity extends Activity {

    SharedPreferences prefs;
    PackageManager packageManager;
    PackageInfo packageInfo;

    Button installButton;

    TextView nowVersionView;
    TextView newVersionView;
    TextView updateLogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_new_apk);
        prefs = getSharedPreferences("info", Context.MODE_PRIVATE);
        String lastDownloadVerdionName = prefs.getString("lastDownloadVerdionName", "1.0");
        String lastDownloadUpdateLog = prefs.getString("lastDownloadUpdateLog", "更新内容");
        packageManager = getPackageManager();
        String nowVersionName = "1.0";
        try {
            // packageInfo is assigned only here and stays null if the lookup throws.
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            nowVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        installButton = (Button) findViewById(R.id.bt_install);

        updateLogView = (TextView) findViewById(R.id.tv_update_log);
        nowVersionView = (TextView) findViewById(R.id.tv_now_version);
        newVersionView = (TextView) findViewById(R.id.tv_new_version);
        nowVersionView.setText("当前版本：" + nowVersionName);
        newVersionView.setText("最新版本：" + lastDownloadVerdionName);
        updateLogView.setText("更新内容：" + lastDownloadUpdateLog);


        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes right after installApk is called, whatever that call does.
                AppUtils.installApk();
                finish();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current grant state rather than grantResults, so the outcome depends only on
        // whether REQUEST_INSTALL_PACKAGES is held now, whatever request code arrived.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.REQUEST_INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED) {
            //用户同意授权
            AppUtils.installApk();
            finish();

        }
    }
}
