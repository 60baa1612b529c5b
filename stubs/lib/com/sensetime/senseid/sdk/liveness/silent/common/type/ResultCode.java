package com.sensetime.senseid.sdk.liveness.silent.common.type;

/**
 * Stand-in for the SenseTime SenseID silent-liveness SDK: result codes, only those the callers or
 * the stand-in use.
 */
public enum ResultCode {
    OK,
    STID_E_LICENSE_FILE_NOT_FOUND,
    STID_E_LICENSE_INVALID
}
