/*
 * Stand-in for the themes server, the app's own PHP backend, which can't be had here. It answers every
 * address that the app calls, from its own data: it starts from data/ beside this file (themes,
 * categories, wallpapers and their images) and keeps all it is sent in memory. It listens on 127.0.0.1;
 * the device reaches it through its HTTP proxy setting, whatever host the app names, and over https through
 * its HTTPS proxy setting: a CONNECT tunnel to the same answers, with the test certificate of
 * data/server.p12 for themes-server.example, which the tests and the start command trust through
 * getSslContext().
 */
package themesserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ThemesServer {
    public static final int PAGE_SIZE = 10;
    /** Where homeScreen asks for the other addresses. */
    public static final String API_LIST = "/app/themes/getList.php";
    /** The other addresses, under the keys of the API-list reply. */
    public final Map<String, String> addresses = new HashMap<>();
    public final List<JsonObject> themes = new ArrayList<>();
    /** Oldest first; the list is served newest first. */
    public final List<JsonObject> wallpapers = new ArrayList<>();
    public final List<String> tokens = new ArrayList<>();
    /** Each API-list request, as it came: its scheme, and its JSON. */
    public final List<String> apiListSchemes = new ArrayList<>();
    public final List<JsonObject> apiListRequests = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final JsonObject data;
    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket tunnel;
    private final SSLContext sslContext;
    private int lastId;

    public ThemesServer(File dataDir) throws IOException {
        try (FileReader reader = new FileReader(new File(dataDir, "server.json"))) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement theme : data.getAsJsonArray("themes")) {
            themes.add(theme.getAsJsonObject());
        }
        for (JsonElement element : data.getAsJsonArray("wallpapers")) {
            JsonObject wallpaper = element.getAsJsonObject();
            addWallpaper(wallpaper, Files.readAllBytes(new File(dataDir, "images/" + wallpaper.get("file").getAsString()).toPath()));
        }
        addresses.put("user_details", "/app/user/details.php");
        addresses.put("get_category_list", "/app/themes/categories.php");
        addresses.put("get_recent_themes_list", "/app/themes/recent.php");
        addresses.put("get_popular_themes_list", "/app/themes/popular.php");
        addresses.put("get_all_wallpaper_details", "/app/wallpaper/list.php");
        addresses.put("wallpaper_crud", "/app/wallpaper/upload.php");
        addresses.put("wallpaper_delete", "/app/wallpaper/delete.php");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        try (InputStream in = new FileInputStream(new File(dataDir, "server.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "themes-server".toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "themes-server".toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        secureServer.createContext("/", this::handle);
        secureServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread tunnels = new Thread(this::acceptTunnels, "tunnels");
        tunnels.setDaemon(true);
        tunnels.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The HTTPS proxy's port. */
    public int getSecurePort() {
        return tunnel.getLocalPort();
    }

    /** Trusts this server's certificate. */
    public SSLContext getSslContext() {
        return sslContext;
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** Each CONNECT, whatever its host, is joined to the https server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                for (int last = 0, c; last != 0x0d0a0d0a; last = last << 8 | c) {
                    if ((c = in.read()) < 0) {
                        throw new IOException("Tunnel closed");
                    }
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                Socket target = new Socket(InetAddress.getLoopbackAddress(), secureServer.getAddress().getPort());
                pipe(client, target);
                pipe(target, client);
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (IOException e) {
                try {
                    to.close();
                } catch (IOException ignored) {
                }
            }
        }, "tunnel");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] image = images.get(path);
        Object reply;
        if (image != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, 200, image);
            return;
        } else if (path.equals(API_LIST)) {
            apiListSchemes.add(exchange instanceof HttpsExchange ? "https" : "http");
            JsonObject request = json(body);
            apiListRequests.add(request);
            reply = apiList(request, base);
        } else if (path.equals(addresses.get("user_details"))) {
            reply = userDetails(json(body));
        } else if (path.equals(addresses.get("get_category_list"))) {
            reply = categories(json(body));
        } else if (path.equals(addresses.get("get_recent_themes_list"))) {
            reply = recentThemes(json(body));
        } else if (path.equals(addresses.get("get_popular_themes_list"))) {
            reply = popularThemes();
        } else if (path.equals(addresses.get("get_all_wallpaper_details"))) {
            reply = wallpaperList(json(body), base);
        } else if (path.equals(addresses.get("wallpaper_crud"))) {
            reply = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (path.equals(addresses.get("wallpaper_delete"))) {
            reply = delete(json(body));
        } else {
            send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", reply instanceof JsonObject ? "application/json" : "text/plain");
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject apiList(JsonObject request, String base) {
        String validity = data.get("validity").getAsString();
        if (validity.equals(string(request, "updated_date"))) {
            return message("updated");
        }
        JsonObject reply = new JsonObject();
        for (Map.Entry<String, String> address : addresses.entrySet()) {
            reply.addProperty(address.getKey(), base + address.getValue());
        }
        reply.addProperty("validity", validity);
        return reply;
    }

    private String userDetails(JsonObject request) {
        String token = string(request, "token");
        if (token.isEmpty()) {
            return "1";
        }
        tokens.add(token);
        return "0";
    }

    private JsonObject categories(JsonObject request) {
        String date = data.get("category_date").getAsString();
        if (date.equals(string(request, "updated_date"))) {
            return message("updated");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("validity", date);
        reply.add("category", data.get("categories"));
        return reply;
    }

    /** The themes that a device holding theme_count of them has not got, newest first. */
    private JsonObject recentThemes(JsonObject request) {
        int count = request.has("theme_count") ? request.get("theme_count").getAsInt() : 0;
        if (count > themes.size()) {
            JsonObject reply = new JsonObject();
            reply.addProperty("error", "The device has more themes than the server");
            return reply;
        }
        if (count == themes.size()) {
            return message("updated");
        }
        List<JsonObject> newThemes = new ArrayList<>(themes.subList(count, themes.size()));
        Collections.reverse(newThemes);
        return themesReply(newThemes);
    }

    private JsonObject popularThemes() {
        List<JsonObject> popular = new ArrayList<>(themes);
        popular.sort((a, b) -> b.get("downloads").getAsInt() - a.get("downloads").getAsInt());
        return themesReply(popular.subList(0, Math.min(5, popular.size())));
    }

    private JsonObject wallpaperList(JsonObject request, String base) {
        String username = string(request, "username");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject wallpaper : wallpapers) {
            if (username.isEmpty() || username.equals(wallpaper.get("username").getAsString())) {
                matching.add(0, wallpaper);
            }
        }
        int from = Math.min(Integer.parseInt(string(request, "page_no")) * PAGE_SIZE, matching.size());
        JsonArray list = new JsonArray();
        for (JsonObject wallpaper : matching.subList(from, Math.min(from + PAGE_SIZE, matching.size()))) {
            JsonObject item = wallpaper.deepCopy();
            item.addProperty("url", base + "/app/wallpaper/images/" + wallpaper.get("file").getAsString());
            item.addProperty("url_low", base + "/app/wallpaper/images/low/" + wallpaper.get("file").getAsString());
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", list.size());
        reply.add("list", list);
        return reply;
    }

    /** A multipart form with wallpaper_name, username, tags and wallpaper_image. */
    private JsonObject upload(String contentType, byte[] body) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        String boundary = contentType == null ? "" : contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String form = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : form.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            parts.put(name.group(1), part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            fileNames.put(name.group(1), name.group(3));
        }
        if (!parts.keySet().containsAll(List.of("wallpaper_name", "username", "tags", "wallpaper_image"))) {
            return status("error");
        }
        String fileName = fileNames.get("wallpaper_image");
        JsonObject wallpaper = new JsonObject();
        wallpaper.addProperty("wallpaper_name", new String(parts.get("wallpaper_name"), StandardCharsets.UTF_8));
        wallpaper.addProperty("username", new String(parts.get("username"), StandardCharsets.UTF_8));
        wallpaper.addProperty("tags", new String(parts.get("tags"), StandardCharsets.UTF_8));
        wallpaper.addProperty("file", (lastId + 1) + (fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ""));
        return addWallpaper(wallpaper, parts.get("wallpaper_image")) ? status("success") : status("error");
    }

    private JsonObject delete(JsonObject request) {
        for (JsonObject wallpaper : wallpapers) {
            if (wallpaper.get("id").getAsString().equals(string(request, "id"))
                    && wallpaper.get("username").getAsString().equals(string(request, "username"))) {
                wallpapers.remove(wallpaper);
                images.remove("/app/wallpaper/images/" + wallpaper.get("file").getAsString());
                images.remove("/app/wallpaper/images/low/" + wallpaper.get("file").getAsString());
                return status("success");
            }
        }
        return status("error");
    }

    /** Stores the image and its quarter-size copy; false when the bytes are no image. */
    private boolean addWallpaper(JsonObject wallpaper, byte[] image) throws IOException {
        BufferedImage full = ImageIO.read(new ByteArrayInputStream(image));
        if (full == null) {
            return false;
        }
        BufferedImage low = new BufferedImage(Math.max(1, full.getWidth() / 4), Math.max(1, full.getHeight() / 4), BufferedImage.TYPE_INT_RGB);
        low.createGraphics().drawImage(full, 0, 0, low.getWidth(), low.getHeight(), null);
        ByteArrayOutputStream lowBytes = new ByteArrayOutputStream();
        ImageIO.write(low, "png", lowBytes);
        wallpaper.addProperty("id", String.valueOf(++lastId));
        wallpaper.addProperty("width", String.valueOf(full.getWidth()));
        wallpaper.addProperty("height", String.valueOf(full.getHeight()));
        images.put("/app/wallpaper/images/" + wallpaper.get("file").getAsString(), image);
        images.put("/app/wallpaper/images/low/" + wallpaper.get("file").getAsString(), lowBytes.toByteArray());
        wallpapers.add(wallpaper);
        return true;
    }

    private static JsonObject json(byte[] body) {
        JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject request, String key) {
        return request.has(key) ? request.get(key).getAsString() : "";
    }

    private static JsonObject themesReply(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        JsonObject reply = new JsonObject();
        reply.add("themes", array);
        return reply;
    }

    private static JsonObject message(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
