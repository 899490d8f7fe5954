/*
 * Picks one of three themes from AppConfig.Style.current; setTheme only takes effect if it is
 * called before the activity inflates its views.
 */
package wang.buxiang.process.util;

import android.app.Activity;

import wang.buxiang.process.R;

/**
 * Sets an activity's theme after the configured style (AppConfig.Style.current).
 */
public class ThemeHelper {

    public static void apply(Activity activity) {
        switch (AppConfig.Style.current) {
            case AppConfig.Style.PRIMARY:
                activity.setTheme(R.style.AppTheme_Primary);
                break;
            case AppConfig.Style.SECONDARY:
                activity.setTheme(R.style.AppTheme_Secondary);
                break;
            // DEFAULT and any unknown value both get AppTheme.
            default:
                activity.setTheme(R.style.AppTheme);
                break;
        }
    }
}
