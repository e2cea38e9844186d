/*
 * Stand-in for the app's REST backend, which is not part of this project. A small HTTP server on
 * loopback answers the three requests the app sends, from data.json beside this file and the
 * state the requests leave, and serves the icon files in icons/ that its shortcuts name. Tests run
 * it in-process; README.md tells how to start it by itself.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taltevo.rest.group.GroupMemberStatus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    private static final Path HOME = Paths.get("stubs", "backend");
    private static final int ERROR_GROUP_NOT_FOUND = 10002;

    private final HttpServer server;
    /** Shortcut entries by namespace id. */
    private final JsonObject shortcuts;
    private final Map<Long, JsonObject> groups = new HashMap<>();

    public BackendServer(int port) throws IOException {
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(HOME.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        shortcuts = data.getAsJsonObject("shortcuts");
        for (JsonElement group : data.getAsJsonArray("groups")) {
            groups.put(group.getAsJsonObject().get("id").getAsLong(), group.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/shortcut/getAvailableShortcutN3DTouches", api(this::getShortcuts));
        server.createContext("/group/requestToJoinGroupByQRCode", api(this::joinGroup));
        server.createContext("/group/getGroup", api(this::getGroup));
        server.createContext("/icons/", exchange -> {
            Path icon = HOME.resolve("icons").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(icon)) {
                send(exchange, 200, "image/png", Files.readAllBytes(icon));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The namespace then has no shortcuts. */
    public synchronized void removeShortcuts(long namespaceId) {
        shortcuts.remove(String.valueOf(namespaceId));
    }

    private synchronized JsonObject getShortcuts(JsonObject command) {
        JsonArray dtos = new JsonArray();
        JsonArray entries = shortcuts.getAsJsonArray(command.get("namespaceId").getAsString());
        if (entries != null) {
            for (JsonElement entry : entries) {
                JsonObject dto = new JsonObject();
                dto.add("entryName", entry.getAsJsonObject().get("entryName"));
                dto.addProperty("iconUrl", "http://localhost:" + getPort() + "/icons/"
                        + entry.getAsJsonObject().get("icon").getAsString());
                dtos.add(dto);
            }
        }
        JsonObject list = new JsonObject();
        list.add("shortcutN3DTouchesDTOs", dtos);
        return reply(200, "OK", list);
    }

    /** Joining makes the user an active member of the group. */
    private synchronized JsonObject joinGroup(JsonObject command) {
        JsonObject group = groups.get(command.get("groupId").getAsLong());
        if (group == null) {
            return reply(ERROR_GROUP_NOT_FOUND, "group not found", null);
        }
        group.addProperty("memberStatus", GroupMemberStatus.ACTIVE.getCode());
        return reply(200, "OK", new JsonPrimitive("OK"));
    }

    private synchronized JsonObject getGroup(JsonObject command) {
        JsonObject group = groups.get(command.get("groupId").getAsLong());
        if (group == null) {
            return reply(ERROR_GROUP_NOT_FOUND, "group not found", null);
        }
        return reply(200, "OK", group.deepCopy());
    }

    private static JsonObject reply(int errorCode, String errorDescription, JsonElement response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", errorCode);
        reply.addProperty("errorDescription", errorDescription);
        reply.add("response", response);
        return reply;
    }

    private interface Api {
        JsonObject answer(JsonObject command);
    }

    /** Reads the posted command as JSON and sends the answer as JSON. */
    private static HttpHandler api(Api api) {
        return exchange -> {
            JsonObject command = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            send(exchange, 200, "application/json; charset=utf-8",
                    api.answer(command).toString().getBytes(StandardCharsets.UTF_8));
        };
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("REST stand-in listening on http://localhost:" + server.getPort());
    }
}
