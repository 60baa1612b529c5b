package com.ralvitra.liveness.sample.liveness.view_controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.OliveappFaceInfo;

import java.io.ByteArrayOutputStream;

/**
 * The liveness page of the OliveApp sample: the front camera's preview frames go to the detection
 * once startVerification is called. A frame with content is taken as the face, and its JPEG is
 * the verification package; ten seconds without one fail with reason 4 (time out).
 */
public abstract class LivenessDetectionMainActivity extends Activity implements Camera.PreviewCallback {
    /**
     * Ten seconds, counted from startVerification, not from when the camera opened.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * Main-looper handler: the timeout runs on the UI thread. Preview callbacks also arrive there,
     * because the camera is opened in onCreate, so verifying needs no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LivenessDetectionFrames frames = new LivenessDetectionFrames();
    private Camera camera;
    private boolean verifying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Frames flow from here on but are dropped until startVerification sets verifying.
            // With no cameras, Camera.open(0) throws and onInitializeFail is called.
            camera = Camera.open(frontCamera());
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            onInitializeFail(e);
            return;
        }
        onInitializeSucc();
    }

    public void onInitializeSucc() {
    }

    public void onInitializeFail(Throwable e) {
    }

    public void startVerification() {
        verifying = true;
        // Each call posts its own timer. removeCallbacksAndMessages in onPreviewFrame or onPause
        // cancels all of them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This check keeps a timer that is still pending from reporting failure after a
                // frame has already succeeded.
                if (verifying) {
                    verifying = false;
                    onLivenessFail(4, frames);
                }
            }
        }, TIMEOUT_MS);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // All-equal frames, such as fully black ones, never count as a face.
        if (!verifying || data == null || flat(data)) {
            return;
        }
        // Cleared first so later frames and the timer both stop. There is at most one success per
        // startVerification.
        verifying = false;
        // A null token removes every callback and message on this handler, which is the pending
        // timeout.
        handler.removeCallbacksAndMessages(null);
        Camera.Size size = camera.getParameters().getPreviewSize();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                .compressToJpeg(new Rect(0, 0, size.width, size.height), 90, jpeg);
        frames.verificationData = jpeg.toByteArray();
        // Subclasses get the JPEG through getLivenessDetectionPackage. The face info passed is a
        // freshly constructed one.
        onLivenessSuccess(new OliveappFaceInfo());
    }

    public void onLivenessSuccess(OliveappFaceInfo bestFaceInfo) {
    }

    public void onLivenessSuccess(LivenessDetectionFrames frames, OliveappFaceInfo bestFaceInfo) {
    }

    public void onLivenessFail(int reason, LivenessDetectionFrames frames) {
    }

    /**
     * Always the same instance. verificationData holds the last JPEG captured.
     */
    public LivenessDetectionFrames getLivenessDetectionPackage() {
        return frames;
    }

    /** Tells the verification flow the step's status, with the screen to come back to. */
    public void sendMessage(String action, String currentActivity, int status) {
        // Receivers must read the exact keys "currentactivity" and "status".
        sendBroadcast(new Intent(action).putExtra("currentactivity", currentActivity).putExtra("status", status));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is opened only in onCreate, so after a pause this instance gets no more
        // frames.
        verifying = false;
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Also true for an empty array, since no byte differs. Example: {5, 5, 5} is flat, {5, 6} is
     * not.
     */
    static boolean flat(byte[] frame) {
        for (byte b : frame) {
            if (b != frame[0]) {
                return false;
            }
        }
        return true;
    }

    static int frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first front-facing id. When there is none it returns 0, which may be a back
        // camera.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return 0;
    }
}
