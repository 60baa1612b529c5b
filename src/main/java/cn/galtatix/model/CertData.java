/*
 * Plain holder of ids, QR text and certificate bytes for applyCert.
 */
package cn.galtatix.model;

public class CertData {
    public String organizeId;
    public String appId;
    public String qrCode;
    public byte[] certBytes;
}
