/*
 * Retrofit declarations of three POST endpoints; each serializes a BaseRequest as the body and
 * puts the version argument into the relative path. Apply and request return bare result beans,
 * while open returns an ApiResponse envelope.
 */
package cn.miletro.net.api;

import cn.miletro.network.BaseRequest;
import cn.miletro.net.model.bean.ApplyResult;
import cn.miletro.net.model.bean.RequestResult;
import cn.miletro.net.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CtidApi {
    @POST("ctidmobileweb/manager/{version}/apply")
    Call<ApplyResult> applyCtid(@Body BaseRequest request, @Path("version") String version);

    @POST("ctidmobileweb/manager/{version}/request")
    Call<RequestResult> requestCtid(@Body BaseRequest baseRequest, @Path("version") String version);

    @POST("coa/{version}/ctid/open")
    Call<ApiResponse<Object>> openCtid(@Body BaseRequest baseRequest, @Path("version") String version);
}
