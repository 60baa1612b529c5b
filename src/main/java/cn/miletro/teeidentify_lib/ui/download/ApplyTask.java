/*
 * Encrypts a QR code for a request and returns the Base64 result. A MyApplyData holding the QR
 * code is turned into JSON with Gson, then encrypted with CryptoService against the first
 * certificate of the session's certificate source. The result is wrapped in a Result. Callers set
 * the QR code, and optionally a handler, before call() runs apply().
 */
package cn.miletro.teeidentify_lib.ui.download;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import cn.miletro.teeidentify_lib.certificate.CertificateSource;
import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.third.MyApplyData;
import cn.miletro.teeidentify_lib.third.Result;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

import com.galtatix.crypto.CryptoService;
import com.google.gson.Gson;

import java.util.concurrent.Callable;

public class ApplyTask implements Callable {
    private Result<String> result = new Result<>();
    private MyApplyData qrData = new MyApplyData();
    private Activity activity;
    private Handler handler;

    @Override
    public Object call() throws Exception {
        return apply();
    }

    public Result<String> apply() throws Exception {
        CryptoService service = new CryptoService(activity);
        CertificateSource source = AppSession.getInstance().certificateSource;
        Gson gson = new Gson();
        String json = gson.toJson(qrData);
        DebugLog.info("ctcdev", "call: " + json);
        // The JSON text is turned into bytes with the platform default charset before encryption.
        result.value = service.encryptToBase64(json.getBytes(), source.getFirstCertificate());
        // The code is set to 0 only when encryption produced a non-empty string; otherwise the
        // Result keeps the code it was created with.
        if (!TextUtils.isEmpty(result.value) && result.value.length() > 0) {
            result.code = 0;
        }
        // The handler is optional. When one is set, message 1 is posted after encryption whether
        // or not it succeeded.
        if (this.handler != null) {
            this.handler.obtainMessage(1).sendToTarget();
        }
        return result;
    }

    public void setQrCode(String code) {
        this.qrData.qrCode = code;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
