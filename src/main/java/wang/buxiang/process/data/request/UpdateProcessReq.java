package wang.buxiang.process.data.request;

import wang.buxiang.wheel.http.FanBaseRequest;

/**
 * Updates title, steps and share flag of a process on the server.
 */
public class UpdateProcessReq extends FanBaseRequest {
    long id;
    String title;
    String steps;
    boolean share;

    /**
     * Only these three fields change; other stored values of the process are not part of this
     * request.
     */
    public UpdateProcessReq(long id, String title, String steps, boolean share) {
        super("updateProcess");
        this.id = id;
        this.title = title;
        this.steps = steps;
        this.share = share;
    }
}
