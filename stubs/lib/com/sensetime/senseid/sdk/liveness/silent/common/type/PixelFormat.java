package com.sensetime.senseid.sdk.liveness.silent.common.type;

/**
 * Stand-in for the SenseTime SenseID silent-liveness SDK: the pixel format of an input frame.
 */
public enum PixelFormat {
    NV21
}
