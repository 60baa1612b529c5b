package cn.miletro.camera2;

import cn.miletro.callback.DataCallback;

/**
 * A camera whose preview frames go to a data callback.
 */
public interface CameraDevice {
    void setPreviewSize(int width, int height);

    void setZoom(int width, int height);

    /** Frames go to the callback once it is set; null stops them. */
    void setDataCallback(DataCallback callback);

    /**
     * Frees the camera, after which frames stop reaching the callback.
     */
    void release();
}
