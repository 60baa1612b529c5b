package com.brilavex.verprocess.standin;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

/**
 * Replacement for the app's servers, on this machine only: the CTID manager (sign, apply, request) on
 * 127.0.0.1:9095, the CTID open, SMS-code and auth service on 127.0.0.1:10101, and the app's JSON API over
 * HTTPS on 127.0.0.1:6443, which asks for the app's client certificate (keys in stubs/tls). It opens what it is sent with
 * the stand-in platform's keys, checks it, keeps it, and writes SMS codes to its log instead of sending them.
 */
public class ReplacementServer {
    private final SecureRandom random = new SecureRandom();
    private final List<HttpServer> servers = new ArrayList<>();
    /** Registrations received through sign: the opened enc_info, by session id. */
    public final Map<String, JsonObject> registrations = new HashMap<>();
    /** The random issued to each apply, by business serial number. */
    private final Map<String, String> applies = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    public final Set<String> opened = new HashSet<>();
    private final Map<String, String> vcodes = new HashMap<>();
    /** The auth server's sessions: the method asked for and the random issued, by session id. */
    private final Map<String, String[]> authSessions = new HashMap<>();
    /** The methods authorised through the auth server, in order. */
    public final List<String> authorised = new ArrayList<>();
    public final List<String> log = new ArrayList<>();
    /** The JSON API's accounts: the password hash (as MD5Util sends it) by phone. */
    public final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> verifiedPhones = new HashSet<>();
    /** The real-name records: {idname, idnum} by login name. */
    public final Map<String, JsonObject> names = new HashMap<>();
    /** The update it holds: its version and the APK's bytes. */
    public String appVersion = "1.0.0";
    public byte[] apk = new byte[0];

    public static ReplacementServer start() throws IOException {
        ReplacementServer server = new ReplacementServer();
        server.listen(9095);
        server.listen(10101);
        server.listenHttps(6443);
        return server;
    }

    private void listen(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        servers.add(http);
    }

    private void listenHttps(int port) throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            KeyStore clients = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/tls/server.p12"); InputStream trusted = new FileInputStream("stubs/tls/clients.p12")) {
                keys.load(in, "123456".toCharArray());
                clients.load(trusted, "123456".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "123456".toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(clients);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls) {
                @Override
                public void configure(HttpsParameters params) {
                    SSLParameters parameters = tls.getDefaultSSLParameters();
                    parameters.setNeedClientAuth(true);
                    params.setSSLParameters(parameters);
                }
            });
            https.createContext("/", this::handleApi);
            https.start();
            servers.add(https);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The JSON API: a JSON object in, {code, message} out ("0" is success), or the update's bytes. */
    private synchronized void handleApi(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
        String action = exchange.getRequestURI().getPath();
        byte[] body;
        if (action.equals("/soft_update.action")) {
            body = apk;
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        } else {
            JsonObject reply;
            try {
                reply = api(action, request);
            } catch (RuntimeException e) {
                reply = new JsonObject();
                reply.addProperty("code", "1");
                reply.addProperty("message", e.getMessage());
            }
            body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject api(String action, JsonObject request) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "0");
        switch (action) {
            case "/sms_smsCodeSender.action": {
                String phone = text(request, "phone");
                check(phone.matches("1\\d{10}"), "手机号错误");
                boolean reset = "reset".equals(text(request, "reqtype"));
                check(reset == accounts.containsKey(phone), reset ? "该手机号未注册" : "该手机号已注册");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                String line = "SMS to " + phone + ": " + code;
                log.add(line);
                System.out.println("[replacement server] " + line);
                reply.addProperty("message", "验证码已发送");
                return reply;
            }
            case "/sms_smsVerify.action": {
                String phone = text(request, "phone");
                check(text(request, "verifycode").equals(smsCodes.get(phone)), "验证码错误");
                smsCodes.remove(phone);
                verifiedPhones.add(phone);
                reply.addProperty("message", "验证成功");
                return reply;
            }
            case "/login_register.action":
            case "/login_setPass.action": {
                String phone = text(request, "loginname");
                check(verifiedPhones.remove(phone), "请先验证手机号");
                check(action.contains("setPass") == accounts.containsKey(phone), accounts.containsKey(phone) ? "该手机号已注册" : "该手机号未注册");
                accounts.put(phone, text(request, "password"));
                reply.addProperty("message", "设置成功");
                return reply;
            }
            case "/login_login.action":
                check(text(request, "password").equals(accounts.get(text(request, "loginname"))), "用户名或密码错误");
                reply.addProperty("message", "登录成功");
                return reply;
            case "/soft_getVer.action": {
                JsonObject version = new JsonObject();
                version.addProperty("appName", "VerProcess");
                version.addProperty("appVer", appVersion);
                version.addProperty("appMd5", md5(apk));
                reply.add("message", version);
                return reply;
            }
            case "/scanCodeVerify_queryUserInfo.action": {
                JsonObject record = names.get(text(request, "loginname"));
                JsonObject user = record == null ? new JsonObject() : record.deepCopy();
                user.addProperty("isauth", record == null ? 0 : 1);
                reply.add("message", user);
                return reply;
            }
            default:
                throw new IllegalArgumentException("未知的请求 " + action);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        for (HttpServer http : servers) {
            http.stop(0);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject().getAsJsonObject("request");
        String token = exchange.getRequestHeaders().getFirst("token");
        JsonObject reply;
        try {
            reply = answer(exchange.getLocalAddress().getPort() + exchange.getRequestURI().getPath(), request, token);
        } catch (RuntimeException e) {
            reply = failure(exchange.getLocalAddress().getPort() == 9095, e.getMessage());
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String endpoint, JsonObject request, String token) {
        switch (endpoint) {
            case "9095/ctidmobileweb/sign":
                return sign(request);
            case "9095/ctidmobileweb/manager/v1/apply":
                return apply(request);
            case "9095/ctidmobileweb/manager/v1/request":
                return request(request);
            case "10101/coa/v1/ctid/open":
                check(tokens.contains(token), "token无效");
                opened.add(token);
                return success(false, "开通成功", null);
            case "10101/coa/v1/common/vcode":
                return sendVcode(request, token);
            case "10101/coa/v1/common/vcodeauth":
                check(tokens.contains(token), "token无效");
                String phone = text(request, "phone");
                check(text(request, "vcode").equals(vcodes.get(token + phone)), "验证码错误");
                vcodes.remove(token + phone);
                return success(false, "验证成功", null);
            case "10101/coa/v1/auth/random":
                return authRandom(request);
            case "10101/coa/v1/auth/submit":
                return authSubmit(request);
            default:
                return null;
        }
    }

    /** A registration: {session_id, enc_info}, enc_info sealed to the platform. */
    private JsonObject sign(JsonObject request) {
        byte[] signature = new Gson().fromJson(request.get("signature"), byte[].class);
        JsonObject sent = JsonParser.parseString(new String(signature, StandardCharsets.UTF_8)).getAsJsonObject();
        String session = text(sent, "session_id");
        JsonObject info = JsonParser.parseString(opened(text(sent, "enc_info"))).getAsJsonObject();
        check("1".equals(text(info, "cmd")), "业务命令错误");
        for (String field : new String[]{"photo", "password", "dn", "challenge_dic"}) {
            text(info, field);
        }
        registrations.put(session, info);
        return success(true, "登记成功", null);
    }

    /** An apply: the sealed apply data must name the same organisation and app. */
    private JsonObject apply(JsonObject request) {
        JsonObject data = JsonParser.parseString(opened(text(request, "applyData"))).getAsJsonObject();
        check(text(request, "organizeId").equals(text(data, "organizeId")), "机构号不符");
        check(text(request, "appId").equals(text(data, "appId")), "应用号不符");
        String serial = hex(8);
        String issued = hex(8);
        applies.put(serial, issued);
        JsonObject reply = success(true, "申请成功", null);
        reply.addProperty("bizSerialNum", serial);
        reply.addProperty("randomNumber", Base64.encodeToString(StandInPlatform.signed((issued + "01").getBytes()), Base64.NO_WRAP));
        return reply;
    }

    /** A request: the ID data read for the apply's random (285 bytes, then the sealed text). */
    private JsonObject request(JsonObject request) {
        String issued = applies.remove(text(request, "bizSerialNum"));
        check(issued != null, "业务流水号无效");
        byte[] authData = Base64.decode(text(request, "authData"), Base64.NO_WRAP);
        check(authData.length > 285, "认证数据错误");
        String sealed = opened(new String(Arrays.copyOfRange(authData, 285, authData.length), StandardCharsets.US_ASCII));
        check(sealed.length() > 106 && sealed.startsWith(issued + "01", 88), "认证数据与随机数不符");
        String token = hex(16);
        tokens.add(token);
        JsonObject reply = success(true, "请求成功", null);
        reply.addProperty("token", token);
        return reply;
    }

    /** A random for one auth method, signed by the platform, in a new session. */
    private JsonObject authRandom(JsonObject request) {
        String method = text(request, "method");
        String session = hex(8);
        String issued = hex(8) + "01";
        authSessions.put(session, new String[]{method, issued});
        JsonObject result = new JsonObject();
        result.addProperty("randNum", Base64.encodeToString(StandInPlatform.signed(issued.getBytes()), Base64.NO_WRAP));
        result.addProperty("sessionId", session);
        JsonObject reply = success(false, "获取成功", null);
        reply.add("result", result);
        return reply;
    }

    /** The sealed auth request: it must name the session's method and carry its random as the session key. */
    private JsonObject authSubmit(JsonObject request) {
        String[] session = authSessions.remove(text(request, "sessionId"));
        check(session != null, "会话无效");
        JsonObject sent = JsonParser.parseString(opened(text(request, "data"))).getAsJsonObject();
        check(session[0].equals(text(sent, "method")), "方法不符");
        String key = text(sent.getAsJsonObject("payload"), "sessionKey");
        check(Arrays.equals(session[1].getBytes(), Base64.decode(key, Base64.NO_WRAP)), "随机数不符");
        authorised.add(session[0]);
        return success(false, "认证成功", null);
    }

    private JsonObject sendVcode(JsonObject request, String token) {
        check(tokens.contains(token), "token无效");
        String phone = text(request, "phone");
        check(phone.matches("1\\d{10}"), "手机号错误");
        String code = String.format("%06d", random.nextInt(1000000));
        vcodes.put(token + phone, code);
        String line = "SMS to " + phone + ": " + code;
        log.add(line);
        System.out.println("[replacement server] " + line);
        return success(false, "发送成功", phone.substring(0, 3) + "****" + phone.substring(7));
    }

    private static String opened(String base64Envelope) {
        return new String(StandInPlatform.open(Base64.decode(base64Envelope, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static String text(JsonObject object, String field) {
        check(object != null && object.has(field) && !object.get(field).isJsonNull()
                && !object.get(field).getAsString().isEmpty(), "缺少字段 " + field);
        return object.get(field).getAsString();
    }

    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** The manager's replies carry result_code/result_desc ("0" is success), the others code/message ("0000"). */
    private static JsonObject success(boolean manager, String message, String result) {
        JsonObject reply = new JsonObject();
        reply.addProperty(manager ? "result_code" : "code", manager ? "0" : "0000");
        reply.addProperty(manager ? "result_desc" : "message", message);
        reply.addProperty("result", result);
        return reply;
    }

    private static JsonObject failure(boolean manager, String message) {
        JsonObject reply = success(manager, message, null);
        reply.addProperty(manager ? "result_code" : "code", manager ? "1" : "1001");
        return reply;
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
