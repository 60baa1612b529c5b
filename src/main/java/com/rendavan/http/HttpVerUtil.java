package com.rendavan.http;

import android.content.Context;

import com.velratix.toolss.Utilss;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * JSON over HTTPS to the app's server, with the client certificate of HttpClient.
 */
public class HttpVerUtil {

    /** The reply's body, or "" when the call fails. */
    public static String postJsonWithCer(Context context, String url, String json, String charset) {
        try {
            HttpsURLConnection connection = postJsonWithCerCon(context, url, json, charset);
            // getInputStream throws an IOException for an error status, so only a successful
            // reply's body is returned. Any other reply gives "".
            return Utilss.getHttpReturnData(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** A connection to the url with the client certificate of HttpClient. */
    public static HttpsURLConnection openWithCer(String url) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        // The factory and the verifier must both be set before the connection is made. Here that
        // happens when the output stream is opened.
        connection.setSSLSocketFactory(HttpClient.getSSLSocketFactory());
        connection.setHostnameVerifier(new HttpClient.SafeHostnameVerifier());
        return connection;
    }

    /** The connection after the JSON was sent; its reply is still to be read. */
    public static HttpsURLConnection postJsonWithCerCon(Context context, String url, String json, String charset) throws IOException {
        HttpsURLConnection connection = openWithCer(url);
        // Waits at most 20 s to connect and 30 s for each read. A timeout of 0 would wait
        // indefinitely.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
        // Closing the stream sends the whole body. Reading the reply is left to the caller.
        try (OutputStream out = connection.getOutputStream()) {
            // The same charset names the header and encodes the bytes, so the two agree. An
            // unknown charset name throws UnsupportedEncodingException, which is an IOException.
            out.write(json.getBytes(charset));
        }
        return connection;
    }
}
