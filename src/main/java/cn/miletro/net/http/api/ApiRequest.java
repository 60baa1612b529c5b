package cn.miletro.net.http.api;

/**
 * An SMS-code request: the phone, the code typed for it, and the session it belongs to.
 */
public class ApiRequest {
    public final String phone;
    public final String vcode;
    /**
     * The session comes in at build time and is not held by the builder.
     */
    public final Object session;

    private ApiRequest(Builder builder, Object session) {
        this.phone = builder.phone;
        this.vcode = builder.vcode;
        this.session = session;
    }

    public static class Builder {
        private String phone;
        private String vcode;

        /** Starts from an empty request. */
        public Builder defaults() {
            phone = null;
            vcode = null;
            return this;
        }

        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder vcode(String vcode) {
            this.vcode = vcode;
            return this;
        }

        /**
         * Copies the builder's current values, so the builder can be changed and built again.
         */
        public ApiRequest build(Object session) {
            return new ApiRequest(this, session);
        }
    }
}
