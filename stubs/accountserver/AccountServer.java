// Stand-in for the account server that can't be had: an in-memory HTTP server on 127.0.0.1 answering the app's paths.
package accountserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class AccountServer implements HttpHandler {

    public static class Account {
        public final JsonObject profile = new JsonObject();
        public String password;
        public final JsonArray addresses = new JsonArray(), emergencies = new JsonArray(), thirds = new JsonArray();
        /** The third-party links made since the account's last login: the next login reports them, once. */
        JsonArray newThirds = new JsonArray();
        final Map<String, Set<String>> grants = new HashMap<>();
        int failures;
        long lockedUntil, verifiedAt, lastPhoneVerify, frozenUntil;
    }

    static class Session {
        Account account;
        String accessToken, refreshToken, loginType;
        long loginTime, expires;
    }

    static class Code {
        String scene, address, code, ticket;
    }

    static class Apply {
        Account account;
        String deviceId, thirdId;
        int thirdType;
    }

    static class Grant {
        Account account;
        String clientId, state;
        List<String> scopes;
    }

    record Page(String type, byte[] body) {
    }

    static class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            super(body.toString(), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static final Gson GSON = new Gson();
    static final Set<String> EDITABLE = Set.of("nickname", "fullName", "gender", "birthday", "signature", "state",
            "countryCode", "countryName", "username", "avatarUrl");
    static final String[] THIRD_NAMES = {"", "Facebook", "Google", "Twitter", "TECNO", "Infinix", "itel", "LINE", "VK"};
    static final String[][] COUNTRIES = {{"CN", "86"}, {"US", "1"}, {"GB", "44"}, {"IN", "91"}, {"NG", "234"},
            {"KE", "254"}, {"GH", "233"}, {"PK", "92"}, {"BD", "880"}, {"ID", "62"}, {"PH", "63"}, {"EG", "20"},
            {"RU", "7"}, {"KZ", "7"}, {"FR", "33"}, {"DE", "49"}, {"BR", "55"}, {"ZA", "27"}, {"TZ", "255"}, {"UG", "256"}};
    static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    static final long TEN_MINUTES = 600000;

    public String privacyVersion = "1", userAgreementVersion = "1";

    final HttpServer server;
    final KeyPair keys;
    final SecureRandom random = new SecureRandom();
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>(), refreshes = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> sent = new HashMap<>(), captchas = new HashMap<>(), deviceKeys = new HashMap<>();
    final Set<String> captchaDevices = new HashSet<>();
    final Map<String, Apply> applies = new HashMap<>();
    final Map<String, Grant> pending = new HashMap<>(), authCodes = new HashMap<>(), appTokens = new HashMap<>();
    final Map<String, Long> uploads = new HashMap<>();
    final Map<String, Integer> daily = new HashMap<>();
    final Map<String, List<Long>> tries = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    String lastCaptcha;
    long nextId = 80000001;

    private AccountServer() throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public static AccountServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new AccountServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public synchronized String lastCode(String phoneOrEmail) {
        for (Map.Entry<String, String> e : sent.entrySet()) {
            if (same(e.getKey(), phoneOrEmail)) return e.getValue();
        }
        return null;
    }

    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    public synchronized Account addAccount(String phoneOrEmail, String password) {
        boolean email = phoneOrEmail.contains("@");
        Account a = create(email ? null : phoneOrEmail, email ? phoneOrEmail : null);
        a.password = password;
        return a;
    }

    public synchronized Account account(String phoneOrEmail) {
        for (Account a : accounts) {
            if (same(s(a.profile, "phone"), phoneOrEmail) || same(s(a.profile, "email"), phoneOrEmail)
                    || phoneOrEmail.equals(s(a.profile, "username"))) return a;
        }
        return null;
    }

    /** Freezes the account until the given time, as an operator does: its logins then answer 400002. */
    public synchronized void freeze(String phoneOrEmail, long until) {
        account(phoneOrEmail).frozenUntil = until;
    }

    public synchronized void expireAccessTokens() {
        for (Session s : sessions.values()) s.expires = 0;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject q = params(ex, body), p = q;
            byte[] key = null, iv = null;
            if (path.endsWith("-crypt")) {
                key = Base64.getDecoder().decode(rsa(s(q, "secretKey")));
                iv = Base64.getDecoder().decode(rsa(s(q, "iv")));
                p = JsonParser.parseString(new String(aes(Cipher.DECRYPT_MODE, key, iv,
                        Base64.getDecoder().decode(s(q, "data"))), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            Object r = answer(ex, path, p, body);
            if (r instanceof Page page) {
                type = page.type();
                out = page.body();
            } else {
                JsonObject o = (JsonObject) r;
                if (key != null) {
                    if (p.has("verifyId")) o.add("verifyId", p.get("verifyId"));
                    byte[] data = aes(Cipher.ENCRYPT_MODE, key, iv, o.toString().getBytes(StandardCharsets.UTF_8));
                    Signature signature = Signature.getInstance("MD5withRSA");
                    signature.initSign(keys.getPrivate());
                    signature.update(MessageDigest.getInstance("SHA-256").digest(data));
                    o = obj("responseData", Base64.getEncoder().encodeToString(data),
                            "responseSign", Base64.getEncoder().encodeToString(signature.sign()));
                }
                out = o.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = f.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("[AccountServer] " + path + ": " + e);
            status = 400;
            out = obj("code", 400, "message", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    Object answer(HttpExchange ex, String path, JsonObject q, byte[] body) throws Exception {
        long now = System.currentTimeMillis();
        if (path.startsWith("/h5/")) {
            return html(path.endsWith("privacy") ? "Privacy Policy" : "User Agreement",
                    "Brand " + s(q, "brand") + ", language " + s(q, "language") + ", for " + s(q, "type") + ".");
        }
        if (path.startsWith("/auth-page/")) {
            Apply t = applies.get(s(q, "authToken"));
            int status = 0;
            if (t != null) {
                t.thirdType = Integer.parseInt(s(q, "authType"));
                t.thirdId = s(q, "thirdId") != null ? s(q, "thirdId") : t.thirdType + "-" + t.deviceId;
                Account owner = owner(t.thirdType, t.thirdId);
                if (t.account != null && owner == null) t.account.newThirds.add(link(t.account, t.thirdType, t.thirdId));
                status = owner == null || t.account == null || owner == t.account ? 1 : 0;
            }
            return html("Third-party sign-in", "<a href=\"palmid://auth?status=" + status + "\">Back to the app</a>");
        }
        if (path.startsWith("/file/avatar/")) {
            String name = path.substring(13);
            if ("GET".equals(ex.getRequestMethod())) {
                if (!files.containsKey(name)) throw new Fail(404, obj("code", 404, "message", "no such file"));
                return new Page("image/jpeg", files.get(name));
            }
            Long size = uploads.remove(name);
            if (size == null || size != body.length) throw fail(400, "unexpected upload", null);
            files.put(name, body);
            return ok();
        }
        Session session;
        Account a;
        switch (path) {
            case "/sdk/config/apply-key":
                deviceKeys.put(s(q, "deviceId"), s(q, "keyId"));
                return ok();
            case "/sdk/login/refresh-token": {
                Session old = refreshes.remove(s(q, "refreshToken"));
                if (old == null) throw fail(400006, "refresh token invalid", null);
                sessions.remove(old.accessToken);
                Session fresh = open(old.account, old.loginType);
                fresh.loginTime = old.loginTime;
                return obj("accessToken", fresh.accessToken, "refreshToken", fresh.refreshToken);
            }
            case "/app/cloud/config":
                return obj("cloudClientConfigs", List.of(obj("type", 15, "configMap", obj("privacyVersion", privacyVersion,
                        "userAgreementVersion", userAgreementVersion))), "sysTime", now, "validPeriod", TEN_MINUTES);
            case "/app/country/list": {
                String language = s(q, "language") == null ? "en" : s(q, "language");
                Locale locale = Locale.forLanguageTag(language.replace("-r", "-"));
                String sim = clientData(ex, "countryCode");
                JsonArray list = new JsonArray();
                for (String[] c : COUNTRIES) {
                    Locale country = new Locale("", c[0]);
                    list.add(obj("code", c[1], "country", country.getDisplayCountry(Locale.ENGLISH),
                            "displayName", country.getDisplayCountry(locale), "language", language,
                            "isSelected", c[0].equalsIgnoreCase(sim)));
                }
                return obj("countries", list, "validity", 86400000L);
            }
            case "/app/policy/get": {
                String query = "?type=" + s(q, "type") + "&language=" + s(q, "language") + "&brand=" + s(q, "brand");
                return obj("usageUrl", baseUrl() + "/h5/usage" + query, "privacyUrl", baseUrl() + "/h5/privacy" + query);
            }
            case "/sdk/verification/acquire-captcha": {
                limit("captcha " + device(ex), 20, 400407).add(now);
                String answer = digits(4), ticket = uuid();
                captchas.put(ticket, answer);
                lastCaptcha = answer;
                boolean human = !"LOGIN".equals(s(q, "sceneCode")) || captchaDevices.contains(device(ex));
                return obj("captchaTicket", ticket, "captchaCode", human ? "" : answer, "captchaBase64", captcha(answer));
            }
            case "/sdk/verification/acquire-code": {
                checkCaptcha(q, null);
                String scene = s(q, "sceneCode");
                a = find(q);
                if ("BIND".equals(scene) && a != null) throw fail(400001, "already bound to an account", null);
                if (("RESET_PASSWORD".equals(scene) || "VERIFY".equals(scene)) && a == null) {
                    throw fail(400000, "account not registered", null);
                }
                if (daily.merge(java.time.LocalDate.now() + " " + address(q), 1, Integer::sum) > 10) {
                    throw fail(400408, "daily code limit reached", null);
                }
                Code c = new Code();
                c.scene = scene;
                c.address = address(q);
                c.code = digits(6);
                c.ticket = uuid();
                codes.put(c.address, c);
                sent.put(c.address, c.code);
                System.out.println("[AccountServer] code for " + c.address + ": " + c.code);
                return obj("ticket", c.ticket);
            }
            case "/sdk/login/login-by-verificationcode": {
                limit("LOGIN " + address(q), 5, 400410);
                Code c = useCode(q, "LOGIN", 400100);
                codes.remove(c.address);
                a = find(q);
                String event = "login";
                if (a == null) {
                    a = create(s(q, "phone"), s(q, "email"));
                    event = "register";
                }
                if (s(q, "phone") != null) a.lastPhoneVerify = now;
                return loginRes(open(a, "VERIFICATION_CODE"), event);
            }
            case "/sdk/login/login-by-password-with-captcha-crypt": {
                String device = device(ex);
                JsonObject needCaptcha = obj("needCaptcha", true);
                if (captchaDevices.contains(device)) checkCaptcha(q, needCaptcha);
                captchaDevices.add(device);
                a = find(q);
                if (a == null) throw fail(400000, "account not registered", needCaptcha);
                checkPassword(a, q, needCaptcha);
                captchaDevices.remove(device);
                return loginRes(open(a, "PASSWORD"), "login");
            }
            case "/app/third-accessor/apply": {
                Apply t = new Apply();
                session = session(ex);
                t.account = session == null ? null : session.account;
                t.deviceId = s(q, "deviceId");
                String token = uuid();
                applies.put(token, t);
                return obj("token", token);
            }
            case "/app/third-accessor/login":
            case "/sdk/login/login-by-third-crypt": {
                Apply t = applies.remove(s(q, "token"));
                if (t == null || t.thirdType == 0) throw fail(400009, "token invalid", null);
                a = owner(t.thirdType, t.thirdId);
                String event = "login";
                if (a == null) {
                    a = create(null, null);
                    link(a, t.thirdType, t.thirdId);
                    event = "register";
                }
                return loginRes(open(a, "THIRD"), event);
            }
            case "/sdk/login/logout":
                session = auth(ex);
                sessions.remove(session.accessToken);
                refreshes.remove(session.refreshToken);
                return ok();
            case "/sdk/account/get-profile-crypt":
                return profile(auth(ex).account, "1".equals(s(q, "enableBase64Img")));
            case "/sdk/account/update-profile-crypt":
                a = auth(ex).account;
                for (Map.Entry<String, JsonElement> e : q.entrySet()) {
                    if (!EDITABLE.contains(e.getKey())) continue;
                    if ("username".equals(e.getKey()) && !e.getValue().getAsString().equals(s(a.profile, "username"))) {
                        if (now - a.verifiedAt > TEN_MINUTES) throw fail(400009, "verify the password first", null);
                        if (a.profile.get("usernameModifyRemainTimes").getAsInt() <= 0) {
                            throw fail(400, "the account ID can't be changed again", null);
                        }
                        if (account(e.getValue().getAsString()) != null) throw fail(400001, "account ID already used", null);
                        a.profile.addProperty("usernameModifyRemainTimes", a.profile.get("usernameModifyRemainTimes").getAsInt() - 1);
                    }
                    a.profile.add(e.getKey(), e.getValue());
                }
                return profile(a, false);
            case "/sdk/account/generate-avatar-url": {
                auth(ex);
                String name = uuid() + "." + s(q, "extension");
                uploads.put(name, Long.parseLong(s(q, "byteCount")));
                String url = baseUrl() + "/file/avatar/" + name;
                return obj("uploadUrl", url, "avatarUrl", url);
            }
            case "/sdk/account/login-type":
                session = auth(ex);
                return obj("lastVerifyTime", session.account.lastPhoneVerify, "loginTime", session.loginTime,
                        "loginType", session.loginType);
            case "/sdk/verification/last-phone-verify":
                return obj("lastVerifyTime", auth(ex).account.lastPhoneVerify);
            case "/sdk/verification/verify-code-crypt":
                useCode(q, s(q, "sceneCode"), 400100);
                a = find(q);
                if (a != null) {
                    a.verifiedAt = now;
                    if (s(q, "phone") != null) a.lastPhoneVerify = now;
                }
                return new JsonObject();
            case "/sdk/account/bind-phone-email-crypt": {
                a = auth(ex).account;
                Code c = useCode(q, "BIND", 400100);
                if (find(q) != null) throw fail(400001, "already bound to an account", null);
                codes.remove(c.address);
                String field = s(q, "phone") != null ? "phone" : "email";
                a.profile.addProperty(field, c.address);
                if ("phone".equals(field)) a.lastPhoneVerify = now;
                return new JsonObject();
            }
            case "/sdk/password/verify-crypt":
                a = auth(ex).account;
                checkPassword(a, q, null);
                a.verifiedAt = now;
                return new JsonObject();
            case "/sdk/password/new-crypt":
            case "/sdk/password/change-crypt": {
                a = auth(ex).account;
                if (path.endsWith("change-crypt")) {
                    checkPassword(a, obj("password", s(q, "oldPassword")), null);
                } else if (a.password != null && now - a.verifiedAt > TEN_MINUTES) {
                    throw fail(400009, "verify the account first", null);
                }
                a.password = strong(rsa(s(q, "password")));
                return new JsonObject();
            }
            case "/sdk/password/reset-crypt": {
                Code c = useCode(q, "RESET_PASSWORD", 400009);
                a = find(q);
                if (a == null) throw fail(400000, "account not registered", null);
                a.password = strong(rsa(s(q, "password")));
                codes.remove(c.address);
                a.failures = 0;
                a.lockedUntil = 0;
                return new JsonObject();
            }
            case "/oauth/authorize": {
                a = oauthAccount(ex);
                Grant g = new Grant();
                g.account = a;
                g.clientId = s(q, "client_id");
                g.state = s(q, "state");
                g.scopes = new ArrayList<>(Arrays.asList(String.valueOf(s(q, "scope")).split("[ ,]+")));
                g.scopes.remove("null");
                if (g.clientId == null) throw new Fail(400, obj("errorCode", 400, "error_description", "client_id missing"));
                if (a.grants.getOrDefault(g.clientId, Set.of()).containsAll(g.scopes)) return authCode(g);
                String id = uuid();
                pending.put(id, g);
                JsonArray scopes = new JsonArray();
                for (int i = 0; i < g.scopes.size(); i++) {
                    scopes.add(obj("scope", g.scopes.get(i), "title", g.scopes.get(i), "disabled", i == 0, "selected", true));
                }
                return obj("state", g.state == null ? "" : g.state, "scopes", scopes, "authorization_request_id", id);
            }
            case "/oauth/authorize_confirm": {
                a = oauthAccount(ex);
                Grant g = pending.remove(s(q, "authorization_request_id"));
                if (g == null || g.account != a) {
                    throw new Fail(400, obj("errorCode", 400, "error_description", "unknown authorization request"));
                }
                if (!"true".equals(s(q, "user_oauth_approval"))) {
                    throw new Fail(400, obj("errorCode", 403, "error_description", "access denied"));
                }
                if (s(q, "scope") != null && !g.scopes.isEmpty()) {
                    List<String> chosen = new ArrayList<>(Arrays.asList(s(q, "scope").split("[ ,]+")));
                    chosen.add(g.scopes.get(0));
                    g.scopes.retainAll(chosen);
                }
                a.grants.computeIfAbsent(g.clientId, k -> new HashSet<>()).addAll(g.scopes);
                return authCode(g);
            }
            case "/client/token-crypt": {
                Grant g = authCodes.remove(s(q, "code"));
                if (g == null || !g.clientId.equals(s(q, "clientId"))) throw fail(400100, "authorization code invalid", null);
                String token = uuid();
                appTokens.put(token, g);
                return obj("accessToken", token, "refreshToken", uuid(), "expiresIn", 7200, "openId", openId(g.account, g.clientId));
            }
            case "/app/account/third-list":
                return obj("tripartite", auth(ex).account.thirds.deepCopy());
            case "/app/account/third-unbind":
                a = auth(ex).account;
                if (!remove(a.thirds, "thirdType", s(q, "thirdType"))) throw fail(400, "not bound", null);
                remove(a.newThirds, "thirdType", s(q, "thirdType"));
                return ok();
            case "/app/address/list-crypt":
                return obj("addresses", auth(ex).account.addresses.deepCopy());
            case "/app/address/new-crypt":
            case "/app/address/update-crypt": {
                a = auth(ex).account;
                JsonObject address = path.contains("new") ? obj("id", uuid()) : item(a.addresses, s(q, "id"));
                for (Map.Entry<String, JsonElement> e : q.entrySet()) {
                    if (!e.getKey().equals("id") && !e.getKey().equals("verifyId")) address.add(e.getKey(), e.getValue());
                }
                if (path.contains("new")) a.addresses.add(address);
                if (address.has("defaultFlag") && address.get("defaultFlag").getAsBoolean()) {
                    for (JsonElement e : a.addresses) {
                        if (e != address) e.getAsJsonObject().addProperty("defaultFlag", false);
                    }
                }
                return new JsonObject();
            }
            case "/app/address/delete":
                if (!remove(auth(ex).account.addresses, "id", s(q, "id"))) throw fail(400, "no such address", null);
                return ok();
            case "/app/emergency/list":
                return obj("emergencies", auth(ex).account.emergencies.deepCopy());
            case "/app/emergency/add":
            case "/app/emergency/update": {
                a = auth(ex).account;
                JsonObject contact = path.endsWith("add") ? obj("id", uuid()) : item(a.emergencies, s(q, "id"));
                for (String k : new String[] {"userName", "phone", "email"}) contact.add(k, q.get(k));
                if (path.endsWith("add")) {
                    while (a.emergencies.size() > 0) a.emergencies.remove(0);
                    a.emergencies.add(contact);
                }
                return ok();
            }
            default:
                throw new Fail(404, obj("code", 404, "message", "no such path " + path));
        }
    }

    JsonObject params(HttpExchange ex, byte[] body) {
        JsonObject q = new JsonObject();
        form(q, ex.getRequestURI().getRawQuery());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                q.add(e.getKey(), e.getValue());
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            form(q, text);
        }
        return q;
    }

    static void form(JsonObject q, String text) {
        if (text == null) return;
        for (String part : text.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) {
                q.addProperty(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject ok() {
        return obj("code", 0, "message", "success");
    }

    static Fail fail(int code, String message, JsonObject errorExtend) {
        return new Fail(400, obj("code", code, "message", message, "errorExtend", errorExtend));
    }

    static Page html(String title, String text) {
        return new Page("text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static boolean same(String stored, String given) {
        return stored != null && (stored.equalsIgnoreCase(given) || stored.endsWith("-" + given));
    }

    static String address(JsonObject q) {
        return s(q, "phone") != null ? s(q, "phone") : s(q, "email");
    }

    static String device(HttpExchange ex) {
        return String.valueOf(ex.getRequestHeaders().getFirst("Device-ID"));
    }

    static String clientData(HttpExchange ex, String key) {
        String header = ex.getRequestHeaders().getFirst("Client-Data");
        if (header == null) return null;
        return s(JsonParser.parseString(new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8)).getAsJsonObject(), key);
    }

    String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String rsa(String base64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    String captcha(String text) throws IOException {
        BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, 120, 44);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 6; i++) g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        g.setColor(new Color(40, 60, 120));
        g.setStroke(new BasicStroke(3));
        int[][] segment = {{0, 0, 14, 0}, {14, 0, 14, 14}, {14, 14, 14, 28}, {0, 28, 14, 28}, {0, 14, 0, 28}, {0, 0, 0, 14}, {0, 14, 14, 14}};
        for (int i = 0; i < text.length(); i++) {
            int mask = SEGMENTS[text.charAt(i) - '0'], x = 14 + i * 26;
            for (int k = 0; k < 7; k++) {
                if ((mask >> k & 1) == 1) g.drawLine(x + segment[k][0], 8 + segment[k][1], x + segment[k][2], 8 + segment[k][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    void checkCaptcha(JsonObject q, JsonObject errorExtend) {
        String answer = captchas.remove(String.valueOf(s(q, "captchaTicket")));
        if (answer == null || !answer.equalsIgnoreCase(s(q, "captchaCode"))) throw fail(400100, "captcha wrong", errorExtend);
    }

    Code useCode(JsonObject q, String scene, int error) {
        Code c = codes.get(address(q));
        if (c == null || !c.scene.equals(scene) || !c.code.equals(s(q, "verificationCode"))
                || s(q, "ticket") != null && !c.ticket.equals(s(q, "ticket"))) {
            tries.computeIfAbsent(scene + " " + address(q), k -> new ArrayList<>()).add(System.currentTimeMillis());
            throw fail(error, "verification code wrong", null);
        }
        return c;
    }

    /** The times of this kind of try in the last ten minutes; answers the error with its end time at max tries. */
    List<Long> limit(String key, int max, int error) {
        List<Long> times = tries.computeIfAbsent(key, k -> new ArrayList<>());
        times.removeIf(t -> System.currentTimeMillis() - t > TEN_MINUTES);
        if (times.size() >= max) throw fail(error, "too many tries", obj("endTime", times.get(0) + TEN_MINUTES));
        return times;
    }

    void checkPassword(Account a, JsonObject q, JsonObject errorExtend) throws GeneralSecurityException {
        long now = System.currentTimeMillis();
        if (a.lockedUntil > now) throw fail(400411, "too many wrong passwords", obj("endTime", a.lockedUntil));
        if (a.password == null || !a.password.equals(rsa(s(q, "password")))) {
            if (++a.failures >= 5) {
                a.failures = 0;
                a.lockedUntil = now + TEN_MINUTES;
            }
            throw fail(400003, "wrong password", errorExtend);
        }
        a.failures = 0;
    }

    static String strong(String password) {
        if (password.length() < 8 || !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            throw fail(400416, "password too weak", null);
        }
        return password;
    }

    Account find(JsonObject q) {
        for (Account a : accounts) {
            for (String field : new String[] {"phone", "email", "username"}) {
                if (s(q, field) != null && s(q, field).equalsIgnoreCase(s(a.profile, field))) return a;
            }
        }
        return null;
    }

    Account create(String phone, String email) {
        Account a = new Account();
        String id = String.valueOf(nextId++);
        a.profile.addProperty("xuanniaoId", id);
        a.profile.addProperty("openId", uuid());
        a.profile.addProperty("username", "xn" + id);
        a.profile.addProperty("nickname", "User" + id.substring(4));
        a.profile.addProperty("gender", -1);
        a.profile.addProperty("usernameModifyRemainTimes", 1);
        if (phone != null) a.profile.addProperty("phone", phone);
        if (email != null) a.profile.addProperty("email", email);
        accounts.add(a);
        return a;
    }

    Session open(Account a, String loginType) {
        if (a.frozenUntil > System.currentTimeMillis()) throw fail(400002, "account frozen", obj("endTime", a.frozenUntil));
        Session s = new Session();
        s.account = a;
        s.accessToken = uuid();
        s.refreshToken = uuid();
        s.loginType = loginType;
        s.loginTime = System.currentTimeMillis();
        s.expires = s.loginTime + 12 * TEN_MINUTES;
        sessions.put(s.accessToken, s);
        refreshes.put(s.refreshToken, s);
        return s;
    }

    Session session(HttpExchange ex) {
        String header = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        Session s = sessions.get(header.startsWith("Bearer ") ? header.substring(7) : "");
        return s != null && s.expires > System.currentTimeMillis() ? s : null;
    }

    Session auth(HttpExchange ex) {
        Session s = session(ex);
        if (s == null) throw new Fail(401, obj("code", 401, "message", "token expired"));
        return s;
    }

    Account oauthAccount(HttpExchange ex) {
        Session s = session(ex);
        if (s == null) throw new Fail(401, obj("code", 40055, "message", "token invalid"));
        return s.account;
    }

    JsonObject loginRes(Session s, String eventType) {
        JsonArray linked = s.account.newThirds;
        s.account.newThirds = new JsonArray();
        return obj("token", obj("accessToken", s.accessToken, "refreshToken", s.refreshToken, "eventType", eventType),
                "account", profile(s.account, false), "loginedThird", linked);
    }

    JsonObject profile(Account a, boolean image) {
        JsonObject p = a.profile.deepCopy();
        p.addProperty("existPassword", a.password != null);
        p.addProperty("haveAddress", a.addresses.size() > 0);
        String url = String.valueOf(s(a.profile, "avatarUrl"));
        byte[] avatar = files.get(url.substring(url.lastIndexOf('/') + 1));
        if (image && avatar != null) p.addProperty("base64Avatar", Base64.getEncoder().encodeToString(avatar));
        return p;
    }

    JsonObject authCode(Grant g) {
        String code = "ac" + uuid();
        authCodes.put(code, g);
        return obj("state", g.state == null ? "" : g.state, "code", code, "open_id", openId(g.account, g.clientId));
    }

    static String openId(Account a, String clientId) {
        return UUID.nameUUIDFromBytes((s(a.profile, "xuanniaoId") + clientId).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    Account owner(int thirdType, String thirdId) {
        for (Account a : accounts) {
            for (JsonElement e : a.thirds) {
                if (e.getAsJsonObject().get("thirdType").getAsInt() == thirdType && thirdId.equals(s(e.getAsJsonObject(), "thirdId"))) return a;
            }
        }
        return null;
    }

    static JsonObject link(Account a, int thirdType, String thirdId) {
        JsonObject third = obj("thirdType", thirdType, "thirdId", thirdId, "displayName", THIRD_NAMES[thirdType]);
        a.thirds.add(third);
        return third;
    }

    static JsonObject item(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (String.valueOf(id).equals(s(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        throw fail(400, "no such item", null);
    }

    static boolean remove(JsonArray list, String key, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(value).equals(s(list.get(i).getAsJsonObject(), key))) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }
}
