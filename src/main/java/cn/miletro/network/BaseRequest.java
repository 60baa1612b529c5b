/*
 * Base for requests that pair an input value of type R with an execute method producing a result
 * of type T, plus static helpers that build OkHttp clients.
 */
package cn.miletro.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public abstract class BaseRequest<R, T> {

    public static boolean useSharedClient = false;
    public static OkHttpClient sharedClient = null;

    public final R request;
    public boolean cancelled = false;
    public boolean executed = false;

    public BaseRequest(R request) {
        this.request = request;
    }

    public abstract T execute() throws IOException;

    protected static OkHttpClient createDefaultClient() {
        // Gives 20 seconds to connect and 30 seconds for each read and each write.
        return buildClient(20, 30, null);
    }

    protected static OkHttpClient buildClient(int connectTimeout, int ioTimeout, Interceptor interceptor) {

        // When sharedClient is set, it is returned and the timeout and interceptor arguments are
        // ignored; otherwise each call builds a new client.
        if (sharedClient != null) {
            return sharedClient;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(ioTimeout, TimeUnit.SECONDS);
        builder.readTimeout(ioTimeout, TimeUnit.SECONDS);

        if (interceptor != null)
            builder.interceptors().add(interceptor);

        return builder.build();
    }
}
