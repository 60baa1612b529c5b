/*
 * Widens the success test so that a result code of "0", via the parent, or "00" passes and
 * anything else fails.
 */
package cn.miletro.api.model;

import cn.miletro.api.model.base.ApiResponse;

public class SignResponse extends ApiResponse {

    @Override
    public boolean isSuccess() {
        boolean success = super.isSuccess();
        if (success)
            return true;
        
        if ("00".equals(resultCode))
            return true;

        return false;
    }
}
