/*
 * Base for every request type here: it stores the transaction type string that each subclass
 * passes to this constructor.
 */
package wang.buxiang.process.http.request;

public class BaseRequest {

    String transType;
    public BaseRequest(String transType){
        this.transType = transType;
    }
    public String getTransType() {
        return transType;
    }
}
