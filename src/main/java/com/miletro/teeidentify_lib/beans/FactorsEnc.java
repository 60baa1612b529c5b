package com.miletro.teeidentify_lib.beans;

import com.miletro.teeidentify_lib.beans.base.IData;

/**
 * TEE 输入实体类
 */
public class FactorsEnc extends IData {
    /**
     * 功能选择
     */
    public int methodEnc;

    public FactorsEnc() {
    }

    /**
     * @param factorsLen     身份证加密因子长度
     * @param factorsEncData 身份证加密因子内容
     */
    public FactorsEnc(int factorsLen, byte[] factorsEncData) {
        length = factorsLen;
        content = factorsEncData;
    }

    /**
     * Codes overlap: open and verImage set 1, download and verPinCode 2, ctidInfo and confirm 4;
     * the built object keeps only the number.
     */
    public static class Builder {
        private int length;
        private byte[] content;
        // 功能选择编号，写入 methodEnc
        private int methodType = 0;

        /**
         * Without setters, this gives length 0, null content and methodEnc 0.
         */
        public FactorsEnc build() {
            FactorsEnc factorsEnc = new FactorsEnc(length, content);
            factorsEnc.methodEnc = methodType;
            return factorsEnc;

        }

        public Builder open() {
            methodType = 1;
            return this;
        }

        public Builder download() {
            methodType = 2;
            return this;
        }

        public Builder verify() {
            methodType = 3;
            return this;
        }

        public Builder ctidInfo() {
            methodType = 4;
            return this;
        }

        public Builder index() {
            methodType = 5;
            return this;
        }

        public Builder confirm() {
            methodType = 4;
            return this;
        }

        public Builder verImage() {
            methodType = 1;
            return this;
        }

        public Builder verPinCode() {
            methodType = 2;
            return this;
        }

        /**
         * Order matters: setContent overwrites this value, and setLength called afterwards
         * overrides the array length.
         */
        public Builder setLength(int length) {
            this.length = length;
            return this;
        }

        public Builder setContent(byte[] content) {
            this.content = content;
            // Null content leaves any earlier length in place.
            if (this.content != null)
                this.length = this.content.length;
            return this;
        }
    }
}
