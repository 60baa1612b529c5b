package com.sensetime.senseid.sdk.liveness.silent;

import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.util.List;

/**
 * Stand-in for the SenseTime SenseID silent-liveness SDK: the callbacks SilentLivenessApi reports
 * to.
 */
public interface OnLivenessListener {
    void onInitialized();

    void onStatusUpdate(int trackingState, FaceOcclusion occlusion, int faceDistance);

    void onError(ResultCode resultCode);

    void onDetectOver(ResultCode resultCode, byte[] data, List<byte[]> images, Rect faceRect);
}
