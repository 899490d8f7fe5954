package wang.buxiang.wheel.user;

import wang.buxiang.wheel.http.FanBaseRequest;

/**
 * Signs in at the server (a new name signs up).
 */
public class FanLoginReq extends FanBaseRequest {
    String name;
    String password;

    public FanLoginReq(String name, String password) {
        // Action name handed to FanBaseRequest for sign-in; name and password go with it.
        super("fanLogin");
        this.name = name;
        this.password = password;
    }
}
