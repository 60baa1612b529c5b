package com.miletro.teeidentify_lib.beans;

import com.miletro.teeidentify_lib.beans.base.IData;

public class ImageIData extends IData {

    public int imageLen;
    public byte[] image;
    public int type = 1;

    /**
     * Default content is one byte, so length is 1 and the data is never empty.
     */
    public ImageIData() {
        super();
        content = new byte[]{1};
        length = content.length;
    }

    /**
     * @param factorsEncData 加密参数
     * @param factorsLen     加密参数长度
     * @param image          照片内容
     * @param imageLen       照片长度
     */
    public ImageIData(byte[] factorsEncData, int factorsLen, byte[] image, int imageLen) {
        // Lengths are stored as given and not checked against the arrays.
        length = factorsLen;
        content = factorsEncData;
        this.imageLen = imageLen;
        this.image = image;
    }

    /**
     * No photo: image is null and imageLen is 0.
     */
    public ImageIData(byte[] factorsEncData, int factorsLen) {
        this(factorsEncData, factorsLen, null, 0);
    }


}
