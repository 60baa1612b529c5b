/*
 * Base presenter for the ID-card reading activity. attach builds an NFC reader, and it finishes
 * the activity when the reader cannot be prepared or NFC is switched off. UI updates arrive
 * through a main-looper handler exposed by getHandler: message 0 passes StatusData to the session
 * flow, while messages 3 and -1 show text in the loading view or, if there is none, as a toast.
 * onPause and onDestroy both call disableForeground on the reader.
 */
package cn.miletro.teeidentify_lib.nfc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.miletro.teeidentify_lib.nfc2.NfcReader;
import cn.miletro.teeidentify_lib.util.ToastUtils;
import cn.miletro.teeidentify_lib.util.ViewUtils;
import cn.miletro.teeidentify_lib.ui.ReadIDCardActivity;
import cn.miletro.teeidentify_lib.ui.flow.model.StatusData;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

import com.miletro.teeidentify_lib.R;

import java.lang.ref.WeakReference;

public abstract class ReadCardPresenter implements ActivityDelegate<ReadIDCardActivity> {
    NfcReader nfcReader;

    ReadIDCardActivity activity;
    private ReadCardHandler handler;

    /**
     * The handler is a static nested class holding only a weak reference, so pending messages do
     * not keep the activity strongly reachable.
     */
    private static class ReadCardHandler extends Handler {
        private WeakReference<ReadIDCardActivity> activityRef;

        ReadCardHandler(ReadIDCardActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReadIDCardActivity activity = activityRef.get();
            // Once the activity has been collected, all pending messages are dropped because there
            // is nothing left to update.
            if (activity == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                // 状态更新
                case 0:
                    // msg.obj must be a StatusData or the cast throws. The flow also receives this
                    // handler and the live activity.
                    AppSession.getInstance().flow.start((StatusData) msg.obj, this, activity);
                    break;
                // 提示拿开卡片
                case 3: {
                    if (activity.getLoadingView() != null) {
                        activity.getLoadingView().showMessage(
                                activity.getString(R.string.please_pick_card_up));
                    } else {
                        ToastUtils.showToast(activity, activity.getString(R.string.please_pick_card_up));
                    }
                    break;
                }
                // 显示提示信息
                case -1: {
                    if (activity.getLoadingView() != null) {
                        // Concatenating with an empty string turns any obj into text, so a null
                        // obj is shown as "null".
                        activity.getLoadingView().showMessage(msg.obj + "");
                    } else {
                        ToastUtils.showToast(activity, msg.obj + "");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void attach(ReadIDCardActivity activity) {
        this.activity = ViewUtils.checkNotNull(activity);
        this.handler = new ReadCardHandler(activity);

        // A builder stored in the session takes priority. Otherwise a fresh builder, after
        // reset(), is built for this activity.
        if (AppSession.getInstance().nfcReader != null) {
            nfcReader = AppSession.getInstance().nfcReader.build(activity);
        } else {
            nfcReader = new NfcReader.Builder()
                    .reset()
                    .build(activity);
        }
        // If the reader cannot be prepared, the message is shown, the session handler (when set)
        // gets code 20001, and the activity finishes. The return skips the enabled check.
        if (!nfcReader.prepare()) {
            // The text is queued on the main looper, so it is shown after attach returns and after
            // finish has been requested.
            handler.obtainMessage(-1, activity.getString(R.string.device_no_support_nfc)).sendToTarget();
            Handler statusHandler = AppSession.getInstance().handler;
            if (statusHandler != null){
                statusHandler.obtainMessage(20001).sendToTarget();
            }
            activity.finish();
            return;
        }
        // NFC that is present but switched off takes the same path with a different message.
        if (!nfcReader.isNfcEnabled()) {
            handler.obtainMessage(-1, activity.getString(R.string.please_turn_on_nfc)).sendToTarget();
            Handler statusHandler = AppSession.getInstance().handler;
            if (statusHandler != null){
                statusHandler.obtainMessage(20001).sendToTarget();
            }
            activity.finish();
        }
    }

    @Override
    public void onPause() {
        // The null check covers calls made before attach has built a reader.
        if (nfcReader != null)
            nfcReader.disableForeground();
    }

    @Override
    public void onDestroy() {
        if (nfcReader!= null)
            nfcReader.disableForeground();
    }

    public Handler getHandler() {
        return handler;
    }
}
