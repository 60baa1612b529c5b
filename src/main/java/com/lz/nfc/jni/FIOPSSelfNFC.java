package com.lz.nfc.jni;

import android.nfc.tech.NfcB;

import java.io.IOException;

public class FIOPSSelfNFC {

    private NfcB nfcB;

    public void setIsodep(NfcB nfcB) {
        this.nfcB = nfcB;
    }

    /**
     * @param apdu C++将执行到SendAPDU时，回调的参数为APDU数据指令，C++层通过回调接口相当于NTag4函数的执行。
     */
    public byte[] callBackCommand(byte[] apdu) {
        // On IOException the native side gets an empty array rather than an exception.
        byte[] response = new byte[0];
        try {
            response = nfcB.transceive(apdu);	//执行接口命令
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * @return 把卡申请号申请后得到
     */
    public byte[] callBackFirst() {
        // Returns the application data followed by the protocol info in one array, e.g. 4 plus 3
        // bytes give 7.
        byte[] applicationData = nfcB.getApplicationData();	//卡申请号
        byte[] protocolInfo = nfcB.getProtocolInfo();
        byte[] result = new byte[applicationData.length + protocolInfo.length];
        System.arraycopy(applicationData, 0, result, 0, applicationData.length);
        System.arraycopy(protocolInfo, 0, result, applicationData.length, protocolInfo.length);

        return result;
    }

    // 服务器设置
    // 使用外部中转,这个必须在Framework先设定 ///1 使用外部中转,2为内部模拟器，
    //3为Windows，4为Android
    //  local : 1， 使用外部中转
    public native void SetNFCLocal(int local);

    // 服务器设置
    // ip : 服务器广播IP地址
    // port ：服务器广播端口号
    public native void SetNFCServer(String ip, int port);

    // 输入方式设置
    // 输入方式,复用服务器设置的方式，默认不需要调用此函数，
    public native void SetNFCSerial(String serialNumber, int serialNumberLen);

    /**
     * 读卡接口
     *
     * @param sessionID 返回读取的sessionID
     * @param reqbRsp   返回6981或者9000
     * @param sm3hash  返回签名
     */
    public native int NFCCardReader(byte[] sessionID, byte[] reqbRsp, byte[] sm3hash);

    // 透传接口
    // txdata：输入发送到卡的数据
    // txlen：发送数据的长度
    // rxdata：从卡得到的数据
    // return -1 表示未成功
    public native int NFCSendCmd(byte[] txdata, int txlen, byte[] rxdata);

    // 库获得储存的错误码 0：未初始化环境，1：第一次建立联接失败，2：第二次建立联接失败，3：NFC卡请求失败，4：解码错误，5：请求获取环境失败，6：读取失败
    // 7：NFC连接卡失败，8：解码错误（上一次失败的），9：没指定服务器地址
    public native int GetLastError();

    // 加载 lib库
    static {
        // Loads the native library when the class is first used; the native methods above fail
        // without it.
        System.loadLibrary("FIOPSSelfNFC");
    }
}
