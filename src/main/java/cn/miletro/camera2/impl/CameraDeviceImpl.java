package cn.miletro.camera2.impl;

import android.app.Activity;
import android.hardware.Camera;

import java.io.IOException;

import cn.miletro.callback.DataCallback;
import cn.miletro.camera2.CameraDevice;
import cn.miletro.camera2.view.AutoFitTextureView;

/**
 * The front camera previewing into a texture view; each preview frame (NV21) goes to the data
 * callback while one is set.
 */
public class CameraDeviceImpl implements CameraDevice, Camera.PreviewCallback {
    private final AutoFitTextureView textureView;
    private Camera camera;
    /**
     * onPreviewFrame reads this without the lock, so volatile lets the next frame see a change.
     */
    private volatile DataCallback callback;

    public CameraDeviceImpl(Activity activity, AutoFitTextureView textureView) {
        this.textureView = textureView;
    }

    @Override
    public synchronized void setPreviewSize(int width, int height) {
        if (camera == null) {
            camera = Camera.open(frontCamera());
            try {
                // A texture error is only printed, and the preview still starts.
                camera.setPreviewTexture(textureView.getSurfaceTexture());
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The size is passed swapped so the view stands upright. For example, a 1280x720 preview
        // sets a 720:1280 ratio.
        textureView.setAspectRatio(size.height, size.width);
    }

    @Override
    public void setZoom(int width, int height) {
        // Does exactly what setPreviewSize does.
        setPreviewSize(width, height);
    }

    @Override
    public void setDataCallback(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void release() {
        if (camera != null) {
            // The callback is cleared first, so no frame arrives during or after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A local copy, so a callback set to null after the check cannot cause a null call.
        DataCallback target = callback;
        if (target != null) {
            target.onData(data);
        }
    }

    /**
     * The first front-facing camera's id, or 0 when there is none.
     */
    private static int frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return 0;
    }
}
