package com.brilavex.verprocess.standin;

import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.brilavex.verprocess.Settings;
import com.example.javasecapi.JSecApi;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

/**
 * Replacement for the app's servers, on this machine only: the CTID manager (sign, apply, request) on
 * 127.0.0.1:9095, the CTID open, SMS-code and auth service on 127.0.0.1:10101, and the app's JSON API over
 * HTTPS on 127.0.0.1:6443, which asks for the app's client certificate (keys in stubs/tls), the CTID
 * QR-code gateway over HTTPS on 127.0.0.1:8899 (/ctidtest/qrcode/, form field jsonreq), the card-check service's
 * genseq on 127.0.0.1:9000 and the push server (WebSocket) on 127.0.0.1:6000. It opens what it is sent with
 * the stand-in platform's keys, checks it, keeps it, and writes SMS codes to its log instead of sending them.
 */
public class ReplacementServer {
    /** The stand-in card's test person. */
    public static final String PERSON_ID = "110101199001011237";
    public static final String PERSON_NAME = "张三";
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
    /** The persons the platform knows: name by ID number (the stand-in card's test person). */
    public final Map<String, String> persons = new HashMap<>();
    /** The gateway's applies (the person an envelope names), randoms by serial, credentials and codes. */
    private final Map<String, JsonObject> envelopes = new HashMap<>();
    private final Map<String, String> serials = new HashMap<>();
    /** The credentials issued: the person by CTID number. */
    public final Map<String, JsonObject> credentials = new HashMap<>();
    /** The identity codes drawn: the credential number by the code's content. */
    public final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> checkedCodes = new HashMap<>();
    /** The auth codes (set when a credential was opened) by ID number. */
    public final Map<String, String> authCodes = new HashMap<>();
    /** The JSON API's stream numbers and their randoms, the verifications issued (the auth code sent, by hex), the verdicts. */
    private final Map<String, String> streams = new HashMap<>();
    private final Map<String, String> verifications = new HashMap<>();
    public final List<JsonObject> records = new ArrayList<>();
    /** The pictures that verifications sent, decoded, in order. */
    public final List<BufferedImage> pictures = new ArrayList<>();
    /** The orders by out-trade number, and those WeChat reports paid (only a test's own call adds one). */
    public final Map<String, JsonObject> orders = new HashMap<>();
    public final Set<String> weChatPaid = new HashSet<>();
    private static final String FEE = "0.01";
    private static final String ALIPAY_APP_ID = "2016000000000001";
    private static final String WECHAT_APP_ID = "wx0000000000000001";
    private static final String WECHAT_KEY = "standinstandinstandinstandin0001";
    private KeyPair orderKey;
    /** The push server's code numbers (their user's login name by number), its sockets by number, and the scans kept. */
    public final Map<String, String> pushCodes = new HashMap<>();
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    public final List<JsonObject> scans = new ArrayList<>();
    private WebSocketServer push;
    /** What savepinfo stored, by pid. */
    public final Map<String, JsonObject> people = new HashMap<>();

    public static ReplacementServer start() throws IOException {
        ReplacementServer server = new ReplacementServer();
        server.listen(9095);
        server.listen(10101);
        server.listenHttps(6443, "/", server::handleApi, true);
        server.listenHttps(8899, "/ctidtest/qrcode/", server::handleGateway, false);
        server.persons.put(PERSON_ID, PERSON_NAME);
        CountDownLatch listening = new CountDownLatch(1);
        HttpServer genseq = HttpServer.create(new InetSocketAddress("127.0.0.1", 9000), 0);
        genseq.createContext("/check/genseq", server::handleGenseq);
        genseq.start();
        server.servers.add(genseq);
        server.push = new WebSocketServer(new InetSocketAddress("127.0.0.1", 6000)) {
            @Override
            public void onOpen(WebSocket socket, ClientHandshake handshake) {
                String path = handshake.getResourceDescriptor();
                if (path.startsWith("/haloServer/websocket/")) {
                    server.sockets.put(path.substring("/haloServer/websocket/".length()), socket);
                } else {
                    socket.close();
                }
            }

            @Override
            public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket socket, String message) {
            }

            @Override
            public void onError(WebSocket socket, Exception e) {
            }

            @Override
            public void onStart() {
                listening.countDown();
            }
        };
        server.push.setReuseAddr(true);
        server.push.start();
        try {
            listening.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    private void listen(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        servers.add(http);
    }

    private void listenHttps(int port, String path, HttpHandler handler, boolean clientAuth) throws IOException {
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
                    parameters.setNeedClientAuth(clientAuth);
                    params.setSSLParameters(parameters);
                }
            });
            https.createContext(path, handler);
            https.start();
            servers.add(https);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The JSON API: a JSON object in, {code, message} out ("0" is success), or the update's bytes. */
    private synchronized void handleApi(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath();
        String sent = read(exchange.getRequestBody());
        JsonObject request = sent.isEmpty() ? new JsonObject() : JsonParser.parseString(sent).getAsJsonObject();
        byte[] body;
        if (action.startsWith("/files/")) {
            body = credentialFile(action.substring("/files/".length()));
        } else if (action.equals("/soft_update.action")) {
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
                if (record == null) {
                    // A user without a real name: the fields are there, empty.
                    user.addProperty("idname", "");
                    user.addProperty("idnum", "");
                }
                user.addProperty("isauth", record == null ? 0 : 1);
                reply.add("message", user);
                return reply;
            }
            case "/front_downloadCopy.action": {
                String id = text(request, "idnum");
                check(text(request, "idname").equals(persons.get(id)), "身份信息不符");
                check(text(request, "rzm").equals(authCodes.get(id)), "认证码错误");
                reply.addProperty("message", "下载成功");
                reply.addProperty("wzuri", "https://127.0.0.1:6443/files/" + mapFileName());
                reply.addProperty("idxuri", "https://127.0.0.1:6443/files/" + id + ".IDX");
                return reply;
            }
            case "/front_checkAuth.action":
                return OcrService.read(request);
            case "/scanCodeVerify_qrCode.action": {
                String code = hex(8);
                pushCodes.put(code, text(request, "loginname"));
                reply.addProperty("message", code);
                return reply;
            }
            case "/scanCodeVerify_qrCodeVerify.action":
                return pushVerify(request, reply);
            case "/scanCodeVerify_qrCodeRecord.action":
            case "/front_queryRecord.action": {
                JsonArray list = new JsonArray();
                for (JsonObject record : action.contains("qrCode") ? scans : records) {
                    if (text(record, "loginname").equals(text(request, "loginname"))) {
                        list.add(record);
                    }
                }
                reply.add("message", list);
                return reply;
            }
            case "/front_init.action": {
                JsonObject processes;
                try (InputStream in = new FileInputStream("stubs/world/processes.json")) {
                    processes = JsonParser.parseString(read(in)).getAsJsonObject();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                check(processes.has(text(request, "subtype")), "未知的业务类型");
                reply.add("message", processes.get(text(request, "subtype")));
                return reply;
            }
            case "/front_genseqv2.action": {
                JsonObject stream = new JsonObject();
                String number = hex(10);
                streams.put(number, hex(16));
                stream.addProperty("streamNumber", number);
                stream.addProperty("randomData", streams.get(number));
                reply.add("message", stream);
                return reply;
            }
            case "/front_genVerification.action": {
                check(streams.containsValue(text(request, "random")), "随机数无效");
                String verification = hex(32);
                verifications.put(verification, text(request, "rzm"));
                reply.addProperty("message", verification);
                return reply;
            }
            case "/front_verify.action":
            case "/front_seniorVerify.action":
                return verify(request, reply);
            case "/pay_fee.action":
                reply.addProperty("message", FEE);
                return reply;
            case "/pay_prePay.action":
                return prePay(request, reply);
            case "/pay_pay.action": {
                JsonObject order = orders.get(text(request, "tradeNo"));
                check(order != null && text(order, "paytype").equals(text(request, "paytype")), "订单不存在");
                check(order.has("prepayid") ? weChatPaid.contains(text(request, "tradeNo")) : PayTask.reportsPaid(text(order, "orderInfo")), "订单未支付");
                order.addProperty("paid", true);
                reply.addProperty("message", "支付成功");
                return reply;
            }
            default:
                throw new IllegalArgumentException("未知的请求 " + action);
        }
    }

    /**
     * A verification: the stream number it issued, then what the step sent checked against the persons it
     * holds (name and ID number, the dates, the photo, the ID data sealed to a random the gateway issued, the
     * auth code's verification). The verdict goes under message, with a trade number, and is kept as a record.
     */
    private JsonObject verify(JsonObject request, JsonObject reply) {
        check(streams.remove(text(request, "streamNumber")) != null, "流水号无效");
        String verdict = "认证成功";
        String id = request.has("idnum") ? request.get("idnum").getAsString() : "";
        try {
            if (has(request, "idcheck")) {
                // The card read's data: its type (0x05), then the envelope.
                byte[] sealed = Base64.decode(text(request, "idcheck"), Base64.DEFAULT);
                JsonObject card = JsonParser.parseString(new String(StandInPlatform.open(Arrays.copyOfRange(sealed, 1, sealed.length)), StandardCharsets.UTF_8)).getAsJsonObject();
                check(serials.containsValue(new String(Base64.decode(text(card, "randomNumber"), Base64.DEFAULT), StandardCharsets.US_ASCII)), "身份数据与随机数不符");
                byte[] credential = Base64.decode(text(card, "cCode"), Base64.DEFAULT);
                JsonObject holder = credentials.get(new String(Arrays.copyOfRange(credential, 1, 33), StandardCharsets.US_ASCII));
                check(holder != null && (id.isEmpty() || id.equals(text(holder, "idnum"))), "网证无效");
                id = text(holder, "idnum");
            }
            check(persons.containsKey(id), "身份信息不符");
            check(!has(request, "idname") || text(request, "idname").equals(persons.get(id)), "身份信息不符");
            if (has(request, "validFrom") || has(request, "validEnd")) {
                String from = text(request, "validFrom");
                String end = text(request, "validEnd");
                check(from.matches("\\d{8}") && end.matches("\\d{8}") && (end.equals("00000000") || end.compareTo(from) > 0), "有效期不符");
            }
            if (has(request, "picture")) {
                BufferedImage picture = ImageIO.read(new ByteArrayInputStream(Base64.decode(text(request, "picture"), Base64.DEFAULT)));
                check(picture != null, "照片无法识别");
                pictures.add(picture);
            }
            if (has(request, "verification")) {
                StringBuilder sent = new StringBuilder();
                for (byte b : Base64.decode(text(request, "verification"), Base64.DEFAULT)) {
                    sent.append(String.format("%02X", b));
                }
                String code = verifications.get(sent.toString());
                check(code != null && code.equals(authCodes.get(id)), "认证码错误");
            }
        } catch (IllegalArgumentException | IOException e) {
            verdict = e.getMessage();
        }
        JsonObject result = new JsonObject();
        result.addProperty("code", verdict.equals("认证成功") ? "0" : "1");
        result.addProperty("message", verdict);
        result.addProperty("tradeNo", hex(12));
        result.addProperty("loginname", request.has("loginname") ? request.get("loginname").getAsString() : "");
        result.addProperty("subtype", request.has("subtype") ? request.get("subtype").getAsString() : "");
        result.addProperty("idnum", id);
        result.addProperty("result", verdict.equals("认证成功") ? "认证通过" : "认证不通过");
        result.addProperty("authdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        result.addProperty("username", persons.containsKey(id) ? persons.get(id) : "");
        result.addProperty("idcard", id);
        records.add(result);
        if (verdict.equals("认证成功") && has(request, "idname")) {
            JsonObject name = new JsonObject();
            name.addProperty("idname", text(request, "idname"));
            name.addProperty("idnum", id);
            names.put(result.get("loginname").getAsString(), name);
        }
        reply.add("message", result);
        return reply;
    }

    /**
     * The other phone's check of a code number it scanned (as token, with the face it took): it pushes the code
     * owner's real name and the verdict on the photo to that code's socket, and keeps the scan as the owner's record.
     */
    private JsonObject pushVerify(JsonObject request, JsonObject reply) {
        String owner = pushCodes.remove(text(request, "token"));
        check(owner != null, "二维码无效");
        JsonObject name = names.get(owner);
        JsonObject pushed = new JsonObject();
        if (name == null) {
            pushed.addProperty("code", "1");
            pushed.addProperty("message", "该用户未实名认证");
        } else {
            boolean face;
            try {
                face = has(request, "picture") && ImageIO.read(new ByteArrayInputStream(Base64.decode(text(request, "picture"), Base64.DEFAULT))) != null;
            } catch (IOException e) {
                face = false;
            }
            JsonObject result = name.deepCopy();
            result.addProperty("authresult", face ? "1" : "0");
            result.addProperty("authtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            pushed.addProperty("code", "0");
            pushed.add("message", result);
            JsonObject scan = name.deepCopy();
            scan.addProperty("loginname", owner);
            scan.addProperty("authresult", face ? "认证通过" : "认证不通过");
            scan.addProperty("authtime", text(result, "authtime"));
            scan.addProperty("authmode", "扫码认证");
            scan.addProperty("authtype", "人像比对");
            scan.addProperty("authsence", "线下");
            scans.add(scan);
        }
        WebSocket socket = sockets.get(text(request, "token"));
        check(socket != null && socket.isOpen(), "对方已离开");
        socket.send(pushed.toString());
        reply.addProperty("message", "已推送");
        return reply;
    }

    /** An order for a verification's trade number: Alipay's signed order string, or WeChat's order fields. */
    private JsonObject prePay(JsonObject request, JsonObject reply) {
        boolean verified = false;
        for (JsonObject record : records) {
            verified |= text(record, "tradeNo").equals(text(request, "tradeNo")) && text(record, "code").equals("0");
        }
        check(verified, "请先完成认证");
        check(text(request, "fee").equals(FEE), "金额不符");
        String outTradeNo = hex(12);
        JsonObject order = new JsonObject();
        order.addProperty("paytype", text(request, "paytype"));
        if (text(request, "paytype").equals("aliPay")) {
            String content = "app_id=" + ALIPAY_APP_ID + "&biz_content={\"out_trade_no\":\"" + outTradeNo + "\",\"total_amount\":\"" + FEE
                    + "\",\"subject\":\"实名认证\"}&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&version=1.0";
            order.addProperty("orderInfo", content + "&sign=" + sign(content, "SHA256withRSA"));
            order.addProperty("fee", FEE);
            order.addProperty("outTradeNo", outTradeNo);
            reply.add("message", order);
        } else {
            check(text(request, "paytype").equals("wChatPay"), "支付方式无效");
            JsonObject fields = new JsonObject();
            fields.addProperty("appid", WECHAT_APP_ID);
            fields.addProperty("partnerid", "1900000109");
            fields.addProperty("prepayid", "wx" + hex(14));
            fields.addProperty("noncestr", hex(16));
            fields.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            fields.addProperty("package", "Sign=WXPay");
            StringBuilder signed = new StringBuilder();
            for (String field : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
                signed.append(field).append('=').append(text(fields, field)).append('&');
            }
            fields.addProperty("sign", md5(signed.append("key=").append(WECHAT_KEY).toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
            order.addProperty("prepayid", text(fields, "prepayid"));
            reply.add("orderInfo", fields);
            reply.addProperty("outTradeNo", outTradeNo);
            reply.addProperty("message", "下单成功");
        }
        orders.put(outTradeNo, order);
        return reply;
    }

    private String sign(String content, String algorithm) {
        try {
            if (orderKey == null) {
                orderKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            }
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(orderKey.getPrivate());
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean has(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() && !object.get(field).getAsString().isEmpty();
    }

    /** The card-check service's stream number, with a random signed by the platform (hex), as top-level fields. */
    private synchronized void handleGenseq(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        String number = hex(10);
        StringBuilder signed = new StringBuilder();
        for (byte b : StandInPlatform.signed((hex(8) + "01").getBytes(StandardCharsets.US_ASCII))) {
            signed.append(String.format("%02X", b));
        }
        streams.put(number, signed.toString());
        reply.addProperty("streamNumber", number);
        reply.addProperty("randomData", signed.toString());
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The gateway: the form's jsonreq (or pid, idnum, idname) in, the bean's JSON (or text) out. */
    private synchronized void handleGateway(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                form.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        String call = exchange.getRequestURI().getPath().substring("/ctidtest/qrcode/".length());
        String body;
        try {
            Object reply = gateway(call, form);
            body = reply instanceof String ? (String) reply : new Gson().toJson(reply);
        } catch (RuntimeException e) {
            JsonObject refused = new JsonObject();
            refused.addProperty("success", false);
            refused.addProperty("errorCode", "1");
            refused.addProperty("errorDesc", e.getMessage());
            body = call.equals("savepinfo") || call.equals("getperson") ? e.getMessage() : new Gson().toJson(refused);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object gateway(String call, Map<String, String> form) {
        JsonObject request = call.equals("savepinfo") || call.equals("getperson") ? null
                : JsonParser.parseString(form.get("jsonreq")).getAsJsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        switch (call) {
            case "encryptEnvelope": {
                String id = text(request, "gMSFZHM");
                check(text(request, "xM").equals(persons.get(id)), "身份信息不符");
                JsonObject person = new JsonObject();
                person.addProperty("idnum", id);
                person.addProperty("idname", text(request, "xM"));
                person.addProperty("validEnd", text(request, "yXQJZRQ"));
                String retained = hex(16);
                envelopes.put(retained, person);
                reply.addProperty("authApplyRetainData", retained);
                return reply;
            }
            case "downCopyApply":
                check(text(request, "customerNumber").equals(Settings.get("operator.customer_num", "")), "客户号无效");
                return issue(reply, "businessSerialNumber");
            case "createCodeApply":
            case "validateCodeApply": {
                JsonObject apply = JsonParser.parseString(opened(text(request, "applyData"))).getAsJsonObject();
                check(text(request, "custNum").equals(Settings.get("operator.customer_num", "")), "客户号无效");
                checkOperator(apply, "organizeId", "appId");
                return issue(reply, "bizSerialNum");
            }
            case "downCopyRequest": {
                String issued = serials.remove(text(request, "businessSerialNumber"));
                check(issued != null, "业务流水号无效");
                JsonObject person = envelopes.get(text(request, "authApplyRetainData"));
                check(person != null, "申请数据无效");
                byte[] packet = Base64.decode(text(request, "authCode"), Base64.DEFAULT);
                int length = (packet[0] & 0xFF) | (packet[1] & 0xFF) << 8;
                String pin = opened(new String(Arrays.copyOfRange(packet, 2, 2 + length), StandardCharsets.US_ASCII));
                check(pin.endsWith(issued.substring(0, 16)), "认证码无效");
                JsonObject id = JsonParser.parseString(opened(text(request, "idcardAuthData"))).getAsJsonObject();
                check(issued.equals(new String(Base64.decode(text(id, "randomNumber"), Base64.DEFAULT), StandardCharsets.US_ASCII)), "身份数据与随机数不符");
                checkOperator(id, "organizeID", "appID");
                JsonObject retain = new JsonObject();
                retain.addProperty("result", "0");
                retain.addProperty("ctidInfo", credential(person));
                retain.addProperty("ctidIndex", "1");
                retain.addProperty("ctidStatus", "1");
                retain.addProperty("ctidName", text(person, "idname"));
                reply.add("authResultRetainData", retain);
                reply.addProperty("authResult", "0");
                return reply;
            }
            case "createCodeRequest": {
                String issued = serials.remove(text(request, "bizSerialNum"));
                check(issued != null, "业务流水号无效");
                JsonObject data = JsonParser.parseString(opened(text(request, "checkData"))).getAsJsonObject();
                check(issued.equals(new String(Base64.decode(text(data, "randomNumber"), Base64.DEFAULT), StandardCharsets.US_ASCII)), "随机数不符");
                byte[] blob = Base64.decode(text(data, "ctidc"), Base64.DEFAULT);
                String number = new String(Arrays.copyOfRange(blob, 1, 33), StandardCharsets.US_ASCII);
                check(credentials.containsKey(number), "网证无效");
                String content = "CTID" + hex(12);
                codes.put(content, number);
                BitMatrix matrix;
                try {
                    // Error correction H, so that the code still reads under the logo the screen draws on it.
                    Map<EncodeHintType, Object> hints = new HashMap<>();
                    hints.put(EncodeHintType.MARGIN, 0);
                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                    matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints);
                } catch (WriterException e) {
                    throw new IllegalStateException(e);
                }
                int width = matrix.getWidth();
                byte[] bits = new byte[width * ((width + 7) / 8)];
                for (int y = 0; y < width; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            bits[y * ((width + 7) / 8) + x / 8] |= 0x80 >> (x % 8);
                        }
                    }
                }
                reply.addProperty("codeContent", content);
                reply.addProperty("imgStream", Base64.encodeToString(bits, Base64.NO_WRAP));
                reply.addProperty("width", width);
                return reply;
            }
            case "validateCodeRequest": {
                String issued = serials.remove(text(request, "bizSerialNum"));
                check(issued != null, "业务流水号无效");
                JsonObject data = JsonParser.parseString(opened(text(request, "idcardAuthData"))).getAsJsonObject();
                check(issued.equals(new String(Base64.decode(text(data, "randomNumber"), Base64.DEFAULT), StandardCharsets.US_ASCII)), "随机数不符");
                String number = codes.get(text(data, "qrCode"));
                check(number != null, "二维码无效");
                String pid = hex(16);
                checkedCodes.put(pid, credentials.get(number));
                reply.addProperty("authResultRetainData", pid);
                reply.addProperty("authResult", "0");
                return reply;
            }
            case "savepinfo": {
                JsonObject person = checkedCodes.get(form.get("pid"));
                check(person != null, "pid无效");
                JsonObject saved = new JsonObject();
                saved.addProperty("idname", form.get("idname"));
                saved.addProperty("idnum", form.get("idnum"));
                people.put(form.get("pid"), saved);
                return "success";
            }
            case "getperson": {
                // The person behind the checked code, as the code's owner saved it on checking their own code.
                JsonObject person = checkedCodes.get(form.get("pid"));
                check(person != null, "pid无效");
                for (Map.Entry<String, JsonObject> saved : people.entrySet()) {
                    if (checkedCodes.get(saved.getKey()) == person) {
                        return saved.getValue();
                    }
                }
                throw new IllegalArgumentException("pid无效");
            }
            default:
                throw new IllegalArgumentException("未知的请求 " + call);
        }
    }

    /** Issues a credential to the person ({idnum, idname, validEnd}): the CTID blob, Base64, in the layout CtidParser reads. */
    public String credential(JsonObject person) {
        String number = hex(16);
        credentials.put(number, person);
        byte[] blob = new StandInIdCard().mapFile.clone();
        blob[0] = 1;
        System.arraycopy(number.getBytes(StandardCharsets.US_ASCII), 0, blob, 1, 32);
        String end = person.has("validEnd") ? text(person, "validEnd").replaceAll("[^0-9]", "") : "";
        System.arraycopy((end.length() == 8 ? end : "20991231").getBytes(StandardCharsets.US_ASCII), 0, blob, 49, 8);
        return Base64.encodeToString(blob, Base64.NO_WRAP);
    }

    /** A random for the platform's signature, kept under a new serial number. */
    private JsonObject issue(JsonObject reply, String serialName) {
        String serial = hex(8);
        String issued = hex(8) + "01";
        serials.put(serial, issued);
        reply.addProperty(serialName, serial);
        reply.addProperty("randomNumber", Base64.encodeToString(StandInPlatform.signed(issued.getBytes()), Base64.NO_WRAP));
        return reply;
    }

    private static void checkOperator(JsonObject sent, String organize, String app) {
        check(text(sent, organize).equals(Settings.get("operator.organize_id", "")) && text(sent, app).equals(Settings.get("operator.app_id", "")), "机构或应用无效");
    }

    /** The test person's map file (.wz, named by the SM3 of the card's DN) and its index (.IDX: that name, then the ID number). */
    public static byte[] credentialFile(String name) {
        if (name.endsWith(".wz")) {
            check(name.equals(mapFileName()), "文件不存在");
            return new StandInIdCard().mapFile;
        }
        check(name.equals(PERSON_ID + ".IDX"), "文件不存在");
        return (mapFileName() + PERSON_ID).getBytes(StandardCharsets.US_ASCII);
    }

    public static String mapFileName() {
        byte[] dn = Arrays.copyOfRange(new StandInIdCard().dnBlock, 0, 16);
        StringBuilder name = new StringBuilder();
        for (byte b : new JSecApi().getHashData("SM3", dn)) {
            name.append(String.format("%02X", b));
        }
        return name + ".wz";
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
        try {
            push.stop(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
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
        // The PIN set when the test person's card opened a credential is that person's auth code.
        if (Arrays.equals(new StandInIdCard().basicData(), Base64.decode(text(info, "dn"), Base64.NO_WRAP))) {
            authCodes.put(PERSON_ID, text(info, "password"));
        }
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
