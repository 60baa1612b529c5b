/*
 * Wraps the wallet SDK's CTID calls: it copies parameter objects into the SDK's request types and
 * maps each SDK result into the library's result beans. One available flag tracks the TA: initTa
 * opens it and clears the flag, finishTa closes it and sets the flag again, and isReady reports
 * the flag. getVersion, getCtidInfo and getImageInfo with withTa open the TA, make one SDK call
 * and close it before reading the result, so no TA may be open through this object when they are
 * called. The DataProcessor methods send image processing through getImageInfo and pass PIN bytes
 * on unchanged.
 */
package cn.miletro.teeidentify_lib.hw_wallet;

import android.content.Context;
import android.text.TextUtils;

import cn.miletro.teeidentify_lib.processor.DataProcessor;
import cn.miletro.teeidentify_lib.processor.EncryptedInput;
import cn.miletro.teeidentify_lib.util.DebugLog;

import com.galtatix.nfc.HexUtils;
import com.miletro.teeidentify_lib.beans.CTIDEnc;
import com.miletro.teeidentify_lib.beans.FactorsEnc;
import com.miletro.teeidentify_lib.beans.ImageData;
import com.miletro.teeidentify_lib.beans.OutData;
import com.miletro.teeidentify_lib.beans.PINSec;
import com.galtatix.crypto.PacketData;
import com.huawei.wallet.ctidsdk.WalletCtidAPI;
import com.huawei.wallet.idcard.service.CtidRequest;
import com.huawei.wallet.idcard.service.CtidResult;
import com.huawei.wallet.idcard.service.DeleteResult;
import com.huawei.wallet.idcard.service.DownloadRequest;
import com.huawei.wallet.idcard.service.DownloadResult;
import com.huawei.wallet.idcard.service.ImageRequest;
import com.huawei.wallet.idcard.service.ImageResult;
import com.huawei.wallet.idcard.service.TokenRequest;
import com.huawei.wallet.idcard.service.TokenResult;
import com.huawei.wallet.idcard.service.VersionRequest;
import com.huawei.wallet.idcard.service.VersionResult;

public class WalletCtidService implements CtidApi, DataProcessor {
    /**
     * Values are copied one to one into the SDK's DownloadRequest by download; none are checked
     * here.
     */
    public static class DownloadParams {
        public String serverId;
        public byte[] pinData;
        public byte[] idVerifyData;
        public byte[] photoData;
        public String capturePhotoCtrlVersion;
        public String readCardCtrlVersion;
        public String authMode;
    }

    /**
     * Values are copied one to one into the SDK's TokenRequest by requestToken.
     */
    public static class TokenParams {
        public String capturePhotoCtrlVersion;
        public String readCardCtrlVersion;
        public String authCodeCtrlVersion;
        public String authMode;
    }

    private WalletCtidAPI walletApi;

    /**
     * True while no TA session is open through this object, and true at start so the first initTa
     * can run.
     */
    private boolean available = true;

    /**
     * The SDK object is built from the application context rather than the passed one.
     */
    public WalletCtidService(Context context) {
        walletApi = new WalletCtidAPI(context.getApplicationContext());
    }

    /**
     * The SDK's numeric result code is turned into a string. If the call throws, the exception is
     * printed and resultCd keeps ResultData's default, unlike download, which presets it to an
     * empty string.
     */
    public ResultData deleteData() {
        ResultData resultData = new ResultData();
        try {
            DeleteResult result = walletApi.delete();
            resultData.resultCd = "" + result.getResultCode();
            resultData.msg = result.getResultDesc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    public ResultData download(DownloadParams params) {
        ResultData resultData = new ResultData();
        // Preset to empty so that a thrown exception still leaves a non-null code.
        resultData.resultCd = "";
        try {
            DownloadRequest downloadRequest = new DownloadRequest();
            downloadRequest.setIdVerifyData(params.idVerifyData);
            downloadRequest.setPhotoData(params.photoData);
            downloadRequest.setCapturePhotoCtrlVersion(params.capturePhotoCtrlVersion);
            downloadRequest.setReadCardCtrlVersion(params.readCardCtrlVersion);
            downloadRequest.setServerId(params.serverId);
            downloadRequest.setPinData(params.pinData);
            downloadRequest.setAuthMode(params.authMode);
            DownloadResult result = walletApi.download(downloadRequest);
            resultData.resultCd = "" + result.getResultCode();
            resultData.msg = result.getResultDesc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    public TokenData requestToken(TokenParams params) {
        TokenData tokenData = new TokenData();
        tokenData.resultCd = "";
        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.setCapturePhotoCtrlVersion(params.capturePhotoCtrlVersion);
        tokenRequest.setReadCardCtrlVersion(params.readCardCtrlVersion);
        tokenRequest.setAuthCodeCtrlVersion(params.authCodeCtrlVersion);
        tokenRequest.setAuthMode(params.authMode);
        // This call is not inside a try, so SDK exceptions reach the caller. A null result leaves
        // resultCd empty and no token set.
        TokenResult result = walletApi.getToken(tokenRequest);
        if (result != null) {
            tokenData.resultCd = "" + result.getResultCode();
            tokenData.msg = result.getResultDesc();
            if (tokenData.isSuccessful()) {
                tokenData.token = result.getToken();
                tokenData.serverId = result.getServerId();
            }
        }
        return tokenData;
    }


    /**
     * Opens the TA without size arguments; an SDK return of 0 means success. While a session is
     * open (available false) it returns false without calling the SDK. The fetch methods below use
     * this overload.
     */
    public boolean initTa() {
        boolean result = false;
        if (available) {
            result = walletApi.initTA() == 0;
            DebugLog.warn("ctcdev", "init_ta: <><><><><><><><><> " + result);
            // A successful open marks the TA as busy; a failed one leaves available true so that a
            // retry is allowed.
            available = !result;
        }
        return result;
    }

    @Override
    public boolean initTa(int width, int height) {
        boolean result = false;
        if (available) {
            // Same guard and flag handling as initTa(), with width and height passed to the SDK.
            result = walletApi.initTA(width, height) == 0;
            DebugLog.warn("ctcdev", "init_ta: <><><><><><><><><> " + result);
            available = !result;
        }
        return result;
    }

    @Override
    public boolean finishTa() {
        // Acts only while a session is open; otherwise it returns false and leaves the flag
        // unchanged.
        if (!available) {
            available = true;
            boolean result = walletApi.finishTA() == 0;

            DebugLog.warn("ctcdev", "fini_ta: " + result);

            // The flag ends up true only if the SDK returns 0. After a failed close it stays
            // false, so initTa refuses to open again and finishTa can be called again.
            available = result;
            return result;
        }

        return false;
    }

    @Override
    public boolean isReady() {
        return available;
    }

    @Override
    public String getVersion(FactorsEnc enc) {
        // Stays null when the TA cannot be opened, the SDK returns null, the payload is empty or
        // the declared length is 0.
        String version = null;
        if (enc.content != null) {
            DebugLog.info("ctcdev", "getVersion: token's length: " + enc.content.length);
        }
        // Because this opens the TA itself, calling getVersion while a session is already open
        // returns null without contacting the SDK.
        if (initTa()) {
            VersionRequest versionRequest = new VersionRequest();
            versionRequest.setToken(enc.content);

            versionRequest.setMethodEnc(enc.methodEnc);

            VersionResult result = walletApi.getCapturePhotoCtrlVersion(versionRequest);

            if (result != null) {
                DebugLog.info("ctcdev", "getVersion: " + result.getResultCode() + " " + result.getResultDesc());
                OutData data = new OutData();
                data.resultCd = "" + result.getResultCode();
                String packageData = result.getCapturePhotoCtrlVersion();

                // The TA is closed before the payload is parsed, and on both result paths, so the
                // flag is restored even when no version is found.
                finishTa();

                if (!TextUtils.isEmpty(packageData)) {
                    byte[] byteData = HexUtils.hexStringToBytes(packageData, packageData.length());
                    // The first four bytes are a status word and a length word, each read
                    // big-endian. Example: 00 00 00 05 gives status 0 and length 5. Java bytes are
                    // signed, so each byte is masked to 0..255 first.
                    int returnCode = (byteData[0] & 0xff) * 256 + (byteData[1] & 0xff);
                    int len = (byteData[2] & 0xff) * 256 + (byteData[3] & 0xff);
                    DebugLog.debug("TEE", "---retOfversion = " + returnCode
                            + "\n---packageData = " + packageData
                            + "\n---byteData = " + HexUtils.toLowerHexSpaced(byteData));
                    // The version is the len bytes after the 4-byte header, decoded with the
                    // platform's default charset. For example, 00 00 00 03 followed by three ASCII
                    // bytes gives a three-character string. The status word is only logged and
                    // does not change the result. The payload must hold at least 4 + len bytes for
                    // the copy to succeed.
                    if (len > 0) {
                        byte[] realData = new byte[len];
                        System.arraycopy(byteData, 4, realData, 0, len);
                        version = new String(realData);
                    }
                }
            } else {
                DebugLog.info("ctcdev", "getVersion: 返回 null");
                finishTa();
            }
        }
        return version;
    }

    @Override
    public CTIDEnc getCtidInfo(FactorsEnc factorsEnc) {
        // Comes back with the bean's default values when factorsEnc is null or the TA cannot be
        // opened.
        CTIDEnc ctidEnc = new CTIDEnc();
        if (factorsEnc != null) {
            if (initTa()) {
                if (factorsEnc.content != null) {
                    DebugLog.info("ctcdev", "getCtidInfo: token's length: " + factorsEnc.content.length);
                }

                CtidRequest ctidRequest = new CtidRequest();
                ctidRequest.setMethodEnc(factorsEnc.methodEnc);
                ctidRequest.setToken(factorsEnc.content);

                CtidResult ctidResult = walletApi.getCtidInfo(ctidRequest);
                // Closed right after the SDK call and before the result is inspected, so a null
                // result still leaves the TA closed.
                finishTa();

                if (ctidResult != null) {
                    DebugLog.info("ctcdev", "getCtidInfo: " + ctidResult.getResultCode() + " " + ctidResult.getResultDesc());
                    ctidEnc.status = ctidResult.getResultCode();
                    ctidEnc.desc = ctidResult.getResultDesc();
                    ctidEnc.content = ctidResult.getCtidData();

                    // length mirrors the byte count of content and keeps its default when the SDK
                    // returns no data.
                    if (ctidEnc.content != null) {
                        ctidEnc.length = ctidEnc.content.length;
                    }
                } else {
                    DebugLog.info("ctcdev", "getCtidInfo: 返回 null");
                }
            }
        }

        return ctidEnc;
    }

    /**
     * When withTa is false, the wallet is called without opening or closing the TA; the caller must
     * manage the TA. A null or empty image returns an empty ImageData.
     */
    @Override
    public ImageData getImageInfo(FactorsEnc factorsEnc, byte[] secSourceImage, boolean withTa) {
        ImageData imageData = new ImageData();
        if (factorsEnc != null && secSourceImage != null && secSourceImage.length > 0) {
            if (factorsEnc.content != null) {
                DebugLog.info("ctcdev", "getUnsecImageSecInfo: token's length: " + factorsEnc.content.length);
            }

            // Both branches build the same request and map the result the same way. They differ
            // only in whether this method opens and closes the TA around the SDK call.
            if (withTa) {
                // If the TA cannot be opened, for example because a session is already open,
                // nothing is fetched and the empty ImageData is returned.
                if (initTa()) {

                    ImageRequest imageRequest = new ImageRequest();
                    imageRequest.setImage(secSourceImage);
                    imageRequest.setMethodEnc(factorsEnc.methodEnc);
                    imageRequest.setToken(factorsEnc.content);

                    ImageResult imageResult = walletApi.getUnsecImageInfo(imageRequest);
                    finishTa();

                    if (imageResult != null) {
                        DebugLog.info("ctcdev", "getUnsecImageSecInfo: " + imageResult.getResultCode()
                                + " " + imageResult.getResultDesc());
                        imageData.status = imageResult.getResultCode();
                        imageData.desc = imageResult.getResultDesc();
                        imageData.content = imageResult.getImageData();
                        if (imageData.content != null) {
                            imageData.length = imageData.content.length;
                        }
                    } else {
                        DebugLog.info("ctcdev", "getUnsecImageSecInfo:  返回 null");
                    }
                }
            } else {
                ImageRequest imageRequest = new ImageRequest();
                imageRequest.setImage(secSourceImage);
                imageRequest.setMethodEnc(factorsEnc.methodEnc);
                imageRequest.setToken(factorsEnc.content);

                ImageResult imageResult = walletApi.getUnsecImageInfo(imageRequest);
                if (imageResult != null) {
                    DebugLog.info("ctcdev", "getUnsecImageSecInfo: " + imageResult.getResultCode()
                            + " " + imageResult.getResultDesc());
                    imageData.status = imageResult.getResultCode();
                    imageData.desc = imageResult.getResultDesc();
                    imageData.content = imageResult.getImageData();
                    if (imageData.content != null) {
                        imageData.length = imageData.content.length;
                    }
                } else {
                    DebugLog.info("ctcdev", "getUnsecImageSecInfo:  返回 null");
                }
            }
        }
        return imageData;
    }

    /**
     * The liveness step's face, sealed by the wallet's trusted app for the session's token.
     */
    @Override
    public ImageData processImage(FactorsEnc factors, PacketData packet) {
        // Always passes withTa as true, so no TA may be open through this service or the result is
        // empty.
        return getImageInfo(factors, packet.payload, true);
    }

    /**
     * The PIN goes to the wallet as it is; the wallet's trusted app seals it when it downloads.
     */
    @Override
    public PINSec processPin(EncryptedInput input) {
        // content refers to the same array as input.data, and length is its byte count.
        PINSec pin = new PINSec();
        pin.content = input.data;
        pin.length = input.data.length;
        return pin;
    }
}
