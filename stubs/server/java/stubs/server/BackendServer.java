/*
 * Stand-in for the backend that the code names (the terminal console server, the log gateway,
 * file hosting; no registry serves it). A plain Java server on com.sun.net.httpserver: HTTPS on 443 with stubs/tls.p12 and HTTP on
 * 80, for every host that stubs/hosts points at this machine. It answers from the data folder given
 * at start and from what clients sent it, never with fixed replies:
 *   POST /systemapi/oss/getFileUploadUrl      a signed upload URL on the gateway (HMAC of key and expiry)
 *   PUT  /oss/<key>?expires=..&signature=..   stores the body under key when the signature holds
 *   POST /systemapi/logCollect/fileParseApply accepts only keys that were stored
 *   GET  /files/<path>                        <data>/files/<path>, honouring Range
 *   POST /tcs/...                             the terminal console API (ConsoleApi)
 * Start in-process with start(dataDir) or as its own process: BackendServer <dataDir>. It prints a
 * line for each request it answers (method, host, path, status and result code), with the body a save
 * call keeps.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    private static final Gson GSON = new Gson();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Map<HttpExchange, Integer> CODES = new ConcurrentHashMap<>();
    private static final Map<HttpExchange, JsonObject> KEPT = new ConcurrentHashMap<>();

    private final File dataDir;
    private final byte[] urlSecret = new byte[32];
    private final Map<String, byte[]> storedObjects = new ConcurrentHashMap<>();
    private final List<JsonObject> elkSubmissions = new CopyOnWriteArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private final ConsoleApi console;

    private BackendServer(File dataDir) {
        this.dataDir = dataDir;
        this.console = new ConsoleApi(dataDir);
        new SecureRandom().nextBytes(urlSecret);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(new File(args.length > 0 ? args[0] : "stubs/server/data"));
        System.out.println("backend stand-in listening on " + server.httpsPort() + " (https) and " + server.httpPort()
                + " (http), data " + server.dataDir.getAbsolutePath());
    }

    /** Starts on the ports named by the settings backend.httpsPort and backend.httpPort (443, 80). */
    public static BackendServer start(File dataDir) throws IOException, GeneralSecurityException {
        BackendServer backend = new BackendServer(dataDir);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("backend.httpsPort", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(backend.sslContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress(Integer.getInteger("backend.httpPort", 80)), 50);
        for (HttpServer server : List.of(https, http)) {
            server.createContext("/", backend::handle);
            server.setExecutor(backend.executor);
            server.start();
            backend.servers.add(server);
        }
        return backend;
    }

    public int httpsPort() {
        return servers.get(0).getAddress().getPort();
    }

    public int httpPort() {
        return servers.get(1).getAddress().getPort();
    }

    public void stop() {
        servers.forEach(server -> server.stop(0));
        executor.shutdownNow();
    }

    /** The bytes stored under an upload key, or null. */
    public byte[] storedObject(String key) {
        return storedObjects.get(key);
    }

    /** The bodies that the console's save calls (path "feedback/save" or "consultative/saveOperationRecord") sent. */
    public List<JsonObject> saved(String path) {
        return console.saved.stream().filter(saved -> saved.path().equals(path)).map(ConsoleApi.Saved::body).toList();
    }

    /** The bodies that fileParseApply accepted, oldest first. */
    public List<JsonObject> elkSubmissions() {
        return elkSubmissions;
    }

    private SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("backend.keyStorePassword", "cabinet").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keyStore", "stubs/tls.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(method) && path.equals("/systemapi/oss/getFileUploadUrl")) {
                uploadUrl(exchange, readJson(exchange));
            } else if ("PUT".equals(method) && path.startsWith("/oss/")) {
                putObject(exchange, path.substring("/oss/".length()));
            } else if ("POST".equals(method) && path.equals("/systemapi/logCollect/fileParseApply")) {
                fileParseApply(exchange, readJson(exchange));
            } else if ("GET".equals(method) && path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if (!("POST".equals(method) && console.handle(exchange, path))) {
                send(exchange, 404, "text/plain", ("no route " + method + " " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            Integer code = CODES.remove(exchange);
            JsonObject kept = KEPT.remove(exchange);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + " "
                    + exchange.getRequestURI().getPath() + " " + exchange.getResponseCode()
                    + (code == null ? "" : " code " + code) + (kept == null ? "" : "\n  kept " + kept));
        }
    }

    /** Has the request's line show the body that it keeps (exchange attributes are shared by the whole context). */
    static void kept(HttpExchange exchange, JsonObject body) {
        KEPT.put(exchange, body);
    }

    private void uploadUrl(HttpExchange exchange, JsonObject body) throws IOException {
        String fileName = string(body, "fileName");
        if (fileName == null || fileName.isEmpty() || fileName.contains("/")) {
            sendResult(exchange, 0, "fileName is required", null);
            return;
        }
        String key = string(body, "moduleName") + "-" + UUID.randomUUID() + "-" + fileName;
        long expires = System.currentTimeMillis() / 1000 + (body.has("uploadUrlTimeout") ? body.get("uploadUrlTimeout").getAsLong() : 3600);
        String contentType = body.has("contentType") ? string(body, "contentType") : "application/octet-stream";
        String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/oss/" + key
                + "?expires=" + expires + "&signature=" + sign(key + "\n" + expires);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("key", key);
        data.put("path", "/oss/" + key);
        data.put("url", url);
        data.put("contentType", contentType);
        sendResult(exchange, 1, "success", data);
    }

    private void putObject(HttpExchange exchange, String key) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI());
        String expires = query.getOrDefault("expires", "0");
        boolean valid = sign(key + "\n" + expires).equals(query.get("signature"))
                && Long.parseLong(expires) >= System.currentTimeMillis() / 1000;
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!valid) {
            send(exchange, 403, "text/plain", "signature does not match".getBytes(StandardCharsets.UTF_8));
            return;
        }
        storedObjects.put(key, body);
        exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
        send(exchange, 200, "text/plain", new byte[0]);
    }

    private void fileParseApply(HttpExchange exchange, JsonObject body) throws IOException {
        if (!body.has("filePaths") || !body.get("filePaths").isJsonArray() || body.getAsJsonArray("filePaths").isEmpty()) {
            sendResult(exchange, 0, "filePaths is required", null);
            return;
        }
        for (JsonElement key : body.getAsJsonArray("filePaths")) {
            if (key.isJsonNull() || !storedObjects.containsKey(key.getAsString())) {
                sendResult(exchange, 0, "file not uploaded: " + key, null);
                return;
            }
        }
        elkSubmissions.add(body);
        kept(exchange, body);
        sendResult(exchange, 1, "success", null);
    }

    private void serveFile(HttpExchange exchange, String relative) throws IOException {
        File root = new File(dataDir, "files").getCanonicalFile();
        File file = new File(root, relative).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", ("no file " + relative).getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher matcher = RANGE.matcher(range.trim());
            if (!matcher.matches() || Long.parseLong(matcher.group(1)) >= length) {
                exchange.getResponseHeaders().add("Content-Range", "bytes */" + length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            start = Long.parseLong(matcher.group(1));
            if (!matcher.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(matcher.group(2)));
            }
            status = 206;
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(status, end - start + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            long left = end - start + 1;
            while (left > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        } catch (IOException e) {
            // The client went away, as a cancelled download does.
        }
    }

    private String sign(String value) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(urlSecret, "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> values = new LinkedHashMap<>();
        String raw = uri.getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return values;
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement element = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static void sendResult(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        CODES.put(exchange, code);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
