/*
 * Camera-preview screen that runs silent liveness detection. After creation it starts
 * SilentLivenessApi with the licence and model files under modelDir and a listener bound to this
 * activity. While livenessRunning is set, it passes each preview frame to the SDK with a central
 * region of interest. finishWithResult sends the FaceStatus to the session handler as message
 * 10002 and then closes the screen.
 */
package cn.miletro.teeidentify_lib.ui.shangtang_liveness;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;

import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;

import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.fragment.FaceStatus;

public class SilentLivenessActivity extends CameraPreviewActivity {
    private OnLivenessListener livenessListener = new SilentLivenessListener(this);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Initialisation happens after super.onPostCreate, so modelDir and the camera setup from
        // the parent class are already in place.
        SilentLivenessApi.init(this,
                modelDir + "SenseID_Liveness_Silent.lic",
                modelDir + "SenseID_Silent_Liveness.model", livenessListener);
        SilentLivenessApi.setFaceDistanceRate(0.4f, 0.8f);
    }

    @Override
    public void onPreviewFrame(final byte[] nv21, Camera camera) {
        if (!livenessRunning) {
            return;
        }
        // The parent view's size is used in place of the preview's own size when a parent exists.
        int width = previewView.getWidth();
        int height = previewView.getHeight();
        ViewParent parent = previewView.getParent();
        if (null != parent) {
            View parentView = (View) parent;
            width = parentView.getWidth();
            height = parentView.getHeight();
        }
        // The box removes one sixth from each side. For a 720x1080 parent it is
        // (120,180)-(600,900). It is then mapped into camera-preview coordinates.
        Rect rectToMap = new Rect(width / 6, height / 6, width / 6 * 5, height / 6 * 5);
        Rect rectCamera = previewView.mapViewToPreview(rectToMap);

        SilentLivenessApi.inputData(nv21, PixelFormat.NV21,
                cameraHelper.getRotation(),
                rectCamera, true,
                cameraHelper.isMirrored());
    }

    // 将活体检测结果交给会话的 Handler 后关闭页面
    void finishWithResult(FaceStatus faceStatus) {
        Handler handler = AppSession.getInstance().handler;
        if (null != handler) {
            // If no handler is set, the result is dropped, but the activity still finishes.
            handler.obtainMessage(10002, faceStatus).sendToTarget();
        }
        finish();
    }
}
