/*
 * Request tagged "getProcesses" for one page of processes, filtered by a keyword. The no-argument
 * form leaves both page fields at 0 and key null until the setters fill them. The getters and
 * setters only read and write the fields and do no range checks.
 */
package wang.buxiang.process.http.request;

public class GetProcessesReq extends BaseRequest {

    private int pagerIndex;
    private int pagerSize;
    private String key;  //关键字

    public GetProcessesReq() {
        super("getProcesses");
    }

    public GetProcessesReq(int pagerIndex, int pagerSize, String key) {
        super("getProcesses");
        this.pagerIndex = pagerIndex;
        this.pagerSize = pagerSize;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public int getPagerIndex() {
        return pagerIndex;
    }

    public int getPagerSize() {
        return pagerSize;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPagerIndex(int pagerIndex) {
        this.pagerIndex = pagerIndex;
    }

    public void setPagerSize(int pagerSize) {
        this.pagerSize = pagerSize;
    }

}
