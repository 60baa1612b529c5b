/*
 * Performs the sign call synchronously, building a fresh Retrofit instance with
 * DefaultConverterFactory and createDefaultClient on each execute.
 */
package cn.miletro.api.request.impl;

import cn.miletro.api.ApiService;
import cn.miletro.api.model.SignResponse;
import cn.miletro.api.model.SignResult;
import cn.miletro.api.request.holder.SignResultHolder;
import cn.miletro.converter.DefaultConverterFactory;
import cn.miletro.network.BaseRequest;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Retrofit;

public class SignRequest extends BaseRequest<SignResult, SignResultHolder> {

    public SignRequest(SignResult request) {
        super(request);
    }

    @Override
    public SignResultHolder execute() throws IOException {


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:9095")
                .addConverterFactory(new DefaultConverterFactory())
                .client(createDefaultClient())
                .build();

        // Gson serializes this object's instance fields as the body, so the wrapped SignResult
        // goes under the request field.
        Call<SignResponse> call = retrofit.create(ApiService.class).sign(this);

        // execute blocks the calling thread. body() is null when the HTTP status is not
        // successful, and that null is passed to the holder unchanged.
        SignResponse response = call.execute().body();

        return new SignResultHolder(response);

    }

}
