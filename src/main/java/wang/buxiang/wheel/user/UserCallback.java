package wang.buxiang.wheel.user;

/**
 * Told when a user has signed in.
 */
public interface UserCallback {
    /**
     * Called with the user that the sign-in returned.
     */
    void onLogin(FanUser user);
}
