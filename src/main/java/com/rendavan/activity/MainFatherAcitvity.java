/*
 * Home screen that starts three kinds of verification and two code screens. Each button shows a
 * progress dialog and starts a worker thread, which makes a blocking HTTP call, stores the raw
 * reply in a field and posts a what-code to mHandler. The handler runs on the main thread: it
 * closes the dialog, parses the stored reply, and then starts the process service, opens a screen,
 * or shows a toast or alert. Every alert goes through one shared AlertDialog.Builder, and the back
 * key asks for confirmation before finishing.
 */
package com.rendavan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brilavex.verprocess.R;
import com.velratix.httputil.HttpSendUtil;
import com.velratix.tools.Params;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.process.ProcessNew;
import com.ralvitra.liveness.sample.processimp.MessageHandler;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.rendavan.ProcessHandler.ReceiveMessage;
import com.rendavan.bean.VerValues;
import com.rendavan.http.HttpParams;
import com.rendavan.http.HttpVer;
import com.rendavan.toolss.UtilVer;
import com.xc.autolayout.AutoLayoutActivity;
import com.rendavan.bean.Values;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MainFatherAcitvity extends AutoLayoutActivity {
    /**
     * Raw server replies, written by the worker threads and read by mHandler only after the
     * matching success message arrives; each button press overwrites its own field.
     */
    private String realNameResult = "";
    private String realPeopleResult = "";
    private String nfcResult = "";
    /**
     * These "what" codes share mHandler with Values.ERROR_CONNECT (1, network failure) and
     * Values.ERROR_PARSERESULT (3, parse failure), so they must stay distinct from 1 and 3.
     */
    private final int SUCCESS_REALNAME = 100;
    private final int SUCCESS_REALPEOPLE = 101;
    private final int SUCCESS_REALNFC = 102;
    private final int SUCCESS_SWEEPCODE = 103;
    private final int SUCCESS_SHOWCODE = 104;
    /**
     * Replies to the auth query behind the two code buttons, consumed by parseResultCode.
     */
    private String sweepCode_result = "";
    private String showCode_result = "";
    private TextView tv_set;
    @Bind(R.id.sweepCode)
    RelativeLayout sweepCode;
    @Bind(R.id.showCode)
    RelativeLayout showCode;
    private Context context;
    /**
     * One builder is reused by every alert, so each call resets the title, the message and the
     * buttons it sets, while buttons it does not set keep what an earlier alert put there.
     */
    private AlertDialog.Builder alertDialog;
    ProgressDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UtilVer.setStatusBarColor(this, getResources().getColor(R.color.color_po_blueMain));

        // The layout must be inflated before findViewById and ButterKnife.bind below, otherwise
        // those lookups find nothing.
        setContentView(R.layout.activity_main_father_acitvity);

        tv_set = (TextView) findViewById(R.id.tv_set);
        tv_set.setOnClickListener(new TvSet());
        // Fills sweepCode and showCode through the generated binder; the setOnClickListener calls
        // below would hit null fields without it.
        ButterKnife.bind(this);
        context = this;
        alertDialog = new AlertDialog.Builder(
                this);
        // Publishes this instance through a static field in UtilVer, where code elsewhere can
        // reach it.
        UtilVer.instance_mainFather = this;

        // These listeners open the code screens directly with no auth check; the sweepCode(View)
        // and showCode(View) methods below take the checked path.
        sweepCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainFatherAcitvity.this, SweepCodeActivity.class));
            }
        });

        showCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainFatherAcitvity.this, DownLoadId2Copy2Activity.class));
            }
        });
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; mHandler closes the dialog
     * whichever message the worker posts.
     */
    public void nameVer(View v) {
        SSUtil.showDig("正在初始化...", MainFatherAcitvity.this);
        new Thread(runName).start();
    }

    public void faceVer(View v) {
        SSUtil.showDig("正在初始化...", MainFatherAcitvity.this);
        new Thread(runPeople).start();
    }

    public void NfcVer(View v) {
        SSUtil.showDig("正在初始化...", MainFatherAcitvity.this);
        new Thread(runNfc).start();
    }

    public void recordQuery(View v) {
        startActivity(new Intent(MainFatherAcitvity.this, ShowCodeResultRecordActivity.class));
    }

    /**
     * Checks first whether the user has passed real-name verification; parseResultCode then
     * decides whether to open the scanning screen.
     */
    public void sweepCode(View v) {
        SSUtil.showDig("正在初始化...", MainFatherAcitvity.this);
        new Thread(run_sweepCode_isName).start();
    }

    public void showCode(View v) {
        SSUtil.showDig("正在初始化...", MainFatherAcitvity.this);
        new Thread(run_showCode_isName).start();
    }

    /**
     * Runs off the main thread. When Utilss.checkStringValue rejects the reply, a connection error
     * is posted; otherwise the reply stays in sweepCode_result for the handler.
     */
    Runnable run_sweepCode_isName = new Runnable() {
        @Override
        public void run() {
            HttpParams httpParams = HttpParams.createIsAuth(MainFatherAcitvity.this);
            sweepCode_result = HttpVer.getUserIsVerify(getApplicationContext(), httpParams);
            Utilss.logStr("sweepCode_result:" + sweepCode_result);
            if (Utilss.checkStringValue(sweepCode_result)) {
                mHandler.sendEmptyMessage(SUCCESS_SWEEPCODE);
            } else {
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };
    /**
     * Same query as the sweep-code check, but the success code routes the reply to the show-code
     * branch.
     */
    Runnable run_showCode_isName = new Runnable() {
        @Override
        public void run() {

            HttpParams httpParams = HttpParams.createIsAuth(MainFatherAcitvity.this);
            showCode_result = HttpVer.getUserIsVerify(getApplicationContext(), httpParams);
            Utilss.logStr("showCode_result:" + showCode_result);
            if (Utilss.checkStringValue(showCode_result)) {
                mHandler.sendEmptyMessage(SUCCESS_SHOWCODE);
            } else {
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };
    /**
     * Builds the process parameters with the real-name subtype and asks the server to initialise.
     * Any exception, like a rejected reply, becomes ERROR_CONNECT, so the dialog is still closed.
     */
    Runnable runName = new Runnable() {
        @Override
        public void run() {
            try {
                Params params = Utilss.createProcess(MainFatherAcitvity.this);
                params.setApptype(VerValues.APPTYPE);
                params.setSubtype(VerValues.CODE_SUBTYPE_SMRZ);
                realNameResult = HttpSendUtil.createInit(getApplicationContext(), params);
                Utilss.logStr("realNameResult:" + realNameResult);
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
     * Differs from runName only in the subtype sent and in the field and message code used for the
     * reply.
     */
    Runnable runPeople = new Runnable() {
        @Override
        public void run() {
            try {
                Params params = Utilss.createProcess(MainFatherAcitvity.this);
                params.setApptype(VerValues.APPTYPE);
                params.setSubtype(VerValues.SUBTYPE_SSDZ_RXRZ);
                realPeopleResult = HttpSendUtil.createInit(getApplicationContext(), params);
                Utilss.logStr("realPeopleResult:" + realPeopleResult);
                if (Utilss.checkStringValue(realPeopleResult)) {
                    mHandler.sendEmptyMessage(SUCCESS_REALPEOPLE);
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
     * Differs from runName only in the subtype sent and in the field and message code used for the
     * reply.
     */
    Runnable runNfc = new Runnable() {
        @Override
        public void run() {
            try {
                Params params = Utilss.createProcess(MainFatherAcitvity.this);
                params.setApptype(VerValues.APPTYPE);
                params.setSubtype(VerValues.SUBTYPE_SSDZ_RZTY);
                nfcResult = HttpSendUtil.createInit(getApplicationContext(), params);
                Utilss.logStr("nfcResult:" + nfcResult);
                if (Utilss.checkStringValue(nfcResult)) {
                    mHandler.sendEmptyMessage(SUCCESS_REALNFC);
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
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch views; the workers only post what-codes.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Closes the progress dialog for every message, including the ERROR_PARSERESULT that
            // the parse methods post after a failure.
            SSUtil.disDig();
            switch (msg.what) {
                case Values.ERROR_CONNECT:
                    Utilss.myToast(MainFatherAcitvity.this, "请检查网络连接");
                    break;
                case Values.ERROR_PARSERESULT:
                    Utilss.myToast(MainFatherAcitvity.this, "数据解析失败");
                    break;
                case SUCCESS_REALNAME:
                    // The second argument picks the branch in parseResult: 1 for runName, 2 for
                    // runPeople, 3 for runNfc.
                    parseResult(realNameResult, 1);
                    break;
                case SUCCESS_REALPEOPLE:
                    parseResult(realPeopleResult, 2);
                    break;
                case SUCCESS_REALNFC:
                    parseResult(nfcResult, 3);
                    break;
                case SUCCESS_SWEEPCODE:
                    // Passing the message code itself lets parseResultCode choose which screen to
                    // open.
                    parseResultCode(sweepCode_result,SUCCESS_SWEEPCODE);
                    break;
                case SUCCESS_SHOWCODE:
                    parseResultCode(showCode_result,SUCCESS_SHOWCODE);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Expects a JSON object with code and message; when code is "0", message is itself an object
     * whose isauth field decides the outcome. Example: {"code":"0","message":{"isauth":1,...}}
     * with SUCCESS_SHOWCODE opens DownLoadId2Copy2Activity with idname and idnum as extras. An
     * isauth of 0 offers real-name verification, and any other isauth value does nothing.
     */
    private void parseResultCode(String result,int type) {
        try {
            JSONTokener jsonTokener = new JSONTokener(result);
            // Throws ClassCastException if the reply is a JSON array or bare value; the catch
            // turns that into the parse-error toast.
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            if (jsonObject.getString("code").equals("0")) {
                JSONObject userInfo = jsonObject.getJSONObject("message");
                int isAuth = userInfo.getInt("isauth");
                if (isAuth == 1) {
                    if (type==SUCCESS_SWEEPCODE) {
                        startActivity(new Intent(MainFatherAcitvity.this, SweepCodeActivity.class));
                    }else if (type==SUCCESS_SHOWCODE){
                        // A missing idname or idnum throws before the activity starts, which also
                        // ends in the parse-error toast.
                        startActivity(new Intent(MainFatherAcitvity.this, DownLoadId2Copy2Activity.class)
                                .putExtra("name",userInfo.getString("idname"))
                                .putExtra("idnum",userInfo.getString("idnum")));
                    }

                } else if (isAuth == 0) {
                    alertNameVerify("提示", "您未完成实名认证,是否前往实名认证？");
                }
            } else {
                // A non-zero code shows the server's message string in an alert.
                alertText("服务器返回", jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Posting rather than toasting here keeps all error display inside mHandler.
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            alertSave("提示", "请确认是否退出程序？");
            // the dialog decides whether to finish
            return true;
        }
        // Every key other than back gets the normal Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread from mHandler. On code "0" it starts ProcessNew's service with the
     * login name, the full stored reply, a new MessageHandler and a ReceiveMessage bound to this
     * activity. The stored field used for each type is the same string the handler passed in as
     * result. Other codes show the server message, and a malformed reply posts ERROR_PARSERESULT.
     */
    private void parseResult(String result, int type) {
        try {
            JSONTokener jsonTokener = new JSONTokener(result);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            if (jsonObject.getString("code").equals("0")) {
                if (type == 1) {
                    ProcessNew.startService(UtilVer.getLoginName(context), context, realNameResult, new MessageHandler(), new ReceiveMessage(MainFatherAcitvity.this));
                } else if (type == 2) {
                    ProcessNew.startService(UtilVer.getLoginName(context), context, realPeopleResult, new MessageHandler(), new ReceiveMessage(MainFatherAcitvity.this));
                } else if (type == 3) {
                    ProcessNew.startService(UtilVer.getLoginName(context), context, nfcResult, new MessageHandler(), new ReceiveMessage(MainFatherAcitvity.this));
                }
            } else {
                alertText("", jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * Wrapped in runOnUiThread so it may be called from any thread; the negative button's empty
     * listener just lets the dialog close.
     */
    private void alertSave(final String title, final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                alertDialog.setTitle(title).setMessage(message).
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }
                        ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
    }

    /**
     * Listener attached to tv_set in onCreate; it opens SettingActivity.
     */
    class TvSet implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainFatherAcitvity.this, SettingActivity.class));
        }
    }

    /**
     * The title argument is ignored; the dialog always shows "提示". The positive button has a null
     * listener, so it only closes the dialog.
     */
    private void alertText(final String title, final String message) {
        // Passing null to setPositiveButton replaces any listener an earlier alert left on the
        // shared builder, such as alertSave's finish().
        runOnUiThread(new Runnable() {
            public void run() {
                alertDialog.setTitle("提示").setMessage(message).
                        setPositiveButton("确定", null).show();
            }
        });

    }
    /**
     * Offered when isauth is 0; confirming runs the same initialisation as nameVer, so the flow
     * continues through runName and mHandler.
     */
    private void alertNameVerify(final String title, final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                alertDialog.setTitle(title).setMessage(message).
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog is shown again because the message that
                                // runName posts is what closes it.
                                SSUtil.showDig("正在初始化...", MainFatherAcitvity.this);
                                new Thread(runName).start();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
    }


}
