/*
 * Converts each OkHttp response to a string with OkGo's StringConvert and closes it. On success,
 * an empty body is sent on to onError. onError shows a network-error toast only when the status
 * code is not 200. Subclasses add their own handling on top.
 */
package com.rendavan.http;

import com.blankj.utilcode.util.StringUtils;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.StringConvert;
import com.rendavan.toolss.UtilVer;

import okhttp3.Response;

/**
 * 通用的字符串请求回调, 响应为空时按错误处理
 * <p>
 */
public abstract class StringCallback extends AbsCallback<String> {
    private StringConvert convert = new StringConvert();

    @Override
    public String convertResponse(Response response) throws Throwable {
        String s = convert.convertResponse(response);
        // Closed once convertResponse has returned the body text, so the connection is released
        // before the callbacks run.
        response.close();
        return s;
    }
    @Override
    public void onError(com.lzy.okgo.model.Response<String> response) {
        super.onError(response);
        if (response.code() != 200) {
            UtilVer.showToast("网络发生错误，请检查网络连接");
        }
    }
    @Override
    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
        UtilVer.logStr("response"+response.code());
        if (StringUtils.isEmpty(response.body())) {
            UtilVer.logStr("response"+response.code());
            // An empty body that arrives with status 200 reaches onError with code 200. Only
            // super.onError runs in that case, and no toast appears.
            onError(response);
        }
    }
}
