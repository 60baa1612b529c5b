package com.sensetime.liveness.silent.ui.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.IOException;

/**
 * Stand-in for the SenseTime silent-liveness sample: the view showing the camera preview, which
 * starts the camera once both the camera and the surface are there, and maps rectangles on the
 * view to frame coordinates.
 */
public class SenseCameraPreview extends FrameLayout implements SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private SenseCamera camera;
    private boolean surfaceReady;

    public SenseCameraPreview(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCamera(SenseCamera camera) throws IOException {
        this.camera = camera;
        startIfReady();
    }

    public void release() {
        if (camera != null) {
            camera.release();
        }
    }

    /**
     * Maps a rectangle on this view to the camera frame: the frame, turned upright (and mirrored
     * for a front camera), is taken to fill the view. Before the camera has started the rectangle
     * is returned unchanged.
     */
    public Rect convertViewRectToPicture(Rect viewRect) {
        Size size = camera == null ? null : camera.getPreviewSize();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (size == null || viewWidth <= 0 || viewHeight <= 0) {
            return new Rect(viewRect);
        }
        int rotation = camera.getRotationDegrees();
        boolean turned = rotation % 180 != 0;
        int shownWidth = turned ? size.getHeight() : size.getWidth();
        int shownHeight = turned ? size.getWidth() : size.getHeight();
        int l = viewRect.left * shownWidth / viewWidth;
        int r = viewRect.right * shownWidth / viewWidth;
        int t = viewRect.top * shownHeight / viewHeight;
        int b = viewRect.bottom * shownHeight / viewHeight;
        if (camera.isFrontFacing()) {
            int mirroredLeft = shownWidth - r;
            r = shownWidth - l;
            l = mirroredLeft;
        }
        switch (rotation) {
            case 90:
                return new Rect(t, shownWidth - r, b, shownWidth - l);
            case 180:
                return new Rect(shownWidth - r, shownHeight - b, shownWidth - l, shownHeight - t);
            case 270:
                return new Rect(shownHeight - b, l, shownHeight - t, r);
            default:
                return new Rect(l, t, r, b);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        try {
            startIfReady();
        } catch (IOException | RuntimeException e) {
            // No preview: the camera could not be opened (in use, or not permitted).
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        release();
    }

    private void startIfReady() throws IOException {
        if (surfaceReady && camera != null) {
            camera.start(surfaceView.getHolder());
        }
    }
}
