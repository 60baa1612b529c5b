package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the SenseTime SenseID silent-liveness SDK: the licence-checked entry point. The
 * stand-in cannot verify the maker's licence signature, so init always fails and the API is never
 * initialised; frame input is then ignored.
 */
public final class SilentLivenessApi {
    private SilentLivenessApi() {
    }

    /**
     * Checks the licence and reports the outcome to the listener before returning: a missing or
     * unreadable file gives STID_E_LICENSE_FILE_NOT_FOUND, any other file STID_E_LICENSE_INVALID.
     */
    public static void init(Context context, String licencePath, String modelPath,
                            OnLivenessListener listener) {
        ResultCode result = readable(licencePath)
                ? ResultCode.STID_E_LICENSE_INVALID
                : ResultCode.STID_E_LICENSE_FILE_NOT_FOUND;
        if (listener != null) {
            listener.onError(result);
        }
    }

    public static void setFaceDistanceRate(float closeRate, float farRate) {
    }

    /** Does nothing: the stand-in is never initialised. */
    public static void inputData(byte[] data, PixelFormat format, int rotation, Rect detectRect,
                                 boolean frontCamera, boolean mirrored) {
    }

    /** Does nothing: the stand-in is never initialised. */
    public static void inputData(byte[] data, PixelFormat format, Size previewSize, Rect detectRect,
                                 boolean frontCamera, int rotationDegrees) {
    }

    private static boolean readable(String path) {
        if (path == null) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(path)) {
            in.read();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
