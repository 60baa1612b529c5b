/*
 * Defines the contract a camera screen uses to drive preview, zoom and lifecycle for activity type
 * T, and to read the result of type R.
 */
package cn.miletro.teeidentify_lib.camera;

import android.os.Handler;

import cn.miletro.camera2.view.AutoFitTextureView;
import cn.miletro.teeidentify_lib.ui.base.BaseFragmentActivity;

public interface CameraController <T extends BaseFragmentActivity, R>{

    void start();

    void setPreviewSize(int width, int height);

    void setHandler(Handler handler);

    void bindView(T mainActivity, AutoFitTextureView textureView);

    R getResult();

    void setZoom(int desiredWidth, int desiredHeight);

    void pause();

    void resume();

}
