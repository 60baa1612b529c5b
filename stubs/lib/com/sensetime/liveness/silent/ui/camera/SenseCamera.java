package com.sensetime.liveness.silent.ui.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.IOException;

/**
 * Stand-in for the SenseTime silent-liveness sample: the camera of the liveness screen (the front
 * one where there is one), previewing into a surface and handing each NV21 frame to a callback.
 * On a device without a camera it never starts and its preview size stays null.
 */
public class SenseCamera {
    private final Camera.PreviewCallback callback;
    private final int cameraId;
    private final int rotationDegrees;
    private final boolean frontFacing;
    private Camera camera;
    private Size previewSize;

    public SenseCamera(Camera.PreviewCallback callback) {
        this.callback = callback;
        int chosen = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (chosen < 0 || info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                chosen = id;
            }
        }
        cameraId = chosen;
        if (chosen >= 0) {
            Camera.getCameraInfo(chosen, info);
            rotationDegrees = info.orientation;
            frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            rotationDegrees = 0;
            frontFacing = false;
        }
    }

    /** Opens the camera and starts its preview into the surface; does nothing without a camera. */
    public void start(SurfaceHolder holder) throws IOException {
        if (cameraId < 0 || camera != null) {
            return;
        }
        camera = Camera.open(cameraId);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Size(size.width, size.height);
        camera.setPreviewCallback(callback);
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The frame size, or null before the camera has started. */
    public Size getPreviewSize() {
        return previewSize;
    }

    /** How far the frame is turned clockwise from upright (the sensor's orientation). */
    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }
}
