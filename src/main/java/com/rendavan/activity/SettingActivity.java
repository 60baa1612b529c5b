/*
 * Runs the settings screen, where most entries either open another screen or start a server check
 * on a background thread. Each check thread writes its response string into a field of the
 * activity and then posts a message code to mHandler. On the main thread, handleMessage closes the
 * progress dialog and picks a parse method from that code. The parse method reads the JSON and
 * opens a screen, shows a dialog, or starts the real-name flow, runName followed by
 * parseResultName. The exit entry clears the login flag and goes back to LoginActivity.
 */
package com.rendavan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brilavex.verprocess.R;
import com.velratix.httputil.HttpSendUtil;
import com.velratix.tools.Params;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.process.ProcessNew;
import com.ralvitra.liveness.sample.processimp.MessageHandler;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.velratix.BaseActivity;
import com.rendavan.ProcessHandler.ReceiveMessage;
import com.rendavan.bean.VerValues;
import com.rendavan.http.HttpParams;
import com.rendavan.http.HttpVer;
import com.rendavan.toolss.UtilVer;
import com.rendavan.bean.Values;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingActivity extends BaseActivity {

    /**
     * One builder is shared by alertSave, alertText and alertNameVerify, and each of them sets its
     * title, message and buttons again before show().
     */
    private AlertDialog.Builder alertDialog;
    private Context context;
    /**
     * Background threads assign these results before they post a message, and mHandler reads them
     * when that message arrives. isVerifyResult is shared by run_isVerify and run_isVerifyForName,
     * and the message code decides which parser reads it.
     */
    private String isVerifyResult = "", sweepResult, realNameResult = "", downloadResult ="";
    /**
     * These codes are handled in the same switch as the Values codes, so their values must differ
     * from those codes or the switch does not compile.
     */
    private final int SUCCESS_REALNAME = 100, SUCCESS_RECORDRESULT = 101, SUCCESS_ISVERIFYREALNAME = 102,
            SUCCESS_DOWNLOADID2COPY = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        //初始化弹窗
        this.alertDialog = new AlertDialog.Builder(this);
        // Binding needs setContentView to have run first, because the generated binder looks its
        // views up in the inflated layout.
        ButterKnife.bind(this);
        context = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key the activity is finished here, and the event is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //关闭
    @OnClick(R.id.btn_back)
    public void BtnBack() {
        finish();
    }

    //关于
    @OnClick(R.id.re_about)
    public void startAbout() {
        startActivity(new Intent(SettingActivity.this, AboutActivity.class));
    }

    //实名认证
    @OnClick(R.id.re_nameverify)
    public void nameVerify() {
        // The progress dialog opened here is closed in mHandler.handleMessage, which runs for
        // whatever message the thread posts.
        SSUtil.showDig("正在初始化,请稍后", this);
        new Thread(run_isVerifyForName).start();
    }

    //查看实名信息
    @OnClick(R.id.re_downloadId2Copy)
    public void downloadId2Copy() {
        startActivity(new Intent(SettingActivity.this, DownLoadId2CopyActivity.class));
    }

    //刷码
    @OnClick(R.id.re_sweepCode)
    public void re_sweepCode() {
        // The thread's result comes back as Values.SUCCESS_RESULT and goes to parseResult, which
        // opens the scan screen only if the user has completed real-name verification.
        SSUtil.showDig("正在初始化...", this);
        new Thread(run_isVerify).start();
    }

    //刷码记录
    @OnClick(R.id.re_sweepRecord)
    public void reSweepRecord() {
        startActivity(new Intent(SettingActivity.this, ShowCodeResultRecordActivity.class));
    }

    //退出登录
    @OnClick(R.id.re_exit)
    public void exit() {
        alertSave("提示", "请确认是否退出程序？");
    }

    /**
     * The dialog is built on the UI thread. Only the confirm button acts: it clears the login
     * flag, opens LoginActivity, and finishes both the activity held in
     * UtilVer.instance_mainFather and this one.
     */
    private void alertSave(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is written before LoginActivity starts. apply() saves
                                // it in the background, so the call returns right away.
                                writeLoginName();
                                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                                UtilVer.instance_mainFather.finish();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

    }

    private void writeLoginName() {
        // The key "isLogin" in the private "UserInfo" preferences is set to "no".
        SharedPreferences preferences = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        preferences.edit().putString("isLogin", "no").apply();
    }

    //检测是否实名认证
    Runnable run_isVerify = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread because the request in HttpVer.getUserIsVerify can block.
            HttpParams params = HttpParams.createIsAuth(SettingActivity.this);
            isVerifyResult = HttpVer.getUserIsVerify(getApplicationContext(), params);
            Utilss.logStr("isVerifyResult:" + isVerifyResult);

            // A response that Utilss.checkStringValue rejects is reported as a connection error,
            // and any other response is passed on for parsing.
            if (Utilss.checkStringValue(isVerifyResult)) {
                mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
            } else {
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };

    private void alertText(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The title shown is always the fixed string and the title argument is not used;
                // only the message varies.
                alertDialog.setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    Runnable run_getRecord = new Runnable() {
        @Override
        public void run() {
            try {
                // The request is wrapped in try/catch so that any exception is reported as
                // Values.ERROR_CONNECT. A valid response posts no message.
                HttpParams params = HttpParams.createSweepCodeResult(SettingActivity.this);
                sweepResult = HttpVer.sweepVerifyRecord(getApplicationContext(), params);
                Utilss.logStr("sweepResult:" + sweepResult);

                if (Utilss.checkStringValue(sweepResult)) {
                } else {
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };

    Runnable run_isVerifyForName = new Runnable() {
        @Override
        public void run() {
            // Makes the same request as run_isVerify but posts SUCCESS_ISVERIFYREALNAME, so the
            // result goes to parseNameResult instead of parseResult.
            UtilVer.logStr("run_isVerifyForName");
            HttpParams params = HttpParams.createIsAuth(SettingActivity.this);
            isVerifyResult = HttpVer.getUserIsVerify(getApplicationContext(), params);
            Utilss.logStr("isVerifyResult:" + isVerifyResult);

            if (Utilss.checkStringValue(isVerifyResult)) {
                mHandler.sendEmptyMessage(SUCCESS_ISVERIFYREALNAME);
            } else {
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };

    Runnable run_downloadId2Copy = new Runnable() {
        @Override
        public void run() {
            UtilVer.logStr("run_downloadId2Copy");
            // Uses the same auth-check request as the other checks, with its own result field and
            // message code, SUCCESS_DOWNLOADID2COPY.
            HttpParams params = HttpParams.createIsAuth(SettingActivity.this);
            downloadResult = HttpVer.getUserIsVerify(getApplicationContext(), params);
            Utilss.logStr("downloadResult:" + downloadResult);

            if (Utilss.checkStringValue(downloadResult)) {
                mHandler.sendEmptyMessage(SUCCESS_DOWNLOADID2COPY);
            } else {
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the progress dialog first, including parse-error messages that
            // the parse methods post to this handler.
            SSUtil.disDig();
            switch (msg.what) {
                case Values.ERROR_CONNECT:
                    alertText("", "请检查网络连接");
                    break;
                case Values.SUCCESS_RESULT:
                    parseResult(isVerifyResult);
                    break;
                case Values.ERROR_PARSERESULT:
                    alertText("", "解析服务器返回数据失败");
                    break;
                case SUCCESS_REALNAME:
                    parseResultName(realNameResult, 1);
                    break;
                case SUCCESS_RECORDRESULT:
                    break;
                case SUCCESS_ISVERIFYREALNAME:
                    parseNameResult(isVerifyResult);
                    break;
                case SUCCESS_DOWNLOADID2COPY:
                    parseDownloadResult(downloadResult);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * For {"code":"0","message":{"isauth":1}} this opens DownLoadId2CopyActivity, and for isauth 0
     * it offers real-name verification. Any other isauth does nothing. A non-"0" code shows the
     * server's "message" string. A missing key or input that is not a JSON object throws, which
     * posts ERROR_PARSERESULT.
     */
    private void parseDownloadResult(String result) {
        try {
            JSONObject myJsonObject = (JSONObject) new JSONTokener(result).nextValue();
            if (myJsonObject.getString("code").equals("0")) {
                JSONObject jsonObject = myJsonObject.getJSONObject("message");
                int isauth = jsonObject.getInt("isauth");

                if (isauth == 1) {
                    startActivity(new Intent(SettingActivity.this, DownLoadId2CopyActivity.class));
                } else if (isauth == 0) {//没有实名验证
                    alertNameVerify("提示", "您未完成实名认证,是否前往实名认证？");
                }
            } else {
                alertText("服务器返回", myJsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * The parsing works as in parseDownloadResult, but isauth 1 opens SweepCodeActivity. getString
     * on "idname" and "idnum" also requires both keys, so if either is missing the code reports a
     * parse error and does not navigate.
     */
    private void parseResult(String result) {
        try {
            JSONObject myJsonObject = (JSONObject) new JSONTokener(result).nextValue();
            if (myJsonObject.getString("code").equals("0")) {
                JSONObject jsonObject = myJsonObject.getJSONObject("message");
                int isauth = jsonObject.getInt("isauth");
                String name = jsonObject.getString("idname");
                String idNum = jsonObject.getString("idnum");

                if (isauth == 1) {
                    startActivity(new Intent(SettingActivity.this, SweepCodeActivity.class));
                } else if (isauth == 0) {//没有实名验证
                    alertNameVerify("提示", "您未完成实名认证,是否前往实名认证？");
                }
            } else {
                alertText("服务器返回", myJsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * isauth 1 passes the server's idname and idnum to AlreadyVerifyName as the extras "id2Name"
     * and "id2Num". isauth 0 goes straight to the real-name request without asking the user.
     */
    private void parseNameResult(String result) {
        try {
            JSONObject myJsonObject = (JSONObject) new JSONTokener(result).nextValue();

            if (myJsonObject.getString("code").equals("0")) {
                JSONObject jsonObject = myJsonObject.getJSONObject("message");
                int isauth = jsonObject.getInt("isauth");

                if (isauth == 1) {
                    startActivity(new Intent(SettingActivity.this, AlreadyVerifyName.class).putExtra("id2Name", jsonObject.getString("idname"))
                            .putExtra("id2Num", jsonObject.getString("idnum")));
                } else if (isauth == 0) {// 没有实名认证
                        // This runs on the main thread from the handler, so the progress dialog
                        // can be shown here directly. The runName thread's reply then closes it
                        // again through mHandler.
                        SSUtil.showDig("正在初始化...", this);
                        new Thread(runName).start();
                }

            } else {
                alertText("服务器返回", myJsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * The confirm button starts the same runName request that parseNameResult starts for isauth 0,
     * and the cancel button only closes the dialog.
     */
    private void alertNameVerify(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SSUtil.showDig("正在初始化...", SettingActivity.this);
                                new Thread(runName).start();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

    }

    Runnable runName = new Runnable() {
        @Override
        public void run() {
            try {
                // The Params get the app type, the real-name subtype and the stored login name
                // before HttpSendUtil.createInit sends them.
                Params params = Utilss.createProcess(SettingActivity.this);
                params.setApptype(VerValues.APPTYPE);
                params.setSubtype(VerValues.CODE_SUBTYPE_SMRZ);
                params.setLoginname(UtilVer.getLoginName(SettingActivity.this.context));

                realNameResult = HttpSendUtil.createInit(getApplicationContext(), params);
                Utilss.logStr("realNameResult:" + realNameResult);

                // A valid response is sent on as SUCCESS_REALNAME for parseResultName. A rejected
                // response or any exception, including one from building the params, is reported
                // as a connection error.
                if (Utilss.checkStringValue(realNameResult)) {
                    mHandler.sendEmptyMessage(SUCCESS_REALNAME);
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
     * type selects what a "0" code triggers. The only caller passes 1, and for any other value a
     * successful reply does nothing.
     */
    private void parseResultName(String result, int type) {
        try {
            JSONObject myJsonObject = (JSONObject) new JSONTokener(result).nextValue();
            if (myJsonObject.getString("code").equals("0")) {
                if (type == 1) {
                    // The reply is passed to the service as the raw string realNameResult, not as
                    // the parsed object, and ReceiveMessage is given this activity.
                    ProcessNew.startService(UtilVer.getLoginName(this.context), this.context, realNameResult,
                            new MessageHandler(), new ReceiveMessage(this));
                }
            } else {
                alertText("", myJsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }
}
