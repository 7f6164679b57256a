// Stands in for the app's API server and image host: answers the app's encrypted POST calls from stubs/api-data.json and serves the images under stubs/files/.
package com.raldetix.emojimm.stub;

import com.raldetix.emojimm.api.ApiConfig;
import com.raldetix.emojimm.util.CryptoUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    public static final String API_PATH = "/SCRMWeb/appfree/appfree_command.action";
    public static final String FILES_PATH = "/files/";
    /** Folder holding api-data.json and files/; defaults to "stubs" under the working directory. */
    public static final String DIR_PROPERTY = "emojimm.stubDir";
    public static final String OK = "0000";
    public static final String FAIL = "9999";

    private final HttpServer server;
    private final ExecutorService executor;
    private final File filesDir;
    private final String host;
    private final JSONArray categories;
    private final Map<Integer, JSONObject> packages = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> banners = new LinkedHashMap<Integer, JSONObject>();

    // What the app sent; guarded by this.
    private final Map<Integer, Set<String>> likes = new HashMap<Integer, Set<String>>();
    private final Map<Integer, Set<String>> downloads = new HashMap<Integer, Set<String>>();
    private final Map<String, String> pushTokens = new LinkedHashMap<String, String>();
    private final List<JSONObject> companies = new ArrayList<JSONObject>();

    private ApiServer(int port) throws IOException, JSONException {
        File dir = new File(System.getProperty(DIR_PROPERTY, "stubs"));
        filesDir = new File(dir, "files").getCanonicalFile();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dir, "api-data.json").toPath()),
                StandardCharsets.UTF_8));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort() + FILES_PATH;

        categories = data.getJSONArray("categories");
        JSONArray list = data.getJSONArray("packages");
        for (int i = 0; i < list.length(); i++) {
            JSONObject pkg = list.getJSONObject(i);
            pkg.put("serverHost", host);
            pkg.put("amount", pkg.getJSONArray("emojiList").length());
            packages.put(pkg.getInt("id"), pkg);
        }
        list = data.getJSONArray("banners");
        for (int i = 0; i < list.length(); i++) {
            JSONObject banner = list.getJSONObject(i);
            banner.put("serverHost", host);
            String related = banner.optString("related");
            if (!related.isEmpty() && !related.startsWith("http")) banner.put("related", host + related);
            banners.put(banner.getInt("id"), banner);
        }

        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext(API_PATH, this::handleApi);
        server.createContext(FILES_PATH, this::handleFile);
        server.createContext("/", ex -> send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static ApiServer start(int port) throws IOException {
        try {
            return new ApiServer(port);
        } catch (JSONException e) {
            throw new IOException("bad api-data.json", e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() { return server.getAddress().getPort(); }

    /** The address to use as ApiConfig.serverUrl. */
    public String apiUrl() { return "http://127.0.0.1:" + port() + API_PATH; }

    /** The serverHost given to every package and banner; image paths are appended to it. */
    public String host() { return host; }

    public synchronized Set<String> likes(int packageId) { return new LinkedHashSet<String>(users(likes, packageId)); }

    public synchronized Set<String> downloads(int packageId) { return new LinkedHashSet<String>(users(downloads, packageId)); }

    /** Push tokens by device id, as registered with I10004. */
    public synchronized Map<String, String> pushTokens() { return new LinkedHashMap<String, String>(pushTokens); }

    /** Company entries from I10005, oldest first, each with company, contact, phone, email, weixin. */
    public synchronized List<JSONObject> companies() { return new ArrayList<JSONObject>(companies); }

    // ---- API ----

    private void handleApi(HttpExchange ex) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            String result = "POST".equals(ex.getRequestMethod()) ? answer(readBody(ex)) : null;
            answer.put("success", result != null ? OK : FAIL);
            answer.put("data", result != null ? CryptoUtil.encrypt(result, ApiConfig.secretKey) : "");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The answer's JSON text for a form body, or null when the request fails. */
    private String answer(String body) {
        try {
            String envelopeText = null;
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && "appJsonData".equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                    envelopeText = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
            if (envelopeText == null) return null;
            JSONObject envelope = new JSONObject(envelopeText);
            String plain = CryptoUtil.decrypt(envelope.optString("data"), ApiConfig.secretKey);
            if (plain == null) return null;
            JSONObject payload = new JSONObject(plain);
            Object out = dispatch(envelope.optString("methodno"), payload);
            return out == null ? null : out.toString();
        } catch (Exception e) { // unreadable form, envelope, payload or field
            return null;
        }
    }

    private synchronized Object dispatch(String method, JSONObject p) throws JSONException {
        switch (method) {
            case "I10001":
                return new JSONArray(categories.toString());
            case "I10002": {
                String uuid = p.optString("uuid");
                JSONArray out = new JSONArray();
                if (!isBlank(p, "packageId")) {
                    JSONObject pkg = packages.get(p.getInt("packageId"));
                    if (pkg == null) return null;
                    return out.put(packageFor(pkg, uuid));
                }
                int cid = p.getInt("categroyId");
                for (JSONObject pkg : packages.values()) {
                    if (pkg.getInt("cid") == cid) out.put(packageFor(pkg, uuid));
                }
                return out;
            }
            case "I10003": {
                JSONArray out = new JSONArray();
                if (!isBlank(p, "bannerId")) {
                    JSONObject banner = banners.get(p.getInt("bannerId"));
                    return banner == null ? null : out.put(new JSONObject(banner.toString()));
                }
                int cid = p.getInt("categroyId");
                for (JSONObject banner : banners.values()) {
                    if (banner.getInt("cid") == cid) out.put(new JSONObject(banner.toString()));
                }
                return out;
            }
            case "B32008": {
                String type = p.optString("praiseType");
                String uuid = p.optString("uuid");
                JSONObject pkg = packages.get(p.optInt("reqTitleId", Integer.MIN_VALUE));
                if (pkg == null || uuid.isEmpty() || !("05".equals(type) || "06".equals(type))) return null;
                users("05".equals(type) ? likes : downloads, pkg.getInt("id")).add(uuid);
                JSONObject full = packageFor(pkg, uuid);
                JSONObject out = new JSONObject();
                for (String key : new String[] {"id", "likeNum", "downloadNum", "likeFlag", "downloadFlag"}) {
                    out.put(key, full.get(key));
                }
                return out.put("praiseType", type);
            }
            case "I10004": {
                String id = p.optString("deviceid"), token = p.optString("devicetoken");
                if (id.isEmpty() || token.isEmpty()) return null;
                pushTokens.put(id, token);
                return new JSONObject().put("deviceid", id);
            }
            case "I10005": {
                JSONObject entry = new JSONObject();
                for (String key : new String[] {"company", "contact", "phone", "email", "weixin"}) {
                    entry.put(key, p.optString(key).trim());
                }
                // The app's form requires these three.
                if (entry.getString("company").isEmpty() || entry.getString("contact").isEmpty()
                        || entry.getString("phone").isEmpty()) return null;
                companies.add(entry);
                return new JSONObject().put("count", companies.size());
            }
            default:
                return null;
        }
    }

    /** A copy of the stored package with counts and the flags of the asking uuid. */
    private JSONObject packageFor(JSONObject pkg, String uuid) throws JSONException {
        int id = pkg.getInt("id");
        Set<String> liked = users(likes, id), downloaded = users(downloads, id);
        JSONObject out = new JSONObject(pkg.toString());
        out.put("likeNum", pkg.optInt("likeNum") + liked.size());
        out.put("downloadNum", pkg.optInt("downloadNum") + downloaded.size());
        out.put("likeFlag", liked.contains(uuid) ? 1 : 2);
        out.put("downloadFlag", downloaded.contains(uuid) ? 1 : 2);
        return out;
    }

    private static Set<String> users(Map<Integer, Set<String>> map, int packageId) {
        Set<String> set = map.get(packageId);
        if (set == null) map.put(packageId, set = new LinkedHashSet<String>());
        return set;
    }

    private static boolean isBlank(JSONObject p, String key) {
        return !p.has(key) || p.isNull(key) || p.optString(key).isEmpty();
    }

    // ---- files ----

    private void handleFile(HttpExchange ex) throws IOException {
        String rel = ex.getRequestURI().getPath().substring(FILES_PATH.length());
        File file = new File(filesDir, rel).getCanonicalFile();
        boolean ok = ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))
                && file.isFile() && file.getPath().startsWith(filesDir.getPath() + File.separator);
        if (!ok) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        System.out.println("API: " + s.apiUrl());
        System.out.println("Images: " + s.host());
    }
}
