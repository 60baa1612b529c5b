package cn.galtatix.identification;

import android.nfc.Tag;

/**
 * <p>
 * 二代证鉴权接口说明
 * <p>
 *
 */
public interface IctidAuthService {
    /**
     * 摘要：
     * 二代证信息。
     */
    class IdCardData {
        /**
         * The type values match the switch in IdentifyAuth: 0, 1, 2 and 3 each choose a different
         * authentication path.
         */
        public final int type;
        public final Tag tag;
        public final byte[] ctid;
        /**
         * For IdentifyAuth to accept them, organizeId must be 8 characters and appId 4.
         */
        public final String organizeId;
        public final String appId;

        /**
         * 摘要：
         * 创建对象。
         *
         * @param type        有无标签
         * @param tag         二代证信息
         * @param ctid        密文
         * @param organizeId  服务器ID
         * @param appId       app ID
         */
        public IdCardData(int type, Tag tag, byte[] ctid, String organizeId, String appId) {
            this.type = type;
            this.tag = tag;
            this.ctid = ctid;
            this.organizeId = organizeId;
            this.appId = appId;
        }
    }

    /**
     * 摘要：
     * 扫码（二代证二维码）。
     */
    class QRCodeData {
        /**
         * Fields are final, so each object is fixed once built.
         */
        public final String qrCode;
        public final String organizeId;
        public final String appId;

        /**
         * 摘要：
         * 创建对象。
         *
         * @param qrCode     二维码扫描的数据。
         * @param organizeId 服务器 ID。
         */
        public QRCodeData(String qrCode, String organizeId, String appId) {
            this.qrCode = qrCode;
            this.organizeId = organizeId;
            this.appId = appId;
        }
    }

    /**
     * 摘要：
     * 握手（申请随机数）。
     */
    class ReqCodeData {
        /**
         * Stores the given array itself; later changes to that array are visible through this
         * field.
         */
        public final byte[] ctid;
        public final String organizeId;
        public final String appId;

        /**
         * 摘要：
         * 创建对象。
         *
         * @param organizeId 服务器 ID。
         */
        public ReqCodeData(byte[] ctid, String organizeId, String appId) {
            this.ctid = ctid;
            this.organizeId = organizeId;
            this.appId = appId;
        }
    }

    /**
     * 摘要：
     * 获取ICC卡号。
     */
    class ApplyData {
        public final int type;
        public final String organizeId;
        public final String appId;

        /**
         * 摘要：
         * 创建对象。
         *
         * @param type       读敏感信息。
         * @param organizeId 服务器 ID。
         */
        public ApplyData(int type, String organizeId, String appId) {
            this.type = type;
            this.organizeId = organizeId;
            this.appId = appId;
        }
    }
}
