package wang.buxiang.wheel.activity.strategy;

import android.support.v7.app.AppCompatActivity;

import wang.buxiang.wheel.R;

/**
 * The primary style: colours the status bar with its dark colour.
 */
public class PrimaryLayoutStrategy extends LayoutStrategy {

    public PrimaryLayoutStrategy(AppCompatActivity activity) {
        super(activity);
        // Runs in the constructor, so building the strategy styles the activity immediately.
        setStatusBarColor(R.color.stylePrimaryDark);
    }
}
