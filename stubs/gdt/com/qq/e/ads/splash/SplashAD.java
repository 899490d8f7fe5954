/*
 * Stand-in for the GDT ad SDK's splash ad (the ad service is not rebuilt): no ad can be fetched, so
 * it always reports no ad to the listener, on the main thread, as the SDK does when it has none.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    public SplashAD(Activity activity, ViewGroup container, View skipContainer, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        final AdError error = TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)
                ? new AdError(4001, "no app id or position id")
                : new AdError(5004, "no ad service");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(error);
            }
        });
    }
}
