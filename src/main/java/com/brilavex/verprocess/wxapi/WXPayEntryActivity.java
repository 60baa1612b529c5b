/*
 * Runs the payment step of a multi-screen process. On start it fetches the fee from a server and
 * shows it. The user then pays through the Alipay SDK or the WeChat SDK, and once the SDK reports
 * success the server is asked to confirm the payment before the step is broadcast as done and the
 * screen closes. Each network call runs on its own thread, stores the raw reply in a field and
 * posts a message code to mHandler, which runs on the main thread, dismisses the progress dialog
 * and passes the stored reply to the matching parse method. The payment type, trade number and fee
 * are written into ProcessValues for code outside this screen.
 */
package com.brilavex.verprocess.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.velratix.BaseActivity;
import com.velratix.httputil.HttpSendUtil;
import com.velratix.tools.Params;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.R;
import com.ralvitra.liveness.sample.pay.PayResult;
import com.ralvitra.liveness.sample.process.ProcessValues;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velratix.bean.Values;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    public static final String PID = "YOUR_ALIPAY_PID";

    public static final String RSA2_PRIVATE = "";
    public static final String RSA_PRIVATE = "";
    /**
     * Created in onCreate before handleIntent is first called; onCreate and onNewIntent both pass
     * intents to it so WeChat callbacks reach onReq and onResp, and wechatPay uses it to start a
     * payment.
     */
    private IWXAPI api;
    private  RelativeLayout btn_back;
    @Override
    protected void onResume() {
        super.onResume();
    }
    public static final String TARGET_ID = "201711271315";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        tv_money = findViewById(R.id.tv_money);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new Btnback());

        alertDialog = new AlertDialog.Builder(this);
        // The same app id is passed to registerApp on the next line, so the two calls must change
        // together.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // The dialog stays up until mHandler receives whatever runFee posts, because every handled
        // message first calls SSUtil.disDig.
        SSUtil.showDig(ProcessValues.payGetFee, this);
        // If this activity was started with a WeChat SDK result intent, that result is dispatched
        // to onResp here.
        api.handleIntent(getIntent(), this);

        // The fee request runs off the main thread because Android does not allow network calls
        // there; its outcome returns as PAY_FEE or ERROR_CONNECT.
        new Thread(runFee).start();
    }

    /**
     * Sets ProcessValues.payType first, then shows the sending dialog and starts runPay; whichever
     * message runPay posts dismisses that dialog.
     */
    public void ZfbOnClick(View view){
        ProcessValues.payType = "aliPay";
        SSUtil.showDig(ProcessValues.paySend, this);
        new Thread(runPay).start();
    }
    /**
     * Same sequence as ZfbOnClick with the WeChat type, but the reply is stored in weCharResult
     * and reported as SUCCESS_WECHAT.
     */
    public void WxOnClick(View view){
        ProcessValues.payType = "wChatPay";
        SSUtil.showDig(ProcessValues.paySend, this);
        new Thread(runWechatPay).start();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the on-screen back button: it broadcasts the back action for this
        // step, then closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WXPayEntryActivity.this.sendMessage("brilavex.ver.process.back", ProcessValues.pay, 0);
            WXPayEntryActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * setPackage limits delivery to receivers inside this app; the extras carry the step name and
     * a status code, which is 0 in every call here.
     */
    public void sendMessage(String action, String currentActivity, int status) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(getPackageName());
        intent.putExtra("currentactivity", currentActivity);
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }
    /**
     * Sends the same back broadcast as the hardware back key in onKeyDown, then finishes.
     */
    class Btnback implements View.OnClickListener{
        @Override
        public void onClick(View view){
            com.velratix.toolss.Utilss.logStr("pay btn back");
            WXPayEntryActivity.this.sendMessage("brilavex.ver.process.back", ProcessValues.pay, 0);
            WXPayEntryActivity.this.finish();
        }
    }

    TextView tv_money;

    private AlertDialog.Builder alertDialog;
    /**
     * Message codes for mHandler; each posted code selects one branch of handleMessage.
     */
    private static final int SDK_PAY_FLAG = 11;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int PAY_FEE = 12;
    private static final int PAY_REALLY = 13;
    private static final int ERROR_PARSEFEE = 14;
    /**
     * Raw server replies, each written by one worker thread just before it posts its code to
     * mHandler, and read there on the main thread.
     */
    private String resultPay = "";
    private String feeResult = "";
    private String payReallyResult = "";

    /**
     * Filled by parseAliResult from a successful order reply.
     */
    private String orderInfo = "";
    private String fee = "";
    private String outTradeNo = "";

    /**
     * Requests an Alipay order. A reply accepted by Utilss.checkStringValue is parsed on the main
     * thread via SUCCESS_RESULT; a rejected reply or any exception shows the connection alert via
     * ERROR_CONNECT.
     */
    Runnable runPay = new Runnable() {
        @Override
        public void run() {
            try {
                Params params = Utilss.createPayParams(WXPayEntryActivity.this);
                resultPay = HttpSendUtil.paySend(getApplicationContext(), params);
                Utilss.logStr("resultPay:" + resultPay);
                if (Utilss.checkStringValue(resultPay)) {
                    mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
                } else {
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };


    /**
     * Sends the same request with the same parameters as runPay; only the stored field and the
     * success code differ, which routes the reply to parseWechatResult.
     */
    Runnable runWechatPay = new Runnable() {
        @Override
        public void run() {
            try {
                Params params = Utilss.createPayParams(WXPayEntryActivity.this);
                weCharResult = HttpSendUtil.paySend(getApplicationContext(), params);
                Utilss.logStr("weCharResult:" + weCharResult);
                if (Utilss.checkStringValue(weCharResult)) {
                    mHandler.sendEmptyMessage(SUCCESS_WECHAT);
                } else {
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };


    /**
     * Fetches the amount to pay; started once, from onCreate.
     */
    Runnable runFee = new Runnable() {
        @Override
        public void run() {
            try {
                Params params = Utilss.createFeeParams(WXPayEntryActivity.this);
                feeResult = HttpSendUtil.payFee(getApplicationContext(), params);
                Utilss.logStr("feeResult:" + feeResult);
                if (Utilss.checkStringValue(feeResult)) {
                    mHandler.sendEmptyMessage(PAY_FEE);
                } else {
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };

    /**
     * Asks the server to confirm a payment that an SDK reported as successful; started from the
     * Alipay branch of handleMessage or from onResp. PAY_REALLY leads to parsePayReallyResult,
     * which ends the step on success.
     */
    Runnable runPayReally = new Runnable() {
        @Override
        public void run() {
            try {
                Params params = Utilss.createReallyPay(WXPayEntryActivity.this);
                payReallyResult = HttpSendUtil.payReally(getApplicationContext(), params);
                Utilss.logStr("payReallyResult:" + payReallyResult);
                if (Utilss.checkStringValue(payReallyResult)) {
                    mHandler.sendEmptyMessage(PAY_REALLY);
                } else {
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };

    ProgressDialog myDialog;

    private boolean isAliPay = false;
    /**
     * A separate code so the WeChat order reply gets its own branch in handleMessage.
     */
    private final int SUCCESS_WECHAT = 100;
    private String weCharResult = "";

    /**
     * Field initializers run on the main thread for an activity, so this handler processes
     * messages there and may touch views. It dismisses the progress dialog before every branch,
     * including the error branches.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SSUtil.disDig();
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map that aliPay got from PayTask.payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // An SDK success alone does not finish the step; only a confirmed reply
                        // from runPayReally does.
                        SSUtil.showDig(ProcessValues.payReally, WXPayEntryActivity.this);
                        new Thread(runPayReally).start();
                    } else {
                        Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SUCCESS_WECHAT: {
                    parseWechatResult(weCharResult);
                    break;
                }
                case Values.ERROR_CONNECT: {
                    alertText("请检查服务器连接");
                    break;
                }
                case Values.SUCCESS_RESULT: {
                    parseAliResult(resultPay);
                    break;
                }
                case PAY_FEE: {
                    parseFeeResult(feeResult);
                    break;
                }
                // Posted only by parseFeeResult, so besides the alert it resets the amount text
                // and asks the user to reopen the screen.
                case ERROR_PARSEFEE: {
                    alertText("解析服务器返回数据失败");
                    tv_money.setText("未获取到金额\n请重新进入界面尝试");
                    break;
                }
                case PAY_REALLY: {
                    parsePayReallyResult(payReallyResult);
                    break;
                }
                case Values.ERROR_PARSERESULT: {
                    alertText("解析服务器返回数据失败");
                    break;
                }
            }
        }
    };

    /**
     * runOnUiThread runs the body at once when already on the main thread, which holds for every
     * caller here since they run from mHandler or onResp. The shared builder is reconfigured on
     * each call, so each call shows a new dialog with the latest message.
     */
    private void alertText(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXPayEntryActivity.this.alertDialog.setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
            }
        });
    }

    /**
     * payV2 does not return until the Alipay flow ends, so it runs on its own thread; its result
     * map goes back to mHandler as SDK_PAY_FLAG.
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                Utilss.logStr("orderInfo:" + orderInfo);
                PayTask alipay = new PayTask(WXPayEntryActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Expects a JSON object whose code is the string "0" on success, with message then an object
     * holding orderInfo, fee and outTradeNo; on failure message is a string shown in an alert. For
     * example {"code":"0","message":{"orderInfo":"...","fee":"0.01","outTradeNo":"..."}} shows
     * 0.01元 and starts aliPay. A reply that is not an object or lacks a key throws and is reported
     * as ERROR_PARSERESULT.
     */
    private void parseAliResult(String result) {
        try {
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject parent = (JSONObject) jsonParser.nextValue();
            String code = parent.getString("code");

            if (code.equals("0")) {
                JSONObject contentJB = parent.getJSONObject("message");
                orderInfo = contentJB.getString("orderInfo");
                fee = contentJB.getString("fee");
                outTradeNo = contentJB.getString("outTradeNo");
                // Stored in ProcessValues so code outside this screen can refer to the trade.
                ProcessValues.tradeNo = outTradeNo;

                tv_money.setText(fee+"元");

                aliPay(orderInfo);
            } else {
                String msg = parent.getString("message");
                alertText(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * Unlike the Alipay reply, outTradeNo and orderInfo sit at the top level here, and orderInfo
     * carries the signed fields the WeChat SDK needs. Each getString throws if its field is
     * missing, which ends in ERROR_PARSERESULT rather than a partly filled request.
     */
    private void parseWechatResult(String result) {
        try {
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject parent = (JSONObject) jsonParser.nextValue();
            String code = parent.getString("code");
            if (code.equals("0")) {
                ProcessValues.tradeNo = parent.getString("outTradeNo");

                JSONObject orderInfo = parent.getJSONObject("orderInfo");
                PayReq request = new PayReq();
                request.appId =orderInfo.getString("appid");
                request.partnerId = orderInfo.getString("partnerid");
                request.prepayId= orderInfo.getString("prepayid");
                request.nonceStr= orderInfo.getString("noncestr");
                request.timeStamp= orderInfo.getString("timestamp");
                request.packageValue= orderInfo.getString("package");
                request.sign= orderInfo.getString("sign");
                request.extData= "app data"; // optional

                wechatPay(request);
            } else {
                String msg = parent.getString("message");
                alertText(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * Here message holds the amount itself and is read before code is checked, so a reply without
     * message counts as a parse failure even when code is "0". For example
     * {"code":"0","message":"12.5"} stores 12.5 in ProcessValues.fee and displays 12.5元.
     */
    private void parseFeeResult(String result) {
        try {
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject parent = (JSONObject) jsonParser.nextValue();
            String code = parent.getString("code");
            String msg = parent.getString("message");

            if (code.equals("0")) {
                ProcessValues.fee = msg;
                tv_money.setText(msg + "元");

            } else {
                tv_money.setText("未获取到金额\n请重新进入界面尝试");
                alertText(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(ERROR_PARSEFEE);
        }
    }

    /**
     * Only code "0" completes the step; any other code leaves the screen open with the server
     * message, so the user can pay again or go back.
     */
    private void parsePayReallyResult(String result) {
        try {
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject parent = (JSONObject) jsonParser.nextValue();
            String code = parent.getString("code");
            String msg = parent.getString("message");

            if (code.equals("0")) {
                sendNextWithFinish();
            } else {
                alertText(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    private void sendNext() {
        WXPayEntryActivity.this.sendMessage("brilavex.ver.process", ProcessValues.pay, 0);
    }
    /**
     * Broadcasts the forward action for this step and closes the screen; parsePayReallyResult
     * calls it once the server confirms payment.
     */
    private void sendNextWithFinish() {
        WXPayEntryActivity.this.sendMessage("brilavex.ver.process", ProcessValues.pay, 0);
        finish();
    }

    /**
     * sendReq hands the request to the WeChat app; the outcome comes back later through
     * handleIntent into onResp, not as a return value.
     */
    private void wechatPay(PayReq request) {
        api.sendReq(request);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * Reacts only to payment responses; errCode 0 starts the same server confirmation as the
     * Alipay branch, and any other code shows a failure alert.
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.e("baseResp"," ConstantsAPI.COMMAND_PAY_BY_WX:" + ConstantsAPI.COMMAND_PAY_BY_WX);
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            if(resp.errCode == 0){

                SSUtil.showDig("正在确认支付,请稍后...", this);
                new Thread(runPayReally).start();
            }else{
                alertText("支付失败");
            }
        }
    }

    /**
     * If the activity is already running, a new intent from the WeChat SDK arrives here; setIntent
     * keeps getIntent current, and handleIntent dispatches the result to onResp.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("payactivity", "onNewIntent");
        setIntent(intent);
        api.handleIntent(intent, this);
    }
}
