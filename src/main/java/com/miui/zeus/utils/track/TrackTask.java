/*
 * Background task that hands one config key and one action to TrackUtils.analytics when the thread
 * pool runs it.
 */
package com.miui.zeus.utils.track;

import com.b.b.h;
import com.miui.zeus.utils.PrivacyUtils;
import com.miui.zeus.utils.task.BaseTask;

final class TrackTask extends BaseTask {
    final String configKey;
    final com.b.b.a_2 action;

    TrackTask(String tag, String taskName, String key, com.b.b.a_2 action) {
        super(tag, taskName);
        configKey = key;
        this.action = action;
    }

    @Override
    protected final void doWork() {
        // The last argument is h.a_2.TYPE_GUID under privacy restriction and TYPE_DEFAULT
        // otherwise.
        TrackUtils.analytics.a(configKey).a("com.miui.systemAdSolution", action, PrivacyUtils.isPrivacyRestricted() ? h.a_2.TYPE_GUID : h.a_2.TYPE_DEFAULT);
    }
}
