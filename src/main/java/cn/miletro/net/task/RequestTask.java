/*
 * Posts its RequestParams payload to the request endpoint and returns the decoded RequestResult.
 */
package cn.miletro.net.task;

import cn.miletro.converter.DefaultConverterFactory;
import cn.miletro.network.BaseRequest;
import cn.miletro.net.api.CtidApi;
import cn.miletro.net.model.bean.RequestParams;
import cn.miletro.net.model.bean.RequestResult;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Retrofit;

public class RequestTask extends BaseRequest<RequestParams, RequestResult> {

    public RequestTask(RequestParams data) {
        super(data);
    }

    @Override
    public RequestResult execute() throws IOException {
        // Same setup as ApplyTask: rebuilt on each call, no interceptor, no token header.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:9095")
                .addConverterFactory(new DefaultConverterFactory())
                .client(buildClient(20, 30, null))
                .build();
        CtidApi api = retrofit.create(CtidApi.class);
        Call<RequestResult> call = api.requestCtid(this, "v1");
        // Synchronous; throws IOException on network failure and returns null for a non-success
        // HTTP status.
        return call.execute().body();
    }
}
