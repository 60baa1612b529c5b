package cn.miletro.teeidentify_lib.ui.shangtang_liveness;

import android.app.Activity;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

/**
 * The activity result for an SDK result code: RESULT_OK for OK, one user code per other code.
 */
class ResultCodeMapper {

    static int mapResultCode(ResultCode code) {
        if (code == ResultCode.OK) {
            return Activity.RESULT_OK;
        }
        // This depends on the enum's order: with RESULT_FIRST_USER equal to 1, a code with ordinal
        // 3 maps to 4, and reordering ResultCode changes every result.
        return Activity.RESULT_FIRST_USER + code.ordinal();
    }
}
