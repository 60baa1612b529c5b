package cn.miletro.teeidentify_lib.ui.shangtang_liveness;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import cn.miletro.teeidentify_lib.ui.shangtang_liveness.ui.camera.CameraController;
import cn.miletro.teeidentify_lib.ui.shangtang_liveness.ui.camera.SenseCameraPreview;

import com.miletro.teeidentify_lib.R;

/**
 * The camera page of the liveness check: the front camera's preview with a hint line. The SDK's
 * files are looked for in modelDir, the app's files directory.
 */
public abstract class CameraPreviewActivity extends Activity implements Camera.PreviewCallback {
    /**
     * This ends with a separator, so SDK file names can be appended directly.
     */
    protected String modelDir;
    /** Set while the SDK takes frames. */
    public boolean livenessRunning;
    protected SenseCameraPreview previewView;
    protected CameraController cameraHelper;
    public TextView hintView;
    public TextView trackingMissedText;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent_liveness);
        previewView = (SenseCameraPreview) findViewById(R.id.camera_preview);
        hintView = (TextView) findViewById(R.id.hint_view);
        trackingMissedText = (TextView) findViewById(R.id.tracking_missed_text);
        modelDir = getFilesDir().getAbsolutePath() + File.separator;
        cameraHelper = new CameraController(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A camera that fails to open shows its error in the hint line instead of ending the
        // activity.
        try {
            previewView.setCamera(cameraHelper);
        } catch (Exception e) {
            hintView.setText(e.toString());
        }
    }

    @Override
    protected void onPause() {
        previewView.stopPreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending posts are dropped before the camera is released, so no queued task touches a
        // released camera.
        mainHandler.removeCallbacksAndMessages(null);
        previewView.releaseCamera();
        super.onDestroy();
    }
}
