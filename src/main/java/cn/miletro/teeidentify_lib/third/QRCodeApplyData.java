/*
 * Holds a fixed organization, app, CTID data and type for a QR apply; only flag can be changed
 * after construction.
 */
package cn.miletro.teeidentify_lib.third;

public class QRCodeApplyData {

    /**
     * 企业ID
     */
    public final String organizeId;

    /**
     * 应用编码
     */
    public final String appId;

    /**
     * ctidc数据
     */
    public final byte[] ctidInfo;

    /**
     * ctidc类型
     */
    public final int type;


    public String flag;

    /**
     * Stores the arguments as given, keeping the caller's ctidInfo array without copying or
     * checking it.
     */
    public QRCodeApplyData(String organizeId, String appId, byte[] ctidInfo, int type) {
        this.organizeId = organizeId;
        this.appId = appId;
        this.ctidInfo = ctidInfo;
        this.type = type;
    }

}
