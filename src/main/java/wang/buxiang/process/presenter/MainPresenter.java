/*
 * Connects a MainContract.View to the wheel library's UserManager. The constructor registers
 * itself with the view, and start hands the current user, as UserManager returns it, to showUser.
 */
package wang.buxiang.process.presenter;

import android.content.Context;

import wang.buxiang.process.contract.MainContract;
import wang.buxiang.wheel.user.UserManager;

/**
 * Presenter of view.MainActivity: shows the current user.
 */
public class MainPresenter implements MainContract.Presenter {
    private final MainContract.View view;

    public MainPresenter(MainContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start(Context context) {
        view.showUser(UserManager.getInstance().getUser());
    }
}
