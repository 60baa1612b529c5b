/*
 * Runs the liveness check and then the identity verification that follows it. When the detector is
 * ready, verification starts. On success, the captured frame package is Base64-encoded into
 * ProcessValues.pic. In mode "s1", worker threads fetch a stream number and then post a
 * real-person check; otherwise the activity reports forward and finishes. Worker threads never
 * touch the UI: they store replies in fields and post codes to mHandler, which reads those fields
 * on the main thread. Failures open SampleUnusualResultActivity with a REASON code, and
 * ProcessValues and UserInfoValues carry the results to other screens.
 */
package com.ralvitra.liveness.sample.process;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.OliveappFaceInfo;
import com.oliveapp.libcommon.utility.LogUtil;
import com.velratix.bean.UserInfoValues;
import com.velratix.bean.Values;
import com.velratix.httputil.HttpSendUtil;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.SampleUnusualResultActivity;
import com.ralvitra.liveness.sample.httpUtilsSS.HttpRequest;
import com.ralvitra.liveness.sample.liveness.LiveResultActivity;
import com.ralvitra.liveness.sample.liveness.view_controller.LivenessDetectionMainActivity;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.ralvitra.liveness.sample.utils.SSValues;

import java.io.InputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SampleLivenessActivity extends LivenessDetectionMainActivity {

    public static final String TAG = SampleLivenessActivity.class.getSimpleName();
    private ProgressDialog mProgressDialog;
    /**
     * Raw verification bytes from the detector's package; each path that reads the package
     * overwrites it before encoding.
     */
    private byte[] mPackageByteArray;
    /**
     * Written by runIsCardWithPeople on a worker thread and read by mHandler only after
     * SUCCESS_CARDWITHPEOPLE is posted.
     */
    private String cardWithPeopleResult = "";
    /**
     * Private message code that sends a card-with-person reply into mHandler's comparison branch.
     */
    private final int SUCCESS_CARDWITHPEOPLE = 34;

    /**
     * Written by runRealPeople and handed to parseRealPeopleResult only after a non-empty check
     * and SUCCESS_RESULT.
     */
    private String realPeopleResult = "";
    private String streamResult;
    /**
     * Parsed from streamResult, mirrored into ProcessValues.streamNumber and sent as a request
     * parameter by CheckImagePackage.
     */
    private String streamNumber;
    ProgressDialog myDialog;
    private AlertDialog.Builder alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built once with this activity as context and reused by alertText.
        alertDialog = new AlertDialog.Builder(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInitializeSucc() {
        super.onInitializeSucc();
        // Verification can begin only after initialization succeeds, so it is started from this
        // callback.
        super.startVerification();
    }

    @Override
    public void onInitializeFail(Throwable t) {
        super.onInitializeFail(t);
        LogUtil.e(TAG, "无法初始化活体检测...", t);
        Toast.makeText(this, "无法初始化活体检测", Toast.LENGTH_LONG).show();

        Intent intent = new Intent(this, SampleUnusualResultActivity.class);
        // REASON 3 marks an initialization failure; the liveness-failure path uses 2 for a timeout
        // and 0 for other failures.
        intent.putExtra("REASON", 3);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same dismissal as disDlg, so no progress dialog stays attached once the activity leaves
        // the foreground.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * The empty body makes this overload do nothing here; the one-argument overload below does the
     * work and calls the superclass's two-argument version directly.
     */
    @Override
    public void onLivenessSuccess(LivenessDetectionFrames verificationData, OliveappFaceInfo selectedFace) {
    }

    @Override
    public void onLivenessSuccess(OliveappFaceInfo selectedFace) {
        super.onLivenessSuccess(null, selectedFace);
        // The frames come from the detector package rather than the callback argument, because
        // null is passed to the superclass above.
        mPackageByteArray = getLivenessDetectionPackage().verificationData;
        ProcessValues.pic = Base64.encodeToString(mPackageByteArray, Base64.NO_WRAP);

        Utilss.logStr("ProcessValues.sendData_realPeople:" + ProcessValues.sendData_realPeople);
        // Only "s1" sends the capture to the server; any other value reports forward at once
        // without a network call.
        if (ProcessValues.sendData_realPeople.equals("s1")) {
            SSUtil.showDig("开始验证", this);
            // Networking runs off the main thread; the chain continues in runGetStreamNum and
            // later reports through mHandler.
            new Thread(runGetStreamNum).start();
        } else {
            sendMessage(ProcessValues.action_front, ProcessValues.realPeople, 0);
            finish();
        }
    }

    @Override
    public void onLivenessFail(final int reasonCode, LivenessDetectionFrames failedPackage) {
        super.onLivenessFail(reasonCode, failedPackage);
        // The new Handler binds to the calling thread's looper, so the redirect and finish run
        // after this callback returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                    Intent intent = new Intent(SampleLivenessActivity.this, SampleUnusualResultActivity.class);
                String message = "";
                // Reason code 4 maps to REASON 2 with a timeout message; every other code maps to
                // REASON 0.
                if (reasonCode == 4) {
                    intent.putExtra("REASON", 2);
                    message = "人像识别超时,请重试";
                } else {
                    intent.putExtra("REASON", 0);
                    message = "人像识别失败,请重试";
                }
                Utilss.showToast(SampleLivenessActivity.this, message);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Null-safe and idempotent: after the dialog is dismissed the field is cleared, so a second
     * call does nothing.
     */
    private void disDlg() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Step one of the server check: a non-empty stream-number reply must be parsed and stored
     * before runRealPeople starts, since later requests rely on it. Empty replies and exceptions
     * post ERROR_CONNECT, so the user is sent back.
     */
    Runnable runGetStreamNum = new Runnable() {//得到随机数

        @Override
        public void run() {
            try {
                streamResult = HttpSendUtil.getStreamNum(getApplicationContext());
                if (Utilss.checkStringValue(streamResult)) {
                    streamNumber = HttpSendUtil.parseStreamResult(streamResult);
                    ProcessValues.streamNumber = streamNumber;
                    if (Utilss.checkStringValue(streamResult)) {
                        new Thread(runRealPeople).start();
                    } else {
                        mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                    }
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
     * Sends the ID head image and the Base64 live data for comparison and posts the raw reply for
     * mHandler to score. An exception goes to networkErrorHandler instead, which only warns and
     * closes the dialog, leaving the activity open.
     */
    Runnable runIsCardWithPeople = new Runnable() {

        @Override
        public void run() {
            try {
                LivenessDetectionFrames livenessDetectionPackage = getLivenessDetectionPackage();
                mPackageByteArray = livenessDetectionPackage.verificationData;
                com.velratix.tools.Params params = new com.velratix.tools.Params();
                params.setId2Head(SSValues.id2Head);
                params.setLiveData(Base64.encodeToString(mPackageByteArray, Base64.NO_WRAP));
                cardWithPeopleResult = HttpSendUtil.verifyRealCard(getApplicationContext(), params);
                mHandler.sendEmptyMessage(SUCCESS_CARDWITHPEOPLE);
                Log.e("result", "result card with people:" + cardWithPeopleResult);
            } catch (Exception e) {
                e.printStackTrace();
                networkErrorHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };
    /**
     * Step two: posts the real-person request built by Utilss.getParams and signals success only
     * when the reply is non-empty.
     */
    Runnable runRealPeople = new Runnable() {

        @Override
        public void run() {
            try {
                com.velratix.tools.Params params = Utilss.getParams(SampleLivenessActivity.this);
                realPeopleResult = HttpSendUtil.verifyProcess(getApplicationContext(), params);
                if (Utilss.checkStringValue(realPeopleResult)) {
                    mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
                } else {
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };
    /**
     * Handles only ERROR_CONNECT: it shows a toast and closes mProgressDialog but does not finish
     * the activity; other codes are ignored.
     */
    Handler networkErrorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Values.ERROR_CONNECT) {
                Toast.makeText(SampleLivenessActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                disDlg();
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Main-thread dispatcher for worker results. The "开始验证" dialog opened by SSUtil.showDig is
     * closed first, whatever the message code.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            SSUtil.disDig();
            switch (msg.what) {
                // A connection error and a parse error both show a toast, report back and finish.
                case Values.ERROR_CONNECT:
                    myToast("请检查网络连接");
                    sendBack();
                    finish();

                    break;
                case Values.SUCCESS_RESULT:
                    parseRealPeopleResult(realPeopleResult);
                    break;
                case Values.ERROR_PARSERESULT:
                    myToast("解析服务器返回数据失败");
                    sendBack();
                    finish();
                    break;
                case SUCCESS_CARDWITHPEOPLE:
                    Log.e("result", "SUCCESS_CARDWITHPEOPLE");
                    String[] results = HttpSendUtil.parseCardWithPeopleResult(cardWithPeopleResult);
                    String result = results[0];
                    String reason = results[1];
                    // Result "0" means the comparison ran and results[1] is a score; any other
                    // result puts a failure reason in results[1].
                    if (result.equals("0"))
                    {
                        double score = Double.parseDouble(reason);
                        // The score must be strictly above 0.66: 0.70 continues to the
                        // stream-number step, while exactly 0.66 opens the result screen with the
                        // score.
                        if (score > 0.66)//人证合一验证成功，继续
                        {
                            SSUtil.showDig("开始验证", SampleLivenessActivity.this);
                            new Thread(runGetStreamNum).start();
                        } else
                            startResultActivity("人证人像比对不通过,分值：" + score);
                    } else {
                        startResultActivity("人证人像比对失败,失败原因：" + reason);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Expects an outer object whose "code" is "0" and whose "message" is an object holding "code",
     * "message" and "tradeNo". For example, an inner code of "1" sets verResult to "fail" but
     * still moves forward. A non-zero outer code only shows the outer message and keeps this
     * screen open. Any parse failure posts ERROR_PARSERESULT, which reports back and finishes.
     */
    private void parseRealPeopleResult(String realPeopleResult) {
        try {
            Utilss.logStr("realPeopleResult:" + realPeopleResult);
            JSONTokener jsonParser = new JSONTokener(realPeopleResult);
            JSONObject realPeopleJson = (JSONObject) jsonParser.nextValue();
            String realCertCode = realPeopleJson.getString("code");
            if (realCertCode.equals("0")) {
                JSONObject secondJson = realPeopleJson.getJSONObject("message");
                String code = secondJson.getString("code");
                String msg = secondJson.getString("message");
                ProcessValues.tradeNoOur = secondJson.getString("tradeNo");

                if (code.equals("0")) {
                    UserInfoValues.verResult = "success";
                } else {
                    UserInfoValues.verResult = "fail";
                }
                UserInfoValues.verResultInfo = msg;

                sendNextActivity();
            } else {
                String msg = realPeopleJson.getString("message");
                myToast(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * Opens the result screen with the text under "result" but leaves this activity running.
     */
    private void startResultActivity(String result) {
        Intent intent = new Intent(SampleLivenessActivity.this, LiveResultActivity.class);
        intent.putExtra(
                "result", result);

        startActivity(intent);

    }

    private void myToast(String toastText) {
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
    }

    // 弹出框
    private void alertText(final String title, final String message) {
        // Posted to the UI thread so that callers on worker threads can use it; the dialog title
        // is always "提示".
        SampleLivenessActivity.this.runOnUiThread(new Runnable() { // 更新界面
            @Override
            public void run() {
                alertDialog.setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
            }
        });
    }


    private void sendNextActivity() {
        // Reports a forward step with action_front; sendBack differs only in sending action_back.
        sendMessage(ProcessValues.action_front, ProcessValues.realPeople, 0);
        finish();
    }

    private void sendBack() {
        sendMessage(ProcessValues.action_back, ProcessValues.realPeople, 0);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is reported to the caller before the key is passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendBack();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a blocking dialog, sends the ID number, name, stream number and Base64 capture on a
     * background thread, then routes the reply to a result screen.
     */
    private class CheckImagePackage extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable; it is stored in mProgressDialog so that disDlg and
            // onPause can close it.
            mProgressDialog = ProgressDialog.show(SampleLivenessActivity.this, null, ProcessValues.rlPeopleHint, true,
                    false);
        }

        @Override
        protected String doInBackground(Void... args) {
            LivenessDetectionFrames livenessDetectionPackage = getLivenessDetectionPackage();
            mPackageByteArray = livenessDetectionPackage.verificationData;
            com.velratix.tools.Params params = new com.velratix.tools.Params();
            params.setIdNum(SSValues.id2Num);
            params.setIdName(SSValues.name);
            params.setStreamNumber(streamNumber);
            params.setPicture(Base64.encodeToString(mPackageByteArray, Base64.NO_WRAP));

            return HttpSendUtil.verifyRealPeopleSS(getApplicationContext(), params);
        }

        /**
         * Reads the whole "4.txt" asset into a string, sizing the buffer from available(); an
         * empty string is returned if the read fails.
         */
        private String read4() {
            String s = "";
            try {
                InputStream is = getAssets().open("4.txt");
                int size = is.available();
                // Read the entire asset into a local byte buffer.
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                s = new String(buffer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String ssresult) {
            Utilss.logStr("ssresult:" + ssresult);
            disDlg();
            // A null reply counts as a network error; the toast comes from networkErrorHandler.
            if (ssresult != null) {
                try {
                    JSONTokener jsonParser = new JSONTokener(ssresult);
                    JSONObject body = (JSONObject) jsonParser.nextValue();
                    // getString throws if "rtn", "result" or "message" is missing, and the catch
                    // below then only logs, so no screen opens.
                    String rtn = body.getString("rtn");
                    String result = body.getString("result");
                    String message = body.getString("message");

                    String[] liveResult = HttpRequest.parseLiveResult(ssresult);
                    // Code "0" puts the score under the "result" extra; any other code puts the
                    // error description under the "score" extra.
                    if (liveResult[0].equals("0")) {
                        startActivity(new Intent(SampleLivenessActivity.this, LiveResultActivity.class).putExtra("result", "比对结果分值：" + liveResult[1]));
                        finish();
                    } else {//得分出错
                        startActivity(new Intent(SampleLivenessActivity.this, LiveResultActivity.class).putExtra("score", "比对结果错误描述：" + liveResult[1]));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                networkErrorHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    }


}
