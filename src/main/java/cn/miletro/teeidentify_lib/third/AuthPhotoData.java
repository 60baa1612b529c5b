package cn.miletro.teeidentify_lib.third;

/**
 * 授权照片请求参数
 */
public class AuthPhotoData extends DownloadRequest {
    /**
     * 照片数据
     */
    public final byte[] photo;

    /**
     * 构造 授权照片时的 参数
     * @param photo             照片数据
     * @param version           版本
     * @param vendorCode        厂商代码
     * @param longitude         经度
     * @param latitude          纬度
     */
    public AuthPhotoData(byte[] photo, byte[] version, byte[] vendorCode, byte[] longitude, byte[] latitude) {
        // The parent constructor checks the lengths of version, vendorCode, longitude and latitude
        // first, so its exception comes before the photo check.
        super(version, vendorCode, longitude, latitude);
        this.photo = photo;
        // An empty photo is rejected like a null one.
        if (photo == null || photo.length == 0) {
            throw new IllegalArgumentException("参数非法");
        }
    }
}
