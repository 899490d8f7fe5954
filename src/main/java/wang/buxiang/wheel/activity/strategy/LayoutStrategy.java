package wang.buxiang.wheel.activity.strategy;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Dresses an activity in one style; built with the activity it dresses.
 */
public abstract class LayoutStrategy {
    /**
     * The activity whose window every subclass styles.
     */
    protected final AppCompatActivity activity;

    public LayoutStrategy(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Colours the status bar (Android 5.0 and later).
     */
    protected void setStatusBarColor(int colorRes) {
        // Window.setStatusBarColor exists from API 21. Older devices keep the theme's colour.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
