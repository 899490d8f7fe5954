package wang.buxiang.process.http;

/**
 * Answer of one request sent by HttpClient: the server's whole JSON body, or the reason it failed.
 */
public interface HttpCallback {
    /**
     * data is the whole response body, not parsed.
     */
    void onSuccess(String data);

    /**
     * message is the exception's message, which may be null.
     */
    void onFailure(String message);
}
