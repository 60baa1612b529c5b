package com.sensetime.liveness.silent;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.util.List;

/**
 * Stand-in for the SenseTime silent-liveness sample: the liveness screen an app starts for a
 * result. It runs the SDK on the camera frames. A detection that passes ends with result code 100
 * and the face image in SilentLivenessImageHolder; any SDK error or failed detection ends with
 * ActivityUtils.convertResultCode of the SDK's code (with the stand-in SDK, which never passes its
 * licence check, 4 or 8).
 */
public class SilentLivenessActivity extends AbstractSilentLivenessActivity {
    /** The result code of a passed detection, as the callers read it. */
    private static final int RESULT_DETECTED = 100;

    private final OnLivenessListener listener = new OnLivenessListener() {
        @Override
        public void onInitialized() {
            mInputData = true;
            mNoteTextView.setText("请正对屏幕");
        }

        @Override
        public void onStatusUpdate(int trackingState, FaceOcclusion occlusion, int faceDistance) {
            if (trackingState == 1) {
                mNoteTextView.setText("未检测到人脸");
            } else if (faceDistance == -1) {
                mNoteTextView.setText("请离远一点");
            } else if (faceDistance == 1) {
                mNoteTextView.setText("请靠近一点");
            } else {
                mNoteTextView.setText("检测中");
            }
        }

        @Override
        public void onError(ResultCode resultCode) {
            mInputData = false;
            setResult(ActivityUtils.convertResultCode(resultCode));
            finish();
        }

        @Override
        public void onDetectOver(ResultCode resultCode, byte[] data, List<byte[]> images,
                                 Rect faceRect) {
            mInputData = false;
            if (resultCode == ResultCode.OK && images != null && !images.isEmpty()) {
                SilentLivenessImageHolder.setImageData(images.get(0), faceRect);
                setResult(RESULT_DETECTED);
            } else {
                setResult(ActivityUtils.convertResultCode(resultCode));
            }
            finish();
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SilentLivenessApi.init(this, FILES_PATH + "SenseID_Liveness_Silent.lic",
                FILES_PATH + "SenseID_Silent_Liveness.model", listener);
        SilentLivenessApi.setFaceDistanceRate(0.4f, 0.8f);
    }

    /** Feeds the frame to the SDK with the middle two thirds of the preview as the face area. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mInputData) {
            return;
        }
        View area = mCameraPreviewView;
        ViewParent parent = mCameraPreviewView.getParent();
        if (parent instanceof View) {
            area = (View) parent;
        }
        int width = area.getWidth();
        int height = area.getHeight();
        Rect rect = new Rect(width / 6, height / 6, width / 6 * 5, height / 6 * 5);
        SilentLivenessApi.inputData(data, PixelFormat.NV21, mSenseCamera.getPreviewSize(),
                mCameraPreviewView.convertViewRectToPicture(rect), true,
                mSenseCamera.getRotationDegrees());
    }
}
