/*
 * Retrofit interface with one POST call that sends a BaseRequest as the body and maps the reply to
 * SignResponse.
 */
package cn.miletro.api;

import cn.miletro.api.model.SignResponse;
import cn.miletro.network.BaseRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * 签名
     */
    @POST("/ctidmobileweb/sign")
    Call<SignResponse> sign(@Body BaseRequest request);


}
