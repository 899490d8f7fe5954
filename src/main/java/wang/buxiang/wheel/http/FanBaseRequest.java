package wang.buxiang.wheel.http;

/**
 * Base of every request sent to the server; transType names the call.
 */
public class FanBaseRequest {
    /**
     * Gson serialises this field into the JSON body next to the subclass fields.
     */
    String transType;

    public FanBaseRequest(String transType) {
        this.transType = transType;
    }
}
