/*
 * Takes a payment through Alipay or WeChat and reports the outcome by broadcast. On creation it
 * registers the WeChat API and fetches the fee on a background thread; each payment button records
 * the method in ProcessValues.payType and requests an order from the server. Every background
 * runnable stores the raw reply in a field and posts a code to mHandler, which closes the progress
 * dialog and calls the matching parser on the main thread. An Alipay status of 9000 starts a
 * confirmation request, and a confirmation with code 0 broadcasts brilavex.ver.process and
 * finishes; back actions broadcast brilavex.ver.process.back instead.
 */
package com.ralvitra.liveness.sample.process;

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
import com.velratix.bean.Values;
import com.velratix.httputil.HttpSendUtil;
import com.velratix.tools.Params;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.R;
import com.ralvitra.liveness.sample.pay.PayResult;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PayActivity extends BaseActivity implements IWXAPIEventHandler{


    // 商户PID
    public static final String PID = "YOUR_ALIPAY_PID";
    // 商户收款账号
    public static final String TARGET_ID = "YOUR_TARGET_ID";
    // 商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "";
    public static final String RSA2_PRIVATE = "";
    /** 支付宝支付业务：入参app_id */
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    ProgressDialog myDialog;
    TextView tv_money;
    /**
     * These are the what codes for mHandler; they must differ from each other and from
     * SUCCESS_WECHAT, Values.ERROR_CONNECT and Values.ERROR_PARSERESULT, which share the same
     * switch.
     */
    private static final int SDK_PAY_FLAG = 11;
    private static final int PAY_FEE = 12;
    private static final int PAY_REALLY = 13;
    private static final int ERROR_PARSEFEE = 14;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Raw server replies, each written on a worker thread before its message is posted and then
     * read by mHandler on the main thread.
     */
    private String resultPay = "";
    private String feeResult = "";
    private String payReallyResult = "";
    private boolean isAliPay = false;
    private String orderInfo = "";
    private String fee = "";
    private String outTradeNo = "";
    private AlertDialog.Builder alertDialog;
    private IWXAPI api;
    private RelativeLayout btn_back;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        tv_money = (TextView)findViewById(R.id.tv_money);
        btn_back = (RelativeLayout)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new Btnback());
        alertDialog = new AlertDialog.Builder(this);
        // The same app id is used to create and to register the API, so sendReq in wechatPay and
        // handleIntent can use it later.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // mHandler closes this fee dialog when runFee posts its outcome.
        SSUtil.showDig(ProcessValues.payGetFee,this);
        // Lets the WeChat SDK pass any response carried by the launching intent to onReq or
        // onResp.
        api.handleIntent(getIntent(), this);

        new Thread(runFee).start();


    }

    /**
     * Records the method as aliPay, shows the sending dialog and requests an order on a worker
     * thread; a usable reply comes back as SDK_AUTH_FLAG.
     */
    public void ZfbOnClick(View view) {
        ProcessValues.payType = "aliPay";
        SSUtil.showDig(ProcessValues.paySend,this);
        new Thread(runPay).start();
    }

    /**
     * Records the method as wChatPay and requests an order the same way; a usable reply comes back
     * as SUCCESS_WECHAT.
     */
    public void WxOnClick(View view) {
        ProcessValues.payType = "wChatPay";
        SSUtil.showDig(ProcessValues.paySend,this);
        new Thread(runWechatPay).start();
    }

    class Btnback implements View.OnClickListener {
        public void onClick(View v) {
            Utilss.logStr("pay btn back");
            // Reports leaving this step by broadcasting the back action with ProcessValues.pay and
            // status 0 before closing.
            sendMessage("brilavex.ver.process.back",ProcessValues.pay,0);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                sendMessage("brilavex.ver.process.back",ProcessValues.pay,0);
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void sendMessage(String action,String currentactivity,int status) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("currentactivity", currentactivity);
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }

    /**
     * Posts to the UI thread, so workers can call it too; the shared builder keeps the last title
     * and message that were set.
     */
    private void alertText(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle("提示").setMessage(message).setPositiveButton("确定",null).show();
            }
        });
    }


    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every message, error codes included, first dismisses any progress dialog.
            SSUtil.disDig();
            switch (msg.what) {
                // Posted by runPay when the order request returned text; parsing that reply is
                // what launches Alipay.
                case SDK_AUTH_FLAG:
                    parseAliResult(resultPay);
                    break;
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        SSUtil.showDig(ProcessValues.payReally, PayActivity.this);
                        new Thread(runPayReally).start();
                    } else {
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PAY_FEE:
                    parseFeeResult(feeResult);
                    break;
                case PAY_REALLY:
                    parsePayReallyResult(payReallyResult);
                    break;
                case ERROR_PARSEFEE:
                    alertText("解析服务器返回数据失败");
                    tv_money.setText("未获取到金额\n请重新进入界面尝试");
                    break;
                case SUCCESS_WECHAT:
                    parseWechatResult(weCharResult);
                    break;
                case Values.ERROR_CONNECT:
                    alertText("请检查服务器连接");
                    break;
                case Values.ERROR_PARSERESULT:
                    alertText("解析服务器返回数据失败");
                    break;
                default:
                    break;
            }
        }
    };

    //调起支付宝支付
    private void aliPay(final String orderInfo) {
        // payV2 blocks until the payment UI returns, so it runs on its own thread and hands its
        // result map back through mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);

                Utilss.logStr("orderInfo:" + orderInfo);

                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    private String weCharResult = "";
    private final int SUCCESS_WECHAT = 100;

    /**
     * Order request for Alipay; an empty reply and any exception both map to ERROR_CONNECT.
     */
    Runnable runPay = new Runnable() {
        @Override
        public void run() {
            try {
                Params params = Utilss.createPayParams(PayActivity.this);


                resultPay = HttpSendUtil.paySend(getApplicationContext(),params);

                Utilss.logStr("resultPay:" + resultPay);

                if(Utilss.checkStringValue(resultPay)) {
                    mHandler.sendEmptyMessage(SDK_AUTH_FLAG);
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
     * Same request and parameters as runPay, but the reply is kept in weCharResult and dispatched
     * as SUCCESS_WECHAT.
     */
    Runnable runWechatPay = new Runnable() {
        @Override
        public void run() {
            try {
                Params params = Utilss.createPayParams(PayActivity.this);


                weCharResult = HttpSendUtil.paySend(getApplicationContext(),params);

                Utilss.logStr("weCharResult:" + weCharResult);

                if(Utilss.checkStringValue(weCharResult)) {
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
     * Started from onCreate; a usable reply is parsed by parseFeeResult.
     */
    Runnable runFee = new Runnable() {
        @Override
        public void run() {
            try {
                Params params = Utilss.createFeeParams(PayActivity.this);


                feeResult = HttpSendUtil.payFee(getApplicationContext(),params);

                Utilss.logStr("feeResult:" + feeResult);

                if(Utilss.checkStringValue(feeResult)) {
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
     * Confirmation request, started only after Alipay reports status 9000.
     */
    Runnable runPayReally = new Runnable() {
        @Override
        public void run() {
            try {
                Params params = Utilss.createReallyPay(PayActivity.this);


                payReallyResult = HttpSendUtil.payReally(getApplicationContext(),params);

                Utilss.logStr("payReallyResult:" + payReallyResult);

                if(Utilss.checkStringValue(payReallyResult)) {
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

    /**
     * The expected reply has a code and, on "0", a message object holding orderInfo, fee and
     * outTradeNo; for example fee "1.00" shows 1.00元 and then launches Alipay with orderInfo. Any
     * other code carries a string message shown in an alert.
     */
    private void parseAliResult(String resultPay) {
        try {
            JSONTokener jTokener = new JSONTokener(resultPay);
            // The cast throws when the reply is not a JSON object, and the catch turns that into
            // ERROR_PARSERESULT.
            JSONObject json = (JSONObject) jTokener.nextValue();
            String code = json.getString("code");

            if(code.equals("0")) {

                JSONObject msg = json.getJSONObject("message");

                orderInfo = msg.getString("orderInfo");
                fee = msg.getString("fee");
                outTradeNo = msg.getString("outTradeNo");

                // The trade number is stored in shared ProcessValues before Alipay is launched.
                ProcessValues.tradeNo = outTradeNo;

                tv_money.setText(fee + "元");


                aliPay(orderInfo);

            } else {
                String message = json.getString("message");
                alertText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * Unlike the Alipay reply, orderInfo sits at the top level and holds appid, partnerid,
     * prepayid, noncestr, timestamp, package and sign, which are copied into PayReq unchanged.
     */
    private void parseWechatResult(String result) {
        try {
            JSONTokener jTokener = new JSONTokener(result);
            JSONObject json = (JSONObject) jTokener.nextValue();
            String code = json.getString("code");

            if(code.equals("0")) {

                JSONObject orderJson = json.getJSONObject("orderInfo");
                PayReq request = new PayReq();
                request.appId = orderJson.getString("appid");
                request.partnerId = orderJson.getString("partnerid");
                request.prepayId= orderJson.getString("prepayid");
                request.nonceStr= orderJson.getString("noncestr");
                request.timeStamp= orderJson.getString("timestamp");
                request.packageValue = orderJson.getString("package");
                request.sign= orderJson.getString("sign");
                request.extData     = "app data"; // optional

                wechatPay(request);


            } else {
                String message = json.getString("message");
                alertText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * message is read before code is checked, so a reply without it fails as ERROR_PARSEFEE even
     * when code is "0". On "0" it is the fee text, for example "1.00" shown as 1.00元 and kept in
     * ProcessValues.fee.
     */
    private void parseFeeResult(String feeResult) {
        try {
            JSONTokener jTokener = new JSONTokener(feeResult);
            JSONObject json = (JSONObject) jTokener.nextValue();
            String code = json.getString("code");
            String message = json.getString("message");

            if(code.equals("0")) {
                ProcessValues.fee = message;
                tv_money.setText(message + "元");
            } else {
                tv_money.setText("未获取到金额\n请重新进入界面尝试");
                alertText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(ERROR_PARSEFEE);
        }
    }

    /**
     * On code "0" the step broadcasts the next-step action and finishes; otherwise the message is
     * shown and the screen stays open.
     */
    private void parsePayReallyResult(String payReallyResult) {
        try {
            JSONTokener jTokener = new JSONTokener(payReallyResult);
            JSONObject json = (JSONObject) jTokener.nextValue();
            String code = json.getString("code");
            String message = json.getString("message");

            if(code.equals("0")) {
                sendNextWithFinish();
            } else {
                alertText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }


     private void sendNext() {
        sendMessage("brilavex.ver.process",ProcessValues.pay,0);
     }

     private void sendNextWithFinish() {
        sendMessage("brilavex.ver.process",ProcessValues.pay,0);
        finish();
    }

    private void wechatPay(PayReq req) {
        api.sendReq(req);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Only pay responses are shown, with errCode formatted into the pay_result_callback_msg
     * string.
     */
    @Override
    public void onResp(BaseResp baseResp) {

        Log.e("baseResp"," ConstantsAPI.COMMAND_PAY_BY_WX:5");

        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(getString(R.string.pay_result_callback_msg, String.valueOf(baseResp.errCode)));
            builder.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("payactivity","onNewIntent");
        // setIntent keeps getIntent current, and then the SDK parses the new intent for a
        // response.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
}
