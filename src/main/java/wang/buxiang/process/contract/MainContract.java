package wang.buxiang.process.contract;

import android.content.Context;

import wang.buxiang.process.presenter.ProcessItem;

/**
 * What the main screen of the view version and its presenter offer each other.
 */
public interface MainContract {

    /**
     * The screen's side: shows the user and is handed the presenter that drives it.
     */
    interface View {
        void showUser(Object user);

        /**
         * Presenters call this from their constructor, so the view holds its presenter once that
         * presenter exists.
         */
        void setPresenter(ProcessItem item);

        void onComplete();
    }

    /**
     * Adds no new method: start repeats the one from ProcessItem, so any ProcessItem caller can
     * start it.
     */
    interface Presenter extends ProcessItem {
        void start(Context context);
    }
}
