/*
 * Posts to the open endpoint with a token header and returns the ApiResponse envelope.
 */
package cn.miletro.net.task;

import cn.miletro.converter.DefaultConverterFactory;
import cn.miletro.network.BaseRequest;
import cn.miletro.net.api.CtidApi;
import cn.miletro.net.model.bean.AuthToken;
import cn.miletro.net.response.ApiResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Retrofit;

public class OpenTask extends BaseRequest<Void, ApiResponse<Object>> {

    private AuthToken token;
    public OpenTask(AuthToken token) {
        // No request data; the call carries only the token set below.
        super(null);
        this.token = token;
    }

    @Override
    public ApiResponse<Object> execute() throws IOException {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:10101")
                .addConverterFactory(new DefaultConverterFactory())
                .client(buildClient(20, 30, new TokenInterceptor(this.token.toString())))
                .build();
        CtidApi api = retrofit.create(CtidApi.class);
        Call<ApiResponse<Object>> call = api.openCtid(this, "v1");
        return call.execute().body();
    }
}
