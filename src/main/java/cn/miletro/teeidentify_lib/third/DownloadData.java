/*
 * Read-only holder of a download's results: ID auth data and photo as strings, and the auth code
 * as bytes. The constructor checks nothing.
 */
package cn.miletro.teeidentify_lib.third;

/**
 * 下载结果
 */
public class DownloadData {
    /**
     * 身份验证数据
     */
    public final String idAuthData;

    /**
     * 授权码
     */
    public final byte[] authCode;

    /**
     * 照片
     */
    public final String photo;


    public DownloadData(String idAuthData, byte[] authCode, String photo) {
        this.idAuthData = idAuthData;
        this.authCode = authCode;
        this.photo = photo;
    }

}
