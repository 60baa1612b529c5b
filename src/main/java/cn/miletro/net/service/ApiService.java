package cn.miletro.net.service;

import java.util.Collections;

import cn.miletro.net.response.ApiResponse;
import cn.miletro.net.service.model.AuthRequest;
import cn.miletro.net.service.model.DataRequest;
import cn.miletro.net.service.model.RandomResult;
import cn.miletro.converter.DefaultConverterFactory;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The auth server's two calls: a random for a method, then the sealed request. A failed call
 * answers a response whose code is not "0000".
 */
public class ApiService {
    interface AuthApi {
        @POST("coa/{version}/auth/random")
        Call<ApiResponse<RandomResult>> requestRandom(@Body Object request, @Path("version") String version);

        @POST("coa/{version}/auth/submit")
        Call<ApiResponse<Object>> submit(@Body Object request, @Path("version") String version);
    }

    /**
     * Every call goes to this base URL on the local host.
     */
    private final AuthApi api = new Retrofit.Builder()
            .baseUrl("http://127.0.0.1:10101")
            .addConverterFactory(new DefaultConverterFactory())
            .client(new OkHttpClient())
            .build()
            .create(AuthApi.class);

    public ApiResponse<RandomResult> requestRandom(AuthRequest request) {
        // The request is wrapped as {"request": ...}, and the version path is always v1.
        return call(api.requestRandom(Collections.singletonMap("request", request), "v1"));
    }

    public ApiResponse submit(DataRequest request) {
        return call(api.submit(Collections.singletonMap("request", request), "v1"));
    }

    /**
     * Runs synchronously on the calling thread. An exception is printed and, like a missing body,
     * ends as code "-1" instead of being thrown.
     */
    private static <T> ApiResponse<T> call(Call<ApiResponse<T>> call) {
        ApiResponse<T> response = null;
        try {
            // Retrofit's body() is null on a non-2xx response, which also ends as code "-1".
            response = call.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response == null) {
            response = new ApiResponse<>();
            response.code = "-1";
            response.message = "网络请求失败";
        }
        return response;
    }
}
