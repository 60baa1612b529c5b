/*
 * Request parameters with fixed byte sizes that the constructor checks; AuthPhotoData extends this
 * class.
 */
package cn.miletro.teeidentify_lib.third;

/**
 * 下载参数
 */
public class DownloadRequest {
    /**
     * 版本
     */
    public final byte[] version;

    /**
     * 厂商代码
     */
    public final byte[] vendorCode;

    /**
     * 经度
     */
    public final byte[] longitude;

    /**
     * 纬度
     */
    public final byte[] latitude;

    public DownloadRequest(byte[] version, byte[] vendorCode, byte[] longitude, byte[] latitude) {
        this.version = version;
        this.vendorCode = vendorCode;
        this.longitude = longitude;
        this.latitude = latitude;

        // version, vendorCode, longitude and latitude must be exactly 4, 2, 8 and 8 bytes; a null
        // array or any other size throws IllegalArgumentException. The fields are assigned before
        // the check, but a constructor that throws yields no object.
        if (version == null || version.length != 4
                || vendorCode == null || vendorCode.length != 2
                || longitude == null || longitude.length != 8
                || latitude == null || latitude.length != 8) {
            throw new IllegalArgumentException("参数非法");
        }
    }

}
