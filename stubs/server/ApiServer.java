// Stand-in for the app's own API and CDN servers (not available here). A small working server on
// the JDK's HttpServer: it keeps its users in memory for the life of the process and computes every
// answer from the request and from the files in stubs/server/data (catalogue, categories, VIP
// videos, ad creatives, languages, settings, and the placeholder videos and pictures).
// API under /api, CDN under /cdn; it prints one line per request.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ApiServer {
    public static final File DATA = new File("stubs/server/data");

    private final Gson gson = new Gson();
    private HttpServer http;
    private int port;

    // Loaded from the data files; reset() loads them again.
    public JsonObject settings;
    public JsonArray catalogue;
    public JsonArray categories;
    public JsonArray vips;
    public JsonArray ads;
    public final Map<String, JsonObject> languages = new HashMap<>();

    private final Map<String, User> usersByKey = new HashMap<>();
    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, Integer> adTurns = new HashMap<>();
    private int nextUserId = 1;

    // Every request line, and the track, push and VIP view packets, as received.
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<JsonObject> tracks = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> pushTokens = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> vipViews = Collections.synchronizedList(new ArrayList<>());

    public static class User {
        public int id;
        public String deviceId;
        public int coins;
        public Integer lastOffset = 0;
        public final List<Integer> likes = new ArrayList<>();
        public final Set<Integer> reported = new HashSet<>();
        public Integer vipVideoId;
        public final List<Integer> vipProgress = new ArrayList<>();
        public final long registeredAt = System.currentTimeMillis();
    }

    public ApiServer() throws IOException {
        reset();
    }

    public synchronized void reset() throws IOException {
        settings = read("settings.json").getAsJsonObject();
        catalogue = read("catalogue.json").getAsJsonArray();
        categories = read("categories.json").getAsJsonArray();
        vips = read("vips.json").getAsJsonArray();
        ads = read("ads.json").getAsJsonArray();
        languages.clear();
        for (File file : new File(DATA, "language").listFiles())
            languages.put(file.getName().replace(".json", ""), read("language/" + file.getName()).getAsJsonObject());
        usersByKey.clear();
        usersByDevice.clear();
        adTurns.clear();
        requests.clear();
        tracks.clear();
        pushTokens.clear();
        vipViews.clear();
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Listens on 127.0.0.1; a restart after stop() takes the same port again.
     */
    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = http.getAddress().getPort();
        http.createContext("/api/", this::handleApi);
        http.createContext("/cdn/", this::handleCdn);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + port + "/api";
    }

    public String cdnUrl() {
        return "http://127.0.0.1:" + port + "/cdn";
    }

    public synchronized User userByKey(String key) {
        return usersByKey.get(key);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = exchange.getRequestMethod().equals("POST")
                ? JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject()
                : query(exchange.getRequestURI().getRawQuery());
        log(exchange.getRequestMethod() + " /api/" + path + " " + request);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject response;
        int status = 200;
        synchronized (this) {
            User user = auth != null && auth.startsWith("Token ") ? usersByKey.get(auth.substring(6)) : null;
            if (path.equals("session")) {
                response = session(request);
            } else if (path.equals("category")) {
                response = ok();
                response.add("categories", categories);
            } else if (path.equals("ad")) {
                response = ads(request);
            } else if (path.equals("vip")) {
                response = ok();
                response.add("vips", vips);
            } else if (user == null) {
                response = error("unknown user");
                status = 401;
            } else {
                response = userRequest(path, request, user);
                if (!response.get("success").getAsBoolean())
                    status = 400;
            }
        }
        send(exchange, status, "application/json", gson.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject userRequest(String path, JsonObject request, User user) {
        switch (path) {
            case "video":
                return videos(request, user);
            case "video/like":
                return like(request, user);
            case "video/likes": {
                JsonArray liked = new JsonArray();
                for (int i = user.likes.size() - 1; i >= 0; i--)
                    liked.add(findVideo(user.likes.get(i)));
                JsonObject response = ok();
                response.add("videos", page(liked, integer(request, "offset", 0), integer(request, "limit", 10), false));
                return response;
            }
            case "video/report":
                user.reported.add(request.get("id").getAsInt());
                return ok();
            case "track":
                tracks.add(request);
                return ok();
            case "push":
                pushTokens.add(request);
                return ok();
            case "coin":
                user.coins += request.get("count").getAsInt();
                return ok();
            case "coin/spend":
                return spend(request, user);
            case "vip/user": {
                JsonObject video = new JsonObject();
                video.addProperty("video_id", user.vipVideoId);
                video.add("progress", gson.toJsonTree(user.vipProgress));
                JsonObject response = ok();
                response.add("video", video);
                return response;
            }
            case "vip/view":
                vipViews.add(request);
                return ok();
            default:
                return error("unknown path " + path);
        }
    }

    private JsonObject session(JsonObject request) {
        String deviceId = request.has("device_id") ? request.get("device_id").getAsString() : null;
        User user = deviceId != null ? usersByDevice.get(deviceId) : null;
        boolean isNewUser = user == null;
        if (isNewUser) {
            user = new User();
            user.id = nextUserId++;
            user.deviceId = deviceId;
            user.coins = settings.get("start_coins").getAsInt();
            user.vipVideoId = vips.size() > 0 ? vips.get(0).getAsJsonObject().get("id").getAsInt() : null;
            if (deviceId != null)
                usersByDevice.put(deviceId, user);
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        usersByKey.put(key, user);

        JsonObject response = settings.deepCopy();
        response.remove("start_coins");
        response.addProperty("success", true);
        response.addProperty("key", key);
        response.addProperty("user_id", user.id);
        response.addProperty("is_new_user", isNewUser);
        response.addProperty("days_from_reg", (System.currentTimeMillis() - user.registeredAt) / 86_400_000L);
        response.addProperty("unixtime", System.currentTimeMillis() / 1000);
        response.addProperty("coins", user.coins);
        response.addProperty("last_offset", user.lastOffset);
        response.add("video_likes", gson.toJsonTree(user.likes));
        return response;
    }

    /**
     * A page of the catalogue, of one category when cat_id is given, without the videos the user
     * reported. The catalogue repeats past its end, so the feed never runs dry.
     */
    private JsonObject videos(JsonObject request, User user) {
        String category = null;
        if (request.has("cat_id"))
            for (JsonElement element : categories)
                if (element.getAsJsonObject().get("id").getAsInt() == request.get("cat_id").getAsInt())
                    category = element.getAsJsonObject().get("name").getAsString();
        JsonArray list = new JsonArray();
        for (JsonElement element : catalogue) {
            JsonObject video = element.getAsJsonObject();
            if (user.reported.contains(video.get("id").getAsInt()))
                continue;
            if (request.has("cat_id") && !video.get("category").getAsString().equals(category))
                continue;
            list.add(video);
        }
        int offset = integer(request, "offset", 0);
        int limit = integer(request, "limit", 10);
        JsonObject response = ok();
        response.add("videos", page(list, offset, limit, true));
        if (request.has("with_id"))
            response.add("shared_video", findVideo(request.get("with_id").getAsInt()));
        if (!request.has("cat_id") && !request.has("with_id"))
            user.lastOffset = Math.max(user.lastOffset, offset + limit);
        return response;
    }

    private JsonArray page(JsonArray list, int offset, int limit, boolean repeat) {
        JsonArray page = new JsonArray();
        for (int i = offset; i < offset + limit && list.size() > 0 && (repeat || i < list.size()); i++)
            page.add(list.get(i % list.size()));
        return page;
    }

    private JsonElement findVideo(int id) {
        for (JsonArray list : new JsonArray[]{catalogue, vips})
            for (JsonElement element : list)
                if (element.getAsJsonObject().get("id").getAsInt() == id)
                    return element;
        return JsonNull.INSTANCE;
    }

    private JsonObject like(JsonObject request, User user) {
        Integer id = request.get("id").getAsInt();
        boolean dislike = request.has("type") && request.get("type").getAsString().equals("dislike");
        JsonElement video = findVideo(id);
        if (video.isJsonNull())
            return error("no video " + id);
        JsonObject data = video.getAsJsonObject();
        if (dislike && user.likes.remove(id))
            data.addProperty("likes", data.get("likes").getAsLong() - 1);
        else if (!dislike && !user.likes.contains(id)) {
            user.likes.add(id);
            data.addProperty("likes", data.get("likes").getAsLong() + 1);
        }
        return ok();
    }

    private JsonObject spend(JsonObject request, User user) {
        int count = request.get("count").getAsInt();
        if (user.coins < count)
            return error("not enough coins");
        user.coins -= count;
        int videoId = request.get("video_id").getAsInt();
        int cell = request.get("cell_index").getAsInt();
        if (user.vipVideoId != null && user.vipVideoId == videoId && !user.vipProgress.contains(cell))
            user.vipProgress.add(cell);
        for (int i = 0; i < vips.size(); i++) {
            JsonObject vip = vips.get(i).getAsJsonObject();
            if (vip.get("id").getAsInt() == videoId
                    && user.vipProgress.size() == vip.get("count_x").getAsInt() * vip.get("count_y").getAsInt()) {
                user.vipVideoId = i + 1 < vips.size() ? vips.get(i + 1).getAsJsonObject().get("id").getAsInt() : null;
                user.vipProgress.clear();
            }
        }
        return ok();
    }

    /**
     * count creatives of the asked type, taken in turn from the data file.
     */
    private JsonObject ads(JsonObject request) {
        String type = request.get("ad_type").getAsString();
        List<JsonObject> ofType = new ArrayList<>();
        for (JsonElement element : ads)
            if (element.getAsJsonObject().get("ad_type").getAsString().equals(type))
                ofType.add(element.getAsJsonObject());
        JsonArray creatives = new JsonArray();
        int turn = adTurns.getOrDefault(type, 0);
        for (int i = 0; i < integer(request, "count", 1) && !ofType.isEmpty(); i++)
            creatives.add(ofType.get(turn++ % ofType.size()));
        adTurns.put(type, turn);
        JsonObject response = ok();
        response.addProperty("ad_type", type);
        response.add("creatives_data", creatives);
        return response;
    }

    private void handleCdn(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/cdn/".length());
        String range = exchange.getRequestHeaders().getFirst("Range");
        log(exchange.getRequestMethod() + " /cdn/" + path + (range != null ? " " + range : ""));
        byte[] data;
        if (path.startsWith("language/")) {
            JsonObject language = languages.get(path.substring("language/".length()).replace(".json", ""));
            data = language != null ? gson.toJson(language).getBytes(StandardCharsets.UTF_8) : null;
        } else {
            File file = new File(DATA, path);
            data = path.startsWith("video/") && !path.contains("..") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        if (data == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".jpg") ? "image/jpeg" : "application/json";
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0]);
            int to = bounds[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(data, from, part, 0, part.length);
            send(exchange, 206, type, part);
        } else {
            send(exchange, 200, type, data);
        }
    }

    private void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private void log(String line) {
        requests.add(line);
        System.out.println("[server] " + line);
    }

    private static JsonObject query(String rawQuery) {
        JsonObject request = new JsonObject();
        if (rawQuery == null)
            return request;
        for (String pair : rawQuery.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0)
                request.addProperty(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
        }
        return request;
    }

    private static int integer(JsonObject request, String name, int defaultValue) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsInt() : defaultValue;
    }

    private static JsonObject ok() {
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        return response;
    }

    private static JsonObject error(String message) {
        JsonObject response = new JsonObject();
        response.addProperty("success", false);
        response.addProperty("error", message);
        return response;
    }
}
