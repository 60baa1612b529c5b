/*
 * Builds a TLS socket factory for two-way certificate authentication. A PKCS12 client key store
 * and a BKS trust store are read from the app's assets and unlocked with the password constants.
 * They then feed a key manager factory and a trust manager factory, which together initialise one
 * SSLContext. The nested verifier class hands hostname checks to the platform's default
 * HttpsURLConnection verifier.
 */
package com.rendavan.http;

import com.rendavan.MyApp;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpClient {
    private static final String KEY_STORE_TYPE_BKS ="bks";
    private static final String KEY_STORE_TYPE_P12 ="PKCS12";
    private static final String
            KEY_STORE_CLIENT_PATH = "client1.p12";
    private static final String
            KEY_STORE_TRUST_PATH = "server1.bks";

    private static final String KEY_STORE_PASSWORD = "123456";
    private static final String KEY_STORE_TRUST_PASSWORD = "123456";


    /**
     * Returns null instead of throwing when any step fails, such as a missing asset or a key store
     * that will not load. The exception only reaches the stack trace, so callers must check for
     * null. Each call reads both assets again and builds a new context.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory ssf = null;
        try {
            // 服务器端需要验证的客户端证书，其实就是客户端的keystore
           KeyStore clientStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);
            KeyStore trustStore = KeyStore.getInstance(KEY_STORE_TYPE_BKS);
            // 客户端信任的服务器端证书    ，其实就是服务端的trueskeystore
            InputStream clientStream = MyApp.getContext().getResources().getAssets().open(KEY_STORE_CLIENT_PATH);
            InputStream trustStream = MyApp.getContext().getResources().getAssets().open(KEY_STORE_TRUST_PATH);
            // KeyStore.load reads each stream to the end here, which is why both streams can be
            // closed straight after.
            clientStore.load(clientStream, KEY_STORE_PASSWORD.toCharArray());
            trustStore.load(trustStream, KEY_STORE_PASSWORD.toCharArray());
            clientStream.close();
            trustStream.close();
            SSLContext ctx = SSLContext.getInstance("TLS");

            // 信任证书库构建一个TrustManagerFactory
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);

            //密钥管理工厂，管理本地证书之类
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(clientStore, KEY_STORE_TRUST_PASSWORD.toCharArray());

            // Passing null for the SecureRandom makes the context use the platform's default
            // source of randomness.
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            //获得SSLSocketFactory对象
            ssf = ctx.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssf;
    }

    public static class SafeHostnameVerifier   implements HostnameVerifier
    {
        @Override
        public boolean verify(String hostname, SSLSession session)
        {
            // Uses whatever default verifier HttpsURLConnection holds at call time, so changing
            // that global default also changes this result.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
