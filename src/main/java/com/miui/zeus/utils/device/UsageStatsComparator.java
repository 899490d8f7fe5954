/*
 * Orders usage stats by lastTimeUsed, newest first, so the most recently used entry sorts to the
 * front; equal times compare as 0.
 */
package com.miui.zeus.utils.device;

import android.app.usage.UsageStats;

import java.util.Comparator;

final class UsageStatsComparator implements Comparator<UsageStats> {
    @Override
    public final int compare(UsageStats us1, UsageStats us2) {
        return us1.getLastTimeUsed() > us2.getLastTimeUsed() ? -1 : (us1.getLastTimeUsed() == us2.getLastTimeUsed()) ? 0 : 1;
    }
}
