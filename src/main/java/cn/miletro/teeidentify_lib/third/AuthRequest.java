/*
 * Read-only set of a token plus four flags that say which data an authorization should return.
 * Instances come only through Builder: its constructor takes the token, the need calls switch
 * flags on, and build copies everything into a new AuthRequest. Flags start false and cannot be
 * switched off again.
 */
package cn.miletro.teeidentify_lib.third;

/**
 * 授权请求参数
 */
public class AuthRequest {
    /**
     * Private, so build is the only way to create a request.
     */
    private AuthRequest() {

    }

    private byte[]      token;
    private int         tokenLen;

    private boolean     needCtidData;
    private boolean     needImageData;
    private boolean     needAuthCode;
    private boolean     needIDCard;

    public static class Builder {
        /**
         * tokenLen is stored as given and is not checked against the length of token.
         */
        public Builder(byte[] token, int tokenLen) {
            this.token = token;
            this.tokenLen = tokenLen;
        }

        /**
         * tokenLen is the array length, or 0 for a null token.
         */
        public Builder(byte[] token) {
            this.token = token;
            if (token != null) {
                this.tokenLen = token.length;
            }
        }

        private byte[] token;
        private int tokenLen;
        private boolean needCtidData;
        private boolean needImageData;
        private boolean needAuthCode;
        private boolean needIDCard;
        public Builder needCtidData() {
            needCtidData = true;
            return this;
        }
        public Builder needImageData() {
            needImageData = true;
            return this;
        }
        public Builder needAuthCode() {
            needAuthCode = true;
            return this;
        }
        public Builder needIDCard() {
            needIDCard = true;
            return this;
        }

        /**
         * Each call makes a new request that shares the builder's token array.
         */
        public AuthRequest build() {
            AuthRequest request = new AuthRequest();
            request.needAuthCode = needAuthCode;
            request.needCtidData = needCtidData;
            request.needIDCard = needIDCard;
            request.needImageData = needImageData;
            request.token = token;
            request.tokenLen = tokenLen;
            return request;
        }
    }


    public byte[] getToken() {
        return token;
    }

    public int getTokenLen() {
        return tokenLen;
    }

    public boolean isNeedCtidData() {
        return needCtidData;
    }

    public boolean isNeedImageData() {
        return needImageData;
    }

    public boolean isNeedAuthCode() {
        return needAuthCode;
    }

    public boolean isNeedIDCard() {
        return needIDCard;
    }
}
