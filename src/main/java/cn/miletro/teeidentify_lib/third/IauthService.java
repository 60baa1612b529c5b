package cn.miletro.teeidentify_lib.third;

import android.nfc.Tag;

/**
 * 认证接口
 */
public interface IauthService {
    /**
     * 获取认证数据
     *
     * @param applyData 申请参数
     * @return result
     */
    Result<String> getAuthApplyData(ApplyData applyData);

    /**
     * 扫码的返回参数
     */
    Result<String> getAuthQRCodeData(QRCodeData data);

    /**
     * Returns the auth code bytes for a given apply string.
     */
    Result<byte[]> getAuthCodeData(String applyData);

    /**
     * 获取ID验证数据
     *
     * @param idCardData     id数据
     * @param idCardAuthData 身份证数据
     * @return result
     */
    Result<String> getAuthIdCardData(IdCardData idCardData, IdCardAuthData idCardAuthData);

    /**
     * 通过NFC标签获取ID验证数据
     *
     * @param tag            tag
     * @param idCardData     IDCardData
     * @param idCardAuthData idCard Auth
     * @return result
     */
    Result<String> getAuthIdCardData(Tag tag, IdCardData idCardData, IdCardAuthData idCardAuthData);

}
