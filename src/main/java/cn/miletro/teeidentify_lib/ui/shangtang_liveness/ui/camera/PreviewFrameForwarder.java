/*
 * Hands each camera preview buffer straight back to the camera for reuse, then passes the array
 * held by the owner's previewBuffers entry for that frame to the owner's optional previewCallback.
 */
package cn.miletro.teeidentify_lib.ui.shangtang_liveness.ui.camera;

import android.hardware.Camera;

class PreviewFrameForwarder implements Camera.PreviewCallback {

    final CameraController owner;

    PreviewFrameForwarder(CameraController owner) {
        this.owner = owner;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        camera.addCallbackBuffer(owner.previewBuffers.get(data).array());
        if (owner.previewCallback != null) {
            owner.previewCallback.onPreviewFrame(owner.previewBuffers.get(data).array(), camera);
        }
    }
}
