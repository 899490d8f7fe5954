/*
 * Request tagged "getProcess" that carries the int id of one process.
 */
package wang.buxiang.process.http.request;

public class GetProcessReq extends BaseRequest {
    private int id;

    public GetProcessReq(int id) {
        super("getProcess");
        this.id = id;
    }
}
