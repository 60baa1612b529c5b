/*
 * Drives an NFC ID-card read screen. attach stores the activity, a main-looper result handler and
 * an optional command from the launch intent. onCreate checks NFC support and state and builds a
 * TeeRegClient shared through AppSession, and onResume and onDestroy start and stop the NFC
 * listener. Each new intent clears the hint and is posted to RequestDispatcher as a
 * ParseNfcIntentTask, which calls handleNfcInfo. That method reads the card, stores a CardResult
 * in the session and reports by message: -1 shows an error that a delayed -2 clears, 0 carries a
 * StatusData to the session flow, and 3 asks the user to remove the card.
 */
package cn.miletro.teeidentify_lib.nfc;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.galtatix.support.Base64Utils;
import cn.galtatix.support.RequestDispatcher;
import cn.miletro.teeidentify_lib.identify.TeeIdentifier.IdentifyParams;
import cn.miletro.teeidentify_lib.ui.ReadIDCardActivity;
import cn.miletro.teeidentify_lib.ui.flow.OpenController;
import cn.miletro.teeidentify_lib.ui.flow.model.StatusData;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.util.ErrorMessages;
import cn.miletro.teeidentify_lib.util.ToastUtils;
import cn.miletro.teeidentify_lib.util.ViewUtils;

import com.galtatix.nfc.CardResult;
import com.galtatix.teeregctid.TeeRegClient;
import com.galtatix.teeregctid.bean.RegInitPara;
import com.galtatix.teeregctid.bean.RetData;
import com.miletro.teeidentify_lib.R;
import com.lz.nfc.handler.ReadNfcHandler;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ReadIdCardPresenter implements ActivityDelegate<ReadIDCardActivity> {
    private ReadIDCardActivity activity;
    private ReadResultHandler resultHandler;
    private TeeRegClient teeRegClient;
    private ReadNfcHandler nfcHandler;
    private String cmd;

    @Override
    public void attach(ReadIDCardActivity readIDCardActivity) {
        // Must precede onCreate and onNewIntent, which use activity and resultHandler.
        this.activity = ViewUtils.checkNotNull(readIDCardActivity);
        this.resultHandler = new ReadResultHandler(readIDCardActivity);
        this.cmd = readIDCardActivity.getIntent().getStringExtra("@CMD");
    }

    @Override
    public void onCreate() {
        nfcHandler = new ReadNfcHandler(activity);
        // If NFC is unsupported or cannot be opened, the activity finishes and teeRegClient is
        // never created.
        if (!nfcHandler.EnableSystemNFCMessage()) {
            ToastUtils.showToast(activity, activity.getString(R.string.device_no_support_nfc));
            activity.finish();
            return;
        }
        if (!nfcHandler.openNfc()) {
            ToastUtils.showToast(activity, activity.getString(R.string.please_turn_on_nfc));
            activity.finish();
            return;
        }
        RegInitPara para = new RegInitPara(activity, nfcHandler);
        if (!TextUtils.isEmpty(cmd)) {
            para.cmd = cmd;
        }
        teeRegClient = new TeeRegClient(para);
        AppSession.getInstance().teeRegClient = teeRegClient;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // nfcHandler is null only if onCreate has not run.
        if (nfcHandler != null) {
            nfcHandler.startNFC_Listener();
        }
    }

    @Override
    public void onDestroy() {
        if (nfcHandler != null) {
            nfcHandler.stopNFC_Listener();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Cancels a pending delayed clear from an earlier failure, so it cannot blank the hint
        // while this read is handled.
        resultHandler.removeMessages(-2);
        activity.showHint("");
        RequestDispatcher.getInstance().post(new ParseNfcIntentTask(this, intent));
    }

    final void handleNfcInfo(Intent intent) {
        RetData retData = null;
        try {
            // Any exception leaves retData null, which is reported as a read failure.
            retData = teeRegClient.readIdCard(intent);
        } catch (Exception ignored) {
        }
        // A new CardResult replaces the session's one before the null check, so a failed read
        // leaves an empty result.
        CardResult cardResult = new CardResult();
        AppSession.getInstance().cardResult = cardResult;
        if ((retData == null)) {
            resultHandler.obtainMessage(-1,
                    activity.getString(R.string.read_idcard_failed)
            ).sendToTarget();
            return;
        }
        DebugLog.info("ctcdev", "handleNfcInfo: " + retData.code + "[" + retData.msg + "]");
        cardResult.setCode(retData.code);
        cardResult.setData(retData.dnData);
        // Codes above 0x64 (100) are failures regardless of msg.
        if (retData.code > 0x64) {
            resultHandler.obtainMessage(-1,
                    activity.getString(R.string.read_idcard_failed)
            ).sendToTarget();
        } else if (ErrorMessages.certificateStatus.indexOfKey(retData.code) >= 0) {
            // Reached when the code is a key in ErrorMessages.certificateStatus; these codes count
            // as a successful read.
            IdentifyParams params = AppSession.getInstance().identifyParams;
            // The card check runs only for an OpenController flow with a non-empty sessionId. The
            // uppercased sessionId must equal the dnHash of the card data.
            if (params != null && !TextUtils.isEmpty(params.sessionId) && AppSession.getInstance().flow instanceof OpenController) {
                String dnHash = Base64Utils.dnHash(retData.dnData, activity);
                boolean isTheSameIDCard = params.sessionId.toUpperCase(Locale.US).equals(dnHash);
                DebugLog.info("ctcdev", "isTheSameIDCard: " + isTheSameIDCard);
                if (!isTheSameIDCard) {
                    // On a mismatch no message is sent and no -2 is scheduled, so this hint stays
                    // until the next intent.
                    activity.showHint(
                            activity.getString(R.string.tip_ctid_no_match_idcard));
                    return;
                }
            }
            StatusData statusData = new StatusData();
            statusData.msg = retData.msg;
            // resultCd is the code in decimal text; code 5 gives "5".
            statusData.resultCd = "" + retData.code;
            statusData.code = retData.code;
            resultHandler.obtainMessage(0, statusData).sendToTarget();
        } else {
            // An all-digit msg is a key into readErrors; for example, "12" shows readErrors entry
            // 12.
            if (TextUtils.isDigitsOnly(retData.msg)) {
                int id = Integer.parseInt(retData.msg);
                resultHandler.obtainMessage(-1,
                        ErrorMessages.readErrors.get(id)
                ).sendToTarget();
            } else {
                // Null or empty msg becomes "", so the hint never shows "null".
                if (TextUtils.isEmpty(retData.msg)) {
                    retData.msg = "";
                }
                resultHandler.obtainMessage(-1, retData.msg
                ).sendToTarget();
            }
        }
    }

    /**
     * Static, and holding the activity weakly, so queued messages do not keep a closed activity
     * reachable.
     */
    private static class ReadResultHandler extends Handler {
        private WeakReference<ReadIDCardActivity> activityRef;

        ReadResultHandler(ReadIDCardActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReadIDCardActivity activity = activityRef.get();
            if (activity == null) {
                // Once the activity is collected, every pending message and callback is dropped.
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                case -2:
                    activity.showHint("");
                    break;
                case -1:
                    // The error stays for 2000 ms, then -2 clears it unless onNewIntent removed
                    // that message first.
                    sendEmptyMessageDelayed(-2, 2000);
                    activity.showHint("" + msg.obj);
                    break;
                case 0:
                    // While identifying, the session flow continues with the status data, this
                    // handler and the activity. Otherwise 3 is queued and the activity finishes;
                    // the weakly held activity still handles 3 if it has not been collected.
                    if (AppSession.getInstance().isIdentifying()) {
                        StatusData data = (StatusData) msg.obj;
                        AppSession.getInstance().flow.start(data, this, activity);
                    } else {
                        obtainMessage(3).sendToTarget();
                        activity.finish();
                    }
                    break;
                case 3:
                    // Uses the loading view's message when present, else a toast, then clears the
                    // hint.
                    if (activity.getLoadingView() != null) {
                        activity.getLoadingView().setMessage(activity.getString(R.string.please_pick_card_up));
                    } else {
                        ToastUtils.showToast(activity, activity.getString(R.string.please_pick_card_up));
                    }
                    activity.showHint(null);
                    break;
                default:
                    break;
            }
        }
    }
}
