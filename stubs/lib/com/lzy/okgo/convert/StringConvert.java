package com.lzy.okgo.convert;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for OkGo 3.x's StringConvert: reads the response body as a String (charset from the
 * Content-Type, UTF-8 otherwise); null when there is no body.
 */
public class StringConvert {

    public String convertResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
