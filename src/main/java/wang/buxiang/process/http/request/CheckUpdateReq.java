/*
 * Request that carries only the transaction type "checkUpdate" and no other data.
 */
package wang.buxiang.process.http.request;

public class CheckUpdateReq extends BaseRequest {

    public CheckUpdateReq(){
        super("checkUpdate");
    }

}
