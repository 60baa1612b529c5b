/*
 * Launches an external QR capture activity and collects the scanned text as this presenter's
 * String result. Registration in AppSession happens in the constructor. startScan then loads the
 * capture class by name, puts the wrapped handler into its static cHandler field and posts message
 * 0, so the activity starts on the main thread. The capture side reports back through handler
 * messages: -2 delivers a scan, which either goes to an ApplyTask or becomes the result. Messages
 * 1 and 20001 call stop.
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.util.ReflectUtils;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.download.ApplyTask;

import com.miletro.teeidentify_lib.beans.FactorsEnc;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class QrScanController extends BasePresenter<String> {
    public Callable scanTask;
    private Class<?> captureActivityClass;
    /**
     * Shared three ways: placed in AppSession by the constructor, injected into the capture class,
     * and given to any ApplyTask.
     */
    private QrScanHandler handler = new QrScanHandler(this);

    private static class QrScanHandler extends Handler {
        private WeakReference<QrScanController> reference;

        public QrScanHandler(QrScanController controller) {
            super(Looper.getMainLooper());
            this.reference = new WeakReference<>(controller);
        }

        public void handleMessage(Message message) {
            QrScanController qrScanController = this.reference.get();
            if (qrScanController == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (message.what) {
                case -2:
                    DebugLog.info("ctcdev", "scan 2: " + ("" + message.obj).length());
                    // obj is turned into text by concatenation, so a null obj arrives as the
                    // four-character text "null", not an empty string.
                    qrScanController.onScanned("" + message.obj);
                    return;
                case -1:
                    // -1 is only logged by length; it does not end the scan.
                    DebugLog.info("ctcdev", "scan 1: " + ("" + message.obj).length());
                    return;
                case 0:
                    qrScanController.launchCaptureActivity();
                    return;
                // 20001 and 1 are handled alike, both ending the scan through stop.
                case 20001:
                case 1:
                    qrScanController.stop();
                    return;
                default:
                    return;
            }
        }
    }

    public QrScanController(Activity activity) {
        super(activity);
        AppSession.getInstance().setPresenter(this);
        AppSession.getInstance().handler = this.handler;
    }

    public void startScan() {
        this.captureActivityClass = ReflectUtils.findClass("cn.galtatix.bga_qrcode_zxing.CaptureActivity");
        if (this.captureActivityClass != null) {
            try {
                Field declaredField = this.captureActivityClass.getDeclaredField("cHandler");
                // The field is set with a null target, which works only because cHandler is static
                // on the capture class.
                if (declaredField != null) {
                    declaredField.setAccessible(true);
                    declaredField.set(null, ReflectUtils.wrap(this.handler));
                }
                // The launch goes through the handler so the activity starts from the main thread
                // while this thread blocks in awaitMainThread.
                this.handler.obtainMessage(0).sendToTarget();
                awaitMainThread();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // Reached only when the capture class cannot be found; no activity is started and
        // awaitMainThread is not called.
        this.response.message = "请先集成扫码控件";
    }

    @Override
    public IntentFilter getFilter() {
        // The action string this presenter's receiver listens for.
        return new IntentFilter("QRCodeScannerImpl@CTID");
    }

    @Override
    public FactorsEnc getFactors() {
        return new FactorsEnc.Builder().verify().build();
    }

    private void launchCaptureActivity() {
        Intent intent = new Intent(this.activity, this.captureActivityClass);
        // A new task, so the activity can be started from a context that may not be an Activity
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
    }

    private void onScanned(String qrCode) {
        // With a scanTask set, the code goes to that task together with the handler, and no
        // message 1 is sent here.
        if (this.scanTask != null) {
            ApplyTask applyTask = ReflectUtils.cast(this.scanTask);
            applyTask.setQrCode(qrCode);
            applyTask.setHandler(this.handler);
            // Each scan creates a new cached thread pool just to run this one task.
            Executors.newCachedThreadPool().submit(applyTask);
            return;
        }
        // An empty scan leaves result and code as they were, but the scan is still ended below.
        if (!TextUtils.isEmpty(qrCode)) {
            this.response.result = qrCode;
            this.response.code = "0000";
        }
        // Stopping goes through the handler, so stop runs on the main thread even when onScanned
        // is called from elsewhere.
        this.handler.obtainMessage(1).sendToTarget();
    }

    @Override
    public String getResultValue() {
        return null;
    }
}
