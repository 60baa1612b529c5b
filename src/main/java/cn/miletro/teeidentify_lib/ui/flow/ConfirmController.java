/*
 * Runs one confirm step of an identity flow, with behaviour supplied through a ConfirmInfo.
 * start() checks the incoming status. On success it tells the caller's handler and moves to
 * pin-code entry. On failure it shows a warning page and stops. Message 10004 on the controller's
 * handler shows a status screen and launches the confirm work: ConfirmRunnable runs on the UI
 * handler while ConfirmTask runs on a pool thread. The message field is rewritten at each step and
 * is what getName() reports.
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.galtatix.support.AuthRequestBuilder;
import cn.miletro.net.service.model.AuthRequest;
import cn.miletro.teeidentify_lib.core.navigation.StatusNavigator;
import cn.miletro.teeidentify_lib.ui.ShowActivity;
import cn.miletro.teeidentify_lib.ui.StatusFragment;
import cn.miletro.teeidentify_lib.ui.flow.model.StatusData;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.page.StatusPage;
import cn.miletro.teeidentify_lib.ui.widgets.DownloadDialog;
import cn.miletro.teeidentify_lib.util.ErrorMessages;
import cn.miletro.teeidentify_lib.util.ViewUtils;

import com.miletro.teeidentify_lib.R;
import com.miletro.teeidentify_lib.beans.FactorsEnc;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

public class ConfirmController extends BasePresenter {

    /**
     * Text returned by getName(); handler cases 10001 and 10004 overwrite it.
     */
    String message;
    /**
     * Used for the IntentFilter in getFilter() and passed to the navigator, ConfirmRunnable and
     * ConfirmTask, so the broadcast ConfirmTask sends matches this filter.
     */
    String action;
    private ConfirmHandler uiHandler;
    /**
     * Must be set before start() or any handler message runs, since both read it directly.
     */
    ConfirmInfo info;

    protected ConfirmController() {
        super(null);
    }

    @Override
    public void start(StatusData data, Handler handler, Activity activity) {
        // A null status returns at once, without finishing the activity or sending any message.
        if (data == null) {
            return;
        }

        // Success sends message 3 to the caller's handler, then 10001 to this controller's
        // handler, which opens pin-code entry.
        if (info.isSuccess(data.resultCd)) {
            handler.obtainMessage(3).sendToTarget();
            uiHandler.obtainMessage(10001).sendToTarget();
        } else {
            // The page text is looked up in certificateStatus by data.code, while the branch was
            // chosen on data.resultCd.
            AppSession.getInstance().showPage(
                    new StatusPage.Builder().useWarning().setTitle(info.getFailureTitle())
                            .setMessage(ErrorMessages.certificateStatus.get(data.code))
                            .build()
            );

            // Starts the fragment from the inherited activity field, while finish() below acts on
            // the activity parameter.
            ShowActivity.startFragment(this.activity, StatusFragment.class);
            uiHandler.obtainMessage(20001).sendToTarget();
        }

        // Both branches end here; the queued messages are handled later on their handlers'
        // loopers.
        activity.finish();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public String getName() {
        return message;
    }

    @Override
    public IntentFilter getFilter() {
        return new IntentFilter(action);
    }

    @Override
    public FactorsEnc getFactors() {
        return new FactorsEnc.Builder().confirm().build();
    }

    /**
     * Each call creates a new cached thread pool, so the delayed uncover and ConfirmTask's work
     * run concurrently.
     */
    private void startConfirm() {
        uiHandler.postDelayed(new ConfirmRunnable(this), 50);
        Executors.newCachedThreadPool().submit(new ConfirmTask(this));
    }

    /**
     * Two-button dialog offering to unfreeze the credential. The left button only finishes the
     * activity; the right one broadcasts locally and then finishes. OpenController also opens it
     * for one certificate status.
     */
    static void showUnlockDialog(Activity activity) {
        DownloadDialog dialog = new DownloadDialog.DialogBuilder()
                .setDescription("您的凭证已冻结，是否立即解冻？")
                .setLeftText("")
                .setLeftListener(new FinishClickListener(activity))
                .setRightText("")
                .setRightListener(new CancelClickListener(activity))
                .build(activity);

        dialog.show();
    }

    private static class ConfirmHandler extends Handler {
        /**
         * Weak reference, so queued messages do not keep the controller alive; a cleared reference
         * makes the handler drop all pending work.
         */
        private WeakReference<ConfirmController> ownerRef;

        @Override
        public void handleMessage(Message msg) {
            ConfirmController owner = ownerRef.get();
            if (owner == null) {
                removeCallbacksAndMessages(null);
                return;
            }

            switch (msg.what) {
                case 0:
                    // ID-card reading is opened with an empty extras bundle.
                    Bundle bundle = new Bundle();
                    AppSession.getInstance().navigator.startReadIdCardWithExtras(owner.activity, bundle);
                    break;

                case 20001:
                    // A result code of "-1" is rewritten to "USER_CANCEL" before stopping, so the
                    // stopped flow reports it as a user cancel.
                    if ("-1".equals(owner.result.code)) {
                        owner.result.code = "USER_CANCEL";
                    }

                    // Cleared before stop(), so any later message finds no owner and empties the
                    // queue.
                    ownerRef.clear();
                    owner.stop();
                    break;
                case 10001:
                    // getName() now returns the pin-code tip while the pin-code page opens with
                    // info's message.
                    owner.message = owner.activity.getString(R.string.tip_get_pin_code);
                    AppSession.getInstance().navigator.showPincode(owner.activity, owner.action, owner.info.getMessage());
                    break;
                case 10004:
                    // The status text is built from config.name before the status screen is shown
                    // and startConfirm() launches the work.
                    owner.message = "" + owner.config.name + "";
                    ((StatusNavigator) ViewUtils.unwrap(AppSession.getInstance().navigator)).showStatus(owner.activity, owner.action);
                    owner.startConfirm();
                    break;
            }
        }
    }

    /**
     * isSuccess picks the branch in start(), the titles and message label the status pages, and
     * getRequest/getRequestBuilder feed the authentication call in ConfirmTask.
     */
    public interface ConfirmInfo {
        boolean isSuccess(String code);

        String getSuccessTitle();

        String getFailureTitle();

        String getMessage();

        AuthRequest getRequest();

        AuthRequestBuilder getRequestBuilder();
    }
}
