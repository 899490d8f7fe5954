package wang.buxiang.process.view;

import wang.buxiang.wheel.splash.GdtSplashActivity;

/**
 * The splash screen; it leads to the main screen.
 */
public class StartupActivity extends GdtSplashActivity {

    /**
     * The main screen sits in process.ui, not in this package.
     */
    @Override
    public Class getMainActivityClass() {
        return wang.buxiang.process.ui.MainActivity.class;
    }
}
