package wang.buxiang.wheel.update;

import android.content.Context;
import android.content.Intent;

import wang.buxiang.process.service.UpdateService;

/**
 * Starts the update check of UpdateService; a manual check also says when there is no new version.
 */
public class UpdateManager {
    private static UpdateManager instance;

    /**
     * Made on first use; synchronized so two threads cannot each create an instance.
     */
    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * Only the manual flag is sent, as showNewVersionTipExtra, so only a manual check reports that
     * there is no new version.
     */
    public void checkUpdate(Context context, String appName, String packageName, boolean manual) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra(UpdateService.showNewVersionTipExtra, manual);
        context.startService(intent);
    }
}
