package com.rentato.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

/**
 * Stands in for the app's server, which can't be had: the JSON API under Config.BASE_URL (each call
 * a POST of {"content": DES(json of the map)}, answered {"status", "info", "message", "result":
 * DES(json)}), the analytics log (/log/m/dcs.gif?), images (/img/...), bank icons (/bank/CODE.png),
 * H5 pages (/h5/...) and the app package at the version record's appPackageUrl. It runs on
 * 127.0.0.1 on the JDK's HttpServer, keeps its data in memory (State, seeded from
 * stubs/server/seed.json; "${today}" / "${today-N}" there stand for dates relative to the day it
 * starts) and writes every SMS code it sends to its log on stdout.
 */
public class StubServer {
    static final String DES_KEY = "YOUR_DES_KEY";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    private final HttpServer http;
    private final State state;
    private final Api api;
    private final List<JsonObject> analytics = new ArrayList<>();
    private final List<Object[]> calls = new ArrayList<>();

    private StubServer(String seedJson, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        state = GSON.fromJson(withDates(seedJson), State.class);
        api = new Api(state, baseUrl());
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free port with the given seed (the JSON form of seed.json). */
    public static StubServer start(String seedJson) throws IOException {
        return new StubServer(seedJson, 0);
    }

    /** The text of the seed file (system property stubserver.seed, else stubs/server/seed.json). */
    public static String defaultSeed() throws IOException {
        String file = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return state.lastSms.get(phone);
    }

    /** The member's balance in yuan ("1234.50"), or null for an unknown member. */
    public synchronized String balance(String memberId) {
        State.Member m = state.memberById(memberId);
        return m == null ? null : m.balance;
    }

    /** The member's current token, or null for an unknown member. */
    public synchronized String token(String memberId) {
        State.Member m = state.memberById(memberId);
        return m == null ? null : m.token;
    }

    /** The member's verified real name, or null when not verified. */
    public synchronized String realName(String memberId) {
        State.Member m = state.memberById(memberId);
        return m == null || m.realName == null ? null : m.realName.realName;
    }

    /** The member's pay password, or null. */
    public synchronized String tradePwd(String memberId) {
        State.Member m = state.memberById(memberId);
        return m == null ? null : m.tradePwd;
    }

    /** The card number of the member's quick-pay card, or null when none is signed. */
    public synchronized String quickCardNo(String memberId) {
        State.Member m = state.memberById(memberId);
        return m == null || m.quickCard == null ? null : m.quickCard.bankCardNo;
    }

    /** Every feedback text received, oldest first, each as "memberId: text". */
    public synchronized List<String> suggestions() {
        return new ArrayList<>(state.suggestions);
    }

    /** The parameters of every call made to the API path, oldest first. */
    public synchronized List<JsonObject> requests(String path) {
        List<JsonObject> out = new ArrayList<>();
        for (Object[] call : calls) if (call[0].equals(path)) out.add((JsonObject) call[1]);
        return out;
    }

    /** Every analytics event received on the log URL, oldest first. */
    public synchronized List<JsonObject> analyticsEvents() {
        return new ArrayList<>(analytics);
    }

    static String encrypt(String plain) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String base64) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
        return c;
    }

    static void log(String line) {
        System.out.println("[StubServer] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (path.startsWith("/api/")) {
                String token = ex.getRequestHeaders().getFirst("token");
                send(ex, 200, "application/json; charset=utf-8", call(path, token, body).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/log/")) {
                record(ex.getRequestURI().getRawQuery(), body);
                send(ex, 200, "image/gif", GIF);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/bank/") && state.bank(path.substring(6).replace(".png", "")) != null) {
                send(ex, 200, "image/png", png(path));
            } else if (path.equals(state.version.appPackageUrl)) {
                send(ex, 200, "application/vnd.android.package-archive", state.appPackage);
            } else if (path.startsWith("/h5/")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized String call(String path, String token, String body) throws GeneralSecurityException {
        Api.Reply reply;
        try {
            JsonObject content = JsonParser.parseString(body).getAsJsonObject();
            JsonObject params = JsonParser.parseString(decrypt(content.get("content").getAsString())).getAsJsonObject();
            calls.add(new Object[] {path, params});
            reply = api.call(path, token == null ? "" : token, params);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Api.err("99999999", "请求有误");
        }
        log(path + " -> " + reply.status + " " + reply.info);
        JsonObject out = new JsonObject();
        out.addProperty("status", reply.status);
        out.addProperty("info", reply.info);
        out.addProperty("message", reply.info);
        if (reply.result != null) {
            out.addProperty("result", encrypt(GSON.toJson(reply.result)));
        }
        return out.toString();
    }

    /** Keeps each event object found in the query or body (a JSON array or object, raw or URL-encoded). */
    private synchronized void record(String rawQuery, String body) throws IOException {
        int before = analytics.size();
        JsonObject params = new JsonObject();
        String b = body.trim();
        if (b.startsWith("[") || b.startsWith("{")) {
            collect(b);
            b = "";
        }
        for (String part : ((rawQuery == null ? "" : rawQuery) + "&" + b).split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String value = i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), "UTF-8");
            params.addProperty(URLDecoder.decode(i < 0 ? part : part.substring(0, i), "UTF-8"), value);
            if (value.startsWith("[") || value.startsWith("{")) collect(value);
        }
        if (analytics.size() == before) analytics.add(params);
    }

    private void collect(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            for (JsonElement x : e.isJsonArray() ? e.getAsJsonArray() : singleton(e)) {
                if (x.isJsonObject()) analytics.add(x.getAsJsonObject());
            }
        } catch (RuntimeException ignored) {
            // not JSON: the parameters are kept as they came
        }
    }

    private static List<JsonElement> singleton(JsonElement e) {
        List<JsonElement> list = new ArrayList<>();
        list.add(e);
        return list;
    }

    /** A small one-colour PNG, its colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) img.setRGB(x, y, path.hashCode() & 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String withDates(String seed) {
        Matcher m = Pattern.compile("\\$\\{today([+-]\\d+)?\\}").matcher(seed);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
            m.appendReplacement(sb, LocalDate.now().plusDays(days).toString());
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
