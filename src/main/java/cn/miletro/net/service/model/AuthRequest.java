package cn.miletro.net.service.model;

/**
 * A request to the auth server for one of its methods.
 */
public class AuthRequest {
    private final String method;

    public AuthRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    /** The auth server's methods, by key. */
    public static class Methods {
        /**
         * Null unless the Methods was made by named.
         */
        private String key;

        /**
         * Each call returns a new Methods with that key and leaves this one unchanged.
         */
        public Methods modifyCode() {
            return named("modifyCode");
        }

        public Methods resetCode() {
            return named("resetCode");
        }

        /**
         * Returns this same instance, key included.
         */
        public Methods method() {
            return this;
        }

        public String key() {
            return key;
        }

        private static Methods named(String key) {
            Methods methods = new Methods();
            methods.key = key;
            return methods;
        }
    }
}
