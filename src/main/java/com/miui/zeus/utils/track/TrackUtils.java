/*
 * Checks privacy consent and input, then queues a TrackTask on the shared thread pool, so the work
 * runs on the pool rather than on the caller's thread.
 */
package com.miui.zeus.utils.track;

import android.text.TextUtils;

import com.b.b.c;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.GlobalHolder;
import com.miui.zeus.utils.PrivacyUtils;
import com.miui.zeus.utils.ThreadPool;

public final class TrackUtils {
    /**
     * Built once when the class loads, from the global context. The static block then passes the
     * debug flag to it.
     */
    static c analytics = c.a(GlobalHolder.getContext());

    static {
        analytics.a(GlobalHolder.isDebugOn());
    }

    public static void track(String key, com.b.b.a_2 event) {
        // Under restrictions, tracking needs the user's consent
        boolean isTrackAllowed = !PrivacyUtils.isPrivacyRestricted() || PrivacyUtils.hasUserConsent(GlobalHolder.getContext());
        if (!isTrackAllowed) {
            Logger.info("TrackUtils", "Track is not allowed.");
            return;
        }
        // A null action or empty key is dropped after the consent check and before any task is
        // created.
        if (event == null || TextUtils.isEmpty(key)) {
            Logger.info("TrackUtils", "Empty config key or null action");
            return;
        }
        ThreadPool.EXECUTOR.execute(new TrackTask("TrackUtils", "doTrack", key, event));
    }
}
