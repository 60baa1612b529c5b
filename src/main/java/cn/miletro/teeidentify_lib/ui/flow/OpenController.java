/*
 * Drives opening a credential. start() installs a direct data processor and an ID-card read
 * listener in the session, opens ID-card reading and blocks an off-main-thread caller. Status
 * results arrive in start(StatusData, ...). Some certificate codes lead to a failed page or the
 * unlock dialog and release the caller; the rest go on to liveness through message 10001. The
 * main-thread handler then routes face check, phone entry, pin code, the status screen with the
 * registration request, and the hand-over to download. getName() reports the message field that
 * the handler rewrites.
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import cn.miletro.teeidentify_lib.third.Result;
import cn.galtatix.support.RequestDispatcher;
import cn.miletro.teeidentify_lib.core.navigation.StatusNavigator;
import cn.miletro.teeidentify_lib.nfc.ReadIdCardPresenter;
import cn.miletro.teeidentify_lib.processor.DirectDataProcessor;
import cn.miletro.teeidentify_lib.hw_wallet.CtidApi;
import cn.miletro.teeidentify_lib.hw_wallet.WalletCtidService;
import cn.miletro.teeidentify_lib.ui.InputPhoneFragment;
import cn.miletro.teeidentify_lib.ui.ShowActivity;
import cn.miletro.teeidentify_lib.ui.StatusFragment;
import cn.miletro.teeidentify_lib.ui.flow.model.StatusData;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.fragment.FaceStatus;
import cn.miletro.teeidentify_lib.ui.page.FailedPage;
import cn.miletro.teeidentify_lib.ui.page.MessagePage;
import cn.miletro.teeidentify_lib.ui.widgets.DownloadDialog;
import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.util.ErrorMessages;
import cn.miletro.teeidentify_lib.util.ViewUtils;

import com.miletro.teeidentify_lib.R;
import com.miletro.teeidentify_lib.beans.FactorsEnc;

import java.lang.ref.WeakReference;

public class OpenController extends BasePresenter {
    /**
     * Passed as the last argument to showPincode in case 10003.
     */
    private final String errorText = "凭证开通异常";
    /**
     * Set in start(); startHwFlow() checks whether it is a WalletCtidService.
     */
    private CtidApi walletHelper;
    /**
     * Built with the field initializers and published to the session in the constructor.
     */
    OpenHandler uiHandler = new OpenHandler(this);
    String message = "";
    /**
     * Static, so it is shared by every instance. When true, a real face skips phone entry: a fixed
     * number is saved and pin-code entry starts at once.
     */
    public static boolean testMode = false;

    /**
     * Extras are added only for a non-null bundle; the broadcast is sent either way.
     */
    public static void broadcastResult(Context context, Bundle bundle) {
        Intent intent = new Intent("");
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void initSsl() {
        // OpenNotifier is scheduled 50 ms ahead on the UI handler while RegisterTask goes to the
        // request dispatcher.
        uiHandler.postDelayed(new OpenNotifier(this), 50);
        RequestDispatcher.getInstance().post(new RegisterTask(this));
    }

    public OpenController(Activity activity) {
        super(activity);
        AppSession.getInstance().handler = uiHandler;
        config.checked = true;
        config.name = this.activity.getString(R.string.open_ctid);
    }

    /**
     * Each call replaces the session's presenter, processor and read listener before reading
     * starts.
     */
    public void start() {
        AppSession.getInstance().setPresenter(this);
        this.walletHelper = new DirectDataProcessor(activity);
        AppSession.getInstance().setProcessor(ViewUtils.wrap(walletHelper));
        AppSession.getInstance().readListener = new ReadIdCardPresenter();
        AppSession.getInstance().navigator.startReadIdCard(activity);
        // A caller off the main thread waits until the flow releases it.
        awaitMainThread();
    }

    @Override
    public void start(final StatusData data, Handler handler, Activity activity) {
        if (data == null) {
            return;
        }

        // The failure block is skipped when the status succeeded or resultCd equals key 0 or key 3
        // of certificateStatus as text. Key 1 shows the failed page and finishes the activity. Key
        // 2 opens the unlock dialog without finishing. Any other failing code only counts down.
        if (!data.isSuccessful() && !("" + ErrorMessages.certificateStatus.keyAt(0)).equals(data.resultCd)
                && !("" + ErrorMessages.certificateStatus.keyAt(3)).equals(data.resultCd)) {
            if (("" + ErrorMessages.certificateStatus.keyAt(1)).equals(data.resultCd)) {
                AppSession.getInstance().showPage(new FailedPage());
                ShowActivity.startFragment(activity, StatusFragment.class);

                activity.finish();
            } else if (("" + ErrorMessages.certificateStatus.keyAt(2)).equals(data.resultCd)) {
                ConfirmController.showUnlockDialog(activity);
            }
            // The flow ends on these pages, so a waiting caller is released.
            countDown();
            return;
        }

        // Message 3 goes to the caller's handler, then 10001 starts liveness on this controller's
        // handler.
        handler.obtainMessage(3).sendToTarget();
        uiHandler.obtainMessage(10001).sendToTarget();

        activity.finish();
    }

    @Override
    public String getName() {
        return message;
    }

    @Override
    public IntentFilter getFilter() {
        return new IntentFilter("CTID$open");
    }

    @Override
    public FactorsEnc getFactors() {
        return new FactorsEnc.Builder().open().build();
    }

    /**
     * Boolean true reopens ID-card reading and false shows a short toast. A nested Result shows
     * the outer result's msg. Any other value does nothing.
     */
    private void showResult(Result result) {
        if (result.value instanceof Boolean) {
            if ((Boolean) result.value) {
                AppSession.getInstance().navigator.startReadIdCard(activity);
            } else {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
        } else if (result.value instanceof Result) {
            Toast toast = Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void startHwFlow() {
        // With a wallet service, CtidDownloadController takes over through prepare(). Otherwise a
        // local broadcast carries Immediately=true.
        if (walletHelper instanceof WalletCtidService) {
            CtidDownloadController ctidDownloadController = new CtidDownloadController(activity);
            ctidDownloadController.prepare();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Immediately", true);

            broadcastResult(activity, bundle);
        }
    }

    private void showPhoneDialog() {
        // Only the right listener is set, a ConfirmClickListener bound to this controller.
        DownloadDialog dialog = new DownloadDialog.DialogBuilder()
                .setRightListener(new ConfirmClickListener(this))
                .build(activity);
        dialog.show();
    }


    /**
     * Main-looper handler that holds the controller weakly and keeps the loading dialog between
     * cases -13 and -1.
     */
    static class OpenHandler extends Handler {

        /**
         * Set only in case -13. Case -1 dismisses it, so -13 must arrive before any -1 that
         * carries a Result.
         */
        DownloadDialog dialog;
        private WeakReference<OpenController> ownerRef;

        OpenHandler(OpenController owner) {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            OpenController owner = ownerRef.get();
            if (owner == null) {
                removeCallbacksAndMessages(null);
                return;
            }

            switch (msg.what) {
                case -1: {
                    DebugLog.info("ctcdev", "ssl init back: ");
                    if (msg.obj instanceof Result) {
                        dialog.dismiss();
                        owner.showResult((Result) msg.obj);
                    }
                    break;
                }
                case -13: {
                    dialog = DownloadDialog.createLoadingDialog(owner.activity, "");
                    dialog.show();
                    break;
                }
                case 10002:
                    // The text "null" means no message to show. It stays when the face is real or
                    // when the payload is neither a FaceStatus nor a String.
                    String tip = "null";
                    if (msg.obj instanceof FaceStatus) {
                        FaceStatus faceStatus = ViewUtils.unwrap(msg.obj);
                        if (faceStatus.isRealFace()) {
                            if (testMode) {
                                // 如果是测试模式，直接通过
                                AppSession.getInstance().savePhoneNumber(owner.activity, "11111111111");
                                obtainMessage(10003).sendToTarget();
                            } else {
                                ShowActivity.startFragment(owner.activity, InputPhoneFragment.class);
                            }
                        } else {
                            tip = faceStatus.getStatusText();
                        }
                    } else if (msg.obj instanceof String) {
                        tip = "" + msg.obj;
                    }

                    if (!"null".equals(tip)) {
                        // The page's cancel text comes from open_cancelled, and the fragment is
                        // started with FLAG_ACTIVITY_NEW_TASK.
                        MessagePage page = new MessagePage(tip, false);
                        page.setCancelText(owner.activity.getString(R.string.open_cancelled));
                        AppSession.getInstance().showPage(page);

                        ShowActivity.startFragmentWithFlags(
                                owner.activity, StatusFragment.class,
                                Intent.FLAG_ACTIVITY_NEW_TASK
                        );
                    }
                    break;
                case 10001:
                    AppSession.getInstance().navigator.startLiveness(owner.activity);
                    break;
                case -12:
                    // Shows the inherited result's message as a toast; result must be set before
                    // -12 arrives.
                    Toast.makeText(owner.activity, owner.result.message, Toast.LENGTH_SHORT).show();
                    break;
                case 10003:
                    // getName() returns the pin-code tip while the pin-code page opens with
                    // errorText.
                    owner.message = owner.activity.getString(R.string.tip_get_pin_code);
                    AppSession.getInstance().navigator.showPincode(owner.activity, "", owner.errorText);
                    break;

                case 10101:
                    // Hands over to the download or broadcast path chosen by the processor type.
                    owner.startHwFlow();
                    break;
                case 10102:
                    owner.showPhoneDialog();
                    break;
                case 10004:
                    // Clears the message and shows the status screen with an empty action, then
                    // initSsl() starts the registration request.
                    owner.message = "";
                    ((StatusNavigator) ViewUtils.unwrap(AppSession.getInstance().navigator)).showStatus(owner.activity, "");

                    owner.initSsl();
                    break;
            }
        }
    }
}
