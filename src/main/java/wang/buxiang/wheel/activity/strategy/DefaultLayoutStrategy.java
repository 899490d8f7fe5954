package wang.buxiang.wheel.activity.strategy;

import android.support.v7.app.AppCompatActivity;

import wang.buxiang.wheel.R;

/**
 * The default style: colours the status bar with its dark colour.
 */
public class DefaultLayoutStrategy extends LayoutStrategy {

    public DefaultLayoutStrategy(AppCompatActivity activity) {
        super(activity);
        // Runs in the constructor, so the colour takes effect as soon as the strategy is built.
        setStatusBarColor(R.color.colorPrimaryDark);
    }
}
