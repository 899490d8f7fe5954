/*
 * Stand-in for the app's process server, which can't be had: an in-memory HTTP server on 127.0.0.1
 * that serves every call the app makes and computes each answer from what it was sent.
 */
package processserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server: compiled with the tests, also runnable alone (main).
 */
public class ProcessServer {
    public final List<JsonObject> processes = new ArrayList<>();
    public final List<JsonObject> feedbacks = new ArrayList<>();
    public final List<JsonObject> crashReports = new ArrayList<>();
    public final List<JsonObject> errors = new ArrayList<>();
    public final Map<String, byte[]> images = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** Signed-up users by name: {id, name, password}. */
    private final Map<String, JsonObject> users = new HashMap<>();

    private final int versionCode;
    private final String versionName;
    private final String updateLog;
    private final byte[] apk;
    private HttpServer server;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    public ProcessServer(int versionCode, String versionName, String updateLog, byte[] apk) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.updateLog = updateLog;
        this.apk = apk;
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post && (path.equals("/") || path.equals("/addImage"))) {
            JsonObject answer;
            try {
                JsonObject request = new JsonParser().parse(readAll(exchange.getRequestBody())).getAsJsonObject();
                answer = dispatch(request, exchange.getRequestHeaders().getFirst("Host"));
            } catch (RuntimeException e) {
                answer = fail("请求格式错误");
            }
            reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = null;
        String type = "application/vnd.android.package-archive";
        if (!post && path.startsWith("/images/")) {
            body = images.get(path.substring("/images/".length()));
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (!post && path.equals("/apk/process.apk")) {
            body = apk;
        }
        if (body == null) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, type, body);
        }
    }

    private synchronized JsonObject dispatch(JsonObject req, String host) throws IOException {
        String transType = req.has("transType") ? req.get("transType").getAsString() : "";
        JsonObject answer = ok();
        switch (transType) {
            case "addProcess": {
                if (!hasValue(req, "title") || req.get("title").getAsString().isEmpty()) {
                    return fail("标题不能为空");
                }
                JsonObject process = req.deepCopy();
                process.remove("transType");
                process.addProperty("id", processes.size() + 1);
                process.addProperty("support", 0);
                processes.add(process);
                answer.addProperty("id", processes.size());
                return answer;
            }
            case "getProcesses": {
                String key = req.has("key") ? req.get("key").getAsString() : "";
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject p : processes) {
                    if (p.has("title") && p.get("title").getAsString().contains(key)) {
                        found.add(p);
                    }
                }
                int size = req.get("pagerSize").getAsInt();
                int from = Math.min(found.size(), Math.max(0, req.get("pagerIndex").getAsInt() * size));
                int to = Math.min(found.size(), from + Math.max(0, size));
                answer.add("data", new Gson().toJsonTree(found.subList(from, to)));
                return answer;
            }
            case "getProcess":
            case "addSupport":
            case "updateProcess": {
                JsonObject process = find(req.get("id").getAsInt());
                if (process == null) {
                    return fail("流程不存在");
                }
                if (transType.equals("getProcess")) {
                    answer.add("data", process);
                } else if (transType.equals("addSupport")) {
                    int support = process.get("support").getAsInt() + (req.get("add").getAsBoolean() ? 1 : -1);
                    process.addProperty("support", support);
                    answer.addProperty("support", support);
                } else {
                    for (String field : new String[]{"title", "steps", "share"}) {
                        if (req.has(field)) {
                            process.add(field, req.get(field));
                        }
                    }
                }
                return answer;
            }
            case "getNearbyProcesses": {
                final double lat = req.get("lat").getAsDouble();
                final double lng = req.get("lng").getAsDouble();
                List<JsonObject> near = new ArrayList<>();
                for (JsonObject p : processes) {
                    if (hasValue(p, "lat") && hasValue(p, "lng") && distance(p, lat, lng) <= 5) {
                        near.add(p);
                    }
                }
                Collections.sort(near, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
                    }
                });
                answer.add("data", new Gson().toJsonTree(near));
                return answer;
            }
            case "addFeedback":
                feedbacks.add(req);
                return answer;
            case "fanReportCrash":
                crashReports.add(req);
                return answer;
            case "reportError":
                errors.add(req);
                return answer;
            case "checkUpdate":
                answer.addProperty("versionCode", versionCode);
                answer.addProperty("versionName", versionName);
                answer.addProperty("updateLog", updateLog);
                return answer;
            case "fanLogin": {
                String name = req.get("name").getAsString();
                String password = req.get("password").getAsString();
                JsonObject user = users.get(name);
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("id", users.size() + 1);
                    user.addProperty("name", name);
                    user.addProperty("password", password);
                    users.put(name, user);
                    images.put("avatar_" + users.size() + ".png", avatar(users.size()));
                } else if (!user.get("password").getAsString().equals(password)) {
                    return fail("密码错误");
                }
                JsonObject shown = user.deepCopy();
                shown.remove("password");
                shown.addProperty("icon", "http://" + host + "/images/avatar_" + user.get("id").getAsInt() + ".png");
                answer.add("user", shown);
                return answer;
            }
            case "addImage": {
                String name = req.get("name").getAsString() + ".jpeg";
                images.put(name, Base64.getMimeDecoder().decode(req.get("image").getAsString()));
                answer.addProperty("name", name);
                return answer;
            }
            default:
                return fail("未知的请求: " + transType);
        }
    }

    /** Processes get ids 1, 2, 3... in the order they are added. */
    private JsonObject find(int id) {
        return id >= 1 && id <= processes.size() ? processes.get(id - 1) : null;
    }

    private static boolean hasValue(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull();
    }

    /** Haversine distance in km from the process's location to (lat, lng). */
    private static double distance(JsonObject p, double lat, double lng) {
        double lat1 = Math.toRadians(p.get("lat").getAsDouble());
        double lat2 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(lng - p.get("lng").getAsDouble());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    /** A 48x48 PNG of one solid colour derived from the user id. */
    private static byte[] avatar(int id) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color((id * 0x9E3779B1) & 0xFFFFFF));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("message", message);
        return o;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Arguments: port versionCode versionName updateLog [apkFile]. */
    public static void main(String[] args) throws IOException {
        byte[] apk = args.length > 4 ? Files.readAllBytes(Paths.get(args[4])) : null;
        ProcessServer server = new ProcessServer(Integer.parseInt(args[1]), args[2], args[3], apk);
        server.start(Integer.parseInt(args[0]));
        System.out.println(server.url());
    }
}
