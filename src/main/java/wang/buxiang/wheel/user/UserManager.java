package wang.buxiang.wheel.user;

/**
 * The current user: a default user (id 0, no avatar) until someone signs in.
 */
public class UserManager {
    private static UserManager instance;
    /**
     * Set true only by setUser; nothing here sets it back to false.
     */
    public boolean loggedIn;
    private FanUser user = new FanUser();

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public FanUser getUser() {
        return user;
    }

    /**
     * Marks the manager signed in whatever user is given, null included.
     */
    public void setUser(FanUser user) {
        this.user = user;
        loggedIn = true;
    }
}
