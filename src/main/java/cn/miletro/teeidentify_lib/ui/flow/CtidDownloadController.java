/*
 * Drives credential download. The constructor publishes its main-thread handler and a wallet
 * service to the session. start() resets NFC reading and posts message -1, which shows a checking
 * page and submits the current task to a thread pool; an off-main-thread caller then blocks until
 * countDown(). The handler's message codes move the flow through ID-card reading, liveness, face
 * check, pin code and the download itself. DownloadCallable runs the download through
 * requestResult. Shared state is the session singleton plus the task, message and result fields
 * that background jobs write and getName() reads.
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.miletro.teeidentify_lib.nfc2.NfcReader;
import cn.miletro.teeidentify_lib.nfc.NfcReadHandler;
import cn.miletro.teeidentify_lib.hw_wallet.ResultData;
import cn.miletro.teeidentify_lib.hw_wallet.WalletCtidService;
import cn.miletro.teeidentify_lib.ui.ShowActivity;
import cn.miletro.teeidentify_lib.ui.StatusFragment;
import cn.miletro.teeidentify_lib.ui.download.BaseTask;
import cn.miletro.teeidentify_lib.ui.download.CtidTask;
import cn.miletro.teeidentify_lib.ui.download.DownloadTask;
import cn.miletro.teeidentify_lib.ui.download.RetryTask;
import cn.miletro.teeidentify_lib.ui.flow.model.StatusData;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.fragment.FaceStatus;
import cn.miletro.teeidentify_lib.ui.page.MessagePage;
import cn.miletro.teeidentify_lib.ui.page.StatusPage;
import cn.miletro.teeidentify_lib.util.ErrorMessages;
import cn.miletro.teeidentify_lib.util.ViewUtils;

import com.miletro.teeidentify_lib.R;
import com.miletro.teeidentify_lib.beans.FactorsEnc;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 功能描述: 证书同步
 */
public class CtidDownloadController extends ResultBasePresenter {

    /**
     * Latest background submission. stop() cancels it with interruption if it is still running.
     * Each submit replaces it, so only the newest job can be cancelled.
     */
    private Future<Boolean> downloadFuture;
    /**
     * Created in the constructor and passed by DownloadCallable to requestResult.
     */
    WalletCtidService hwWallet;
    /**
     * Current step object. start(), prepare() and startHwFlow() swap it, and DownloadCallable
     * builds its request parameters from it.
     */
    CtidTask task;
    /**
     * Text returned by getName(). Each step rewrites it, and DownloadCallable copies it from the
     * download result.
     */
    String message = "";
    /**
     * Built with the field initializers, before the constructor body publishes it to the session.
     */
    private DownloadHandler handler = new DownloadHandler(this);

    public CtidDownloadController(Activity activity) {
        super(activity);
        // Publishing the handler lets static requestResult post to it through the session, without
        // a controller reference.
        AppSession.getInstance().handler = handler;
        hwWallet = new WalletCtidService(this.activity);
        // Stored wrapped; other steps read the processor back through ViewUtils.
        AppSession.getInstance().setProcessor(ViewUtils.wrap(hwWallet));

        // checked starts true here and is set false when message 10001 starts liveness.
        config.name = this.activity.getString(R.string.download_ctid);
        config.checked = true;
    }

    /**
     * Each call replaces the session's presenter, NFC reader and read listener.
     */
    public void start() {
        AppSession.getInstance().setPresenter(this);
        AppSession.getInstance().nfcReader = new NfcReader.Builder().reset();
        AppSession.getInstance().readListener = new NfcReadHandler();

        task = new BaseTask(activity, this, "");
        // The existence check is posted as message -1 rather than called directly, so it runs on
        // the main looper.
        handler.obtainMessage(-1).sendToTarget();
        // A caller off the main thread waits until the flow releases it.
        awaitMainThread();
    }

    /**
     * Does nothing, so status results passed through this entry have no effect on the download
     * flow.
     */
    @Override
    public void start(StatusData statusData, Handler handler, Activity activity) {

    }

    /**
     * Stores the text, then sends a local broadcast; receivers that read getName() see the new
     * text.
     */
    public void setMessage(String msg) {
        message = msg;
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(""));
    }

    @Override
    public void stop() {
        // Counts down even when nothing was running, so a caller blocked in start() is always
        // released.
        if (downloadFuture != null && !downloadFuture.isDone()) {
            downloadFuture.cancel(true);
        }
        countDown();
    }

    @Override
    public String getName() {
        return message;
    }

    @Override
    public IntentFilter getFilter() {
        return new IntentFilter("");
    }

    @Override
    public FactorsEnc getFactors() {
        return new FactorsEnc.Builder().download().build();
    }

    /**
     * Entry used by OpenController's startHwFlow(). It runs the existence check with a
     * DownloadTask directly, without the handler or the wait that start() uses.
     */
    void prepare() {
        AppSession.getInstance().setPresenter(this);
        task = new DownloadTask(activity, this, "");
        checkCtidExists();
    }

    /**
     * Ends the current step and clears the view provider, then submits a RetryTask behind an empty
     * status page; reached through message 10100.
     */
    private void startHwFlow() {
        sendFinish("");
        AppSession.getInstance().setViewProvider(null);

        message = "";
        ShowActivity.startFragment(activity, StatusFragment.class);
        task = new RetryTask(activity, this, "");
        downloadFuture = Executors.newCachedThreadPool().submit(task);
    }

    /**
     * Reached through message -2. The tip goes through setMessage, so its broadcast is sent before
     * the pin-code page opens.
     */
    private void requestPinCode() {
        setMessage(activity.getString(R.string.tip_get_pin_code));
        AppSession.getInstance().navigator.showPincode(activity, "", "");
    }

    private void checkCtidExists() {
        // 显示loading
        message = activity.getString(R.string.check_if_ctid_is_exist);
        ShowActivity.startFragment(activity, StatusFragment.class);
        downloadFuture = Executors.newCachedThreadPool().submit(task);
    }

    /**
     * Message 10101 with a null payload calls this with show true, which restarts the status
     * fragment. Message 10004 passes false and skips that. The cover is posted 50 ms later while
     * DownloadCallable runs on a new pool; DownloadCallable hides the cover again.
     */
    public void download(boolean show) {
        if (show) {
            sendFinish("");
            AppSession.getInstance().setViewProvider(null);
            ShowActivity.startFragment(activity, StatusFragment.class);
        }
        setMessage("");
        handler.postDelayed(new DelayedDownloadRunnable(this), 50);
        downloadFuture = Executors.newCachedThreadPool().submit(new DownloadCallable(this));
    }

    /**
     * Runs the download synchronously on the calling thread and turns the outcome into a status
     * page and a user message. It returns null only for the unopened-certificate code, after
     * showing that page. Otherwise it returns the same ResultData with msg filled in.
     */
    public static ResultData requestResult(WalletCtidService service, WalletCtidService.DownloadParams params) {
        String msg = "";

        ResultData resultData = service.download(params);
        if (resultData.isSuccessful()) {
            AppSession.getInstance().showPage(
                    new StatusPage.Builder().useDefault().setTitle("").build()
            );
        } else {
            // The key at index 9 of commonErrors, compared as text, selects the
            // unopened-certificate page.
            if (resultData.resultCd.equals("" + ErrorMessages.commonErrors.keyAt(9))) {
                AppSession.getInstance().showPage(
                        new StatusPage.Builder().useUnopenedCert().build()
                );

                return null;
            }

            if (!resultData.resultCd.startsWith("")) {
                if (!TextUtils.isEmpty(resultData.msg) && resultData.msg.toLowerCase().contains("bind ctid")) {
                    AppSession.getInstance().handler.obtainMessage(-3).sendToTarget();
                }

                resultData.msg = "";
            }

            AppSession.getInstance().showPage(
                    new StatusPage.Builder().useDownloadFailed().build()
            );

            // With no message yet, the code is parsed as an integer and looked up in commonErrors.
            // A non-numeric code is caught and logged, leaving msg empty.
            if (TextUtils.isEmpty(resultData.msg)) {
                try {
                    msg = ErrorMessages.commonErrors.get(Integer.parseInt(resultData.resultCd));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (TextUtils.isEmpty(msg)) {
                msg = "";
            }

        }


        // A message already on the result is kept in preference to the looked-up one.
        if (TextUtils.isEmpty(resultData.msg)) {
            resultData.msg = msg;
        }

        return resultData;
    }

    /**
     * Bound to the main looper, so every case runs on the UI thread even when posted from pool
     * threads.
     */
    private static class DownloadHandler extends Handler {

        private WeakReference<CtidDownloadController> ownerRef;

        DownloadHandler(CtidDownloadController owner) {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final CtidDownloadController owner = ownerRef.get();
            if (owner == null) {
                removeCallbacksAndMessages(null);
                return;
            }

            switch (msg.what) {
                case -3:
                    // Writes the bound flag as true to private shared preferences; apply() saves
                    // it asynchronously.
                    owner.activity.getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("Cplc_already_bind_ctid", true).apply();
                    break;
                // Ends the current step, then asks for the pin code.
                case -2:
                    owner.sendFinish("");
                    owner.requestPinCode();
                    break;
                case -1:
                    owner.checkCtidExists();
                    break;
                case 0:
                    AppSession.getInstance().navigator.startReadIdCard(owner.activity);
                    break;
                case 10001:
                    owner.config.checked = false;
                    AppSession.getInstance().navigator.startLiveness(owner.activity);
                    break;
                case 10002:
                    // A payload that is not a FaceStatus, including null, is ignored.
                    if (!(msg.obj instanceof FaceStatus)) {
                        break;
                    }

                    FaceStatus faceStatus = ViewUtils.unwrap(msg.obj);
                    // A real face continues through 10101 with a null payload, which download()
                    // treats as show true. Any other face result shows its status text on a
                    // message page.
                    if (faceStatus.isRealFace()) {
                        // 如果是真人
                        obtainMessage(10101).sendToTarget();
                    } else {
                        AppSession.getInstance().showPage(
                                new MessagePage(faceStatus.getStatusText())
                        );

                        ShowActivity.startFragment(owner.activity, StatusFragment.class);
                    }
                    break;
                case 10004:
                    // Waits 300 ms and passes false, so the download runs without restarting the
                    // status fragment.
                    sendMessageDelayed(obtainMessage(10101, false), 300);
                    break;
                case 10100:
                    owner.startHwFlow();
                    break;
                case 10101:
                    owner.download(
                            msg.obj == null || ((Boolean) msg.obj)
                    );
                    break;
                case 20001:
                    // Cleared before stop(), so later messages find no owner and empty the queue.
                    ownerRef.clear();
                    owner.stop();
                    break;
                default:
                    break;
            }
        }
    }
}
