/*
 * Adds the given token, as a header named token, to each request passing through.
 */
package cn.miletro.net.task;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

class TokenInterceptor implements Interceptor {

    private String token;
    TokenInterceptor(String token) {
        // Null or empty tokens are rejected at construction.
        if (TextUtils.isEmpty(token) || token.length() == 0) {
            throw new IllegalArgumentException("传入参数无效，请检查");
        } else {
            this.token = token;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any existing token header rather than adding a second one.
        return chain.proceed(chain.request().newBuilder().header("token", token).build());
    }

}
