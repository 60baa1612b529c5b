/*
 * Reads an identity card through a ReadNfcHandler. First the handler's own card read supplies a
 * session ID, a hash string, a policy value and application bytes. Pass-through commands then
 * select an application and read the serial and the dn and mn fields. These form the same 44-byte
 * record that NfcBCardReader builds. When requested and the policy allows, it also forms a
 * dictionary of 128 challenge-and-answer pairs. The constructor passes the device serial to the
 * handler only when phone-state permission is already granted.
 */
package com.galtatix.teeregctid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.galtatix.nfc.HexUtils;
import com.example.javasecapi.JSecApi;
import com.lz.nfc.beans.IDCardBean;
import com.lz.nfc.beans.PassThroughBean;
import com.lz.nfc.handler.ReadNfcHandler;

public class IdCardController {

    static final byte[] selectApdu = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x60, 0x02};
    static final byte[] readDnApdu = {(byte) 0x80, (byte) 0xB0, 0x00, 0x00, 0x20};
    static final byte[] readSnApdu = {0x00, 0x36, 0x00, 0x00, 0x08};
    static final byte[] dictApdu = {0x00, (byte) 0x88, 0x00, 0x52, 0x0A, (byte) 0xF0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private final boolean initialized  = false;
    private String serial;

    private ReadNfcHandler nfcHandler;

    private Activity activity;

    private String[] permissions = {Manifest.permission.READ_PHONE_STATE};
    /**
     * @param activity   调用该类的Activity
     */
    public IdCardController(Activity activity, ReadNfcHandler nfcHandler) {
        this.activity = activity;
        this.nfcHandler = nfcHandler;
        //获取手机序列号
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Without the permission it requests it with request code 321 and finishes the
            // activity, so the handler gets no serial; the server settings below are still
            // applied.
            if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 321);
                activity.finish();
            } else {
                serial = DeviceSerial.getDeviceSerial();
                // An empty serial becomes sixteen zero characters before reaching the handler.
                if (TextUtils.isEmpty(serial))
                    serial = "0000000000000000";
                Log.d("CTID", "serial==" + serial);
                nfcHandler.setSerial(serial);
            }
        } else {
            serial = DeviceSerial.getDeviceSerial();
            if (TextUtils.isEmpty(serial))
                serial = "0000000000000000";
            Log.d("CTID", "serial==" + serial);
            nfcHandler.setSerial(serial);
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The port comes from the rc_port preference, default 9093; a stored non-numeric value
        // makes parseInt throw.
        nfcHandler.setTheServer(sharedPreferences.getString("", ""),
                Integer.parseInt(sharedPreferences.getString("rc_port", "9093")));
    }

    /**
     * Hex string from the card read, converted to bytes and passed to every RiCalc round.
     */
    String sm3Hash;
    int returnValue;//卡策略
    int commandLength;//透传指令的长度
    int responseLength;//透传读取数据的长度
    JSecApi secApi = new JSecApi();

    /**
     * Error codes: 101 intent not NFC, the handler's own nonzero code from the first read, then
     * 102 select, 103 serial, 104 dn and 105 any dictionary round. On success the code is the
     * card's policy value, not 0.
     */
    public RetDataIDCard readIdCard(Intent intent,String dictFlag) {
        RetDataIDCard result = new RetDataIDCard();
        byte dn[] = new byte[16];
        byte mn[] = new byte[16];
        byte sn[] = new byte[8];
        byte appInfo[] = new byte[4];
        byte dnData[] = new byte[44];

        byte ver[] = new byte[2];
        byte challenge[] = new byte[8];       //密钥协商问题
        byte challengeDic[] = new byte[2048];       //问题字典

        //读取身份证信息

        if (!nfcHandler.isNFC(intent)) {
            result.code = 101;
            result.msg = "intent不是NFC";
            return result;
        }

        Message msg = nfcHandler.readIdcard(intent);

        Log.d("CTID", "" + msg.what);
        if (msg.what != 0) {
            Log.d("CTID","" + msg.obj);
            result.code = msg.what;
            result.msg = "" + msg.obj;
            return result;
        }

        IDCardBean idCardBean = (IDCardBean) msg.obj;

        result.SessionID = idCardBean.getSessionID();
        sm3Hash = idCardBean.getSM3Hash();
        returnValue = idCardBean.getReturnValue();
        // appInfo is the first four bytes of getReqbRsp() and takes the application-data slot in
        // the record.
        System.arraycopy(idCardBean.getReqbRsp(), 0, appInfo, 0, 4);


        //透传--------------------选择应用
        commandLength = 7;
        // Command lengths match the arrays sent: 7 for select, 5 for the reads and 15 for the
        // challenge. 64 is passed as the response length each time.
        responseLength = 64;
        msg = nfcHandler.readPassThrough(selectApdu,commandLength,responseLength, intent);
        if (msg.what != 0) {
            Log.d("CTID","" + msg.obj);
            result.code = 102;
            result.msg = "";
            return result;
        }

        PassThroughBean passThroughBean = (PassThroughBean) msg.obj;

        //设置获取表号和DN的数据
        commandLength = 5;
        responseLength = 64;
        msg = nfcHandler.readPassThrough(readSnApdu,commandLength,responseLength, intent);
        if (msg.what != 0) {
            result.code = 103;
            result.msg = "";
            return result;
        }

        passThroughBean = (PassThroughBean) msg.obj;
        if (passThroughBean == null){
            result.code = 103;
            result.msg = "";
            return result;
        }

        byte[] recvBuff = passThroughBean.getContent();
        // A reply under 10 bytes skips the status check and leaves sn unfilled, while reading
        // continues.
        if (passThroughBean.getLength() >= 10) {
            if ((0xff & recvBuff[8]) != 0x90 || recvBuff[9] != 0) {
                result.code = 103;
                result.msg = "";
                return result;
            }
            System.arraycopy(recvBuff, 0, sn, 0, 8);
        }

        commandLength = 5;
        responseLength = 64;
        msg = nfcHandler.readPassThrough(readDnApdu,commandLength,responseLength, intent);
        if (msg.what != 0) {
            result.code = 104;
            result.msg = "";
            return result;
        }

        passThroughBean = (PassThroughBean) msg.obj;
        if (passThroughBean == null){
            result.code = 104;
            result.msg = "";
            return result;
        }
        recvBuff = passThroughBean.getContent();
        // The dn reply must reach 34 bytes: 32 data bytes plus status.
        if (passThroughBean.getLength() < 34) {
            result.code = 104;
            result.msg = "";
            return result;
        }
        if ((0xff & recvBuff[32]) != 0x90 || recvBuff[33] != 0) {
            result.code = 104;
            result.msg = "";
            return result;
        }


        System.arraycopy(recvBuff, 0, dn, 0, 16);
        System.arraycopy(recvBuff, 16, mn, 0, 16);

        // The same offsets as NfcBCardReader: appInfo 0-3, sn 4-11, dn 12-27, mn 28-43.
        System.arraycopy(appInfo, 0, dnData, 0, 4);
        System.arraycopy(sn, 0, dnData, 4, 8);
        System.arraycopy(dn, 0, dnData, 12, 16);
        System.arraycopy(mn, 0, dnData, 28, 16);

        // Each RiCalc round below takes this dn-derived key.
        byte[] permissKey = secApi.deriveKey("", dn);
        //-------------------------生成挑战字典

        byte[] sm3Bytes = HexUtils.hexToBytes(sm3Hash);
        // The dictionary is built only when dictFlag is exactly "1" and the policy value is 80-83.
        // Otherwise challengeDic is returned unfilled.
        if ("1".equals(dictFlag)
                && (returnValue == 80 || returnValue == 81 || returnValue == 82 || returnValue == 83)) {
            Log.d("CTID", "开始获取字典！");
            int res;
            int i, j;
            // each round stores 8 bytes of key data followed by 8 bytes of card response
            for (i=0,j=0;(i&0xff)<128;i++)
            {
                // ver[0] stays 0 while ver[1] counts 0-127, giving each round its own challenge.
                // 128 rounds of 16 bytes fill the 2048-byte array exactly, and round 5 writes
                // bytes 80-95.
                ver[1] = (byte) i;
                res = secApi.RiCalc(dnData, permissKey, sm3Bytes, ver, challenge);
                if (res != 0) {
                    result.code = 105;
                    result.msg = "";
                    return result;
                }
                // 透传
                commandLength = 0x0F;
                responseLength = 64;
                // dictApdu is static and shared; bytes 7-14 are overwritten with each round's
                // challenge.
                System.arraycopy(challenge, 0, dictApdu, 7, 8);

                msg = nfcHandler.readPassThrough(dictApdu,commandLength,responseLength, intent);

                if (msg.what != 0) {
                    result.code = 105;
                    result.msg = "";
                    return result;
                }

                passThroughBean = (PassThroughBean) msg.obj;
                if (passThroughBean == null){
                    result.code = 105;
                    result.msg = "";
                    return result;
                }

                recvBuff = passThroughBean.getContent();
                if (passThroughBean.getLength() < 10) {
                    result.code = 105;
                    result.msg = "";
                    return result;
                }
                if ((0xff & recvBuff[8]) != 0x90 || recvBuff[9] != 0) {
                    result.code = 105;
                    result.msg = "";
                    return result;
                }


                System.arraycopy(challenge, 0, challengeDic, j, 8);
                j += 8;
                System.arraycopy(recvBuff, 0, challengeDic, j, 8);
                j += 8;
            }
        }

        // Any failed round returns 105 instead, with no dictionary or record.
        result.challDIcData = challengeDic;
        result.dnData = dnData;
        result.code = returnValue;
        result.msg = "";

        return result;
    }

}
