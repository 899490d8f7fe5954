/*
 * Follows the launch path across IntroActivity, StartupActivity and MainActivity on Robolectric's
 * main looper, whose clock the tests move forward with idleFor to pin the splash timing.
 * IntroActivity keeps its start button disabled until the privacy box is ticked and, once it has
 * been started, forwards straight to the splash. The splash requests PERMISSIONS and closes when
 * one is denied; otherwise it starts MainActivity between 2.9 s and 3 s after the grant, not again
 * later, and not while it is paused.
 */
package wang.buxiang.process;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import wang.buxiang.process.ui.MainActivity;
import wang.buxiang.process.view.IntroActivity;
import wang.buxiang.process.view.StartupActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start route: intro pages, the splash with the ad stand-in, then the main screen.
 */
public class StartRouteTest extends AppTest {

    /**
     * The order matters: assertArrayEquals compares element by element, and each results array
     * below gives one code for each of these five entries.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Test
    public void introStartsOnlyOnceThePrivacyBoxIsTickedAndIsSkippedAfterwards() {
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        Button start = (Button) intro.findViewById(R.id.button);
        CheckBox agree = (CheckBox) intro.findViewById(R.id.checkBox);
        assertFalse(start.isEnabled());
        assertEquals("请阅读并同意隐私政策", start.getText().toString());
        agree.setChecked(true);
        assertTrue(start.isEnabled());
        assertEquals("开启流程", start.getText().toString());
        agree.setChecked(false);
        // Unticking the box puts the prompt back on the button.
        assertEquals("请阅读并同意隐私政策", start.getText().toString());
        agree.setChecked(true);
        start.performClick();
        assertEquals(StartupActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // A second launch after the first start never builds the pager (findViewById gives null)
        // and forwards at once to the splash.
        IntroActivity again = Robolectric.setupActivity(IntroActivity.class);
        assertNull(again.findViewById(R.id.viewPager));
        assertEquals(StartupActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void splashAsksForPermissionsThenOpensTheMainScreenOnceAfterNoAd() {
        StartupActivity splash = Robolectric.setupActivity(StartupActivity.class);
        assertArrayEquals(PERMISSIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertEquals("v1.0", text(splash.getWindow().getDecorView(), R.id.tv_version));
        assertNotNull(((ImageView) splash.findViewById(R.id.img_icon)).getDrawable());
        // The back key is consumed while the splash shows, and the activity stays open.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        // Earlier starts are cleared, so a later null means the timer has started nothing yet.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(app()).grantPermissions(PERMISSIONS);
        // Five zeros are five PERMISSION_GRANTED results.
        splash.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, 0, 0, 0, 0});
        idle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_holder).getVisibility());
        // 2900 ms pass with no start, and the next 100 ms bring the total to 3000 ms, when
        // MainActivity must be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Five more seconds must not start MainActivity a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aDeniedPermissionClosesTheSplashWithATip() {
        StartupActivity splash = Robolectric.setupActivity(StartupActivity.class);
        shadowOf(splash).clearNextStartedActivities();
        // One denial among the five results is enough to close the splash.
        splash.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, PackageManager.PERMISSION_DENIED, 0, 0, 0});
        assertEquals("需要这些权限才能启动", toast());
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void leavingTheSplashHoldsTheJumpUntilItComesBack() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
        idle();
        controller.pause();
        // Four seconds while paused is past the 3000 ms delay, yet nothing starts until the
        // activity is resumed, and then it starts at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
