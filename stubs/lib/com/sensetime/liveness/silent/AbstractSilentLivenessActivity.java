package com.sensetime.liveness.silent;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensetime.liveness.silent.ui.camera.SenseCamera;
import com.sensetime.liveness.silent.ui.camera.SenseCameraPreview;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the SenseTime silent-liveness sample: the base of the liveness screen. It shows the
 * camera preview with a hint line and an icon, and hands each preview frame to onPreviewFrame,
 * which a subclass feeds to the SDK while mInputData is set. The SDK's licence and model files are
 * looked for in FILES_PATH, the app's files directory.
 */
public abstract class AbstractSilentLivenessActivity extends Activity
        implements Camera.PreviewCallback {
    /** The folder of the SDK's licence and model files, ending with a separator. */
    protected String FILES_PATH;
    /** Where the screen saves the image of the last detection. */
    protected String FILE_IMAGE;
    /** Set while the SDK takes frames. */
    protected boolean mInputData;
    protected TextView mNoteTextView;
    protected ImageView mNoticeImage;
    protected SenseCameraPreview mCameraPreviewView;
    protected SenseCamera mSenseCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FILES_PATH = getFilesDir().getAbsolutePath() + File.separator;
        FILE_IMAGE = FILES_PATH + "silent_liveness" + File.separator + "silent_liveness_image.jpg";

        FrameLayout root = new FrameLayout(this);
        mCameraPreviewView = new SenseCameraPreview(this);
        root.addView(mCameraPreviewView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout hint = new LinearLayout(this);
        hint.setOrientation(LinearLayout.HORIZONTAL);
        hint.setGravity(Gravity.CENTER);
        mNoticeImage = new ImageView(this);
        mNoteTextView = new TextView(this);
        hint.addView(mNoticeImage);
        hint.addView(mNoteTextView);
        root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        mSenseCamera = new SenseCamera(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        try {
            mCameraPreviewView.setCamera(mSenseCamera);
        } catch (IOException | RuntimeException e) {
            // No preview: the camera could not be opened (in use, or not permitted).
        }
    }

    @Override
    protected void onPause() {
        mCameraPreviewView.release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mInputData = false;
        mCameraPreviewView.release();
        super.onDestroy();
    }
}
