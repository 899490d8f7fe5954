package wang.buxiang.wheel.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import wang.buxiang.process.util.AppConfig;

/**
 * Posts requests as JSON to the server. The server answers a JSON object whose "code" is 0 on
 * success; any other code carries the reason in "message".
 */
public final class HttpClient {
    private static HttpClient instance;
    /**
     * The full address of the image upload call, under the same server root.
     */
    public String addImageUrl = AppConfig.SERVER + "addImage";
    /**
     * Bound to the main looper, so every callback runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronised so two threads never create two instances.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public Thread send(FanBaseRequest request, HttpCallback callback) {
        // Every call goes to the server root, and transType in the body tells the calls apart.
        return post(AppConfig.SERVER, request, callback);
    }

    /**
     * Sends on a worker thread and answers on the main thread; a null callback takes no answer.
     * Returns the worker, so a caller whose process goes down can wait until the request arrives.
     */
    public Thread post(final String url, final Object request, final HttpCallback callback) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = execute(url, request);
                    // With a null callback the answer is dropped, and so is a failure.
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(body);
                            }
                        });
                    }
                } catch (final IOException e) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e.getMessage());
                            }
                        });
                    }
                }
            }
        });
        worker.start();
        return worker;
    }

    /**
     * Posts request as JSON and returns the answer's body when its code is 0; blocks the caller.
     *
     * @throws IOException with the server's message, or the reason the exchange failed
     */
    public static String execute(String url, Object request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting may take up to 10 s and each read up to 20 s. A timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // Encoded as UTF-8 to match the charset declared in Content-Type.
            out.write(new Gson().toJson(request).getBytes("UTF-8"));
            out.close();
            // From status 400 on, the body comes from the error stream, so the server's failure
            // message still gets read.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at the end of the stream. A null error stream leaves the body empty, which
            // then fails to parse.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String body = bytes.toString("UTF-8");
            JSONObject answer = new JSONObject(body);
            // A missing code counts as -1, a failure. Without a "message", the HTTP status is
            // reported.
            if (answer.optInt("code", -1) != 0) {
                throw new IOException(answer.optString("message", "HTTP " + connection.getResponseCode()));
            }
            return body;
        } catch (JSONException e) {
            throw new IOException("服务器返回了无法识别的数据");
        } finally {
            // Runs on every path, including the throws above.
            connection.disconnect();
        }
    }
}
