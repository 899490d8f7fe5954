package wang.buxiang.wheel.user;

/**
 * A user of the server (Gson model); icon is the address of the avatar.
 */
public class FanUser {
    /**
     * Stays 0, with icon null, for a FanUser made by new, as in UserManager's default.
     */
    long id;
    String name;
    String icon;

    public long getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }
}
