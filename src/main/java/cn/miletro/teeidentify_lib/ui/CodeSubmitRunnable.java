/*
 * Submits the typed SMS code with the handler's phone number and session through smsSender.verify,
 * then reports the outcome to the fragment's verifyHandler as a message carrying the server's
 * text.
 */
package cn.miletro.teeidentify_lib.ui;

import cn.miletro.net.http.api.ApiRequest;
import cn.miletro.net.response.ApiResponse;

class CodeSubmitRunnable implements Runnable {
    final InputPhoneFragment fragment;
    final String code;

    CodeSubmitRunnable(InputPhoneFragment frag, String code) {
        fragment = frag;
        this.code = code;
    }

    @Override
    public void run() {
        // Sends the code typed for the phone number, along with the handler's session.
        ApiRequest request = new ApiRequest.Builder().defaults().phone(fragment.verifyHandler.phoneNumber).vcode(code).build(fragment.verifyHandler.session);
        ApiResponse response = fragment.smsSender.verify(request);
        // Only the code "0000" counts as accepted and posts -5; any other code, including a null
        // one, posts -4.
        if ("0000".equals(response.code)) {
            fragment.verifyHandler.obtainMessage(-5, response.message).sendToTarget();
        }else{
            fragment.verifyHandler.obtainMessage(-4,response.message).sendToTarget();
        }
    }
}
