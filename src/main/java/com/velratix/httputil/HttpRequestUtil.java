package com.velratix.httputil;

import android.content.Context;
import android.os.Environment;

import com.ralvitra.liveness.sample.process.ProcessValues;
import com.rendavan.MyApp;
import com.rendavan.http.HttpClient;
import com.rendavan.http.HttpVerUtil;
import com.velratix.tools.Params;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * The verification flow's server calls: JSON or form posts over HTTPS with the client
 * certificate, and the credential copy download, answered as the text the user sees.
 */
public class HttpRequestUtil {

    public static String postJsonWithCer(Context context, String url, String json, String charset) {
        return HttpVerUtil.postJsonWithCer(context, url, json, charset);
    }

    /** A form post; the connection is returned with its reply still to be read. */
    public static URLConnection sendPostRequestWithCer(Context context, String url, Map<String, String> params, String charset) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // '&' goes only between pairs, so an empty map sends an empty body.
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are always encoded as UTF-8, whatever charset is passed. A null
            // value is sent as an empty one.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Only an https url gets the client certificate. A plain http url posts without it.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(HttpClient.getSSLSocketFactory());
            ((HttpsURLConnection) connection).setHostnameVerifier(new HttpClient.SafeHostnameVerifier());
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        return connection;
    }

    public static URLConnection sendGetRequest(String url, Map<String, String> params, String charset) throws IOException {
        return new URL(url).openConnection();
    }

    public static String downloadID2Copy(String rzm, String sfz, String qfrq, String jzrq, String xm, String yxq) {
        // Uses the application's context.
        return downloadID2CopySS(MyApp.getContext(), rzm, sfz, qfrq, jzrq, xm, yxq);
    }

    /** "下载成功" when the server gave the copy, else its message. */
    public static String downloadID2CopySS(Context context, String rzm, String sfz, String qfrq, String jzrq, String xm, String yxq) {
        Params params = new Params();
        params.setApptype(ProcessValues.appType);
        params.setSubtype(ProcessValues.subType);
        params.setRzm(rzm);
        params.setIdNum(sfz);
        params.setDateStart(qfrq);
        params.setDateEnd(jzrq);
        params.setIdName(xm);
        params.setYxq(yxq);
        String reply = HttpSendUtil.createDownLoadId2Copy(context, params);
        try {
            // An empty or non-JSON reply throws here and ends as 下载失败.
            JSONObject json = new JSONObject(reply);
            // Any code other than "0", including a missing one, is a refusal. The server's message
            // is shown, or 下载失败 if it sent none.
            if (!"0".equals(json.optString("code"))) {
                return json.optString("message", "下载失败");
            }
            File dir = new File(Environment.getExternalStorageDirectory(), "CTID");
            // If the directory cannot be made, the write in fetch fails and the result is 下载失败.
            dir.mkdirs();
            // Success needs both files. If the second one fails, the first stays on disk.
            fetch(json.getString("wzuri"), dir);
            fetch(json.getString("idxuri"), dir);
            return "下载成功";
        } catch (Exception e) {
            e.printStackTrace();
            return "下载失败";
        }
    }

    /** Saves the file at the url in the directory, under the url's last name. */
    private static void fetch(String url, File dir) throws IOException {
        // The name is the text after the last '/': a url ending in "/a/b.zip" saves as b.zip. A
        // url with no '/' is used whole as the name.
        try (InputStream in = HttpVerUtil.openWithCer(url).getInputStream();
             OutputStream out = new FileOutputStream(new File(dir, url.substring(url.lastIndexOf('/') + 1)))) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
