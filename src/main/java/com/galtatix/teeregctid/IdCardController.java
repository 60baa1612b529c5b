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
    static final byte[] photoApdu = {(byte) 0x80, (byte) 0xB0, 0x00, 0x00, 0x20};
    static final byte[] cardInfoApdu = {0x00, 0x36, 0x00, 0x00, 0x08};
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
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 321);
                activity.finish();
            } else {
                serial = DeviceSerial.getDeviceSerial();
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
        nfcHandler.setTheServer(sharedPreferences.getString("", ""),
                Integer.parseInt(sharedPreferences.getString("rc_port", "9093")));
    }

    String sm3Hash;
    int returnValue;//卡策略
    int readAddress;//透传读数据地址
    int readLength;//透传读取数据的长度
    JSecApi secApi = new JSecApi();

    public RetDataIDCard readIdCard(Intent intent,String dictFlag) {
        RetDataIDCard errRet = new RetDataIDCard();
        byte uid[] = new byte[16];
        byte code[] = new byte[16];
        byte serial[] = new byte[8];
        byte appInfo[] = new byte[4];
        byte sBytes[] = new byte[44];

        byte rakey[] = new byte[2];
        byte rakeyr[] = new byte[8];       //密钥协商问题
        byte idData[] = new byte[2048];       //问题字典

        //读取身份证信息

        if (!nfcHandler.isNFC(intent)) {
            errRet.code = 101;
            errRet.msg = "intent不是NFC";
            return errRet;
        }

        Message msg = nfcHandler.readIdcard(intent);

        Log.d("CTID", "" + msg.what);
        if (msg.what != 0) {
            Log.d("CTID","" + msg.obj);
            errRet.code = msg.what;
            errRet.msg = "" + msg.obj;
            return errRet;
        }

        IDCardBean idCardBean = (IDCardBean) msg.obj;

        errRet.SessionID = idCardBean.getSessionID();
        sm3Hash = idCardBean.getSM3Hash();
        returnValue = idCardBean.getReturnValue();
        System.arraycopy(idCardBean.getReqbRsp(), 0, appInfo, 0, 4);


        //透传--------------------选择应用
        readAddress = 7;
        readLength = 64;
        msg = nfcHandler.readPassThrough(selectApdu,readAddress,readLength, intent);
        if (msg.what != 0) {
            Log.d("CTID","" + msg.obj);
            errRet.code = 102;
            errRet.msg = "";
            return errRet;
        }

        PassThroughBean passThroughBean = (PassThroughBean) msg.obj;

        //设置获取表号和DN的数据
        readAddress = 5;
        readLength = 64;
        msg = nfcHandler.readPassThrough(cardInfoApdu,readAddress,readLength, intent);
        if (msg.what != 0) {
            errRet.code = 103;
            errRet.msg = "";
            return errRet;
        }

        passThroughBean = (PassThroughBean) msg.obj;
        if (passThroughBean == null){
            errRet.code = 103;
            errRet.msg = "";
            return errRet;
        }

        byte[] recvBuff = passThroughBean.getContent();
        if (passThroughBean.getLength() >= 10) {
            if ((0xff & recvBuff[8]) != 0x90 || recvBuff[9] != 0) {
                errRet.code = 103;
                errRet.msg = "";
                return errRet;
            }
            System.arraycopy(recvBuff, 0, serial, 0, 8);
        }

        readAddress = 5;
        readLength = 64;
        msg = nfcHandler.readPassThrough(photoApdu,readAddress,readLength, intent);
        if (msg.what != 0) {
            errRet.code = 104;
            errRet.msg = "";
            return errRet;
        }

        passThroughBean = (PassThroughBean) msg.obj;
        if (passThroughBean == null){
            errRet.code = 104;
            errRet.msg = "";
            return errRet;
        }
        recvBuff = passThroughBean.getContent();
        if (passThroughBean.getLength() < 34) {
            errRet.code = 104;
            errRet.msg = "";
            return errRet;
        }
        if ((0xff & recvBuff[32]) != 0x90 || recvBuff[33] != 0) {
            errRet.code = 104;
            errRet.msg = "";
            return errRet;
        }


        System.arraycopy(recvBuff, 0, uid, 0, 16);
        System.arraycopy(recvBuff, 16, code, 0, 16);

        System.arraycopy(appInfo, 0, sBytes, 0, 4);
        System.arraycopy(serial, 0, sBytes, 4, 8);
        System.arraycopy(uid, 0, sBytes, 12, 16);
        System.arraycopy(code, 0, sBytes, 28, 16);

        byte[] permissKey = secApi.deriveKey("", uid);
        //-------------------------生成挑战字典

        byte[] sm3Bytes = HexUtils.hexToBytes(sm3Hash);
        if ("1".equals(dictFlag)
                && (returnValue == 80 || returnValue == 81 || returnValue == 82 || returnValue == 83)) {
            Log.d("CTID", "开始获取字典！");
            int res;
            int i, j;
            // each round stores 8 bytes of key data followed by 8 bytes of card response
            for (i=0,j=0;(i&0xff)<128;i++)
            {
                rakey[1] = (byte) i;
                res = secApi.RiCalc(sBytes, permissKey, sm3Bytes, rakey, rakeyr);
                if (res != 0) {
                    errRet.code = 105;
                    errRet.msg = "";
                    return errRet;
                }
                // 透传
                readAddress = 0x0F;
                readLength = 64;
                System.arraycopy(rakeyr, 0, dictApdu, 7, 8);

                msg = nfcHandler.readPassThrough(dictApdu,readAddress,readLength, intent);

                if (msg.what != 0) {
                    errRet.code = 105;
                    errRet.msg = "";
                    return errRet;
                }

                passThroughBean = (PassThroughBean) msg.obj;
                if (passThroughBean == null){
                    errRet.code = 105;
                    errRet.msg = "";
                    return errRet;
                }

                recvBuff = passThroughBean.getContent();
                if (passThroughBean.getLength() < 10) {
                    errRet.code = 105;
                    errRet.msg = "";
                    return errRet;
                }
                if ((0xff & recvBuff[8]) != 0x90 || recvBuff[9] != 0) {
                    errRet.code = 105;
                    errRet.msg = "";
                    return errRet;
                }


                System.arraycopy(rakeyr, 0, idData, j, 8);
                j += 8;
                System.arraycopy(recvBuff, 0, idData, j, 8);
                j += 8;
            }
        }

        errRet.challDIcData = idData;
        errRet.dnData = sBytes;
        errRet.code = returnValue;
        errRet.msg = "";

        return errRet;
    }

}
