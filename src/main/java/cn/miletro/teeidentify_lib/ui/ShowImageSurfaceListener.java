/*
 * Drives the activity's camera from its TextureView surface: once the surface exists, the preview
 * size is set and the camera started, and later size changes go to setZoom.
 */
package cn.miletro.teeidentify_lib.ui;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

class ShowImageSurfaceListener implements TextureView.SurfaceTextureListener{
    final ShowImageActivity activity;
    ShowImageSurfaceListener(ShowImageActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        activity.cameraController.setPreviewSize(width, height);
        activity.cameraController.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        activity.cameraController.setZoom(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false means TextureView does not release the SurfaceTexture after this call.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
