package com.brilavex.verprocess.standin;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for the app's servers, on this machine only: the CTID manager (sign, apply, request) on
 * 127.0.0.1:9095 and the CTID open, SMS-code and auth service on 127.0.0.1:10101. It opens what it is sent with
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

    public static ReplacementServer start() throws IOException {
        ReplacementServer server = new ReplacementServer();
        server.listen(9095);
        server.listen(10101);
        return server;
    }

    private void listen(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        servers.add(http);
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
