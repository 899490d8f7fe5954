/*
 * A splash screen that shows a third-party splash ad (com.qq.e SplashAD) once permissions are
 * granted. Its layout holds a placeholder image, a skip label, the version text and the logo. Ad
 * callbacks drive the screen: presenting the ad hides the placeholder, and each tick rewrites the
 * skip label with the remaining seconds. Dismissal asks for the jump to the main activity, and a
 * failure keeps the placeholder up and asks for the jump after three seconds. Every jump goes
 * through the base class's foreground check.
 */
package wang.buxiang.wheel.splash;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import wang.buxiang.wheel.R;
import wang.buxiang.wheel.log.Logger;

public abstract class GdtSplashActivity extends BaseSplashActivity {
    private ImageView splashHolder;
    private TextView skipView;
    ViewGroup splashContainer;

    SplashADListener adListener = new SplashADListener() {
        @Override
        public void onADClicked() {
            Logger.getInstance().log("FAN_GDTStartupActivity", "onADClicked");
        }

        @Override
        public void onADDismissed() {
            Logger.getInstance().log("FAN_GDTStartupActivity", "onADDismissed");
            // Goes straight to the main activity if resumed; otherwise the jump waits for the next
            // onResume.
            jumpToMain();
        }

        @Override
        public void onADExposure() {
            Logger.getInstance().log("FAN_GDTStartupActivity", "onADExposure:");
        }

        @Override
        public void onADPresent() {
            Logger.getInstance().log("FAN_GDTStartupActivity", "onADPresent");
            splashHolder.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            Logger.getInstance().log("FAN_GDTStartupActivity", "onADClicked:" + millisUntilFinished);
            // The label reads skip plus whole seconds, rounded. For example, 4600 ms gives 4.6,
            // which rounds to 5, and 4400 ms gives 4.
            skipView.setText(String.format("跳过%d", Math.round(millisUntilFinished / 1000f)));
        }

        @Override
        public void onNoAD(AdError adError) {
            Logger.getInstance().log("FAN_GDTStartupActivity", "onNoAD:" + adError.getErrorMsg());
            splashHolder.setVisibility(View.VISIBLE);
            // handler is the base class's field. The delay keeps the placeholder visible for 3000
            // ms before the jump request.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    jumpToMain();
                }
            }, 3000);
        }
    };

    @Override
    public final void onPermissionsGranted() {
        super.onPermissionsGranted();
        // Passes appId and posId, which are null unless a subclass set them after super.onCreate.
        // It also needs splashContainer and skipView, which onCreate must have looked up first.
        new SplashAD(this, splashContainer, skipView, appId, posId, adListener, 0);
    }


    @Override
    public void onCreate(Bundle loadState) {
        super.onCreate(loadState);
        // Runs after super.onCreate, so appVersion and logoResId are already set when the version
        // text and logo are filled in.
        setContentView(R.layout.activity_gdt_startup);

        splashContainer = (ViewGroup) findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        splashHolder = (ImageView) findViewById(R.id.splash_holder);
        ((TextView) findViewById(R.id.tv_version)).setText("v" + appVersion);
        ((ImageView) findViewById(R.id.img_icon)).setImageResource(logoResId);
    }
}
