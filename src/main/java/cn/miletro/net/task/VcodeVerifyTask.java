/*
 * Checks a verification code: posts its VcodeParams payload to the vcodeauth endpoint with a token
 * header and returns the ApiResponse envelope with an untyped result.
 */
package cn.miletro.net.task;

import cn.miletro.converter.DefaultConverterFactory;
import cn.miletro.network.BaseRequest;
import cn.miletro.net.api.VerifyCodeApi;
import cn.miletro.net.model.bean.AuthToken;
import cn.miletro.net.model.bean.VcodeParams;
import cn.miletro.net.response.ApiResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Retrofit;

public class VcodeVerifyTask extends BaseRequest<VcodeParams, ApiResponse<Object>> {

    private AuthToken token;
    public VcodeVerifyTask(VcodeParams data, AuthToken token) {
        super(data);
        this.token = token;
    }

    @Override
    public ApiResponse<Object> execute() throws IOException {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:10101")
                .addConverterFactory(new DefaultConverterFactory())
                .client(buildClient(20, 30, new TokenInterceptor(this.token.toString())))
                .build();
        VerifyCodeApi api = retrofit.create(VerifyCodeApi.class);
        Call<ApiResponse<Object>> call = api.verifyVcode(this, "v1");
        // Blocking call; IOException on network failure, null on a non-success status.
        return call.execute().body();
    }
}
