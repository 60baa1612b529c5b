package com.galtatix.teeregctid;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.galtatix.crypto.PacketData;
import com.galtatix.crypto.PacketEncoder;
import com.galtatix.nfc.CardAuthenticator;
import com.galtatix.nfc.CardResult;
import com.galtatix.teeregctid.bean.InPara;
import com.galtatix.teeregctid.bean.JsonEncInfo;
import com.galtatix.teeregctid.bean.JsonSend;
import com.galtatix.teeregctid.bean.RegInitPara;
import com.galtatix.teeregctid.bean.RetData;
import com.galtatix.teeregctid.bean.RetDataReg;
import com.brilavex.verprocess.Settings;
import com.example.sdtverify.sdtVerify;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Reads an identity card over NFC, builds the encrypted registration request and authenticates the
 * card for download. Session id, DN data and challenge data from readIdCard are kept in fields for
 * register and download, so a successful read must come first.
 */
public class TeeRegClient {
    static final byte[] resetCmd = {0x05, 0x00, 0x00};
    static final byte[] initCmd = {0x1D, 0x00, 0x00, 0x00, 0x00, 0x00,0x08,(byte) 0x01,(byte) 0x08};
    static final byte[] selectCmd = {0x00, (byte)0xA4, 0x00, 0x00, 0x02, 0x60, 0x02};
    static final byte[] readBinaryCmd = {(byte)0x80, (byte)0xB0, 0x00, 0x00, 0x20};
    static final byte[] readFileCmd = {0x00,0x36,0x00,0x00,0x08};
    static final byte[] internalAuthCmd = {0x00,(byte)0x88,0x00,0x52, 0x0A,(byte)0xF0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,0x00, 0x00,0x00 };
    String sessionId;
    IdCardController nfcReader;
    String libraryDir;
    private final boolean debugMode = false;
    private final boolean testMode = false;
    private Activity activity;
    /**
     * 数字信封加密所用证书 (DER 编码)
     */
    private byte[] certificate = new byte[]{48, (byte) -126, 1, 117, 48, (byte) -126, 1, 26
            , (byte) -96, 3, 2, 1, 2, 2, 8, 76, 121, 88, -10, 115, -18, -64
            , 17, 48, 12, 6, 8, 42, -127, 28, -49, 85, 1, -125, 117, 5, 0, 48
            , 48, 49, 11, 48, 9, 6, 3, 85, 4, 6, 19, 2, 67, 78, 49, 13, 48, 11
            , 6, 3, 85, 4, 10, 19, 4, 71, 65, 89, 83, 49, 18, 48, 16, 6, 3, 85
            , 4, 3, 19, 9, 71, 65, 89, 83, 83, 85, 66, 67, 65, 48, 30, 23, 13
            , 49, 56, 48, 55, 48, 51, 48, 54, 50, 55, 53, 57, 90, 23, 13, 50, 51
            , 48, 55, 48, 50, 48, 54, 50, 55, 53, 57, 90, 48, 61, 49, 11, 48, 9
            , 6, 3, 85, 4, 6, 19, 2, 67, 78, 49, 13, 48, 11, 6, 3, 85, 4, 10
            , 19, 4, 71, 65, 89, 83, 49, 15, 48, 13, 6, 3, 85, 4, 11, 19, 6, 67
            , 83, 83, 73, 71, 78, 49, 14, 48, 12, 6, 3, 85, 4, 3, 19, 5, 77
            , 75, 84, 48, 48, 48, 89, 48, 19, 6, 7, 42, -122, 72, -50, 61, 2, 1
            , 6, 8, 42, -127, 28, -49, 85, 1, -126, 45, 3, 66, 0, 4, -49, 125
            , 121, -117, -44, -116, 127, 116, -51, -88, -106, -2, -58, -104, 83
            , -79, 67, -63, -116, 72, 108, -64, 108, 81, -15, 127, -57, -5, 93
            , 24, 110, 42, -121, -97, 50, 1, 38, 63, 28, -73, -100, -14, 36, -5
            , -70, 16, -96, -47, 6, -108, 78, -125, -53, -65, 0, -128, 88, -14
            , 61, -26, -16, -116, -20, -21, -93, 15, 48, 13, 48, 11, 6, 3, 85, 29
            , 15, 4, 4, 3, 2, 4, 48, 48, 12, 6, 8, 42, -127, 28, -49, 85, 1
            , -125, 117, 5, 0, 3, 71, 0, 48, 68, 2, 32, 51, 41, 7, -123, 71, 95
            , 70, 84, -84, 60, -91, 15, -1, 16, 42, 121, -45, -102, 20, -102, -102
            , -79, 59, -126, 61, -49, -58, 111, -119, 115, 66, 40, 2, 32, 27, 123
            , 25, 60, -106, -44, -90, 54, -100, 40, -26, -79, 79, 113, -18, 91, -4
            , -2, -44, 68, -44, 43, -32, 112, -78, 51, 49, -44, -71, 27, -112, 126};
    /**
     * These defaults are non-null, so register's null check fails only if readIdCard stored null
     * here.
     */
    byte[] challengeDic = new byte[2048];
    byte[] dnData = new byte[44];
    String command;

    /**
     * 初始化读卡器与加密环境.
     *
     * @param inPara 初始化信息
     */
    public TeeRegClient(RegInitPara inPara) {
        // The native library path is handed to sdtVerify here, before register creates any
        // encryptor.
        nfcReader = new IdCardController(inPara.activity, inPara.readNfcHandler);
        libraryDir = inPara.activity.getApplicationInfo().nativeLibraryDir;
        sdtVerify.setEnvPath(libraryDir);
        activity = inPara.activity;
        command = inPara.cmd;
    }

    /**
     * 读取身份证内容
     */
    public RetData readIdCard(final Intent intent) {
        RetData retData = new RetData();
        RetDataIDCard idCardRet = nfcReader.readIdCard(intent, command);
        Log.d("CTID", "readIDCard return code=" + idCardRet.code);
        Log.d("CTID", "readIDCard return msg=" + idCardRet.msg);
        // Only codes 80 to 83 store session and card data; any other code keeps the values of the
        // last such read, and that dnData is returned with the new code.
        switch (idCardRet.code) {
            case 80:
            case 81:
            case 82:
            case 83:
                // Falls through to default, which only breaks.
                sessionId = idCardRet.SessionID;
                dnData = idCardRet.dnData;
                challengeDic = idCardRet.challDIcData;
            default:
                break;
        }
        retData.code = idCardRet.code;
        retData.msg = idCardRet.msg;
        retData.dnData = dnData;
        return retData;
    }

    /**
     * @param inPara 输入数据
     * @return 返回数据
     */
    public RetDataReg register(InPara inPara) {
        RetDataReg retData = new RetDataReg();
        JsonEncInfo encInfo = new JsonEncInfo();
        sdtVerify encryptor = new sdtVerify();
        // Photo, password and stored card data are required; tel and the other text fields may be
        // null.
        if (inPara.photo == null || dnData == null || challengeDic == null || inPara.password == null) {
            Log.d("CTID", "photo=" + inPara.photo + "\ndn=" + dnData + "\nchall=" + challengeDic);
            retData.code = 1;
            retData.msg = "数据为空";
            return retData;
        }
        // Always "1" here, whatever command was given at construction.
        encInfo.cmd = "1";
        encInfo.photo = Base64.encodeToString(inPara.photo, Base64.NO_WRAP);
        encInfo.password = new String(inPara.password);

        encInfo.tel = inPara.tel;
        encInfo.photo_result = inPara.photo_result;
        encInfo.dn = Base64.encodeToString(dnData, Base64.NO_WRAP);
        encInfo.challenge_dic = Base64.encodeToString(challengeDic, Base64.NO_WRAP);
        encInfo.user_info = inPara.user_info;
        encInfo.issue_place = inPara.issue_place;
        encInfo.readcardctrl_ver = inPara.readcardctrl_ver;
        encInfo.photoctrl_ver = inPara.photoctrl_ver;
        try {
            String strInfo = new GsonBuilder().disableHtmlEscaping().create().toJson(encInfo);
            // The JSON bytes, in the platform default charset, go into an SM4 ECB envelope; the
            // certificate comes from Settings, which also receives the embedded DER certificate.
            byte[] envelope = encryptor.encryptEnvelop("SM4_ECB", Settings.certificate("platform.encipher.cert", certificate), strInfo.getBytes());
            String strBase64Encrypt = Base64.encodeToString(envelope, Base64.NO_WRAP);
            JsonSend jsonSend = new JsonSend();
            jsonSend.session_id = sessionId;
            jsonSend.enc_info = strBase64Encrypt;
            // Only the session id and the Base64 envelope are sent; the session id sits outside
            // the envelope.
            retData.jsonData = new Gson().toJson(jsonSend);
            retData.code = 0;
            retData.msg = "成功";
        } catch (Exception e) {
            e.printStackTrace();
            retData.jsonData = null;
            retData.code = 1;
            retData.msg = "失败";
        }
        return retData;
    }

    /**
     * Same as the three-argument form with no photo packet.
     */
    public RetDataDownload download(int randomLength, byte[] random) {
        return download(randomLength, random, null);
    }

    /**
     * 认证并获取身份数据，可附带加密照片
     *
     * @return 返回数据
     */
    public RetDataDownload download(int randomLength, byte[] randomData, PacketData packetData) {
        RetDataDownload retData = new RetDataDownload();
        CardResult result;
        try {
            // DN length is fixed at 44 and dnData comes from the last read. Authentication runs
            // before the packet length check.
            result = new CardAuthenticator(activity).authenticateBytes(randomLength, randomData, 44, this.dnData);

            if(null != packetData){
                // A header length other than randomLength throws, is caught below, and leaves code
                // and idData at their defaults.
                if(randomLength != packetData.header.length){
                    throw new IllegalArgumentException("随机数长度错误");
                }
                PacketEncoder packetEncoder = new PacketEncoder(activity);
                // Stores the bytes of the Base64 text, so the length is that of the encoded form.
                retData.encryptImage = packetEncoder.buildPacketBase64(packetData).getBytes();
                retData.encryptImageLen = retData.encryptImage.length;
            }

            retData.code = result.getCode();
            retData.idData = result.getData();
            // Length 0 when the card returns no data.
            retData.idDataLen = retData.idData == null ? 0 : retData.idData.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * 控件版本
     */
    public String getVersion() {
        // Fixed string, separate from the one in CtrlVersion.
        return "0500.0001.0101.0003";
    }

}
