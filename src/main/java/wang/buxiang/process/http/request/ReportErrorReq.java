/*
 * Request tagged "reportError" that carries one error message string.
 */
package wang.buxiang.process.http.request;

public class ReportErrorReq extends BaseRequest {
    String error;

    public ReportErrorReq(String error) {
        super("reportError");
        this.error = error;
    }
}
