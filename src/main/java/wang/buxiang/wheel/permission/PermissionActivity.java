package wang.buxiang.wheel.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for getPermissions() once the screen is created and calls onPermissionsGranted() when all
 * of them are granted; a denial finishes the screen, so the next start asks again.
 */
public abstract class PermissionActivity extends AppCompatActivity {

    public abstract List<String> getPermissions();

    public abstract void onPermissionsGranted();

    /**
     * Runs after the subclass's onCreate, so its layout is set when onPermissionsGranted comes.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        List<String> missing = new ArrayList<>();
        // Only permissions not yet granted are asked for. When none are missing, the callback runs
        // at once with no prompt.
        for (String permission : getPermissions()) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionsGranted();
        } else {
            // The request code is 0, and onRequestPermissionsResult does not check it.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial ends the screen. When grantResults is empty, the loop finds no denial
        // and onPermissionsGranted runs.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "需要这些权限才能启动", Toast.LENGTH_SHORT).show();
                // The return after finish keeps onPermissionsGranted from running.
                finish();
                return;
            }
        }
        onPermissionsGranted();
    }
}
