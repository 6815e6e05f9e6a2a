/*
 * Stand-in for the terminal console server's API (part of the backend stand-in, see
 * BackendServer). Every path of TerminalConsoleService and OfflineApi answers {code, msg, data} from the records
 * in <data>/console.json, read anew on each request, and keeps what the save calls send. A request
 * must carry ts, appKey and tmpSign headers; tmpSign is checked the way SignParamsUtil.signTypeTwo
 * makes it, with the secret that console.json keeps for the appKey, and a mismatch is refused.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

final class ConsoleApi {

    /** What a save call stored: its path and body. */
    record Saved(String path, JsonObject body) {
    }

    private final File dataDir;
    final List<Saved> saved = new CopyOnWriteArrayList<>();

    ConsoleApi(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Answers a console path; false when the path is not one of them. */
    boolean handle(HttpExchange exchange, String path) throws IOException {
        if (!path.startsWith("/tcs/")) {
            return false;
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "console.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String appKey = exchange.getRequestHeaders().getFirst("appKey");
        JsonElement secret = appKey == null ? null : data.getAsJsonObject("apps").get(appKey);
        String ts = exchange.getRequestHeaders().getFirst("ts");
        if (secret == null || ts == null
                || !sign(text, ts, secret.getAsString()).equals(exchange.getRequestHeaders().getFirst("tmpSign"))) {
            BackendServer.sendResult(exchange, 401, "tmpSign does not match", null);
            return true;
        }
        JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        JsonElement answer = answer(exchange, path.substring("/tcs/".length()), body, data);
        if (answer == null) {
            BackendServer.sendResult(exchange, 404, "no record for " + body, null);
        } else {
            BackendServer.sendResult(exchange, 1, "success", answer);
        }
        return true;
    }

    /** signTypeTwo for a JSON body: MD5 of "<body or {}>&ts=<ts>&signKey=<secret>" without quotes, upper case. */
    static String sign(String body, String ts, String secret) {
        String params = (body.isEmpty() ? "{}" : body) + "&ts=" + ts + "&signKey=" + secret;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(params.replace("\"", "").getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest).toUpperCase(Locale.ROOT);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data for one call, JsonNull for "nothing newer", or null when no record answers. */
    private JsonElement answer(HttpExchange exchange, String call, JsonObject body, JsonObject data) {
        String app = string(body, "applicationCode");
        String product = string(body, "productCode");
        switch (call) {
            case "app/version/check": {
                JsonObject newest = newest(data, app);
                return newest == null ? null
                        : compareVersions(string(newest, "versionCode"), string(body, "versionCode")) > 0 ? newest : JsonNull.INSTANCE;
            }
            case "app/version/newest":
                return newest(data, app);
            case "app/version/history":
                return history(data, app, body);
            case "app/advertising/getByCode":
                return record(data, "advertising", string(body, "advertisingCode"));
            case "app/announcement/list":
                return record(data, "announcements", product);
            case "app/startPage/info":
                return record(data, "startPages", app);
            case "app/intervene/list": {
                JsonObject config = (JsonObject) record(data, "intervene", app);
                if (config != null && body.has("interveneVersion")
                        && body.get("interveneVersion").getAsInt() >= config.get("version").getAsInt()) {
                    JsonObject unchanged = new JsonObject();
                    unchanged.add("version", config.get("version"));
                    unchanged.add("list", new JsonArray());
                    return unchanged;
                }
                return config;
            }
            case "consultative/queryByCode":
            case "consultative/queryLatest":
                return find(record(data, "consultatives", product), "consultativeCode", string(body, "consultativeCode"));
            case "consultative/queryByProductCode":
                return record(data, "consultatives", product);
            case "document/list": {
                JsonElement documents = record(data, "documents", product);
                if (documents == null) {
                    return null;
                }
                JsonArray list = new JsonArray();
                for (JsonElement document : documents.getAsJsonArray()) {
                    JsonObject copy = document.getAsJsonObject().deepCopy();
                    copy.remove("catalogueInfos");
                    list.add(copy);
                }
                return list;
            }
            case "document/detail":
                return find(record(data, "documents", product), "documentCode", string(body, "documentCode"));
            case "offline/appList":
                return record(data, "offlineApps", product);
            case "consultative/saveOperationRecord":
            case "feedback/save":
                saved.add(new Saved(call, body));
                BackendServer.kept(exchange, body);
                return new com.google.gson.JsonPrimitive(true);
            default:
                return null;
        }
    }

    private static JsonElement record(JsonObject data, String table, String key) {
        JsonObject records = data.getAsJsonObject(table);
        return records == null || key == null ? null : records.get(key);
    }

    private static JsonElement find(JsonElement list, String field, String value) {
        if (list == null || value == null) {
            return null;
        }
        for (JsonElement item : list.getAsJsonArray()) {
            if (value.equals(string(item.getAsJsonObject(), field))) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject newest(JsonObject data, String app) {
        JsonElement versions = record(data, "versions", app);
        JsonObject newest = null;
        if (versions != null) {
            for (JsonElement version : versions.getAsJsonArray()) {
                JsonObject candidate = version.getAsJsonObject();
                if (newest == null || compareVersions(string(candidate, "versionCode"), string(newest, "versionCode")) > 0) {
                    newest = candidate;
                }
            }
        }
        return newest;
    }

    /** Versions of the app, newest first, filtered by the strategy codes asked for, one page of them. */
    private static JsonElement history(JsonObject data, String app, JsonObject body) {
        JsonElement versions = record(data, "versions", app);
        if (versions == null) {
            return null;
        }
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement version : versions.getAsJsonArray()) {
            JsonObject record = version.getAsJsonObject().deepCopy();
            record.addProperty("applicationCode", app);
            boolean keep = true;
            for (String filter : List.of("upgradeStatus", "updateStrategy", "grayLevelStrategy", "grayScopeStrategy")) {
                if (body.has(filter)) {
                    JsonElement value = record.get(filter);
                    keep &= value != null && value.isJsonObject() && body.get(filter).getAsString().equals(string(value.getAsJsonObject(), "code"));
                }
            }
            if (keep) {
                matching.add(record);
            }
        }
        matching.sort((a, b) -> compareVersions(string(b, "versionCode"), string(a, "versionCode")));
        int size = Math.max(1, body.has("size") ? body.get("size").getAsInt() : 10);
        int current = Math.max(1, body.has("current") ? body.get("current").getAsInt() : 1);
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(matching.size(), current * size); i++) {
            records.add(matching.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("records", records);
        page.addProperty("total", matching.size());
        page.addProperty("size", size);
        page.addProperty("current", current);
        page.addProperty("pages", (matching.size() + size - 1) / size);
        return page;
    }

    /** Compares dotted version codes number by number: "1.10.0" is newer than "1.9". */
    static int compareVersions(String a, String b) {
        String[] left = a == null ? new String[0] : a.split("\\.");
        String[] right = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long x = i < left.length ? parse(left[i]) : 0;
            long y = i < right.length ? parse(right[i]) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }

    private static long parse(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
