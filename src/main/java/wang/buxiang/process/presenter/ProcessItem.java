package wang.buxiang.process.presenter;

import android.content.Context;

/**
 * A presenter of the view version: start loads what its screen shows.
 */
public interface ProcessItem {
    /**
     * Receives a Context because presenters reach the database, location and system services
     * through it.
     */
    void start(Context context);
}
