package cn.galtatix.bga_qrcode_zxing;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.miletro.teeidentify_lib.R;

import java.io.IOException;

/**
 * The QR scanner that QrScanController starts: it decodes the camera's preview frames and hands
 * the first text it reads to cHandler as message -2; back sends 20001.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Set by whoever starts the scanner. While it is null, results and back presses are dropped.
     */
    static Handler cHandler;

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    /**
     * Set on the first decoded text, so frames already queued after it are ignored and only one
     * result is sent.
     */
    private boolean scanned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any failure opening or starting the camera is only printed, which leaves the screen
            // with no preview and no result.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    /** A frame with no code in it leaves the scanner scanning. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanned || data == null) {
            return;
        }
        // The whole preview is read as luminance from the start of the frame. For example, 640x480
        // uses the first 307200 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text;
        try {
            // A frame with no readable code is dropped, and the next frame is tried.
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (NotFoundException | IllegalArgumentException e) {
            return;
        }
        if (text == null || text.isEmpty()) {
            return;
        }
        // This is set before the send and finish, so a frame delivered meanwhile cannot send a
        // second result.
        scanned = true;
        send(-2, text);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Tells the caller the scan was cancelled, before the activity closes.
        send(20001, null);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // release also runs from surfaceDestroyed. It nulls the camera, so the second call does
        // nothing.
        release();
        super.onDestroy();
    }

    private void send(int what, Object obj) {
        if (cHandler != null) {
            cHandler.obtainMessage(what, obj).sendToTarget();
        }
    }

    private void release() {
        if (camera != null) {
            // The callback is cleared first, so no frame reaches onPreviewFrame once the camera is
            // being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
