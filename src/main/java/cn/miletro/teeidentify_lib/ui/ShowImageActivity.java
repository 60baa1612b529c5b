package cn.miletro.teeidentify_lib.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import cn.miletro.camera2.view.AutoFitTextureView;
import cn.miletro.teeidentify_lib.camera.CameraController;
import cn.miletro.teeidentify_lib.camera.CameraPresenter;
import cn.miletro.teeidentify_lib.ui.base.BaseFragmentActivity;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.fragment.FaceStatus;

import com.miletro.teeidentify_lib.R;

/**
 * The TEE camera: the front camera's frames go to the wallet's trusted app until it reports the
 * face; the status shows as the title, and the result goes to the flow as message 10002.
 */
public class ShowImageActivity extends BaseFragmentActivity implements Handler.Callback {
    CameraController<ShowImageActivity, FaceStatus> cameraController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        AutoFitTextureView textureView = (AutoFitTextureView) findViewById(R.id.texture_view);
        cameraController = new CameraPresenter();
        // A main-looper handler, so handleMessage may touch the title and finish the activity.
        cameraController.setHandler(new Handler(Looper.getMainLooper(), this));
        cameraController.bindView(this, textureView);
        textureView.setSurfaceTextureListener(new ShowImageSurfaceListener(this));
    }

    public void onSurfaceReady() {
        // The flag stays on the window until the activity finishes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 0 is handled; every message is still consumed, since true is always
        // returned.
        if (msg.what == 0) {
            // Concatenating with "" turns a null obj into the text "null".
            setTitle("" + msg.obj);
            FaceStatus status = cameraController.getResult();
            if (status.isResultReady()) {
                Handler handler = AppSession.getInstance().handler;
                // With no flow handler the result is dropped, but the page still finishes.
                if (handler != null) {
                    handler.obtainMessage(10002, status).sendToTarget();
                }
                finish();
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The camera is paused before the activity tears down.
        cameraController.pause();
        super.onDestroy();
    }
}
