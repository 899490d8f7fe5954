/*
 * Bundles a new process for the server (title, owner id, steps text, position, and the share and
 * once flags) under the action name addProcess, which is passed to FanBaseRequest.
 */
package wang.buxiang.process.data.request;

import wang.buxiang.wheel.http.FanBaseRequest;

/**
 * Adds a process of the view version to the server.
 */
public class AddProcessReq extends FanBaseRequest {
    String title;
    long userId;
    String steps;
    double lat;
    double lng;
    boolean share;
    boolean once;

    public AddProcessReq(String title, long userId, String steps, double lat, double lng, boolean share, boolean once) {
        super("addProcess");
        this.title = title;
        this.userId = userId;
        this.steps = steps;
        this.lat = lat;
        this.lng = lng;
        this.share = share;
        this.once = once;
    }
}
