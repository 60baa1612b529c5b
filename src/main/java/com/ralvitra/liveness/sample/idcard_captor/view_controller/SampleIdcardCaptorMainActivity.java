package com.ralvitra.liveness.sample.idcard_captor.view_controller;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;

import com.oliveapp.face.idcardcaptorsdk.captor.CapturedIDCardImage;

import java.io.ByteArrayOutputStream;

/**
 * The ID-card capture page of the OliveApp sample: each of the back camera's preview frames is
 * reported (0 no card, 1 card); the first frame with content is captured as the card's JPEG.
 */
public abstract class SampleIdcardCaptorMainActivity extends Activity implements Camera.PreviewCallback {
    private Camera camera;
    private boolean captured;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none. The catch then logs the failure and no frames arrive.
            camera = Camera.open();
            // A throwaway SurfaceTexture gives the preview a target, so frames are delivered
            // without being shown.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (captured || data == null) {
            return;
        }
        // A frame whose bytes are all equal counts as no card. Example: {16, 16, 16} gives 0,
        // while {16, 17, 16} gives 1.
        boolean card = false;
        for (byte b : data) {
            if (b != data[0]) {
                card = true;
                break;
            }
        }
        onFrameResult(card ? 1 : 0);
        if (!card) {
            return;
        }
        // Set before compressing so later frames return at once. It is never reset, so only one
        // image is reported per activity instance, even across pause and resume.
        captured = true;
        Camera.Size size = camera.getParameters().getPreviewSize();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // NV21 is the default preview format. The JPEG covers the full preview size at quality 90.
        new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                .compressToJpeg(new Rect(0, 0, size.width, size.height), 90, jpeg);
        CapturedIDCardImage image = new CapturedIDCardImage();
        image.idcardImageData = jpeg.toByteArray();
        onIDCardCaptured(image);
    }

    public void onFrameResult(int flag) {
    }

    public void onIDCardCaptured(CapturedIDCardImage image) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before release so no frame reaches a released camera. onResume
        // opens it again.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
}
