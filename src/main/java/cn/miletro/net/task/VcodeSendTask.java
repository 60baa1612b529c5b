/*
 * Sends a verification code request: posts its VcodeParams payload to the vcode endpoint with a
 * token header and returns the ApiResponse whose result is a string.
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

public class VcodeSendTask extends BaseRequest<VcodeParams, ApiResponse<String>> {

    private AuthToken token;
    public VcodeSendTask(VcodeParams data, AuthToken token) {
        super(data);
        this.token = token;
    }

    @Override
    public ApiResponse<String> execute() throws IOException {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:10101")
                .addConverterFactory(new DefaultConverterFactory())
                .client(buildClient(20, 30, new TokenInterceptor(this.token.toString())))
                .build();
        VerifyCodeApi api = retrofit.create(VerifyCodeApi.class);
        Call<ApiResponse<String>> call = api.sendVcode(this, "v1");
        // Null when the HTTP status is not a success.
        return call.execute().body();
    }
}
