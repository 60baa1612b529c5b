/*
 * Scans codes with the camera. A non-empty result is stored in VerValues.CODE_SWEEP_RESULT and
 * passed to PrepareToFace as the "result" extra, and then the scanner closes. The camera runs from
 * onResume until onStop. A blank result gives a short vibration and scanning goes on. Both the
 * hardware back key and the on-screen back button finish the activity.
 */
package com.rendavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.brilavex.verprocess.R;
import com.velratix.BaseActivity;
import com.rendavan.bean.VerValues;
import com.rendavan.toolss.UtilVer;

public class SweepCodeActivity extends BaseActivity implements QRCodeView.Delegate {
    private static final String TAG = SweepCodeActivity.class.getSimpleName();
    private QRCodeView mQRCodeView;
    private android.support.v7.app.AlertDialog.Builder alertDialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweep_code);
        // Binding must follow setContentView so that btn_back can be found.
        ButterKnife.bind(this);
        alertDialog = new AlertDialog.Builder(this);
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        // Scan results and camera errors come back through the Delegate methods below.
        mQRCodeView.setDelegate(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.btn_back)
    public void BtnBack() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume and stopped in onStop, so the camera is held only while the
        // screen is visible.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner view's resources before the activity is torn down.
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A 20 ms pulse signals that the scan produced nothing usable.
        vibrator.vibrate(20);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        UtilVer.logStr("sweep code info:" + result);
        // Only a value that passes checkStringValue is accepted; anything else falls through to
        // the retry branch.
        if (UtilVer.checkStringValue(result)) {
            VerValues.CODE_SWEEP_RESULT = result;
            startActivity(new Intent(SweepCodeActivity.this, PrepareToFace.class).putExtra("result", result));
            // Finishing here means going back from PrepareToFace does not return to the scanner.
            SweepCodeActivity.this.finish();
        } else {
            vibrate();
            // Spotting is started again so the next frame is scanned.
            mQRCodeView.startSpot();
        }

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }


    /**
     * Maps control ids to scanner view actions; any other id is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_preview:
                mQRCodeView.startCamera();
                break;
            case R.id.stop_preview:
                mQRCodeView.stopCamera();
                break;
            case R.id.start_spot:
                mQRCodeView.startSpot();
                break;
            case R.id.stop_spot:
                mQRCodeView.stopSpot();
                break;
            case R.id.start_spot_showrect:
                mQRCodeView.startSpotAndShowRect();
                break;
            case R.id.stop_spot_hiddenrect:
                mQRCodeView.stopSpotAndHiddenRect();
                break;

            case R.id.show_rect:
                mQRCodeView.showScanRect();
                break;
            case R.id.hidden_rect:
                mQRCodeView.hiddenScanRect();
                break;
            case R.id.open_flashlight:
                mQRCodeView.openFlashlight();
                break;
            case R.id.close_flashlight:
                mQRCodeView.closeFlashlight();
                break;

            case R.id.scan_qrcode:
                mQRCodeView.changeToScanQRCodeStyle();
                break;

            case R.id.scan_barcode:
                mQRCodeView.changeToScanBarcodeStyle();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan frame is shown again when a launched activity returns a result.
        mQRCodeView.showScanRect();
    }
}
