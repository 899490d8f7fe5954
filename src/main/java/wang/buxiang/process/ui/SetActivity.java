/*
 * Settings screen backed by the same "info" preferences that MainActivity and PlayProcessActivity
 * read. Four switches start from their stored values, defaulting to true like the readers do, and
 * share one listener that writes the changed key. The text items open the store listing, open
 * feedback, start UpdateService with the new-version tip, or copy a download address to the
 * clipboard.
 */
package wang.buxiang.process.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import wang.buxiang.process.R;
import wang.buxiang.process.service.UpdateService;

/**
 * @Title SetActivity
 * @Package wang.buxiang.process.ui
 */
public class SetActivity extends BaseActivity {

    SharedPreferences preferences;

    /**
     * Created once and reused by every switch change; each change is applied on its own.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initPreferences();
        initViews();
    }

    private void initPreferences() {
        preferences = getSharedPreferences("info", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    private void initViews() {
        Switch showNextSwitch = (Switch) findViewById(R.id.switch_show_next);
        // The true default matches the default used where each key is read, so an unset key both
        // shows the switch on and behaves as on.
        showNextSwitch.setChecked(preferences.getBoolean("showNextProcess",true));
        showNextSwitch.setOnCheckedChangeListener(switchListener);

        Switch showPreSwitch = (Switch) findViewById(R.id.switch_show_pre);
        showPreSwitch.setChecked(preferences.getBoolean("showPreProcess",true));
        showPreSwitch.setOnCheckedChangeListener(switchListener);

        Switch autoOpenSwitch = (Switch) findViewById(R.id.switch_auto_open);
        autoOpenSwitch.setChecked(preferences.getBoolean("autoOpenProcess",true));
        autoOpenSwitch.setOnCheckedChangeListener(switchListener);

        Switch showProgressSwitch = (Switch) findViewById(R.id.switch_show_process);
        showProgressSwitch.setChecked(preferences.getBoolean("showProgress", true));
        showProgressSwitch.setOnCheckedChangeListener(switchListener);

        findViewById(R.id.tv_good).setOnClickListener(clickListener);
        findViewById(R.id.tv_feedback).setOnClickListener(clickListener);
        findViewById(R.id.tv_checkupdate).setOnClickListener(clickListener);
        findViewById(R.id.tv_share).setOnClickListener(clickListener);
    }

    /**
     * Maps the switch id to its preference key; any other id returns before apply.
     */
    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();

            if (id == R.id.switch_show_next) {
                editor.putBoolean("showNextProcess", isChecked);
            } else if (id == R.id.switch_show_pre) {
                editor.putBoolean("showPreProcess", isChecked);
            } else if (id == R.id.switch_auto_open) {
                editor.putBoolean("autoOpenProcess", isChecked);
            } else if (id == R.id.switch_show_process) {
                editor.putBoolean("showProgress", isChecked);
            } else {
                return;
            }
            editor.apply();
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Intent intent = null;

            if (id == R.id.tv_good) {
                // Opens the store listing by package id through ACTION_VIEW, in a new task.
                Uri uri = Uri.parse("market://details?id=wang.buxiang.process");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (id == R.id.tv_feedback) {
                intent = new Intent(SetActivity.this,FeedBackActivity.class);
            } else if (id == R.id.tv_checkupdate) {
                // Same storage permission pair and request code 1 as MainActivity. When access is
                // already granted, UpdateService is started with showNewVersionTipExtra set to
                // true, unlike the start from MainActivity, which passes no extra.
                if (ActivityCompat.checkSelfPermission(SetActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(SetActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SetActivity.this,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                } else {
                    startService(new Intent(SetActivity.this, UpdateService.class)
                            .putExtra(UpdateService.showNewVersionTipExtra,true));
                }
                // Both permission branches return here, because neither opens an activity.
                return;
            } else if(id == R.id.tv_share) {
                ClipboardManager cmb = (ClipboardManager) SetActivity.this
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is the app name and the text is a fixed download address.
                cmb.setPrimaryClip(ClipData.newPlainText(
                        SetActivity.this.getString(R.string.app_name),
                        "http://downloads.example:9999/apk/process.apk"));
                Toast.makeText(SetActivity.this, "下载连接已经复制",Toast.LENGTH_SHORT).show();
                return;
            } else {
                return;
            }
            // Only the store and feedback branches reach here with an intent.
            startActivity(intent);
        }
    };
}
