/*
 * Runs a two-step phone check for registering or resetting a password, chosen by the "type" intent
 * extra. SendYzm checks the number, starts the resend countdown and runs runRealResult on a worker
 * thread to request a code. regNexOnclick sends the number and the entered code through
 * runSmsResult. Both threads store their raw reply in a field and signal mHandler, which dismisses
 * the dialog and parses the reply on the main thread. A successful code check opens
 * SetPasswordActivity with the same type.
 */
package com.rendavan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brilavex.verprocess.R;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.velratix.BaseActivity;
import com.rendavan.bean.VerValues;
import com.rendavan.http.HttpParams;
import com.rendavan.http.HttpValues;
import com.rendavan.http.HttpVer;
import com.rendavan.toolss.UtilVer;
import com.rendavan.view.CustomTimer;
import com.rendavan.bean.Values;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterActivity extends BaseActivity {

    @Bind(R.id.btn_sendYzm)
    TextView tv_sendYzm;

    @Bind(R.id.tv_mainTitle)
    TextView tv_mainTitle;

    @Bind(R.id.tv_title)
    TextView tv_title;

    @Bind(R.id.tv_title2)
    TextView tv_title2;

    @Bind(R.id.et_phoneNum)
    EditText et_phoneNum;

    @Bind(R.id.et_yzm)
    EditText et_yzm;

    ProgressDialog myDialog;

    private AlertDialog.Builder alertDialog;

    private String pageType = "";

    CustomTimer timer;

    private String realResult = "";
    private String verSmsResult = "";

    /**
     * Private message code for a delivered code-check reply. It must differ from the Values codes
     * in the same switch, or the switch will not compile.
     */
    private final int SENDSMS_OK = 90;

    @OnClick(R.id.btn_back)
   public void BtnBack(){
        finish();
   }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding has to come before initWidgets, which passes the bound tv_sendYzm to the timer.
        ButterKnife.bind(this);
        initWidgets();
        alertDialog = new AlertDialog.Builder(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        initPage();
    }

    private void initPage() {
        // Expects a "type" extra. If it is missing, pageType is null and equals throws. Only
        // "forget" changes the three titles; any other value keeps the layout's texts.
        pageType = getIntent().getStringExtra("type");
        Utilss.logStr("pageType:"+pageType);
        if(pageType.equals("forget")){
            tv_mainTitle.setText("重置密码");
            tv_title.setText("重置密码");
            tv_title2.setText("重新设置密码");
        }

    }

    private void initWidgets() {
        // Countdown shown on tv_sendYzm, 60 * 1000 = 60000 ms in 1000 ms steps, which gives 60
        // ticks.
        timer = new CustomTimer(this, tv_sendYzm, 60 * 1000L, 1000L);
    }

    public void SendYzm(View v) {
        // Requires exactly 11 characters. The timer starts before the request, so a failed request
        // has to stop it through finishTimer.
        if (UtilVer.checkStringValue(et_phoneNum.getText().toString()) && et_phoneNum.getText().toString().length() == 11) {
            timer.start();
            HttpValues.reg_sms = "1";
            HttpValues.reg_phoneNum = et_phoneNum.getText().toString();
            new Thread(runRealResult).start();
        } else {
            alertText("请填写正确手机号码");
        }
    }

    private void alertText(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
            }
        });
    }

    Runnable runSmsResult = new Runnable() {
        @Override
        public void run() {
            try {
                // Both app type and subtype use VerValues.APPTYPE, as in the record query in
                // RecordActivity.
                HttpParams params = HttpParams.createSmsVer(RegisterActivity.this);
                params.setApptype(VerValues.APPTYPE);
                params.setSubtype(VerValues.APPTYPE);
                verSmsResult = HttpVer.registerVerSms(getApplicationContext(), params);
                UtilVer.logStr("versmsResult:" + verSmsResult);
                if (UtilVer.checkStringValue(verSmsResult)) {
                    mHandler.sendEmptyMessage(SENDSMS_OK);
                } else {
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };

    Runnable runRealResult = new Runnable() {
        @Override
        public void run() {
            try {
                // Sets the request type from pageType. A value other than "forget" or "register"
                // leaves reg_reqtype unchanged from its earlier value.
                if (pageType.equals("forget")) {
                    HttpValues.reg_reqtype = "reset";
                } else if (pageType.equals("register")) {
                    HttpValues.reg_reqtype = "register";
                }
                HttpParams params = HttpParams.createRegisterParams(RegisterActivity.this);
                realResult = HttpVer.register(getApplicationContext(), params);
                UtilVer.logStr("realNameResult:" + realResult);
                // A reply that passes checkStringValue counts as delivered. parseVerResult then
                // reads the server's code.
                if (UtilVer.checkStringValue(realResult)) {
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

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so replies on the SendYzm path, which shows no dialog, also
            // call disDig.
            SSUtil.disDig();
            switch (msg.what) {
                case SENDSMS_OK:
                    parseSMSResult(verSmsResult);
                    break;

                case Values.ERROR_CONNECT:
                    // Connection and parse failures stop the countdown so it does not keep running
                    // after a failed request.
                    alertText("请检查网络连接");
                    finishTimer();
                    break;

                case Values.SUCCESS_RESULT:
                    parseVerResult(realResult);
                    break;

                case Values.ERROR_PARSERESULT:
                    alertText("解析服务器返回数据失败");
                    finishTimer();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void parseSMSResult(String smsResult) {
        JSONObject jsonObject;
        try {
            jsonObject = (JSONObject) new JSONTokener(smsResult).nextValue();
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            // Code "0" means the entered code was accepted. The next screen gets the same type,
            // which tells it whether this is a registration or a reset.
            if (code.equals("0")) {
                startActivity(new Intent(RegisterActivity.this, SetPasswordActivity.class).putExtra("type", pageType));
            } else {
                alertText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    private void parseVerResult(String verResult) {
        JSONObject jsonObject;
        try {
            jsonObject = (JSONObject) new JSONTokener(verResult).nextValue();
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            // Success is silent and leaves the countdown running. Only a non-zero code shows the
            // server's message and stops the countdown.
            if (!code.equals("0")) {
                alertText(message);
                finishTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    private void finishTimer() {
        // Runs the timer's finish step at once, then cancels the timer so no more ticks arrive.
        timer.onFinish();
        timer.cancel();
    }

    @OnClick(R.id.btn_regNext)
    public void regNexOnclick() {
        // The phone number must be 11 characters after trimming, whereas SendYzm checks the
        // untrimmed length. The value stored in reg_phoneNum is untrimmed.
        if (UtilVer.etFormat(et_phoneNum) && et_phoneNum.getText().toString().trim().length() == 11 && UtilVer.etFormat(et_yzm)) {
            HttpValues.reg_phoneNum = et_phoneNum.getText().toString();
            HttpValues.reg_yzm = et_yzm.getText().toString();
            SSUtil.showDig("正在发送...", RegisterActivity.this);
            new Thread(runSmsResult).start();
        } else {
            alertText("手机号码或者验证码填写有误,请检查");
        }
    }
}
