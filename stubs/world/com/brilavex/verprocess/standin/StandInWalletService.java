package com.brilavex.verprocess.standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import com.example.javasecapi.JSecApi;
import com.google.gson.Gson;
import com.huawei.wallet.idcard.service.BaseResult;
import com.huawei.wallet.idcard.service.BooleanResult;
import com.huawei.wallet.idcard.service.CtidRequest;
import com.huawei.wallet.idcard.service.CtidResult;
import com.huawei.wallet.idcard.service.DownloadRequest;
import com.huawei.wallet.idcard.service.ICtidService;
import com.huawei.wallet.idcard.service.ImageRequest;
import com.huawei.wallet.idcard.service.ImageResult;
import com.huawei.wallet.idcard.service.PinRequest;
import com.huawei.wallet.idcard.service.Request;
import com.huawei.wallet.idcard.service.Result;
import com.huawei.wallet.idcard.service.SecImageRequest;
import com.huawei.wallet.idcard.service.TokenRequest;
import com.huawei.wallet.idcard.service.TokenResult;
import com.huawei.wallet.idcard.service.VersionRequest;
import com.huawei.wallet.idcard.service.VersionResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Huawei Wallet app's CTID service. It keeps the files written to it, whether its trusted
 * app is open, the tokens it issued and the credential it was given, and answers each call from them.
 * The credential and the version are answered to any caller of the open trusted app; images only for a
 * token it issued. A trusted app opened for the camera (initTANew with an API version) answers each frame with
 * the face status it sees: 256 no face in a flat frame, 258 a face, whose image it then seals. Codes: 0 success, 2 no model file, 3 trusted app not open (or already open), 4 unknown
 * token, 5 no credential, 6 incomplete data, or the code a test sets in downloadRefusal.
 */
public class StandInWalletService extends ICtidService.Stub {
    static final String SERVER_ID = "CTID-STANDIN";
    static final String VERSION = "0400.0001.0101.0001";
    private final Gson gson = new Gson();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<byte[]> tokens = new ArrayList<>();
    private boolean taOpen;
    private boolean cameraMode;
    /** The credential given by download, or null. */
    public DownloadRequest credential;
    /** A code with which download refuses, as a wallet may; 0 accepts. */
    public int downloadRefusal;

    /** Installs the service where the system would bind the wallet's CTID action. */
    public static StandInWalletService bind(Application application) {
        StandInWalletService service = new StandInWalletService();
        Intent intent = new Intent("com.huawei.wallet.ctid.service.VERIFY_CTID").setPackage("com.huawei.wallet");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.huawei.wallet", StandInWalletService.class.getName()), service);
        return service;
    }

    public byte[] file(String type) {
        return files.get(type);
    }

    @Override
    public Result getToken(Request request) {
        TokenRequest in = gson.fromJson(request.getContent(), TokenRequest.class);
        TokenResult out = new TokenResult();
        if (empty(in.getAuthMode()) || empty(in.getCapturePhotoCtrlVersion()) || empty(in.getAuthCodeCtrlVersion())) {
            return reply(out, 6, "token request incomplete");
        }
        // The token is a random signed by the platform, as the card reader checks it: 16 characters and a scheme.
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        byte[] token = StandInPlatform.signed((hex(random) + "01").getBytes());
        tokens.add(token);
        out.setToken(token);
        out.setServerId(SERVER_ID);
        return reply(out, 0, "success");
    }

    @Override
    public Result initTA() {
        return initTANew(0, 0);
    }

    @Override
    public Result initTANew(int apiVersion, int ctidInfoLen) {
        if (!files.containsKey("model_file_type")) {
            return reply(new BaseResult(), 2, "model file missing");
        }
        if (taOpen) {
            return reply(new BaseResult(), 3, "TA already open");
        }
        taOpen = true;
        cameraMode = apiVersion != 0;
        return reply(new BaseResult(), 0, "success");
    }

    @Override
    public Result isFileExit(String fileType) {
        BooleanResult out = new BooleanResult();
        out.setBoolResult(files.containsKey(fileType));
        return reply(out, 0, "success");
    }

    @Override
    public Result writeData(String fileType, ParcelFileDescriptor file) {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(file)) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
            if (fileType.isEmpty() || data.size() == 0) {
                return reply(new BaseResult(), 6, "empty file");
            }
            files.put(fileType, data.toByteArray());
            return reply(new BaseResult(), 0, "success");
        } catch (IOException e) {
            return reply(new BaseResult(), 6, e.toString());
        }
    }

    @Override
    public Result finishTA() {
        if (!taOpen) {
            return reply(new BaseResult(), 3, "TA not open");
        }
        taOpen = false;
        return reply(new BaseResult(), 0, "success");
    }

    /** The version package: status (2 bytes), length (2 bytes) and the version text, as hex. */
    @Override
    public Result getCapturePhotoCtrlVersion(Request request) {
        VersionResult out = new VersionResult();
        int code = taOpen ? 0 : 3;
        if (code == 0) {
            out.setCapturePhotoCtrlVersion(String.format("0000%04X", VERSION.length()) + hex(VERSION.getBytes()));
        }
        return reply(out, code, null);
    }

    @Override
    public Result getCtidInfo(Request request) {
        CtidResult out = new CtidResult();
        int code = !taOpen ? 3 : credential == null ? 5 : 0;
        if (code == 0) {
            out.setCtidData(credential.getIdVerifyData());
        }
        return reply(out, code, null);
    }

    /** The image bound to the token: SM3(token, image). */
    @Override
    public ImageResult getUnsecImageInfo(ImageRequest request) {
        ImageResult out = new ImageResult();
        out.setResultCode(check(request.getToken(), false));
        if (out.getResultCode() == 0 && cameraMode) {
            out.setResultCode(flat(request.getImage()) ? 256 : 258);
        }
        if (out.getResultCode() == 0 || out.getResultCode() == 258) {
            out.setImageData(new JSecApi().getHashData("SM3", StandInIdCard.concat(request.getToken(), request.getImage())));
        }
        return out;
    }

    @Override
    public ImageResult getSecImageInfo(SecImageRequest request) {
        ImageResult out = new ImageResult();
        out.setResultCode(check(request.getToken(), true));
        if (out.getResultCode() == 0 && credential.getPhotoData() == null) {
            out.setResultCode(5);
        }
        if (out.getResultCode() == 0) {
            out.setImageData(credential.getPhotoData());
        }
        return out;
    }

    @Override
    public Result getPinInfo(Request request) {
        int code = check(gson.fromJson(request.getContent(), PinRequest.class).getToken(), true);
        return reply(new BaseResult(), code == 0 && credential.getPinData() == null ? 5 : code, null);
    }

    @Override
    public Result download(Request request) {
        DownloadRequest in = gson.fromJson(request.getContent(), DownloadRequest.class);
        if (!SERVER_ID.equals(in.getServerId()) || in.getIdVerifyData() == null
                || (in.getPhotoData() == null && in.getPinData() == null)) {
            return reply(new BaseResult(), 6, "download data incomplete");
        }
        if (downloadRefusal != 0) {
            return reply(new BaseResult(), downloadRefusal, null);
        }
        credential = in;
        return reply(new BaseResult(), 0, "success");
    }

    @Override
    public Result delete() {
        int code = credential == null ? 5 : 0;
        credential = null;
        return reply(new BaseResult(), code, null);
    }

    /** 0 when the trusted app is open, the token was issued here and, where needed, a credential is kept. */
    private int check(byte[] token, boolean needsCredential) {
        if (!taOpen) {
            return 3;
        }
        for (byte[] issued : tokens) {
            if (Arrays.equals(issued, token)) {
                return needsCredential && credential == null ? 5 : 0;
            }
        }
        return 4;
    }

    private Result reply(BaseResult out, int code, String desc) {
        out.setResultCode(code);
        out.setResultDesc(desc != null ? desc : code == 0 ? "success" : "failed: " + code);
        return new Result(gson.toJson(out));
    }

    private static boolean flat(byte[] frame) {
        for (byte b : frame) {
            if (b != frame[0]) {
                return false;
            }
        }
        return true;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }
}
