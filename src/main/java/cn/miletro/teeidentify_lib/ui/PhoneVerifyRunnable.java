package cn.miletro.teeidentify_lib.ui;

import cn.miletro.net.http.api.ApiRequest;
import cn.miletro.net.response.ApiResponse;

class PhoneVerifyRunnable implements Runnable{
    final InputPhoneFragment fragment;

    PhoneVerifyRunnable(InputPhoneFragment frag) {
        fragment = frag;
    }

    @Override
    public void run() {
        // Builds the request from the handler's session.
        ApiRequest request = new ApiRequest.Builder().defaults().build(fragment.verifyHandler.session);
        ApiResponse response = fragment.smsSender.verify(request);
        // Anything other than "0000" clears the session and reports the server message with code
        // -3; success posts nothing.
        if(!"0000".equals(response.code)){
            fragment.verifyHandler.session = null;
            fragment.verifyHandler.obtainMessage(-3,response.message).sendToTarget();
        }
    }
}
