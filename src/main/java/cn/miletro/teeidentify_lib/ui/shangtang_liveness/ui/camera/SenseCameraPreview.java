/*
 * Hosts a SurfaceView for camera preview and starts the preview only when both a camera has been
 * supplied and the surface exists, whichever happens last. setCamera, surfaceCreated and onLayout
 * each try to start; the pendingStart and surfaceReady flags make the start happen once per
 * setCamera. Layout sizes the surface to the preview's aspect ratio, swapping width and height in
 * portrait. mapViewToPreview converts a rectangle in view coordinates into preview-frame
 * coordinates, undoing rotation and front-camera mirroring.
 */
package cn.miletro.teeidentify_lib.ui.shangtang_liveness.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.IOException;

public class SenseCameraPreview extends ViewGroup {
    /**
     * Last scaled (not yet rotated) rectangle computed by mapViewToPreview; null until it first
     * runs.
     */
    public Rect mappedRect = null;
    private SurfaceView surfaceView;
    /**
     * True after a non-null camera is set and until its preview has been started.
     */
    private boolean pendingStart;
    /**
     * Tracks the surface lifecycle; set in surfaceCreated and cleared in surfaceDestroyed.
     */
    private boolean surfaceReady;
    private StartListener startListener;
    private CameraController camera;
    private Context context;

    public SenseCameraPreview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
        pendingStart = false;
        surfaceReady = false;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());

        addView(surfaceView);
    }

    public void setStartListener(StartListener startListener) {
        this.startListener = startListener;
    }

    /**
     * Passing null stops the current camera's preview but neither releases it nor clears
     * pendingStart; a non-null camera is started now if the surface already exists, otherwise
     * later.
     */
    public void setCamera(CameraController camera) throws IOException, RuntimeException {

        if (camera == null) {
            stopPreview();
        }

        this.camera = camera;

        if (this.camera != null) {
            pendingStart = true;
            startPreviewIfReady();
        }
    }

    public void stopPreview() {

        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Both flags must be true; requestLayout follows so onLayout can size the surface using the
     * now-known preview size.
     */
    private void startPreviewIfReady() throws IOException, RuntimeException {

        if (pendingStart && surfaceReady) {
            camera.startPreview(surfaceView.getHolder());
            requestLayout();
            pendingStart = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // With no camera or no preview size the children are not laid out at all.
        if (camera != null) {
            Size size = camera.getPreviewSize();
            if (size != null) {

                int previewWidth = size.getWidth();
                int previewHeight = size.getHeight();

                if (isPortrait()) {
                    previewWidth = size.getHeight();
                    previewHeight = size.getWidth();
                }

                // 计算内部元素的宽高
                int layoutWidth = r - l;
                int layoutHeight = b - t;
                // Scales the child to cover the view at the preview's aspect, e.g. portrait
                // preview 1280x720 gives 720/1280 = 0.5625; a 1080x1800 view (0.6) keeps width
                // 1080 and gets height 1080/0.5625 = 1920, overflowing the view's height.
                float factorForWidth = (float) layoutWidth / layoutHeight;
                float factorForHeight = (float) previewWidth / previewHeight;
                if (Float.compare(factorForWidth, factorForHeight) <= 0) {

                    layoutWidth = (int) (layoutHeight * factorForHeight);
                } else {
                    layoutHeight = (int) (layoutWidth / factorForHeight);
                }
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).layout(0, 0, layoutWidth, layoutHeight);
                }

                // 首次进入Surface未创建预览会失败，在此时调用
                try {
                    startPreviewIfReady();

                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isPortrait() {

        // Any orientation other than portrait, including undefined, counts as landscape.
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            // Any start failure here is reported through startListener, if one is set.
            try {
                startPreviewIfReady();

            } catch (Exception e) {
                if (startListener != null) {
                    startListener.onStartFailed();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the flag is cleared; the camera preview is not stopped here.
            surfaceReady = false;
        }
    }

    /**
     * Requires a camera to be set. Uses the smaller of the two axis scales for both axes, e.g. a
     * 1080x1920 view, 1280x720 preview at rotation 90 gives 0.667; rect (100,200,300,400) scales
     * to (67,133,200,267), rotates to (133,520,267,653) and, when mirrored, becomes
     * (133,67,267,200).
     */
    public Rect mapViewToPreview(Rect rect) {
        int w = this.getWidth();
        int h = this.getHeight();
        int rotation = camera.getRotation();
        //原生的预览尺寸
        int ppw = camera.getPreviewSize().getWidth();
        int pph = camera.getPreviewSize().getHeight();
        float scaleX, scaleY;
        if (rotation == 90 || rotation == 270) {
            scaleX = (float) pph / w;
            scaleY = (float) ppw / h;
        } else {
            scaleX = (float) ppw / w;
            scaleY = (float) pph / h;
        }

        scaleX = scaleX < scaleY ? scaleX : scaleY;
        mappedRect = new Rect(
                (int) (rect.left * scaleX + 0.5f),
                (int) (rect.top * scaleX + 0.5f),
                (int) (rect.right * scaleX + 0.5f),
                (int) (rect.bottom * scaleX + 0.5f));

        //将人脸框映射回竖直方向
        Rect vecRect = new Rect(mappedRect);
        // Rotations other than 0, 90, 180 and 270 leave the scaled rectangle unrotated.
        switch (rotation) {
            case 0:
                break;
            case 90:
                vecRect = new Rect(mappedRect.top, pph - mappedRect.right,
                        mappedRect.bottom, pph - mappedRect.left);
                break;
            case 180:
                vecRect = new Rect(
                        ppw - mappedRect.right, pph - mappedRect.bottom,
                        ppw - mappedRect.left, pph - mappedRect.top);
                break;
            case 270:
                vecRect = new Rect(ppw - mappedRect.bottom, mappedRect.left,
                        ppw - mappedRect.top, mappedRect.right);
                break;
        }
        Rect resRect = new Rect(vecRect);
        // Mirroring is applied only when getCameraId() equals CAMERA_FACING_FRONT, flipping along
        // the preview's x axis for 0/180 and its y axis for 90/270.
        if (camera.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            switch (rotation) {
                case 0:
                case 180:
                    resRect = new Rect(
                            ppw - vecRect.right, vecRect.top,
                            ppw - vecRect.left, vecRect.bottom);
                    break;
                case 90:
                case 270:
                    resRect = new Rect(vecRect.left, pph - vecRect.bottom,
                            vecRect.right, pph - vecRect.top);
                    break;
            }
        }
        return resRect;
    }

    public interface StartListener {
        void onStartFailed();
    }
}
