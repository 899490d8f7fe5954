/*
 * Request object tagged "addProcess" that holds a process's title, body text and author; the
 * setters let a caller replace any of the three after construction.
 */
package wang.buxiang.process.http.request;

public class AddProcessReq extends BaseRequest {
    private String title;
    private String process;
    private String author;

    public AddProcessReq(String title, String process, String author) {
        super("addProcess");
        this.title = title;
        this.process = process;
        this.author = author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
