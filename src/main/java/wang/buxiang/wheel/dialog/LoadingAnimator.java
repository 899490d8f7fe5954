/*
 * Drives one ImageView through a loading, a success or a failure state. Each state uses a light or
 * a dark set of resources, chosen by comparing theme with MessageDialog.lightTheme. Any other
 * theme value, not only darkTheme, picks the dark, green or red resources. Loading uses a view
 * animation on a static image, and the result states swap in frame-animation drawables.
 */
package wang.buxiang.wheel.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import wang.buxiang.wheel.R;

public final class LoadingAnimator {
    Context context;
    ImageView imageView;
    int theme;

    public LoadingAnimator(Context context, ImageView imageView, int theme) {
        this.imageView = imageView;
        this.context = context;
        this.theme = theme;
    }

    /**
     * The running loading animation is cleared first so it doesn't keep acting on the new image.
     * The cast requires every resource passed here to inflate to an AnimationDrawable, or it
     * throws ClassCastException.
     */
    private void playAnimation(int drawableId) {
        imageView.clearAnimation();
        imageView.setImageResource(drawableId);
        ((AnimationDrawable) imageView.getDrawable()).start();
    }

    public final void showLoading() {
        // Clears any earlier animation, so calling this again restarts the loading motion.
        imageView.clearAnimation();
        imageView.setVisibility(View.VISIBLE);

        imageView.setImageResource(theme == MessageDialog.lightTheme ?
                R.drawable.ic_loading_light : R.drawable.ic_loading_dark);
        Animation animation = AnimationUtils.loadAnimation(context,
                theme == MessageDialog.lightTheme ?
                        R.anim.anim_loading_light : R.anim.anim_loading_dark);
        // A linear interpolator keeps the motion at constant speed, with no easing at the ends.
        animation.setInterpolator(new LinearInterpolator());
        imageView.setAnimation(animation);
        animation.start();
    }

    public final void showSuccess() {
        imageView.setVisibility(View.VISIBLE);
        playAnimation(theme == MessageDialog.lightTheme ? R.drawable.anim_success_white : R.drawable.anim_success_green);
    }

    public final void showFailure() {
        imageView.setVisibility(View.VISIBLE);
        playAnimation(theme == MessageDialog.lightTheme ? R.drawable.anim_fail_white : R.drawable.anim_fail_red);
    }

}
