package cn.miletro.api.request.holder;

import cn.miletro.api.model.SignResponse;
import cn.miletro.model.Wrapper;

/**
 * Carries a SignResponse in the shared Wrapper type.
 */
public class SignResultHolder extends Wrapper<SignResponse> {
    public SignResultHolder(SignResponse data) {
        super(data);
    }
}
