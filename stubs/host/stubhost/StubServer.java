/*
 * Stand-in for the SDK's account and pay server (the paths of HtsdUrlConst) and for the aggregator's
 * params URL (GET /cdk/params), which cannot be reached here. A small working HTTP server on 127.0.0.1:
 * state lives in memory (accounts with md5 passwords, tokens, guests, Google/Facebook accounts by id,
 * one-use captchas, email codes, orders); captcha and email codes are printed to stdout, as no mail
 * server exists. Answers are {"code","msg","data"} as Result reads them: 0 ok, 1 failure, 110 bad token.
 * Settings (defaults below, each overridable by -Dstub.<name>=... or by changing `settings`):
 * loginSwitches, paySwitches, attentionUrl, customerServiceUrl, gamePay, signKey, age, tokenTtlSeconds.
 * A login's sign is md5(playerId + timestamp + signKey), timestamp in seconds.
 * Start: StubServer.start(port) (0 = ephemeral), or main [port] (default 18080).
 */
package stubhost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final String TAG = "[stub-server] ";
    private static final String[] LOGIN_SWITCHES = {"tourist", "create", "phone", "username", "google", "facebook"};
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** An account; passwordMd5 is null for Google/Facebook accounts. */
    public static class Account {
        public String account, passwordMd5, playerId, nickName, loginType, bindEmail = "";
    }

    /** An order from prepay; purchaseToken and notified are filled by the Google pay reports. */
    public static class Order {
        public String orderNo, payType, productId, amount, playerId, gameOrderNo, googleOrderNo, purchaseToken;
        public boolean notified;
    }

    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** Accounts by account name, orders by order number. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The latest captcha code and email code handed out (also printed to stdout). */
    public volatile String lastCaptchaCode, lastEmailCode;

    private final Map<String, String> captchas = new HashMap<>();      // uuid -> code
    private final Map<String, String> emailCodes = new HashMap<>();    // type:email -> code
    private final Map<String, String> thirdIds = new HashMap<>();      // loginType:userId -> account
    private final Map<String, String> tokenAccounts = new HashMap<>(); // token -> account
    private final Map<String, Long> tokenTimes = new HashMap<>();      // token -> issue time (ms)
    private final SecureRandom random = new SecureRandom();
    private int nextPlayerId = 100001, nextOrderNo = 1;
    private HttpServer http;
    private ExecutorService pool;

    private StubServer() {
        setting("loginSwitches", "tourist,create,username,google,facebook");
        setting("paySwitches", "google");
        setting("attentionUrl", "https://example.com/attention");
        setting("customerServiceUrl", "https://example.com/customer-service");
        setting("gamePay", "true");
        setting("signKey", "stub-sign-key");
        setting("age", "18");
        setting("tokenTtlSeconds", String.valueOf(6 * 86400));
    }

    private void setting(String name, String def) {
        settings.put(name, System.getProperty("stub." + name, def));
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        System.out.println(TAG + "listening on http://127.0.0.1:" + s.port());
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        System.out.println(TAG + "stopped");
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String token = ex.getRequestHeaders().getFirst("token");
            System.out.println(TAG + ex.getRequestMethod() + " " + path
                    + (token != null ? " token=" + token : "") + (body.isEmpty() ? "" : " " + body));
            JSONObject answer;
            try {
                JSONObject req = body.isBlank() ? new JSONObject() : JSON.parseObject(body);
                synchronized (this) {
                    answer = route(path, req == null ? new JSONObject() : req, token);
                }
            } catch (RuntimeException e) {
                answer = fail("bad request: " + e.getMessage());
            }
            byte[] out = (answer == null ? "{\"code\":1,\"msg\":\"not found\"}" : answer.toJSONString())
                    .getBytes(StandardCharsets.UTF_8);
            String text = new String(out, StandardCharsets.UTF_8);
            System.out.println(TAG + "-> " + (text.length() > 200 ? text.substring(0, 200) + "..." : text));
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private JSONObject route(String path, JSONObject req, String token) {
        if (path.startsWith("/captcha/sendCodeEmail/")) {
            return sendEmailCode(path.substring("/captcha/sendCodeEmail/".length()), req);
        }
        if (path.startsWith("/pay/hw/prepay/")) {
            return prepay(path.substring("/pay/hw/prepay/".length()), req);
        }
        switch (path) {
            case "/cdk/params": return params();
            case "/switchs/loginSwitchs": return loginSwitches();
            case "/switchs/paySwitchs": return paySwitches(token);
            case "/captcha/image": return captcha();
            case "/sdkCreate/createAccount": return register(req);
            case "/sdkCreate/touristCreate": return guest();
            case "/sdkLogin/username": return accountLogin(req);
            case "/sdkLogin/token": return tokenLogin(token);
            case "/sdkLogin/hw/google": return thirdLogin("google", req);
            case "/sdkLogin/hw/facebook": return thirdLogin("facebook", req);
            case "/account/bindEmail": return bindEmail(token, req);
            case "/account/updatePassword": return updatePassword(token, req);
            case "/account/updatePasswordByEmail": return updatePasswordByEmail(req);
            case "/pay/google/updatePayOrderToken": return updatePayOrderToken(req);
            case "/pay3/googlePayNotify": return googlePayNotify(req);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- switches and params

    private JSONObject params() {
        JSONObject d = new JSONObject();
        d.put("attentionUrl", settings.get("attentionUrl"));
        d.put("customerServiceUrl", settings.get("customerServiceUrl"));
        d.put("gamePay", Boolean.parseBoolean(settings.get("gamePay")));
        return ok(d);
    }

    private boolean switchOn(String settingName, String name) {
        return Arrays.stream(settings.getOrDefault(settingName, "").split(","))
                .anyMatch(s -> s.trim().equalsIgnoreCase(name));
    }

    private JSONObject loginSwitches() {
        JSONObject d = new JSONObject();
        for (String name : LOGIN_SWITCHES) {
            d.put(name, switchOn("loginSwitches", name) ? 1 : 0);
        }
        return ok(d);
    }

    private JSONObject paySwitches(String token) {
        if (accountOf(token) == null) return badToken();
        JSONObject d = new JSONObject();
        d.put("paySwitchs", settings.get("paySwitches"));
        return ok(d);
    }

    // ---------------------------------------------------------------- captcha and email codes

    private JSONObject captcha() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        String uuid = UUID.randomUUID().toString().replace("-", "");
        captchas.put(uuid, code.toString());
        lastCaptchaCode = code.toString();
        System.out.println(TAG + "captcha " + uuid + " code=" + code);
        JSONObject d = new JSONObject();
        d.put("uuid", uuid);
        d.put("img", Base64.getEncoder().encodeToString(drawCaptcha(code.toString())));
        return ok(d);
    }

    private byte[] drawCaptcha(String code) {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(90), 150 + random.nextInt(90), 150 + random.nextInt(90)));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(100), random.nextInt(100), 60 + random.nextInt(120)));
            double angle = (random.nextInt(31) - 15) * Math.PI / 180;
            int x = 10 + i * 26, y = 34;
            g.rotate(angle, x + 10, y - 10);
            g.drawString(String.valueOf(code.charAt(i)), x, y);
            g.rotate(-angle, x + 10, y - 10);
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each uuid is checked once, whatever the outcome. */
    private boolean captchaOk(JSONObject req) {
        String uuid = req.getString("uuid"), code = captchas.remove(uuid == null ? "" : uuid);
        return code != null && code.equalsIgnoreCase(req.getString("captcha"));
    }

    private JSONObject sendEmailCode(String type, JSONObject req) {
        if (!type.equals("bindEmail") && !type.equals("updatePassword")) return fail("unknown code type");
        String email = lower(req.getString("email"));
        if (!captchaOk(req)) return fail("wrong captcha");
        if (!email.contains("@")) return fail("invalid email");
        if (type.equals("updatePassword") && accountByEmail(email) == null) return fail("email is not bound");
        String code = String.format("%06d", random.nextInt(1000000));
        emailCodes.put(type + ":" + email, code);
        lastEmailCode = code;
        System.out.println(TAG + "email code " + type + " " + email + " code=" + code);
        JSONObject d = new JSONObject();
        d.put("email", email);
        return ok(d);
    }

    /** A matching code is used up. */
    private boolean emailCodeOk(String type, String email, String code) {
        String key = type + ":" + email;
        if (empty(code) || !code.equals(emailCodes.get(key))) return false;
        emailCodes.remove(key);
        return true;
    }

    // ---------------------------------------------------------------- accounts and logins

    private JSONObject register(JSONObject req) {
        if (!switchOn("loginSwitches", "create")) return fail("registration is closed");
        String name = req.getString("account"), password = req.getString("password");
        if (empty(name) || empty(password)) return fail("account and password are required");
        if (accounts.containsKey(name)) return fail("account already exists");
        return login(newAccount(name, lower(password), "username"), true, null, null);
    }

    private JSONObject guest() {
        if (!switchOn("loginSwitches", "tourist")) return fail("guest login is closed");
        String name;
        do {
            name = "guest" + String.format("%06d", random.nextInt(1000000));
        } while (accounts.containsKey(name));
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(CAPTCHA_CHARS.toLowerCase().charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        Account a = newAccount(name, md5(password.toString()), "tourist");
        return login(a, true, password.toString(), null);
    }

    private JSONObject accountLogin(JSONObject req) {
        if (!switchOn("loginSwitches", "username")) return fail("account login is closed");
        if (!captchaOk(req)) return fail("wrong captcha");
        Account a = accounts.get(String.valueOf(req.getString("account")));
        String password = req.getString("password");
        if (a == null || a.passwordMd5 == null || !a.passwordMd5.equalsIgnoreCase(password)) {
            return fail("wrong account or password");
        }
        return login(a, false, null, null);
    }

    private JSONObject tokenLogin(String token) {
        Account a = accountOf(token);
        return a == null ? badToken() : login(a, false, null, token);
    }

    private JSONObject thirdLogin(String type, JSONObject req) {
        if (!switchOn("loginSwitches", type)) return fail(type + " login is closed");
        String userId = req.getString("userId");
        if (empty(userId) || empty(req.getString("token"))) return fail("userId and token are required");
        String name = thirdIds.get(type + ":" + userId);
        boolean created = name == null;
        if (created) {
            name = type + "_" + userId;
            thirdIds.put(type + ":" + userId, name);
            newAccount(name, null, type);
        }
        return login(accounts.get(name), created, null, null);
    }

    private Account newAccount(String name, String passwordMd5, String loginType) {
        Account a = new Account();
        a.account = name;
        a.nickName = name;
        a.passwordMd5 = passwordMd5;
        a.loginType = loginType;
        a.playerId = String.valueOf(nextPlayerId++);
        accounts.put(name, a);
        return a;
    }

    /** Issues a fresh token (a token login gives up its old one) and answers every LoginRep field. */
    private JSONObject login(Account a, boolean created, String plainPassword, String oldToken) {
        if (oldToken != null) {
            tokenAccounts.remove(oldToken);
            tokenTimes.remove(oldToken);
        }
        String token = randomHex(16);
        tokenAccounts.put(token, a.account);
        tokenTimes.put(token, System.currentTimeMillis());
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        JSONObject d = new JSONObject();
        d.put("token", token);
        d.put("refreshToken", randomHex(16));
        d.put("playerId", a.playerId);
        d.put("nickName", a.nickName);
        d.put("account", a.account);
        d.put("bindEmail", a.bindEmail);
        d.put("bindPhone", "");
        d.put("loginType", a.loginType);
        d.put("timestamp", timestamp);
        d.put("sign", md5(a.playerId + timestamp + settings.get("signKey")));
        d.put("age", Integer.parseInt(settings.get("age")));
        d.put("isRegister", created);
        d.put("realNameSwitchs", 0);
        d.put("realNameResult", 1);
        if (plainPassword != null) d.put("password", plainPassword);
        System.out.println(TAG + "login " + a.loginType + " account=" + a.account + " playerId=" + a.playerId);
        return ok(d);
    }

    /** The account of a known token that is not older than tokenTtlSeconds, else null. */
    private Account accountOf(String token) {
        Long issued = token == null ? null : tokenTimes.get(token);
        if (issued == null) return null;
        if (System.currentTimeMillis() - issued > Long.parseLong(settings.get("tokenTtlSeconds")) * 1000) {
            tokenAccounts.remove(token);
            tokenTimes.remove(token);
            return null;
        }
        return accounts.get(tokenAccounts.get(token));
    }

    private Account accountByEmail(String email) {
        return accounts.values().stream().filter(a -> a.bindEmail.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private JSONObject bindEmail(String token, JSONObject req) {
        Account a = accountOf(token);
        if (a == null) return badToken();
        String email = lower(req.getString("email"));
        if (!email.contains("@")) return fail("invalid email");
        Account owner = accountByEmail(email);
        if (owner != null && owner != a) return fail("email is bound to another account");
        if (!emailCodeOk("bindEmail", email, req.getString("smsCode"))) return fail("wrong email code");
        a.bindEmail = email;
        JSONObject d = new JSONObject();
        d.put("account", a.account);
        d.put("bindEmail", email);
        return ok(d);
    }

    private JSONObject updatePassword(String token, JSONObject req) {
        Account a = accountOf(token);
        if (a == null) return badToken();
        String newPassword = req.getString("newPassword");
        if (empty(newPassword)) return fail("new password is required");
        if (a.passwordMd5 == null || !a.passwordMd5.equalsIgnoreCase(req.getString("oldPassword"))) {
            return fail("wrong old password");
        }
        a.passwordMd5 = lower(newPassword);
        return ok(new JSONObject());
    }

    private JSONObject updatePasswordByEmail(JSONObject req) {
        Account a = accounts.get(String.valueOf(req.getString("account")));
        String email = lower(req.getString("email")), newPassword = req.getString("newPassword");
        if (a == null) return fail("unknown account");
        if (empty(newPassword)) return fail("new password is required");
        if (email.isEmpty() || !email.equalsIgnoreCase(a.bindEmail)) return fail("email is not bound to this account");
        if (!emailCodeOk("updatePassword", email, req.getString("smsCode"))) return fail("wrong email code");
        a.passwordMd5 = lower(newPassword);
        return ok(new JSONObject());
    }

    // ---------------------------------------------------------------- pay

    private JSONObject prepay(String type, JSONObject req) {
        if (!switchOn("paySwitches", type)) return fail("pay type " + type + " is closed");
        if (empty(req.getString("productId"))) return fail("productId is required");
        if (empty(req.getString("amount"))) return fail("amount is required");
        Order o = new Order();
        o.orderNo = String.format("SO%d%06d", System.currentTimeMillis() / 1000, nextOrderNo++);
        o.payType = type;
        o.productId = req.getString("productId");
        o.amount = req.getString("amount");
        o.playerId = req.getString("playerId");
        o.gameOrderNo = req.getString("gameOrderNo");
        orders.put(o.orderNo, o);
        System.out.println(TAG + "order " + o.orderNo + " " + type + " product=" + o.productId + " amount=" + o.amount);
        JSONObject d = new JSONObject();
        d.put("orderNo", o.orderNo);
        d.put("payType", o.payType);
        d.put("productId", o.productId);
        d.put("amount", o.amount);
        d.put("gameOrderNo", o.gameOrderNo);
        return ok(d);
    }

    private JSONObject updatePayOrderToken(JSONObject req) {
        Order o = orders.get(String.valueOf(req.getString("orderNo")));
        if (o == null) return fail("unknown order");
        if (empty(req.getString("purchaseToken"))) return fail("purchaseToken is required");
        o.purchaseToken = req.getString("purchaseToken");
        o.googleOrderNo = req.getString("googleOrderNo");
        return ok(new JSONObject());
    }

    private JSONObject googlePayNotify(JSONObject req) {
        Order o = orders.get(String.valueOf(req.getString("orderNo")));
        if (o == null) return fail("unknown order");
        if (o.purchaseToken == null) return fail("order has no purchase");
        o.notified = true;
        return ok(new JSONObject());
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok(JSONObject data) {
        JSONObject r = new JSONObject();
        r.put("code", 0);
        r.put("msg", "ok");
        r.put("data", data);
        return r;
    }

    private static JSONObject fail(String msg) {
        JSONObject r = new JSONObject();
        r.put("code", 1);
        r.put("msg", msg);
        return r;
    }

    private static JSONObject badToken() {
        JSONObject r = new JSONObject();
        r.put("code", 110);
        r.put("msg", "token invalid");
        return r;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
