package cn.miletro.teeidentify_lib.ui.shangtang_liveness.ui.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The front camera for the liveness check: it previews into a surface and hands each NV21 frame,
 * in buffers it reuses, to the preview callback.
 */
public class CameraController {
    /**
     * This maps each array given to the camera back to its ByteBuffer, so the callback can find
     * the buffer for a frame.
     */
    final Map<byte[], ByteBuffer> previewBuffers = new HashMap<>();
    Camera.PreviewCallback previewCallback;
    private Camera camera;
    private Size previewSize;
    private int cameraId;
    private int rotation;

    public CameraController(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // With no front camera, cameraId stays 0, the first camera, and isMirrored then
                // reports false.
                cameraId = id;
                break;
            }
        }
    }

    public void startPreview(SurfaceHolder holder) throws IOException {
        camera = Camera.open(cameraId);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The sensor's mounting angle in degrees (0, 90, 180 or 270), not the display's rotation.
        rotation = info.orientation;
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Size(size.width, size.height);
        // Buffers from an earlier start are dropped, since their size may not match this preview.
        previewBuffers.clear();
        for (int i = 0; i < 3; i++) {
            // An NV21 frame takes 12 bits per pixel: 640x480 gives 640*480*3/2 = 460800 bytes.
            // Three buffers let the camera fill one while another is being processed.
            ByteBuffer buffer = ByteBuffer.allocate(size.width * size.height * 3 / 2);
            previewBuffers.put(buffer.array(), buffer);
            camera.addCallbackBuffer(buffer.array());
        }
        camera.setPreviewCallbackWithBuffer(new PreviewFrameForwarder(this));
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void release() {
        if (camera != null) {
            // The callback is cleared before the camera is released, so no frame arrives
            // afterwards; release() can be called more than once.
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getRotation() {
        return rotation;
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isMirrored() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}
