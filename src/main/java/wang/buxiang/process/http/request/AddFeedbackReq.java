/*
 * Request object that carries one user's feedback text along with device and system details,
 * tagged with the transaction type "addFeedback". The constructor sets every field once, and the
 * class has no setters.
 */
package wang.buxiang.process.http.request;

public class AddFeedbackReq extends BaseRequest {
    private String userName;
    private String  feedback;
    private String sendTime;
    private String phoneModel;
    private String romBrand;
    private String romVersion;
    private String androidVersion;

    public AddFeedbackReq(String userName, String feedback, String sendTime, String phoneModel, String romBrand, String romVersion, String androidVersion) {
        super("addFeedback");
        this.userName = userName;
        this.feedback = feedback;
        this.sendTime = sendTime;
        this.phoneModel = phoneModel;
        this.romBrand = romBrand;
        this.romVersion = romVersion;
        this.androidVersion = androidVersion;
    }
    /**
     * Returns the same transType that BaseRequest stores, so for this class it is always
     * "addFeedback".
     */
    @Override
    public String getTransType(){
        return transType;
    }
}
