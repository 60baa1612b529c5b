package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for BGAQRCode's QRCodeView: a camera preview (android.hardware.Camera on a SurfaceView)
 * with a scan frame drawn over it. While spotting, preview frames are handed one at a time to
 * processData on a worker thread; a frame with no code asks for the next frame, a decoded text
 * stops spotting and goes to the delegate on the main thread. Subclasses do the decoding.
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "QRCodeView";

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final SurfaceView preview;
    private final ScanBoxView scanBox;
    private Delegate delegate;
    private Camera camera;
    private int cameraOrientation;
    private boolean surfaceReady;
    private boolean previewing;
    private boolean spotting;
    private boolean decoding;
    /** Barcode style: a wide, low frame and frames turned to the screen's orientation for 1D codes. */
    protected boolean barcodeStyle;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        scanBox = new ScanBoxView(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(scanBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Decodes one preview frame (NV21, width x height, as the camera delivers it). Returns the text,
     * or null when the frame holds no readable code. Called on a worker thread.
     */
    protected abstract String processData(byte[] data, int width, int height, boolean portrait);

    /** Opens the back camera (the first camera if there is none) and shows its preview. */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            Camera.getCameraInfo(id, info);
            cameraOrientation = info.orientation;
            camera = Camera.open(id);
            if (camera == null) {
                throw new RuntimeException("no camera");
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot open camera", e);
            camera = null;
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        startPreviewIfReady();
    }

    public void stopCamera() {
        stopSpot();
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    public void startSpot() {
        spotting = true;
        requestFrame();
    }

    public void stopSpot() {
        spotting = false;
        if (camera != null) {
            try {
                camera.setOneShotPreviewCallback(null);
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        hiddenScanRect();
    }

    public void showScanRect() {
        scanBox.setVisibility(View.VISIBLE);
    }

    public void hiddenScanRect() {
        scanBox.setVisibility(View.GONE);
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void changeToScanQRCodeStyle() {
        barcodeStyle = false;
        scanBox.invalidate();
    }

    public void changeToScanBarcodeStyle() {
        barcodeStyle = true;
        scanBox.invalidate();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
        decoder.shutdownNow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreviewIfReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
        }
        previewing = false;
    }

    private void startPreviewIfReady() {
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.setDisplayOrientation(displayOrientation());
            Camera.Parameters p = camera.getParameters();
            List<String> focus = p.getSupportedFocusModes();
            if (focus != null && focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(p);
            }
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            Log.e(TAG, "cannot start preview", e);
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        requestFrame();
    }

    private int displayOrientation() {
        int degrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
                default: break;
            }
        }
        return (cameraOrientation - degrees + 360) % 360;
    }

    private void requestFrame() {
        if (spotting && camera != null && !decoding) {
            try {
                camera.setOneShotPreviewCallback(this);
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot request a preview frame", e);
            }
        }
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            List<String> modes = p.getSupportedFlashModes();
            if (modes != null && modes.contains(mode)) {
                p.setFlashMode(mode);
                camera.setParameters(p);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot set flash mode " + mode, e);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera cam) {
        if (!spotting || cam != camera || data == null || decoding) {
            return;
        }
        final Camera.Size size;
        try {
            size = cam.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        final boolean portrait = displayOrientation() % 180 != 0;
        decoding = true;
        try {
            decoder.execute(new Runnable() {
                @Override
                public void run() {
                    String text = null;
                    try {
                        text = processData(data, size.width, size.height, portrait);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "decode failed", e);
                    }
                    final String result = text;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            decoding = false;
                            if (!spotting) {
                                return;
                            }
                            if (cam != camera || result == null || result.isEmpty()) {
                                requestFrame();
                            } else {
                                spotting = false;
                                if (delegate != null) {
                                    delegate.onScanQRCodeSuccess(result);
                                }
                            }
                        }
                    });
                }
            });
        } catch (RuntimeException rejected) {
            decoding = false;
        }
    }

    /** The scan frame: corner marks around a centred square (QR style) or a wide band (barcode style). */
    private class ScanBoxView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScanBoxView(Context context) {
            super(context);
            // Fixed green corner marks. The library's scan box takes its colours and sizes from
            // XML attributes and animates a scan line.
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(BGAQRCodeUtil.dp2px(context, 3));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            int boxW = Math.min(w, h) * 2 / 3;
            int boxH = barcodeStyle ? boxW / 2 : boxW;
            if (barcodeStyle) {
                boxW = w * 5 / 6;
            }
            float l = (w - boxW) / 2f;
            float t = (h - boxH) / 2f;
            float r = l + boxW;
            float b = t + boxH;
            float c = Math.min(boxW, boxH) / 6f;
            canvas.drawLine(l, t, l + c, t, paint);
            canvas.drawLine(l, t, l, t + c, paint);
            canvas.drawLine(r, t, r - c, t, paint);
            canvas.drawLine(r, t, r, t + c, paint);
            canvas.drawLine(l, b, l + c, b, paint);
            canvas.drawLine(l, b, l, b - c, paint);
            canvas.drawLine(r, b, r - c, b, paint);
            canvas.drawLine(r, b, r, b - c, paint);
        }
    }
}
