/*
 * Requests an SMS code for the handler's phone number and session through smsSender.requestCode;
 * only a failure is reported back to the fragment.
 */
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
        // Asks for a code for the phone number saved at send time.
        ApiRequest request = new ApiRequest.Builder().defaults().phone(fragment.verifyHandler.phoneNumber).build(fragment.verifyHandler.session);
        ApiResponse response = fragment.smsSender.requestCode(request);
        // Any code other than "0000" drops the session and posts -3 with the server message;
        // success posts nothing.
        if(!"0000".equals(response.code)){
            fragment.verifyHandler.session = null;
            fragment.verifyHandler.obtainMessage(-3,response.message).sendToTarget();
        }
    }
}
