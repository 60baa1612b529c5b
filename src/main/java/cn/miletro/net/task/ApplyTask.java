/*
 * Posts its ApplyParams payload to the apply endpoint and returns the decoded ApplyResult.
 */
package cn.miletro.net.task;

import cn.miletro.converter.DefaultConverterFactory;
import cn.miletro.network.BaseRequest;
import cn.miletro.net.api.CtidApi;
import cn.miletro.net.model.bean.ApplyParams;
import cn.miletro.net.model.bean.ApplyResult;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ApplyTask extends BaseRequest<ApplyParams, ApplyResult> {

    public ApplyTask(ApplyParams data) {
        super(data);
    }

    @Override
    public ApplyResult execute() throws IOException {
        // Retrofit and its client are rebuilt on every call, with no interceptor, so no token
        // header is sent.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:9095")
                .addConverterFactory(new DefaultConverterFactory())
                .client(buildClient(20, 30, null))
                .build();
        CtidApi api = retrofit.create(CtidApi.class);
        Call<ApplyResult> call = api.applyCtid(this, "v1");
        // Blocks the caller; throws IOException on network failure, and body() is null for a
        // non-success status.
        return call.execute().body();
    }
}
