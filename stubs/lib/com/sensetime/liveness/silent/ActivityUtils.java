package com.sensetime.liveness.silent;

import android.app.Activity;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

/**
 * Stand-in for the SenseTime silent-liveness sample: the activity result code for an SDK result
 * code. The numbers are those the callers' error messages know (4 licence file not found, 8
 * licence invalid).
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static int convertResultCode(ResultCode resultCode) {
        if (resultCode == null) {
            return Activity.RESULT_CANCELED;
        }
        switch (resultCode) {
            case OK:
                return Activity.RESULT_OK;
            case STID_E_LICENSE_FILE_NOT_FOUND:
                return 4;
            case STID_E_LICENSE_INVALID:
                return 8;
            default:
                return Activity.RESULT_CANCELED;
        }
    }
}
