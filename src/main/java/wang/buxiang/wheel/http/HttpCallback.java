package wang.buxiang.wheel.http;

/**
 * Answer of one request; HttpClient calls it on the main thread.
 */
public interface HttpCallback {
    /**
     * The full answer text, already checked to have code 0.
     */
    void onSuccess(String body);

    void onFailure(String message);
}
