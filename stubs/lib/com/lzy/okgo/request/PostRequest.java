package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

/**
 * Stand-in for OkGo 3.x's PostRequest: a form POST (the params as application/x-www-form-urlencoded
 * fields) sent asynchronously with okhttp3. The callback's convertResponse runs on okhttp's
 * background thread; onStart, onSuccess/onError and onFinish run on the Android main thread.
 * A call cancelled with OkGo.cancelTag delivers nothing more.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public PostRequest(String url) {
        super(url);
    }

    public void execute(final AbsCallback<T> callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart(PostRequest.this);
            }
        });
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        final Call call;
        try {
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(url)
                    .tag(tag)
                    .post(form.build())
                    .build();
            call = OkGo.getInstance().getOkHttpClient().newCall(request);
        } catch (final IllegalArgumentException badUrl) {
            deliver(null, callback, Response.<T>error(badUrl, null));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(c, callback, Response.<T>error(e, null));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                // Any non-2xx status is an error here; OkGo itself sends only 404 and 5xx to
                // onError and converts the rest.
                if (!raw.isSuccessful()) {
                    raw.close();
                    deliver(c, callback, Response.<T>error(
                            new IOException("HTTP " + raw.code() + " " + raw.message()), raw));
                    return;
                }
                try {
                    T body = callback.convertResponse(raw);
                    deliver(c, callback, Response.success(body, raw));
                } catch (Throwable t) {
                    raw.close();
                    deliver(c, callback, Response.<T>error(t, raw));
                }
            }
        });
    }

    private static <T> void deliver(final Call call, final AbsCallback<T> callback, final Response<T> response) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (call != null && call.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
