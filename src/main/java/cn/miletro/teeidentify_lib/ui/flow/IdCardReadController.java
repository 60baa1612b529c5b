/*
 * Runs an ID card read and turns its outcome into this presenter's result. startReading fills the
 * shared AppSession with this presenter, its reading components and the main-thread handler. It
 * then posts message 0 so the navigator starts the read on the main thread, and calls
 * awaitMainThread. Outcomes come back as messages to the handler: 10001 carries the card output
 * and sets the result fields. Both 10001 and 20001 end in countDown, while any other code changes
 * nothing.
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.galtatix.nfcidentify.bean.InputAuthIDCard;
import cn.galtatix.nfcidentify.bean.OutputAuthIDCard;
import cn.miletro.teeidentify_lib.core.navigation.DefaultNavigator;
import cn.miletro.teeidentify_lib.certificate.EcCertificateChainProvider;
import cn.miletro.teeidentify_lib.hw_wallet.ResultData;
import cn.miletro.teeidentify_lib.nfc.NfcAuthHandler;
import cn.miletro.teeidentify_lib.processor.DefaultDataProcessor;
import cn.miletro.teeidentify_lib.util.ReflectUtils;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

import com.miletro.teeidentify_lib.beans.FactorsEnc;

import java.lang.ref.WeakReference;

public class IdCardReadController extends ResultBasePresenter {
    public InputAuthIDCard input;
    public OutputAuthIDCard output;
    /**
     * Created with the controller, so the same main-looper handler is the one placed in AppSession
     * and the one that receives message 0.
     */
    private IdCardHandler handler = new IdCardHandler(this);

    private static class IdCardHandler extends Handler {
        private WeakReference<IdCardReadController> reference;

        IdCardHandler(IdCardReadController idCardReadController) {
            super(Looper.getMainLooper());
            this.reference = new WeakReference<>(idCardReadController);
        }

        public void handleMessage(Message message) {
            // The controller is held weakly; once it has been collected, every pending message is
            // dropped instead of being handled against nothing.
            IdCardReadController idCardReadController = this.reference.get();
            if (idCardReadController == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (message.what) {
                case 0:
                    AppSession.getInstance().navigator.startReadIdCard(idCardReadController.activity);
                    return;
                case 10001:
                    // A 10001 whose obj is not an OutputAuthIDCard stores nothing but still falls
                    // through to countDown.
                    if (message.obj instanceof OutputAuthIDCard) {
                        idCardReadController.output = ReflectUtils.cast(message.obj);
                        // Only code 0 sets resultCd to "0"; on any other code only the failure
                        // message is written and resultCd keeps its earlier value.
                        if (idCardReadController.output.code == 0) {
                            idCardReadController.result.resultCd = "0";
                            idCardReadController.result.msg = "读卡成功";
                        } else {
                            idCardReadController.result.msg = "读卡失败";
                        }
                    }
                    break;
                // 20001 leaves the result untouched and only reaches countDown.
                case 20001:
                    break;
                default:
                    return;
            }
            // Reached only from 10001 and 20001, because message 0 and unknown codes return before
            // this point.
            idCardReadController.countDown();
        }
    }

    @Override
    public Object getResultObject() {
        return getResultData();
    }

    public IdCardReadController(Activity activity) {
        super(activity);
    }

    /**
     * The session fields are all assigned before message 0 is posted, so the navigator call made
     * by the handler sees this presenter's components.
     */
    public void startReading() {
        AppSession.getInstance().setPresenter(this);
        AppSession.getInstance().navigator = new DefaultNavigator();
        AppSession.getInstance().dataProcessor = new DefaultDataProcessor(this.activity);
        AppSession.getInstance().readListener = new NfcAuthHandler();
        AppSession.getInstance().certificateSource = new EcCertificateChainProvider(this.activity);
        AppSession.getInstance().handler = this.handler;
        // Static flag, so the setting applies to every EcCertificateChainProvider and not just the
        // one created above.
        EcCertificateChainProvider.enabled = true;
        this.handler.obtainMessage(0).sendToTarget();
        awaitMainThread();
    }

    @Override
    public ResultData getResultData() {
        return super.getResultData();
    }

    @Override
    public FactorsEnc getFactors() {
        return new FactorsEnc.Builder().verify().build();
    }

    @Override
    public String getResultValue() {
        // Always null; callers get the outcome through getResultData instead.
        return null;
    }
}
