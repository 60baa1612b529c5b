/*
 * Wraps Android NFC foreground dispatch around a native reader for type-B cards. openNfc or
 * EnableSystemNFCMessage builds the PendingIntent and filters through init_NFC, and
 * startNFC_Listener or stopNFC_Listener attaches or detaches dispatch on the Activity. For a tag
 * intent, readIdcard or readPassThrough connects NfcB, hands it to the shared FIOPSSelfNFC reader,
 * runs one native call and closes the tag. Each returns a Message: what 0 with a bean, or 1 with
 * the native error code.
 */
package com.lz.nfc.handler;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Message;

import com.lz.nfc.beans.IDCardBean;
import com.lz.nfc.beans.PassThroughBean;
import com.lz.nfc.jni.FIOPSSelfNFC;
import com.lz.nfc.utils.ByteHex;

import java.io.IOException;

/**
 * 自主读卡
 */
public class ReadNfcHandler {

    private NfcAdapter nfcAdapter = null;
    private PendingIntent pendingIntent = null;
    private IntentFilter intentFilter = null;
    private String[][] techLists;
    private Context context;
    private NfcB nfcB = null;

    private String server;
    private int serverPort;
    private FIOPSSelfNFC nfcReader;

    public static int ANDROID_LOCAL_DEV = 4;

    public ReadNfcHandler(Context context) {
        this.context = context;
        nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
        nfcReader = new FIOPSSelfNFC();
    }

    /**
     * 调用C接口读取身份证，sessionID，SM3哈希，请求包
     */
    public Message readIdcard(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Message msg = new Message();
        if (tag != null) {
            nfcB = NfcB.get(tag);
            // The reader must hold this handle before the native call, because its callback
            // methods transceive through it.
            nfcReader.setIsodep(nfcB);
            try {
                nfcB.connect();
                if (nfcB.isConnected()) {
                    // These fixed buffers are filled by the native call: 32 bytes of session ID,
                    // 32 of SM3 hash and 4 for the reqbRsp status.
                    byte[] out_sessionID = new byte[32];
                    byte[] out_sm3hash = new byte[32];
                    byte[] out_reqbRsp = new byte[4];
                    int result = nfcReader.NFCCardReader(out_sessionID, out_reqbRsp, out_sm3hash);
                    nfcB.close();
                    if (result >= 0) {
                        // new String keeps all 32 bytes, so any unused zero bytes stay in the
                        // text, while the 32-byte hash becomes 64 uppercase hex characters.
                        String sessionID = new String(out_sessionID);	//通过新包会话ID
                        String sm3hash = ByteHex.bytesToHexString(out_sm3hash).toUpperCase();	//报文签名
                        IDCardBean idCardBean = new IDCardBean(sessionID, sm3hash, out_reqbRsp, result);
                        msg.what = 0;	//成功
                        msg.obj = idCardBean;

                    } else {
                        // A negative result means failure, so the message carries GetLastError's
                        // code instead of a bean.
                        int lastError = nfcReader.GetLastError();	//失败
                        msg.what = 1;
                        msg.obj = lastError;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // With no tag, an unconnected tag or an IOException, the message keeps its defaults, what
        // 0 and obj null, so callers should check obj before casting.
        return msg;
    }

    /**
     * 直接透传接口
     *
     * @param apdu         要发送的APDU：命令头(CLA INS P1 P2) + 命令体长度(LC) + 命令体内容(DataIn)
     * @param commandLength apdu的长度
     * @param responseLen  指令返回的长度
     */
    public Message readPassThrough(byte[] apdu, int commandLength, int responseLen, Intent intent) {
        // responseLen fixes the receive buffer size, and the count the native call returns goes
        // into the bean beside it; only -1 counts as failure here.
        byte[] responseApdu = new byte[responseLen];
        Message msg = new Message();

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            nfcB = NfcB.get(tag);
            nfcReader.setIsodep(nfcB);
            try {
                nfcB.connect();
                if (nfcB.isConnected()) {
                    int result = nfcReader.NFCSendCmd(apdu, commandLength, responseApdu);

                    nfcB.close();

                    if (result != -1) {
                        PassThroughBean passThroughBean = new PassThroughBean(responseApdu, result);
                        msg.what = 0;	//成功
                        msg.obj = passThroughBean;

                    } else {
                        int lastError = nfcReader.GetLastError();	//失败
                        msg.what = 1;
                        msg.obj = lastError;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return msg;
    }

    /**
     * 设置通信服务器参数
     *
     * @param server     服务器地址
     * @param serverPort 服务器端口
     */
    public void setTheServer(String server, int serverPort) {
        this.server = server;
        this.serverPort = serverPort;

        nfcReader.SetNFCLocal(ANDROID_LOCAL_DEV);
        nfcReader.SetNFCServer(this.server, this.serverPort);
    }

    /**
     * 设置要使用的设备序列号
     *
     * @param serial 设备序列号
     */
    public void setSerial(String serial) {
        // The Java character count is passed as the length, and a null serial throws
        // NullPointerException here.
        nfcReader.SetNFCSerial(serial, serial.length());
    }


    /**
     * 开启NFC监听
     */
    public void startNFC_Listener() {
        // init_NFC must have run first so that pendingIntent, intentFilter and techLists are set,
        // and context must be an Activity or the cast throws ClassCastException.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch((Activity) context, pendingIntent, new IntentFilter[]{intentFilter},
                    techLists);
        }
    }

    /**
     * 关闭NFC侦听
     */
    public void stopNFC_Listener() {

        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch((Activity) context);

        }
    }

    public void init_NFC() {
        // Targets the same Activity class with SINGLE_TOP, so that a discovered tag reaches the
        // running instance instead of starting a new one.
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, context.getClass()).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // 创建一个接收ACTION_TAG_DISCOVERED的过滤器
        intentFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        techLists = new String[][]{new String[]{NfcB.class.getName()}};

    }

    // 启动系统NFC功能，接收NFC触发
    public Boolean EnableSystemNFCMessage() {
        // Returns false only when there is no adapter; otherwise it prepares the dispatch
        // parameters and returns true.
        if (nfcAdapter == null) {
            return false;
        } else {
            init_NFC();
        }
        if (nfcAdapter == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * With no adapter this returns true, so false means only that an adapter exists but NFC is
     * switched off.
     */
    public boolean openNfc() {
        // 判断NFC是否打开
        if (EnableSystemNFCMessage()) {
            return nfcAdapter.isEnabled();
        }
        return true;
    }

    public Boolean isNFC(Intent intent) {

        // 必须是ACTION_TECH_DISCOVERED
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            return true;
        }
        return false;
    }
}
