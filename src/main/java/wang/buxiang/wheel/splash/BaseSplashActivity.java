/*
 * A base splash screen that asks for a fixed set of permissions, reads the app's version name, and
 * moves to the subclass's main activity only while it is in the foreground. The jumpPending flag
 * connects the lifecycle to jumpToMain. onResume sets it and onPause clears it, so a jump
 * requested while resumed happens at once. A jump requested while paused is recorded and carried
 * out at the next onResume. appId and posId are reset to null in onCreate, so subclasses must
 * assign them after super.onCreate.
 */
package wang.buxiang.wheel.splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import wang.buxiang.process.R;
import wang.buxiang.wheel.permission.PermissionActivity;

public abstract class BaseSplashActivity extends PermissionActivity {
    Handler handler = new Handler();
    /**
     * When true, the activity is resumed with no jump done yet, or a jump was requested while it
     * was paused.
     */
    boolean jumpPending = false;
    // params
    int logoResId;
    String appId, posId, appVersion;
    Class targetActivity;


    /**
     * Read once in onCreate; the returned class is the target of the Intent.
     */
    public abstract Class getMainActivityClass();

    @Override
    public void onPermissionsGranted() {
    }

    @Override
    public List<String> getPermissions() {
        List<String> ret = new ArrayList<>();
        ret.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ret.add(Manifest.permission.READ_PHONE_STATE);
        ret.add(Manifest.permission.ACCESS_FINE_LOCATION);
        ret.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        ret.add(Manifest.permission.CAMERA);
        return ret;
    }

    // The first call only marks the jump as pending; the next one performs it
    final void jumpToMain() {
        if (jumpPending) {
            // Clearing the flag before finish keeps a later onResume from starting the target a
            // second time.
            startActivity(new Intent(this, targetActivity));
            jumpPending = false;
            finish();
        } else {
            jumpPending = true;
        }
    }


    @Override
    public void onCreate(Bundle loadState) {
        super.onCreate(loadState);

        appId = null;
        posId = null;
        targetActivity = getMainActivityClass();

        // default params
        logoResId = R.mipmap.ic_launcher_foreground;
        PackageManager pm = getPackageManager();
        try {
            // If the lookup fails, appVersion stays null.
            appVersion = pm.getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so the user can't leave the splash screen with it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, the next jumpToMain call only records the request instead of starting an
        // activity.
        jumpPending = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the ad closes while paused, so jumpToMain sets the flag; on return this check
        // sees true, and the second call performs the jump.
        if (jumpPending) {
            jumpToMain();
        }
        // Sets the flag after any jump, which arms immediate jumps for the rest of this resumed
        // period.
        jumpPending = true;
    }

}
