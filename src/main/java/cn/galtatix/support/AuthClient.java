/*
 * Runs a two-step request. It first asks the server for a random number and a session id, then
 * turns the random number's header into a Base64 session key. The builder encrypts the user
 * payload with that key, and the result is submitted under the session id.
 */
package cn.galtatix.support;

import android.app.Activity;
import android.text.TextUtils;

import cn.galtatix.CryptoHelper;
import cn.miletro.net.api.CipherCodec;
import cn.miletro.net.response.ApiResponse;
import cn.miletro.teeidentify_lib.nfc2.CipherPayload;
import cn.miletro.teeidentify_lib.certificate.EcCertificateAltChainProvider;

/**
 * <p>
 * 网络请求认证实现类
 * <p>
 *
 */

public class AuthClient {

    private cn.miletro.net.service.ApiService apiService;

    private CipherCodec codec;

    public AuthClient(Activity activity) {
        apiService = new cn.miletro.net.service.ApiService();
        // Every authenticate call on this client shares this one codec, and the builder uses it to
        // decrypt and encrypt fields.
        codec = new CryptoHelper(activity, new EcCertificateAltChainProvider(activity.getApplicationContext()));
    }

    public ApiResponse authenticate(cn.miletro.net.service.model.AuthRequest request, AuthRequestBuilder builder) {
        ApiResponse<cn.miletro.net.service.model.RandomResult> randomResponse = apiService.requestRandom(request);
        // Only the code "0000" counts as success for the first step.
        if ("0000".equals(randomResponse.code)) {
            if (randomResponse.result != null && !TextUtils.isEmpty(randomResponse.result.randNum)) {
                CipherPayload payload = new CipherPayload(randomResponse.result.randNum);
                String sessionKey = Base64Utils.encodeBase64(payload.header);

                String method = request.getMethod();

                String authResult = builder.buildAuthRequest(codec, method, sessionKey);
                cn.miletro.net.service.model.DataRequest dataRequest = new cn.miletro.net.service.model.DataRequest(randomResponse.result.sessionId, authResult);

                return apiService.submit(dataRequest);
            } else {
                // An empty randNum falls through and returns the first response, with this message
                // in place of its own.
                randomResponse.message = "一包返回randNum为空";
            }

        } else {
            if (randomResponse.result != null) {
                // On an error code, a present session id is returned as the result of a fresh
                // response; without a result body the first response is returned as it came.
                ApiResponse failure = new ApiResponse<>();
                failure.code = randomResponse.code;
                failure.message = randomResponse.message;
                failure.result = randomResponse.result.sessionId;
                return failure;
            }
        }
        return randomResponse;
    }

}
