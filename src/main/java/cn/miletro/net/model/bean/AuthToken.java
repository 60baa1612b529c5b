package cn.miletro.net.model.bean;

public class AuthToken {
    public final String token;

    public AuthToken(String token) {
        this.token = token;
    }

    /**
     * Returns the token itself, which is null when the token was built as null.
     */
    @Override
    public String toString() {
        return token;
    }
}
