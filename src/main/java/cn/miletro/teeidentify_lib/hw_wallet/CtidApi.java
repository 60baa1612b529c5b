package cn.miletro.teeidentify_lib.hw_wallet;

import com.miletro.teeidentify_lib.beans.CTIDEnc;
import com.miletro.teeidentify_lib.beans.FactorsEnc;
import com.miletro.teeidentify_lib.beans.ImageData;

/**
 * 中间的接口 CTID 接口
 */
public interface CtidApi {

    /**
     * Opens the TA with the given frame size. Returns true only if the TA was free and the wallet
     * call returned 0.
     */
    boolean initTa(int width, int height);

    /**
     * 结束TA
     */
    boolean finishTa();

    /**
     * 是否准备好
     */
    boolean isReady();

    /**
     * 构造的返回的Version
     */
    String getVersion(FactorsEnc enc);

    /**
     * 返回CTID的 byte[]
     *
     * @param factorsEnc enc
     * @return CTIDEnc
     */
    CTIDEnc getCtidInfo(FactorsEnc factorsEnc);


    /**
     * 获取图片信息
     *
     * @return 图片数据
     */
    ImageData getImageInfo(FactorsEnc factorsEnc, byte[] secSourceImage, boolean withTa);


}
