/*
 * Retrofit declarations for sending and checking a verification code; both post a BaseRequest
 * body, insert the version into the path, and return an ApiResponse envelope.
 */
package cn.miletro.net.api;

import cn.miletro.network.BaseRequest;
import cn.miletro.net.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VerifyCodeApi {

    @POST("coa/{version}/common/vcode")
    Call<ApiResponse<String>> sendVcode(@Body BaseRequest request, @Path("version") String version);

    @POST("coa/{version}/common/vcodeauth")
    Call<ApiResponse<Object>> verifyVcode(@Body BaseRequest request, @Path("version") String version);
}
