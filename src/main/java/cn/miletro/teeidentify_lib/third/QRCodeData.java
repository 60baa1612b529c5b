/*
 * Read-only input to getAuthQRCodeData, which hands it to ApplyHelper.applyByQrCode.
 */
package cn.miletro.teeidentify_lib.third;

public class QRCodeData {
    /**
     * 企业ID
     */
    public final String organizeId;

    /**
     * 应用编码
     */
    public final String appId;

    public final String randomNum;
    public final String qrCode;



    /**
     * Values are stored as given; nothing here checks for null or empty strings.
     */
    public QRCodeData(String organizeId, String appId, String randomNum, String qrCode) {
        this.organizeId = organizeId;
        this.appId = appId;
        this.randomNum = randomNum;
        this.qrCode = qrCode;
    }
}
